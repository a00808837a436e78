/*
 * Runs the soft keyboard as an InputMethodService that switches between the main key view, a menu
 * panel, emoji views and word lists. It switches by changing visibility and by removing children
 * from shared containers, so each screen-switching method hides the other screens before it shows
 * its own. Keyboards are rebuilt from layout arrays chosen by KeyboardUtils.layoutType and
 * KeyboardUtils.currentLanguage, and special keys then get icons from the drawable fields by key
 * code. A shake replaces the field's text with composingText, and emoji and symbol taps commit
 * text through the current InputConnection or pass the item to shareImage.
 */
package com.ixlefen.mykeyboard.frtbtl;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.inputmethodservice.InputMethodService;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.os.Build;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.ExtractedTextRequest;
import android.view.inputmethod.InputConnection;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.ixlefen.mykeyboard.frtbtl.adapter.EmojiAdapter;
import com.ixlefen.mykeyboard.frtbtl.adapter.FilterableListAdapter;
import com.ixlefen.mykeyboard.frtbtl.adapter.GifAdapter;
import java.util.ArrayList;
import java.util.Comparator;

/**
 * Suppresses lint's API-level warnings for the whole service, so calls that depend on the platform
 * version are checked only where the code tests Build.VERSION itself.
 */
@SuppressLint("NewApi")
public class InputMethodIME extends InputMethodService implements KeyboardView.OnKeyboardActionListener, ShakeListener {

    // ===== MEMBER: KEYBOARD VIEW =====
    private MyKeyboardControlView keyboardView;

    // ===== VIEWS =====
    View extraView, inputView;
    ListView emojiListView;


    // ===== LAYOUTS =====
    LinearLayout topBar, bottomBar, bottomBar2, candidateBar;
    /**
     * gridContainer holds the emoji grid, extra view and emoji list as removable children, while
     * extraPanel is emptied and refilled with a new menu each time showMenuBar runs.
     */
    private RelativeLayout gridContainer, extraPanel;

    // ===== CURRENT KEYBOARD =====
    private KeyboardLayout currentKeyboard;
    private EditorViewKeyboard editorKeyboardView;

    // ===== DRAWABLES =====
    Drawable iconDefault, iconSpace, deleteIcon, altIcon, defaultDeleteIcon, defaultSpaceIcon, doneIcon;

    // ===== VALUES, FLAGS AND CONTAINERS =====
    public boolean suggestionsEnabled = true;
    /**
     * Static, so its value is shared by every instance of the service; when true,
     * loadKeyboardLayout indexes capsLockLayouts by layout type instead of indexing a language
     * array.
     */
    public static boolean capsLock = false;
    int defaultMarginPx;
    /**
     * Passed as the third constructor argument to every KeyboardLayout built in this class;
     * nothing shown here changes it from 0.
     */
    int currentMode = 0;

    /**
     * fullscreen is set to false whenever showWordList2 or the layout button rebuilds the main
     * keyboard, and fullscreen2 is set true once the word list container is shown.
     */
    boolean composing = false, inSymbolMode = false, deleteHeld = false, fullscreen = false, fullscreen2;
    boolean composing2 = false;
    /**
     * autoCapitalize records which branch the layout button last took, and filterDisabled is true
     * from the moment the menu is built until a theme, settings, font or language button is
     * pressed.
     */
    boolean emojiVisible, autoCapitalize = false, landscapeMode = false, filterDisabled;

    RelativeLayout customTextPad;
    ArrayList<String> pendingWords = new ArrayList<String>();
    GridView emojiGrid = null;
    ArrayList<String> emojiNames = new ArrayList<String>();
    EmojiAdapter keyboardLayout = null;
    GifAdapter dictionary = null;
    /**
     * Passed with the strip's measured width to KeyboardUtils.createWordAdapter when a suggestion
     * adapter is built.
     */
    int columnCount = 0;
    HorizontalListView suggestionStrip;
    ListView candidateList, candidateList2;
    /**
     * Cleared together with composingText after a shake commits its replacement text.
     */
    boolean flagAl = false;

    // ===== VOICE =====
    private com.google.android.voiceime.e voiceIme;

    // ===== WORDS =====
    ArrayList<String> candidateWords = null;
    boolean candidatesShown = false;
    /**
     * Static, so it stays shared across instances; showWordList2 makes it visible but nothing
     * shown here hides it again.
     */
    static FrameLayout candidateContainer;
    /**
     * Text that onShake writes back into the field; an empty value makes a shake do nothing, and a
     * successful shake resets it to empty.
     */
    String composingText = "";
    /**
     * Raw Comparator over strings that puts shorter strings first and breaks ties with
     * String.compareTo, so sorting "cat", "apple", "bat" gives "bat", "cat", "apple".
     */
    public class LengthComparator implements Comparator {
        public int compareByLength(String word1, String word2) {
            // Length decides first: "cat" against "apple" returns -1 because 3 < 5, before any
            // character is compared.
            if (word1.length() > word2.length()) return 1;
            if (word1.length() < word2.length()) return -1;
            // Equal lengths fall back to lexicographic order, so "dog" against "cat" is positive
            // and "cat" sorts first.
            return word1.compareTo(word2);
        }

        @Override
        public int compare(Object o1, Object o2) {
            // Casts both arguments, so a non-String element throws ClassCastException and a null
            // element throws NullPointerException from length().
            return compareByLength((String) o1, (String) o2);
        }
    }

    /**
     * Replaced with a new adapter over KeyboardUtils.templates each time showWordList2 runs.
     */
    FilterableListAdapter wordAdapter;
    SharedPreferences.Editor prefsEditor;

    /**
     * Replaces the key view with a menu built in code at the keyboard's current height: a row of
     * four buttons, a thin separator and a second row whose buttons depend on orientation and
     * language. Every view is created fresh on each call.
     */
    private void showMenuBar() {
        // hide keyboard
        keyboardView.setVisibility(View.GONE);

        // hide custom text pad if showing
        if (customTextPad.getVisibility() == View.VISIBLE) {
            customTextPad.setVisibility(View.GONE);
        }

        // hide bottom bar if showing
        if (bottomBar.getVisibility() == View.VISIBLE) {
            bottomBar.setVisibility(View.GONE);
        }

        // remove the emoji grid
        gridContainer.removeView(emojiGrid);
        // The top bar stays hidden while the menu is up; the layout button handler hides it again
        // on its way back.
        topBar.setVisibility(View.GONE);

        // reset extra panel
        extraPanel.setVisibility(View.VISIBLE);
        // Clearing first keeps repeated menu openings from stacking a second menu on top of the
        // first.
        extraPanel.removeAllViews();

        // adjust extra panel size and style
        RelativeLayout.LayoutParams extraParams =
                new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        keyboardView.getHeight());
        // Both extraPanel and bottomBar take the same params object sized to the key view's
        // height, so the menu covers the keyboard's area; before the key view is laid out,
        // getHeight returns 0 and the panel collapses.
        extraPanel.setLayoutParams(extraParams);
        bottomBar.setLayoutParams(extraParams);
        extraPanel.setBackgroundResource(R.drawable.popup_bg);
        extraPanel.setGravity(Gravity.CENTER);

        // create main menu layout
        LinearLayout menuLayout = new LinearLayout(getApplicationContext());
        RelativeLayout.LayoutParams menuParams =
                new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT);
        menuLayout.setGravity(Gravity.CENTER);
        // A weight sum of 2 splits the height between the two button rows, each with weight 1 and
        // height 0, while the separator keeps its fixed 1-pixel height outside the weighting.
        menuLayout.setWeightSum(2);
        menuLayout.setOrientation(LinearLayout.VERTICAL);
        menuLayout.setLayoutParams(menuParams);

        // === Row 1: Theme, Settings, Font, Language buttons ===
        LinearLayout row1Layout = new LinearLayout(getApplicationContext());
        LinearLayout.LayoutParams row1Params =
                new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0);
        row1Layout.setGravity(Gravity.CENTER);
        // Four children with weight 1 against a sum of 4 give each button a quarter of the row
        // width.
        row1Layout.setWeightSum(4);
        row1Layout.setOrientation(LinearLayout.HORIZONTAL);
        row1Params.weight = 1;
        row1Layout.setLayoutParams(row1Params);

        // themes button
        RelativeLayout themesButtonContainer = new RelativeLayout(getApplicationContext());
        LinearLayout.LayoutParams themesParams =
                new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT);
        themesButtonContainer.setGravity(Gravity.CENTER);
        themesParams.weight = 1;
        themesButtonContainer.setLayoutParams(themesParams);
        ImageButton themesButton = new ImageButton(getApplicationContext());
        themesButton.setBackgroundResource(R.drawable.themebtnxmlpress);
        themesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Every menu button that leaves the menu clears filterDisabled, which showMenuBar
                // sets true once the menu is built.
                filterDisabled = false;
                Intent themeIntent =
                        new Intent(getApplicationContext(), ApplyThemeActivity.class);
                // FLAG_ACTIVITY_NEW_TASK is required because the activity is started from the
                // service's context rather than from an Activity.
                themeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                themeIntent.putExtra("flgbool", true);
                startActivity(themeIntent);
                // Empties the menu panel after launching so the menu is not still showing when the
                // keyboard returns.
                extraPanel.removeAllViews();
            }
        });
        themesButtonContainer.addView(themesButton);

        // settings button
        RelativeLayout settingsButtonContainer = new RelativeLayout(getApplicationContext());
        LinearLayout.LayoutParams settingsParams =
                new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT);
        settingsButtonContainer.setGravity(Gravity.CENTER);
        settingsParams.weight = 1;
        settingsButtonContainer.setLayoutParams(settingsParams);
        ImageButton settingsButton = new ImageButton(getApplicationContext());
        settingsButton.setBackgroundResource(R.drawable.settindpressxml);
        settingsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                filterDisabled = false;
                Intent settingsIntent =
                        new Intent(getApplicationContext(), KeyboardSettingActivity.class);
                settingsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // The settings screen receives the extra "backflg" set to true.
                settingsIntent.putExtra("backflg", true);
                startActivity(settingsIntent);
                extraPanel.removeAllViews();
            }
        });
        settingsButtonContainer.addView(settingsButton);

        // font button
        RelativeLayout fontButtonContainer = new RelativeLayout(getApplicationContext());
        LinearLayout.LayoutParams fontParams =
                new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT);
        fontButtonContainer.setGravity(Gravity.CENTER);
        fontParams.weight = 1;
        fontButtonContainer.setLayoutParams(fontParams);
        ImageButton fontButton = new ImageButton(getApplicationContext());
        fontButton.setBackgroundResource(R.drawable.fontpressxml);
        fontButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                filterDisabled = false;
                Intent fontIntent =
                        new Intent(getApplicationContext(), ApplyFontActivity.class);
                fontIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                fontIntent.putExtra("fontflg", true);
                // Unlike the theme and settings handlers, this one leaves the panel's contents in
                // place after launching.
                startActivity(fontIntent);
            }
        });
        fontButtonContainer.addView(fontButton);

        // language button
        RelativeLayout languageButtonContainer = new RelativeLayout(getApplicationContext());
        LinearLayout.LayoutParams languageParams =
                new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT);
        languageButtonContainer.setGravity(Gravity.CENTER);
        languageParams.weight = 1;
        languageButtonContainer.setLayoutParams(languageParams);
        ImageButton languageButton = new ImageButton(getApplicationContext());
        languageButton.setBackgroundResource(R.drawable.langpressxml);
        languageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                filterDisabled = false;
                // The language button stays in the keyboard and hands the panel over to
                // showMainMenu instead of starting an activity.
                showMainMenu();
            }
        });
        languageButtonContainer.addView(languageButton);

        // add row1 containers to row1 layout
        row1Layout.addView(themesButtonContainer);
        row1Layout.addView(settingsButtonContainer);
        row1Layout.addView(fontButtonContainer);
        row1Layout.addView(languageButtonContainer);

        // === Row 2: Separator line ===
        LinearLayout separatorLayout = new LinearLayout(getApplicationContext());
        // Fixed at 1 pixel tall and tinted, so it draws a divider line between the rows rather
        // than sharing the weighted height.
        LinearLayout.LayoutParams separatorParams =
                new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1);
        separatorLayout.setWeightSum(3);
        separatorLayout.setGravity(Gravity.CENTER);
        separatorLayout.setOrientation(LinearLayout.HORIZONTAL);
        separatorLayout.setBackgroundColor(Color.parseColor("#AA9C97"));
        separatorLayout.setLayoutParams(separatorParams);

        // === Row 3: Edit, Voice, Layout switch buttons ===
        LinearLayout row3Layout = new LinearLayout(getApplicationContext());
        LinearLayout.LayoutParams row3Params =
                new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0);
        // A weight sum of 4 with at most two weight-1 children means each added button takes a
        // quarter of the width, and the rest of the row stays empty on the right because of left
        // gravity.
        row3Layout.setWeightSum(4);
        row3Layout.setGravity(Gravity.LEFT | Gravity.CENTER);
        row3Layout.setOrientation(LinearLayout.HORIZONTAL);
        row3Params.weight = 1;
        row3Layout.setLayoutParams(row3Params);

        // edit button
        RelativeLayout editButtonContainer = new RelativeLayout(getApplicationContext());
        LinearLayout.LayoutParams editParams =
                new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT);
        editButtonContainer.setGravity(Gravity.CENTER);
        editParams.weight = 1;
        editButtonContainer.setLayoutParams(editParams);
        ImageButton editButton = new ImageButton(getApplicationContext());
        editButton.setBackgroundResource(R.drawable.editpressxml);
        editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                filterDisabled = false;

                // setup candidate bar if hidden
                if (candidateBar.getVisibility() == View.GONE) {
                    bottomBar2.setVisibility(View.GONE);
                    candidateWords = null;
                    candidateWords = new ArrayList<String>();
                    suggestionStrip.setAdapter(KeyboardUtils.createWordAdapter(getApplicationContext(),
                            candidateWords, columnCount, suggestionStrip.getWidth()));
                    candidateBar.setVisibility(View.VISIBLE);
                }

                // hide other components
                if (bottomBar.getVisibility() == View.VISIBLE) {
                    bottomBar.setVisibility(View.GONE);
                }
                gridContainer.removeView(emojiGrid);
                gridContainer.removeView(extraView);
                gridContainer.removeView(emojiListView);
                topBar.setVisibility(View.GONE);
                extraPanel.setVisibility(View.GONE);

                // show custom text pad
                RelativeLayout.LayoutParams textPadParams =
                        new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                keyboardView.getHeight());
                customTextPad.setLayoutParams(textPadParams);
                customTextPad.setVisibility(View.VISIBLE);
                keyboardView.setVisibility(View.GONE);

                // load and show editor keyboard
                editorKeyboardView.setPreviewEnabled(false);
                editorKeyboardView.setVisibility(View.VISIBLE);
                currentKeyboard = new KeyboardLayout(getApplicationContext(),
                        R.xml.editor, currentMode, 1);

                // adjust keyboard icons
                for (Keyboard.Key key : currentKeyboard.getKeys()) {
                    int keyCode = Integer.parseInt("" + key.codes[0]);
                    switch (keyCode) {
                        case -1: key.icon = iconDefault; break;
                        case -5: key.icon = deleteIcon; break;
                        case 32: key.icon = defaultSpaceIcon; break;
                        case -4: key.icon = doneIcon; break;
                        case -978903: key.icon = iconDefault; break;
                        case -2264: key.icon = defaultDeleteIcon; break;
                    }
                }

                editorKeyboardView.setKeyboard(currentKeyboard);
                fullscreen = true;
                candidatesShown = true;
                editorKeyboardView.setVisibility(View.VISIBLE);
                customTextPad.setVisibility(View.VISIBLE);
            }
        });
        editButtonContainer.addView(editButton);

        // voice button
        RelativeLayout voiceButtonContainer = new RelativeLayout(getApplicationContext());
        LinearLayout.LayoutParams voiceParams =
                new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT);
        voiceButtonContainer.setGravity(Gravity.CENTER);
        voiceParams.weight = 1;
        voiceButtonContainer.setLayoutParams(voiceParams);
        ImageButton voiceButton = new ImageButton(getApplicationContext());
        voiceButton.setBackgroundResource(R.drawable.voicepressxml);
        voiceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any exception from the voice call is shown to the user as a long toast with
                // "Error" prefixed to the message, instead of ending the service.
                try {
                    voiceIme.a(getSpeechLanguage());
                } catch (Exception ex) {
                    Toast.makeText(getApplicationContext(),
                            "Error" + ex.getMessage(), Toast.LENGTH_LONG).show();
                }
            }
        });
        voiceButtonContainer.addView(voiceButton);
        // The voice button is added only when landscapeMode is set; otherwise its container is
        // built but never attached.
        if (landscapeMode) {
            row3Layout.addView(voiceButtonContainer);
        }

        // layout switch button
        RelativeLayout layoutButtonContainer = new RelativeLayout(getApplicationContext());
        LinearLayout.LayoutParams layoutParams =
                new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT);
        layoutButtonContainer.setGravity(Gravity.CENTER);
        layoutParams.weight = 1;
        layoutButtonContainer.setLayoutParams(layoutParams);
        ImageButton layoutButton = new ImageButton(getApplicationContext());
        layoutButton.setBackgroundResource(R.drawable.layoutpressxml);
        layoutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles between two screens. The first press hides the keyboard and every panel
                // and opens the number popup, and the next press restores the main key view.
                if (!autoCapitalize) {
                    autoCapitalize = true;
                    candidatesShown = true;
                    // Sets the shared suggestion flag in KeyboardUtils as well as this instance's
                    // candidatesShown.
                    KeyboardUtils.hasSuggestions = true;
                    keyboardView.setVisibility(View.GONE);

                    // hide other components
                    if (bottomBar.getVisibility() == View.VISIBLE) {
                        bottomBar.setVisibility(View.GONE);
                    }
                    gridContainer.removeView(emojiGrid);
                    gridContainer.removeView(extraView);
                    gridContainer.removeView(emojiListView);
                    topBar.setVisibility(View.GONE);
                    extraPanel.setVisibility(View.GONE);
                    customTextPad.setVisibility(View.GONE);

                    // show number popup
                    showNumberPopup();
                } else {
                    // The return branch hides the same panels but makes keyboardView visible
                    // again, with a fade-in animation.
                    autoCapitalize = false;
                    candidatesShown = false;

                    // hide components and show keyboard
                    if (bottomBar.getVisibility() == View.VISIBLE) {
                        bottomBar.setVisibility(View.GONE);
                    }
                    gridContainer.removeView(emojiGrid);
                    gridContainer.removeView(extraView);
                    gridContainer.removeView(emojiListView);
                    topBar.setVisibility(View.GONE);
                    extraPanel.setVisibility(View.GONE);
                    keyboardView.setVisibility(View.VISIBLE);
                    fullscreen = false;
                    customTextPad.setVisibility(View.GONE);
                    // The animation is attached before the view is next drawn, so the keyboard
                    // fades in as it reappears.
                    keyboardView.setAnimation(AnimationUtils.loadAnimation(getApplicationContext(),
                            R.anim.fadein));
                    if (fullscreen) {
                        loadKeyboardMode();
                        keyboardView.setKeyboard(currentKeyboard);
                    }
                }
            }
        });
        layoutButtonContainer.addView(layoutButton);
        // The layout button is attached only when KeyboardUtils.currentLanguage is 0, so other
        // languages show only the voice button or an empty row.
        if (KeyboardUtils.currentLanguage == 0) {
            row3Layout.addView(layoutButtonContainer);
        }

        // add animation to extra panel
        extraPanel.setAnimation(AnimationUtils.loadAnimation(getApplicationContext(),
                R.anim.fadein));

        // add rows to menu layout
        menuLayout.addView(row1Layout);
        // Adding order fixes the vertical order: the four-button row on top, then the separator,
        // then the second row.
        menuLayout.addView(separatorLayout);
        menuLayout.addView(row3Layout);
        extraPanel.addView(menuLayout);

        // Set last, after the whole menu is attached, to mark that the menu is open.
        filterDisabled = true;
    }

    /**
     * Shows the shared candidate container, rebuilds the main keyboard, and binds a new filterable
     * adapter over KeyboardUtils.templates to the list found inside inputView. inputView must
     * already contain R.id.list_view; otherwise the lookup returns null and setAdapter throws.
     */
    private void showWordList2() {
        candidateContainer.setVisibility(View.VISIBLE);
        fullscreen2 = true;

        // The keyboard is rebuilt before setKeyboard so the view gets an object whose special-key
        // icons are already assigned.
        loadKeyboardMode();
        keyboardView.setKeyboard(currentKeyboard);
        fullscreen = false;

        // look up the list view inside the input view
        candidateList = (ListView) inputView.findViewById(R.id.list_view);

        // create adapter for word list and bind to list view
        wordAdapter = new FilterableListAdapter(getApplicationContext(), KeyboardUtils.templates);
        candidateList.setAdapter(wordAdapter);
        // With text filtering on, the ListView can narrow the list through its adapter's filter as
        // filter text is set.
        candidateList.setTextFilterEnabled(true);
    }

    /**
     * Rebuilds currentKeyboard from the lowercase layout array for KeyboardUtils.layoutType,
     * indexed by KeyboardUtils.currentLanguage, then puts the unshifted icon set on special keys.
     * It does not attach the result to a view; callers pass currentKeyboard to setKeyboard
     * afterwards.
     */
    private void loadKeyboardMode() {
        // Types 0 to 4 each pick a different array; a layoutType outside that range leaves the
        // previous currentKeyboard in place and only re-applies icons to it.
        if (KeyboardUtils.layoutType == 0) {
            currentKeyboard = new KeyboardLayout(this, layouts[KeyboardUtils.currentLanguage], currentMode, 0);
        } else if (KeyboardUtils.layoutType == 1) {
            currentKeyboard = new KeyboardLayout(this, layouts3Key[KeyboardUtils.currentLanguage], currentMode, 0);
        } else if (KeyboardUtils.layoutType == 2) {
            currentKeyboard = new KeyboardLayout(this, gapLayouts[KeyboardUtils.currentLanguage], currentMode, 0);
        } else if (KeyboardUtils.layoutType == 3) {
            currentKeyboard = new KeyboardLayout(this, layouts2[KeyboardUtils.currentLanguage], currentMode, 0);
        } else if (KeyboardUtils.layoutType == 4) {
            currentKeyboard = new KeyboardLayout(this, defaultLayouts[KeyboardUtils.currentLanguage], currentMode, 0);
        }

        // The icon is chosen by the key's first code only, and keys with other codes keep whatever
        // icon the layout XML gave them.
        for (Keyboard.Key key : currentKeyboard.getKeys()) {
            // Concatenating to a string and parsing back yields the same int as codes[0].
            int keyCode = Integer.parseInt("" + key.codes[0]);
            switch (keyCode) {
                // -1, -5, -4 and 32 match the platform's shift, delete and done key codes and the
                // space character; shift gets iconDefault here, which is what separates this
                // unshifted set from loadKeyboardLayout's.
                case -1: key.icon = iconDefault; break;
                case -978903: key.icon = iconDefault; break;
                case -5: key.icon = deleteIcon; break;
                case 32: key.icon = iconSpace; break;
                case -4: key.icon = doneIcon; break;
                case -2264: key.icon = deleteIcon; break;
            }
        }
    }

    /**
     * Builds the shifted keyboard and attaches it straight to keyboardView. Caps lock takes
     * priority over the layout type, and the icons are then swapped with shift showing altIcon, so
     * the key face signals the shifted state.
     */
    private void loadKeyboardLayout() {
        // With caps lock on, the layout comes from capsLockLayouts indexed by layoutType alone, so
        // every language gets the same caps-lock layout for a given type.
        if (capsLock) {
            currentKeyboard = new KeyboardLayout(this, KeyboardLayouts.capsLockLayouts[KeyboardUtils.layoutType], currentMode, 0);
            keyboardView.setKeyboard(currentKeyboard);
        } else if (KeyboardUtils.layoutType == 0) {
            currentKeyboard = new KeyboardLayout(this, capsLayouts[KeyboardUtils.currentLanguage], currentMode, 0);
            keyboardView.setKeyboard(currentKeyboard);
        } else if (KeyboardUtils.layoutType == 1) {
            currentKeyboard = new KeyboardLayout(this, capsLayouts3Key[KeyboardUtils.currentLanguage], currentMode, 0);
            keyboardView.setKeyboard(currentKeyboard);
        } else if (KeyboardUtils.layoutType == 2) {
            // Type 2 uses capsLayouts2 and type 3 uses capsRightLayouts; the pairing with the
            // lowercase arrays in loadKeyboardMode is by layoutType index, not by array name.
            currentKeyboard = new KeyboardLayout(this, capsLayouts2[KeyboardUtils.currentLanguage], currentMode, 0);
            keyboardView.setKeyboard(currentKeyboard);
        } else if (KeyboardUtils.layoutType == 3) {
            currentKeyboard = new KeyboardLayout(this, capsRightLayouts[KeyboardUtils.currentLanguage], currentMode, 0);
            keyboardView.setKeyboard(currentKeyboard);
        } else if (KeyboardUtils.layoutType == 4) {
            currentKeyboard = new KeyboardLayout(this, capsLayouts3[KeyboardUtils.currentLanguage], currentMode, 0);
            keyboardView.setKeyboard(currentKeyboard);
        }

        for (Keyboard.Key key : currentKeyboard.getKeys()) {
            int keyCode = Integer.parseInt("" + key.codes[0]);
            switch (keyCode) {
                // Shift and the -978903 key both show altIcon in this shifted set, while
                // loadKeyboardMode gives them iconDefault.
                case -1: key.icon = altIcon; break;
                case -978903: key.icon = altIcon; break;
                case -5: key.icon = deleteIcon; break;
                case 32: key.icon = iconSpace; break;
                case -4: key.icon = doneIcon; break;
                case -2264: key.icon = deleteIcon; break;
            }
        }

        // The icons are changed after setKeyboard has already run, so every key must be redrawn
        // for the new icons to appear.
        keyboardView.invalidateAllKeys();
    }

    /**
     * On a shake, deletes up to the field's full extracted length before the cursor and commits
     * composingText in its place. When the field contains a space and deleteHeld is false, the
     * text up to the last space is kept. Any failure, such as a null connection or null extracted
     * text, is swallowed and leaves the fields unchanged.
     */
    @Override
    public void onShake(float magnitude) {
        // An empty composingText means there is nothing to write back, so the shake is ignored.
        boolean condition = composingText.equals("");

        try {
            if (!condition) {
                // Reads the whole field's text, whose length later decides how many characters are
                // deleted before the cursor.
                CharSequence allText = getCurrentInputConnection().getExtractedText(new ExtractedTextRequest(), 0).text;
                CharSequence beforeText = "";

                // Text before the cursor is fetched only when the field contains a space;
                // otherwise beforeText stays empty and the whole field is replaced by
                // composingText alone.
                if (allText.toString().contains(" ")) {
                    beforeText = getCurrentInputConnection().getTextBeforeCursor(Integer.MAX_VALUE, 0);
                }

                // deleteSurroundingText removes at most this many characters before the cursor and
                // none after, so with the cursor at the end the whole field is cleared.
                getCurrentInputConnection().deleteSurroundingText(allText.toString().length(), 0);

                CharSequence finalText;
                // When deleteHeld is set, the earlier words are not restored, so only
                // composingText remains.
                if (deleteHeld) {
                    finalText = composingText;
                } else {
                    if (beforeText.toString().contains(" ")) {
                        // Example: before the cursor "hello wrld" with composingText "world" gives
                        // last space index 5, kept text "hello", and committed text "hello world".
                        int lastSpaceIndex = beforeText.toString().lastIndexOf(" ");
                        CharSequence trimmedBefore = beforeText.toString().substring(0, lastSpaceIndex);
                        finalText = trimmedBefore + " " + composingText;
                    } else {
                        finalText = composingText;
                    }
                }

                // A new cursor position of 0 puts the cursor at the start of the inserted text, as
                // the InputConnection contract defines for values of 0 or less.
                getCurrentInputConnection().commitText(finalText, 0);
                // The flags and pending text are reset only after a successful commit, so a failed
                // shake can be retried with the same text.
                deleteHeld = false;
                composingText = "";
                flagAl = false;
            }
        } catch (Exception ignored) {
        }
    }

    @Override
    public void onAcceleration(float ax, float ay, float az) {}

    /**
     * Commits the emoji at the given index with the cursor placed after it; an index outside
     * KeyboardLayouts.emojis or a null connection throws, because nothing here catches the error.
     */
    public void commitEmojiAt(int position) {
        InputConnection ic = getCurrentInputConnection();
        ic.commitText(KeyboardLayouts.emojis[position], 1);
    }

    /**
     * Positions below 24 commit the matching entry of KeyboardLayouts.symbols. Positions 24 and
     * above look up the foreground app and call shareImage unless that app is in
     * KeyboardUtils.messagingPackageList, in which case nothing is done here. filePath is only
     * written to the log.
     */
    public void commitSymbolOrLaunch(int position, String filePath) {
        Log.e("", "Hello ::====" + position);
        Log.e("", "File path ::====" + filePath);

        if (position >= 24) {
            // from position 24 on, the item goes to shareImage unless the foreground app is listed
            ActivityManager activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
            String foregroundApp;

            // Above KITKAT_WATCH (API 20) the first running process's name is used; older versions
            // read the package of the top activity of the top running task.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT_WATCH) {
                foregroundApp = activityManager.getRunningAppProcesses().get(0).processName;
            } else {
                foregroundApp = activityManager.getRunningTasks(1).get(0).topActivity.getPackageName();
            }

            // Matching is by exact string membership in the list, so the process name must equal a
            // listed entry.
            if (!KeyboardUtils.messagingPackageList.contains(foregroundApp)) {
                shareImage(position);
            }

        } else {
            Log.e("", "false ::====" + position);
            try {
                InputConnection ic = getCurrentInputConnection();
                // A new cursor position of 0 leaves the cursor before the symbol, and any failure,
                // including an index past the array, is shown as a long toast.
                ic.commitText(KeyboardLayouts.symbols[position], 0);
            } catch (Exception ex) {
                Toast.makeText(getApplicationContext(), ex.getMessage(), Toast.LENGTH_LONG).show();
            }
        }
    }
}

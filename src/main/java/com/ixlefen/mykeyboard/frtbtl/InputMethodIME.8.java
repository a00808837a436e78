/*
 * Runs the keyboard as an Android input method service: key actions from the keyboard view arrive
 * through the listener interface, text goes to the current input connection, and five key layouts
 * numbered 0 to 4 can be chosen. The chosen layout is held in AppSettings.layoutType and written
 * to the "layout" preference. Each switchToLayout method hides the emoji grid and the top and
 * bottom bars, shows the keyboard view, saves the layout and, when capitals are enabled, passes
 * key code -1 (Keyboard.KEYCODE_SHIFT) to onKey. rebuildKeyboard picks a layout resource from
 * capsLock, the layout type and AppSettings.currentLanguage, then sets icons on special keys.
 * Suggestion state is shared through static fields that commitSuggestion clears after it replaces
 * the typed fragment.
 */
package com.ixlefen.mykeyboard.frtbtl;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.inputmethodservice.InputMethodService;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.util.Log;
import android.view.HapticFeedbackConstants;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.ixlefen.mykeyboard.frtbtl.adapter.FilterableListAdapter;
import java.util.ArrayList;
import java.util.Comparator;

@SuppressLint("NewApi")
public class InputMethodIME extends InputMethodService implements KeyboardView.OnKeyboardActionListener, ShakeListener {

    /**
     * commitSuggestion reaches the editor through this static reference, not through this
     * instance's own connection, so it must be assigned before a suggestion is committed.
     */
    public static InputMethodService inputService;
    /**
     * When true, rebuildKeyboard loads KeyboardData.layoutResIds for the current layout type; when
     * false it picks from the per-language caps-on tables.
     */
    public static boolean capsLock = false;
    // Voice input
    private com.google.android.voiceime.e voiceIme;
    public boolean suggestionsEnabled = true;
    public ArrayList<String> suggestions = null;
    ArrayList<String> wordList = new ArrayList<String>();
    /**
     * commitSuggestion replaces this with a fresh empty list and binds it to the suggestion strip
     * whenever the candidate bar was hidden.
     */
    ArrayList<String> candidateWords = null;
    /**
     * Passed as the mode argument to every KeyboardLayout that rebuildKeyboard builds.
     */
    int currentMode = 0;
    /**
     * Passed with the strip width to AppSettings.createWordAdapter when the suggestion strip is
     * rebound.
     */
    int columnCount = 0;
    LinearLayout topBar, bottomBar, bottomBar2, candidateBar;
    ListView candidateList, candidateList2;
    HorizontalListView suggestionStrip;
    FilterableListAdapter wordAdapter;
    Drawable altIcon, doneIcon, deleteIcon, iconSpace;
    /**
     * Removed from gridContainer on every layout switch; removing a view that is not a child has
     * no effect.
     */
    GridView emojiGrid = null;
    View inputView;
    boolean composing2 = false;
    boolean emojiMode = false;
    boolean candidatesShown = false;
    // Custom keyboard views
    private MyKeyboardControlView keyboardView;
    private KeyboardLayout currentKeyboard;
    private FrequentwordUtility emojiCache;
    boolean fullscreen = false;
    /**
     * Read only in resetToLayout0, where it decides whether language 0 turns capsLock on.
     */
    boolean customEnabled = false;
    private RelativeLayout gridContainer;

    // Panel system views
    private RelativeLayout extraPanel;
    private RelativeLayout candidatePanel;
    // Transient composing state
    private boolean capitalNext = false;
    int defaultMarginPx;
    static FrameLayout candidateContainer;
    static ArrayList<String> recentEmojis;
    /**
     * commitSuggestion resets this to false after each committed word.
     */
    static boolean filterReset = false;
    /**
     * commitSuggestion sets this to true after each committed word.
     */
    static boolean enabled = true;
    /**
     * Cleared together with AppSettings.unusedTextY once a suggestion replaces the typed fragment.
     */
    static String composingText2 = "";

    // Prefs
    private SharedPreferences prefs;
    private SharedPreferences.Editor prefsEditor;

    @Override
    public void onCreate() {
        super.onCreate();
        Log.i("InputMethodServiceSimpleIME", "#onCreate");
        // The callback registered next runs updateSpeechState, so speech state is refreshed from
        // the voice object rather than polled.
        voiceIme = new com.google.android.voiceime.e(this);
        voiceIme.a(new com.google.android.voiceime.e.a_2() {
            @Override
            public void a() {
                InputMethodIME.this.updateSpeechState();
            }
        });

    }


    // Orders words by length, then alphabetically
    public class LengthComparator implements Comparator {
        /**
         * Shorter strings sort first, and equal lengths fall back to String.compareTo; for example
         * "ab" before "abc" gives -1, and "abc" against "abd" gives a negative value from the last
         * character.
         */
        public int compareByLength(String one, String other) {
            if (one.length() > other.length()) {
                return 1;
            } else if (one.length() < other.length()) {
                return -1;
            } else {
                return one.compareTo(other);
            }
        }

        @Override
        public int compare(Object one, Object other) {
            // Both arguments are cast to String, so a list holding any other type throws
            // ClassCastException while sorting.
            return compareByLength((String) one, (String) other);
        }
    }

    /**
     * Replaces the partly typed fragment with the chosen word plus a space, restoring the
     * candidate bar first if it had been hidden.
     */
    public void commitSuggestion(String word) {


        if (candidateBar.getVisibility() == View.GONE) {
            bottomBar2.setVisibility(View.GONE);
            candidateWords = null;
            candidateWords = new ArrayList<String>();
            // The new adapter is built from the empty list, so the strip shows no words until
            // another list is supplied.
            suggestionStrip.setAdapter(AppSettings.createWordAdapter(getApplicationContext(), candidateWords, columnCount, suggestionStrip.getWidth()));
            candidateBar.setVisibility(View.VISIBLE);
        }

        InputMethodIME.enabled = true;

        // Deletes as many characters before the cursor as AppSettings.unusedTextY holds, then
        // commits the word; for unusedTextY "hel" and word "hello", three characters go and "hello
        // " is written. unusedTextY is cleared only afterwards because its length is read here.
        inputService.getCurrentInputConnection().deleteSurroundingText(AppSettings.unusedTextY.length(), 0);
        inputService.getCurrentInputConnection().commitText(word + " ", 0);
        AppSettings.unusedTextY = "";
        InputMethodIME.composingText2 = "";
        InputMethodIME.candidateContainer.setVisibility(View.GONE);
        filterReset = false;

    }

    /**
     * Returns true only for the listed language indices; for example 0 and 42 give true, 3 and 13
     * give false. Index 32 and 42 are in this list yet also hide the layout button in
     * updateLayoutButton, since the two lists are kept separately.
     */
    public boolean isLetterLayout() {
        if (AppSettings.currentLanguage == 0 ||
                AppSettings.currentLanguage == 1 ||
                AppSettings.currentLanguage == 2 ||
                AppSettings.currentLanguage == 4 ||
                AppSettings.currentLanguage == 5 ||
                AppSettings.currentLanguage == 6 ||
                AppSettings.currentLanguage == 7 ||
                AppSettings.currentLanguage == 8 ||
                AppSettings.currentLanguage == 9 ||
                AppSettings.currentLanguage == 10 ||
                AppSettings.currentLanguage == 11 ||
                AppSettings.currentLanguage == 12 ||
                AppSettings.currentLanguage == 14 ||
                AppSettings.currentLanguage == 15 ||
                AppSettings.currentLanguage == 18 ||
                AppSettings.currentLanguage == 19 ||
                AppSettings.currentLanguage == 20 ||
                AppSettings.currentLanguage == 24 ||
                AppSettings.currentLanguage == 25 ||
                AppSettings.currentLanguage == 26 ||
                AppSettings.currentLanguage == 28 ||
                AppSettings.currentLanguage == 29 ||
                AppSettings.currentLanguage == 30 ||
                AppSettings.currentLanguage == 31 ||
                AppSettings.currentLanguage == 32 ||
                AppSettings.currentLanguage == 33 ||
                AppSettings.currentLanguage == 34 ||
                AppSettings.currentLanguage == 35 ||
                AppSettings.currentLanguage == 36 ||
                AppSettings.currentLanguage == 38 ||
                AppSettings.currentLanguage == 39 ||
                AppSettings.currentLanguage == 40 ||
                AppSettings.currentLanguage == 42) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * A negative lastKeyTime gives a system keyboard-tap haptic that ignores the global haptic
     * setting; zero or more is handed to emojiCache.vibrate as its argument. Either branch does
     * nothing when its target is null.
     */
    public void handleKeyRelease() {
        if (lastKeyTime < 0) {
            if (keyboardView != null) {
                keyboardView.performHapticFeedback(HapticFeedbackConstants.KEYBOARD_TAP, HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING);
            }
        } else if (emojiCache != null) {
            emojiCache.vibrate(lastKeyTime);
        }

    }

    /**
     * Starts at -1, which selects the haptic branch of handleKeyRelease.
     */
    private long lastKeyTime = -1;

    /**
     * x indexes KeyboardData.primaryChars directly, so a value outside the array throws; cursor
     * position 1 places the cursor after the inserted text. The other commit methods work the same
     * way on their own arrays.
     */
    public void commitPrimary(int x) {
        getCurrentInputConnection().commitText(KeyboardData.primaryChars[x], 1);
    }

    /**
     * Opens the word panel only when an adapter exists, the candidate container is showing and the
     * panel is hidden; it hides candidateList so the two never show together, and later calls do
     * nothing while the panel stays visible.
     */
    public void showWordList() {
        if (wordAdapter != null && candidateContainer.getVisibility() == View.VISIBLE
                && candidatePanel.getVisibility() == View.GONE) {
            candidatePanel.setVisibility(View.VISIBLE);
            candidateList.setVisibility(View.GONE);
        }

    }


    /**
     * Same as commitPrimary but reads KeyboardData.secondaryChars.
     */
    public void commitSecondary(int x) {
        getCurrentInputConnection().commitText(KeyboardData.secondaryChars[x], 1);
    }


    /**
     * Does everything switchToLayout0 does, and also shows the candidate bar, hides bottomBar2,
     * refreshes the view's paints and resets capsLock.
     */
    public void resetToLayout0() {
        candidateBar.setVisibility(View.VISIBLE);
        bottomBar2.setVisibility(View.GONE);
        candidatesShown = false;
        keyboardView.updatePaints();
        // Any language other than 0 turns capsLock off; language 0 turns it on only with
        // customEnabled, and otherwise leaves it unchanged.
        if (AppSettings.currentLanguage != 0) {
            capsLock = false;
        } else if (AppSettings.currentLanguage == 0 && customEnabled) {
            capsLock = true;
        }
        emojiMode = false;
        bottomBar.setVisibility(View.GONE);
        keyboardView.setVisibility(View.VISIBLE);
        fullscreen = false;
        gridContainer.removeView(emojiGrid);
        topBar.setVisibility(View.GONE);

        // commit writes synchronously, and layoutType is set first because the stored value is
        // read back from it.
        prefsEditor = prefs.edit();
        AppSettings.layoutType = 0;
        prefsEditor.putInt("layout", AppSettings.layoutType);
        prefsEditor.commit();
        // emojiMode was set false above, so this depends only on AppSettings.capsEnabled.
        if (!emojiMode && AppSettings.capsEnabled) {
            composing2 = false;
            capitalNext = false;
            // The code -1 equals Keyboard.KEYCODE_SHIFT, and the twelve -1 entries fill the codes
            // array passed with it.
            onKey(-1, new int[]{-1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1});
        }
        Animation anim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fadein);
        keyboardView.setAnimation(anim);

    }
    /**
     * Same as commitPrimary but reads KeyboardData.quaternaryChars.
     */
    public void commitQuaternary(int x) {
        getCurrentInputConnection().commitText(KeyboardData.quaternaryChars[x], 1);
    }

    /**
     * Same as commitPrimary but reads KeyboardData.quinaryChars.
     */
    public void commitQuinary(int x) {
        getCurrentInputConnection().commitText(KeyboardData.quinaryChars[x], 1);
    }


    /**
     * Leaves the candidate bar, bottomBar2 and capsLock as they are; only resetToLayout0 touches
     * those.
     */
    public void switchToLayout0() {
        candidatesShown = false;
        emojiMode = false;
        bottomBar.setVisibility(View.GONE);
        keyboardView.setVisibility(View.VISIBLE);
        fullscreen = false;
        gridContainer.removeView(emojiGrid);
        topBar.setVisibility(View.GONE);
        prefsEditor = prefs.edit();
        AppSettings.layoutType = 0;
        prefsEditor.putInt("layout", AppSettings.layoutType);
        prefsEditor.commit();
        if (!emojiMode && AppSettings.capsEnabled) {
            composing2 = false;
            capitalNext = false;
            onKey(-1, new int[]{-1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1});
        }
        Animation anim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fadein);
        keyboardView.setAnimation(anim);
    }

    public void switchToLayout1() {
        candidatesShown = false;
        emojiMode = false;
        // Sent before layoutType changes, so onKey still sees the previous layout when it handles
        // code -2830.
        onKey(-2830, new int []{-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1});

        bottomBar.setVisibility(View.GONE);
        keyboardView.setVisibility(View.VISIBLE);
        fullscreen = false;
        gridContainer.removeView(emojiGrid);
        topBar.setVisibility(View.GONE);
        prefsEditor = prefs.edit();
        AppSettings.layoutType = 1;
        prefsEditor.putInt("layout", AppSettings.layoutType);
        prefsEditor.commit();
        if (!emojiMode && AppSettings.capsEnabled) {
            composing2 = false;
            capitalNext = false;
            onKey(-1, new int[]{-1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1});
        }
        Animation anim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fadein);
        keyboardView.setAnimation(anim);
    }

    /**
     * Matches switchToLayout1 except it leaves candidatesShown unchanged and stores 2; layouts 3
     * and 4 follow the same pattern with their own numbers.
     */
    public void switchToLayout2() {
        emojiMode = false;
        onKey(-2830, new int []{-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1});

        bottomBar.setVisibility(View.GONE);
        keyboardView.setVisibility(View.VISIBLE);
        fullscreen = false;
        gridContainer.removeView(emojiGrid);
        topBar.setVisibility(View.GONE);
        prefsEditor = prefs.edit();
        AppSettings.layoutType = 2;
        prefsEditor.putInt("layout", AppSettings.layoutType);
        prefsEditor.commit();
        if (!emojiMode && AppSettings.capsEnabled) {
            composing2 = false;
            capitalNext = false;
            onKey(-1, new int[]{-1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1});
        }
        Animation anim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fadein);
        keyboardView.setAnimation(anim);
    }

    public void switchToLayout3() {
        emojiMode = false;
        onKey(-2830, new int []{-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1});

        bottomBar.setVisibility(View.GONE);
        keyboardView.setVisibility(View.VISIBLE);
        fullscreen = false;
        gridContainer.removeView(emojiGrid);
        topBar.setVisibility(View.GONE);
        prefsEditor = prefs.edit();
        AppSettings.layoutType = 3;
        prefsEditor.putInt("layout", AppSettings.layoutType);
        prefsEditor.commit();
        if (!emojiMode && AppSettings.capsEnabled) {
            composing2 = false;
            capitalNext = false;
            onKey(-1, new int[]{-1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1});
        }
        Animation anim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fadein);
        keyboardView.setAnimation(anim);
    }

    public void switchToLayout4() {
        emojiMode = false;
        onKey(-2830, new int []{-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1});

        bottomBar.setVisibility(View.GONE);
        keyboardView.setVisibility(View.VISIBLE);
        fullscreen = false;
        gridContainer.removeView(emojiGrid);
        topBar.setVisibility(View.GONE);
        prefsEditor = prefs.edit();
        AppSettings.layoutType = 4;
        prefsEditor.putInt("layout", AppSettings.layoutType);
        prefsEditor.commit();
        if (!emojiMode && AppSettings.capsEnabled) {
            composing2 = false;
            capitalNext = false;
            onKey(-1, new int[]{-1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1});
        }
        Animation anim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fadein);
        keyboardView.setAnimation(anim);
    }


    /**
     * Picks a resource and builds a new KeyboardLayout, for example capsLock false, layoutType 3
     * and language 5 load capsOnRightLayouts[5]. With capsLock false and a layoutType outside 0 to
     * 4, no branch runs and the previous keyboard stays in place while its icons are reset below.
     */
    public void rebuildKeyboard() {
        capitalNext = false;
        if (capsLock) {
            currentKeyboard = new KeyboardLayout(this, KeyboardData.layoutResIds[(AppSettings.layoutType)], currentMode, 0);
            keyboardView.setKeyboard(currentKeyboard);
        } else {
            if (AppSettings.layoutType == 0) {
                currentKeyboard = new KeyboardLayout(this, capsOnLayouts[AppSettings.currentLanguage], currentMode, 0);
                keyboardView.setKeyboard(currentKeyboard);


            } else if (AppSettings.layoutType == 1) {
                currentKeyboard = new KeyboardLayout(this, capsOnLayouts3Key[AppSettings.currentLanguage], currentMode, 0);
                keyboardView.setKeyboard(currentKeyboard);


            } else if (AppSettings.layoutType == 2) {
                currentKeyboard = new KeyboardLayout(this, capsOnLayouts2[AppSettings.currentLanguage], currentMode, 0);
                keyboardView.setKeyboard(currentKeyboard);

            } else if (AppSettings.layoutType == 3) {
                currentKeyboard = new KeyboardLayout(this, capsOnRightLayouts[AppSettings.currentLanguage], currentMode, 0);
                keyboardView.setKeyboard(currentKeyboard);

            } else if (AppSettings.layoutType == 4) {
                currentKeyboard = new KeyboardLayout(this, capsOnLeftLayouts[AppSettings.currentLanguage], currentMode, 0);
                keyboardView.setKeyboard(currentKeyboard);

            }
        }

        // Keys are matched by their first code; parsing the string form gives back the same int.
        // Keys whose first code is not listed keep the icon their layout gave them.
        for (Keyboard.Key key : currentKeyboard.getKeys()) {
            switch (Integer.parseInt("" + key.codes[0])) {
                case Keyboard.KEYCODE_DONE:
                    key.icon = doneIcon;
                    break;

                case Keyboard.KEYCODE_DELETE:
                    key.icon = deleteIcon;
                    break;

                // 32 is the space character's code, so the space key gets iconSpace.
                case 32:
                    key.icon = iconSpace;

                    break;
                // This code and KEYCODE_SHIFT share altIcon, just as KEYCODE_DELETE and -2264
                // share deleteIcon.
                case -978903:
                    key.icon = altIcon;
                    break;
                case Keyboard.KEYCODE_SHIFT:
                    key.icon = altIcon;
                    break;
                case -2264:
                    key.icon = deleteIcon;
                    break;


            }
        }
        // Redraws every key so the icons set above appear at once.
        keyboardView.invalidateAllKeys();

    }

    /**
     * Maps indices 0 to 4 onto switchToLayout0 to 4; any other index does nothing. The fade-out is
     * set before the switch and the panel's children are removed after it. Index 0 uses
     * switchToLayout0, not resetToLayout0, so the candidate bar and capsLock are left alone.
     */
    public void dispatchPanelAction(int index) {
        switch (index) {
            case 0:
                extraPanel.setAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fadeout));

                switchToLayout0();
                extraPanel.removeAllViews();
                break;
            case 1:
                extraPanel.setAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fadeout));
                switchToLayout1();

                extraPanel.removeAllViews();
                break;
            case 2:
                extraPanel.setAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fadeout));
                switchToLayout2();

                extraPanel.removeAllViews();
                break;
            case 3:
                extraPanel.setAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fadeout));
                switchToLayout3();

                extraPanel.removeAllViews();
                break;
            case 4:
                extraPanel.setAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fadeout));
                switchToLayout4();

                extraPanel.removeAllViews();
                break;
        }
    }

    /**
     * Shows the layout button for languages outside the listed set and hides it for those in it;
     * for example language 5 shows it and language 3 hides it. The button is made visible only
     * when it is GONE, so an INVISIBLE button stays invisible.
     */
    public void updateLayoutButton() {
        if (AppSettings.currentLanguage != 3 &&
                AppSettings.currentLanguage != 13 &&
                AppSettings.currentLanguage != 17 &&
                AppSettings.currentLanguage != 21 &&
                AppSettings.currentLanguage != 22 &&
                AppSettings.currentLanguage != 23 &&
                AppSettings.currentLanguage != 27 &&
                AppSettings.currentLanguage != 32 &&
                AppSettings.currentLanguage != 37 &&
                AppSettings.currentLanguage != 41 &&
                AppSettings.currentLanguage != 42 &&
                AppSettings.currentLanguage != 43 &&
                AppSettings.currentLanguage != 44 &&
                AppSettings.currentLanguage != 45) {
            if (inputView.findViewById(R.id.setKeyboardLay2Btn).getVisibility() == View.GONE) {
                inputView.findViewById(R.id.setKeyboardLay2Btn).setVisibility(View.VISIBLE);
            }
        } else {
            inputView.findViewById(R.id.setKeyboardLay2Btn).setVisibility(View.GONE);

        }

    }
}

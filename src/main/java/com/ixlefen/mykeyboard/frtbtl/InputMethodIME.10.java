/*
 * Handles every key press of a soft keyboard running as an Android InputMethodService. onKey takes
 * the key's primary code and either switches between letter, number and symbol layouts, runs shift
 * or caps lock, deletes text (an emoji surrogate pair is removed as a unit), runs the editor
 * action for Enter, opens or closes the emoji grid, moves or selects text for the cursor-panel
 * codes, or commits an ordinary character. Layout and shift state lives in instance fields such as
 * currentKeyboard, capitalNext, composing and emojiMode, and is mirrored into static AppSettings
 * flags. Typed characters are also collected in the static composingText2, which filters
 * wordAdapter while the candidate container is visible. Several branches toggle shift by calling
 * onKey(-1, ...) recursively, so changing the shift branch also changes delete, layout return,
 * panel close, ".com" and letter handling.
 */
package com.ixlefen.mykeyboard.frtbtl;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.inputmethodservice.InputMethodService;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.ExtractedText;
import android.view.inputmethod.ExtractedTextRequest;
import android.view.inputmethod.InputConnection;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.ixlefen.mykeyboard.frtbtl.adapter.FilterableListAdapter;
import com.ixlefen.mykeyboard.frtbtl.adapter.GifAdapter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Map;

/**
 * Input-method service that handles special-key actions and word composition.
 */
@SuppressLint("NewApi")
public class InputMethodIME extends InputMethodService
        implements KeyboardView.OnKeyboardActionListener, ShakeListener {

    /**
     * When true, each typed character first clears AppSettings.unusedFlagZ, so the default branch
     * commits it instead of skipping the commit.
     */
    boolean forceCommit;
    /**
     * Cleared by several cursor-panel codes; the map is never filled or read in onKey.
     */
    private Map<Keyboard.Key, View> keyViews;

    /**
     * Static flag shared by every instance; when set, the next ordinary key empties composingText2
     * before appending to it, so the word filter starts again from that key.
     */
    static boolean filterReset = false;
    /**
     * Set back to true each time the emoji button opens the grid.
     */
    static boolean enabled = true;
    /**
     * Public static, so code outside this class can force commits: like forceCommit, it clears
     * AppSettings.unusedFlagZ before each typed character.
     */
    public static boolean capsLock = false;
    /**
     * Text used to filter wordAdapter: typed characters are appended while candidateContainer is
     * visible, and delete trims it by one character or by the length of currentWord. It is static,
     * so it outlives a single service instance.
     */
    static String composingText2 = "";
    /**
     * Static container whose visibility decides whether keystrokes feed composingText2 into the
     * word filter; the emoji button hides it.
     */
    static FrameLayout candidateContainer;

    /**
     * Replaced by a new KeyboardLayout at every layout switch and then handed to keyboardView; the
     * last constructor argument is 1 for number and symbol layouts and 0 for letter layouts.
     */
    private KeyboardLayout currentKeyboard;
    private MyKeyboardControlView keyboardView;
    private RelativeLayout gridContainer, extraPanel, candidatePanel;
    RelativeLayout customTextPad;
    ListView candidateList;

    boolean keyHandled;
    /**
     * When true, delete removes currentWord plus one more character in one call and returns early,
     * skipping the per-character logic.
     */
    boolean suggestionsDisabled;
    /**
     * Only its length is used here: it sets how many characters that delete removes and how far
     * composingText2 is trimmed.
     */
    String currentWord;
    boolean panelOpen;
    int selectedPosition;
    LinearLayout topBar;
    LinearLayout bottomBar;
    LinearLayout bottomBar2;
    LinearLayout candidateBar;
    HorizontalListView suggestionStrip;

    SharedPreferences.Editor prefsEditor;
    /**
     * Filtered with composingText2 on every tracked keystroke; the null checks mean the filter
     * steps are skipped until it exists.
     */
    FilterableListAdapter wordAdapter;

    /**
     * Gates updateComposingWord and the automatic shift after a period or on an empty field when
     * the editing panel closes.
     */
    public boolean suggestionsEnabled = true;
    public ArrayList<String> suggestions = null;
    ArrayList<String> dictionaryWords = new ArrayList<>();
    /**
     * Passed unchanged to every KeyboardLayout constructor.
     */
    int currentMode = 0;
    /**
     * Caps-lock state, used only when AppSettings.capsEnabled is false; the shift key then toggles
     * this flag instead of a one-shot shift.
     */
    boolean capsOn = false;
    /**
     * Passed to AppSettings.createWordAdapter whenever the candidate bar is rebuilt.
     */
    int columnCount = 0;
    GridView emojiGrid = null;
    GridView gifGrid = null;
    GifAdapter gifAdapter = null;
    /**
     * When false, shift was just turned on for a single letter: the next capital letter sets it
     * true and schedules the shift release. Caps lock sets it true so no release is ever
     * scheduled.
     */
    boolean composing = false;
    boolean predictionOn = false;
    /**
     * Set together with caps lock; while true, the automatic shift after delete and Enter, and the
     * uppercase check when returning to letters, are skipped.
     */
    boolean emojiMode = false;
    /**
     * True while a number or symbol layout is shown; delete skips its auto-shift check while it is
     * set.
     */
    boolean inSymbolMode = false;
    /**
     * Set once per run of deletes together with the composingText snapshot.
     */
    boolean deleteHeld = false;
    /**
     * Toggled by the emoji button: true means the next press closes the grid.
     */
    boolean autoCapitalize = false;
    /**
     * When true, every typed character hides keyboardView, and closing the emoji grid reloads the
     * keyboard mode.
     */
    boolean fullscreen = false;
    boolean textPadOpen = false;
    ArrayList<String> recentEmojis = new ArrayList<>();
    /**
     * One-shot or locked shift: when true, the next letter is upper-cased, and ".com" becomes
     * ".COM".
     */
    private boolean capitalNext = false;
    /**
     * Cleared by every typed character, so the first delete after typing takes a fresh
     * composingText snapshot and later deletes in the same run do not.
     */
    boolean deleteTracked = false;
    String lastWord = "";
    /**
     * Replaced with a new empty list whenever the candidate bar is reshown, so old candidates are
     * not displayed.
     */
    ArrayList<String> candidateWords = null;
    /**
     * Cleared at the start of every key press and set again only when the emoji grid opens.
     */
    boolean candidatesShown = false;
    /**
     * Snapshot of all text before the cursor, taken at the first delete after typing.
     */
    String composingText = "";
    /**
     * Toggled by the cursor-panel codes: while true, the selection codes extend a selection
     * instead of placing the cursor; the editing codes set it back to false.
     */
    boolean autoDisabled = false;

    /**
     * Orders strings by length, then alphabetically.
     */
    public class LengthComparator implements Comparator {
        /**
         * Shorter strings sort first and ties fall back to String.compareTo, which compares UTF-16
         * code units, so uppercase sorts before lowercase. Example: "cat" vs "apple" gives -1 (3 <
         * 5), and "cat" vs "cab" gives a positive value from compareTo.
         */
        public int compareByLength(String first, String second) {
            return first.length() > second.length() ? 1 : first.length() < second.length() ? -1 : first.compareTo(second);
        }

        @Override
        public int compare(Object first, Object second) {
            // Raw Comparator: both arguments are cast to String, so any other element type throws
            // ClassCastException.
            return compareByLength((String) first, (String) second);
        }
    }

    /**
     * Dispatches one key press by its primary code; keyCodes is never read, which lets the
     * recursive shift calls pass a dummy array. Every call first records the code, closes the
     * emoji grid, shows the keyboard and hides the top bar. When AppSettings.unusedFlagP is set,
     * the key does nothing except repaint the keys and clear the flag, so exactly one press is
     * swallowed.
     */
    @Override
    @SuppressLint("NewApi")
    public void onKey(int primaryCode, int[] keyCodes) {

        // The raw code of every press, including the recursive shift toggles, is stored in the
        // shared settings.
        AppSettings.unusedCountAC = primaryCode;

        InputConnection ic = getCurrentInputConnection();

        // Removing the grid on every press is what lets the emoji button add it again further
        // down: addView on a view that already has a parent throws IllegalStateException, so the
        // remove must come first.
        candidatesShown = false;
        // Close the emoji grid
        gridContainer.removeView(emojiGrid);
        keyboardView.setVisibility(View.VISIBLE);

        // Hide top bar
        if (topBar.getVisibility() == View.VISIBLE) {
            // The emoji button shows the top bar again later in the same call; every other key
            // leaves it hidden.
            topBar.setVisibility(View.GONE);
        }

        // When the flag is set, this press is swallowed and the else branch clears the flag; the
        // delete branch's exception handler also clears it.
        if (!AppSettings.unusedFlagP) {
            switch (primaryCode) {
                // Number layout. The order is always: build the layout, install it on the view,
                // apply key icons, then repaint all keys because every key has changed. Shift is
                // dropped on number layouts.
                case -6002:

                    AppSettings.hasSuggestions = true;
                    inSymbolMode = true;
                    currentKeyboard = new KeyboardLayout(this,
                            R.xml.num_querty, currentMode, 1);
                    keyboardView.setKeyboard(currentKeyboard);
                    applyKeyIcons();
                    keyboardView.invalidateAllKeys();
                    capitalNext = false;
                    break;

                // Number layout chosen by AppSettings.layoutType; layoutType 1 matches no branch,
                // so the current layout is installed again unchanged.
                case -6003:
                    inSymbolMode = true;
                    AppSettings.hasSuggestions = true;
                    if (AppSettings.layoutType == 0) {
                        currentKeyboard = new KeyboardLayout(this,
                                R.xml.numeric_querty, currentMode, 1);
                    } else if (AppSettings.layoutType == 2) {
                        currentKeyboard = new KeyboardLayout(this,
                                R.xml.layout3_numeric_querty, currentMode, 1);
                    } else if (AppSettings.layoutType == 3) {
                        currentKeyboard = new KeyboardLayout(this,
                                R.xml.right_numeric_querty, currentMode, 1);
                    } else if (AppSettings.layoutType == 4) {
                        currentKeyboard = new KeyboardLayout(this,
                                R.xml.left_numeric_querty, currentMode, 1);
                    }
                    keyboardView.setKeyboard(currentKeyboard);
                    applyKeyIcons();
                    keyboardView.invalidateAllKeys();
                    capitalNext = false;
                    break;
                // Symbol page; codes -99255 and -978901 load the same sym_querty page. Unlike
                // -1762, capitalNext is kept, so a pending shift survives the trip to symbols.
                case -99255:
                    AppSettings.hasSuggestions = true;
                    inSymbolMode = true;
                    currentKeyboard = new KeyboardLayout(this,
                            R.xml.sym_querty, currentMode, 1);
                    keyboardView.setKeyboard(currentKeyboard);
                    applyKeyIcons();
                    keyboardView.invalidateAllKeys();

                    break;

                // Second symbol page, also reached by -978902.
                case -97890:
                    AppSettings.hasSuggestions = true;
                    inSymbolMode = true;
                    currentKeyboard = new KeyboardLayout(this,
                            R.xml.sym_querty1, currentMode, 1);
                    keyboardView.setKeyboard(currentKeyboard);
                    applyKeyIcons();
                    keyboardView.invalidateAllKeys();

                    break;
                // Turns on caps lock directly: the rebuilt keyboard is shifted, capitalNext is
                // set, and composing is set true so typing a letter never schedules a shift
                // release. The shift indicator is drawn only on letter layouts.
                case -978903:
                    AppSettings.hasSuggestions = true;

                    rebuildKeyboard();
                    if (isLetterLayout()) {
                        AppSettings.unusedFlagC = true;
                        keyboardView.setShifted(true);
                    }
                    keyboardView.invalidate();
                    capitalNext = true;
                    composing = true;
                    emojiMode = true;
                    break;

                // Same page as -97890.
                case -978902:
                    AppSettings.hasSuggestions = true;
                    inSymbolMode = true;
                    currentKeyboard = new KeyboardLayout(this,
                            R.xml.sym_querty1, currentMode, 1);
                    keyboardView.setKeyboard(currentKeyboard);
                    applyKeyIcons();
                    keyboardView.invalidateAllKeys();

                    break;
                // Same page as -99255.
                case -978901:
                    AppSettings.hasSuggestions = true;
                    inSymbolMode = true;
                    currentKeyboard = new KeyboardLayout(this,
                            R.xml.sym_querty, currentMode, 1);
                    keyboardView.setKeyboard(currentKeyboard);
                    applyKeyIcons();
                    keyboardView.invalidateAllKeys();

                    break;
                // Third symbol page, also reached by -9789001.
                case -9789020:
                    AppSettings.hasSuggestions = true;
                    inSymbolMode = true;
                    currentKeyboard = new KeyboardLayout(this,
                            R.xml.sym_querty2, currentMode, 1);
                    keyboardView.setKeyboard(currentKeyboard);
                    applyKeyIcons();
                    keyboardView.invalidateAllKeys();

                    break;
                // Same page as -9789020.
                case -9789001:
                    AppSettings.hasSuggestions = true;
                    inSymbolMode = true;
                    currentKeyboard = new KeyboardLayout(this,
                            R.xml.sym_querty2, currentMode, 1);
                    keyboardView.setKeyboard(currentKeyboard);
                    applyKeyIcons();
                    keyboardView.invalidateAllKeys();

                    break;
                // Fourth symbol page, also reached by -97255.
                case -972550:
                    AppSettings.hasSuggestions = true;
                    inSymbolMode = true;
                    currentKeyboard = new KeyboardLayout(this,
                            R.xml.sym_querty3, currentMode, 1);
                    keyboardView.setKeyboard(currentKeyboard);
                    applyKeyIcons();
                    keyboardView.invalidateAllKeys();

                    break;

                // Same page as -972550.
                case -97255:
                    AppSettings.hasSuggestions = true;
                    inSymbolMode = true;
                    currentKeyboard = new KeyboardLayout(this,
                            R.xml.sym_querty3, currentMode, 1);
                    keyboardView.setKeyboard(currentKeyboard);
                    applyKeyIcons();
                    keyboardView.invalidateAllKeys();

                    break;
                case -5:// DELETE KEY
                    AppSettings.hasSuggestions = true;

                    // Deleting brings the candidate bar back in place of bottomBar2 with a fresh
                    // empty candidate list; Enter and the emoji button use the same step.
                    if (candidateBar.getVisibility() == View.GONE) {
                        bottomBar2.setVisibility(View.GONE);
                        candidateWords = null;
                        candidateWords = new ArrayList<String>();
                        suggestionStrip.setAdapter(AppSettings.createWordAdapter(this.getApplicationContext(), candidateWords, columnCount, suggestionStrip.getWidth()));
                        candidateBar.setVisibility(View.VISIBLE);
                    }

                    // Word-delete mode: one call removes currentWord plus one more character (for
                    // currentWord "lo" that is 3 characters) and returns, so none of the
                    // per-character logic below runs. Any exception here, for example trimming
                    // composingText2 by more than its length, is swallowed.
                    if (suggestionsDisabled) {
                        try {
                            getCurrentInputConnection().deleteSurroundingText(currentWord.length() + 1, 0);

                            Log.d("tmpString", "tmpstting + " + composingText2.length());
                            if (wordAdapter != null && candidateContainer.getVisibility() == View.VISIBLE
                                    && (composingText2.length() > 0)) {
                                candidateList.setVisibility(View.VISIBLE);
                                candidatePanel.setVisibility(View.GONE);
                                // Trims the filter text by the whole word: with composingText2
                                // "hello" and currentWord "lo" the filter becomes "hel".
                                composingText2 = (String) composingText2.subSequence(0, composingText2.length()
                                        - currentWord.length());

                                wordAdapter.getFilter().filter(composingText2);
                            }
                            // If the field is now empty but a filter was active, shift is toggled
                            // through the shift branch and the filter is cleared and re-run with
                            // an empty string.
                            if (ic.getTextBeforeCursor(Integer.MAX_VALUE, 1).toString().length() == 0
                                    && (composingText2.length() > 0)
                                    && wordAdapter != null) {
                                onKey(-1, new int[]{-1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1});
                                composingText2 = "";
                                wordAdapter.getFilter().filter(composingText2);
                            }
                            // An empty field on a letter layout turns shift on for the first
                            // letter, unless caps lock is active.
                            if (ic.getTextBeforeCursor(Integer.MAX_VALUE, 1).toString()
                                    .length() < 1
                                    && isLetterLayout()
                                    && !emojiMode) {
                                capitalNext = true;
                                composing = false;
                                AppSettings.unusedFlagC = true;
                                keyboardView.setShifted(true);
                            }
                            // An empty adapter clears the suggestion strip after a word delete.
                            suggestionStrip.setAdapter(new ArrayAdapter<String>(getApplicationContext(), android.R.layout.simple_list_item_1));

                        } catch (Exception e) {

                        }
                        return;
                    }

                    // The whole field text is read so that delete can do nothing on an empty
                    // field. If reading it throws, a KEYCODE_DEL (67) event is sent instead and
                    // the branch ends; if that also throws, tmp1 stays null and the next block
                    // fails into its catch, which clears AppSettings.unusedFlagP.
                    CharSequence tmp1 = null;
                    try {
                        tmp1 = ic.getExtractedText(new ExtractedTextRequest(), 0).text;
                    } catch (Exception e) {
                        try {
                            sendDownUpKeyEvents(67);
                            break;
                        } catch (Exception e1) {
                        }
                    }
                    try {

                        // Nothing is deleted when the field is empty.
                        if (tmp1.toString().length() >= 1) {
                            // The character just before the cursor, read before anything is
                            // removed; it decides whether one or two UTF-16 units are deleted, and
                            // it is later passed to checkAutoShift.
                            char aftAfter = ic.getTextBeforeCursor(1, 0).charAt(0);

                            boolean isSur = false;

                            // Only the first delete of a run takes the snapshot, because typing a
                            // character resets deleteTracked.
                            if (!deleteTracked) {
                                deleteHeld = true;
                                composingText = getCurrentInputConnection().getTextBeforeCursor(Integer.MAX_VALUE, 0).toString();
                                deleteTracked = true;
                            }
                            // While the candidate list is showing, the filter loses its last
                            // character as well, so the candidates follow the field.
                            if (wordAdapter != null && candidateContainer.getVisibility() == View.VISIBLE
                                    && (composingText2.length() > 0)) {
                                candidateList.setVisibility(View.VISIBLE);
                                candidatePanel.setVisibility(View.GONE);
                                // Removes exactly one character; the length check above keeps this
                                // from running on an empty filter.
                                composingText2 = (String) composingText2.subSequence(0, composingText2.length() - 1);

                                wordAdapter.getFilter().filter(composingText2);
                            }
                            // Letters, digits, control characters and high surrogates always count
                            // as single units. A low surrogate is reported as defined, so it
                            // reaches the isDefined branch, where the unit before it is checked:
                            // for an emoji stored as a high surrogate followed by a low surrogate,
                            // that check finds the high surrogate and both units are deleted.
                            if (Character.isLetter(aftAfter)) {
                                Log.d("main", "isLetter");
                                isSur = false;
                            } else if (Character.isISOControl(aftAfter)) {
                                Log.d("main", "isIsoCHar");
                                isSur = false;
                            } else if (Character.isDigit(aftAfter)) {
                                Log.d("main", "isDigit");
                                isSur = false;
                            } else if (Character.isHighSurrogate(aftAfter)) {
                                Log.d("main", "isHigh Surrigate");
                                isSur = false;
                            } else if (Character.isDefined(aftAfter)) {
                                Log.d("main", "isDefined");
                                if (Character.isHighSurrogate(ic.getTextBeforeCursor(2, 0).charAt(0))) {
                                    Log.d("main", "isEmoji");
                                    isSur = true;
                                }
                            } else {
                                isSur = false;
                            }
                            // The break leaves the outer switch, so deleting an emoji never runs
                            // the auto-shift check below.
                            if (isSur) {
                                // An emoji is a surrogate pair: remove both halves and stop here
                                ic.deleteSurroundingText(2, 0);
                                break;
                            }
                            ic.deleteSurroundingText(1, 0);

                            // IME_FLAG_NO_ENTER_ACTION is kept in the mask, so a field that sets
                            // it never equals one of the action constants. For example,
                            // IME_ACTION_SEARCH combined with that flag falls to the default
                            // branch and still gets the auto-shift check.
                            switch (getCurrentInputEditorInfo().imeOptions
                                    & (EditorInfo.IME_MASK_ACTION | EditorInfo.IME_FLAG_NO_ENTER_ACTION)) {
                                case EditorInfo.IME_ACTION_DONE:
                                case EditorInfo.IME_ACTION_GO:
                                case EditorInfo.IME_ACTION_NEXT:
                                case EditorInfo.IME_ACTION_SEARCH:
                                case EditorInfo.IME_ACTION_SEND:
                                    break;
                                default:
                                    if (!emojiMode && !this.inSymbolMode) {

                                        // The field text is read again after the deletion, and it
                                        // is passed with the deleted character so checkAutoShift
                                        // can decide whether shift should come back on; caps lock
                                        // and symbol layouts skip this.
                                        if (AppSettings.capsEnabled) {
                                            String text;

                                            CharSequence temp = ic.getExtractedText(new ExtractedTextRequest(), 0).text;
                                            text = temp.toString();
                                            checkAutoShift(text, aftAfter);
                                        }
                                    }

                                    break;

                            }
                        }

                    } catch (Exception e) {

                        // Any failure while deleting clears the swallow flag, so the next press is
                        // processed normally.
                        AppSettings.unusedFlagP = false;

                        Log.d("main", "Exception deleting no char " + e);

                    }
                    break;
                // Symbol page that, unlike -99255, also drops a pending shift.
                case -1762:
                    AppSettings.hasSuggestions = true;
                    inSymbolMode = true;
                    currentKeyboard = new KeyboardLayout(this,
                            R.xml.sym_querty, currentMode, 1);
                    keyboardView.setKeyboard(currentKeyboard);
                    applyKeyIcons();
                    keyboardView.invalidateAllKeys();

                    capitalNext = false;
                    break;
                // With AppSettings.capsEnabled, this key is a one-shot shift toggle; without it,
                // the key toggles caps lock through capsOn. The recursive calls from other
                // branches reach this code too.
                case -1: // Caps key
                    AppSettings.hasSuggestions = true;
                    if (AppSettings.capsEnabled) {
                        {
                            // Toggle capital
                            emojiMode = false;
                            // Turning shift on loads the shifted layout and sets composing to
                            // false, so the next capital letter schedules the release; turning it
                            // off restores the plain layout and sets composing to true.
                            capitalNext = !capitalNext;
                            if (capitalNext) {
                                loadKeyboardLayout();
                                composing = false;
                                keyboardView.invalidateAllKeys();
                            } else {
                                updateKeyboard();
                                composing = true;
                                keyboardView.invalidateAllKeys();
                            }
                        }

                        // The shift indicator and AppSettings.unusedFlagC are updated only on
                        // letter layouts; other layouts rely on the layout reload above.
                        if (isLetterLayout()) {
                            if (capitalNext) {
                                composing = false;
                                AppSettings.unusedFlagC = true;
                            } else {
                                AppSettings.unusedFlagC = false;
                                composing = true;
                            }

                            keyboardView.setShifted(capitalNext);
                            keyboardView.invalidate();
                        }
                    } else {
                        // Caps Lock
                        if (capsOn) {
                            capsOn = false;
                            updateKeyboard();
                            if (isLetterLayout()) {
                                AppSettings.unusedFlagC = false;

                                keyboardView.setShifted(false);
                            }
                            capitalNext = false;

                            composing = true;
                            emojiMode = false;
                            keyboardView.invalidate();
                            keyboardView.invalidateAllKeys();

                        } else {
                            // Caps lock on: same state as code -978903, with composing true so
                            // typed letters never release shift, and emojiMode true so the
                            // auto-shift steps stay out of the way.
                            capsOn = true;
                            rebuildKeyboard();
                            if (isLetterLayout()) {
                                AppSettings.unusedFlagC = true;
                                keyboardView.setShifted(true);
                            }
                            capitalNext = true;

                            composing = true;
                            emojiMode = true;

                            keyboardView.invalidate();
                        }
                    }
                    break;

                // Enter: runs the field's editor action when it declares one, otherwise sends an
                // Enter key event. The same mask rule as in delete applies, so a field with
                // IME_FLAG_NO_ENTER_ACTION gets a plain Enter.
                case -4:
                    AppSettings.hasSuggestions = true;
                    if (candidateBar.getVisibility() == View.GONE) {
                        bottomBar2.setVisibility(View.GONE);
                        candidateWords = null;
                        candidateWords = new ArrayList<String>();
                        suggestionStrip.setAdapter(AppSettings.createWordAdapter(this.getApplicationContext(), candidateWords, columnCount, suggestionStrip.getWidth()));
                        candidateBar.setVisibility(View.VISIBLE);
                    }

                    switch (getCurrentInputEditorInfo().imeOptions
                            & (EditorInfo.IME_MASK_ACTION | EditorInfo.IME_FLAG_NO_ENTER_ACTION)) {
                        case EditorInfo.IME_ACTION_DONE:
                            ic.performEditorAction(EditorInfo.IME_ACTION_DONE);
                            break;

                        case EditorInfo.IME_ACTION_GO:
                            // When AppSettings.unusedFlagL is set, Go opens a web search for the
                            // whole field text instead of running the field's action: an existing
                            // search activity is finished first, and the query is URL-encoded.
                            if (AppSettings.unusedFlagL) {
                                if (GoogleSearchActivity.instance != null) {
                                    GoogleSearchActivity.instance.finish();
                                }
                                String googleurl = "http://www.google.co.in/search?hl=en&ie=ISO-8859-1&q="
                                        + Uri.encode(getCurrentInputConnection()
                                        .getExtractedText(new ExtractedTextRequest(), 0).text.toString());
                                Intent i = new Intent("android.intent.action.VIEW");
                                // FLAG_ACTIVITY_NEW_TASK is required because the activity is
                                // started from a service, not from an activity context.
                                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                i.setData(Uri.parse(googleurl));
                                startActivity(i);
                            } else {
                                ic.performEditorAction(EditorInfo.IME_ACTION_GO);
                            }
                            break;
                        case EditorInfo.IME_ACTION_NEXT:
                            ic.performEditorAction(EditorInfo.IME_ACTION_NEXT);
                            break;
                        case EditorInfo.IME_ACTION_SEARCH:
                            ic.performEditorAction(EditorInfo.IME_ACTION_SEARCH);
                            break;
                        case EditorInfo.IME_ACTION_SEND:
                            ic.performEditorAction(EditorInfo.IME_ACTION_SEND);
                            break;
                        default:
                            // Only a key-down event is sent for the Enter key.
                            ic.sendKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN,
                                    KeyEvent.KEYCODE_ENTER));
                            // After a new line, shift is turned on for the first letter unless
                            // caps lock is active; lastWord is reset.
                            if (!emojiMode) {
                                if (AppSettings.capsEnabled) {
                                    composing = false;
                                    capitalNext = true;
                                    lastWord = "";
                                    loadKeyboardLayout();
                                }
                            }
                            break;
                    }
                    break;
                // Code 66 ends here with no action, so it never reaches the default branch that
                // commits characters.
                case 66:

                    break;
                // Return to the letter layout for the current layout type.
                // AppSettings.currentLanguage indexes all five layout arrays, so it must be a
                // valid index in each of them. Code -2830 does exactly the same.
                case -2831:

                    AppSettings.hasSuggestions = true;
                    inSymbolMode = false;
                    if (AppSettings.layoutType == 0) {
                        currentKeyboard = new KeyboardLayout(this,
                                layouts[AppSettings.currentLanguage],
                                currentMode, 0);
                    } else if (AppSettings.layoutType == 1) {
                        currentKeyboard = new KeyboardLayout(this,
                                layouts3Key[AppSettings.currentLanguage],
                                currentMode, 0);
                    } else if (AppSettings.layoutType == 2) {
                        currentKeyboard = new KeyboardLayout(this,
                                gapLayouts[AppSettings.currentLanguage],
                                currentMode, 0);
                    } else if (AppSettings.layoutType == 3) {
                        currentKeyboard = new KeyboardLayout(this,
                                layouts2[AppSettings.currentLanguage],
                                currentMode, 0);
                    } else if (AppSettings.layoutType == 4) {
                        currentKeyboard = new KeyboardLayout(this,
                                defaultLayouts[AppSettings.currentLanguage],
                                currentMode, 0);
                    }

                    keyboardView.setKeyboard(currentKeyboard);
                    applyKeyIcons();
                    keyboardView.invalidateAllKeys();
                    // If caps lock was on, the locked keyboard is rebuilt. If the character before
                    // the cursor is an uppercase letter, capitalNext is preset to false and shift
                    // is toggled, which the shift branch turns back to true. An empty field throws
                    // at charAt(0), and the catch turns shift on for the first letter instead.
                    try {
                        if (emojiMode) {
                            rebuildKeyboard();
                            composing = true;
                            capitalNext = true;
                        }
                        String sss = getCurrentInputConnection()
                                .getTextBeforeCursor(1, 0).toString();
                        char aftAA = sss.charAt(0);
                        if (Character.isLetter(aftAA)
                                && Character.isUpperCase(aftAA)
                                && !emojiMode
                                && AppSettings.capsEnabled) {
                            composing = false;
                            capitalNext = false;
                            onKey(-1, new int[]{-1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1});
                        }
                    } catch (Exception ceatee) {
                        if (!emojiMode) {
                            capitalNext = true;
                            composing = false;

                            loadKeyboardLayout();
                        }
                    }
                    break;

                // Same as -2831.
                case -2830:

                    AppSettings.hasSuggestions = true;
                    inSymbolMode = false;
                    if (AppSettings.layoutType == 0) {
                        currentKeyboard = new KeyboardLayout(this,
                                layouts[AppSettings.currentLanguage],
                                currentMode, 0);
                    } else if (AppSettings.layoutType == 1) {
                        currentKeyboard = new KeyboardLayout(this,
                                layouts3Key[AppSettings.currentLanguage],
                                currentMode, 0);
                    } else if (AppSettings.layoutType == 2) {
                        currentKeyboard = new KeyboardLayout(this,
                                gapLayouts[AppSettings.currentLanguage],
                                currentMode, 0);
                    } else if (AppSettings.layoutType == 3) {
                        currentKeyboard = new KeyboardLayout(this,
                                layouts2[AppSettings.currentLanguage],
                                currentMode, 0);
                    } else if (AppSettings.layoutType == 4) {
                        currentKeyboard = new KeyboardLayout(this,
                                defaultLayouts[AppSettings.currentLanguage],
                                currentMode, 0);
                    }

                    keyboardView.setKeyboard(currentKeyboard);
                    applyKeyIcons();
                    keyboardView.invalidateAllKeys();
                    try {
                        if (emojiMode) {
                            rebuildKeyboard();
                            composing = true;
                            capitalNext = true;
                        }
                        String sss = getCurrentInputConnection()
                                .getTextBeforeCursor(1, 0).toString();
                        char aftAA = sss.charAt(0);
                        if (Character.isLetter(aftAA)
                                && Character.isUpperCase(aftAA)
                                && !emojiMode
                                && AppSettings.capsEnabled) {
                            composing = false;
                            capitalNext = false;
                            onKey(-1, new int[]{-1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1});
                        }
                    } catch (Exception ceatee) {
                        if (!emojiMode) {
                            capitalNext = true;
                            composing = false;

                            loadKeyboardLayout();
                        }
                    }

                    break;

                // Emoji button, toggled by autoCapitalize. Opening hides the candidate container
                // and the other panels, shows the top bar (hidden at the start of onKey), loads
                // page 0 of the people emojis, hides the keyboard and adds the grid back with a
                // fade-in.
                case -5000:// BUTTON EMOJI
                    enabled = true;
                    candidateContainer.setVisibility(View.GONE);
                    filterReset = false;
                    if (!autoCapitalize) {
                        autoCapitalize = true;
                        candidatesShown = true;
                        // Reset search
                        AppSettings.hasSuggestions = true;
                        if (candidateBar.getVisibility() == View.GONE) {
                            bottomBar2.setVisibility(View.GONE);
                            candidateWords = null;
                            candidateWords = new ArrayList<String>();
                            suggestionStrip.setAdapter(AppSettings.createWordAdapter(this.getApplicationContext(), candidateWords, columnCount, suggestionStrip.getWidth()));
                            candidateBar.setVisibility(View.VISIBLE);
                        }
                        if (bottomBar.getVisibility() == View.VISIBLE) {
                            bottomBar.setVisibility(View.GONE);
                        }
                        if (extraPanel.getVisibility() == View.VISIBLE) {
                            extraPanel.setVisibility(View.GONE);
                        }
                        if (customTextPad.getVisibility() == View.VISIBLE) {
                            customTextPad.setVisibility(View.GONE);
                        }
                        topBar.setVisibility(View.VISIBLE);
                        // Show people emojies
                        AppSettings.emojiPage = 0;
                        showPeopleEmojis();
                        keyboardView.setVisibility(View.GONE);
                        gridContainer.setAnimation(AnimationUtils
                                .loadAnimation(getApplicationContext(), android.R.anim.fade_in));
                        gridContainer.addView(emojiGrid);
                    } else {
                        if (customTextPad.getVisibility() == View.VISIBLE) {
                            customTextPad.setVisibility(View.GONE);
                        }
                        if (extraPanel != null) {
                            extraPanel.setVisibility(View.GONE);
                        }
                        autoCapitalize = false;
                        candidatesShown = false;
                        keyboardView.setAnimation(AnimationUtils
                                .loadAnimation(getApplicationContext(), R.anim.fadein));
                        if (fullscreen) {
                            loadKeyboardMode();
                            keyboardView.setKeyboard(currentKeyboard);
                        }
                    }
                    break;

                // Toggles selection mode: turning it on sends a shift key-down so the editor's
                // shift meta state stays on; turning it off clears the shift and sym meta states.
                // The editing codes below also clear them. The small toasts report the new state.
                case -2254:
                    // FREE CURSOR MOVEMENT

                    try {
                        keyboardView.setVisibility(View.GONE);
                        if (!autoDisabled) {

                            autoDisabled = true;
                            getCurrentInputConnection().sendKeyEvent(new KeyEvent(
                                    KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_SHIFT_LEFT));


                            Toast.makeText(getApplicationContext(), "on", 100).show();


                        } else {
                            if (autoDisabled) {
                                autoDisabled = false;
                                keyViews.clear();
                                getCurrentInputConnection().clearMetaKeyStates(
                                        KeyEvent.META_SHIFT_ON | KeyEvent.META_SYM_ON);

                                Toast.makeText(getApplicationContext(), "off", 100).show();

                            }
                        }
                    } catch (Exception e) {
                    }
                    break;


                // Outside selection mode, moves the cursor to the end of the current line. The
                // scan starts at index 1 of up to 1024 characters after the cursor and stops at
                // the first newline or carriage return, otherwise at the end of that text.
                // Example: text after the cursor "ab\ncd" gives pos 2; with 5 characters before
                // the cursor the cursor goes to offset 7, just before the newline.
                case -2259:

                    try {
                        keyboardView.setVisibility(View.GONE);
                        keyViews.clear();

                        if (!autoDisabled) {
                            if (getCurrentInputConnection() != null) {
                                CharSequence tmp = getCurrentInputConnection()
                                        .getTextAfterCursor(1024, 0);
                                if (!TextUtils.isEmpty(tmp)) {
                                    int pos = 1; // come on, all have at least 1

                                    // visiable character after the
                                    // cursor!
                                    while (pos < tmp.length()) {
                                        char c = tmp.charAt(pos);
                                        if (c == '\n' || c == '\r') {
                                            // newline found, so put cursor
                                            // right before it...
                                            break;
                                        }
                                        pos++;
                                    }
                                    if (pos > tmp.length()) {
                                        // unknown high, just use the length
                                        // of the CharSequence
                                        pos = tmp.length();
                                    }

                                    try {
                                        // now find out the text before the cursor
                                        tmp = getCurrentInputConnection().getTextBeforeCursor(Integer.MAX_VALUE, 0);
                                        if (!TextUtils.isEmpty(tmp)) {
                                            pos = pos + tmp.length();
                                        }
                                        getCurrentInputConnection().setSelection(pos, pos);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }

                            }
                        } else {
                            autoDisabled = true;

                            ExtractedText et = getCurrentInputConnection().getExtractedText(new ExtractedTextRequest(), InputConnection.GET_EXTRACTED_TEXT_MONITOR);
                            getCurrentInputConnection().setSelection(et.selectionStart,
                                    et.text.length());
                        }
                    } catch (Exception e) {
                    }

                    break;

                // Outside selection mode the cursor jumps to the start of the field; in selection
                // mode the selection is set between the current cursor offset and 0, and only when
                // there is text before the cursor.
                case -2257:

                    try {
                        keyboardView.setVisibility(View.GONE);
                        if (!autoDisabled) {

                            getCurrentInputConnection().setSelection(0, 0);
                        } else {

                            autoDisabled = true;
                            String si = getCurrentInputConnection().getTextBeforeCursor(Integer.MAX_VALUE, 0).toString();
                            if (si.length() > 0) {
                                getCurrentInputConnection().setSelection(si.length(), 0);
                            }
                        }
                        keyViews.clear();

                    } catch (Exception e) {
                    }

                    break;
                // Sends KEYCODE_DPAD_DOWN (20).
                case -2258:

                    try {


                        keyboardView.setVisibility(View.GONE);
                        sendDownUpKeyEvents(20);


                    } catch (Exception e) {
                    }
                    break;
                // Closes the editing panel: leaves selection mode, clears the shift and sym meta
                // states, empties and hides the extra panel, restores the keyboard in normal mode
                // with a fade-in, and clears the panel flags.
                case -2256:
                    try {
                        keyboardView.setVisibility(View.GONE);
                        autoDisabled = false;
                        getCurrentInputConnection().clearMetaKeyStates(KeyEvent.META_SHIFT_ON | KeyEvent.META_SYM_ON);
                        extraPanel.setVisibility(View.GONE);
                        extraPanel.removeAllViews();
                        customTextPad.setVisibility(View.GONE);
                        bottomBar.setVisibility(View.GONE);
                        keyboardView.setVisibility(View.VISIBLE);
                        fullscreen = false;
                        loadKeyboardMode();
                        keyboardView.setKeyboard(currentKeyboard);
                        keyboardView.setAnimation(AnimationUtils
                                .loadAnimation(getApplicationContext(), R.anim.fadein));
                        textPadOpen = false;
                        panelOpen = false;
                        candidatesShown = false;
                        if (AppSettings.isAlphabetLayout()) {
                            AppSettings.unusedFlagC = false;
                        }
                        switch (getCurrentInputEditorInfo().imeOptions
                                & (EditorInfo.IME_MASK_ACTION | EditorInfo.IME_FLAG_NO_ENTER_ACTION)) {
                            case EditorInfo.IME_ACTION_DONE:
                            case EditorInfo.IME_ACTION_GO:
                            case EditorInfo.IME_ACTION_NEXT:
                            case EditorInfo.IME_ACTION_SEARCH:
                            case EditorInfo.IME_ACTION_SEND:
                                break;
                            default:
                                // An empty field throws here, which turns on auto-capitalization
                                try {
                                    getCurrentInputConnection().getTextBeforeCursor(1, 0).charAt(0);
                                } catch (Exception e) {
                                    if (AppSettings.capsEnabled && suggestionsEnabled) {
                                        composing = false;
                                        capitalNext = false;
                                        // capitalNext is preset to false, so the shift branch
                                        // turns it on and the first letter typed into the empty
                                        // field is capitalised.
                                        onKey(-1, new int[]{-1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1});
                                    }
                                }
                                break;
                        }
                    } catch (Exception e) {
                    }
                    break;
                // Clears the whole field by selecting everything and committing an empty string
                // over the selection.
                case -2252:

                    try {
                        keyboardView.setVisibility(View.GONE);
                        autoDisabled = false;

                        getCurrentInputConnection().clearMetaKeyStates(
                                KeyEvent.META_SHIFT_ON | KeyEvent.META_SYM_ON);
                        ic.performContextMenuAction(android.R.id.selectAll);
                        ic.commitText("", 1);

                    } catch (Exception e) {
                    }
                    break;
                // Sets a selection between 5 past the current selection start and offset 0; the
                // selection end is read but not used.
                case -2263:
                    try {
                        keyboardView.setVisibility(View.GONE);
                        autoDisabled = false;
                        getCurrentInputConnection().clearMetaKeyStates(KeyEvent.META_SHIFT_ON | KeyEvent.META_SYM_ON);

                        InputConnection ic1 = getCurrentInputConnection();
                        ExtractedText ettt = ic1.getExtractedText(new ExtractedTextRequest(), 0);
                        int start = ettt.selectionStart;
                        int end = ettt.selectionEnd;
                        ic1.setSelection(start + 5, 0);
                        keyViews.clear();
                    } catch (Exception c) {
                    }
                    break;
                // Backspace from the cursor panel: shows the candidate bar, leaving its adapter as
                // it is, and sends KEYCODE_DEL (67).
                case -2264:
                    try {
                        keyboardView.setVisibility(View.GONE);
                        if (candidateBar.getVisibility() == View.GONE) {
                            bottomBar2.setVisibility(View.GONE);
                            candidateBar.setVisibility(View.VISIBLE);
                        }
                        autoDisabled = false;
                        getCurrentInputConnection().clearMetaKeyStates(KeyEvent.META_SHIFT_ON | KeyEvent.META_SYM_ON);
                        sendDownUpKeyEvents(67);


                    } catch (Exception e) {
                    }
                    break;


                // Cut, paste and copy all clear the shift and sym meta states before running the
                // context-menu action.
                case -2261:
                    try {
                        keyboardView.setVisibility(View.GONE);
                        autoDisabled = false;
                        getCurrentInputConnection().clearMetaKeyStates(KeyEvent.META_SHIFT_ON | KeyEvent.META_SYM_ON);

                        this.getCurrentInputConnection().performContextMenuAction(
                                android.R.id.cut);
                    } catch (Exception e) {
                    }
                    break;
                case -2262:
                    try {
                        keyboardView.setVisibility(View.GONE);
                        autoDisabled = false;
                        getCurrentInputConnection().clearMetaKeyStates(KeyEvent.META_SHIFT_ON | KeyEvent.META_SYM_ON);

                        this.getCurrentInputConnection()
                                .performContextMenuAction(android.R.id.paste);
                    } catch (Exception e) {
                    }
                    break;
                case -2260:
                    try {
                        keyboardView.setVisibility(View.GONE);
                        autoDisabled = false;
                        getCurrentInputConnection().clearMetaKeyStates(KeyEvent.META_SHIFT_ON | KeyEvent.META_SYM_ON);
                        this.getCurrentInputConnection()
                                .performContextMenuAction(android.R.id.copy);
                    } catch (Exception e) {
                    }
                    break;
                // Sends KEYCODE_DPAD_RIGHT (22) only when the text before the cursor is shorter
                // than the whole field, that is when the cursor is not already at the end.
                case -2255:

                    try {
                        keyboardView.setVisibility(View.GONE);
                        String befor = ic.getTextBeforeCursor(Integer.MAX_VALUE, 1).toString();
                        String full = ic.getExtractedText(new ExtractedTextRequest(), 0).text.toString();
                        if (befor.length() != full.length()) {
                            sendDownUpKeyEvents(22);
                        }
                    } catch (Exception c) {
                    }
                    break;

                // Sends KEYCODE_DPAD_LEFT (21) only when there is text before the cursor.
                case -2253:

                    try {
                        keyboardView.setVisibility(View.GONE);
                        if (ic.getTextBeforeCursor(Integer.MAX_VALUE, 1).toString().length() > 0) {
                            sendDownUpKeyEvents(21);
                        }
                    } catch (Exception c) {
                    }
                    break;

                // Sends KEYCODE_DPAD_UP (19).
                case -2251:

                    try {
                        keyboardView.setVisibility(View.GONE);
                        sendDownUpKeyEvents(19);
                    } catch (Exception c) {
                    }
                    break;
                // Selects the whole field, from 0 to the length of the extracted text.
                case -2250:

                    try {
                        keyboardView.setVisibility(View.GONE);
                        ExtractedText etttt = ic.getExtractedText(new ExtractedTextRequest(), InputConnection.GET_EXTRACTED_TEXT_MONITOR);
                        ic.setSelection(0, etttt.text.length());
                    } catch (Exception ex) {

                    }
                    break;
                // Shifted number layout chosen by layoutType; as with -6003, layoutType 1 matches
                // no branch and the current layout is installed again.
                case -1763:
                    inSymbolMode = true;
                    AppSettings.hasSuggestions = true;
                    if (AppSettings.layoutType == 0) {
                        currentKeyboard = new KeyboardLayout(this,
                                R.xml.numeric_shift_querty, currentMode, 1);
                    } else if (AppSettings.layoutType == 2) {
                        currentKeyboard = new KeyboardLayout(this,
                                R.xml.layout3_numeric_shift_querty, currentMode, 1);
                    } else if (AppSettings.layoutType == 3) {
                        currentKeyboard = new KeyboardLayout(this,
                                R.xml.right_numeric_shift_querty, currentMode, 1);
                    } else if (AppSettings.layoutType == 4) {
                        currentKeyboard = new KeyboardLayout(this,
                                R.xml.left_numeric_shift_querty, currentMode, 1);
                    }
                    keyboardView.setKeyboard(currentKeyboard);
                    applyKeyIcons();
                    keyboardView.invalidateAllKeys();
                    capitalNext = false;
                    break;

                // While a one-shot shift is pending (composing false) and AppSettings.capsEnabled
                // is set, shift is switched off before the commit; the text is still ".COM"
                // because capitalNext was checked first. Under caps lock composing is already
                // true, so shift stays on.
                case -5242:
                    if (capitalNext) {
                        if (!composing) {
                            composing = true;
                            if (AppSettings.capsEnabled) {
                                // Toggle shift key
                                onKey(-1, new int[]{-1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1});
                            }
                        }
                        ic.commitText(".COM", 1);
                    } else {
                        ic.commitText(".com", 1);
                    }


                    break;
                default:
                    // Any ordinary key: hides the keyboard in fullscreen, then commits the
                    // character, upper-cased if shift is on, unless AppSettings.unusedFlagZ is
                    // set.
                    if (fullscreen) {
                        keyboardView.setVisibility(View.GONE);
                    }

                    if (filterReset) {
                        composingText2 = "";
                        filterReset = false;
                    }
                    if (capsLock) {
                        AppSettings.unusedFlagZ = false;
                    }

                    if (forceCommit) {
                        AppSettings.unusedFlagZ = false;

                    }
                    // The cast keeps only the low 16 bits, so a code above 0xFFFF does not arrive
                    // as its full code point.
                    char code = (char) primaryCode;
                    deleteTracked = false;

                    // Capital path: only letters are upper-cased, so a digit typed while shift is
                    // on goes to the normal path and leaves shift pending.
                    if (Character.isLetter(code) && capitalNext) {
                        code = Character.toUpperCase(code);

                        if (!AppSettings.unusedFlagZ) {
                            ic.commitText(String.valueOf(code), 1);
                            keyboardView.gestureActive = false;
                        }

                        // First letter after a one-shot shift: composing is set true at once, so
                        // letters typed before the delayed task runs do not schedule another
                        // release. The delay is 800 ms on layout type 1 and 0 otherwise, or always
                        // 0 under caps lock.
                        if (!composing) {
                            int delay = (AppSettings.layoutType == 1 && !emojiMode) ? 800
                                    : 0;

                            composing = true;
                            // The handler is created on the thread running onKey and posts to its
                            // looper. On a letter layout it restores the plain layout and clears
                            // the shift indicator; on any other layout it toggles shift through
                            // the shift branch.
                            new android.os.Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (AppSettings.capsEnabled) {
                                        if (isLetterLayout()) {
                                            updateKeyboard();
                                            capitalNext = false;
                                            AppSettings.unusedFlagC = false;
                                            keyboardView.setShifted(false);
                                            keyboardView.invalidate();
                                        } else {
                                            onKey(-1, new int[]{-1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1});
                                        }
                                    }
                                }
                            }, delay);
                        }
                        if (AppSettings.suggestionEnabled && suggestionsEnabled) {
                            updateComposingWord(primaryCode, ic);
                        }
                        // The filter grows only while the candidate container is visible and the
                        // character was committed; unlike the normal path, composingText2 is left
                        // as it is otherwise.
                        if (wordAdapter != null && candidateContainer.getVisibility() == View.VISIBLE && !AppSettings.unusedFlagZ) {
                            composingText2 += code;
                            wordAdapter.getFilter().filter("" + composingText2);
                        }

                    } else {
                        // normal key

                        if (!AppSettings.unusedFlagZ) {
                            // When the candidate container is hidden, composingText2 is emptied,
                            // so filtering starts from the next character typed once the container
                            // is visible again.
                            ic.commitText(String.valueOf(code), 1);
                            keyboardView.gestureActive = false;
                            if (wordAdapter != null && candidateContainer.getVisibility() == View.VISIBLE) {
                                composingText2 += code;
                                wordAdapter.getFilter().filter("" + composingText2);

                            } else {
                                composingText2 = "";
                            }
                        }

                        // Code 46 is a period; it turns shift on for the next sentence when
                        // auto-capitalization and suggestions are on.
                        if (primaryCode == 46
                                && AppSettings.capsEnabled && suggestionsEnabled) {
                            capitalNext = true;
                            AppSettings.unusedFlagC = true;

                            composing = false;
                            loadKeyboardLayout();
                        }
                        if (AppSettings.suggestionEnabled && suggestionsEnabled) {
                            updateComposingWord(primaryCode, ic);
                        }

                        // Codes 97 to 122 are the ASCII letters a to z; typing one marks composing
                        // as true, so no shift release is pending.
                        if (primaryCode >= 97 && primaryCode <= 122) {
                            composing = true;
                        }
                    }
                    break;
            }
        } else {
            // Swallowed key: the keys are only repainted, and clearing the flag lets the next
            // press through.
            keyboardView.invalidateAllKeys();
            AppSettings.unusedFlagP = false;
        }
    }

}

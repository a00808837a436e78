/*
 * An Android input method service that also serves as its own keyboard key-action listener and
 * shake listener, and holds fifteen parallel tables of XML keyboard layout resource IDs: five layout
 * types (AppSettings.layoutType 0 to 4), each in a plain, a shift (caps_) and a caps-lock (capson_)
 * form. All fifteen tables have 46 entries in the same language order, so one index picks the same
 * language in each. Switching between the forms can therefore keep the index and change only the
 * table. A new language needs an entry at the same position in all fifteen tables, or every later
 * index would point to different languages in different tables.
 */
package com.ixlefen.mykeyboard.frtbtl;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.inputmethodservice.InputMethodService;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.media.AudioManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.HapticFeedbackConstants;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.ExtractedText;
import android.view.inputmethod.ExtractedTextRequest;
import android.view.inputmethod.InputConnection;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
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
import com.ixlefen.mykeyboard.frtbtl.adapter.LayoutAdapter;
import com.ixlefen.mykeyboard.frtbtl.colorPicker.RepeatListener;
import com.ixlefen.mykeyboard.frtbtl.task.DictionaryLoadTask;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Silences lint warnings about calls to APIs newer than the app's minimum SDK level, for the whole
 * class.
 */
@SuppressLint("NewApi")
public class InputMethodIME extends InputMethodService implements KeyboardView.OnKeyboardActionListener, ShakeListener {

    /**
     * insertTemplate reaches the editor through this static reference, not through this
     * instance's own connection, so it must be assigned before a suggestion is committed. The
     * adapters call the running service through it as well.
     */
    public static InputMethodService instance;
	/**
	 * Written only for fields that carry the auto-complete flag, where it is read from
	 * isFullscreenMode(); while it is true MyKeyboardControlView draws no swipe trail.
	 */
	public static boolean hideGestureTrail;
	static FrameLayout keyboardFrame;
    GifAdapter artAdapter = null;
	public static boolean isPreviewEnabled = false;
	static String lastText = "";
	boolean isLandscape;
	boolean isFullscreen;
	Drawable keyBackground;
	Drawable keyPressedBackground;
	Drawable shiftOffIcon, iconSpace, deleteIcon;
	Drawable emojiIcon, iconSearch, iconTheme, artIcon, closeIcon, doneIcon, shiftOnIcon;
	Drawable defaultDeleteIcon, defaultSpaceIcon;
	Drawable symbolIcon;
	Drawable languageIcon;
	Drawable voiceIcon;
	Drawable settingsIcon;
	View keyboardRoot;
	ListView suggestionListView;
	/**
	 * View that shows currentKeyboard; updateKeyboard replaces its keyboard on every layout
	 * change.
	 */
	private MyKeyboardControlView keyboardView;
	private EditorViewKeyboard editorKeyboardView;
	boolean hasTheme;
	View candidateView;
	boolean isDeleting;
	/**
	 * Set to the predicted word after each swipe.
	 */
	String lastRecordedText;
	FilterableListAdapter filterableAdapter;
	ListView emojiListView;
	boolean isSuggesting;
	private RelativeLayout topBarLayout;
    /**
     * Replaced by a new KeyboardLayout at every layout switch and then handed to keyboardView; the
     * last constructor argument is 1 for number and symbol layouts and 0 for letter layouts.
     */
    private KeyboardLayout currentKeyboard;
	private AudioManager audioManager;
	LinearLayout categoryLayout;
	LinearLayout suggestionLayout;
	ListView languageList;
	/**
	 * Strip that shows candidateWords; its current width is handed to the adapter factory so items
	 * can be sized to it.
	 */
	HorizontalListView suggestionStrip ;
	/**
	 * Created once, on first use in onCreateInputView, and then reused; prefsEditor is always the
	 * editor taken from this same instance.
	 */
	SharedPreferences prefs;
	SharedPreferences.Editor prefsEditor;
	ImageButton closeButton;
	public boolean isActive = true;
	/**
	 * Stays null, not empty, until something assigns a list, so readers must check for null.
	 */
	public ArrayList<String> suggestions = null;
	ArrayList<String> wordsList = new ArrayList<>();
	ArrayList<String> filteredWords = new ArrayList<>();
	boolean isShifted = false;
	int selectedCategory = 0;
	/**
	 * The grid currently placed in gridContainer; each show*Emojis method removes the old instance
	 * and replaces it with a new one.
	 */
	GridView emojiGrid = null;
	GridView recentGrid = null;
	GridView symbolGrid = null;
	/**
	 * Static, so one list is shared by all instances; it is replaced with an empty list each time
	 * the input view is created.
	 */
	static ArrayList<String> recentEmojis;
	ArrayList<String> emojiList = new ArrayList<>();
	boolean isCapsLock = false;
	boolean isSymbols = false;
	boolean isSymbolsShifted = false;
	boolean isNumbers = false;
	boolean isVoice = false;
	boolean isSwiping = false;
	boolean isPredicting = false;
	boolean isCompleting = false;
	boolean soundOn = false;
	boolean vibrateOn = false;
	int keyWidth = 0;
	int keyHeight = 0;
	ArrayList<String> recentList = new ArrayList<>();
	ArrayList<ImageButton> categoryButtons = new ArrayList<>();
	private boolean isFirstRun = false;
	// Category tab icons, pressed and unpressed
	private int[] categoryPressedIcons = {R.drawable.emoji_presedtheme0,
			R.drawable.flower_presed0, R.drawable.bell_presed0,
			R.drawable.car_presed0, R.drawable.sign_presed0};
	/**
	 * Both category tables hold five entries in matching order, so a tab index from 0 to 4 picks
	 * its pressed drawable from the first and its unpressed drawable from this one.
	 */
	private int[] categoryUnpressedIcons = {R.drawable.emoji_unpresedtheme0,
			R.drawable.flower_unpresed0,
			R.drawable.bell_unpresed0, R.drawable.car_unpresed0,
			R.drawable.sign_unpresed0};
	// Per-theme key drawables
	private int[] backIcons = {R.drawable.btn_back10,
			R.drawable.btn_back1, R.drawable.btn_back2,
			R.drawable.btn_back3, R.drawable.btn_back4,
			R.drawable.btn_back5, R.drawable.btn_back6,
			R.drawable.btn_back7, R.drawable.btn_back8};
	/**
	 * The back, space, enter, shift-off and shift-on tables each hold nine drawables in matching
	 * order, so one index from 0 to 8 selects a consistent set of key art; any index outside that
	 * range throws ArrayIndexOutOfBoundsException.
	 */
	private int[] spaceIcons = {R.drawable.btn_space10,
			R.drawable.btn_space1, R.drawable.btn_space2,
			R.drawable.btn_space3, R.drawable.btn_space4,
			R.drawable.btn_space5, R.drawable.btn_space6,
			R.drawable.btn_space7, R.drawable.btn_space8};
	private int[] enterIcons = {R.drawable.btn_enter10,
			R.drawable.btn_enter1, R.drawable.btn_enter2,
			R.drawable.btn_enter3, R.drawable.btn_enter4,
			R.drawable.btn_enter5, R.drawable.btn_enter6,
			R.drawable.btn_enter7, R.drawable.btn_enter8};
	private int[] shiftOffIcons = {R.drawable.btn_shift_off10,
			R.drawable.btn_shift_off1,
			R.drawable.btn_shift_off2,
			R.drawable.btn_shift_off3,
			R.drawable.btn_shift_off4,
			R.drawable.btn_shift_off5,
			R.drawable.btn_shift_off6,
			R.drawable.btn_shift_off7,
			R.drawable.btn_shift_off8};
	private int[] shiftOnIcons = {R.drawable.btn_shift_on10,
			R.drawable.btn_shift_on1, R.drawable.btn_shift_on2,
			R.drawable.btn_shift_on3, R.drawable.btn_shift_on4,
			R.drawable.btn_shift_on5, R.drawable.btn_shift_on6,
			R.drawable.btn_shift_on7, R.drawable.btn_shift_on8};
	/**
	 * Starts empty, so any index into it fails until colors are added.
	 */
	ArrayList<Integer> themeColors = new ArrayList<>();
	boolean longPressed = false;
    /**
     * Snapshot of all text before the cursor, taken at the first delete after typing.
     */
    String composingText = "";
	private long lastTime = -1L;
	/**
	 * Starts null and is used only after something assigns it.
	 */
	LinearLayout categoryBar = null;
	/**
	 * Holds the keyboard height in pixels from computeKeyboardHeight and is passed as the third
	 * argument of every KeyboardLayout built here.
	 */
	int currentMode = 0;
    /**
     * Gates updateComposingWord and the automatic shift after a period or on an empty field when
     * the editing panel closes.
     */
    public boolean suggestionsEnabled = true;
    /**
     * Passed to AppSettings.createWordAdapter whenever the suggestion strip is rebuilt.
     */
    int columnCount = 0;
    EmojiAdapter emojiAdapter = null;
    LinearLayout topBar, bottomBar, suggestionBar, toolBar;
	boolean autoCommit = false;
    /**
     * When true, delete removes currentWord plus one more character in one call and returns early,
     * skipping the per-character logic.
     */
    boolean swipedWordCommitted;
	/**
	 * An empty string means no word is in progress, and SuggestionLoaderTask tests for exactly
	 * that.
	 */
	String currentWord = "";
	/**
	 * Null until the first lookup. Both tasks replace or refill it, and its order is the order
	 * shown in the strip.
	 */
	ArrayList<String> candidateWords = null;
	/**
	 * Requests shift for the next letter. checkAutoShift and initLanguageView set it, and
	 * showLanguagePanel clears it.
	 */
	private boolean capitalNext = false;
	/**
	 * Holds the VibratorHelper singleton fetched in bindViews.
	 */
	private VibratorHelper vibratorHelper;
	ImageButton emojiHeartButton;
	RelativeLayout customTextPad;
    /**
     * gridContainer holds the emoji grid, extra view and emoji list as removable children, while
     * extraPanel is emptied and refilled with a new menu each time showMenuBar runs.
     */
    private RelativeLayout gridContainer, extraPanel;
    /**
     * editorKeysShown is set to false whenever showTemplateList or the layout button rebuilds the main
     * keyboard, and fullscreen2 is set true once the word list container is shown.
     */
    boolean composing = false, inSymbolMode = false, deleteHeld = false, editorKeysShown = false, fullscreen2;
    View extraView, inputView;
	/**
	 * Subtracted from the keyboard view's height to size emoji grids; for example, a 600 px
	 * keyboard and a 40 px margin give a 560 px grid.
	 */
	int  defaultMarginPx;
    /**
     * keysHidden records which branch the layout button last took, and menuOpen is true
     * from the moment the menu is built until a theme, settings, font or language button is
     * pressed or a layout is picked.
     */
    boolean emojiVisible, keysHidden = false, voiceAvailable = false, menuOpen;
	// Visual elements for the template panel and its listing
	private RelativeLayout candidatePanel;
    ListView candidateList, languageListView;
	/**
	 * Static, so every instance and every listener shares the same container; bindViews reassigns
	 * it.
	 */
	static FrameLayout candidateContainer;
    /**
     * Filtered with composingText2 on every tracked keystroke; the null checks mean the filter
     * steps are skipped until it exists.
     */
    FilterableListAdapter wordAdapter;
	/**
	 * Static, so it is shared by every instance. onRelease runs swipe prediction only while this
	 * is false, and email fields set it true when the language index is 0.
	 */
	public static boolean emailLayout = false;
    /**
     * Static flag shared by every instance; when set, the next ordinary key empties composingText2
     * before appending to it, so the word filter starts again from that key.
     */
    static boolean filterReset = false;
	/**
	 * Gates only the key preview in playKeyFeedback: with it false, no key code is previewed even
	 * if AppSettings.previewEnabled is true.
	 */
	static boolean enabled = true;
    /**
     * Text used to filter wordAdapter: typed characters are appended while candidateContainer is
     * visible, and delete trims it by one character or by the length of currentWord. It is static,
     * so it outlives a single service instance.
     */
    static String composingText2 = "";
	boolean wordMode = false;
    /**
     * Set together with caps lock; while true, the automatic shift after delete and Enter, and the
     * uppercase check when returning to letters, are skipped.
     */
    boolean capsLocked = false;
	boolean emojiPanelOpen = false;
	boolean themePanelOpen = false;
	boolean artPadOpen = false;
    /**
     * Cleared at the start of every key press and set again only when the emoji grid opens.
     */
    boolean candidatesShown = false;
	boolean popupShown = false;
	GridView artGrid = null;
	ArrayList<String> emojiCategories = new ArrayList<String>();
	ArrayList<Integer> emojiIndices = new ArrayList<Integer>();
	/**
	 * Filled by bindViews with the five emoji tab buttons in a fixed order.
	 */
	ArrayList<ImageButton> emojiTabButtons = new ArrayList<ImageButton>();
	ArrayList<String> extraWords = new ArrayList<String>();
    /**
     * Toggled by the cursor-panel codes: while true, the selection codes extend a selection
     * instead of placing the cursor; the editing codes set it back to false.
     */
    boolean selectionMode = false;
    // Voice input
    private com.google.android.voiceime.VoiceRecognitionTrigger voiceIme;
	ArrayList<String> artNames = new ArrayList<String>();
    GridView emojiGrid2 = null;
	ArrayList<String> emojiNames = new ArrayList<String>();
    ArrayList<String> pendingWords = new ArrayList<String>();
    /**
     * Cleared together with composingText after a shake commits its replacement text.
     */
    boolean flagAl = false;
    ArrayList<String> wordList = new ArrayList<String>();
    /**
     * Read only in refreshKeyboard, where it decides whether language 0 turns emailLayout on.
     */
    boolean emailField = false;
    /**
     * Starts at -1, which selects the haptic branch of vibrateOnKeyPress.
     */
    private long vibrationMillis = -1;
	boolean symbolMode;
    /**
     * Caps-lock state, used only when AppSettings.capsEnabled is false; the shift key then toggles
     * this flag instead of a one-shot shift.
     */
    boolean capsOn = false;
	private RelativeLayout contentsLayout;
	/**
	 * Maps keyboard keys to views; onCreateInputView replaces it with an empty map each time.
	 */
	private Map<Keyboard.Key, View> keyViews;
	Drawable templateIcon;
	boolean pendingRestore = false;
	boolean wordInProgress = false;
    /**
     * When true, each typed character first clears AppSettings.swipeDetected, so the default branch
     * commits it instead of skipping the commit.
     */
    boolean forceCommit;
    boolean keyHandled;
    boolean panelOpen;
    int selectedPosition;
    GridView gifGrid = null;
    GifAdapter gifAdapter = null;
    boolean predictionOn = false;
    boolean textPadOpen = false;
    /**
     * Cleared by every typed character, so the first delete after typing takes a fresh
     * composingText snapshot and later deletes in the same run do not.
     */
    boolean deleteTracked = false;
    String lastWord = "";
	boolean wordStarted = false;
	/**
	 * True for number, phone and datetime fields and reset to false at the start of every field.
	 */
	boolean numericInput;
	boolean pendingRefresh;
	ArrayList<String> historyWords = new ArrayList<String>();

	/**
	 * Base layout table, indexed by language position from 0 to 45; an index outside that range
	 * throws ArrayIndexOutOfBoundsException. The number at the end of each resource name does not
	 * match its position in the array: index 3 is arabic_default_querty7 and index 4 is
	 * bulgarian_default_querty4. So the position in the array, not the name suffix, is what a
	 * lookup must use. Indices 0 to 2 are three different English layouts, so the first
	 * non-English language starts at index 3.
	 */
	int[] layouts = { R.xml.eng_default_querty0, R.xml.eng_default_querty1,
			R.xml.eng_default_querty2, R.xml.arabic_default_querty7,
			R.xml.bulgarian_default_querty4, R.xml.catalan_default_querty12,
			R.xml.croatian_default_querty17, R.xml.czech_default_querty41,
			R.xml.danish_default_querty13, R.xml.dutch_default_querty23,
			R.xml.dutch1_default_querty43, R.xml.french_default_querty16,
			R.xml.finnish_default_querty29, R.xml.georgian_default_querty10,
			R.xml.german_default_querty14, R.xml.greek_default_querty3,
			R.xml.hebrew_default_querty9, R.xml.hindi_default_querty8,
			R.xml.hun_default_querty21, R.xml.indonesian_default_querty18,
			R.xml.italian_default_querty19, R.xml.japanese_default_querty39,
			R.xml.korean_default_querty11, R.xml.korean1_default_querty45,
			R.xml.lithu_default_querty20, R.xml.malay_default_querty22,
			R.xml.norwe_default_querty24, R.xml.persian_default_querty34,
			R.xml.polish_default_querty25, R.xml.portug_default_querty26,
			R.xml.roman_default_querty27, R.xml.russian_default_querty5,
			R.xml.serbian_default_querty33, R.xml.spanish_default_querty15,
			R.xml.slovak_default_querty28, R.xml.swedish_default_querty30,
			R.xml.tagalog_default_querty31, R.xml.thai_default_querty35,
			R.xml.turkish_default_querty37, R.xml.turkishfkey_default_querty42,
			R.xml.ukrai_default_querty32, R.xml.urdu_default_querty6,
			R.xml.viet_default_querty40, R.xml.chai1_default_querty36,
			R.xml.chai2_default_querty38, R.xml.chai3_default_querty44 };

	// Keyboard layouts per language, shift on (caps_)
	int[] capsLayouts = {R.xml.caps_eng_default_querty0,
			R.xml.caps_eng_default_querty1,
			R.xml.caps_eng_default_querty2,
			R.xml.caps_arabic_default_querty7,
			R.xml.caps_bulgarian_default_querty4,
			R.xml.caps_catalan_default_querty12,
			R.xml.caps_croatian_default_querty17,
			R.xml.caps_czech_default_querty41,
			R.xml.caps_danish_default_querty13,
			R.xml.caps_dutch_default_querty23,
			R.xml.caps_dutch1_default_querty43,
			R.xml.caps_french_default_querty16,
			R.xml.caps_finnish_default_querty29,
			R.xml.caps_georgian_default_querty10,
			R.xml.caps_german_default_querty14,
			R.xml.caps_greek_default_querty3,
			R.xml.caps_hebrew_default_querty9,
			R.xml.caps_hindi_default_querty8,
			R.xml.caps_hun_default_querty21,
			R.xml.caps_indonesian_default_querty18,
			R.xml.caps_italian_default_querty19,
			R.xml.caps_japanese_default_querty39,
			R.xml.caps_korean_default_querty11,
			R.xml.caps_korean1_default_querty45,
			R.xml.caps_lithu_default_querty20,
			R.xml.caps_malay_default_querty22,
			R.xml.caps_norwe_default_querty24,
			R.xml.caps_persian_default_querty34,
			R.xml.caps_polish_default_querty25,
			R.xml.caps_portug_default_querty26,
			R.xml.caps_roman_default_querty27,
			R.xml.caps_russian_default_querty5,
			R.xml.caps_serbian_default_querty33,
			R.xml.caps_spanish_default_querty15,
			R.xml.caps_slovak_default_querty28,
			R.xml.caps_swedish_default_querty30,
			R.xml.caps_tagalog_default_querty31,
			R.xml.caps_thai_default_querty35,
			R.xml.caps_turkish_default_querty37,
			R.xml.caps_turkishfkey_default_querty42,
			R.xml.caps_ukrai_default_querty32,
			R.xml.caps_urdu_default_querty6,
			R.xml.caps_viet_default_querty40,
			R.xml.caps_chai1_default_querty36,
			R.xml.caps_chai2_default_querty38,
			R.xml.caps_chai3_default_querty44};

	// Keyboard layouts per language, caps lock (capson_)
	int[] capsOnLayouts = {R.xml.capson_eng_default_querty0,
			R.xml.capson_eng_default_querty1,
			R.xml.capson_eng_default_querty2,
			R.xml.capson_arabic_default_querty7,
			R.xml.capson_bulgarian_default_querty4,
			R.xml.capson_catalan_default_querty12,
			R.xml.capson_croatian_default_querty17,
			R.xml.capson_czech_default_querty41,
			R.xml.capson_danish_default_querty13,
			R.xml.capson_dutch_default_querty23,
			R.xml.capson_dutch1_default_querty43,
			R.xml.capson_french_default_querty16,
			R.xml.capson_finnish_default_querty29,
			R.xml.capson_georgian_default_querty10,
			R.xml.capson_german_default_querty14,
			R.xml.capson_greek_default_querty3,
			R.xml.capson_hebrew_default_querty9,
			R.xml.capson_hindi_default_querty8,
			R.xml.capson_hun_default_querty21,
			R.xml.capson_indonesian_default_querty18,
			R.xml.capson_italian_default_querty19,
			R.xml.capson_japanese_default_querty39,
			R.xml.capson_korean_default_querty11,
			R.xml.capson_korean1_default_querty45,
			R.xml.capson_lithu_default_querty20,
			R.xml.capson_malay_default_querty22,
			R.xml.capson_norwe_default_querty24,
			R.xml.capson_persian_default_querty34,
			R.xml.capson_polish_default_querty25,
			R.xml.capson_portug_default_querty26,
			R.xml.capson_roman_default_querty27,
			R.xml.capson_russian_default_querty5,
			R.xml.capson_serbian_default_querty33,
			R.xml.capson_spanish_default_querty15,
			R.xml.capson_slovak_default_querty28,
			R.xml.capson_swedish_default_querty30,
			R.xml.capson_tagalog_default_querty31,
			R.xml.capson_thai_default_querty35,
			R.xml.capson_turkish_default_querty37,
			R.xml.capson_turkishfkey_default_querty42,
			R.xml.capson_ukrai_default_querty32,
			R.xml.capson_urdu_default_querty6,
			R.xml.capson_viet_default_querty40,
			R.xml.capson_chai1_default_querty36,
			R.xml.capson_chai2_default_querty38,
			R.xml.capson_chai3_default_querty44};

	/**
	 * Plain 3-key layout table, the unshifted partner of capsLayouts3Key and capsOnLayouts3Key at
	 * the same indices. Each entry is the "3key" variant of the resource at the same index in
	 * layouts, so moving between the two tables keeps the language. For example, index 11 is
	 * french_default_querty16 in layouts and french_default_querty3key16 here. The fields are
	 * instance arrays that are not final, so each service instance builds its own copy, and code
	 * may replace them as a whole or write single entries.
	 */
	int[] layouts3Key = { R.xml.eng_default_querty3key0,
			R.xml.eng_default_querty3key1, R.xml.eng_default_querty3key2,
			R.xml.arabic_default_querty3key7,
			R.xml.bulgarian_default_querty3key4,
			R.xml.catalan_default_querty3key12,
			R.xml.croatian_default_querty3key17,
			R.xml.czech_default_querty3key41, R.xml.danish_default_querty3key13,
			R.xml.dutch_default_querty3key23, R.xml.dutch1_default_querty3key43,
			R.xml.french_default_querty3key16, 
			R.xml.finnish_default_querty3key29,
			R.xml.georgian_default_querty3key10,
			R.xml.german_default_querty3key14, R.xml.greek_default_querty3key3,
			R.xml.hebrew_default_querty3key9, R.xml.hindi_default_querty3key8,
			R.xml.hun_default_querty3key21, R.xml.indonesian_default_querty3key18,
			R.xml.italian_default_querty3key19, R.xml.japanese_default_querty3key39,
			R.xml.korean_default_querty3key11, R.xml.korean1_default_querty3key45,
			R.xml.lithu_default_querty3key20, R.xml.malay_default_querty3key22,
			R.xml.norwe_default_querty3key24, R.xml.persian_default_querty3key34,
			R.xml.polish_default_querty3key25, R.xml.portug_default_querty3key26,
			R.xml.roman_default_querty3key27, R.xml.russian_default_querty3key5,
			R.xml.serbian_default_querty3key33, R.xml.spanish_default_querty3key15,
			R.xml.slovak_default_querty3key28, R.xml.swedish_default_querty3key30,
			R.xml.tagalog_default_querty3key31, R.xml.thai_default_querty3key35,
			R.xml.turkish_default_querty3key37, R.xml.turkishfkey_default_querty3key42,
			R.xml.ukrai_default_querty3key32, R.xml.urdu_default_querty3key6,
			R.xml.viet_default_querty3key40, R.xml.chai1_default_querty3key36,
			R.xml.chai2_default_querty3key38, R.xml.chai3_default_querty3key44 };

	/**
	 * Table of "caps_" 3-key layouts. It follows the same index order as layouts3Key, so a 3-key
	 * layout at index i has its caps form at caps index i. For example, index 3 gives
	 * caps_arabic_default_querty3key7 here and arabic_default_querty3key7 in layouts3Key. Its
	 * length is 46, matching the other tables, so any index valid for layouts is also valid here.
	 */
	int[] capsLayouts3Key = { R.xml.caps_eng_default_querty3key0,
			R.xml.caps_eng_default_querty3key1,
			R.xml.caps_eng_default_querty3key2,
			R.xml.caps_arabic_default_querty3key7,
			R.xml.caps_bulgarian_default_querty3key4,
			R.xml.caps_catalan_default_querty3key12,
			R.xml.caps_croatian_default_querty3key17,
			R.xml.caps_czech_default_querty3key41,
			R.xml.caps_danish_default_querty3key13,
			R.xml.caps_dutch_default_querty3key23,
			R.xml.caps_dutch1_default_querty3key43,
			R.xml.caps_french_default_querty3key16,
			R.xml.caps_finnish_default_querty3key29,
			R.xml.caps_georgian_default_querty3key10,
			R.xml.caps_german_default_querty3key14,
			R.xml.caps_greek_default_querty3key3,
			R.xml.caps_hebrew_default_querty3key9,
			R.xml.caps_hindi_default_querty3key8,
			R.xml.caps_hun_default_querty3key21,
			R.xml.caps_indonesian_default_querty3key18,
			R.xml.caps_italian_default_querty3key19,
			R.xml.caps_japanese_default_querty3key39,
			R.xml.caps_korean_default_querty3key11,
			R.xml.caps_korean1_default_querty3key45,
			R.xml.caps_lithu_default_querty3key20,
			R.xml.caps_malay_default_querty3key22,
			R.xml.caps_norwe_default_querty3key24,
			R.xml.caps_persian_default_querty3key34,
			R.xml.caps_polish_default_querty3key25,
			R.xml.caps_portug_default_querty3key26,
			R.xml.caps_roman_default_querty3key27,
			R.xml.caps_russian_default_querty3key5,
			R.xml.caps_serbian_default_querty3key33,
			R.xml.caps_spanish_default_querty3key15,
			R.xml.caps_slovak_default_querty3key28,
			R.xml.caps_swedish_default_querty3key30,
			R.xml.caps_tagalog_default_querty3key31,
			R.xml.caps_thai_default_querty3key35,
			R.xml.caps_turkish_default_querty3key37,
			R.xml.caps_turkishfkey_default_querty3key42,
			R.xml.caps_ukrai_default_querty3key32,
			R.xml.caps_urdu_default_querty3key6,
			R.xml.caps_viet_default_querty3key40,
			R.xml.caps_chai1_default_querty3key36,
			R.xml.caps_chai2_default_querty3key38,
			R.xml.caps_chai3_default_querty3key44 };

	/**
	 * Table of "capson_" 3-key layouts, kept separate from the "caps_" table so that the two shift
	 * states can load different resources for the same index. Entry i here and entry i in
	 * capsLayouts3Key share a language and name suffix; for example, index 45 is
	 * capson_chai3_default_querty3key44 here and caps_chai3_default_querty3key44 there. Reordering
	 * one of the two tables without the other would make the two shift states show different
	 * languages.
	 */
	int[] capsOnLayouts3Key = { R.xml.capson_eng_default_querty3key0,
			R.xml.capson_eng_default_querty3key1,
			R.xml.capson_eng_default_querty3key2,
			R.xml.capson_arabic_default_querty3key7,
			R.xml.capson_bulgarian_default_querty3key4,
			R.xml.capson_catalan_default_querty3key12,
			R.xml.capson_croatian_default_querty3key17,
			R.xml.capson_czech_default_querty3key41,
			R.xml.capson_danish_default_querty3key13,
			R.xml.capson_dutch_default_querty3key23,
			R.xml.capson_dutch1_default_querty3key43,
			R.xml.capson_french_default_querty3key16,
			R.xml.capson_finnish_default_querty3key29,
			R.xml.capson_georgian_default_querty3key10,
			R.xml.capson_german_default_querty3key14,
			R.xml.capson_greek_default_querty3key3,
			R.xml.capson_hebrew_default_querty3key9,
			R.xml.capson_hindi_default_querty3key8,
			R.xml.capson_hun_default_querty3key21,
			R.xml.capson_indonesian_default_querty3key18,
			R.xml.capson_italian_default_querty3key19,
			R.xml.capson_japanese_default_querty3key39,
			R.xml.capson_korean_default_querty3key11,
			R.xml.capson_korean1_default_querty3key45,
			R.xml.capson_lithu_default_querty3key20,
			R.xml.capson_malay_default_querty3key22,
			R.xml.capson_norwe_default_querty3key24,
			R.xml.capson_persian_default_querty3key34,
			R.xml.capson_polish_default_querty3key25,
			R.xml.capson_portug_default_querty3key26,
			R.xml.capson_roman_default_querty3key27,
			R.xml.capson_russian_default_querty3key5,
			R.xml.capson_serbian_default_querty3key33,
			R.xml.capson_spanish_default_querty3key15,
			R.xml.capson_slovak_default_querty3key28,
			R.xml.capson_swedish_default_querty3key30,
			R.xml.capson_tagalog_default_querty3key31,
			R.xml.capson_thai_default_querty3key35,
			R.xml.capson_turkish_default_querty3key37,
			R.xml.capson_turkishfkey_default_querty3key42,
			R.xml.capson_ukrai_default_querty3key32,
			R.xml.capson_urdu_default_querty3key6,
			R.xml.capson_viet_default_querty3key40,
			R.xml.capson_chai1_default_querty3key36,
			R.xml.capson_chai2_default_querty3key38,
			R.xml.capson_chai3_default_querty3key44 };

	/**
	 * Same as layouts except at index 0, which holds eng_gap_default_querty in place of
	 * eng_default_querty0. Indices 1 to 45 refer to the same resources as layouts, so choosing
	 * this table changes the keyboard only when the index is 0. For example, index 5 resolves to
	 * catalan_default_querty12 in both tables.
	 */
	int[] gapLayouts = { R.xml.eng_gap_default_querty,
			R.xml.eng_default_querty1, R.xml.eng_default_querty2,
			R.xml.arabic_default_querty7, R.xml.bulgarian_default_querty4,
			R.xml.catalan_default_querty12, R.xml.croatian_default_querty17,
			R.xml.czech_default_querty41, R.xml.danish_default_querty13,
			R.xml.dutch_default_querty23, R.xml.dutch1_default_querty43,
			R.xml.french_default_querty16, R.xml.finnish_default_querty29,
			R.xml.georgian_default_querty10, R.xml.german_default_querty14,
			R.xml.greek_default_querty3, R.xml.hebrew_default_querty9,
			R.xml.hindi_default_querty8, R.xml.hun_default_querty21,
			R.xml.indonesian_default_querty18, R.xml.italian_default_querty19,
			R.xml.japanese_default_querty39, R.xml.korean_default_querty11,
			R.xml.korean1_default_querty45, R.xml.lithu_default_querty20,
			R.xml.malay_default_querty22, R.xml.norwe_default_querty24,
			R.xml.persian_default_querty34, R.xml.polish_default_querty25,
			R.xml.portug_default_querty26, R.xml.roman_default_querty27,
			R.xml.russian_default_querty5, R.xml.serbian_default_querty33,
			R.xml.spanish_default_querty15, R.xml.slovak_default_querty28,
			R.xml.swedish_default_querty30, R.xml.tagalog_default_querty31,
			R.xml.thai_default_querty35, R.xml.turkish_default_querty37,
			R.xml.turkishfkey_default_querty42, R.xml.ukrai_default_querty32,
			R.xml.urdu_default_querty6, R.xml.viet_default_querty40,
			R.xml.chai1_default_querty36, R.xml.chai2_default_querty38,
			R.xml.chai3_default_querty44 };

	// Caps layouts per language, starting with the English gap layout
	int[] capsLayouts2 = { R.xml.caps_eng_gap_default_querty,
			R.xml.caps_eng_default_querty1,
			R.xml.caps_eng_default_querty2,
			R.xml.caps_arabic_default_querty7,
			R.xml.caps_bulgarian_default_querty4,
			R.xml.caps_catalan_default_querty12,
			R.xml.caps_croatian_default_querty17,
			R.xml.caps_czech_default_querty41,
			R.xml.caps_danish_default_querty13,
			R.xml.caps_dutch_default_querty23,
			R.xml.caps_dutch1_default_querty43,
			R.xml.caps_french_default_querty16,
			R.xml.caps_finnish_default_querty29,
			R.xml.caps_georgian_default_querty10,
			R.xml.caps_german_default_querty14,
			R.xml.caps_greek_default_querty3,
			R.xml.caps_hebrew_default_querty9,
			R.xml.caps_hindi_default_querty8,
			R.xml.caps_hun_default_querty21,
			R.xml.caps_indonesian_default_querty18,
			R.xml.caps_italian_default_querty19,
			R.xml.caps_japanese_default_querty39,
			R.xml.caps_korean_default_querty11,
			R.xml.caps_korean1_default_querty45,
			R.xml.caps_lithu_default_querty20,
			R.xml.caps_malay_default_querty22,
			R.xml.caps_norwe_default_querty24,
			R.xml.caps_persian_default_querty34,
			R.xml.caps_polish_default_querty25,
			R.xml.caps_portug_default_querty26,
			R.xml.caps_roman_default_querty27,
			R.xml.caps_russian_default_querty5,
			R.xml.caps_serbian_default_querty33,
			R.xml.caps_spanish_default_querty15,
			R.xml.caps_slovak_default_querty28,
			R.xml.caps_swedish_default_querty30,
			R.xml.caps_tagalog_default_querty31,
			R.xml.caps_thai_default_querty35,
			R.xml.caps_turkish_default_querty37,
			R.xml.caps_turkishfkey_default_querty42,
			R.xml.caps_ukrai_default_querty32,
			R.xml.caps_urdu_default_querty6,
			R.xml.caps_viet_default_querty40,
			R.xml.caps_chai1_default_querty36,
			R.xml.caps_chai2_default_querty38,
			R.xml.caps_chai3_default_querty44 };

	// Caps-on layouts per language, starting with the English gap layout
	int[] capsOnLayouts2 = { R.xml.capson_eng_gap_default_querty,
			R.xml.capson_eng_default_querty1,
			R.xml.capson_eng_default_querty2,
			R.xml.capson_arabic_default_querty7,
			R.xml.capson_bulgarian_default_querty4,
			R.xml.capson_catalan_default_querty12,
			R.xml.capson_croatian_default_querty17,
			R.xml.capson_czech_default_querty41,
			R.xml.capson_danish_default_querty13,
			R.xml.capson_dutch_default_querty23,
			R.xml.capson_dutch1_default_querty43,
			R.xml.capson_french_default_querty16,
			R.xml.capson_finnish_default_querty29,
			R.xml.capson_georgian_default_querty10,
			R.xml.capson_german_default_querty14,
			R.xml.capson_greek_default_querty3,
			R.xml.capson_hebrew_default_querty9,
			R.xml.capson_hindi_default_querty8,
			R.xml.capson_hun_default_querty21,
			R.xml.capson_indonesian_default_querty18,
			R.xml.capson_italian_default_querty19,
			R.xml.capson_japanese_default_querty39,
			R.xml.capson_korean_default_querty11,
			R.xml.capson_korean1_default_querty45,
			R.xml.capson_lithu_default_querty20,
			R.xml.capson_malay_default_querty22,
			R.xml.capson_norwe_default_querty24,
			R.xml.capson_persian_default_querty34,
			R.xml.capson_polish_default_querty25,
			R.xml.capson_portug_default_querty26,
			R.xml.capson_roman_default_querty27,
			R.xml.capson_russian_default_querty5,
			R.xml.capson_serbian_default_querty33,
			R.xml.capson_spanish_default_querty15,
			R.xml.capson_slovak_default_querty28,
			R.xml.capson_swedish_default_querty30,
			R.xml.capson_tagalog_default_querty31,
			R.xml.capson_thai_default_querty35,
			R.xml.capson_turkish_default_querty37,
			R.xml.capson_turkishfkey_default_querty42,
			R.xml.capson_ukrai_default_querty32,
			R.xml.capson_urdu_default_querty6,
			R.xml.capson_viet_default_querty40,
			R.xml.capson_chai1_default_querty36,
			R.xml.capson_chai2_default_querty38,
			R.xml.capson_chai3_default_querty44 };

	// Lowercase layouts per language, starting with the English right-hand layout
	int[] layouts2 = { R.xml.eng_right_default_querty,
			R.xml.eng_default_querty1,
			R.xml.eng_default_querty2,
			R.xml.arabic_default_querty7,
			R.xml.bulgarian_default_querty4,
			R.xml.catalan_default_querty12,
			R.xml.croatian_default_querty17,
			R.xml.czech_default_querty41,
			R.xml.danish_default_querty13,
			R.xml.dutch_default_querty23,
			R.xml.dutch1_default_querty43,
			R.xml.french_default_querty16,
			R.xml.finnish_default_querty29,
			R.xml.georgian_default_querty10,
			R.xml.german_default_querty14,
			R.xml.greek_default_querty3,
			R.xml.hebrew_default_querty9,
			R.xml.hindi_default_querty8,
			R.xml.hun_default_querty21,
			R.xml.indonesian_default_querty18,
			R.xml.italian_default_querty19,
			R.xml.japanese_default_querty39,
			R.xml.korean_default_querty11,
			R.xml.korean1_default_querty45,
			R.xml.lithu_default_querty20,
			R.xml.malay_default_querty22,
			R.xml.norwe_default_querty24,
			R.xml.persian_default_querty34,
			R.xml.polish_default_querty25,
			R.xml.portug_default_querty26,
			R.xml.roman_default_querty27,
			R.xml.russian_default_querty5,
			R.xml.serbian_default_querty33,
			R.xml.spanish_default_querty15,
			R.xml.slovak_default_querty28,
			R.xml.swedish_default_querty30,
			R.xml.tagalog_default_querty31,
			R.xml.thai_default_querty35,
			R.xml.turkish_default_querty37,
			R.xml.turkishfkey_default_querty42,
			R.xml.ukrai_default_querty32,
			R.xml.urdu_default_querty6,
			R.xml.viet_default_querty40,
			R.xml.chai1_default_querty36,
			R.xml.chai2_default_querty38,
			R.xml.chai3_default_querty44 };

	// Caps layouts per language, starting with the English right-hand layout
	int[] capsRightLayouts = { R.xml.caps_eng_right_default_querty,
			R.xml.caps_eng_default_querty1,
			R.xml.caps_eng_default_querty2,
			R.xml.caps_arabic_default_querty7,
			R.xml.caps_bulgarian_default_querty4,
			R.xml.caps_catalan_default_querty12,
			R.xml.caps_croatian_default_querty17,
			R.xml.caps_czech_default_querty41,
			R.xml.caps_danish_default_querty13,
			R.xml.caps_dutch_default_querty23,
			R.xml.caps_dutch1_default_querty43,
			R.xml.caps_french_default_querty16,
			R.xml.caps_finnish_default_querty29,
			R.xml.caps_georgian_default_querty10,
			R.xml.caps_german_default_querty14,
			R.xml.caps_greek_default_querty3,
			R.xml.caps_hebrew_default_querty9,
			R.xml.caps_hindi_default_querty8,
			R.xml.caps_hun_default_querty21,
			R.xml.caps_indonesian_default_querty18,
			R.xml.caps_italian_default_querty19,
			R.xml.caps_japanese_default_querty39,
			R.xml.caps_korean_default_querty11,
			R.xml.caps_korean1_default_querty45,
			R.xml.caps_lithu_default_querty20,
			R.xml.caps_malay_default_querty22,
			R.xml.caps_norwe_default_querty24,
			R.xml.caps_persian_default_querty34,
			R.xml.caps_polish_default_querty25,
			R.xml.caps_portug_default_querty26,
			R.xml.caps_roman_default_querty27,
			R.xml.caps_russian_default_querty5,
			R.xml.caps_serbian_default_querty33,
			R.xml.caps_spanish_default_querty15,
			R.xml.caps_slovak_default_querty28,
			R.xml.caps_swedish_default_querty30,
			R.xml.caps_tagalog_default_querty31,
			R.xml.caps_thai_default_querty35,
			R.xml.caps_turkish_default_querty37,
			R.xml.caps_turkishfkey_default_querty42,
			R.xml.caps_ukrai_default_querty32,
			R.xml.caps_urdu_default_querty6,
			R.xml.caps_viet_default_querty40,
			R.xml.caps_chai1_default_querty36,
			R.xml.caps_chai2_default_querty38,
			R.xml.caps_chai3_default_querty44 };

	/**
	 * Caps-on layouts; index i in all four tables is the same language variant, so one index picks
	 * the language and the table picks the shift state. This table differs from capsOnLeftLayouts
	 * only at index 0, where it holds the right-hand English layout instead of the left-hand one.
	 */
	int[] capsOnRightLayouts = {
		R.xml.capson_eng_right_default_querty,
		R.xml.capson_eng_default_querty1,
		R.xml.capson_eng_default_querty2,
		R.xml.capson_arabic_default_querty7,
		R.xml.capson_bulgarian_default_querty4,
		R.xml.capson_catalan_default_querty12,
		R.xml.capson_croatian_default_querty17,
		R.xml.capson_czech_default_querty41,
		R.xml.capson_danish_default_querty13,
		R.xml.capson_dutch_default_querty23,
		R.xml.capson_dutch1_default_querty43,
		R.xml.capson_french_default_querty16,
		R.xml.capson_finnish_default_querty29,
		R.xml.capson_georgian_default_querty10,
		R.xml.capson_german_default_querty14,
		R.xml.capson_greek_default_querty3,
		R.xml.capson_hebrew_default_querty9,
		R.xml.capson_hindi_default_querty8,
		R.xml.capson_hun_default_querty21,
		R.xml.capson_indonesian_default_querty18,
		R.xml.capson_italian_default_querty19,
		R.xml.capson_japanese_default_querty39,
		R.xml.capson_korean_default_querty11,
		R.xml.capson_korean1_default_querty45,
		R.xml.capson_lithu_default_querty20,
		R.xml.capson_malay_default_querty22,
		R.xml.capson_norwe_default_querty24,
		R.xml.capson_persian_default_querty34,
		R.xml.capson_polish_default_querty25,
		R.xml.capson_portug_default_querty26,
		R.xml.capson_roman_default_querty27,
		R.xml.capson_russian_default_querty5,
		R.xml.capson_serbian_default_querty33,
		R.xml.capson_spanish_default_querty15,
		R.xml.capson_slovak_default_querty28,
		R.xml.capson_swedish_default_querty30,
		R.xml.capson_tagalog_default_querty31,
		R.xml.capson_thai_default_querty35,
		R.xml.capson_turkish_default_querty37,
		R.xml.capson_turkishfkey_default_querty42,
		R.xml.capson_ukrai_default_querty32,
		R.xml.capson_urdu_default_querty6,
		R.xml.capson_viet_default_querty40,
		R.xml.capson_chai1_default_querty36,
		R.xml.capson_chai2_default_querty38,
		R.xml.capson_chai3_default_querty44
		
	};

	/**
	 * Unshifted layouts, 46 entries, in the same language order as the other three tables.
	 */
	int[] defaultLayouts = {
		R.xml.eng_left_default_querty,
		R.xml.eng_default_querty1,
		R.xml.eng_default_querty2,
		R.xml.arabic_default_querty7,
		R.xml.bulgarian_default_querty4,
		R.xml.catalan_default_querty12,
		R.xml.croatian_default_querty17,
		R.xml.czech_default_querty41,
		R.xml.danish_default_querty13,
		R.xml.dutch_default_querty23,
		R.xml.dutch1_default_querty43,
		R.xml.french_default_querty16,
		R.xml.finnish_default_querty29,
		R.xml.georgian_default_querty10,
		R.xml.german_default_querty14,
		R.xml.greek_default_querty3,
		R.xml.hebrew_default_querty9,
		R.xml.hindi_default_querty8,
		R.xml.hun_default_querty21,
		R.xml.indonesian_default_querty18,
		R.xml.italian_default_querty19,
		R.xml.japanese_default_querty39,
		R.xml.korean_default_querty11,
		R.xml.korean1_default_querty45,
		R.xml.lithu_default_querty20,
		R.xml.malay_default_querty22,
		R.xml.norwe_default_querty24,
		R.xml.persian_default_querty34,
		R.xml.polish_default_querty25,
		R.xml.portug_default_querty26,
		R.xml.roman_default_querty27,
		R.xml.russian_default_querty5,
		R.xml.serbian_default_querty33,
		R.xml.spanish_default_querty15,
		R.xml.slovak_default_querty28,
		R.xml.swedish_default_querty30,
		R.xml.tagalog_default_querty31,
		R.xml.thai_default_querty35,
		R.xml.turkish_default_querty37,
		R.xml.turkishfkey_default_querty42,
		R.xml.ukrai_default_querty32,
		R.xml.urdu_default_querty6,
		R.xml.viet_default_querty40,
		R.xml.chai1_default_querty36,
		R.xml.chai2_default_querty38,
		R.xml.chai3_default_querty44
	};

	/**
	 * Shifted (caps) layouts, index-aligned with defaultLayouts.
	 */
	int[] capsLayouts3 = {
		R.xml.caps_eng_left_default_querty,
		R.xml.caps_eng_default_querty1,
		R.xml.caps_eng_default_querty2,
		R.xml.caps_arabic_default_querty7,
		R.xml.caps_bulgarian_default_querty4,
		R.xml.caps_catalan_default_querty12,
		R.xml.caps_croatian_default_querty17,
		R.xml.caps_czech_default_querty41,
		R.xml.caps_danish_default_querty13,
		R.xml.caps_dutch_default_querty23,
		R.xml.caps_dutch1_default_querty43,
		R.xml.caps_french_default_querty16,
		R.xml.caps_finnish_default_querty29,
		R.xml.caps_georgian_default_querty10,
		R.xml.caps_german_default_querty14,
		R.xml.caps_greek_default_querty3,
		R.xml.caps_hebrew_default_querty9,
		R.xml.caps_hindi_default_querty8,
		R.xml.caps_hun_default_querty21,
		R.xml.caps_indonesian_default_querty18,
		R.xml.caps_italian_default_querty19,
		R.xml.caps_japanese_default_querty39,
		R.xml.caps_korean_default_querty11,
		R.xml.caps_korean1_default_querty45,
		R.xml.caps_lithu_default_querty20,
		R.xml.caps_malay_default_querty22,
		R.xml.caps_norwe_default_querty24,
		R.xml.caps_persian_default_querty34,
		R.xml.caps_polish_default_querty25,
		R.xml.caps_portug_default_querty26,
		R.xml.caps_roman_default_querty27,
		R.xml.caps_russian_default_querty5,
		R.xml.caps_serbian_default_querty33,
		R.xml.caps_spanish_default_querty15,
		R.xml.caps_slovak_default_querty28,
		R.xml.caps_swedish_default_querty30,
		R.xml.caps_tagalog_default_querty31,
		R.xml.caps_thai_default_querty35,
		R.xml.caps_turkish_default_querty37,
		R.xml.caps_turkishfkey_default_querty42,
		R.xml.caps_ukrai_default_querty32,
		R.xml.caps_urdu_default_querty6,
		R.xml.caps_viet_default_querty40,
		R.xml.caps_chai1_default_querty36,
		R.xml.caps_chai2_default_querty38,
		R.xml.caps_chai3_default_querty44
		
	};

	/**
	 * Caps-on layouts using the left-hand English layout at index 0; otherwise identical to
	 * capsOnRightLayouts.
	 */
	int[] capsOnLeftLayouts = {
		R.xml.capson_eng_left_default_querty,
		R.xml.capson_eng_default_querty1,
		R.xml.capson_eng_default_querty2,
		R.xml.capson_arabic_default_querty7,
		R.xml.capson_bulgarian_default_querty4,
		R.xml.capson_catalan_default_querty12,
		R.xml.capson_croatian_default_querty17,
		R.xml.capson_czech_default_querty41,
		R.xml.capson_danish_default_querty13,
		R.xml.capson_dutch_default_querty23,
		R.xml.capson_dutch1_default_querty43,
		R.xml.capson_french_default_querty16,
		R.xml.capson_finnish_default_querty29,
		R.xml.capson_georgian_default_querty10,
		R.xml.capson_german_default_querty14,
		R.xml.capson_greek_default_querty3,
		R.xml.capson_hebrew_default_querty9,
		R.xml.capson_hindi_default_querty8,
		R.xml.capson_hun_default_querty21,
		R.xml.capson_indonesian_default_querty18,
		R.xml.capson_italian_default_querty19,
		R.xml.capson_japanese_default_querty39,
		R.xml.capson_korean_default_querty11,
		R.xml.capson_korean1_default_querty45,
		R.xml.capson_lithu_default_querty20,
		R.xml.capson_malay_default_querty22,
		R.xml.capson_norwe_default_querty24,
		R.xml.capson_persian_default_querty34,
		R.xml.capson_polish_default_querty25,
		R.xml.capson_portug_default_querty26,
		R.xml.capson_roman_default_querty27,
		R.xml.capson_russian_default_querty5,
		R.xml.capson_serbian_default_querty33,
		R.xml.capson_spanish_default_querty15,
		R.xml.capson_slovak_default_querty28,
		R.xml.capson_swedish_default_querty30,
		R.xml.capson_tagalog_default_querty31,
		R.xml.capson_thai_default_querty35,
		R.xml.capson_turkish_default_querty37,
		R.xml.capson_turkishfkey_default_querty42,
		R.xml.capson_ukrai_default_querty32,
		R.xml.capson_urdu_default_querty6,
		R.xml.capson_viet_default_querty40,
		R.xml.capson_chai1_default_querty36,
		R.xml.capson_chai2_default_querty38,
		R.xml.capson_chai3_default_querty44
	};

	/**
	 * Orders strings by length first, then alphabetically.
	 */
	public class LengthComparator implements Comparator {
		/**
		 * Shorter strings sort first and only equal lengths fall back to String.compareTo; for
		 * example "cat" against "apple" gives -1 from 3 < 5, while "bat" against "cat" ties on
		 * length and gets a negative result from the alphabetical compare. A null argument fails
		 * on length().
		 */
		public int compareByLength(String first, String second) {
			return first.length() > second.length() ? 1 : first.length() < second.length() ? -1 : first.compareTo(second);
		}

		@Override
		public int compare(Object first, Object second) {
			// The raw Comparator hands in Objects, so any non-String element makes this cast throw
			// ClassCastException.
			return compareByLength((String) first, (String) second);
		}
	}

	/**
	 * Handles a tap on a suggestion. It adds the current word to the dictionary when the marker is
	 * showing, and otherwise replaces the field's text with the text before the current word plus
	 * the tapped word. Afterwards it always empties the candidates and swaps the bars.
	 */
	AdapterView.OnItemClickListener suggestionClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
			swipedWordCommitted = false ;
			suggestionsEnabled = AppSettings.suggestionEnabled ;
			deleteHeld = false ;
			// Label of the tapped item, either a suggested word or the marker "Touch to add".
			String text = (String)adapter.getItemAtPosition(position);
			if(!currentWord.equals("")){
				composingText = currentWord ;
				// The marker entry stores the lowercased word only if it is absent, so repeats do
				// not duplicate it. It then commits a single space and leaves the typed word in
				// the field as it is.
				if(text.equals("Touch to add")){
					if(!AppSettings.dictionaryWords.contains(currentWord.toLowerCase())){
						AppSettings.dictionaryWords.add(currentWord.toLowerCase());						
					}
					Toast.makeText(getApplicationContext(), "Word Added Successfully", Toast.LENGTH_LONG).show();
					getCurrentInputConnection().commitText(" ", 1);
							
					currentWord = "" ;
					
					showSuggestions(currentWord);
				}else if(candidateWords.contains("Touch to add")){
					if(!AppSettings.dictionaryWords.contains(currentWord.toLowerCase())){
						AppSettings.dictionaryWords.add(currentWord.toLowerCase());						
					}
					Toast.makeText(getApplicationContext(), "Word Added Successfully", Toast.LENGTH_LONG).show();
					getCurrentInputConnection().commitText(" ", 1);
					
					currentWord = "" ;
					
					showSuggestions(currentWord);
				}else{
					String textBeforeCursorText = String.valueOf(getCurrentInputConnection().getTextBeforeCursor(Integer.MAX_VALUE, 0));
					lastRecordedText = "" +textBeforeCursorText;

					// Reads the whole field through the extracted-text API, not just the text near
					// the cursor.
					ExtractedText extractedText = getCurrentInputConnection().getExtractedText(new ExtractedTextRequest(),0);
					// An editor that gives no extracted text has all of the text before the cursor
					// deleted instead.
					CharSequence text1=extractedText != null ? extractedText.text : textBeforeCursorText;
					
					// Copy of the pre-cursor text, used below to keep what stands before the word.
					String finalString = ""+textBeforeCursorText;

					// Replace the whole field with the text before the current word plus the chosen suggestion
					getCurrentInputConnection().deleteSurroundingText(text1.toString().length(), 0);
					// The current word ends the pre-cursor text, back to the separator that
					// updateComposingWord stopped at: "Hi Sam\nthan" with "thanks" gives
					// "Hi Sam\nthanks", and "hello wor" with "world" gives "hello world".
					text = finalString.substring(0, finalString.length() - currentWord.length()) + text;
					// Commits the rebuilt text in one call after the delete, so the field changes
					// from the old contents to the new sentence in a single step.
					getCurrentInputConnection().commitText(text, 1);
					// Cleared so that the showSuggestions call on the next line runs with no word
					// in progress.
					currentWord = "" ;	
					showSuggestions(currentWord);
				}
				
				// Runs after any of the three branches, so the bars are always swapped once a word
				// has been acted on.
				suggestionBar.setVisibility(View.GONE);
				candidateWords = null ;
				// A fresh empty list backs the new adapter, so the strip shows no candidates until
				// new ones are computed.
				candidateWords = new ArrayList<String>();
				suggestionStrip.setAdapter(AppSettings.createWordAdapter(getApplicationContext(), candidateWords , columnCount, suggestionStrip.getWidth()));
				
				toolBar.setVisibility(View.VISIBLE);
			}
		}
		
	};

	/*
	 * Implements an Android input method that swaps several panels in and out of one input view: the
	 * letter keyboard, a number popup, an art sticker pad, a saved-template list and a word suggestion
	 * strip. Click listeners wired in bindViews decide which panel is visible by toggling shared
	 * boolean flags and view visibility. Text before the cursor is scanned to build the current word
	 * for suggestions and to decide auto-capitalisation. Several fields are static, so they are shared
	 * with other classes and survive across service instances. bindViews dereferences inputView and
	 * emojiHeartButton, so both must be assigned before it runs.
	 */

	/**
	 * Publishes the running service in the static instance so other classes can reach it; each
	 * new instance overwrites it.
	 */
	public InputMethodIME()
	{
		instance = this;
	}

	/**
	 * Picks the layout table from layoutType and indexes it by currentLanguage. For example,
	 * layoutType 2 with language 5 uses gapLayouts[5]. A layoutType outside 0 to 4 keeps the
	 * previous currentKeyboard but still reapplies icons and redraws.
	 */
	private void updateKeyboard()
	{
		
		if(emailLayout) {
			currentKeyboard = new KeyboardLayout(this, KeyboardLayouts.emailLayouts[AppSettings.layoutType], currentMode, 0);
            keyboardView.setKeyboard(currentKeyboard);
        } else {
            if(AppSettings.layoutType == 0) {
                currentKeyboard = new KeyboardLayout(this, layouts[AppSettings.currentLanguage], currentMode, 0);
                keyboardView.setKeyboard(currentKeyboard);
            } else if(AppSettings.layoutType == 1) {
                currentKeyboard = new KeyboardLayout(this, layouts3Key[AppSettings.currentLanguage], currentMode, 0);
                keyboardView.setKeyboard(currentKeyboard);
            } else if(AppSettings.layoutType == 2) {
                currentKeyboard = new KeyboardLayout(this, gapLayouts[AppSettings.currentLanguage], currentMode, 0);
                keyboardView.setKeyboard(currentKeyboard);
            } else if(AppSettings.layoutType == 3) {
                currentKeyboard = new KeyboardLayout(this, layouts2[AppSettings.currentLanguage], currentMode, 0);
                keyboardView.setKeyboard(currentKeyboard);
            } else if(AppSettings.layoutType == 4) {
                currentKeyboard = new KeyboardLayout(this, defaultLayouts[AppSettings.currentLanguage], currentMode, 0);
                keyboardView.setKeyboard(currentKeyboard);
            }
        }

        // Runs after setKeyboard so the icons land on the keys of the new layout;
        // invalidateAllKeys then forces every key to redraw.
        applyKeyIcons();
        keyboardView.invalidateAllKeys();
    }

	/**
	 * Binds the hint row and the horizontal suggestion strip from inputView, so inputView must
	 * already be inflated. Taps on the strip go to suggestionClickListener.
	 */
	private void initHintViews()
	{		
		suggestionBar = ((LinearLayout) inputView.findViewById(R.id.hintword));

		suggestionStrip = (HorizontalListView) inputView.findViewById(R.id.horizontalListView1);
		suggestionStrip.setVisibility(View.VISIBLE);
		suggestionStrip.setOnItemClickListener(suggestionClickListener);
	}

	/**
	 * Refreshes the layout button and the language list, then hides the extra panel if it is
	 * showing.
	 */
	private void showLanguagePanel()
	{
		updateLayoutButton();
		initLanguageView(inputView);

		if(extraPanel.getVisibility() == RelativeLayout.VISIBLE)
			extraPanel.setVisibility(View.GONE);

		// Only when unusedCountN is 0 does it swap the keyboard for the faded-in bottom bar,
		// detach the emoji grid and drop the shift request.
		if(AppSettings.unusedCountN == 0)
		{
			bottomBar.setVisibility(View.VISIBLE);
			bottomBar.setAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fadein));
			keyboardView.setVisibility(View.GONE);
			gridContainer.removeView(emojiGrid);
			topBar.setVisibility(View.GONE);
			capitalNext = false;
		}
	}

	/**
	 * Chooses the keyboard height in pixels. A stored value of -1 means the default: a third of
	 * the display height in portrait, a half in landscape. For example, a 1920 px tall portrait
	 * display gives 640.
	 */
	private void computeKeyboardHeight()
	{
		Display display = ((WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		DisplayMetrics metrics = new DisplayMetrics();
		display.getMetrics(metrics);
				
		if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
		{
			if(AppSettings.keyboardHeight == -1)
				currentMode = metrics.heightPixels/3;
			else
				currentMode = AppSettings.keyboardHeight;
		} else {			
			if(AppSettings.keyboardHeightLand == -1)
			{
				currentMode = metrics.heightPixels/2;
				// Only the landscape default is copied into AppSettings.unusedCountW; the portrait
				// default is not stored.
				AppSettings.unusedCountW = currentMode;
			}
			else
				currentMode = AppSettings.keyboardHeightLand;
		}
		
		// Converts 40 dp to pixels for the current display density.
		defaultMarginPx = AppSettings.dpToPx(getApplicationContext(), 40);
		suggestionsEnabled = true;
	}

	/**
	 * Rebuilds extraPanel from scratch as a three-column grid inside a framed box with 10/0/10/15
	 * px margins. The grid is sized to the keyboard's height so it covers the keys.
	 */
	private void showLayoutPopup()
	{
		extraPanel.removeAllViews();
		
		LinearLayout basicNumbers = new LinearLayout(getApplicationContext());
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		
		params.setMargins(10, 0, 10, 15);
		basicNumbers.setGravity(Gravity.CENTER);
		basicNumbers.setBackgroundResource(R.drawable.popup_box_bg);
		
		basicNumbers.setLayoutParams(params);
		
		GridView noPanel = new GridView(getApplicationContext());
		noPanel.setNumColumns(3);
		noPanel.setLayoutParams(new LinearLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
		noPanel.setVerticalSpacing(15);
		
		ArrayList<String> numberset = new ArrayList<String>();
		
		// Language 0 gets five cells, the listed language indexes get one, and all others get two;
		// LayoutAdapter turns each string into a grid cell.
		if(AppSettings.currentLanguage == 0)
		{
			numberset.add("1");
			numberset.add("2");
			numberset.add("3");
			numberset.add("4");
			numberset.add("5");
		} else {
			if(AppSettings.currentLanguage == 3 || AppSettings.currentLanguage == 13 || AppSettings.currentLanguage == 17 || AppSettings.currentLanguage == 21 || AppSettings.currentLanguage == 22 || AppSettings.currentLanguage == 23 || AppSettings.currentLanguage == 27 || AppSettings.currentLanguage == 32 || AppSettings.currentLanguage == 37 || AppSettings.currentLanguage == 41 || AppSettings.currentLanguage == 42 || AppSettings.currentLanguage == 43 || AppSettings.currentLanguage == 44 || AppSettings.currentLanguage == 45)
				numberset.add("1");
			else
			{
				numberset.add("1");
				numberset.add("2");
			}
		}
		noPanel.setAdapter(new LayoutAdapter(getApplicationContext(), numberset));
		
		basicNumbers.addView(noPanel);
		basicNumbers.setAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fadein));
		
		// Uses the keyboard's current laid-out height, which View.getHeight reports as 0 until the
		// view has been through layout.
		RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, keyboardView.getHeight());
		extraPanel.setLayoutParams(params1);
		extraPanel.setBackgroundDrawable(null);
		extraPanel.setVisibility(View.VISIBLE);
		extraPanel.addView(basicNumbers);
	}

	/**
	 * Each tab button's tag is parsed as its integer index, so tags must be numeric strings or
	 * parseInt throws. For example, with index 2 the button tagged "2" gets categoryPressedIcons[2]
	 * and every other button gets its own unpressed icon.
	 */
	private void updateTabBackgrounds(int index, int active)
	{
		int buttonIndex;
		
		for (ImageButton button : emojiTabButtons)
		{
			buttonIndex = Integer.parseInt((String) button.getTag());
			
			if(buttonIndex == index)
				button.setBackgroundResource(categoryPressedIcons[index]);
			else
				button.setBackgroundResource(categoryUnpressedIcons[buttonIndex]);
		}
	}

	/**
	 * Binds panels and wires every toolbar button. It calls initHintViews first so the strip and
	 * hint row exist before any listener can touch them.
	 */
	private void bindViews(View view)
	{
		initHintViews();

		candidateContainer = (FrameLayout) inputView.findViewById(R.id.fl_template);
		candidatePanel = (RelativeLayout) inputView.findViewById(R.id.templateLayout);
		extraPanel = (RelativeLayout) inputView.findViewById(R.id.customMenulay);
		customTextPad = (RelativeLayout) inputView.findViewById(R.id.customText_option_pad);
		
		((ImageButton) inputView.findViewById(R.id.closeImeButton)).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Closing hides the IME, resets the template filter flag, closes keyboard popups,
				// finishes an open search activity, stops shake listening and drops the composing
				// text.
				requestHideSelf(0);
				filterReset = false;
				keyboardView.closing();
				if(GoogleSearchActivity.instance != null)
					GoogleSearchActivity.instance.finish();
						
				if(ShakeDetector.isListening())
					ShakeDetector.stopListening();
				composingText = "";
			}
		});
		
		((ImageButton) inputView.findViewById(R.id.setKeyboardLay1Btn)).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
					switchToLayout0();
			}
		});
		
		((ImageButton) inputView.findViewById(R.id.setKeyboardLay2Btn)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
					switchToLayout1();
			}
		});
		
		((ImageButton) inputView.findViewById(R.id.btnTheme)).setOnClickListener(toggleListener);
		
		// Replaces the list instead of appending to it, so calling bindViews again does not leave
		// duplicate tab buttons.
		emojiTabButtons = null;
		emojiTabButtons = new ArrayList<ImageButton>();
		emojiTabButtons.add((ImageButton) view.findViewById(R.id.emojis_tab_1_people));
		emojiTabButtons.add((ImageButton) view.findViewById(R.id.emojis_tab_1_flower));
		emojiTabButtons.add((ImageButton) view.findViewById(R.id.emojis_tab_1_bell));
		emojiTabButtons.add((ImageButton) view.findViewById(R.id.emojis_tab_1_car));
		emojiTabButtons.add((ImageButton) view.findViewById(R.id.emojis_tab_1_symbol));
		
		vibratorHelper = VibratorHelper.getInstance(this);
		audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		
		toolBar = (LinearLayout) inputView.findViewById(R.id.mainMenuLay);
		
		((ImageButton) inputView.findViewById(R.id.btn_Search)).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				enabled = true;
					candidateContainer.setVisibility(View.GONE);
					menuOpen = false;
					// The search activity is launched only while isSearchOpen is false.
					// FLAG_ACTIVITY_NEW_TASK is required because the start comes from a service
					// context rather than an activity.
					if(!AppSettings.isSearchOpen)
					{
						Intent googleSearchIntent = new Intent(getApplicationContext(), GoogleSearchActivity.class);
						googleSearchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
						googleSearchIntent.putExtra("fontflg", true);
						startActivity(googleSearchIntent);
					}
			}
		});
		
		// Toggles the art pad on artPadOpen. The first tap hides the keyboard and all other
		// panels and shows artGrid; the next tap hides the pad and brings the keyboard back.
		emojiHeartButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) 
			{
				candidateContainer.setVisibility(View.GONE);
				enabled = true;
				if(!artPadOpen)
				{
					artPadOpen = true;
					menuOpen = false;
					candidatesShown = true;
					
					AppSettings.hasSuggestions = true;
					// showArtStickers runs before artGrid is read; the grid is added to the pad
					// only if it is non-null.
					showArtStickers();
					
					keyboardView.setVisibility(View.GONE);
					if(bottomBar.getVisibility() == View.VISIBLE)
						bottomBar.setVisibility(View.GONE);
					gridContainer.removeView(emojiGrid);
					gridContainer.removeView(extraView);
					gridContainer.removeView(emojiListView);
					topBar.setVisibility(View.GONE);
					extraPanel.setVisibility(View.GONE);
					customTextPad.setVisibility(View.VISIBLE);
					customTextPad.removeAllViews();
					RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, keyboardView.getHeight());
					customTextPad.setLayoutParams(params);
					if(artGrid != null)
					{
						customTextPad.setAnimation(AnimationUtils.loadAnimation(getApplicationContext(), android.R.anim.fade_in));
						customTextPad.addView(artGrid);
					}
				} else {
					artPadOpen = false;
					candidatesShown = false;
					menuOpen = false;
					if(bottomBar.getVisibility() == View.VISIBLE)
						bottomBar.setVisibility(View.GONE);
					gridContainer.removeView(emojiGrid);
					gridContainer.removeView(extraView);
					gridContainer.removeView(emojiListView);
					topBar.setVisibility(View.GONE);
					extraPanel.setVisibility(View.GONE);
					
					keyboardView.setVisibility(View.VISIBLE);
					customTextPad.setVisibility(View.GONE);
					
					keyboardView.setAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fadein));
					// The keyboard is rebuilt and reset on close only when unusedFlagU is set;
					// otherwise the old keyboard is shown again.
					if(AppSettings.unusedFlagU)
					{
						loadKeyboardMode();
						keyboardView.setKeyboard(currentKeyboard);
					}
				}
			}
		});
		
		((ImageButton) inputView.findViewById(R.id.addTemplate)).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v)
			{
				// If the tool bar is hidden, it is shown with an empty suggestion strip and
				// the hint row is hidden.
				if(toolBar.getVisibility() == View.GONE)
				{
					suggestionBar.setVisibility(View.GONE);
					candidateWords = null;
					candidateWords = new ArrayList<String>();
					suggestionStrip.setAdapter(AppSettings.createWordAdapter(getApplicationContext(), candidateWords, columnCount, suggestionStrip.getWidth()));
					toolBar.setVisibility(View.VISIBLE);
				}
				// Only one leading space is removed, so " hello" is stored as "hello".
				if(composingText2.startsWith(" "))
					composingText2 = composingText2.substring(1, composingText2.length());
				
				prefsEditor = prefs.edit();
				
				// Writes a fresh HashSet instead of editing a set read from the preferences.
				// Duplicates therefore collapse and order is lost in storage, while
				// AppSettings.templates keeps its own order. commit writes synchronously.
				Set<String> templateSet = new HashSet<String>();
				
				AppSettings.templates.add(composingText2);
				composingText2 = "";
				filterReset = true;
				enabled = true;
				candidatePanel.setVisibility(View.GONE);
				candidateContainer.setVisibility(View.GONE);
				candidateList.setVisibility(View.VISIBLE);
				
				templateSet.addAll(AppSettings.templates);
				prefsEditor.putStringSet("templates", templateSet);
				prefsEditor.commit();
				
				wordAdapter = new FilterableListAdapter(getApplicationContext(), AppSettings.templates);
				candidateList.setAdapter(wordAdapter);
				candidateList.setTextFilterEnabled(true);
				// After saving, a single space is committed to the editor and a toast confirms the
				// template was added.
				getCurrentInputConnection().commitText(" ", 1);
				Toast.makeText(getApplicationContext(), "Successfully Template Added", Toast.LENGTH_LONG).show();
			}
		});
		
		((ImageButton) inputView.findViewById(R.id.btn_template)).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Opening the template list resets recentEmojis and all panel flags, clears the
				// grid and panels, then shows the word list.
				recentEmojis = null;
				recentEmojis = new ArrayList<String>();
				enabled = false;

				candidatesShown = false;
				menuOpen = false;
				filterReset = false;
			
				gridContainer.removeView(emojiGrid);
				gridContainer.removeView(extraView);
				gridContainer.removeView(emojiListView);
				
				topBar.setVisibility(View.GONE);
				extraPanel.setVisibility(View.GONE);
				
				candidatePanel.setVisibility(View.GONE);
					
				showTemplateList();
			}
		});
	}

	// Turns on shift when nothing is typed yet on a letter layout
	private void checkAutoShift(String token, char lastChar)
	{
		// Returns without shifting when a token is already typed or the layout is not a letter
		// layout; lastChar is not read.
		if((token.length() > 0 || !languageHasCase()))
			return;
		
		capitalNext = true;
		composing = false;
		AppSettings.shifted = true;
		keyboardView.setShifted(true);
		keyboardView.invalidate();
		return;
	}

	/**
	 * Binds the language list and sets the shift state from the character before the cursor. Any
	 * failure while reading it falls into the catch, which outside emoji mode requests a capital
	 * and reloads the layout. For example, an empty field makes charAt(0) throw, so typing starts
	 * capitalised.
	 */
	private void initLanguageView(View parentPanel)
	{
		selectionMode = false;
		languageListView = (ListView) parentPanel.findViewById(R.id.keyboardlang);
		if(AppSettings.languageListAdapter != null)
			languageListView.setAdapter(AppSettings.languageListAdapter);
		try
		{
			if(capsLocked)
			{
				capitalNext = true;
				composing = true;
			} else {
				
				char previousChar = getCurrentInputConnection().getTextBeforeCursor(1, 0).charAt(0);
				if(Character.isLetter(previousChar) && Character.isUpperCase(previousChar) && AppSettings.capsEnabled)
				{
					composing = false;
					capitalNext = false;
					// Sends key code -1, the value of Keyboard.KEYCODE_SHIFT, with twelve -1 codes
					// through onKey when the previous character is an uppercase letter and
					// capsEnabled is true.
					onKey(-1, new int[]{-1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1});
				}
			}
		} catch (Exception ex) {
			
			if(!capsLocked)
			{
				capitalNext = true;
				composing = false;
				loadShiftedKeyboard();
			}
		}
	}

	// Collects the word in front of the cursor and starts the suggestion lookup for it
	private void updateComposingWord(int event, InputConnection connection)
	{
		currentWord = "";
		int index;
		boolean result = false;
		char character;
		// Integer.MAX_VALUE asks for all text before the cursor; the editor may return less.
		CharSequence nextChar = connection.getTextBeforeCursor(Integer.MAX_VALUE, 0);
		
		index = nextChar.toString().length();
		// With no text before the cursor, currentWord stays empty and no lookup starts.
		if(index < 1)
			return;
		
		// Walks backward from the cursor and collects characters until a space, comma, period or
		// newline. For example, "hi there" yields e, r, e, h, t, and the space then ends the loop.
		while(index != 0)
		{
			character = nextChar.toString().charAt(index - 1);
						
			switch(character)
			{
				// A separator resets the strip to empty only when result is false, meaning no word
				// character came before it; the space branch below behaves the same.
				case '\n':
				case ',':
				case '.':	
					
					AppSettings.hasSuggestions = true;
					if(AppSettings.suggestionEnabled)
					{
						if(!result)
						{
							suggestionBar.setVisibility(View.GONE);
							candidateWords = null;
							candidateWords = new ArrayList<String>();
							
							suggestionStrip.setAdapter(AppSettings.createWordAdapter(getApplicationContext(), candidateWords, columnCount, suggestionStrip.getWidth()));
							toolBar.setVisibility(View.VISIBLE);
						}
					}
					// Setting index to 0 ends the while loop at the first separator.
					index = 0;
					break;
					
				case ' ':
					AppSettings.hasSuggestions = true;
					if(AppSettings.suggestionEnabled)
					{
						if(!result)
						{
							suggestionBar.setVisibility(View.GONE);
							
							candidateWords = null;
							candidateWords = new ArrayList<String>();
							suggestionStrip.setAdapter(AppSettings.createWordAdapter(getApplicationContext(), candidateWords, columnCount, suggestionStrip.getWidth()));
							toolBar.setVisibility(View.VISIBLE);
						}
					}
					index = 0;
					break;
				
				default:
					currentWord += nextChar.toString().charAt(index-1);
					if(AppSettings.suggestionEnabled)
					{
						suggestionBar.setVisibility(View.VISIBLE);
						toolBar.setVisibility(View.GONE);
						// Marks that a word character was seen, so the separator that ends the
						// loop leaves the hint row visible.
						result = true;
					}
					index--;
					break;
			}
		}
		
		// Characters were gathered right to left, so reversing restores reading order: "ereht"
		// becomes "there".
		currentWord = (new StringBuilder(currentWord).reverse()).toString();
		
		// Starts SuggestionLoaderTask for currentWord unless swipedWordCommitted is set.
		if(!swipedWordCommitted)
			new SuggestionLoaderTask().execute(new Void[0]); 
	}

	/*
	 * An Android input method service that draws a custom keyboard and also listens for keyboard
	 * actions and shakes. Key presses go through playKeyFeedback for preview and click sounds, and the
	 * delete paths edit text through the current input connection. Emoji tabs wired in setupEmojiTabs
	 * rebuild one shared GridView, emojiGrid, inside gridContainer. Typed prefixes are filtered
	 * through AppSettings into the horizontal suggestion strip. inputView, keyboardView, gridContainer
	 * and the icon drawables must be assigned before the tab, icon or grid methods run, because those
	 * methods use them without null checks.
	 */

	/**
	 * Fills suggestionStrip from candidateWords, which is overwritten on every call; any exception
	 * is caught and the strip keeps its previous adapter.
	 */
	private void showSuggestions(String word) {
		try {
			if (!word.equals("")) {
				candidateWords = AppSettings.filterWordsByPrefix(word);
				if (candidateWords.size()>=1) {
					// Matches are sorted case-insensitively, so "apple" and "Apple" sit together
					// rather than all capitals first.
					Collections.sort(candidateWords, new Comparator() {
						public int compare(Object o1, Object o2) {
							return compareIgnoreCase((String) o1, (String) o2);
						}

						public int compareIgnoreCase(String s1, String s2) {
							return s1.compareToIgnoreCase(s2);
						}
					});
					suggestionStrip.setAdapter(AppSettings.createWordAdapter(this, candidateWords, columnCount, suggestionStrip.getWidth()));
				} else if (candidateWords.size()<=0) {
					// With no dictionary match, the strip offers the typed word itself followed by
					// "Touch to add".
					candidateWords = null;
					candidateWords = new ArrayList<String>();
					candidateWords.add(word);
					candidateWords.add("Touch to add");
					suggestionStrip.setAdapter(AppSettings.createWordAdapter(this, candidateWords, columnCount, suggestionStrip.getWidth()));
				}

			} else {
				// An empty word still gets a one-item list holding "", which replaces whatever
				// suggestions were showing.
				ArrayList<String> list = new ArrayList<String>();
				list.add("");
				suggestionStrip.setAdapter(AppSettings.createWordAdapter(this,	list, columnCount, suggestionStrip.getWidth()));
			}
		} catch (Exception e) {}

	}

	private void playKeyFeedback(int key) {
		if (AppSettings.previewEnabled && enabled) {
			// The built-in popup preview is switched off on both branches; when previews are on,
			// the view's own previewCode shows the key instead.
			keyboardView.setPreviewEnabled(false);
			keyboardView.previewCode(key);
		} else {
			keyboardView.setPreviewEnabled(false);
		}

		if (AppSettings.soundEnabled) {
			// Each key class gets its own system click.
			int sound = AudioManager.FX_KEYPRESS_STANDARD;
								 
			switch (key) {
			case Keyboard.KEYCODE_DELETE:
				sound = AudioManager.FX_KEYPRESS_DELETE;
				break;
			case Keyboard.KEYCODE_DONE:
				sound = AudioManager.FX_KEYPRESS_RETURN;
				break;
			case 32:
				sound = AudioManager.FX_KEYPRESS_SPACEBAR;
				break;
			// Make sound for regular characters too
			default:
				sound = AudioManager.FX_KEYPRESS_STANDARD;
				break;
			}

			// A level of exactly 0 skips playback entirely instead of asking for a silent effect.
			if (AppSettings.soundLevel != 0.0f) {
				audioManager.playSoundEffect(sound, AppSettings.soundLevel);
			}
		}

	}

	private void shareImage(int imageIndex) {
		Bitmap bitmap = BitmapFactory.decodeResource(getResources(), DisplayUtils.imageIds[imageIndex]);
		// Drawing onto a white canvas first means transparent pixels end up white in the JPEG.
		Bitmap b = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), bitmap.getConfig()); 
		Canvas canvas = new Canvas(b);
		canvas.drawColor(Color.WHITE);
		canvas.drawBitmap(bitmap, 0, 0, null);

		Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
		shareIntent.setType("image/*");
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		// Quality 100 is the highest JPEG setting; all bytes are buffered in memory before the
		// file is written.
		b.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
		File f = new File(Environment.getExternalStorageDirectory() + File.separator + "temporary_file9.jpeg");
		try {
			f.createNewFile();
			FileOutputStream fo = new FileOutputStream(f);
			fo.write(bytes.toByteArray());
			fo.close();
		} catch (IOException e) {
			e.printStackTrace();
			return;
		}
		shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(f));
		// FLAG_ACTIVITY_NEW_TASK is needed because the chooser is started from a service context,
		// not from an activity.
		startActivity(Intent.createChooser(shareIntent, "Share Gif").setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
	}

	/**
	 * The argument i is only forwarded as the second argument of updateTabBackgrounds on every tab
	 * click.
	 */
	private void setupEmojiTabs(final  int i) {
		inputView.findViewById(R.id.btn_emoji).setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				updateTabBackgrounds(0, i);
				// Switching back to letters goes through onKey with code -5000 and clears
				// capitalNext, so the next typed letter is not capitalised.
				onKey(-5000,  new int[] {-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1});
				capitalNext = false;
			}
		});

        // Holding the delete tab repeats deleteLastCharacter through RepeatListener, configured
        // with 400 and 100.
        inputView.findViewById(R.id.emojis_tab_1_delete).setOnTouchListener(new RepeatListener(400, 100, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteLastCharacter();
            }
        }));

		inputView.findViewById(R.id.emojis_tab_1_flower).setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				showFlowerEmojis();
				// Each tab view's tag must be a numeric string; otherwise Integer.parseInt throws
				// inside the click handler.
				updateTabBackgrounds(Integer.parseInt((String) view.getTag()), i);
			}
		});

		inputView.findViewById(R.id.emojis_tab_1_car).setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				showCarEmojis();
				updateTabBackgrounds(Integer.parseInt((String) view.getTag()), i);
			}
		});

		inputView.findViewById(R.id.emojis_tab_1_symbol).setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				showSymbolEmojis();
				updateTabBackgrounds(Integer.parseInt((String) view.getTag()), i);
			}
		});

		inputView.findViewById(R.id.emojis_tab_1_bell).setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				showBellEmojis();
				updateTabBackgrounds(Integer.parseInt((String) view.getTag()), i);
			}
		});

		inputView.findViewById(R.id.emojis_tab_1_people).setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				emojiNames = null;
  			  	emojiNames = new ArrayList<String>();
				// showPeopleEmojis does not attach its grid, so this handler removes the old grid
				// and adds the new one itself, in that order.
				gridContainer.removeView(emojiGrid);
				updateTabBackgrounds(Integer.parseInt((String) view.getTag()), i);
				showPeopleEmojis();
				gridContainer.addView(emojiGrid);
			}
		});

		// SRC_IN keeps each icon's shape but replaces its colour with the theme colour at
		// textColors[columnCount].
		if (AppSettings.textColorSet) {
			emojiIcon.setColorFilter(
					new PorterDuffColorFilter(Color
							.parseColor(AppSettings.textColors[columnCount]),
							PorterDuff.Mode.SRC_IN));
			templateIcon.setColorFilter(new PorterDuffColorFilter(
					Color.parseColor(AppSettings.textColors[columnCount]), PorterDuff.Mode.SRC_IN));
			iconSearch.setColorFilter(new PorterDuffColorFilter(Color
					.parseColor(AppSettings.textColors[columnCount]),
					PorterDuff.Mode.SRC_IN));
			iconTheme.setColorFilter(new PorterDuffColorFilter(Color
					.parseColor(AppSettings.textColors[columnCount]),
					PorterDuff.Mode.SRC_IN));
			closeIcon.setColorFilter(new PorterDuffColorFilter(Color
					.parseColor(AppSettings.textColors[columnCount]),
					PorterDuff.Mode.SRC_IN));
			artIcon.setColorFilter(new PorterDuffColorFilter(Color
					.parseColor(AppSettings.textColors[columnCount]),
					PorterDuff.Mode.SRC_IN));
			// setBackground exists only from API 16, so older devices use the equivalent
			// setBackgroundDrawable.
			if (Build.VERSION.SDK_INT >= 16) {
				inputView.findViewById(R.id.btnTheme).setBackground(iconTheme);
				inputView.findViewById(R.id.btn_emoji).setBackground(emojiIcon);
				inputView.findViewById(R.id.btn_template).setBackground(templateIcon);
				inputView.findViewById(R.id.btn_Search).setBackground(iconSearch);
				inputView.findViewById(R.id.closeImeButton).setBackground(closeIcon);
				inputView.findViewById(R.id.btn_emoji_heart).setBackground(artIcon);

			} else {
				inputView.findViewById(R.id.btnTheme).setBackgroundDrawable(iconTheme);
				inputView.findViewById(R.id.btn_emoji).setBackgroundDrawable(emojiIcon);
				inputView.findViewById(R.id.btn_template).setBackgroundDrawable(templateIcon);
				inputView.findViewById(R.id.btn_Search).setBackgroundDrawable(iconSearch);
				inputView.findViewById(R.id.closeImeButton).setBackgroundDrawable(closeIcon);
				inputView.findViewById(R.id.btn_emoji_heart).setBackgroundDrawable(artIcon);
			}}

	}

	private void updateSpeechState() {
		// voiceAvailable simply mirrors the boolean from voiceIme.isInstalled().
		if (voiceIme.isInstalled()) {
			voiceAvailable = true;
			if (voiceIme.isEnabled()) {
			}
		} else {
			voiceAvailable = false;
		}
	}

	private String getSpeechLanguage() {
		return "en-US";	
	}

	/**
	 * Loads the dictionary file of the current language if it exists.
	 */
	private void loadDictionaryFile(){
		try{
			String tmpLang = AppSettings.selectedLanguage;
			if(tmpLang.contains("(")) {
				tmpLang = tmpLang.substring(0, tmpLang.indexOf("(", 0));
			} else {
				if (tmpLang.indexOf(".", 0) >= 0)
					tmpLang = tmpLang.substring(0, tmpLang.indexOf(".", 0));
			}
			File file  = new File (AppSettings.filesDirPath + "/dictionaries/" + tmpLang + ".txt");
			Log.d("main", "file exist? " + file.exists()+"  FilePAth: "+file.getAbsolutePath());
			if(file.exists()){				
				// Loading runs in DictionaryLoadTask only when the file exists; a missing file or
				// any exception leaves the dictionary untouched.
				new DictionaryLoadTask(getApplicationContext()).execute (new 	File(AppSettings.filesDirPath + "/dictionaries/" + tmpLang + ".txt"));
			}


		}catch(NumberFormatException e){
		}catch (Exception e) {
		}
		
	}

	/**
	 * Sets the icons of the special keys.
	 */
	private void applyKeyIcons() {


		// Only the listed key codes get icons, matched on the first code of each key; other keys
		// keep their existing icon or label. The custom codes -978903 and -2264 reuse the shift
		// and delete drawables.
		for (Keyboard.Key key : currentKeyboard.getKeys()) {
			switch (Integer.parseInt(key.codes[0] + "")) {
			case Keyboard.KEYCODE_DELETE:
				key.icon = deleteIcon;
				break;
			case Keyboard.KEYCODE_DONE:
				key.icon = doneIcon;
				break;
			case -978903:
				key.icon = shiftOffIcon;
			break;
            case -2264:
				key.icon = deleteIcon;
			break;
			case 32:
				key.icon = iconSpace;
			break;
		    case Keyboard.KEYCODE_SHIFT:
				key.icon = shiftOffIcon;
			break;
            
			}
		}
	}

	/**
	 * Builds names p1 to p189 and a new 8-column grid with adapter category 0, but does not add it
	 * to gridContainer; its caller does that.
	 */
	private void showPeopleEmojis() {
		emojiNames = null;
	  	emojiNames = new ArrayList<String>();
		for(int i = 1; i <= 189;i++){	
			String label = "p"+i;
			emojiNames.add(label);
		}
		gridContainer.removeView(emojiGrid);
		emojiGrid = null;
		emojiGrid = new GridView(this);
		emojiGrid.setNumColumns(8);
		emojiGrid.setGravity(android.view.Gravity.CENTER);

        RelativeLayout.LayoutParams params  = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, keyboardView.getHeight()-defaultMarginPx);
		emojiGrid.setLayoutParams(params);
		emojiAdapter = new EmojiAdapter(getApplicationContext(), emojiNames, 0);
		emojiGrid.setAdapter(emojiAdapter);
	}

	/**
	 * Same construction as the people grid with names f1 to f116 and category 1, except that this
	 * method attaches the grid itself.
	 */
	private void showFlowerEmojis() {
		emojiNames = null;
	  	emojiNames = new ArrayList<String>();
	  	gridContainer.removeView(emojiGrid);
		for(int i = 1; i <= 116;i++){	
			String label = "f"+i;
			emojiNames.add(label);
		}
		emojiGrid = null;
		emojiGrid = new GridView(this);
		emojiGrid.setNumColumns(8);
        RelativeLayout.LayoutParams params  = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, keyboardView.getHeight()-defaultMarginPx);

		emojiGrid.setLayoutParams(params);
		emojiAdapter = new EmojiAdapter(getApplicationContext(), emojiNames, 1);
		emojiGrid.setAdapter(emojiAdapter);
		gridContainer.addView(emojiGrid);
	}

	/**
	 * Names b1 to b229 with adapter category 2, attached to gridContainer.
	 */
	private void showBellEmojis() {
		emojiNames = null;
	  	emojiNames = new ArrayList<String>();
	  	gridContainer.removeView(emojiGrid);
		for(int i = 1; i <= 229;i++){	
			String label = "b"+i;
			emojiNames.add(label);
		}
		emojiGrid = null;
		emojiGrid = new GridView(this);
		emojiGrid.setNumColumns(8);
        RelativeLayout.LayoutParams params  = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, keyboardView.getHeight()-defaultMarginPx);

        emojiGrid.setLayoutParams(params);
		emojiAdapter = new EmojiAdapter(getApplicationContext(), emojiNames, 2);
		emojiGrid.setAdapter(emojiAdapter);
		gridContainer.addView(emojiGrid);
	}

	/**
	 * Names c1 to c98 with adapter category 3, attached to gridContainer.
	 */
	private void showCarEmojis() {
		emojiNames = null;
	  	emojiNames = new ArrayList<String>();
	  	gridContainer.removeView(emojiGrid);
		for(int i = 1; i <= 98;i++){	
			String label = "c"+i;
			emojiNames.add(label);
		}
		emojiGrid = null;
		emojiGrid = new GridView(this);
		emojiGrid.setNumColumns(8);
        RelativeLayout.LayoutParams params  = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, keyboardView.getHeight()-defaultMarginPx);

        emojiGrid.setLayoutParams(params);
		emojiAdapter = new EmojiAdapter(getApplicationContext(), emojiNames, 3);
		emojiGrid.setAdapter(emojiAdapter);
		gridContainer.addView(emojiGrid);
	}

	/**
	 * Names s1 to s206 with adapter category 4, attached to gridContainer.
	 */
	private void showSymbolEmojis() {
		emojiNames = null;
	  	emojiNames = new ArrayList<String>();
	  	gridContainer.removeView(emojiGrid);
		for(int i = 1; i <= 206;i++){	
			String label = "s"+i;
			emojiNames.add(label);
		}
		emojiGrid = null;
		emojiGrid = new GridView(this);
		emojiGrid.setNumColumns(8);
        RelativeLayout.LayoutParams params  = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, keyboardView.getHeight()-defaultMarginPx);

        emojiGrid.setLayoutParams(params);
		emojiAdapter = new EmojiAdapter(getApplicationContext(), emojiNames, 4);
		emojiGrid.setAdapter(emojiAdapter);
		gridContainer.addView(emojiGrid);
	}

	/**
	 * Deletes the character before the cursor, both halves of a surrogate pair where needed.
	 */
	private void deleteLastCharacter(){
        try {              
            int length = 1;
            // With no text before the cursor, charAt(0) throws, the catch logs it and nothing is
            // deleted.
            CharSequence old = getCurrentInputConnection().getTextBeforeCursor(1, 0);

            // Letters, digits, control characters and a lone high surrogate all keep length at 1;
            // only the remaining branch can widen the deletion.
            Character character = old.charAt(0);
            if (Character.isLetter(character)) {
            	Log.d("main", "isLetter");
            } else if (Character.isISOControl(character)) {
            	Log.d("main", "isIsoCHar");
            } else if (Character.isDigit(character)) {
            	Log.d("main", "isDigit");
            } else if (Character.isHighSurrogate(character)) {
            	Log.d("main", "isHigh Surrigate");
            } else if (Character.isDefined(character)) {
            	Log.d("main", "isDefined");
                // An emoji outside the Basic Multilingual Plane is stored as a high surrogate
                // followed by a low surrogate. A low surrogate reaches this branch, and if the
                // char before it is a high surrogate both are deleted together, so no half
                // character is left behind.
                Character character2 = getCurrentInputConnection().getTextBeforeCursor(2, 0).charAt(0);
                if (Character.isHighSurrogate(character2)) {
                	Log.d("main", "isEmojiHigh");
                    length = 2;
                }
            } 
            getCurrentInputConnection().deleteSurroundingText(length, 0);
		} catch (Exception e) {
			Log.d("main", "Exception deleting no char "+e);
		}
	}

	/**
	 * Fills artNames with art1 to art68 and builds a two-column GridView with a GifAdapter. It
	 * removes emojiGrid from gridContainer but does not attach artGrid there.
	 */
	private void showArtStickers() {


			artNames = null;
			artNames = new ArrayList<String>();
			for(int i = 1; i <= 68;i++){	
				String label = "art"+i;
				artNames.add(label);
			}
			gridContainer.removeView(emojiGrid);
			artGrid = null;
			artGrid = new GridView(this);
			artGrid.setNumColumns(2);
			artGrid.setGravity(android.view.Gravity.CENTER);
			artGrid.setVerticalSpacing(10);
			artGrid.setHorizontalSpacing(10);
			// The grid fills its parent, with 8 px side margins and 10 px gaps between cells.
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
			params.setMargins(8,0,8,0);
			artGrid.setLayoutParams(params);
			artAdapter = new GifAdapter(getApplicationContext(), artNames, 0);
			artGrid.setAdapter(artAdapter);
		}

	/*
	 * Runs the soft keyboard as an InputMethodService that switches between the main key view, a menu
	 * panel, emoji views and word lists. It switches by changing visibility and by removing children
	 * from shared containers, so each screen-switching method hides the other screens before it shows
	 * its own. Keyboards are rebuilt from layout arrays chosen by AppSettings.layoutType and
	 * AppSettings.currentLanguage, and special keys then get icons from the drawable fields by key
	 * code. A shake replaces the field's text with composingText, and emoji and symbol taps commit
	 * text through the current InputConnection or pass the item to shareImage.
	 */

    /**
     * btnTheme's click: opens the menu panel that showMenuBar builds and closes it on the next
     * press; menuOpen is true while that menu is open.
     */
    View.OnClickListener toggleListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (!menuOpen) {
                showMenuBar();
            } else {
                menuOpen = false;
                extraPanel.setVisibility(View.GONE);
                keyboardView.setVisibility(View.VISIBLE);
            }
        }
    };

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
                // Every menu button that leaves the menu clears menuOpen, which showMenuBar
                // sets true once the menu is built.
                menuOpen = false;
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
                menuOpen = false;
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
                menuOpen = false;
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
                menuOpen = false;
                // The language button stays in the keyboard and hands the panel over to
                // showLanguagePanel instead of starting an activity.
                showLanguagePanel();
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
        // A weight sum of 4 with at most three weight-1 children means each added button takes a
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
                menuOpen = false;

                // setup tool bar if hidden
                if (toolBar.getVisibility() == View.GONE) {
                    suggestionBar.setVisibility(View.GONE);
                    candidateWords = null;
                    candidateWords = new ArrayList<String>();
                    suggestionStrip.setAdapter(AppSettings.createWordAdapter(getApplicationContext(),
                            candidateWords, columnCount, suggestionStrip.getWidth()));
                    toolBar.setVisibility(View.VISIBLE);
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

                // load and show editor keyboard, in place of the art grid the Art button may
                // have left in the pad after emptying it
                customTextPad.removeAllViews();
                customTextPad.addView(editorKeyboardView);
                editorKeyboardView.setPreviewEnabled(false);
                editorKeyboardView.setVisibility(View.VISIBLE);
                currentKeyboard = new KeyboardLayout(getApplicationContext(),
                        R.xml.editor, currentMode, 1);

                // adjust keyboard icons
                for (Keyboard.Key key : currentKeyboard.getKeys()) {
                    int keyCode = Integer.parseInt("" + key.codes[0]);
                    switch (keyCode) {
                        case -1: key.icon = shiftOffIcon; break;
                        case -5: key.icon = deleteIcon; break;
                        case 32: key.icon = defaultSpaceIcon; break;
                        case -4: key.icon = doneIcon; break;
                        case -978903: key.icon = shiftOffIcon; break;
                        case -2264: key.icon = defaultDeleteIcon; break;
                    }
                }

                editorKeyboardView.setKeyboard(currentKeyboard);
                editorKeysShown = true;
                candidatesShown = true;
                editorKeyboardView.setVisibility(View.VISIBLE);
                customTextPad.setVisibility(View.VISIBLE);
            }
        });
        editButtonContainer.addView(editButton);
        row3Layout.addView(editButtonContainer);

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
                    voiceIme.startVoiceRecognition(getSpeechLanguage());
                } catch (Exception ex) {
                    Toast.makeText(getApplicationContext(),
                            "Error" + ex.getMessage(), Toast.LENGTH_LONG).show();
                }
            }
        });
        voiceButtonContainer.addView(voiceButton);
        // The voice button is added only when voiceAvailable is set; otherwise its container is
        // built but never attached.
        if (voiceAvailable) {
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
                if (!keysHidden) {
                    keysHidden = true;
                    candidatesShown = true;
                    // Sets the shared suggestion flag in AppSettings as well as this instance's
                    // candidatesShown.
                    AppSettings.hasSuggestions = true;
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
                    showLayoutPopup();
                } else {
                    // The return branch hides the same panels but makes keyboardView visible
                    // again, with a fade-in animation.
                    keysHidden = false;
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
                    customTextPad.setVisibility(View.GONE);
                    // The animation is attached before the view is next drawn, so the keyboard
                    // fades in as it reappears.
                    keyboardView.setAnimation(AnimationUtils.loadAnimation(getApplicationContext(),
                            R.anim.fadein));
                    // After the editor keys, the letter keyboard is built again.
                    if (editorKeysShown) {
                        loadKeyboardMode();
                        keyboardView.setKeyboard(currentKeyboard);
                    }
                    editorKeysShown = false;
                }
            }
        });
        layoutButtonContainer.addView(layoutButton);
        // The layout button is attached only when AppSettings.currentLanguage is 0, so other
        // languages show only the edit and voice buttons.
        if (AppSettings.currentLanguage == 0) {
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
        menuOpen = true;
    }

    /**
     * Shows the shared candidate container, rebuilds the main keyboard, and binds a new filterable
     * adapter over AppSettings.templates to the list found inside inputView. inputView must
     * already contain R.id.list_view; otherwise the lookup returns null and setAdapter throws.
     */
    private void showTemplateList() {
        candidateContainer.setVisibility(View.VISIBLE);
        fullscreen2 = true;

        // The keyboard is rebuilt before setKeyboard so the view gets an object whose special-key
        // icons are already assigned.
        loadKeyboardMode();
        keyboardView.setKeyboard(currentKeyboard);
        editorKeysShown = false;

        // look up the list view inside the input view
        candidateList = (ListView) inputView.findViewById(R.id.list_view);
        // onNoTemplateMatches hid the list; it shows again, whole, with an empty filter.
        candidateList.setVisibility(View.VISIBLE);
        composingText2 = "";
        AppSettings.filterText = "";

        // create adapter for word list and bind to list view
        wordAdapter = new FilterableListAdapter(getApplicationContext(), AppSettings.templates);
        candidateList.setAdapter(wordAdapter);
        // With text filtering on, the ListView can narrow the list through its adapter's filter as
        // filter text is set.
        candidateList.setTextFilterEnabled(true);
    }

    /**
     * Rebuilds currentKeyboard from the lowercase layout array for AppSettings.layoutType,
     * indexed by AppSettings.currentLanguage, then puts the unshifted icon set on special keys.
     * It does not attach the result to a view; callers pass currentKeyboard to setKeyboard
     * afterwards.
     */
    private void loadKeyboardMode() {
        // Types 0 to 4 each pick a different array; a layoutType outside that range leaves the
        // previous currentKeyboard in place and only re-applies icons to it.
        if (AppSettings.layoutType == 0) {
            currentKeyboard = new KeyboardLayout(this, layouts[AppSettings.currentLanguage], currentMode, 0);
        } else if (AppSettings.layoutType == 1) {
            currentKeyboard = new KeyboardLayout(this, layouts3Key[AppSettings.currentLanguage], currentMode, 0);
        } else if (AppSettings.layoutType == 2) {
            currentKeyboard = new KeyboardLayout(this, gapLayouts[AppSettings.currentLanguage], currentMode, 0);
        } else if (AppSettings.layoutType == 3) {
            currentKeyboard = new KeyboardLayout(this, layouts2[AppSettings.currentLanguage], currentMode, 0);
        } else if (AppSettings.layoutType == 4) {
            currentKeyboard = new KeyboardLayout(this, defaultLayouts[AppSettings.currentLanguage], currentMode, 0);
        }

        // The icon is chosen by the key's first code only, and keys with other codes keep whatever
        // icon the layout XML gave them.
        for (Keyboard.Key key : currentKeyboard.getKeys()) {
            // Concatenating to a string and parsing back yields the same int as codes[0].
            int keyCode = Integer.parseInt("" + key.codes[0]);
            switch (keyCode) {
                // -1, -5, -4 and 32 match the platform's shift, delete and done key codes and the
                // space character; shift gets shiftOffIcon here, which is what separates this
                // unshifted set from loadShiftedKeyboard's.
                case -1: key.icon = shiftOffIcon; break;
                case -978903: key.icon = shiftOffIcon; break;
                case -5: key.icon = deleteIcon; break;
                case 32: key.icon = iconSpace; break;
                case -4: key.icon = doneIcon; break;
                case -2264: key.icon = deleteIcon; break;
            }
        }
    }

    /**
     * Builds the shifted keyboard and attaches it straight to keyboardView. The e-mail layout takes
     * priority over the layout type, and the icons are then swapped with shift showing shiftOnIcon, so
     * the key face signals the shifted state.
     */
    private void loadShiftedKeyboard() {
        // In an e-mail field, the layout comes from emailLayouts indexed by layoutType alone, so
        // every language gets the same e-mail layout for a given type.
        if (emailLayout) {
            currentKeyboard = new KeyboardLayout(this, KeyboardLayouts.emailLayouts[AppSettings.layoutType], currentMode, 0);
            keyboardView.setKeyboard(currentKeyboard);
        } else if (AppSettings.layoutType == 0) {
            currentKeyboard = new KeyboardLayout(this, capsLayouts[AppSettings.currentLanguage], currentMode, 0);
            keyboardView.setKeyboard(currentKeyboard);
        } else if (AppSettings.layoutType == 1) {
            currentKeyboard = new KeyboardLayout(this, capsLayouts3Key[AppSettings.currentLanguage], currentMode, 0);
            keyboardView.setKeyboard(currentKeyboard);
        } else if (AppSettings.layoutType == 2) {
            // Type 2 uses capsLayouts2 and type 3 uses capsRightLayouts; the pairing with the
            // lowercase arrays in loadKeyboardMode is by layoutType index, not by array name.
            currentKeyboard = new KeyboardLayout(this, capsLayouts2[AppSettings.currentLanguage], currentMode, 0);
            keyboardView.setKeyboard(currentKeyboard);
        } else if (AppSettings.layoutType == 3) {
            currentKeyboard = new KeyboardLayout(this, capsRightLayouts[AppSettings.currentLanguage], currentMode, 0);
            keyboardView.setKeyboard(currentKeyboard);
        } else if (AppSettings.layoutType == 4) {
            currentKeyboard = new KeyboardLayout(this, capsLayouts3[AppSettings.currentLanguage], currentMode, 0);
            keyboardView.setKeyboard(currentKeyboard);
        }

        for (Keyboard.Key key : currentKeyboard.getKeys()) {
            int keyCode = Integer.parseInt("" + key.codes[0]);
            switch (keyCode) {
                // Shift and the -978903 key both show shiftOnIcon in this shifted set, while
                // loadKeyboardMode gives them shiftOffIcon.
                case -1: key.icon = shiftOnIcon; break;
                case -978903: key.icon = shiftOnIcon; break;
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

                getCurrentInputConnection().commitText(finalText, 1);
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
     * KeyboardLayouts.bellEmojis or a null connection throws, because nothing here catches the error.
     */
    public void insertThirdPageEmoji(int position) {
        InputConnection ic = getCurrentInputConnection();
        ic.commitText(KeyboardLayouts.bellEmojis[position], 1);
    }

    /**
     * Positions below 24 commit the matching entry of KeyboardLayouts.artTexts. Positions 24 and
     * above look up the foreground app and call shareImage unless that app is in
     * AppSettings.messagingPackageList, in which case nothing is done here. filePath is only
     * written to the log.
     */
    public void insertGif(int position, String filePath) {
        Log.e("", "Hello ::====" + position);
        Log.e("", "File path ::====" + filePath);

        if (position >= 24) {
            // from position 24 on, the item goes to shareImage unless the foreground app is listed
            ActivityManager activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
            String foregroundApp;

            // Above KITKAT_WATCH (API 20), where only the keyboard's own processes are listed, the
            // package of the field's app is used; older versions read the package of the top
            // activity of the top running task.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT_WATCH) {
                foregroundApp = getCurrentInputEditorInfo().packageName;
            } else {
                foregroundApp = activityManager.getRunningTasks(1).get(0).topActivity.getPackageName();
            }

            // Matching is by exact string membership in the list, so the process name must equal a
            // listed entry.
            if (!AppSettings.messagingPackageList.contains(foregroundApp)) {
                shareImage(position);
            }

        } else {
            Log.e("", "false ::====" + position);
            try {
                InputConnection ic = getCurrentInputConnection();
                // Any failure, including an index past the array, is shown as a long toast.
                ic.commitText(KeyboardLayouts.artTexts[position], 1);
            } catch (Exception ex) {
                Toast.makeText(getApplicationContext(), ex.getMessage(), Toast.LENGTH_LONG).show();
            }
        }
    }

	/*
	 * Runs the keyboard as an Android input method service: key actions from the keyboard view arrive
	 * through the listener interface, text goes to the current input connection, and five key layouts
	 * numbered 0 to 4 can be chosen. The chosen layout is held in AppSettings.layoutType and written
	 * to the "layout" preference. Each switchToLayout method hides the emoji grid and the top and
	 * bottom bars, shows the keyboard view, saves the layout and, when capitals are enabled, passes
	 * key code -1 (Keyboard.KEYCODE_SHIFT) to onKey. loadCapsLockKeyboard picks a layout resource from
	 * emailLayout, the layout type and AppSettings.currentLanguage, then sets icons on special keys.
	 * Suggestion state is shared through static fields that insertTemplate clears after it replaces
	 * the typed fragment.
	 */

    @Override
    public void onCreate() {
        super.onCreate();
        Log.i("InputMethodServiceSimpleIME", "#onCreate");
        // The callback registered next runs updateSpeechState, so speech state is refreshed from
        // the voice object rather than polled.
        voiceIme = new com.google.android.voiceime.VoiceRecognitionTrigger(this);
        voiceIme.register(new com.google.android.voiceime.VoiceRecognitionTrigger.Listener() {
            @Override
            public void onVoiceImeEnabledStatusChange() {
                InputMethodIME.this.updateSpeechState();
            }
        });

    }

    /**
     * Replaces the partly typed fragment with the chosen word plus a space, restoring the
     * tool bar first if it had been hidden.
     */
    public void insertTemplate(String word) {


        if (toolBar.getVisibility() == View.GONE) {
            suggestionBar.setVisibility(View.GONE);
            candidateWords = null;
            candidateWords = new ArrayList<String>();
            // The new adapter is built from the empty list, so the strip shows no words until
            // another list is supplied.
            suggestionStrip.setAdapter(AppSettings.createWordAdapter(getApplicationContext(), candidateWords, columnCount, suggestionStrip.getWidth()));
            toolBar.setVisibility(View.VISIBLE);
        }

        InputMethodIME.enabled = true;

        // Deletes as many characters before the cursor as AppSettings.filterText holds, then
        // commits the word; for filterText "hel" and word "hello", three characters go and "hello
        // " is written. filterText is cleared only afterwards because its length is read here.
        instance.getCurrentInputConnection().deleteSurroundingText(AppSettings.filterText.length(), 0);
        instance.getCurrentInputConnection().commitText(word + " ", 1);
        AppSettings.filterText = "";
        InputMethodIME.composingText2 = "";
        InputMethodIME.candidateContainer.setVisibility(View.GONE);
        filterReset = false;

    }

    /**
     * Returns true only for the listed language indices; for example 0 and 42 give true, 3 and 13
     * give false. Index 32 and 42 are in this list yet also hide the layout button in
     * updateLayoutButton, since the two lists are kept separately.
     */
    public boolean languageHasCase() {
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
     * A negative vibrationMillis gives a system keyboard-tap haptic that ignores the global haptic
     * setting; zero or more is handed to vibratorHelper.vibrate as its argument. Either branch does
     * nothing when its target is null.
     */
    public void vibrateOnKeyPress() {
        if (vibrationMillis < 0) {
            if (keyboardView != null) {
                keyboardView.performHapticFeedback(HapticFeedbackConstants.KEYBOARD_TAP, HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING);
            }
        } else if (vibratorHelper != null) {
            vibratorHelper.vibrate(vibrationMillis);
        }

    }

    /**
     * x indexes KeyboardLayouts.peopleEmojis directly, so a value outside the array throws; cursor
     * position 1 places the cursor after the inserted text. The other commit methods work the same
     * way on their own arrays.
     */
    public void insertFirstPageEmoji(int x) {
        getCurrentInputConnection().commitText(KeyboardLayouts.peopleEmojis[x], 1);
    }

    /**
     * Opens the word panel only when an adapter exists, the candidate container is showing and the
     * panel is hidden; it hides candidateList so the two never show together, and later calls do
     * nothing while the panel stays visible.
     */
    public void onNoTemplateMatches() {
        if (wordAdapter != null && candidateContainer.getVisibility() == View.VISIBLE
                && candidatePanel.getVisibility() == View.GONE) {
            candidatePanel.setVisibility(View.VISIBLE);
            candidateList.setVisibility(View.GONE);
        }

    }

    /**
     * Same as insertFirstPageEmoji but reads KeyboardLayouts.flowerEmojis.
     */
    public void insertSecondPageEmoji(int x) {
        getCurrentInputConnection().commitText(KeyboardLayouts.flowerEmojis[x], 1);
    }

    /**
     * Does everything switchToLayout0 does, and also shows the tool bar, hides suggestionBar,
     * refreshes the view's paints and resets emailLayout.
     */
    public void refreshKeyboard() {
        toolBar.setVisibility(View.VISIBLE);
        suggestionBar.setVisibility(View.GONE);
        candidatesShown = false;
        keyboardView.applyKeyStyle();
        // Any language other than 0 turns emailLayout off; language 0 turns it on only with
        // emailField, and otherwise leaves it unchanged.
        if (AppSettings.currentLanguage != 0) {
            emailLayout = false;
        } else if (AppSettings.currentLanguage == 0 && emailField) {
            emailLayout = true;
        }
        capsLocked = false;
        bottomBar.setVisibility(View.GONE);
        keyboardView.setVisibility(View.VISIBLE);
        editorKeysShown = false;
        gridContainer.removeView(emojiGrid);
        topBar.setVisibility(View.GONE);

        // commit writes synchronously, and layoutType is set first because the stored value is
        // read back from it.
        prefsEditor = prefs.edit();
        AppSettings.layoutType = 0;
        onKey(-2830, new int []{-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1});
        prefsEditor.putInt("layout", AppSettings.layoutType);
        prefsEditor.commit();
        // capsLocked was set false above, so this depends only on AppSettings.capsEnabled.
        if (!capsLocked && AppSettings.capsEnabled) {
            composing = false;
            capitalNext = false;
            // The code -1 equals Keyboard.KEYCODE_SHIFT, and the twelve -1 entries fill the codes
            // array passed with it.
            onKey(-1, new int[]{-1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1});
        }
        Animation anim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fadein);
        keyboardView.setAnimation(anim);

    }

    /**
     * Same as insertFirstPageEmoji but reads KeyboardLayouts.carEmojis.
     */
    public void insertFourthPageEmoji(int x) {
        getCurrentInputConnection().commitText(KeyboardLayouts.carEmojis[x], 1);
    }

    /**
     * Same as insertFirstPageEmoji but reads KeyboardLayouts.symbolEmojis.
     */
    public void insertFifthPageEmoji(int x) {
        getCurrentInputConnection().commitText(KeyboardLayouts.symbolEmojis[x], 1);
    }

    /**
     * Leaves the tool bar, suggestionBar and emailLayout as they are; only refreshKeyboard touches
     * those.
     */
    public void switchToLayout0() {
        candidatesShown = false;
        capsLocked = false;
        bottomBar.setVisibility(View.GONE);
        keyboardView.setVisibility(View.VISIBLE);
        editorKeysShown = false;
        gridContainer.removeView(emojiGrid);
        topBar.setVisibility(View.GONE);
        prefsEditor = prefs.edit();
        AppSettings.layoutType = 0;
        onKey(-2830, new int []{-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1});
        prefsEditor.putInt("layout", AppSettings.layoutType);
        prefsEditor.commit();
        if (!capsLocked && AppSettings.capsEnabled) {
            composing = false;
            capitalNext = false;
            onKey(-1, new int[]{-1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1});
        }
        Animation anim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fadein);
        keyboardView.setAnimation(anim);
    }

    public void switchToLayout1() {
        candidatesShown = false;
        capsLocked = false;
        AppSettings.layoutType = 1;
        // Sent after layoutType changes, so onKey builds the new layout type when it handles
        // code -2830.
        onKey(-2830, new int []{-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1});

        bottomBar.setVisibility(View.GONE);
        keyboardView.setVisibility(View.VISIBLE);
        editorKeysShown = false;
        gridContainer.removeView(emojiGrid);
        topBar.setVisibility(View.GONE);
        prefsEditor = prefs.edit();
        prefsEditor.putInt("layout", AppSettings.layoutType);
        prefsEditor.commit();
        if (!capsLocked && AppSettings.capsEnabled) {
            composing = false;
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
        capsLocked = false;
        AppSettings.layoutType = 2;
        onKey(-2830, new int []{-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1});

        bottomBar.setVisibility(View.GONE);
        keyboardView.setVisibility(View.VISIBLE);
        editorKeysShown = false;
        gridContainer.removeView(emojiGrid);
        topBar.setVisibility(View.GONE);
        prefsEditor = prefs.edit();
        prefsEditor.putInt("layout", AppSettings.layoutType);
        prefsEditor.commit();
        if (!capsLocked && AppSettings.capsEnabled) {
            composing = false;
            capitalNext = false;
            onKey(-1, new int[]{-1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1});
        }
        Animation anim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fadein);
        keyboardView.setAnimation(anim);
    }

    public void switchToLayout3() {
        capsLocked = false;
        AppSettings.layoutType = 3;
        onKey(-2830, new int []{-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1});

        bottomBar.setVisibility(View.GONE);
        keyboardView.setVisibility(View.VISIBLE);
        editorKeysShown = false;
        gridContainer.removeView(emojiGrid);
        topBar.setVisibility(View.GONE);
        prefsEditor = prefs.edit();
        prefsEditor.putInt("layout", AppSettings.layoutType);
        prefsEditor.commit();
        if (!capsLocked && AppSettings.capsEnabled) {
            composing = false;
            capitalNext = false;
            onKey(-1, new int[]{-1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1});
        }
        Animation anim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fadein);
        keyboardView.setAnimation(anim);
    }

    public void switchToLayout4() {
        capsLocked = false;
        AppSettings.layoutType = 4;
        onKey(-2830, new int []{-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1});

        bottomBar.setVisibility(View.GONE);
        keyboardView.setVisibility(View.VISIBLE);
        editorKeysShown = false;
        gridContainer.removeView(emojiGrid);
        topBar.setVisibility(View.GONE);
        prefsEditor = prefs.edit();
        prefsEditor.putInt("layout", AppSettings.layoutType);
        prefsEditor.commit();
        if (!capsLocked && AppSettings.capsEnabled) {
            composing = false;
            capitalNext = false;
            onKey(-1, new int[]{-1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1});
        }
        Animation anim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fadein);
        keyboardView.setAnimation(anim);
    }

    /**
     * Picks a resource and builds a new KeyboardLayout, for example emailLayout false, layoutType 3
     * and language 5 load capsOnRightLayouts[5]. With emailLayout false and a layoutType outside 0 to
     * 4, no branch runs and the previous keyboard stays in place while its icons are reset below.
     */
    public void loadCapsLockKeyboard() {
        capitalNext = false;
        if (emailLayout) {
            currentKeyboard = new KeyboardLayout(this, KeyboardLayouts.emailLayouts[(AppSettings.layoutType)], currentMode, 0);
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
                // This code and KEYCODE_SHIFT share shiftOnIcon, just as KEYCODE_DELETE and -2264
                // share deleteIcon.
                case -978903:
                    key.icon = shiftOnIcon;
                    break;
                case Keyboard.KEYCODE_SHIFT:
                    key.icon = shiftOnIcon;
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
     * switchToLayout0, not refreshKeyboard, so the tool bar and emailLayout are left alone.
     */
    public void selectLayout(int index) {
        // The pick returns to the keys, leaving the menu and the layout popup as their own
        // return branches do, so the next Menu or Emoji tap opens its panel.
        menuOpen = false;
        keysHidden = false;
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

	/*
	 * An Android input-method service that builds a themed soft keyboard from stored settings and
	 * handles its key and shake callbacks. onCreateInputView resets per-session state, reads the theme
	 * index from shared preferences, and tints the shift, space, enter and delete icons in that
	 * theme's text color. It then inflates the theme's layout, applies an optional user background
	 * image for the current orientation, puts icons on the special keys of currentKeyboard, and makes
	 * this service the listener of both keyboard views. Much state is static or kept in AppSettings,
	 * including the finished input view, so other code reads it from there. onDestroy releases the
	 * voice helper and stops shake listening.
	 */

	/**
	 * Called by the framework to build the keyboard view, and again whenever the view must be
	 * rebuilt, so every piece of session state is reset here rather than in field initializers.
	 */
	@Override
	public View onCreateInputView() {
		AppSettings.loadPreferences(this);
		// On API level 16 or newer, symbolMode starts out true; on older releases it keeps its
		// earlier value.
		if (Build.VERSION.SDK_INT >= 16) {
			symbolMode = true;
		}

		// The dictionary file is read only while AppSettings holds no words, so later rebuilds
		// reuse the words already loaded.
		if (AppSettings.dictionaryWords.size() < 1) {
			loadDictionaryFile();
		}
		// Static state shared with other code is reset here, so a rebuilt view never carries over
		// caps lock, composing text or recent emojis from before.
		recentEmojis = null;
		recentEmojis = new ArrayList<String>();

		enabled = true;
		pendingRestore = false;
		filterReset = false;
		emailLayout = false;
		capsOn = false;
		emailField = false;

		computeKeyboardHeight();
		editorKeysShown = false;
		menuOpen = false;
		keysHidden = false;
		deleteHeld = false;
		wordInProgress = false;
		composingText = "";

		AppSettings.hasSuggestions = true;

		candidatesShown = false;
		composingText2 = "";
		int theme = 0;

		// The null check keeps one preferences instance and its editor across rebuilds instead of
		// creating a new pair every time.
		if (prefs == null) {
			prefs = PreferenceManager.getDefaultSharedPreferences(this);
			prefsEditor = prefs.edit();

		}

		this.loadKeyboardMode();
		// The theme index, default 0, picks the icon arrays, the text color and the layout below;
		// for example a stored 3 selects shiftOffIcons[3] and textColors[3].
		theme = prefs.getInt("theme_no", 0);

		// Preferences are loaded a second time, now with the application context, after
		// loadKeyboardMode has run.
		AppSettings.loadPreferences(getApplicationContext());
		columnCount = theme;
		AppSettings.themeNo = theme;

		shiftOffIcon = getResources().getDrawable(shiftOffIcons[theme]);

		shiftOnIcon = getResources().getDrawable(shiftOnIcons[theme]);

		iconSpace = getResources().getDrawable(spaceIcons[theme]);
		doneIcon = getResources().getDrawable(enterIcons[theme]);
		deleteIcon = getResources().getDrawable(backIcons[theme]);

		// These two icons always come from index 7, whatever the theme, and unlike the icons above
		// they are not tinted.
		defaultDeleteIcon = getResources().getDrawable(backIcons[7]);
		defaultSpaceIcon = getResources().getDrawable(spaceIcons[7]);

		emojiIcon = getResources().getDrawable(R.drawable.emojipressxml);

		templateIcon = getResources().getDrawable(R.drawable.btntemplatepressxml);

		iconSearch = getResources().getDrawable(R.drawable.searchpressxml);
		iconTheme = getResources().getDrawable(R.drawable.themepressxml);
		closeIcon = getResources().getDrawable(R.drawable.closepressxml);
		artIcon = getResources().getDrawable(R.drawable.artpressxml10);

		// SRC_IN keeps each icon's shape (its alpha) and fills it with the theme's text color, so
		// one set of artwork can take any color string that Color.parseColor accepts.
		shiftOnIcon.setColorFilter(new PorterDuffColorFilter(Color
				.parseColor(AppSettings.textColors[theme]),
				PorterDuff.Mode.SRC_IN));
		shiftOffIcon.setColorFilter(new PorterDuffColorFilter(Color
				.parseColor(AppSettings.textColors[theme]),
				PorterDuff.Mode.SRC_IN));

		doneIcon.setColorFilter(new PorterDuffColorFilter(Color
				.parseColor(AppSettings.textColors[theme]),
				PorterDuff.Mode.SRC_IN));
		iconSpace.setColorFilter(new PorterDuffColorFilter(Color
				.parseColor(AppSettings.textColors[theme]),
				PorterDuff.Mode.SRC_IN));
		deleteIcon.setColorFilter(new PorterDuffColorFilter(Color
				.parseColor(AppSettings.textColors[theme]),
				PorterDuff.Mode.SRC_IN));

		keyViews = new HashMap<Keyboard.Key, View>();

		selectionMode = false;
		AppSettings.initLanguageListAdapter(this);

		this.inSymbolMode = false;
		// each theme has its own layout file
		switch (theme) {
		// Each case inflates its own layout but looks up the same view ids, so every theme layout
		// must contain them; the code after the switch uses contentsLayout, keyboardView and the
		// editor view without null checks.
		case 0:
			capitalNext = false;
			inputView = getLayoutInflater().inflate(R.layout.keyboard_view,
					null);

			topBar = (LinearLayout) inputView.findViewById(R.id.rl_headertext);

			contentsLayout = (RelativeLayout) inputView
					.findViewById(R.id.contents);

			gridContainer = (RelativeLayout) inputView
					.findViewById(R.id.contents1);

			keyboardView = (MyKeyboardControlView) inputView
					.findViewById(R.id.keyboard);

			emojiHeartButton = (ImageButton) inputView
					.findViewById(R.id.btn_emoji_heart);

			bottomBar = (LinearLayout) inputView.findViewById(R.id.keyboardly);
			bindViews(inputView);
			setupEmojiTabs(theme);

			break;
		case 1:
			capitalNext = false;
			inputView = getLayoutInflater().inflate(R.layout.keyboard1_view,
					null);

			topBar = (LinearLayout) inputView.findViewById(R.id.rl_headertext);

			contentsLayout = (RelativeLayout) inputView
					.findViewById(R.id.contents);

			gridContainer = (RelativeLayout) inputView
					.findViewById(R.id.contents1);

			keyboardView = (MyKeyboardControlView) inputView
					.findViewById(R.id.keyboard);

			bottomBar = (LinearLayout) inputView.findViewById(R.id.keyboardly);

			emojiHeartButton = (ImageButton) inputView
					.findViewById(R.id.btn_emoji_heart);

			bindViews(inputView);
			setupEmojiTabs(theme);

			break;
		case 2:
			capitalNext = false;
			inputView = getLayoutInflater().inflate(R.layout.keyboard2_view,
					null);
			topBar = (LinearLayout) inputView.findViewById(R.id.rl_headertext);

			contentsLayout = (RelativeLayout) inputView
					.findViewById(R.id.contents);

			gridContainer = (RelativeLayout) inputView
					.findViewById(R.id.contents1);

			bottomBar = (LinearLayout) inputView.findViewById(R.id.keyboardly);

			keyboardView = (MyKeyboardControlView) inputView
					.findViewById(R.id.keyboard);

			emojiHeartButton = (ImageButton) inputView
					.findViewById(R.id.btn_emoji_heart);

			bindViews(inputView);
			setupEmojiTabs(theme);

			break;
		case 3:
			capitalNext = false;
			inputView = getLayoutInflater().inflate(R.layout.keyboard3_view,
					null);
			topBar = (LinearLayout) inputView.findViewById(R.id.rl_headertext);

			contentsLayout = (RelativeLayout) inputView
					.findViewById(R.id.contents);

			gridContainer = (RelativeLayout) inputView
					.findViewById(R.id.contents1);

			bottomBar = (LinearLayout) inputView.findViewById(R.id.keyboardly);

			keyboardView = (MyKeyboardControlView) inputView
					.findViewById(R.id.keyboard);

			emojiHeartButton = (ImageButton) inputView
					.findViewById(R.id.btn_emoji_heart);

			bindViews(inputView);
			setupEmojiTabs(theme);

			break;
		case 4:
			capitalNext = false;
			inputView = getLayoutInflater().inflate(R.layout.keyboard4_view,
					null);

			topBar = (LinearLayout) inputView.findViewById(R.id.rl_headertext);

			contentsLayout = (RelativeLayout) inputView
					.findViewById(R.id.contents);

			gridContainer = (RelativeLayout) inputView
					.findViewById(R.id.contents1);

			bottomBar = (LinearLayout) inputView.findViewById(R.id.keyboardly);

			keyboardView = (MyKeyboardControlView) inputView
					.findViewById(R.id.keyboard);

			emojiHeartButton = (ImageButton) inputView
					.findViewById(R.id.btn_emoji_heart);

			bindViews(inputView);
			setupEmojiTabs(theme);

			break;
		case 5:
			capitalNext = false;
			inputView = getLayoutInflater().inflate(R.layout.keyboard5_view,
					null);
			topBar = (LinearLayout) inputView.findViewById(R.id.rl_headertext);

			contentsLayout = (RelativeLayout) inputView
					.findViewById(R.id.contents);

			gridContainer = (RelativeLayout) inputView
					.findViewById(R.id.contents1);

			bottomBar = (LinearLayout) inputView.findViewById(R.id.keyboardly);

			keyboardView = (MyKeyboardControlView) inputView
					.findViewById(R.id.keyboard);

			emojiHeartButton = (ImageButton) inputView
					.findViewById(R.id.btn_emoji_heart);

			bindViews(inputView);
			setupEmojiTabs(theme);

			break;
		case 6:
			capitalNext = false;
			inputView = getLayoutInflater().inflate(R.layout.keyboard6_view,
					null);

			topBar = (LinearLayout) inputView.findViewById(R.id.rl_headertext);

			contentsLayout = (RelativeLayout) inputView
					.findViewById(R.id.contents);

			gridContainer = (RelativeLayout) inputView
					.findViewById(R.id.contents1);

			bottomBar = (LinearLayout) inputView.findViewById(R.id.keyboardly);

			keyboardView = (MyKeyboardControlView) inputView
					.findViewById(R.id.keyboard);

			emojiHeartButton = (ImageButton) inputView
					.findViewById(R.id.btn_emoji_heart);

			bindViews(inputView);
			setupEmojiTabs(theme);

			break;
		case 7:
			capitalNext = false;
			inputView = getLayoutInflater().inflate(R.layout.keyboard7_view,
					null);
			topBar = (LinearLayout) inputView.findViewById(R.id.rl_headertext);

			contentsLayout = (RelativeLayout) inputView
					.findViewById(R.id.contents);

			gridContainer = (RelativeLayout) inputView
					.findViewById(R.id.contents1);

			keyboardView = (MyKeyboardControlView) inputView
					.findViewById(R.id.keyboard);

			bottomBar = (LinearLayout) inputView.findViewById(R.id.keyboardly);

			emojiHeartButton = (ImageButton) inputView
					.findViewById(R.id.btn_emoji_heart);

			bindViews(inputView);
			setupEmojiTabs(theme);

			break;
		case 8:
			capitalNext = false;
			inputView = getLayoutInflater().inflate(R.layout.keyboard8_view,
					null);
			topBar = (LinearLayout) inputView.findViewById(R.id.rl_headertext);

			contentsLayout = (RelativeLayout) inputView
					.findViewById(R.id.contents);

			gridContainer = (RelativeLayout) inputView
					.findViewById(R.id.contents1);

			keyboardView = (MyKeyboardControlView) inputView
					.findViewById(R.id.keyboard);

			bottomBar = (LinearLayout) inputView.findViewById(R.id.keyboardly);

			emojiHeartButton = (ImageButton) inputView
					.findViewById(R.id.btn_emoji_heart);
			bindViews(inputView);
			setupEmojiTabs(theme);

			break;
		default:
			break;
		}

		// a user-chosen background image, stored separately per orientation
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {

			// The background image is read from the app's private files directory, with a separate
			// file for portrait and landscape, so each orientation can have its own picture.
			Bitmap bitmap_portrait = BitmapFactory
					.decodeFile(getFilesDir().getAbsolutePath()
							+ "/keyboard_image.png");

			// decodeFile returns null when the file is missing or cannot be decoded, and the
			// layout then keeps the background from its XML.
			if (bitmap_portrait != null) {
				contentsLayout.setBackgroundDrawable(new

				BitmapDrawable(bitmap_portrait));
			}

		} else {

			Bitmap bitmap_landscape = BitmapFactory
					.decodeFile(getFilesDir().getAbsolutePath()
							+ "/keyboard_image_land.png");

			if (bitmap_landscape != null) {
				contentsLayout.setBackgroundDrawable(new

				BitmapDrawable(bitmap_landscape));
			}

		}

		// The editor keyboard is looked up only after the switch, so it must be present in every
		// theme layout.
		editorKeyboardView = (EditorViewKeyboard) inputView.findViewById(R.id.keyboardEditor);

		// currentKeyboard is never assigned in this method, so it must already hold a keyboard by
		// this point.
		List<Keyboard.Key> l = currentKeyboard.getKeys();

		for (Keyboard.Key k : l) {
			// Icons are chosen by the key's first code; parsing its decimal string gives back the
			// same int, e.g. codes[0] of -5 becomes "-5" and then -5, which selects deleteIcon.
			switch (Integer.parseInt("" + k.codes[0])) {
			// Keys with these two codes share the delete and shift-off icons.
			case -2264:
				k.icon = deleteIcon;
				break;
			case -978903:
				k.icon = shiftOffIcon;
				break;
			case -1: // shift
				k.icon = shiftOffIcon;
				break;
			case 32: // space
				k.icon = iconSpace;
				break;
			case -4: // done
				k.icon = doneIcon;
				break;
			case -5: // delete
				k.icon = deleteIcon;
				break;
			}

		}

		// An empty BitmapDrawable draws nothing, so the keyboard view has no background of its
		// own.
		keyboardView.setBackgroundDrawable(new BitmapDrawable());
		keyboardView.setKeyboard(currentKeyboard);

		// Key previews are turned off on both views.
		editorKeyboardView.setPreviewEnabled(false);
		keyboardView.setPreviewEnabled(false);

		// Both views report to this same service, so a key press on either one goes through the
		// same listener callbacks.
		keyboardView.setOnKeyboardActionListener(this);
		editorKeyboardView.setOnKeyboardActionListener(this);

		editorKeyboardView.invalidate();
		keyboardView.invalidate();

		// The finished view is published in AppSettings, so other code can reach it.
		AppSettings.keyboardView = inputView;
		return inputView;

	}

	/**
	 * The superclass runs first, and then this service's own resources are released.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		// voiceIme is checked for null because this method never creates it.
		if (voiceIme != null) {
			voiceIme.unregister(this);
		}
		// Listening is stopped only if it is active, so the shake detector is not stopped twice.
		if (ShakeDetector.isListening()) {
			ShakeDetector.stopListening();
		}

		// Clears the per-instance composing text; the static composingText2 is left unchanged.
		composingText = "";

	}

	/**
	 * The framework asks this to decide whether the input view should be shown.
	 */
	@Override
	public boolean onEvaluateInputViewShown() {

		// inputView stays null until onCreateInputView has run.
		if (inputView != null) {
			if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
				Bitmap bitmap_portrait = BitmapFactory
						.decodeFile(getFilesDir().getAbsolutePath()
								+ "/keyboard_image.png");

				if (bitmap_portrait != null) {
				}
			} else {
				Bitmap bitmap_landscape = BitmapFactory
						.decodeFile(getFilesDir().getAbsolutePath()
								+ "/keyboard_image_land.png");

				if (bitmap_landscape != null) {
				}
			}
		}

		// Whether the keyboard is shown is always left to the superclass.
		return super.onEvaluateInputViewShown();

	}

	/**
	 * Called when the keyboard is hidden; shake listening, started in onStartInputView, stops.
	 */
	@Override
	public void onFinishInputView(boolean finishingInput) {
		super.onFinishInputView(finishingInput);
		if (ShakeDetector.isListening())
			ShakeDetector.stopListening();
	}

	/**
	 * Called when input to a field ends; this only logs under the tag "main" and then hands over
	 * to the superclass.
	 */
	@Override
	public void onFinishInput() {
		Log.d("main", "finish input");

		super.onFinishInput();
	}

	/*
	 * Handles every key press of a soft keyboard running as an Android InputMethodService. onKey takes
	 * the key's primary code and either switches between letter, number and symbol layouts, runs shift
	 * or caps lock, deletes text (an emoji surrogate pair is removed as a unit), runs the editor
	 * action for Enter, opens or closes the emoji grid, moves or selects text for the cursor-panel
	 * codes, or commits an ordinary character. Layout and shift state lives in instance fields such as
	 * currentKeyboard, capitalNext, composing and capsLocked, and is mirrored into static AppSettings
	 * flags. Typed characters are also collected in the static composingText2, which filters
	 * wordAdapter while the candidate container is visible. Several branches toggle shift by calling
	 * onKey(-1, ...) recursively, so changing the shift branch also changes delete, layout return,
	 * panel close, ".com" and letter handling.
	 */

    /**
     * Dispatches one key press by its primary code; keyCodes is never read, which lets the
     * recursive shift calls pass a dummy array. Every call first records the code, closes the
     * emoji grid, shows the keyboard and hides the top bar. When AppSettings.swallowNextKey is set,
     * the key does nothing except repaint the keys and clear the flag, so exactly one press is
     * swallowed.
     */
    @Override
    @SuppressLint("NewApi")
    public void onKey(int primaryCode, int[] keyCodes) {

        // The raw code of every press, including the recursive shift toggles, is stored in the
        // shared settings.
        AppSettings.releasedKeyCode = primaryCode;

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
        if (!AppSettings.swallowNextKey) {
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

                    loadCapsLockKeyboard();
                    if (languageHasCase()) {
                        AppSettings.shifted = true;
                        keyboardView.setShifted(true);
                    }
                    keyboardView.invalidate();
                    capitalNext = true;
                    composing = true;
                    capsLocked = true;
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

                    // Deleting brings the tool bar back in place of suggestionBar with a fresh
                    // empty candidate list; Enter and the emoji button use the same step.
                    if (toolBar.getVisibility() == View.GONE) {
                        suggestionBar.setVisibility(View.GONE);
                        candidateWords = null;
                        candidateWords = new ArrayList<String>();
                        suggestionStrip.setAdapter(AppSettings.createWordAdapter(this.getApplicationContext(), candidateWords, columnCount, suggestionStrip.getWidth()));
                        toolBar.setVisibility(View.VISIBLE);
                    }

                    // Word-delete mode: one call removes currentWord plus one more character (for
                    // currentWord "lo" that is 3 characters) and returns, so none of the
                    // per-character logic below runs. Any exception here, for example trimming
                    // composingText2 by more than its length, is swallowed.
                    if (swipedWordCommitted) {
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
                                    && languageHasCase()
                                    && !capsLocked) {
                                capitalNext = true;
                                composing = false;
                                AppSettings.shifted = true;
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
                    // fails into its catch, which clears AppSettings.swallowNextKey.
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
                            char charBeforeCursor = ic.getTextBeforeCursor(1, 0).charAt(0);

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
                            if (Character.isLetter(charBeforeCursor)) {
                                Log.d("main", "isLetter");
                                isSur = false;
                            } else if (Character.isISOControl(charBeforeCursor)) {
                                Log.d("main", "isIsoCHar");
                                isSur = false;
                            } else if (Character.isDigit(charBeforeCursor)) {
                                Log.d("main", "isDigit");
                                isSur = false;
                            } else if (Character.isHighSurrogate(charBeforeCursor)) {
                                Log.d("main", "isHigh Surrigate");
                                isSur = false;
                            } else if (Character.isDefined(charBeforeCursor)) {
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
                                    if (!capsLocked && !this.inSymbolMode) {

                                        // The field text is read again after the deletion, and it
                                        // is passed with the deleted character so checkAutoShift
                                        // can decide whether shift should come back on; caps lock
                                        // and symbol layouts skip this.
                                        if (AppSettings.capsEnabled) {
                                            String text;

                                            CharSequence temp = ic.getExtractedText(new ExtractedTextRequest(), 0).text;
                                            text = temp.toString();
                                            checkAutoShift(text, charBeforeCursor);
                                        }
                                    }

                                    break;

                            }
                        }

                    } catch (Exception e) {

                        // Any failure while deleting clears the swallow flag, so the next press is
                        // processed normally.
                        AppSettings.swallowNextKey = false;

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
                            capsLocked = false;
                            // Turning shift on loads the shifted layout and sets composing to
                            // false, so the next capital letter schedules the release; turning it
                            // off restores the plain layout and sets composing to true.
                            capitalNext = !capitalNext;
                            if (capitalNext) {
                                loadShiftedKeyboard();
                                composing = false;
                                keyboardView.invalidateAllKeys();
                            } else {
                                updateKeyboard();
                                composing = true;
                                keyboardView.invalidateAllKeys();
                            }
                        }

                        // The shift indicator and AppSettings.shifted are updated only on
                        // letter layouts; other layouts rely on the layout reload above.
                        if (languageHasCase()) {
                            if (capitalNext) {
                                composing = false;
                                AppSettings.shifted = true;
                            } else {
                                AppSettings.shifted = false;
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
                            if (languageHasCase()) {
                                AppSettings.shifted = false;

                                keyboardView.setShifted(false);
                            }
                            capitalNext = false;

                            composing = true;
                            capsLocked = false;
                            keyboardView.invalidate();
                            keyboardView.invalidateAllKeys();

                        } else {
                            // Caps lock on: same state as code -978903, with composing true so
                            // typed letters never release shift, and capsLocked true so the
                            // auto-shift steps stay out of the way.
                            capsOn = true;
                            loadCapsLockKeyboard();
                            if (languageHasCase()) {
                                AppSettings.shifted = true;
                                keyboardView.setShifted(true);
                            }
                            capitalNext = true;

                            composing = true;
                            capsLocked = true;

                            keyboardView.invalidate();
                        }
                    }
                    break;

                // Enter: runs the field's editor action when it declares one, otherwise sends an
                // Enter key event. The same mask rule as in delete applies, so a field with
                // IME_FLAG_NO_ENTER_ACTION gets a plain Enter.
                case -4:
                    AppSettings.hasSuggestions = true;
                    if (toolBar.getVisibility() == View.GONE) {
                        suggestionBar.setVisibility(View.GONE);
                        candidateWords = null;
                        candidateWords = new ArrayList<String>();
                        suggestionStrip.setAdapter(AppSettings.createWordAdapter(this.getApplicationContext(), candidateWords, columnCount, suggestionStrip.getWidth()));
                        toolBar.setVisibility(View.VISIBLE);
                    }

                    switch (getCurrentInputEditorInfo().imeOptions
                            & (EditorInfo.IME_MASK_ACTION | EditorInfo.IME_FLAG_NO_ENTER_ACTION)) {
                        case EditorInfo.IME_ACTION_DONE:
                            ic.performEditorAction(EditorInfo.IME_ACTION_DONE);
                            break;

                        case EditorInfo.IME_ACTION_GO:
                            // When AppSettings.isSearchOpen is set, Go opens a web search for the
                            // whole field text instead of running the field's action: an existing
                            // search activity is finished first, and the query is URL-encoded.
                            if (AppSettings.isSearchOpen) {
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
                            // The Enter key is sent as a key-down and a key-up event.
                            ic.sendKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN,
                                    KeyEvent.KEYCODE_ENTER));
                            ic.sendKeyEvent(new KeyEvent(KeyEvent.ACTION_UP,
                                    KeyEvent.KEYCODE_ENTER));
                            // After a new line, shift is turned on for the first letter unless
                            // caps lock is active; lastWord is reset.
                            if (!capsLocked) {
                                if (AppSettings.capsEnabled) {
                                    composing = false;
                                    capitalNext = true;
                                    lastWord = "";
                                    loadShiftedKeyboard();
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
                        if (capsLocked) {
                            loadCapsLockKeyboard();
                            composing = true;
                            capitalNext = true;
                        }
                        String textBeforeCursor = getCurrentInputConnection()
                                .getTextBeforeCursor(1, 0).toString();
                        char charBeforeCursor = textBeforeCursor.charAt(0);
                        if (Character.isLetter(charBeforeCursor)
                                && Character.isUpperCase(charBeforeCursor)
                                && !capsLocked
                                && AppSettings.capsEnabled) {
                            composing = false;
                            capitalNext = false;
                            onKey(-1, new int[]{-1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1});
                        }
                    } catch (Exception e) {
                        if (!capsLocked) {
                            capitalNext = true;
                            composing = false;

                            loadShiftedKeyboard();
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
                        if (capsLocked) {
                            loadCapsLockKeyboard();
                            composing = true;
                            capitalNext = true;
                        }
                        String textBeforeCursor = getCurrentInputConnection()
                                .getTextBeforeCursor(1, 0).toString();
                        char charBeforeCursor = textBeforeCursor.charAt(0);
                        if (Character.isLetter(charBeforeCursor)
                                && Character.isUpperCase(charBeforeCursor)
                                && !capsLocked
                                && AppSettings.capsEnabled) {
                            composing = false;
                            capitalNext = false;
                            onKey(-1, new int[]{-1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1});
                        }
                    } catch (Exception e) {
                        if (!capsLocked) {
                            capitalNext = true;
                            composing = false;

                            loadShiftedKeyboard();
                        }
                    }

                    break;

                // Emoji button, toggled by keysHidden. Opening hides the candidate container
                // and the other panels, shows the top bar (hidden at the start of onKey), loads
                // page 0 of the people emojis, hides the keyboard and adds the grid back with a
                // fade-in.
                case -5000:// BUTTON EMOJI
                    enabled = true;
                    candidateContainer.setVisibility(View.GONE);
                    filterReset = false;
                    if (!keysHidden) {
                        keysHidden = true;
                        candidatesShown = true;
                        // Reset search
                        AppSettings.hasSuggestions = true;
                        if (toolBar.getVisibility() == View.GONE) {
                            suggestionBar.setVisibility(View.GONE);
                            candidateWords = null;
                            candidateWords = new ArrayList<String>();
                            suggestionStrip.setAdapter(AppSettings.createWordAdapter(this.getApplicationContext(), candidateWords, columnCount, suggestionStrip.getWidth()));
                            toolBar.setVisibility(View.VISIBLE);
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
                        keysHidden = false;
                        candidatesShown = false;
                        keyboardView.setAnimation(AnimationUtils
                                .loadAnimation(getApplicationContext(), R.anim.fadein));
                        if (editorKeysShown) {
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
                        if (!selectionMode) {

                            selectionMode = true;
                            getCurrentInputConnection().sendKeyEvent(new KeyEvent(
                                    KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_SHIFT_LEFT));


                            Toast.makeText(getApplicationContext(), "on", 100).show();


                        } else {
                            if (selectionMode) {
                                selectionMode = false;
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

                        if (!selectionMode) {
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
                            selectionMode = true;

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
                        if (!selectionMode) {

                            getCurrentInputConnection().setSelection(0, 0);
                        } else {

                            selectionMode = true;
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
                        selectionMode = false;
                        getCurrentInputConnection().clearMetaKeyStates(KeyEvent.META_SHIFT_ON | KeyEvent.META_SYM_ON);
                        extraPanel.setVisibility(View.GONE);
                        extraPanel.removeAllViews();
                        customTextPad.setVisibility(View.GONE);
                        bottomBar.setVisibility(View.GONE);
                        keyboardView.setVisibility(View.VISIBLE);
                        editorKeysShown = false;
                        loadKeyboardMode();
                        keyboardView.setKeyboard(currentKeyboard);
                        keyboardView.setAnimation(AnimationUtils
                                .loadAnimation(getApplicationContext(), R.anim.fadein));
                        textPadOpen = false;
                        panelOpen = false;
                        candidatesShown = false;
                        if (languageHasCase()) {
                            AppSettings.shifted = false;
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
                        selectionMode = false;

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
                        selectionMode = false;
                        getCurrentInputConnection().clearMetaKeyStates(KeyEvent.META_SHIFT_ON | KeyEvent.META_SYM_ON);

                        InputConnection ic1 = getCurrentInputConnection();
                        ExtractedText extracted = ic1.getExtractedText(new ExtractedTextRequest(), 0);
                        int start = extracted.selectionStart;
                        int end = extracted.selectionEnd;
                        ic1.setSelection(start + 5, 0);
                        keyViews.clear();
                    } catch (Exception c) {
                    }
                    break;
                // Backspace from the cursor panel: shows the tool bar, leaving its adapter as
                // it is, and sends KEYCODE_DEL (67).
                case -2264:
                    try {
                        keyboardView.setVisibility(View.GONE);
                        if (toolBar.getVisibility() == View.GONE) {
                            suggestionBar.setVisibility(View.GONE);
                            toolBar.setVisibility(View.VISIBLE);
                        }
                        selectionMode = false;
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
                        selectionMode = false;
                        getCurrentInputConnection().clearMetaKeyStates(KeyEvent.META_SHIFT_ON | KeyEvent.META_SYM_ON);

                        this.getCurrentInputConnection().performContextMenuAction(
                                android.R.id.cut);
                    } catch (Exception e) {
                    }
                    break;
                case -2262:
                    try {
                        keyboardView.setVisibility(View.GONE);
                        selectionMode = false;
                        getCurrentInputConnection().clearMetaKeyStates(KeyEvent.META_SHIFT_ON | KeyEvent.META_SYM_ON);

                        this.getCurrentInputConnection()
                                .performContextMenuAction(android.R.id.paste);
                    } catch (Exception e) {
                    }
                    break;
                case -2260:
                    try {
                        keyboardView.setVisibility(View.GONE);
                        selectionMode = false;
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
                        ExtractedText extracted = ic.getExtractedText(new ExtractedTextRequest(), InputConnection.GET_EXTRACTED_TEXT_MONITOR);
                        ic.setSelection(0, extracted.text.length());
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
                    // Any ordinary key: hides the keyboard while the editor keys show, then commits the
                    // character, upper-cased if shift is on, unless AppSettings.swipeDetected is
                    // set.
                    if (editorKeysShown) {
                        keyboardView.setVisibility(View.GONE);
                    }

                    if (filterReset) {
                        composingText2 = "";
                        filterReset = false;
                    }
                    if (emailLayout) {
                        AppSettings.swipeDetected = false;
                    }

                    if (forceCommit) {
                        AppSettings.swipeDetected = false;

                    }
                    // The cast keeps only the low 16 bits, so a code above 0xFFFF does not arrive
                    // as its full code point.
                    char code = (char) primaryCode;
                    deleteTracked = false;

                    // Capital path: only letters are upper-cased, so a digit typed while shift is
                    // on goes to the normal path and leaves shift pending.
                    if (Character.isLetter(code) && capitalNext) {
                        code = Character.toUpperCase(code);

                        if (!AppSettings.swipeDetected) {
                            ic.commitText(String.valueOf(code), 1);
                            keyboardView.gestureActive = false;
                        }

                        // First letter after a one-shot shift: composing is set true at once, so
                        // letters typed before the delayed task runs do not schedule another
                        // release. The delay is 800 ms on layout type 1 and 0 otherwise, or always
                        // 0 under caps lock.
                        if (!composing) {
                            int delay = (AppSettings.layoutType == 1 && !capsLocked) ? 800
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
                                        if (languageHasCase()) {
                                            updateKeyboard();
                                            capitalNext = false;
                                            AppSettings.shifted = false;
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
                        if (wordAdapter != null && candidateContainer.getVisibility() == View.VISIBLE && !AppSettings.swipeDetected) {
                            composingText2 += code;
                            wordAdapter.getFilter().filter("" + composingText2);
                        }

                    } else {
                        // normal key

                        if (!AppSettings.swipeDetected) {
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
                            AppSettings.shifted = true;

                            composing = false;
                            loadShiftedKeyboard();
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
            AppSettings.swallowNextKey = false;
        }
    }

	/*
	 * An input method service that picks a key layout and suggestion behavior from each focused
	 * field's input type, then offers word suggestions in two ways. A swipe is resolved on key release
	 * by a predictor that matches words on the first and last keys and the recorded path, and typed
	 * prefixes are looked up by a separate task. Both run the lookup on a worker thread and hand the
	 * result to the UI thread, which fills the horizontal suggestion strip. State is shared through
	 * instance fields such as currentWord and candidateWords and through static AppSettings values
	 * such as the key codes, swipe path and swipeDetected. onStartInputView resets word, caps and
	 * numeric state for every new field before any key handling reads it.
	 */

	@SuppressLint("NewApi")
	@Override
	public void onStartInputView(EditorInfo info, boolean restarting) {
		super.onStartInputView(info, restarting);
		this.wordStarted = false;
		this.numericInput = false;

		if(voiceIme != null)
		{
			voiceIme.onStartInputView();
		}
		// Shake listening starts only on devices that report an accelerometer, and any key-up in
		// onKeyUp or hiding the keyboard stops it again.
		boolean hasAccel = ShakeDetector.hasAccelerometer(this);
		
		if(hasAccel)
		ShakeDetector.startListening(this);
		
		Log.d("main", "start inpitview");

		// The input view is rebuilt for every new field unless the emoji panel is showing.
		if (!emojiVisible) {
			setInputView(onCreateInputView());
			emojiVisible = false;
		}

		emailField = false;
		emailLayout = false;
		
		updateSpeechState();

		// The class and the variation come from separate masks. For an email field, inputType is
		// TYPE_CLASS_TEXT (0x1) plus TYPE_TEXT_VARIATION_EMAIL_ADDRESS (0x20), which is 0x21. The
		// class mask yields 0x1 and the variation mask yields 0x20.
		int inputType = info.inputType;
		int v = info.inputType & InputType.TYPE_MASK_VARIATION;
		switch (inputType & InputType.TYPE_MASK_CLASS) {
		case InputType.TYPE_CLASS_TEXT:
			if (v == InputType.TYPE_TEXT_VARIATION_PASSWORD || 
					v == InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD) {
				this.suggestionsEnabled = false;
				this.voiceAvailable = false;
				emailLayout = false;
			}
			
			if(v ==InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS ) {
				this.voiceAvailable = false;
				// Only language index 0 gets the custom email layout, built from the configured
				// layoutType resource with a final argument of 1. The other languages keep the
				// current keyboard and only lose suggestions.
				if(AppSettings.currentLanguage==0){
					emailLayout = true; 
					this.emailField = true;
					currentKeyboard = new KeyboardLayout(
							getApplicationContext(),
							KeyboardLayouts.emailLayouts[AppSettings.layoutType],
							currentMode, 1);
					keyboardView.setKeyboard(currentKeyboard);
				}
				
				this.suggestionsEnabled = false;
			} else if (v == InputType.TYPE_TEXT_VARIATION_URI) {
				
				this.suggestionsEnabled = false;
				emailLayout = false;

			} else if (v != InputType.TYPE_TEXT_VARIATION_SHORT_MESSAGE) {
				if (v == InputType.TYPE_TEXT_VARIATION_FILTER) {
					this.suggestionsEnabled = false;
					emailLayout = false;
				} else if (v == InputType.TYPE_TEXT_VARIATION_WEB_EDIT_TEXT
						&& (info.inputType & InputType.TYPE_TEXT_FLAG_AUTO_CORRECT) == 0) {
				}
			}
			
			// These flag checks run after the variation checks, so NO_SUGGESTIONS or AUTO_COMPLETE
			// turn suggestions off whatever the variation.
			if ((info.inputType & InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS) != 0) {
				this.suggestionsEnabled = false;
				emailLayout = false;
			}
			if ((info.inputType & InputType.TYPE_TEXT_FLAG_AUTO_CORRECT) == 0
					&& (info.inputType & InputType.TYPE_TEXT_FLAG_MULTI_LINE) == 0) {
			}

			if ((info.inputType & InputType.TYPE_TEXT_FLAG_AUTO_COMPLETE) != 0) {
				this.suggestionsEnabled = false;
				emailLayout = false;
				hideGestureTrail = isFullscreenMode();
			}
			
			// Either the package-qualified option or the short "nm" key clears voiceAvailable.
			if(AppSettings.hasPrivateImeOption(getApplicationContext().getPackageName(), "noMicrophoneKey", info)
					|| AppSettings.hasPrivateImeOption(null, "nm", info))
			{
					this.voiceAvailable = false;
			}
			
			break;
		// Number, phone and datetime all use the numpass_querty layout, and only datetime passes 1
		// as the last argument. All three turn suggestions off, so a typed '.' keeps the number keys.
		case InputType.TYPE_CLASS_NUMBER:
			currentKeyboard = new KeyboardLayout(
					getApplicationContext(),
					R.xml.numpass_querty,
					currentMode, 0);
			keyboardView.setKeyboard(currentKeyboard);
			this.suggestionsEnabled = false;
			this.voiceAvailable = false;
			this.numericInput = true;
			break;
		case InputType.TYPE_CLASS_PHONE:
			currentKeyboard = new KeyboardLayout(
					getApplicationContext(),
					R.xml.numpass_querty,
					currentMode, 0);
			keyboardView.setKeyboard(currentKeyboard);
			emailLayout = false;
			this.suggestionsEnabled = false;
			this.voiceAvailable = false;
			this.numericInput = true;
			break;

		case InputType.TYPE_CLASS_DATETIME:
			currentKeyboard = new KeyboardLayout(
					getApplicationContext(),
					R.xml.numpass_querty,
					currentMode, 1);
			keyboardView.setKeyboard(currentKeyboard);
			emailLayout = false;
			this.suggestionsEnabled = false;
			this.voiceAvailable = false;
			this.numericInput = true;
			break;

		default:
			break;
		}
		applyKeyIcons();

		if (languageHasCase()) {
			
			AppSettings.shifted = false;
		
		}

		// The mask keeps the NO_ENTER_ACTION flag bit, so a field that sets it never matches an
		// action case. For example, IME_ACTION_DONE (6) with the flag (0x40000000) masks to
		// 0x40000006 and falls to default.
		switch (getCurrentInputEditorInfo().imeOptions &
				(EditorInfo.IME_MASK_ACTION | EditorInfo.IME_FLAG_NO_ENTER_ACTION)) {
		case EditorInfo.IME_ACTION_GO:
		case EditorInfo.IME_ACTION_NEXT:
		case EditorInfo.IME_ACTION_SEARCH:
		case EditorInfo.IME_ACTION_SEND:
		case EditorInfo.IME_ACTION_DONE:
			break;
		default:
			// an empty field before the cursor starts the input capitalized
			try{
				InputConnection ic = getCurrentInputConnection();
				// The thrown exception is the signal here. charAt(0) fails on empty text, and the
				// chain also fails if either call returns null.
				ic.getTextBeforeCursor(1, 0).charAt(0);
			}
			catch(Exception ex)
			{
				if (AppSettings.capsEnabled && suggestionsEnabled) {
					composing = false;
					capitalNext = false;

					// Sends key code -1, the value of Keyboard.KEYCODE_SHIFT, through onKey after
					// clearing composing and capitalNext.
					onKey(-1, new int[] { -1, -1, -1, -1, -1, -1, -1, -1,
							-1, -1, -1, -1 });
				}
			}
			break;
		}
		int orientation = getResources().getConfiguration().orientation;
		if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
			// The assignment replaces every other bit of info.imeOptions for the rest of this
			// call.
			info.imeOptions = EditorInfo.IME_FLAG_NO_EXTRACT_UI;
		}
		
	}

	@Override
	public void onPress(int primaryCode) {
		// The swipe lookup in onRelease later reads this code as the first character of the
		// gesture.
		AppSettings.pressedKeyCode = primaryCode;

		playKeyFeedback(primaryCode);
		if (AppSettings.vibrationEnabled) {
			vibrateOnKeyPress();
		}
		editorKeyboardView.setPreviewEnabled(false);
	}

	@Override
	public void onRelease(int primaryCode) {
		// Prediction runs only for a single-pointer gesture outside the e-mail layout.
		if (emailLayout ==false
				&& keyboardView.pointerCount == 1 && keyboardView.gestureActive) {

			new AsyncTask<Void, Void, String>() {
				WordPredictor predictor;
				
				protected String loadSuggestions(Void... unused) {
					// pressedKeyCode (touch-down key, onPress) and releasedKeyCode (release key, onKey) are
					// passed as (prefix, suffix). For a swipe from 'h' to 'o', the call gets ("h", "o").
					String endChar = "" + (char) AppSettings.releasedKeyCode;
					String startChar = "" + (char) AppSettings.pressedKeyCode;
					// A field without suggestions, such as a password, gets no predicted word.
					if (AppSettings.swipeDetected && suggestionsEnabled) {
						
					
						ArrayList<String> words = AppSettings
								.filterWordsByPrefixAndSuffix(startChar,
										endChar);
						
						String[] matchingWords = words.toArray(new String[words.size()]);
						// When no word matches, predictor stays null and an empty string comes
						// back, so nothing is committed.
						if (matchingWords.length > 0) {
							predictor = new WordPredictor(matchingWords);
							String predicted = predictor.suggest(
									words,
									AppSettings.swipePath.length(),
									AppSettings.swipePath
											.toString().toLowerCase()
											.toCharArray());
							// Written on the worker thread and read later on the UI thread by the
							// strip and by SuggestionLoaderTask.
							currentWord = predicted;
							candidateWords = predictor.getSuggestions();
							return currentWord;
						}
					}
					return "";
				}

				@SuppressLint("NewApi")
				protected void showSuggestions(String predictedWord) {
					try {
						if (AppSettings.swipeDetected) {
							
							suggestionBar.setVisibility(View.VISIBLE);
							suggestionStrip.setVisibility(View.VISIBLE);
							toolBar.setVisibility(View.GONE);

							if (predictedWord.length() > 0) {
								if (AppSettings.suggestionEnabled) {
									suggestionBar.setVisibility(View.VISIBLE);
									toolBar.setVisibility(View.GONE);
							}

								Log.d("word","tmpstring before" + composingText2
										+ "suggested word: " + predictedWord);
								
								// Appends only while the adapter exists and the candidate
								// container is visible. Starting from "", a swipe of "hello" gives
								// " hello".
								if (wordAdapter != null
										&& candidateContainer.getVisibility() == View.VISIBLE) {
									composingText2 = composingText2 + " "
											+ predictedWord.trim();
									
									if (composingText2.length() > 0) {
										wordAdapter.getFilter().filter(composingText2);
									}
								}
								
								
								// Adds a leading space only when the field already has text before
								// the cursor. The first word in an empty field is committed bare.
								if (getCurrentInputConnection()
										.getTextBeforeCursor(
												Integer.MAX_VALUE, 0).length() != 0)
									getCurrentInputConnection().commitText(
											" " + predictedWord, 1);
								else
									getCurrentInputConnection().commitText(
											predictedWord, 1);
								
							}
							
							
							
							
							swipedWordCommitted = true;
							lastRecordedText = predictedWord;
							// With no matches, predictor is null and this call throws. The catch
							// below then clears swipeDetected and swipedWordCommitted.
							ArrayList<String>  st=predictor.getSuggestions();
							
							for (String string : st) {
								Log.d("word", "st: "+string);
							}
							if (predictor != null && st!= null) {
								suggestionStrip.setAdapter(AppSettings
										.createWordAdapter(
												InputMethodIME.this, st,
												columnCount,
												suggestionStrip
														.getWidth()));
							}
							// Cleared so that the next release does not rerun prediction for the
							// same swipe.
							AppSettings.swipeDetected = false;
						} else {
							swipedWordCommitted = false;

						}
					} catch (Exception ex) {
						AppSettings.swipeDetected = false;
						swipedWordCommitted = false;
					}
				}

				@Override
				protected String doInBackground(Void... arg0) {
					return loadSuggestions(arg0);
				}

				@Override
				protected void onPostExecute(String result) {
					showSuggestions(result);
				}

				@Override
				protected void onPreExecute() {
					
					
					// Runs on the UI thread before the lookup and empties the strip, so stale
					// words do not stay while predicting.
					suggestionStrip.setAdapter(new ArrayAdapter<String>(
							getApplicationContext(),
							android.R.layout.simple_list_item_1));
					super.onPreExecute();
				}

			}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
					new Void[0]);
		}
	}

	@Override
	public void swipeDown() {
	}

	@Override
	public void swipeLeft() {
	}

	@Override
	public void swipeRight() {
	}

	@Override
	public void swipeUp() {
	}

	@Override
	public void onText(CharSequence text) {
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {

			// Acts only while GoogleSearchActivity.instance is set, and only on back-key ACTION_UP
			// events, which close the search when closeSearchOnBack is on.
			if (GoogleSearchActivity.instance != null)
			if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
				if (event.getAction() == KeyEvent.ACTION_DOWN
						&& event.getRepeatCount() == 0) {
	
				} else if (event.getAction() == KeyEvent.ACTION_UP) {
					if(AppSettings.closeSearchOnBack)
					GoogleSearchActivity.instance.onBackPressed();
				}
			
		
			
		}
		
			// Every key-up stops shake listening and clears composingText, whatever key it was.
			if(ShakeDetector.isListening())
			ShakeDetector.stopListening();
		
		
		composingText="";

		return super.onKeyUp(keyCode, event);
	}

	/**
	 * Looks up words starting with currentWord off the UI thread, then fills the strip. An empty
	 * currentWord shows a single blank entry.
	 */
	class SuggestionLoaderTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... larg0) {
			try {
				// Errors are swallowed, so candidateWords keeps whatever it held before.
				if (!currentWord.equals("")) {
					
					candidateWords = AppSettings.filterWordsByPrefix(currentWord);

				}
			} catch (Exception ex) {

			}
			return null;
		}


		@SuppressLint("NewApi")
		@Override
		protected void onPostExecute(Void larg0) {
			try {
				if (!currentWord.equals("") ) {
					if (candidateWords.size() >= 1) {
						// A HashSet removes duplicates and LengthComparator restores order. For
						// example, ["cats", "cat", "cat"] becomes ["cat", "cats"].
						HashSet<String> set = new HashSet<String>();
						set.addAll(candidateWords);
						
						candidateWords.clear();
						candidateWords.addAll(set);
						Collections.sort(candidateWords, new LengthComparator());

						suggestionStrip
								.setAdapter(AppSettings.createWordAdapter(
										getApplicationContext(),
										candidateWords, columnCount,
										suggestionStrip.getWidth()));
					} else {
						// With no matches, the strip shows the typed word followed by "Touch to
						// add".
						if (candidateWords.size() <= 0) {
							candidateWords = null;
							candidateWords = new ArrayList<String>();
							candidateWords.add(currentWord);
							candidateWords.add("Touch to add");
							suggestionStrip
									.setAdapter(AppSettings
											.createWordAdapter(
													getApplicationContext(),
													candidateWords, columnCount,
													suggestionStrip
															.getWidth()));
						}
					}
				} else {
					ArrayList<String> list = new ArrayList<String>();
					list.add("");
					suggestionStrip.setAdapter(AppSettings.createWordAdapter(
							getApplicationContext(), list, columnCount,
							suggestionStrip.getWidth()));
				}
			} catch (Exception ex) {
				// Any failure while filling the strip swaps suggestionBar out for toolBar.
				suggestionBar.setVisibility(View.GONE);
				toolBar.setVisibility(View.VISIBLE);
			}
			super.onPostExecute(larg0);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Blanks the strip with one empty entry before the lookup starts.
			ArrayList<String> list = new ArrayList<String>();
			list.add("");
			suggestionStrip.setAdapter(AppSettings.createWordAdapter(
					getApplicationContext(), list, columnCount,
					suggestionStrip.getWidth()));
		}

	}
}

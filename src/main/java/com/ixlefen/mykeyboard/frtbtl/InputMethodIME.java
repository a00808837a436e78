/*
 * Holds the state of an input method service that shows letter keyboards, an emoji panel and
 * suggestion views: view references, mode flags, per-theme and per-category drawable tables, and
 * per-language keyboard layout tables. Several flags and views are static, so every instance of
 * the service reads and writes the same copies. The emoji toggle listener is the one control path
 * here: each click resets the shared mode flags, then either opens the emoji panel or tears it
 * down and brings the key view back, with emojiShowing deciding which way the next click goes. The
 * two layout tables each hold 46 XML resources in the same language order, so one index picks a
 * shift-off layout from keyboardLayouts and its shift-on twin from capsOnKeyboardLayouts.
 */
package com.ixlefen.mykeyboard.frtbtl;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.inputmethodservice.InputMethodService;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.media.AudioManager;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.ixlefen.mykeyboard.frtbtl.adapter.EmojiGridAdapter;
import com.ixlefen.mykeyboard.frtbtl.adapter.EmojiListAdapter;
import com.ixlefen.mykeyboard.frtbtl.adapter.FilterableListAdapter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Map;

/**
 * Silences lint warnings about calls to APIs newer than the app's minimum SDK level, for the whole
 * class.
 */
@SuppressLint("NewApi")
public class InputMethodIME extends InputMethodService implements KeyboardView.OnKeyboardActionListener, ShakeListener {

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
	 * Static, so one reference is shared by every instance of the service rather than held per
	 * object.
	 */
	public static InputMethodService inputService;
	public static boolean fullscreenMode;
	static FrameLayout keyboardFrame;
	static ArrayList<String> dictionary;
	/**
	 * These static mode flags outlive a single instance; the toggle listener writes isEmojiShown
	 * false and isKeyboardShown true on every click, whichever direction it goes.
	 */
	static boolean isEmojiShown = false;
	static boolean isKeyboardShown = true;
	public static boolean isPreviewEnabled = false;
	static String lastText = "";
	boolean isLandscape;
	boolean isFullscreen;
	Drawable keyBackground;
	Drawable keyPressedBackground;
	Drawable spaceIcon;
	Drawable enterIcon;
	Drawable deleteIcon;
	Drawable shiftIcon;
	Drawable shiftOnIcon;
	Drawable emojiIcon;
	Drawable symbolIcon;
	Drawable languageIcon;
	Drawable voiceIcon;
	Drawable settingsIcon;
	Drawable doneIcon;
	View keyboardRoot;
	ListView suggestionListView;
	RelativeLayout popupLayout;
	private MyKeyboardControlView keyboardView;
	private EditorViewKeyboard editorKeyboardView;
	private RelativeLayout mainLayout;
	private RelativeLayout emojiContainer;
	private RelativeLayout emojiPanel;
	boolean hasTheme;
	View candidateView;
	boolean isDeleting;
	String currentLanguage;
	FilterableListAdapter filterableAdapter;
	ListView emojiListView;
	boolean isSuggesting;
	boolean emojiPanelOpened;
	private RelativeLayout topBarLayout;
	private ImeKeyboard currentKeyboard;
	private com.google.android.voiceime.e voiceInput;
	private AudioManager audioManager;
	private KeyboardManager keyboardManager;
	/**
	 * Maps each key of the current keyboard to a view; the map starts null and has to be assigned
	 * before any lookup.
	 */
	private Map<Keyboard.Key, View> keyPreviews;
	int languageIndex;
	LinearLayout emojiTabBar;
	LinearLayout emojiBottomBar;
	LinearLayout categoryLayout;
	LinearLayout suggestionLayout;
	ListView languageList;
	HorizontalListView suggestionStrip;
	SharedPreferences.Editor prefsEditor;
	ImageButton closeButton;
	SharedPreferences prefs;
	public boolean isActive = true;
	/**
	 * Stays null, not empty, until something assigns a list, so readers must check for null.
	 */
	public ArrayList<String> suggestions = null;
	ArrayList<String> wordsList = new ArrayList<>();
	ArrayList<String> filteredWords = new ArrayList<>();
	int themeIndex = 0;
	boolean isShifted = false;
	int selectedCategory = 0;
	GridView emojiGrid = null;
	GridView recentGrid = null;
	GridView symbolGrid = null;
	ArrayList<String> recentEmojis = new ArrayList<>();
	ArrayList<String> emojiList = new ArrayList<>();
	EmojiGridAdapter emojiGridAdapter = null;
	EmojiListAdapter emojiListAdapter = null;
	boolean isCapsLock = false;
	boolean isSymbols = false;
	boolean isSymbolsShifted = false;
	boolean isNumbers = false;
	boolean isVoice = false;
	boolean isSearching = false;
	boolean keyboardReplaced = false;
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
	String composingText = "";
	ArrayList<String> dictionaryWords = null;
	private long lastTime = -1L;
	/**
	 * False means the next toggle click opens the emoji panel, true means it closes it; only the
	 * toggle listener below flips it.
	 */
	boolean emojiShowing = false;
	// Toggles between the emoji panel and the letter keyboard
	View.OnClickListener emojiToggleListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			// The shared flags are reset before branching, so both directions leave isSearching
			// false and the main keyboard requested through KeyboardFlags.
			InputMethodIME.isEmojiShown = false;
			InputMethodIME.this.isSearching = false;
			InputMethodIME.isKeyboardShown = true;
			KeyboardFlags.mainKeyboardRequested = true;
			// Any open popup is hidden whichever way the toggle goes; popupLayout has to be
			// created before the first click or this line throws.
			if (InputMethodIME.this.popupLayout.getVisibility() == View.VISIBLE) {
				InputMethodIME.this.popupLayout.setVisibility(View.GONE);
			}
			// Opening path: the panel is built first, then both flags are set; emojiPanelOpened is
			// never cleared by the closing path, so it records that the panel was opened at least
			// once.
			if (!InputMethodIME.this.emojiShowing) {
				InputMethodIME.this.showEmojiPanel();
				InputMethodIME.this.emojiShowing = true;
				InputMethodIME.this.emojiPanelOpened = true;
			} else {
				// When keyboardReplaced is set, the keyboard object is reloaded and handed back to
				// the key view before it is shown, so the view does not keep the keyboard that was
				// swapped in.
				if (InputMethodIME.this.keyboardReplaced) {
					InputMethodIME.this.reloadKeyboard();
					InputMethodIME.this.keyboardView.setKeyboard(InputMethodIME.this.currentKeyboard);
					InputMethodIME.this.keyboardView.setAnimation(AnimationUtils.loadAnimation(InputMethodIME.this.getApplicationContext(),
							R.anim.fadein));
				}
				InputMethodIME.this.emojiShowing = false;
				InputMethodIME.this.emojiPanel.setVisibility(View.GONE);
				// Hiding alone would keep the old child views attached, so they are also removed
				// and the panel is empty the next time it is opened.
				InputMethodIME.this.emojiPanel.removeAllViews();
				InputMethodIME.this.emojiBottomBar.setVisibility(View.GONE);
				InputMethodIME.this.keyboardView.setAnimation(AnimationUtils.loadAnimation(InputMethodIME.this.getApplicationContext(),
						R.anim.fadein));
				InputMethodIME.this.keyboardView.setVisibility(View.VISIBLE);
				// Cleared here so a later close reloads the keyboard only if something sets the
				// flag again.
				InputMethodIME.this.keyboardReplaced = false;
				InputMethodIME.this.emojiContainer.removeView(InputMethodIME.this.emojiGrid);
				InputMethodIME.this.emojiTabBar.setVisibility(View.GONE);
			}
		}
	};
	/**
	 * Starts null and is used only after something assigns it.
	 */
	LinearLayout categoryBar = null;
	// Keyboard layouts per language, shift off
	int[] keyboardLayouts = {R.xml.caps_eng_default_querty0,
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
	// Keyboard layouts per language, shift on
	int[] capsOnKeyboardLayouts = {R.xml.capson_eng_default_querty0,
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
}

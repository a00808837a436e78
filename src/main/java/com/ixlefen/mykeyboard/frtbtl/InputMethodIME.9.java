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
package com.ixlefen.mykeyboard.frtbtl;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.inputmethodservice.InputMethodService;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import com.ixlefen.mykeyboard.frtbtl.adapter.GifAdapter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressLint("NewApi")
public class InputMethodIME extends InputMethodService implements
		KeyboardView.OnKeyboardActionListener, ShakeListener {

	/**
	 * Static, so one list is shared by all instances; it is replaced with an empty list each time
	 * the input view is created.
	 */
	static ArrayList<String> recentEmojis;
	private MyKeyboardControlView keyboardView;
	Drawable defaultDeleteIcon, defaultSpaceIcon;
	static boolean filterReset = false;
	public boolean suggestionsEnabled = true;
	boolean symbolMode;
	static boolean enabled = true;
	public static boolean capsLock = false;
	static String composingText2 = "";

	boolean capsOn = false;
	private EditorViewKeyboard editorKeyboardView;

	private KeyboardLayout currentKeyboard;

	private RelativeLayout contentsLayout, gridContainer;

	View inputView;

	LinearLayout topBar, bottomBar, bottomBar2;

	/**
	 * Maps keyboard keys to views; onCreateInputView replaces it with an empty map each time.
	 */
	private Map<Keyboard.Key, View> keyViews;

	HorizontalListView suggestionStrip;
	private com.google.android.voiceime.e voiceIme;

	/**
	 * Created once, on first use in onCreateInputView, and then reused; prefsEditor is always the
	 * editor taken from this same instance.
	 */
	SharedPreferences prefs;
	SharedPreferences.Editor prefsEditor;

	int currentMode = 0;

	Drawable buttonPressIcon;

	GifAdapter dictionary = null;

	Drawable emojiIcon, iconSearch, iconTheme, artIcon, closeIcon, doneIcon, altIcon;

	boolean pendingRestore = false;

	private boolean capitalNext = false;

	boolean inSymbolMode = false;

	int columnCount = 0;

	boolean deleteHeld = false;

	ImageButton emojiHeartButton;

	Drawable iconDefault, iconSpace, deleteIcon;

	boolean filterDisabled;

	boolean autoCapitalize = false;

	boolean fullscreen = false;

	boolean customEnabled;

	boolean autoDisabled = false;

	boolean wordInProgress = false;

	boolean candidatesShown = false;

	String composingText = "";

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
		capsLock = false;
		capsOn = false;
		customEnabled = false;

		computeKeyboardHeight();
		fullscreen = false;
		filterDisabled = false;
		autoCapitalize = false;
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

		iconDefault = getResources().getDrawable(shiftOffIcons[theme]);

		altIcon = getResources().getDrawable(shiftOnIcons[theme]);

		iconSpace = getResources().getDrawable(spaceIcons[theme]);
		doneIcon = getResources().getDrawable(enterIcons[theme]);
		deleteIcon = getResources().getDrawable(backIcons[theme]);

		// These two icons always come from index 7, whatever the theme, and unlike the icons above
		// they are not tinted.
		defaultDeleteIcon = getResources().getDrawable(backIcons[7]);
		defaultSpaceIcon = getResources().getDrawable(spaceIcons[7]);

		emojiIcon = getResources().getDrawable(R.drawable.emojipressxml);

		buttonPressIcon = getResources().getDrawable(R.drawable.btntemplatepressxml);

		iconSearch = getResources().getDrawable(R.drawable.searchpressxml);
		iconTheme = getResources().getDrawable(R.drawable.themepressxml);
		closeIcon = getResources().getDrawable(R.drawable.closepressxml);
		artIcon = getResources().getDrawable(R.drawable.artpressxml10);

		// SRC_IN keeps each icon's shape (its alpha) and fills it with the theme's text color, so
		// one set of artwork can take any color string that Color.parseColor accepts.
		altIcon.setColorFilter(new PorterDuffColorFilter(Color
				.parseColor(AppSettings.textColors[theme]),
				PorterDuff.Mode.SRC_IN));
		iconDefault.setColorFilter(new PorterDuffColorFilter(Color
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

		autoDisabled = false;
		AppSettings.initSuggestionEngine(this);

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
				k.icon = iconDefault;
				break;
			case -1: // shift
				k.icon = iconDefault;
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
			voiceIme.a(this);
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
	 * Called when input to a field ends; this only logs under the tag "main" and then hands over
	 * to the superclass.
	 */
	@Override
	public void onFinishInput() {
		Log.d("main", "finish input");

		super.onFinishInput();
	}

}

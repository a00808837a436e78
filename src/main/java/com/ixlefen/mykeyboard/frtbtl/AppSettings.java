/*
 * Static state shared by the settings screens and the keyboard service, kept in fields that any
 * code in the process can read or overwrite. loadPreferences copies the default shared preferences
 * into these fields, records the files directory, creates its dictionaries folder and caches the
 * screen size once; until it runs, the fields hold the initial values written here. applyTheme
 * resets the colour arrays and calls createKeyboardImage, which writes the portrait and landscape
 * background PNGs. The remaining methods are stateless helpers: bitmap sample sizing, dp
 * conversion, lookup in an editor's privateImeOptions, reflective method lookup and prefix and
 * suffix filtering of dictionaryWords.
 */
package com.ixlefen.mykeyboard.frtbtl;

import android.app.AlarmManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ixlefen.mykeyboard.frtbtl.adapter.HintAdapter;
import com.ixlefen.mykeyboard.frtbtl.adapter.LanguageListAdapter;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Settings and state shared by the screens and the keyboard, all static. loadPreferences reads
 * what the screens save in the default shared preferences.
 */
public class AppSettings {

	// Languages: entries of selectedLanguages look like "English(AZERTY).1", the number being the
	// index into the keyboard's 46 layout tables.
	public static int currentLanguage = 0;
	/**
	 * Index into selectedLanguages; loadPreferences copies the entry at this index into
	 * selectedLanguage only when the index is in range.
	 */
	public static int selectedLanguageIndex = 0;
	public static String selectedLanguageName = "English";
	public static ArrayList<String> selectedLanguages = new ArrayList<String>();
	public static String selectedLanguage = "English.0";
	public static int layoutType = 0;

	// Themes 0..8; colour strings for Color.parseColor, one per theme.
	public static int themeNo = 0;
	public static final String[] defaultTextColors = { "#FFFFFF", "#FFFFFF", "#FFEB3B", "#00E5FF",
			"#FFFFFF", "#76FF03", "#FFFFFF", "#FF80AB", "#FFFFFF" };
	public static final String[] defaultPreviewColors = { "#000000", "#000000", "#000000", "#000000",
			"#000000", "#000000", "#000000", "#000000", "#000000" };
	/**
	 * Same array object as defaultPreviewColors, not a copy, so a write to an element through
	 * either name changes both.
	 */
	public static final String[] defaultColors = defaultPreviewColors;
	/**
	 * A clone, so that changing an element here leaves the defaults intact; loadPreferences may
	 * replace the whole array with the split of a saved string, whose length is whatever was
	 * saved.
	 */
	public static String[] textColors = defaultTextColors.clone();
	public static String[] previewTextColors = defaultPreviewColors.clone();
	public static boolean textColorSet = false;
	public static int currentFontStyle = 0;
	/**
	 * Indexed by currentFontStyle, with 25 entries (0 to 24); the paths are relative to the app's
	 * assets.
	 */
	public static final String[] fontFiles = { "", "fonts/Serif-Regular.ttf", "fonts/Serif-Bold.ttf",
			"fonts/Serif-Italic.ttf", "fonts/Serif-Bolditalic.ttf", "fonts/Typewritter.ttf",
			"fonts/AYearWithoutRain.ttf", "fonts/AATypeWritter.ttf", "fonts/Podkova.ttf", "fonts/Play.ttf",
			"fonts/JohannaItalic.ttf", "fonts/London.ttf", "fonts/rousseau.ttf", "fonts/Twilight.ttf",
			"fonts/BakersField.ttf", "fonts/KelsonSans.ttf", "fonts/AndikaNewBasic.ttf",
			"fonts/Oranienbaum.ttf", "fonts/Capsuula.ttf", "fonts/Oswald.ttf", "fonts/ShortStack.ttf",
			"fonts/Slot.ttf", "fonts/Sofia.ttf", "fonts/SpinCycle.ttf", "fonts/TexgyRecursor.ttf" };
	/**
	 * Packed colour int, used when "swipeColorCode" is absent from the preferences.
	 */
	public static int swipeColor = -14521120;

	// Keyboard settings (KeyboardSettingActivity); heights -1 mean the keyboard's default.
	public static boolean suggestionEnabled = true, soundEnabled = false, vibrationEnabled = false,
			previewEnabled = true, capsEnabled = true, swipeEnabled = true;
	/**
	 * loadPreferences reads these two from separate keys and derives neither from the other, so
	 * code that saves one has to save the matching other value itself.
	 */
	public static int soundLevelProgress = 50;
	public static float soundLevel = 0.5f;
	public static int keyboardHeight = -1, heightProgress = 1;
	public static int keyboardHeightLand = -1, landHeightProgress = 2;
	public static int textSize = 15;
	public static boolean applyImmediately = false;

	// Dictionary and suggestions
	public static ArrayList<String> dictionaryWords = new ArrayList<String>();
	public static boolean dictionaryLoaded = false;
	public static ArrayList<String> templates = new ArrayList<String>();
	public static boolean hasSuggestions = false;
	public static LanguageListAdapter languageListAdapter;
	public static String filterText = "";
	public static List<String> messagingPackageList = new ArrayList<String>();
	public static String dictionaryServerUrl = "http://dictionaries.example/keyboard/";

	// Key preview, shift and swipe state of the keyboard view
	public static PopupWindow popupWindow;
	public static TextView previewTextView;
	public static boolean shifted = false;
	public static boolean swipeDetected = false;
	public static String swipePath = "";
	public static int pressedKeyCode = 0, releasedKeyCode = 0;
	public static View keyboardView;
	public static int emojiPage = 0;
	public static boolean swipeInProgress = false, consumeNextLongPress = false, swallowNextKey = false, unusedFlagU = false;
	public static int unusedCountN = 0, unusedCountW = 0;

	// Paths, platform, screen and flags of the screens
	public static String filesDirPath;
	public static String storagePath;
	/**
	 * Evaluated once, when the class is initialised.
	 */
	public static boolean isHoneycomb = Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
	/**
	 * Zero means not yet measured; loadPreferences fills both only while either is zero, so later
	 * rotations do not update them.
	 */
	public static int screenWidth = 0, screenHeight = 0;
	public static boolean keyboardImageReady = false;
	public static int refreshFlag = 0;
	public static boolean isSearchOpen = false;
	public static boolean closeSearchOnBack = false;
	public static boolean langSelectionDone = false;
	public static boolean isPhotoSet = false, isLandscapePhotoSet = false;

	// Reminder notification: the alarms fire a week after they are set, at 10:00.
	public static boolean notificationsEnabled = true;
	public static boolean fiveMinMode = false;
	public static boolean alarmNeedsReset = false;
	/**
	 * Loaded from "tomorrowMili" and "CurrentMiliSeconds"; when the second key is absent, baseTime
	 * becomes the time of the load.
	 */
	public static long nextAlarmTime = 0, baseTime = 0;
	/**
	 * 5 × 60 × 1000 = 300,000 ms.
	 */
	public static final long fiveMinDelay = 5 * 60 * 1000L;
	/**
	 * 7 × 86,400,000 = 604,800,000 ms, one week.
	 */
	public static final long reminderDelay = 7 * AlarmManager.INTERVAL_DAY;
	/**
	 * All three hour names hold the same value, 10, as the minute names on the next line all hold
	 * 0.
	 */
	public static final int hourOfDay = 10, notificationHour = hourOfDay, alarmHour = hourOfDay;
	public static final int minuteOfHour = 0, notificationMinute = 0, alarmMinute = 0, finalAlarmMinute = 0;
	public static final int secondOfMinute = 0;
	public static final int notificationId = 1;

	/**
	 * Safe to call again and again, as saveSettings does. Keys whose default is the field itself
	 * leave the field unchanged when absent; keys with a literal default (CurrLang, swipeEnable,
	 * keyboardHeight, the height progresses, the photo flags) reset the field when absent.
	 */
	public static void loadPreferences(Context ctx) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
		currentLanguage = prefs.getInt("CurrLang", 0);
		selectedLanguageIndex = prefs.getInt("SelectLang", 0);
		selectedLanguageName = prefs.getString("SelectLangName", selectedLanguageName);
		// A JSON array of strings. If it does not parse, the exception is swallowed before clear()
		// runs and the old list stays; a failure inside the loop leaves the entries read so far.
		String languages = prefs.getString("SelectedLanguages", null);
		if (languages != null) {
			try {
				JSONArray array = new JSONArray(languages);
				selectedLanguages.clear();
				for (int i = 0; i < array.length(); i++)
					selectedLanguages.add(array.getString(i));
			} catch (JSONException e) {
			}
		}
		// With two saved languages and an index of 2, selectedLanguage keeps its previous value.
		if (selectedLanguageIndex < selectedLanguages.size())
			selectedLanguage = selectedLanguages.get(selectedLanguageIndex);
		layoutType = prefs.getInt("layout", 0);

		themeNo = prefs.getInt("theme_no", 0);
		String colors = prefs.getString("textcolor", null);
		// "#FFFFFF,#000000" gives a two-element array; the count is not checked against the nine
		// themes.
		if (colors != null)
			textColors = colors.split(",");
		colors = prefs.getString("previewtextcolor", null);
		if (colors != null)
			previewTextColors = colors.split(",");
		textColorSet = prefs.getBoolean("isTextColorSet", false);
		currentFontStyle = prefs.getInt("CurrFontStyle", 0);
		swipeColor = prefs.getInt("swipeColorCode", swipeColor);

		suggestionEnabled = prefs.getBoolean("suggestionEnable", suggestionEnabled);
		soundEnabled = prefs.getBoolean("soundEnable", soundEnabled);
		vibrationEnabled = prefs.getBoolean("vibEnable", vibrationEnabled);
		previewEnabled = prefs.getBoolean("prevEnable", previewEnabled);
		capsEnabled = prefs.getBoolean("capsEnable", capsEnabled);
		swipeEnabled = prefs.getBoolean("swipeEnable", true);
		soundLevelProgress = prefs.getInt("progress", soundLevelProgress);
		soundLevel = prefs.getFloat("soundLevel", soundLevel);
		keyboardHeight = prefs.getInt("keyboardHeight", -1);
		heightProgress = prefs.getInt("progressDefault", 1);
		keyboardHeightLand = prefs.getInt("keyboardHeightLand", -1);
		landHeightProgress = prefs.getInt("progressDefaultLand", 2);
		textSize = prefs.getInt("suggetiontextsize", textSize);

		// A string set has no defined order, so templates may come back in a different order from
		// the one it was saved in.
		Set<String> savedTemplates = prefs.getStringSet("templates", null);
		if (savedTemplates != null) {
			templates.clear();
			templates.addAll(savedTemplates);
		}
		isPhotoSet = prefs.getBoolean("isPhotoSet", false);
		isLandscapePhotoSet = prefs.getBoolean("isLandScapePhotoSet", false);
		fiveMinMode = prefs.getBoolean("fiveMinNoti", false);
		nextAlarmTime = prefs.getLong("tomorrowMili", 0);
		baseTime = prefs.getLong("CurrentMiliSeconds", System.currentTimeMillis());
		dictionaryServerUrl = prefs.getString("dictionaryServerUrl", dictionaryServerUrl);

		filesDirPath = ctx.getFilesDir().getAbsolutePath();
		// Creates the folder if it is missing; the result of mkdirs is ignored.
		new File(filesDirPath + "/dictionaries").mkdirs();
		if (screenWidth == 0 || screenHeight == 0) {
			DisplayMetrics metrics = ctx.getResources().getDisplayMetrics();
			screenWidth = metrics.widthPixels;
			screenHeight = metrics.heightPixels;
		}
	}

	/**
	 * Saves the dictionary flag, then reloads the preferences, so that a process started at boot
	 * also has the stored alarm times.
	 */
	public static void saveSettings(Context ctx) {
		// commit() writes synchronously, so the reload below already sees the new flag.
		PreferenceManager.getDefaultSharedPreferences(ctx).edit()
				.putBoolean("dictionaryisLoad", dictionaryLoaded).commit();
		loadPreferences(ctx);
	}

	/**
	 * Resets the colours to the theme's defaults and replaces the keyboard images (and so any
	 * photo) with the theme's background.
	 */
	public static void applyTheme(Context ctx, int theme) {
		themeNo = theme;
		textColorSet = false;
		textColors = defaultTextColors.clone();
		previewTextColors = defaultPreviewColors.clone();
		// Decodes, scales and writes two PNGs on the calling thread before returning.
		createKeyboardImage(ctx, theme);
	}

	/**
	 * Writes files/keyboard_image.png and keyboard_image_land.png: the theme's picture from
	 * assets/background/ (listed as ApplyThemeActivity lists it) stretched to the keyboard's
	 * portrait and landscape shape, the shapes CropPhotoActivity cuts photos to.
	 */
	public static synchronized void createKeyboardImage(Context ctx, int theme) {
		try {
			// backgrounds[theme] depends on the order in which the asset names are listed; a theme
			// past the end throws, and the catch below leaves the old images and
			// keyboardImageReady as they were.
			String[] backgrounds = ctx.getAssets().list("background");
			Bitmap bitmap = BitmapFactory.decodeStream(ctx.getAssets().open("background/" + backgrounds[theme]));
			Resources res = ctx.getResources();
			DisplayMetrics metrics = res.getDisplayMetrics();
			// The shorter screen side is the portrait width and the longer side the landscape
			// width: on a 1080×1920 screen the images are 1080 and 1920 pixels wide.
			int width = Math.min(metrics.widthPixels, metrics.heightPixels);
			int height = Math.max(metrics.widthPixels, metrics.heightPixels);
			// getDimension returns pixels as a float, and the cast truncates them.
			saveImage(Bitmap.createScaledBitmap(bitmap, width, (int) res.getDimension(R.dimen.keyboard_height), true),
					new File(ctx.getFilesDir(), "keyboard_image.png"));
			saveImage(Bitmap.createScaledBitmap(bitmap, height, (int) res.getDimension(R.dimen.land_keyboard_height), true),
					new File(ctx.getFilesDir(), "keyboard_image_land.png"));
			// Set only after both files have been written.
			keyboardImageReady = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private static void saveImage(Bitmap bitmap, File file) throws Exception {
		FileOutputStream out = new FileOutputStream(file);
		// PNG is lossless, so the quality value 100 has no effect on the output.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
	}

	/** The largest power of two that keeps the decoded image at least reqWidth x reqHeight. */
	public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
		// options must already hold the source size in outWidth and outHeight. For a 4000×3000
		// source and a request of 1000×700: 1500≥700 and 2000≥1000 give 2, then 750≥700 and
		// 1000≥1000 give 4, then 375<700 stops, so the result is 4 and the decoded image is
		// 1000×750. A request with a zero or negative side returns 1.
		int inSampleSize = 1;
		if (reqWidth > 0 && reqHeight > 0) {
			while ((options.outHeight / 2) / inSampleSize >= reqHeight
					&& (options.outWidth / 2) / inSampleSize >= reqWidth)
				inSampleSize *= 2;
		}
		return inSampleSize;
	}

	public static int dpToPx(Context ctx, int dp) {
		// 40 dp at density 2.625 is 105 px.
		return Math.round(dp * ctx.getResources().getDisplayMetrics().density);
	}

	/** Whether the field's comma-separated privateImeOptions hold [packageName.]key. */
	public static boolean hasPrivateImeOption(String packageName, String key, EditorInfo info) {
		// A missing editor or missing options counts as not present.
		if (info == null || info.privateImeOptions == null)
			return false;
		// With packageName "p" and key "k" the option sought is "p.k"; entries are trimmed, so "a,
		// p.k" matches.
		String option = packageName == null ? key : packageName + "." + key;
		for (String s : info.privateImeOptions.split(",")) {
			if (s.trim().equals(option))
				return true;
		}
		return false;
	}

	/** The public method, or null when the platform lacks it. */
	public static Method findMethod(Class<?> cls, String name, Class<?>... parameterTypes) {
		try {
			return cls.getMethod(name, parameterTypes);
		} catch (Exception e) {
			return null;
		}
	}

	/** The keyboard's language list shows selectedLanguages itself, so it only has to redraw. */
	public static void updateSelectedLanguages(Context ctx) {
		// Does nothing before initLanguageListAdapter has run.
		if (languageListAdapter != null)
			languageListAdapter.notifyDataSetChanged();
	}

	public static void initLanguageListAdapter(Context ctx) {
		// The adapter gets the selectedLanguages list itself, which is why updateSelectedLanguages
		// only needs to notify it.
		languageListAdapter = new LanguageListAdapter(ctx, selectedLanguages);
	}

	public static HintAdapter createWordAdapter(Context ctx, ArrayList<String> words, int colorIndex, int width) {
		return new HintAdapter(ctx, words, colorIndex, width);
	}

	/** Dictionary words that start with prefix, ignoring case; a new list, possibly empty. */
	public static ArrayList<String> filterWordsByPrefix(String prefix) {
		// An empty suffix matches every word, because a zero-length region at the end of the word
		// always matches.
		return filterWordsByPrefixAndSuffix(prefix, "");
	}

	/** Dictionary words that start with prefix and end with suffix, ignoring case. */
	public static ArrayList<String> filterWordsByPrefixAndSuffix(String prefix, String suffix) {
		ArrayList<String> result = new ArrayList<String>();
		// Iterates over a copy, so changes to dictionaryWords after the copy is taken do not
		// affect this loop.
		for (String word : new ArrayList<String>(dictionaryWords)) {
			// regionMatches returns false when a region runs past either string, so words shorter
			// than the prefix or the suffix are dropped. With prefix "th" and suffix "ng", "Thing"
			// is kept and "the" is not.
			if (word != null && word.regionMatches(true, 0, prefix, 0, prefix.length())
					&& word.regionMatches(true, word.length() - suffix.length(), suffix, 0, suffix.length()))
				result.add(word);
		}
		return result;
	}
}

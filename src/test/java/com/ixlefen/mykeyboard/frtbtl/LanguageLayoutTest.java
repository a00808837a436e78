/*
 * Checks how languages and layouts are chosen, from the app's language list and from the
 * keyboard's own menu, driving the key view with real touch events. keyboard() starts and shows
 * the service, and tap() sends a down and an up at a key's centre while advancing the main
 * looper's clock, so keys that depend on timing see real gaps. Pages are compared as strings of
 * each key's primary code and x position, so a page matches only if the same keys sit in the same
 * places. Static AppSettings fields and default shared preferences carry choices from the activity
 * to the keyboard, and each test resets the fields it relies on.
 */
package com.ixlefen.mykeyboard.frtbtl;

import static org.junit.Assert.*;

import android.content.SharedPreferences;
import android.inputmethodservice.Keyboard;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.TreeSet;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class LanguageLayoutTest {

	@Test
	public void languagesCheckedInTheAppArePickedInTheKeyboardAndTypeTheirScript() throws Exception {
		// Starts from English only, so the clicks below add exactly five languages.
		AppSettings.selectedLanguages.clear();
		AppSettings.selectedLanguages.add("English.0");
		AppSettings.capsEnabled = true;
		LanguageActivity activity = Robolectric.buildActivity(LanguageActivity.class).setup().get();
		ListView checkable = activity.findViewById(R.id.languagelist);
		// Clicking a row's checkbox in the activity saves that language as chosen.
		for (int i : new int[] { 31, 15, 17, 3, 14 })
			checkable.getAdapter().getView(i, null, checkable).findViewById(R.id.langselection).performClick();
		// Clearing the static list afterwards means the languages the keyboard offers can come
		// only from what the clicks saved.
		AppSettings.selectedLanguages.clear();
		File dictionaries = new File(activity.getFilesDir(), "dictionaries");
		dictionaries.mkdirs();
		// A one-word dictionary file, whose load is waited for below.
		Files.write(new File(dictionaries, "Russian.txt").toPath(), "мир\n".getBytes("UTF-8"));

		EditText et = Host.messageField();
		InputMethodIME ime = keyboard(et);
		String[] words = { "мир ", "γεια ", "नमक ", "سلام ", "grüß " };
		String threeKeyButton = "";
		// Picks rows 1 to 5 of the keyboard's language list and types one word on each page; auto
		// caps capitalises each word's first letter where the script has case.
		for (int row = 1; row <= 5; row++) {
			pickLanguage(ime, row);
			// Records, for each language, whether the second layout button is offered.
			threeKeyButton += ime.inputView.findViewById(R.id.setKeyboardLay2Btn).getVisibility() == View.VISIBLE ? "shown " : "hidden ";
			type(ime, words[row - 1]);
		}
		assertEquals("Мир Γεια नमक سلام Grüß ", et.getText().toString());
		// the list opened over German, Russian, Greek, Hindi and Arabic
		assertEquals("shown shown shown hidden hidden ", threeKeyButton);
		// The dictionary loads off the main thread, so this polls up to 100 times at 50 ms (about
		// 5 s), running posted work each time.
		for (int i = 0; i < 100 && !AppSettings.dictionaryWords.contains("мир"); i++) {
			Thread.sleep(50);
			ShadowLooper.idleMainLooper();
		}
		assertEquals("[мир]", AppSettings.dictionaryWords.toString());
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ime);
		// 14 matches the last row checked in the activity; SelectLang holds 5, the last row picked
		// in the keyboard's list.
		assertEquals(14, prefs.getInt("CurrLang", -1));
		assertEquals(5, prefs.getInt("SelectLang", -1));
	}

	@Test
	public void layoutButtonsAndPanelShowEachLayoutTypeAndSaveIt() throws Exception {
		AppSettings.selectedLanguages.clear();
		AppSettings.selectedLanguages.add("English.0");
		AppSettings.capsEnabled = false;
		EditText et = Host.messageField();
		// With caps off, the "x" stays as typed; each of the seven picks below adds one "w",
		// giving "xwwwwwww".
		et.append("x");
		InputMethodIME ime = keyboard(et);
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ime);
		// The expected page for each layout type, indexed 0 to 4.
		int[] pages = { R.xml.eng_default_querty0, R.xml.eng_default_querty3key0, R.xml.eng_gap_default_querty,
				R.xml.eng_right_default_querty, R.xml.eng_left_default_querty };
		// Types 1 and then 0 are chosen from the two layout buttons in the language panel that
		// menu button (0, 3) opens.
		for (int type : new int[] { 1, 0 }) {
			menuButton(ime, 0, 3).performClick();
			ime.inputView.findViewById(type == 1 ? R.id.setKeyboardLay2Btn : R.id.setKeyboardLay1Btn).performClick();
			assertEquals(keys(new Keyboard(ime, pages[type])), keys(view(ime).getKeyboard()));
			assertEquals(type, prefs.getInt("layout", -1));
			type(ime, "w");
		}
		// Types 4 down to 0 are then chosen from the layout panel's grid.
		for (int type = 4; type >= 0; type--) {
			pickLayout(ime, type);
			assertEquals(keys(new Keyboard(ime, pages[type])), keys(view(ime).getKeyboard()));
			assertEquals(type, prefs.getInt("layout", -1));
			type(ime, "w");
		}
		assertEquals("xwwwwwww", et.getText().toString());
	}

	@Test
	public void menuAndEmojiOpenAtOnceAfterALayoutPick() throws Exception {
		InputMethodIME ime = keyboard(Host.messageField());
		// After a layout pick, one click on btnTheme opens the menu and a second closes it; the
		// emoji button then opens at once as well.
		pickLayout(ime, 2);
		ime.inputView.findViewById(R.id.btnTheme).performClick();
		assertEquals(View.VISIBLE, ime.inputView.findViewById(R.id.customMenulay).getVisibility());
		assertEquals(View.GONE, view(ime).getVisibility());
		ime.inputView.findViewById(R.id.btnTheme).performClick();
		ime.inputView.findViewById(R.id.btn_emoji).performClick();
		assertEquals(View.VISIBLE, ime.inputView.findViewById(R.id.rl_headertext).getVisibility());
		assertEquals(View.GONE, view(ime).getVisibility());
	}

	@Test
	public void twoQuickTapsOnAThreeKeyKeyTypeItsSecondLetter() throws Exception {
		AppSettings.capsEnabled = true;
		// Layout 1 is the three-key page. Trace: after ". ", two taps on the abc key 100 ms apart
		// give its second letter, capitalised to "B"; three taps on def give "f"; the two "a" taps
		// are 1000 ms apart, so each gives "a", making ". Bfaa".
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putInt("layout", 1).commit();
		EditText et = Host.messageField();
		InputMethodIME ime = keyboard(et);
		Keyboard.Key abc = key(view(ime), 'a'), def = key(view(ime), 'd');
		type(ime, ". ");
		tap(view(ime), abc, 100);
		tap(view(ime), abc, 1000);
		tap(view(ime), def, 100);
		tap(view(ime), def, 100);
		tap(view(ime), def, 1000);
		type(ime, "aa");
		assertEquals(". Bfaa", et.getText().toString());
	}

	/** The service's own tables: each of the 46 languages in each layout type and shift state. */
	@Test
	public void everyLanguageHasItsKeysInEveryLayoutTypeAndShiftState() throws Exception {
		AppSettings.capsEnabled = true;
		EditText et = Host.messageField();
		et.append("x ");
		// The window is not shown here; presses go straight to the service.
		InputMethodIME ime = Host.startKeyboard(et);
		Host.press(ime, -978903); // caps lock on and off: shift is now off
		Host.press(ime, -1);
		// The language and type are set directly on the statics, and the first press of -2830
		// loads their page. Every later shift or caps press must keep each key's primary code and
		// x unchanged, since keys() here ignores labels.
		for (int lang = 0; lang < 46; lang++) {
			ArrayList<TreeSet<Integer>> letters = new ArrayList<TreeSet<Integer>>();
			for (int type = 0; type < 5; type++) {
				AppSettings.currentLanguage = lang;
				AppSettings.layoutType = type;
				String at = lang + "/" + type, plain = null;
				// plain, shift, plain again, caps lock, and back to plain
				for (int code : new int[] { -2830, -1, -1, -978903, -1 }) {
					Host.press(ime, code);
					String page = keys(view(ime).getKeyboard());
					if (plain == null)
						plain = page;
					assertEquals(at + " after " + code, plain, page);
				}
				// Each page has delete (-5), done (-4) and space (32), plus -6002 on type 1 or
				// -6003 on the others; matching " code@" means only a whole primary code counts.
				for (int code : new int[] { -5, -4, 32, type == 1 ? -6002 : -6003 })
					assertTrue(at + " has " + code, plain.contains(" " + code + "@"));
				letters.add(letters(view(ime).getKeyboard()));
			}
			// Types 2, 3 and 4 must hold the same letters as type 0; type 1 is checked only for
			// the same Unicode scripts.
			for (int type : new int[] { 2, 3, 4 })
				assertEquals(lang + "/" + type, letters.get(0), letters.get(type));
			assertEquals(lang + "/1", scripts(letters.get(0)), scripts(letters.get(1)));
		}
	}

	@Test
	public void englishEmailFieldsGetADotComKeyInEveryLayoutTypeAndShiftState() throws Exception {
		AppSettings.capsEnabled = true;
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
		EditText et = Host.field(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
		for (int type = 0; type < 5; type++) {
			// English (CurrLang 0) is saved with each layout type before the keyboard starts.
			prefs.edit().putInt("CurrLang", 0).putInt("layout", type).commit();
			InputMethodIME ime = Host.startKeyboard(et);
			// The -5242 key must be present before every press (shift, caps, shift, then -5242
			// itself), and each final press appends ".com", so five types give five of them.
			for (int code : new int[] { -1, -978903, -1, -5242 }) {
				assertTrue(type + " before " + code, keys(view(ime).getKeyboard()).contains(" -5242@"));
				Host.press(ime, code);
			}
		}
		assertEquals(".com.com.com.com.com", et.getText().toString());
	}

	static InputMethodIME keyboard(EditText et) throws Exception {
		// Showing the window attaches inputView, which view() and the menu helpers read.
		InputMethodIME ime = Host.startKeyboard(et);
		Host.showWindow(ime);
		return ime;
	}

	static MyKeyboardControlView view(InputMethodIME ime) {
		return ime.inputView.findViewById(R.id.keyboard);
	}

	/** Opens the menu (btnTheme) and returns the button at row and column of its panel. */
	static View menuButton(InputMethodIME ime, int row, int column) {
		ime.inputView.findViewById(R.id.btnTheme).performClick();
		// Row and column have the meaning given in PanelsTest.menuButton.
		return PanelsTest.menuButton(ime.inputView, row, column);
	}

	/** The menu's language button, then that row of the keyboard's language list. */
	static void pickLanguage(InputMethodIME ime, int row) {
		menuButton(ime, 0, 3).performClick();
		ListView list = ime.inputView.findViewById(R.id.keyboardlang);
		// setSelection scrolls the row into view, and idling lays the list out; child indexes
		// count from the first visible row, hence the offset.
		list.setSelection(row);
		ShadowLooper.idleMainLooper();
		list.getChildAt(row - list.getFirstVisiblePosition()).performClick();
	}

	/** The menu's layout button (English only), then the layout panel's cell for the type. */
	static void pickLayout(InputMethodIME ime, int type) {
		// The grandparent of button (2, 0) is its row; that row's last cell holds the layout
		// button, and the panel it opens shows one grid cell per type.
		ViewGroup row = (ViewGroup) menuButton(ime, 2, 0).getParent().getParent();
		((ViewGroup) row.getChildAt(row.getChildCount() - 1)).getChildAt(0).performClick();
		ShadowLooper.idleMainLooper();
		ViewGroup panel = ime.inputView.findViewById(R.id.customMenulay);
		GridView cells = (GridView) ((ViewGroup) panel.getChildAt(0)).getChildAt(0);
		cells.getChildAt(type).findViewById(R.id.GridItemButton).performClick();
	}

	static void type(InputMethodIME ime, String text) {
		// Each character is tapped with a 1000 ms pause, so no two taps join into a multi-tap; it
		// must be the primary code of a key on the current page, or key() throws.
		for (char c : text.toCharArray())
			tap(view(ime), key(view(ime), c), 1000);
	}

	static Keyboard.Key key(MyKeyboardControlView kv, int code) {
		for (Keyboard.Key k : kv.getKeyboard().getKeys())
			if (k.codes[0] == code)
				return k;
		throw new AssertionError("no key " + (char) code);
	}

	/** A finger on the key's middle for 50 ms, then the given pause, as the keyboard view sees it. */
	static void tap(View kv, Keyboard.Key k, long pause) {
		float x = k.x + k.width / 2f, y = k.y + k.height / 2f;
		// Event times come from uptimeMillis, the clock the looper idling advances by 50 ms and
		// then by the pause.
		long t = SystemClock.uptimeMillis();
		kv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
		kv.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
		ShadowLooper.idleMainLooper(pause, TimeUnit.MILLISECONDS);
	}

	static String keys(Keyboard kb) {
		StringBuilder b = new StringBuilder();
		// Adds " code@x" per key, for example " 113@0".
		for (Keyboard.Key k : kb.getKeys())
			b.append(' ').append(k.codes[0]).append('@').append(k.x);
		return b.toString();
	}

	static TreeSet<Integer> letters(Keyboard kb) {
		TreeSet<Integer> set = new TreeSet<Integer>();
		// Reads every code on a key, not just the primary one, so a key holding several letters
		// adds each of them.
		for (Keyboard.Key k : kb.getKeys())
			for (int c : k.codes)
				if (Character.isLetter(c))
					set.add(c);
		return set;
	}

	static TreeSet<Character.UnicodeScript> scripts(TreeSet<Integer> letters) {
		TreeSet<Character.UnicodeScript> set = new TreeSet<Character.UnicodeScript>();
		for (int c : letters)
			set.add(Character.UnicodeScript.of(c));
		return set;
	}
}

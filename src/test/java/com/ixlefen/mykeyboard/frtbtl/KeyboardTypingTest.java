/*
 * Drives the keyboard service end to end: each test binds an InputMethodIME to a field through
 * Host, lays out and draws the key view, then presses key codes or types text as a user and checks
 * the field's text, the page of keys shown, the shift state and calls made to system services. The
 * helpers start, press and view all work through the ime field, so start must run before any press
 * or view lookup. Pages are compared as strings of key labels, built once from the live keyboard
 * and once from a freshly inflated XML keyboard. Platform services are swapped for recording
 * proxies from system() so the test can see what the keyboard asks of them.
 */
package com.ixlefen.mykeyboard.frtbtl;

import static org.junit.Assert.*;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.inputmethodservice.InputMethodService;
import android.inputmethodservice.Keyboard;
import android.media.AudioManager;
import android.os.VibratorManager;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CompletableFuture;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowViewRootImpl;

@RunWith(RobolectricTestRunner.class)
public class KeyboardTypingTest {

	/**
	 * Set by start() and, in the settings test, directly; every helper reads it, so it always
	 * means the most recently started keyboard.
	 */
	InputMethodIME ime;

	/**
	 * Both flags are static, so they are reset here so that each test starts with auto caps and
	 * suggestions on, whatever an earlier test set; withoutAutoCapsShiftIsCapsLock turns caps off
	 * again itself.
	 */
	@Before
	public void setUp() {
		AppSettings.capsEnabled = true;
		AppSettings.suggestionEnabled = true;
	}

	@Test
	public void typingHelloWorldCapitalisesTheFirstLetterAndAfterThePeriod() throws Exception {
		EditText et = start(Host.messageField());
		// The shift key's icon while shift is on, kept for identity checks: a different object
		// means the off icon is shown, the same object means on again.
		Drawable shiftOn = shiftKey().icon;
		// An empty field is a sentence start, so the keyboard opens already shifted.
		assertTrue(AppSettings.shifted);
		Host.typeAsUser(ime, "h");
		assertFalse(AppSettings.shifted);
		assertNotSame(shiftOn, shiftKey().icon);
		// After the period, shift comes back on, and the icon object is the very one captured at
		// the start.
		Host.typeAsUser(ime, "ello world.");
		assertEquals("Hello world.", et.getText().toString());
		assertTrue(AppSettings.shifted);
		assertSame(shiftOn, shiftKey().icon);
		// The period and the following space keep shift on through the space, so "ok" arrives as
		// "Ok".
		Host.typeAsUser(ime, " ok");
		assertEquals("Hello world. Ok", et.getText().toString());
	}

	@Test
	public void shiftCapitalisesOneLetterAndCapsLockAllUntilShift() throws Exception {
		EditText et = start(Host.messageField());
		// -1 is Keyboard.KEYCODE_SHIFT. Trace: auto caps starts shifted, so this press turns it
		// off and "a" stays small; the next -1 turns it on for one letter, giving "Bc"; -978903
		// gives "DE"; a final -1 leaves "f" small.
		press(-1);
		Host.typeAsUser(ime, "a");
		press(-1);
		Host.typeAsUser(ime, "bc");
		press(-978903);
		Host.typeAsUser(ime, "de");
		press(-1);
		Host.typeAsUser(ime, "f");
		assertEquals("aBcDEf", et.getText().toString());
	}

	@Test
	public void deleteRemovesOneCharacterOrAWholeEmoji() throws Exception {
		// The smiley is one code point stored as a surrogate pair; the cursor sits at the end.
		EditText et = start(withText("ab\uD83D\uDE00"));
		press(-5);
		assertEquals("ab", et.getText().toString());
		press(-5);
		assertEquals("a", et.getText().toString());
	}

	@Test
	public void enterRunsTheEditorActionOrInsertsANewLine() throws Exception {
		// Focus lets the key events the keyboard sends reach the field's key listener.
		EditText et = start(focused(Host.messageField()));
		List<Integer> enter = new ArrayList<>();
		// list.add returns true, so the listener returns false: it only records the down and up
		// actions, and the field still handles Enter and inserts the newline.
		et.setOnKeyListener((v, code, e) -> code == KeyEvent.KEYCODE_ENTER && !enter.add(e.getAction()));
		Host.typeAsUser(ime, "hi");
		press(-4);
		// The message field is multi-line, so Enter inserts a newline instead of running an
		// action; auto caps turned "hi" into "Hi".
		assertEquals("Hi\n", et.getText().toString());
		assertEquals("down and up", Arrays.asList(KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP), enter);

		// A single-line field: Enter runs IME_ACTION_DONE once and adds no text.
		EditText single = focused(Host.field(InputType.TYPE_CLASS_TEXT));
		List<Integer> actions = new ArrayList<>();
		single.setOnEditorActionListener((v, action, e) -> actions.add(action));
		start(single);
		press(-4);
		assertEquals("[" + EditorInfo.IME_ACTION_DONE + "]", actions.toString());
		assertEquals("", single.getText().toString());
	}

	@Test
	public void numberAndSymbolPagesTypeAndLeadBackToLetters() throws Exception {
		EditText et = start(Host.messageField());
		// The letters page is captured first so the return to it can be checked.
		String letters = keys();
		// Each code is checked only by the page it brings up: -6003 shows numeric_querty, -1763
		// numeric_shift_querty, -99255 sym_querty, -97890 sym_querty1, -2830 goes back to letters
		// and -6002 shows num_querty.
		press(-6003);
		assertEquals(page(R.xml.numeric_querty), keys());
		Host.typeAsUser(ime, "1");
		press(-1763);
		assertEquals(page(R.xml.numeric_shift_querty), keys());
		press(-99255);
		assertEquals(page(R.xml.sym_querty), keys());
		// The euro sign is committed from the symbol page; with "1" before it and "x" after, the
		// text becomes "1€x".
		press('€');
		press(-97890);
		assertEquals(page(R.xml.sym_querty1), keys());
		press(-2830);
		assertEquals(letters, keys());
		press(-6002);
		assertEquals(page(R.xml.num_querty), keys());
		press(-2830);
		Host.typeAsUser(ime, "x");
		assertEquals("1€x", et.getText().toString());
	}

	@Test
	public void numberPhoneAndDateFieldsGetTheNumberPad() throws Exception {
		// Decimal number, phone and date-time fields all open on numpass_querty, and typing digits
		// and a '.' does not move them off it.
		for (int type : new int[] { InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL,
				InputType.TYPE_CLASS_PHONE, InputType.TYPE_CLASS_DATETIME }) {
			start(Host.field(type));
			assertEquals(page(R.xml.numpass_querty), keys());
			Host.typeAsUser(ime, "1.2");
			assertEquals(page(R.xml.numpass_querty), keys());
		}
	}

	@Test
	public void passwordEmailAndUrlFieldsTurnSuggestionsOff() throws Exception {
		// Baseline: in a plain message field, "hel" brings up the hintword view.
		start(Host.messageField());
		Host.typeAsUser(ime, "hel");
		assertEquals(View.VISIBLE, view(R.id.hintword).getVisibility());
		for (int variation : new int[] { InputType.TYPE_TEXT_VARIATION_PASSWORD,
				InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS, InputType.TYPE_TEXT_VARIATION_URI }) {
			EditText et = start(Host.field(InputType.TYPE_CLASS_TEXT | variation));
			// The text stays exactly as typed, with no capital at the start or after the period,
			// and the hint row stays hidden.
			Host.typeAsUser(ime, "hel. x");
			assertEquals("hel. x", et.getText().toString());
			assertEquals(View.GONE, view(R.id.hintword).getVisibility());
			// The main menu row stays in place of the hint.
			assertEquals(View.VISIBLE, view(R.id.mainMenuLay).getVisibility());
		}
	}

	@Test
	public void closeButtonAsksTheSystemToHideTheKeyboard() throws Exception {
		start(Host.messageField());
		// mPrivOps is InputMethodService's private holder for privileged operations; its wrapped
		// interface is replaced by a recording proxy so the close button's request shows up as a
		// method name.
		Field f = InputMethodService.class.getDeclaredField("mPrivOps");
		f.setAccessible(true);
		Object ops = f.get(ime);
		Class<?> api = Class.forName("com.android.internal.inputmethod.IInputMethodPrivilegedOperations");
		List<String> calls = new ArrayList<>();
		ops.getClass().getMethod("set", api).invoke(ops, system(api, calls));
		view(R.id.closeImeButton).performClick();
		// Exactly one call was made, and it asked the system to hide the keyboard.
		assertEquals("[hideMySoftInput]", calls.toString());
	}

	@Test
	public void keySoundVibrationAndPreviewFollowTheSavedSettings() throws Exception {
		// AudioManager's static service handle is swapped for the recorder and restored in
		// finally, because the static would otherwise keep the proxy.
		Field f = AudioManager.class.getDeclaredField("sService");
		f.setAccessible(true);
		Object audio = f.get(null);
		List<String> calls = new ArrayList<>();
		f.set(null, system(Class.forName("android.media.IAudioService"), calls));
		try {
			// Cleared first; the assertion in each pass then reads whatever popup the keyboard set
			// during that pass.
			AppSettings.popupWindow = null;
			for (boolean on : new boolean[] { false, true }) {
				// The preferences are written before the keyboard starts, so it picks them up: the
				// first pass has everything off, the second has everything on.
				PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
						.putBoolean("soundEnable", on).putBoolean("vibEnable", on).putBoolean("prevEnable", on)
						.putFloat("soundLevel", 0.5f).commit();
				ime = Host.startKeyboard(Host.messageField());
				Host.showWindow(ime);
				draw();
				// The vibrator's service is replaced only after drawing, through the key view's
				// own context, so haptic calls are recorded in the same list as the sound calls.
				Object vibrator = view(R.id.keyboard).getContext().getSystemService(VibratorManager.class);
				Field service = vibrator.getClass().getDeclaredField("mService");
				service.setAccessible(true);
				service.set(vibrator, system(Class.forName("android.os.IVibratorManagerService"), calls));
				press('q');
				press(-5);
				// The key preview popup shows only when prevEnable is on.
				assertEquals(on, AppSettings.popupWindow.isShowing());
			}
			// Compared in lower case, since the preview label may show the shifted letter.
			assertEquals("q", AppSettings.previewTextView.getText().toString().toLowerCase());
			// Only the "on" pass records anything: 'q' and delete each give one sound call and
			// then one haptic call, so there are four entries, in that order.
			assertEquals("[playSoundEffectVolume, performHapticFeedback, playSoundEffectVolume, performHapticFeedback]",
					calls.toString());
		} finally {
			f.set(null, audio);
		}
	}

	// The rules the jobs rest on

	@Test
	public void autoShiftOnlyWhereASentenceStarts() throws Exception {
		// "Hi" with the cursor at the end is mid-sentence, so "a" stays small. Two deletes leave
		// "H", then "b" gives "Hb"; two more deletes empty the field, and "c" there is capitalised
		// to "C".
		EditText et = start(withText("Hi"));
		Host.typeAsUser(ime, "a");
		assertEquals("Hia", et.getText().toString());
		press(-5);
		press(-5);
		Host.typeAsUser(ime, "b");
		press(-5);
		press(-5);
		Host.typeAsUser(ime, "c");
		assertEquals("C", et.getText().toString());
	}

	@Test
	public void withoutAutoCapsShiftIsCapsLock() throws Exception {
		// Without auto caps the field does not start shifted and "a. b" stays small; shift then
		// locks, so "cd" comes out as "CD" until the next -1.
		AppSettings.capsEnabled = false;
		EditText et = start(Host.messageField());
		Host.typeAsUser(ime, "a. b");
		press(-1);
		Host.typeAsUser(ime, "cd");
		press(-1);
		Host.typeAsUser(ime, "e");
		assertEquals("a. bCDe", et.getText().toString());
	}

	@Test
	public void deleteTakesSurrogatePairsTogetherAndOtherCharactersAlone() throws Exception {
		// Each delete removes one code point: the final '1', then the '€' (a single char), then
		// both halves of the surrogate pair together.
		EditText et = start(withText("\uD83D\uDE00€1"));
		for (String left : new String[] { "\uD83D\uDE00€", "\uD83D\uDE00", "" }) {
			press(-5);
			assertEquals(left, et.getText().toString());
		}
	}

	@Test
	public void fieldsWithAnEditorActionStartSmallAndEnterRunsTheirAction() throws Exception {
		// For each action, "a" stays small (no auto shift), and Enter runs the field's action
		// instead of adding text.
		for (int action : new int[] { EditorInfo.IME_ACTION_GO, EditorInfo.IME_ACTION_NEXT,
				EditorInfo.IME_ACTION_SEARCH, EditorInfo.IME_ACTION_SEND }) {
			EditText et = focused(Host.field(InputType.TYPE_CLASS_TEXT));
			et.setImeOptions(action);
			List<Integer> actions = new ArrayList<>();
			et.setOnEditorActionListener((v, a, e) -> actions.add(a));
			start(et);
			Host.typeAsUser(ime, "a");
			press(-4);
			assertEquals("a", et.getText().toString());
			assertEquals("[" + action + "]", actions.toString());
		}
	}

	@Test
	public void emailFieldsGetTheEmailKeysAndNoSuggestionsFlagTurnsSuggestionsOff() throws Exception {
		// An email field opens on email_querty, and key -5242 appends ".com" after "me@x".
		EditText et = start(Host.field(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS));
		assertEquals(page(R.xml.email_querty), keys());
		Host.typeAsUser(ime, "me@x");
		press(-5242);
		assertEquals("me@x.com", et.getText().toString());

		// A multi-line text field with the no-suggestions flag hides the hint row as well.
		start(Host.field(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE
				| InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS));
		Host.typeAsUser(ime, "hel");
		assertEquals(View.GONE, view(R.id.hintword).getVisibility());
	}

	/**
	 * Binds the keyboard and draws it, then returns the same field so calls can be chained.
	 */
	private EditText start(EditText et) throws Exception {
		ime = Host.startKeyboard(et);
		draw();
		return et;
	}

	/** The keyboard once drawn, as on screen before the first touch. */
	private void draw() {
		// With exact 1080 by 700 specs the view gets a real size and its keys get positions;
		// drawing into a throwaway bitmap runs the view's drawing as a screen frame would.
		View kv = view(R.id.keyboard);
		kv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(700, View.MeasureSpec.EXACTLY));
		kv.layout(0, 0, 1080, 700);
		kv.draw(new Canvas(Bitmap.createBitmap(1080, 700, Bitmap.Config.ARGB_8888)));
	}

	private void press(int code) {
		Host.press(ime, code);
		// Runs work the press posted to the main thread before the caller asserts.
		ShadowLooper.idleMainLooper();
	}

	private View view(int id) {
		// getWindow() is the service's dialog; its Window's decor view holds the keyboard's views.
		return ime.getWindow().getWindow().getDecorView().findViewById(id);
	}

	private String keys() {
		return keys(((MyKeyboardControlView) view(R.id.keyboard)).getKeyboard());
	}

	/**
	 * Returns the first key whose primary code is -1, or null if the page has none.
	 */
	private Keyboard.Key shiftKey() {
		for (Keyboard.Key k : ((MyKeyboardControlView) view(R.id.keyboard)).getKeyboard().getKeys())
			if (k.codes[0] == -1)
				return k;
		return null;
	}

	private static String page(int xml) {
		// Inflates the XML page on its own to give the expected string for the live page.
		return keys(new Keyboard(RuntimeEnvironment.getApplication(), xml));
	}

	private static String keys(Keyboard keyboard) {
		StringBuilder out = new StringBuilder();
		// Uses the label if there is one, otherwise the primary code (for example "-1" for an icon
		// key), each followed by a space.
		for (Keyboard.Key k : keyboard.getKeys())
			out.append(k.label != null ? k.label : "" + k.codes[0]).append(' ');
		return out.toString();
	}

	private static EditText withText(String text) {
		EditText et = Host.messageField();
		et.setText(text);
		// Puts the cursor at the end so that typing and deleting act after the existing text.
		et.setSelection(text.length());
		return et;
	}

	/** The window's focus, which the front window has on a phone: key events from the keyboard then reach the field. */
	static EditText focused(EditText et) {
		((ShadowViewRootImpl) Shadow.extract(et.getViewRootImpl())).callWindowFocusChanged(true);
		// Runs the focus-change callbacks before the field is used.
		ShadowLooper.idleMainLooper();
		return et;
	}

	/** The system's side of an interface the keyboard calls: records the name of each call. */
	private static Object system(Class<?> api, List<String> calls) {
		// Every method on the proxy returns null after recording its name; any CompletableFuture
		// argument is completed, so a caller waiting on it goes on.
		return Proxy.newProxyInstance(api.getClassLoader(), new Class<?>[] { api }, (p, m, args) -> {
			calls.add(m.getName());
			for (Object a : args == null ? new Object[0] : args)
				if (a instanceof CompletableFuture)
					((CompletableFuture<?>) a).complete(null);
			return null;
		});
	}
}

/*
 * Exercises the panels that take the place of the keys: emoji pages, text-art stickers, templates,
 * the menu, the edit keys, the search window and shake-to-restore. Each test starts the keyboard
 * on a Host field and reaches its views through AppSettings.keyboardView. Grid cells are built
 * from their adapters and tapped with raw down and up events. Work done on other threads or posted
 * later is waited for with settle() or by idling the main looper, and any screens started are read
 * back from the service's shadow as intents.
 */
package com.ixlefen.mykeyboard.frtbtl;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

@RunWith(RobolectricTestRunner.class)
public class PanelsTest {

	@Test
	public void emojiPagesCommitTheirEmojiAndTheKeysComeBack() throws Exception {
		EditText et = Host.messageField();
		InputMethodIME ime = Host.startKeyboard(et);
		View in = AppSettings.keyboardView;
		in.findViewById(R.id.btn_emoji).performClick();
		assertEquals(View.GONE, in.findViewById(R.id.keyboard).getVisibility());
		assertEquals(View.VISIBLE, in.findViewById(R.id.rl_headertext).getVisibility());
		// The first cell of the opening emoji page, then the second cell of each of four more
		// tabs: one emoji per page, five in all.
		tap(cell(in.findViewById(R.id.contents1), 0));
		for (int tab : new int[] { R.id.emojis_tab_1_flower, R.id.emojis_tab_1_bell, R.id.emojis_tab_1_car,
				R.id.emojis_tab_1_symbol }) {
			in.findViewById(tab).performClick();
			tap(cell(in.findViewById(R.id.contents1), 1));
		}
		assertEquals("😀🌱🎁🚁💔", et.getText().toString());
		// The last tab clicked shows its pressed background, and the first tab is back to
		// unpressed.
		assertEquals(R.drawable.sign_presed0, bg(in, R.id.emojis_tab_1_symbol));
		assertEquals(R.drawable.emoji_unpresedtheme0, bg(in, R.id.emojis_tab_1_people));

		View delete = in.findViewById(R.id.emojis_tab_1_delete);
		// Delete is held for 550 ms, then released and left idle for 500 ms. Five emoji become
		// two, so three deletes ran, each taking a whole surrogate pair.
		delete.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(550));
		delete.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
		assertEquals("😀🌱", et.getText().toString());

		// The emoji button toggles: a second click brings the keys back and a third hides them
		// again.
		in.findViewById(R.id.btn_emoji).performClick();
		assertEquals(View.VISIBLE, in.findViewById(R.id.keyboard).getVisibility());
		in.findViewById(R.id.btn_emoji).performClick();
		assertEquals(View.GONE, in.findViewById(R.id.keyboard).getVisibility());
		// Typing a key while the emoji panel shows brings the keys back and hides the header.
		Host.press(ime, 'a');
		assertEquals(View.VISIBLE, in.findViewById(R.id.keyboard).getVisibility());
		assertEquals(View.GONE, in.findViewById(R.id.rl_headertext).getVisibility());
		assertEquals("😀🌱a", et.getText().toString());
	}

	@Test
	public void artStickersCommitTextArtOrShareTheImage() throws Exception {
		EditText et = Host.messageField();
		InputMethodIME ime = Host.startKeyboard(et);
		View in = AppSettings.keyboardView;
		in.findViewById(R.id.btn_emoji_heart).performClick();
		assertEquals(View.GONE, in.findViewById(R.id.keyboard).getVisibility());
		ViewGroup pad = in.findViewById(R.id.customText_option_pad);
		// The art grid has 68 cells.
		assertEquals(68, ((AdapterView<?>) pad.getChildAt(0)).getCount());
		tap(cell(pad, 0));
		assertEquals("(^_^)", et.getText().toString());
		assertEquals("cursor after it", et.length(), et.getSelectionStart());

		// With no messaging packages listed, cell 30 is shared as an image through a chooser
		// instead of being committed as text.
		AppSettings.messagingPackageList.clear();
		tap(cell(pad, 30));
		Intent chooser = shadowOf(ime).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		File shared = new File(Environment.getExternalStorageDirectory(), "temporary_file9.jpeg");
		assertEquals(Uri.fromFile(shared), ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM));
		// The shared file in external storage holds an image that decodes.
		assertNotNull(BitmapFactory.decodeFile(shared.getPath()));
		// the field belongs to a messaging app
		AppSettings.messagingPackageList.add("com.example.messenger");
		ime.getCurrentInputEditorInfo().packageName = "com.example.messenger";
		tap(cell(pad, 30));
		assertNull(shadowOf(ime).getNextStartedActivity());

		// The art button toggles the pad off and the keys on.
		in.findViewById(R.id.btn_emoji_heart).performClick();
		assertEquals(View.VISIBLE, in.findViewById(R.id.keyboard).getVisibility());
		assertEquals(View.GONE, pad.getVisibility());
	}

	@Test
	public void aSavedTemplateIsInsertedInPlaceOfTheTypedPrefix() throws Exception {
		AppSettings.templates.clear();
		AppSettings.templates.add("Thanks");
		InputMethodIME ime = Host.startKeyboard(Host.messageField());
		// "See you soon" matches no saved template, so the add area shows, and addTemplate saves
		// the typed text with the existing one.
		templates(ime, "See you soon");
		View in = AppSettings.keyboardView;
		assertEquals(View.VISIBLE, in.findViewById(R.id.templateLayout).getVisibility());
		in.findViewById(R.id.addTemplate).performClick();
		assertEquals(new HashSet<>(Arrays.asList("Thanks", "See you soon")),
				PreferenceManager.getDefaultSharedPreferences(ime).getStringSet("templates", null));

		// The static list is cleared and a fresh field bound, so the single match for "See" must
		// come from the saved preference set.
		AppSettings.templates.clear();
		EditText et = Host.messageField();
		Host.bind(ime, et);
		ListView list = templates(ime, "See");
		assertEquals(1, list.getAdapter().getCount());
		list.getAdapter().getView(0, null, list).findViewById(R.id.llItem).performClick();
		// The typed prefix is replaced, not added to: the field holds the template and one space,
		// with the cursor after it.
		assertEquals("See you soon ", et.getText().toString());
		assertEquals("cursor after it", et.length(), et.getSelectionStart());
		assertEquals(View.GONE, AppSettings.keyboardView.findViewById(R.id.fl_template).getVisibility());
	}

	@Test
	public void templatesReopenWithTheWholeListAfterNothingMatched() throws Exception {
		AppSettings.templates.clear();
		AppSettings.templates.add("Thanks");
		InputMethodIME ime = Host.startKeyboard(Host.messageField());
		View in = AppSettings.keyboardView;
		// Nothing matches "xyz", so the add area shows in place of the list.
		templates(ime, "xyz");
		assertEquals(View.VISIBLE, in.findViewById(R.id.templateLayout).getVisibility());
		// Opening again and typing "th" shows the list with its one match and hides the add area.
		ListView list = templates(ime, "th");
		assertEquals(View.VISIBLE, list.getVisibility());
		assertEquals(View.GONE, in.findViewById(R.id.templateLayout).getVisibility());
		assertEquals(1, list.getAdapter().getCount());
	}

	@Test
	public void menuStartsTheScreensAndShowsTheLanguages() throws Exception {
		InputMethodIME ime = Host.startKeyboard(Host.messageField());
		View in = AppSettings.keyboardView;
		in.findViewById(R.id.btnTheme).performClick();
		ViewGroup panel = in.findViewById(R.id.customMenulay);
		assertEquals(View.VISIBLE, panel.getVisibility());
		assertEquals(View.GONE, in.findViewById(R.id.keyboard).getVisibility());
		// The menu's third child, row 2, holds two buttons.
		assertEquals("edit and layout, no voice", 2, ((ViewGroup) ((ViewGroup) panel.getChildAt(0)).getChildAt(2)).getChildCount());
		in.findViewById(R.id.btnTheme).performClick();
		assertEquals(View.GONE, panel.getVisibility());
		assertEquals(View.VISIBLE, in.findViewById(R.id.keyboard).getVisibility());

		// Each of the first three row-0 buttons starts one of these screens, and its named boolean
		// extra must be true.
		String[][] screens = { { "ApplyThemeActivity", "flgbool" }, { "KeyboardSettingActivity", "backflg" },
				{ "ApplyFontActivity", "fontflg" } };
		for (int i = 0; i < 3; i++) {
			in.findViewById(R.id.btnTheme).performClick();
			menuButton(in, 0, i).performClick();
			Intent started = shadowOf(ime).getNextStartedActivity();
			assertEquals(getClass().getPackage().getName() + "." + screens[i][0], started.getComponent().getClassName());
			assertTrue(started.getBooleanExtra(screens[i][1], false));
		}
		in.findViewById(R.id.btnTheme).performClick();
		// Button (0, 3) shows the language list, with one row per selected language.
		menuButton(in, 0, 3).performClick();
		assertEquals(View.VISIBLE, in.findViewById(R.id.keyboardly).getVisibility());
		assertEquals(AppSettings.selectedLanguages.size(),
				((ListView) in.findViewById(R.id.keyboardlang)).getAdapter().getCount());
	}

	@Test
	public void editKeysSelectAllAndCut() throws Exception {
		EditText et = Host.messageField();
		InputMethodIME ime = Host.startKeyboard(et);
		View in = AppSettings.keyboardView;
		// Auto caps gives "Hello world". Menu button (2, 0) opens a 16-key edit keyboard.
		Host.typeAsUser(ime, "hello world");
		in.findViewById(R.id.btnTheme).performClick();
		menuButton(in, 2, 0).performClick();
		EditorViewKeyboard editor = in.findViewById(R.id.keyboardEditor);
		assertEquals(View.VISIBLE, editor.getVisibility());
		assertEquals(16, editor.getKeyboard().getKeys().size());
		// These two codes together empty the field and leave its text on the clipboard.
		Host.press(ime, -2250);
		Host.press(ime, -2261);
		assertEquals("", et.getText().toString());
		ClipboardManager clip = (ClipboardManager) ime.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("Hello world", clip.getPrimaryClip().getItemAt(0).getText().toString());
		// -2256 brings the keys back and hides the pad.
		Host.press(ime, -2256);
		assertEquals(View.VISIBLE, in.findViewById(R.id.keyboard).getVisibility());
		assertEquals(View.GONE, in.findViewById(R.id.customText_option_pad).getVisibility());
	}

	@Test
	public void editShowsItsKeysAfterTheArtPanel() throws Exception {
		Host.startKeyboard(Host.messageField());
		View in = AppSettings.keyboardView;
		View editor = in.findViewById(R.id.keyboardEditor);
		// The art panel is opened and closed first; when edit opens afterwards, the pad holds the
		// editor as its only child.
		in.findViewById(R.id.btn_emoji_heart).performClick();
		in.findViewById(R.id.btn_emoji_heart).performClick();
		in.findViewById(R.id.btnTheme).performClick();
		menuButton(in, 2, 0).performClick();
		ViewGroup pad = in.findViewById(R.id.customText_option_pad);
		assertEquals(1, pad.getChildCount());
		assertSame(editor, pad.getChildAt(0));
		assertEquals(View.VISIBLE, editor.getVisibility());
	}

	@Test
	public void searchOpensFromItsButtonAndBackOrDoneClosesIt() throws Exception {
		InputMethodIME ime = Host.startKeyboard(Host.messageField());
		View in = AppSettings.keyboardView;
		// Both the back key (down and up) and the Done button finish the search screen and clear
		// isSearchOpen.
		for (boolean back : new boolean[] { true, false }) {
			in.findViewById(R.id.btn_Search).performClick();
			Intent started = shadowOf(ime).getNextStartedActivity();
			GoogleSearchActivity search = Robolectric.buildActivity(GoogleSearchActivity.class, started).setup().get();
			assertTrue(AppSettings.isSearchOpen);
			if (back) {
				search.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
				search.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
			} else
				search.findViewById(R.id.DoneBtn).performClick();
			assertTrue(search.isFinishing());
			assertFalse(AppSettings.isSearchOpen);
		}
	}

	@Test
	public void enterInTheSearchWindowSearchesTheTypedWords() throws Exception {
		Intent web = search(Host.startKeyboard(Host.messageField()), "weather paris");
		assertEquals(Intent.ACTION_VIEW, web.getAction());
		// The typed words go into the q parameter, with the space encoded as %20.
		assertTrue(web.getDataString(), web.getDataString().endsWith("&q=weather%20paris"));
	}

	@Test
	public void shakeRestoresTheDeletedWord() throws Exception {
		// The sensor must exist before the keyboard starts, since that is when the keyboard
		// registers its listener.
		Sensor accelerometer = accelerometer();
		EditText et = Host.messageField();
		InputMethodIME ime = Host.startKeyboard(et);
		Host.typeAsUser(ime, "hello world");
		// Five deletes remove "world" and leave "Hello ".
		for (int i = 0; i < 5; i++)
			Host.press(ime, -5);
		assertEquals("Hello ", et.getText().toString());
		shake(accelerometer);
		assertEquals("Hello world", et.getText().toString());
		assertEquals("cursor after it", et.length(), et.getSelectionStart());
		// Finishing the input view unregisters every sensor listener.
		ime.onFinishInputView(false);
		assertTrue(shadowOf((SensorManager) ime.getSystemService(Context.SENSOR_SERVICE)).getListeners().isEmpty());
	}

	/** A cell of the grid that the panel (contents1 for emoji, customText_option_pad for art) shows last. */
	static View cell(ViewGroup panel, int position) {
		// getView builds a fresh cell from the adapter; it is not attached to the grid, so a tap
		// reaches only the cell's own touch handling.
		AdapterView<?> grid = (AdapterView<?>) panel.getChildAt(panel.getChildCount() - 1);
		return grid.getAdapter().getView(position, null, grid);
	}

	static void tap(View cell) {
		// The coordinates and times are all zero; only the down-then-up order matters to the cell.
		cell.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		cell.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
	}

	private static int bg(View in, int id) {
		// The drawable resource the view's background was made from.
		return shadowOf(in.findViewById(id).getBackground()).getCreatedFromResId();
	}

	/** The menu's button at a row (0 or 2, 1 is the separator) and index, while the menu shows. */
	static View menuButton(View in, int row, int index) {
		// Cell index picks a wrapper in the row, and the button is the wrapper's first child.
		ViewGroup menu = (ViewGroup) ((ViewGroup) in.findViewById(R.id.customMenulay)).getChildAt(0);
		return ((ViewGroup) ((ViewGroup) menu.getChildAt(row)).getChildAt(index)).getChildAt(0);
	}

	/** Opens the template list, types and waits until the list has filtered for the typed text. */
	static ListView templates(InputMethodIME ime, String typed) throws InterruptedException {
		View in = AppSettings.keyboardView;
		in.findViewById(R.id.btn_template).performClick();
		Host.typeAsUser(ime, typed);
		ListView list = in.findViewById(R.id.list_view);
		// Done once the shared filter text equals the typed text (trimmed, ignoring case) and
		// either the list has entries or the add area shows because nothing matched.
		settle(() -> typed.trim().equalsIgnoreCase(AppSettings.filterText) && (list.getAdapter().getCount() > 0
				|| in.findViewById(R.id.templateLayout).getVisibility() == View.VISIBLE));
		return list;
	}

	/** Opens the search window from its button, types in its field and presses Enter; returns what that started. */
	static Intent search(InputMethodIME ime, String words) throws Exception {
		AppSettings.keyboardView.findViewById(R.id.btn_Search).performClick();
		GoogleSearchActivity search = Robolectric.buildActivity(GoogleSearchActivity.class,
				shadowOf(ime).getNextStartedActivity()).setup().get();
		// The service is rebound to the search screen's field, so the typed words and Enter (-4)
		// go there.
		Host.bind(ime, search.searchField);
		Host.typeAsUser(ime, words);
		Host.press(ime, -4);
		return shadowOf(ime).getNextStartedActivity();
	}

	/** The phone gets an accelerometer; the keyboard listens to it from the next field it starts on. */
	static Sensor accelerometer() {
		Sensor sensor = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		shadowOf((SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE))
				.addSensor(sensor);
		return sensor;
	}

	static void shake(Sensor accelerometer) {
		// One reading of 30 along x, with 9.8 along z, is sent to every registered listener.
		shadowOf((SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE))
				.sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[] { 30, 0, 9.8f }).build());
	}

	/** Lets the template filter's worker thread finish and its result reach the main thread. */
	static void settle(java.util.function.BooleanSupplier done) throws InterruptedException {
		// Up to 100 rounds of 20 ms (about 2 s), running the main looper each time; the final
		// assert fails the test if the condition is still false.
		for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(done.getAsBoolean());
	}
}

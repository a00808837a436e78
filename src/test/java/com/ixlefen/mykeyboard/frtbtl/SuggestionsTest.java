/*
 * Robolectric tests for the suggestion strip. Typed letters are matched against the dictionary
 * words, and tapping a strip item replaces the word being typed. Tapping Touch to add stores an
 * unknown word, and the suggestion setting can hide the strip. The dictionary filters are checked
 * directly too. setUp empties the shared dictionary and selects English before each test. strip
 * reads the words shown, and tap sends a real down and up touch at the chosen word's centre.
 */
package com.ixlefen.mykeyboard.frtbtl;

import static org.junit.Assert.*;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.ExtractedText;
import android.view.inputmethod.ExtractedTextRequest;
import android.view.inputmethod.InputConnectionWrapper;
import android.widget.EditText;
import android.widget.ListAdapter;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class SuggestionsTest {

	@Before
	public void setUp() {
		// Background work runs at once; its result still waits for the main looper, as on a phone.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		// The dictionary and language list are static and shared between tests, so they are reset
		// here.
		AppSettings.dictionaryWords.clear();
		AppSettings.suggestionEnabled = true;
		AppSettings.selectedLanguages.clear();
		AppSettings.selectedLanguages.add("English.0");
	}

	@Test
	public void typedWordShowsDictionaryWordsAndATapReplacesIt() throws Exception {
		EditText et = Host.messageField();
		File dict = new File(et.getContext().getFilesDir(), "dictionaries/English.txt");
		dict.getParentFile().mkdirs();
		try (FileWriter w = new FileWriter(dict)) {
			// hello appears twice and hat does not start with hel, so exactly four distinct words
			// must be offered, with hello last.
			w.write("help\nhello\nhat\nhell\nheld\nhello\n");
		}
		InputMethodIME ime = Host.startKeyboard(et);
		Host.showWindow(ime);
		Host.typeAsUser(ime, "hel");
		List<String> words = strip(ime);
		assertEquals(new HashSet<>(Arrays.asList("help", "hell", "held", "hello")), new HashSet<>(words));
		assertEquals(4, words.size());
		assertEquals("hello", words.get(3));

		tap(ime, "hello");
		// The typed Hel is replaced as a whole by the lower-case pick, and the cursor ends after
		// the word, at 5.
		assertEquals("hello", et.getText().toString());
		assertEquals(5, et.getSelectionStart());
	}

	@Test
	public void aPickKeepsTheTextBeforeTheWordPastALineBreakOrComma() throws Exception {
		AppSettings.dictionaryWords.add("thanks");
		// Each case ends in a separator, a line break sent as key code -4 or a comma, and only the
		// word after it may be replaced.
		for (String before : new String[] { "Hi Sam\n", "Ok," }) {
			EditText et = KeyboardTypingTest.focused(Host.messageField());
			InputMethodIME ime = Host.startKeyboard(et);
			Host.showWindow(ime);
			Host.typeAsUser(ime, before.substring(0, before.length() - 1));
			Host.press(ime, before.endsWith("\n") ? -4 : ',');
			ShadowLooper.idleMainLooper(); // the Enter key's event reaches the field
			Host.typeAsUser(ime, "than");
			tap(ime, "thanks");
			assertEquals(before + "thanks", et.getText().toString());
		}
	}

	@Test
	public void aPickWorksInAnEditorThatGivesNoExtractedText() throws Exception {
		AppSettings.dictionaryWords.add("thanks");
		EditText et = Host.messageField();
		InputMethodIME ime = Host.startKeyboard(et);
		Host.showWindow(ime);
		EditorInfo info = new EditorInfo();
		// The wrapped connection returns null extracted text, so the pick must still work from the
		// typed text alone.
		Host.bind(ime, new InputConnectionWrapper(et.onCreateInputConnection(info), false) {
			@Override
			public ExtractedText getExtractedText(ExtractedTextRequest request, int flags) {
				return null;
			}
		}, info);
		Host.typeAsUser(ime, "ok than");
		tap(ime, "thanks");
		// The typed ok is capitalised, and only than becomes thanks.
		assertEquals("Ok thanks", et.getText().toString());
	}

	@Test
	public void unknownWordIsAddedByTouchToAddAndThenSuggested() throws Exception {
		AppSettings.dictionaryWords.add("hello");
		EditText et = Host.messageField();
		InputMethodIME ime = Host.startKeyboard(et);
		Host.showWindow(ime);
		Host.typeAsUser(ime, "zqxw");
		// An unknown word is offered capitalised as typed, followed by the Touch to add entry.
		assertEquals(Arrays.asList("Zqxw", "Touch to add"), strip(ime));
		tap(ime, "Touch to add");
		// The word is stored in lower case.
		assertTrue(AppSettings.dictionaryWords.contains("zqxw"));

		Host.typeAsUser(ime, "zq");
		// After the add, the next word follows a space, and the new word is now offered for its
		// prefix.
		assertEquals("Zqxw zq", et.getText().toString());
		assertEquals(Arrays.asList("zqxw"), strip(ime));
	}

	@Test
	public void suggestionSettingTurnsTheStripOff() throws Exception {
		AppSettings.dictionaryWords.add("hello");
		KeyboardSettingActivity settings = Robolectric.buildActivity(KeyboardSettingActivity.class,
				new Intent().putExtra("backflg", false)).setup().get();
		// checkBox5 is the suggestion setting; one click turns it off before the keyboard starts.
		settings.findViewById(R.id.checkBox5).performClick();

		EditText et = Host.messageField();
		InputMethodIME ime = Host.startKeyboard(et);
		Host.typeAsUser(ime, "hel");
		assertEquals("Hel", et.getText().toString());
		assertNotEquals(View.VISIBLE, ime.inputView.findViewById(R.id.hintword).getVisibility());
		assertFalse(strip(ime).contains("hello"));
	}

	@Test
	public void filtersMatchStartAndEndIgnoringCase() {
		AppSettings.dictionaryWords.addAll(Arrays.asList("Hello", "help", "shell", "he", "hero", "o"));
		// Matching ignores case and keeps the dictionary's order and spelling; he, hero, shell and
		// o fail the prefix HEL.
		assertEquals(Arrays.asList("Hello", "help"), AppSettings.filterWordsByPrefix("HEL"));
		// Only words starting with h and ending in o pass; he ends in e, and o does not start with
		// h.
		assertEquals(Arrays.asList("Hello", "hero"), AppSettings.filterWordsByPrefixAndSuffix("h", "O"));
		assertTrue(AppSettings.filterWordsByPrefix("x").isEmpty());
	}

	static List<String> strip(InputMethodIME ime) {
		List<String> words = new ArrayList<>();
		ListAdapter adapter = ime.suggestionStrip.getAdapter();
		// An empty list is returned when the strip has no adapter yet.
		for (int i = 0; adapter != null && i < adapter.getCount(); i++)
			words.add((String) adapter.getItem(i));
		return words;
	}

	/** A finger taps the word in the suggestion strip. */
	static void tap(InputMethodIME ime, String word) {
		HorizontalListView strip = ime.suggestionStrip;
		// Idling first lets the strip lay out the items the last keystroke posted.
		ShadowLooper.idleMainLooper();
		// Child views are assumed to follow adapter order; the word must be shown, or no child is
		// found.
		View item = strip.getChildAt(strip(ime).indexOf(word));
		float x = item.getLeft() + item.getWidth() / 2f, y = strip.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		strip.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		// The up comes 50 ms after the down at the same point, so the strip sees a tap, not a
		// scroll.
		strip.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
		ShadowLooper.idleMainLooper();
	}
}

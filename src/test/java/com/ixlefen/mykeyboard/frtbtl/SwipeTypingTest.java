/*
 * Robolectric tests for swipe typing. A finger is dragged across the centres of the keys for each
 * letter of a word, and the tests check what is committed. They also check what Delete removes,
 * how a second finger resets the path, what the swipe setting does when off, and what the word
 * predictor picks for a given key path. setUp fills the shared dictionary with four words and
 * turns suggestions and swipe on. slide sends the down and move events, and swipe adds the final
 * lift.
 */
package com.ixlefen.mykeyboard.frtbtl;

import static org.junit.Assert.*;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.inputmethodservice.Keyboard;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class SwipeTypingTest {

	/**
	 * Order matters here: halo comes first and is the word expected when the path matches poorly.
	 */
	static final ArrayList<String> WORDS = new ArrayList<>(Arrays.asList("halo", "hero", "hello", "help"));

	@Before
	public void setUp() {
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		AppSettings.dictionaryWords.clear();
		AppSettings.dictionaryWords.addAll(WORDS);
		AppSettings.suggestionEnabled = true;
		AppSettings.swipeEnabled = true;
		AppSettings.currentLanguage = 0;
		AppSettings.selectedLanguages.clear();
		AppSettings.selectedLanguages.add("English.0");
	}

	@Test
	public void swipeOverHelloCommitsItAndDeleteTakesTheWholeWord() throws Exception {
		EditText et = Host.messageField();
		InputMethodIME ime = Host.startKeyboard(et);
		Host.showWindow(ime);
		MyKeyboardControlView keys = ime.inputView.findViewById(R.id.keyboard);
		// The earlier typed word Say gets a space before the swiped word, and Delete then removes
		// that space along with hello.
		Host.typeAsUser(ime, "say");
		swipe(keys, "hello");
		assertEquals("Say hello", et.getText().toString());
		assertTrue(SuggestionsTest.strip(ime).containsAll(Arrays.asList("hello", "hero")));

		Host.press(ime, Keyboard.KEYCODE_DELETE);
		assertEquals("Say", et.getText().toString());
	}

	@Test
	public void aSwipeThatASecondFingerInterruptsLeavesNoLettersForTheNext() throws Exception {
		EditText et = Host.messageField();
		InputMethodIME ime = Host.startKeyboard(et);
		Host.showWindow(ime);
		MyKeyboardControlView keys = ime.inputView.findViewById(R.id.keyboard);
		// The first finger stops over the l key without lifting; a second finger then goes down,
		// moves and lifts before the first lifts.
		MotionEvent last = slide(keys, "hel");
		MotionEvent.PointerProperties[] fingers = { new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties() };
		fingers[1].id = 1;
		MotionEvent.PointerCoords[] at = { new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords() };
		at[0].x = last.getX();
		at[0].y = last.getY();
		long t = last.getEventTime();
		// The index of the second finger is shifted into the action's pointer bits, so the down
		// and up events name it.
		int second = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
		for (int action : new int[] { MotionEvent.ACTION_POINTER_DOWN | second, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_POINTER_UP | second })
			keys.dispatchTouchEvent(MotionEvent.obtain(last.getDownTime(), t += 40, action, 2, fingers, at, 0, 0, 1, 1, 0, 0, 0, 0));
		keys.dispatchTouchEvent(MotionEvent.obtain(last.getDownTime(), t + 40, MotionEvent.ACTION_UP, at[0].x, at[0].y, 0));
		ShadowLooper.idleMainLooper();
		String before = et.getText().toString();
		swipe(keys, "hero");
		// Committed text is not asserted after the interrupted swipe; the next swipe must add
		// exactly one space and hero, with no leftover h, e or l.
		assertEquals(before + " hero", et.getText().toString());
	}

	@Test
	public void swipeSettingOffTypesOnlyTheLastKey() throws Exception {
		// The swipe box is toggled off before the keyboard starts.
		Robolectric.buildActivity(KeyboardSettingActivity.class, new Intent().putExtra("backflg", false)).setup()
				.get().findViewById(R.id.chkSwipe).performClick();
		EditText et = Host.messageField();
		InputMethodIME ime = Host.startKeyboard(et);
		Host.showWindow(ime);
		swipe(ime.inputView.findViewById(R.id.keyboard), "hello");
		// With swiping off, only the lifted key types, so the last letter o appears, capitalised
		// at the start of the field.
		assertEquals("O", et.getText().toString());
	}

	@Test
	public void predictorFollowsThePathAndFallsBackToTheFirstWord() {
		WordPredictor predictor = new WordPredictor(WORDS.toArray(new String[0]));
		// Ten path letters through h, e, r, l and o give hello, while hero is kept among the other
		// suggestions.
		assertEquals("hello", predictor.suggest(WORDS, 10, "hgreryhklo".toCharArray()));
		assertTrue(predictor.getSuggestions().contains("hero"));
		assertEquals("hero", new WordPredictor(WORDS.toArray(new String[0])).suggest(WORDS, 4, "hero".toCharArray()));
		// hjo gives halo, the list's first word.
		assertEquals("halo", new WordPredictor(WORDS.toArray(new String[0])).suggest(WORDS, 3, "hjo".toCharArray()));
	}

	/** The screen shows the keys; a finger goes down on the first letter's key, slides over the others' keys and lifts. */
	static void swipe(MyKeyboardControlView keys, String word) {
		MotionEvent last = slide(keys, word);
		keys.dispatchTouchEvent(MotionEvent.obtain(last.getDownTime(), last.getEventTime() + 40, MotionEvent.ACTION_UP,
				last.getX(), last.getY(), 0));
		ShadowLooper.idleMainLooper();
	}

	/** The finger goes down on the first letter's key and slides over the others' keys; returns its last move. */
	static MotionEvent slide(MyKeyboardControlView keys, String word) {
		// The keys are drawn once onto an off-screen bitmap of the view's size before any touch is
		// sent.
		keys.draw(new Canvas(Bitmap.createBitmap(keys.getWidth(), keys.getHeight(), Bitmap.Config.ARGB_8888)));
		long down = SystemClock.uptimeMillis(), t = down;
		float x = 0, y = 0;
		MotionEvent last = null;
		// Every key whose first code equals the letter is visited, and a letter with no key is
		// skipped.
		for (int i = 0; i < word.length(); i++)
			for (Keyboard.Key key : keys.getKeyboard().getKeys())
				if (key.codes[0] == word.charAt(i)) {
					float toX = key.x + key.width / 2f, toY = key.y + key.height / 2f;
					// The first key gets the down event at its centre; x and y jump there, so its
					// five moves stay in place.
					if (i == 0)
						keys.dispatchTouchEvent(MotionEvent.obtain(down, t, MotionEvent.ACTION_DOWN, x = toX, y = toY, 0));
					// Five moves, 40 ms apart, cover equal fifths of the line from the previous
					// centre to this key's centre.
					for (int s = 1; s <= 5; s++)
						keys.dispatchTouchEvent(last = MotionEvent.obtain(down, t += 40, MotionEvent.ACTION_MOVE,
								x + (toX - x) * s / 5, y + (toY - y) * s / 5, 0));
					x = toX;
					y = toY;
				}
		// null is returned when no letter has a key, and the caller then has no event to lift
		// from.
		return last;
	}
}

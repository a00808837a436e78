/*
 * Robolectric tests for the keyboard settings screen. They work its check boxes, seek bars and
 * colour pickers, check the values left in the shared AppSettings statics, and check that those
 * values are saved and read back. forget puts the statics back to a new process's values. reset
 * clears preferences and reloads settings before each test. state turns the statics into one
 * comparable string. Helpers open the screen, drag a bar and pick a palette colour.
 */
package com.ixlefen.mykeyboard.frtbtl;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.GradientDrawable;
import android.preference.PreferenceManager;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.SeekBar;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
	Application app = RuntimeEnvironment.getApplication();

	@Before
	public void reset() {
		PreferenceManager.getDefaultSharedPreferences(app).edit().clear().commit();
		forget();
		AppSettings.loadPreferences(app);
	}

	/** What a new keyboard process holds before it reads the saved settings. */
	static void forget() {
		// These statics outlive a test, so they are put back by hand. A keyboard started after
		// forget can only show the chosen values if it reads them from the saved preferences.
		AppSettings.capsEnabled = AppSettings.previewEnabled = AppSettings.suggestionEnabled = AppSettings.swipeEnabled = true;
		AppSettings.keyboardHeight = AppSettings.keyboardHeightLand = -1;
		AppSettings.soundEnabled = AppSettings.vibrationEnabled = false;
		AppSettings.soundLevelProgress = 50;
		AppSettings.soundLevel = 0.5f;
		AppSettings.textSize = 15;
		AppSettings.swipeColor = -14521120;
		// The defaults are cloned so that a change to the live arrays cannot alter the default
		// arrays.
		AppSettings.textColors = AppSettings.defaultTextColors.clone();
		AppSettings.previewTextColors = AppSettings.defaultPreviewColors.clone();
	}

	static String state() {
		// Only the first text and preview colours are listed, which is enough to show a pick took
		// effect.
		return Arrays.asList(AppSettings.capsEnabled, AppSettings.previewEnabled, AppSettings.vibrationEnabled,
				AppSettings.soundEnabled, AppSettings.soundLevel, AppSettings.suggestionEnabled, AppSettings.swipeEnabled,
				AppSettings.keyboardHeight, AppSettings.keyboardHeightLand, AppSettings.textSize, AppSettings.swipeColor,
				AppSettings.textColors[0], AppSettings.previewTextColors[0]).toString();
	}

	KeyboardSettingActivity open() {
		return Robolectric.buildActivity(KeyboardSettingActivity.class,
				new Intent(app, KeyboardSettingActivity.class).putExtra("backflg", false)).setup().get();
	}

	/** The user drags the bar to the step and lets go. */
	static void slide(KeyboardSettingActivity s, int id, int step) {
		SeekBar bar = s.findViewById(id);
		bar.setProgress(step);
		// setProgress alone does not call onStopTrackingTouch, so the listener's stop hook is
		// called by hand as a lifted finger would.
		shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
	}

	/** Taps the palette colour in the picker the button opens, then OK. */
	static void pickColour(KeyboardSettingActivity s, int button, int colour) {
		s.findViewById(button).performClick();
		AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
		// The palette is the second child of the picker's custom view; the colour argument is a
		// position in it.
		GridView palette = (GridView) ((ViewGroup) shadowOf(picker).getView()).getChildAt(1);
		shadowOf(palette).performItemClick(colour);
		picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Idling lets anything the OK button posts to the main looper run before the caller checks
		// the result.
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void eachSettingIsSavedAndTheKeyboardFollowsItAtItsNextStart() throws Exception {
		KeyboardSettingActivity s = open();
		// One click on each box toggles it: caps, preview, suggestions and swipe go off, and
		// vibration and sound go on.
		for (int id : new int[] { R.id.checkBox1, R.id.checkBox2, R.id.checkBox3, R.id.checkBox4, R.id.checkBox5, R.id.chkSwipe })
			s.findViewById(id).performClick();
		// Bar positions map to settings: 80 on the sound bar gives a level of 0.8, and height step
		// 4 and landscape step 0 give 230 and 140 on this screen.
		slide(s, R.id.seekBar1, 80);
		slide(s, R.id.seekBarHeight, 4);
		slide(s, R.id.seekBarLandHeight, 0);
		slide(s, R.id.seekBarTextSize, 7);
		pickColour(s, R.id.textColorBtn, 4);
		pickColour(s, R.id.ChngePreviewColorBtn, 9);
		s.findViewById(R.id.swipeColorBtn).performClick();
		// Unlike the text and preview pickers, the swipe palette is a plain dialog whose content
		// holds the grid as its first child, and the pick needs no OK.
		GridView swipeColours = (GridView) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
		shadowOf(swipeColours).performItemClick(1);
		String chosen = state();
		assertEquals("[false, false, true, true, 0.8, false, false, 230, 140, 17, -1092784, #f44336, #2196f3]", chosen);

		// Wiping the statics and then starting the keyboard proves each value in chosen came back
		// from storage and not from memory.
		forget();
		Host.startKeyboard(Host.messageField());
		assertEquals(chosen, state());
		MyKeyboardControlView kv = AppSettings.keyboardView.findViewById(R.id.keyboard);
		// The keyboard's height may differ from the chosen 230 by up to 5.
		assertEquals(230, kv.getKeyboard().getHeight(), 5);
		int red = Color.parseColor("#f44336");
		assertEquals(red, kv.labelPaint.getColor());
		// The theme button is tinted with the label colour in SRC_IN mode, so only the colour
		// changes, not the icon's shape.
		assertEquals(new PorterDuffColorFilter(red, PorterDuff.Mode.SRC_IN),
				AppSettings.keyboardView.findViewById(R.id.btnTheme).getBackground().getCurrent().getColorFilter());
		// strokePaint has no accessor, so it is read by reflection.
		assertEquals(-1092784, ((Paint) ReflectionHelpers.getField(kv, "strokePaint")).getColor());
		assertEquals(Color.parseColor("#2196f3"), AppSettings.previewTextView.getCurrentTextColor());
	}

	@Test
	public void eachSwatchAndPaletteCircleShowsItsOwnColour() {
		KeyboardSettingActivity s = open();
		// The swatches start at the defaults: white for key text and black for the preview text.
		assertEquals(Color.WHITE, colour(s.findViewById(R.id.textColorview)));
		assertEquals(Color.BLACK, colour(s.findViewById(R.id.previewColorview)));
		s.findViewById(R.id.swipeColorBtn).performClick();
		GridView palette = (GridView) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
		// The first two palette cells must each show the colour their adapter item holds.
		for (int i = 0; i < 2; i++)
			assertEquals(palette.getAdapter().getItem(i),
					colour(((ViewGroup) palette.getAdapter().getView(i, null, palette)).getChildAt(0)));
		assertEquals(AppSettings.swipeColor, colour(s.findViewById(R.id.swipeColorview)));
	}

	static int colour(android.view.View swatch) {
		return ((GradientDrawable) swatch.getBackground()).getColor().getDefaultColor();
	}

	@Test
	public void colourIsSavedAsSixHexDigitsAtTheThemesPlace() {
		// The theme number chooses which of the nine saved colour entries a pick changes; here it
		// is position 3.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("theme_no", 3).commit();
		AppSettings.loadPreferences(app);
		KeyboardSettingActivity s = open();
		s.findViewById(R.id.textColorBtn).performClick();
		// Cancel must write nothing, so the key stays absent.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertNull(PreferenceManager.getDefaultSharedPreferences(app).getString("textcolor", null));

		s.findViewById(R.id.textColorBtn).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		// OK without a new tap saves all nine entries, each ending in a comma, with #00e5ff at
		// position 3 and the others left as they were.
		assertEquals("#FFFFFF,#FFFFFF,#FFEB3B,#00e5ff,#FFFFFF,#76FF03,#FFFFFF,#FF80AB,#FFFFFF,",
				PreferenceManager.getDefaultSharedPreferences(app).getString("textcolor", null));
		// The array is reset first, so the value checked below can only come from parsing the
		// saved string.
		AppSettings.textColors = AppSettings.defaultTextColors.clone();
		AppSettings.loadPreferences(app);
		assertEquals("#00e5ff", AppSettings.textColors[3]);
		assertEquals(9, AppSettings.textColors.length);
		assertTrue(AppSettings.textColorSet);
	}

	@Test
	@Config(qualifiers = "w360dp-h640dp-xxhdpi")
	public void heightStepsGrowFromSmallToLargeAndAreRestored() {
		KeyboardSettingActivity s = open();
		// A fresh screen starts at portrait step 1 and landscape step 2.
		assertEquals(1, ((SeekBar) s.findViewById(R.id.seekBarHeight)).getProgress());
		assertEquals(2, ((SeekBar) s.findViewById(R.id.seekBarLandHeight)).getProgress());
		List<Integer> portrait = new ArrayList<Integer>(), landscape = new ArrayList<Integer>();
		for (int step = 0; step <= 4; step++) {
			slide(s, R.id.seekBarHeight, step);
			slide(s, R.id.seekBarLandHeight, step);
			portrait.add(AppSettings.keyboardHeight);
			landscape.add(AppSettings.keyboardHeightLand);
		}
		// Steps 0 to 4 give portrait heights rising from 600 to 1200 and landscape heights from
		// 480 to 735.
		assertEquals("[600, 640, 870, 1080, 1200]", portrait.toString());
		assertEquals("[480, 495, 540, 675, 735]", landscape.toString());
		slide(s, R.id.seekBarHeight, 3);
		// The height and its step are overwritten before the reload, so the step of 3 seen by the
		// new screen must come from preferences.
		AppSettings.keyboardHeight = -1;
		AppSettings.heightProgress = 1;
		AppSettings.loadPreferences(app);
		assertEquals(3, ((SeekBar) open().findViewById(R.id.seekBarHeight)).getProgress());
	}
}

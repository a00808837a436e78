/*
 * Robolectric tests check that a theme or font chosen in the app's picker screens reaches the
 * keyboard view and its parts. Each test starts from cleared default preferences that are reloaded
 * into AppSettings. The theme test goes from HomeActivity's menu to ApplyThemeActivity and passes
 * the result back by hand. It then starts the keyboard on a message field and checks the key
 * background, label colour and space icon. The font tests pick or inspect rows of
 * ApplyFontActivity and compare typeface family names.
 */
package com.ixlefen.mykeyboard.frtbtl;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.inputmethodservice.Keyboard;
import android.preference.PreferenceManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ThemeFontTest {
	Application app = RuntimeEnvironment.getApplication();

	@Before
	public void reset() {
		// Clearing and committing comes before loadPreferences, which reads the stored values, so
		// no test sees settings left by an earlier one.
		PreferenceManager.getDefaultSharedPreferences(app).edit().clear().commit();
		AppSettings.loadPreferences(app);
		Host.enableKeyboard(app, true);
	}

	/**
	 * Robolectric's shadow records a typeface made from an asset with the asset path as its family
	 * name, so this returns strings such as "fonts/Serif-Bold.ttf".
	 */
	static String font(Typeface typeface) {
		return shadowOf(typeface).getFontDescription().getFamilyName();
	}

	@Test
	public void themeThreeChangesLayoutIconsAndTextColour() throws Exception {
		// The stored text colour is not cyan, so the cyan label check below shows that the chosen
		// theme replaces it.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString("textcolor", "#123456,#123456,#123456,#123456,").commit();
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		shadowOf((ListView) home.findViewById(R.id.list_slidermenu)).performItemClick(0);
		// If menu item 0 started no activity for a result, this is null and reading intent throws.
		Intent request = shadowOf(home).getNextStartedActivityForResult().intent;
		ApplyThemeActivity themes = Robolectric.buildActivity(ApplyThemeActivity.class, request).setup().get();
		shadowOf((ListView) themes.findViewById(R.id.listView1)).performItemClick(3);
		assertTrue(themes.isFinishing());
		// The two activities were built separately, so the picker's result code and intent are
		// handed to home here by hand.
		shadowOf(home).receiveResult(request, shadowOf(themes).getResultCode(), shadowOf(themes).getResultIntent());
		ImageView preview = home.findViewById(R.id.iv_keyboard);
		assertEquals(R.drawable.kbd_trans3, shadowOf(preview.getBackground()).getCreatedFromResId());

		Host.startKeyboard(Host.messageField());
		MyKeyboardControlView kv = AppSettings.keyboardView.findViewById(R.id.keyboard);
		// The background is read by reflection, so renaming that field fails at run time, not at
		// compile time.
		Drawable keyBackground = ReflectionHelpers.getField(kv, "mKeyBackground");
		assertEquals(R.drawable.key3, shadowOf(keyBackground).getCreatedFromResId());
		int cyan = Color.parseColor("#00E5FF");
		assertEquals(cyan, kv.labelPaint.getColor());
		// This finds the first key whose primary code is a space (32) and returns after checking
		// it, so fail runs only when there is no such key.
		for (Keyboard.Key key : kv.getKeyboard().getKeys())
			if (key.codes[0] == ' ') {
				assertEquals(R.drawable.btn_space3, shadowOf(key.icon).getCreatedFromResId());
				assertEquals(new PorterDuffColorFilter(cyan, PorterDuff.Mode.SRC_IN), key.icon.getColorFilter());
				return;
			}
		fail("no space key");
	}

	@Test
	public void chosenFontDrawsKeysEditorKeysAndSuggestions() throws Exception {
		ApplyFontActivity fonts = Robolectric.buildActivity(ApplyFontActivity.class,
				new Intent(app, ApplyFontActivity.class).putExtra("fontflg", false)).setup().get();
		// Running the pending main-thread work lays out the list, so getChildAt(2), the third
		// visible row, exists to be clicked.
		ShadowLooper.idleMainLooper();
		((ListView) fonts.findViewById(R.id.fontlist)).getChildAt(2).performClick();

		InputMethodIME ime = Host.startKeyboard(Host.messageField());
		MyKeyboardControlView kv = AppSettings.keyboardView.findViewById(R.id.keyboard);
		assertEquals("fonts/Serif-Bold.ttf", font(kv.labelPaint.getTypeface()));
		EditorViewKeyboard editor = AppSettings.keyboardView.findViewById(R.id.keyboardEditor);
		assertEquals("fonts/Serif-Bold.ttf", font(editor.paint.getTypeface()));
		Host.type(ime, "he");
		// Suggestions for "he" are posted to the main thread, so the strip is read only after
		// idling.
		ShadowLooper.idleMainLooper();
		HorizontalListView strip = AppSettings.keyboardView.findViewById(R.id.horizontalListView1);
		TextView hint = strip.getAdapter().getView(0, null, strip).findViewById(R.id.hint_item);
		assertEquals("fonts/Serif-Bold.ttf", font(hint.getTypeface()));
	}

	@Test
	public void everyFontRowShowsItsOwnFontFile() {
		ApplyFontActivity fonts = Robolectric.buildActivity(ApplyFontActivity.class,
				new Intent(app, ApplyFontActivity.class).putExtra("fontflg", false)).setup().get();
		ListView list = fonts.findViewById(R.id.fontlist);
		assertEquals(25, list.getAdapter().getCount());
		// Row 0 is skipped, so only rows 1 to 24 of the 25 are checked against a font file.
		for (int i = 1; i < 25; i++) {
			TextView label = list.getAdapter().getView(i, null, list).findViewById(R.id.textlang);
			// For example, the label "Serif-Bold Font" becomes "Serif-Bold" and is expected as
			// "fonts/Serif-Bold.ttf", and "Open Sans Font" becomes "OpenSans".
			String name = label.getText().toString().replace(" Font", "").replace(" ", "");
			assertEquals("fonts/" + name + ".ttf", font(label.getTypeface()));
		}
	}
}

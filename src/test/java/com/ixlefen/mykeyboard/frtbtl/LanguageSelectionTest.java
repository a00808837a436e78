/*
 * Checks the app's language list: checking a row adds an entry made of the name, a dot and the row
 * index to the static selected list and makes that language current, the choice comes back after a
 * reload from preferences, and the last checked language cannot be unchecked.
 */
package com.ixlefen.mykeyboard.frtbtl;

import static org.junit.Assert.*;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LanguageSelectionTest {

	@Test
	public void checkedLanguageIsSavedAndReloaded() {
		AppSettings.selectedLanguages.clear();
		AppSettings.selectedLanguages.add("English.0");
		LanguageActivity activity = Robolectric.buildActivity(LanguageActivity.class).setup().get();
		ListView list = activity.findViewById(R.id.languagelist);
		ListAdapter adapter = list.getAdapter();
		// One row per language, 46 in all.
		assertEquals(46, adapter.getCount());

		View row = adapter.getView(3, null, list);
		assertEquals("Arabic", ((TextView) row.findViewById(R.id.textlang)).getText().toString());
		CheckBox box = row.findViewById(R.id.langselection);
		box.performClick();
		// The new entry is added after English, in the name-dot-index form.
		assertEquals("[English.0, Arabic.3]", AppSettings.selectedLanguages.toString());
		assertEquals(3, AppSettings.currentLanguage);

		// The statics are cleared before loadPreferences, so anything restored must have been
		// saved by the click.
		AppSettings.selectedLanguages.clear();
		AppSettings.currentLanguage = 0;
		AppSettings.loadPreferences(activity);
		assertEquals("[English.0, Arabic.3]", AppSettings.selectedLanguages.toString());
		assertEquals(3, AppSettings.currentLanguage);
		assertEquals("Arabic.3", AppSettings.selectedLanguage);
	}

	@Test
	public void theLastLanguageCannotBeUnchecked() {
		AppSettings.selectedLanguages.clear();
		AppSettings.selectedLanguages.add("English.0");
		LanguageActivity activity = Robolectric.buildActivity(LanguageActivity.class).setup().get();
		ListView list = activity.findViewById(R.id.languagelist);
		CheckBox box = list.getAdapter().getView(0, null, list).findViewById(R.id.langselection);
		assertTrue(box.isChecked());
		// Clicking the only checked box leaves it checked and the list unchanged.
		box.performClick();
		assertTrue(box.isChecked());
		assertEquals("[English.0]", AppSettings.selectedLanguages.toString());
	}
}

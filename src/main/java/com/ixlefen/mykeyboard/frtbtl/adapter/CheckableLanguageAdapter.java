/*
 * Shows every available language as a checkable row and keeps the shared selection in
 * AppSettings.selectedLanguages, where each entry is the row label joined to its row position by a
 * dot, such as "German.3". Clicking either the check box or the row adds or removes that entry,
 * and the selection is never allowed to drop below one language. After each change the last entry
 * in the selection becomes the current language. The selection is then saved to the default
 * SharedPreferences as a JSON array, along with the current language and index. Finally that
 * language's dictionary file is loaded in the background if it exists.
 */
package com.ixlefen.mykeyboard.frtbtl.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.ixlefen.mykeyboard.frtbtl.AppSettings;
import com.ixlefen.mykeyboard.frtbtl.R;
import com.ixlefen.mykeyboard.frtbtl.task.DictionaryLoadTask;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;

public class CheckableLanguageAdapter extends BaseAdapter {

	/**
	 * Row labels. A row's position in this list is also the number after the dot in its selected
	 * entry, so a saved entry only matches its row while the list keeps the same order.
	 */
	ArrayList<String> languages;
	Context context = null;
	private LayoutInflater inflater;
	SharedPreferences prefs;
	/**
	 * One editor is created up front and reused by both click handlers, and each click commits it.
	 */
	SharedPreferences.Editor prefsEditor;

	public CheckableLanguageAdapter(Context context, ArrayList<String> languages) {
		this.context = context;
		this.languages = languages;

		prefs = PreferenceManager.getDefaultSharedPreferences(this.context);
		prefsEditor = prefs.edit();

		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * Cached child views, stored as the row's tag so that a recycled row skips findViewById.
	 */
	static class CheckableItemHolder {
		protected CheckBox checkBox;
		protected TextView label;
	}

	/**
	 * Load the dictionary of the currently selected language
	 * ******/
	private void loadSelectedDictionary() {
		String str = null;
		try {
			// Takes the entry at selectedLanguageIndex, which the click handlers always set to the
			// last entry of the selection.
			str = AppSettings.selectedLanguages.get(AppSettings.selectedLanguageIndex);

			// Cuts the name at "(" if present, otherwise at the first dot, so "French.2" becomes
			// "French" and the file read is dictionaries/French.txt under filesDirPath.
			if (str.contains("("))
				str = str.substring(0, str.indexOf("(", 0));
			else
				str = str.substring(0, str.indexOf(".", 0));

			File dict = new File(AppSettings.filesDirPath + "/dictionaries/" + str
					+ ".txt");

			if (dict.exists()) {
				// executeOnExecutor with the thread pool runs the load alongside other tasks
				// instead of queuing it behind them, and the else branch covers platforms older
				// than Honeycomb, where executeOnExecutor does not exist.
				if (AppSettings.isHoneycomb) {
					new DictionaryLoadTask(context).executeOnExecutor(
							AsyncTask.THREAD_POOL_EXECUTOR, dict);
				} else {
					new DictionaryLoadTask(context).execute(dict);
				}
			}

		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Setting the current selected language
	 */
	private void setLanguageName(String lan) {
		// Uses the same name extraction as loadSelectedDictionary, so "French.2" is stored as the
		// shared selected language name "French".
		if (lan.contains("("))
			lan = lan.substring(0, lan.indexOf("(", 0));
		else
			lan = lan.substring(0, lan.indexOf(".", 0));

		AppSettings.selectedLanguageName = lan;
	}

	public String getLanguage(int position) {
		return languages.get(position);
	}

	public int getCount() {
		return this.languages.size();
	}

	public Object getItem(int position) {
		return getLanguage(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View view, ViewGroup parent) {

		View vi = view;
		if (view == null) {
			vi = inflater.inflate(R.layout.language_item_view, null);
			
			CheckableItemHolder newHolder = new CheckableItemHolder();
			
			newHolder.label = (TextView) vi.findViewById(R.id.textlang);
			newHolder.checkBox = (CheckBox) vi.findViewById(R.id.langselection);
			vi.setTag(newHolder);
		}

		final CheckableItemHolder holder = (CheckableItemHolder) vi.getTag();
		holder.label.setText(languages.get(position));

		/**
		 *  set the language selected in the check box
		 *----------------------------------------------
		 *  **/
		if (AppSettings.selectedLanguages
				.contains(languages.get(position) + "." + position)) {
			// The checked state is recomputed on every bind, because a recycled row still carries
			// the state of the language it showed before.
			holder.checkBox.setChecked(true);

		} else {
			holder.checkBox.setChecked(false);
		}
		/**
		 * On clicking check box 
		 * select/deselect language
		 *------------------------------------ 
		 * Saves on SharedPreferences 
		 * and the last selected 
		 * language is set as current
		 *---------------------------------------
		 *  * */

		holder.checkBox.setOnClickListener(new View.OnClickListener() {
			@SuppressLint("NewApi")
			@Override
			public void onClick(View view) {

				AppSettings.layoutType = 0;
				// A CheckBox toggles itself before its click listener runs, so isChecked already
				// reports the state the user asked for.
				if (holder.checkBox.isChecked()) {
					// /If the check box is selected
					AppSettings.selectedLanguages.add(languages.get(position) + "." + position);
				} else if (holder.checkBox.isChecked() == false) {
					// If the check box is unselected
					// Keeping the minimum language to 1
					if (AppSettings.selectedLanguages.size() > 1) {
						AppSettings.selectedLanguages.remove(languages.get(position) + "."
								+ position);

					} else {
						// Unchecking the only selected language is undone by checking the box
						// again, so the selection never becomes empty.
						holder.checkBox.setChecked(true);
					}
				}

				AppSettings.updateSelectedLanguages(context);

				if (AppSettings.selectedLanguages.size() == 1) {
					AppSettings.layoutType = 0;
				}
				// Setting the selected item as language 
				String y = AppSettings.selectedLanguages.get(AppSettings.selectedLanguages.size() - 1)
						.substring(AppSettings.selectedLanguages.get(AppSettings.selectedLanguages.size() - 1)
								.lastIndexOf(".") + 1,
								AppSettings.selectedLanguages.get(AppSettings.selectedLanguages.size() - 1)
										.length());
				
				// The part after the last dot is the row position, so for "German.3" y is "3" and
				// currentLanguage becomes 3.
				AppSettings.currentLanguage = Integer.parseInt(y);

				// The last entry is treated as the active one, so a newly checked language becomes
				// current, and after a removal whichever entry is now last takes over.
				AppSettings.selectedLanguageIndex = AppSettings.selectedLanguages.size() - 1;

				setLanguageName(AppSettings.selectedLanguages.get(AppSettings.selectedLanguages
						.size() - 1));

				AppSettings.layoutType = 0;// After selecting a language the layout
									// is reset
				
				prefsEditor.putInt("layout", AppSettings.layoutType);
				// The whole selection list is stored as one JSON string under SelectedLanguages,
				// next to the layout, current language and index.
				JSONArray jsonArray = new JSONArray(AppSettings.selectedLanguages);
				prefsEditor
						.putString("SelectedLanguages", jsonArray.toString());

				prefsEditor.putInt("CurrLang", Integer.parseInt(y));
				prefsEditor.putInt("SelectLang", AppSettings.selectedLanguageIndex);
				// commit writes synchronously, so the saved values are in place before the
				// dictionary load is started.
				prefsEditor.commit();
				loadSelectedDictionary();

			}
		});

		// A row click repeats the check-box work, but it has to toggle the box itself because
		// tapping the row does not change the box.
		vi.setOnClickListener(new View.OnClickListener() {
			@SuppressLint("NewApi")
			@Override
			public void onClick(View view) {

				AppSettings.layoutType = 0;
				if (holder.checkBox.isChecked() == false) {

					AppSettings.selectedLanguages.add(languages.get(position) + "." + position);
					holder.checkBox.setChecked(true);
				} else if (holder.checkBox.isChecked()) {

					// The box is unchecked first and checked again below if this was the only
					// selected language.
					holder.checkBox.setChecked(false);
					if (AppSettings.selectedLanguages.size() > 1) {
						AppSettings.selectedLanguages.remove(languages.get(position) + "."
								+ position);
					} else {
						holder.checkBox.setChecked(true);
					}
				}
				AppSettings.updateSelectedLanguages(context);

				if (AppSettings.selectedLanguages.size() == 1) {
					AppSettings.layoutType = 0;
				}
				// Setting the selected item as language 
				String y = AppSettings.selectedLanguages.get(AppSettings.selectedLanguages.size() - 1)
						.substring(AppSettings.selectedLanguages.get(AppSettings.selectedLanguages.size() - 1)
								.lastIndexOf(".") + 1,
								AppSettings.selectedLanguages.get(AppSettings.selectedLanguages.size() - 1)
										.length());

				AppSettings.currentLanguage = Integer.parseInt(y);
				AppSettings.selectedLanguageIndex = AppSettings.selectedLanguages.size() - 1;

				setLanguageName(AppSettings.selectedLanguages.get(AppSettings.selectedLanguages
						.size() - 1));

				AppSettings.layoutType = 0;// after selecting a language the layout
									// is reset
				
				prefsEditor.putInt("layout", AppSettings.layoutType);
				JSONArray jsonArray = new JSONArray(AppSettings.selectedLanguages);
				prefsEditor
						.putString("SelectedLanguages", jsonArray.toString());
				prefsEditor.putInt("CurrLang", Integer.parseInt(y));
				prefsEditor.putInt("SelectLang", AppSettings.selectedLanguageIndex);
				prefsEditor.commit();
				loadSelectedDictionary();
				
				

			}
		});

		//Set the list item color to be show even and odd rows
		 
		if (position % 2 == 0) {
			// Even rows get the striped drawable and odd rows are set to transparent. Both
			// branches are needed because a recycled view may carry the other style.
			vi.setBackgroundResource(R.drawable.setting_item_bg);
		} else {
			vi.setBackgroundColor(Color.TRANSPARENT);

		}
		return vi;
	}
}

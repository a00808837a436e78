/*
 * Shows the selected languages as a single-choice list inside the keyboard and switches the active
 * language when a row is tapped. Each entry carries a number after its last dot, like "Spanish.1",
 * and the row shows only the part before it. A tap parses that number into
 * AppSettings.currentLanguage, sets the index, loads the language's dictionary and refreshes the
 * keyboard. It then saves the choice to the default SharedPreferences and redraws the list so the
 * highlight moves.
 */
package com.ixlefen.mykeyboard.frtbtl.adapter;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixlefen.mykeyboard.frtbtl.AppSettings;
import com.ixlefen.mykeyboard.frtbtl.InputMethodIME;
import com.ixlefen.mykeyboard.frtbtl.R;
import com.ixlefen.mykeyboard.frtbtl.task.DictionaryLoadTask;

import java.io.File;
import java.util.ArrayList;

public class LanguageListAdapter extends BaseAdapter{

    ArrayList<String> languages;
    Context context =null;
    private LayoutInflater inflater;
    SharedPreferences prefs;
	SharedPreferences.Editor prefsEditor;
    
    public LanguageListAdapter(Context context, ArrayList<String> languages) {

        this.context = context;
        this.languages = languages;
     
        prefs = PreferenceManager.getDefaultSharedPreferences(this.context);
        prefsEditor = prefs.edit();
        
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    static class LanguageItemHolder {
        protected TextView label;
    }
    
    /**Load the selected dictionary**/
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void loadDictionary(String  lang){

    	// Cuts the name at "(" if present, otherwise at the first dot, so "Spanish.1" loads
    	// dictionaries/Spanish.txt under filesDirPath. The cut name is also kept as
    	// selectedLanguageName, which the click handler saves.
    	if(lang.contains("("))
    		lang = lang.substring(0,lang.indexOf("(",0));
    	else
    		lang = lang.substring(0,lang.indexOf(".",0));

    	AppSettings.selectedLanguageName = lang;
    	
    	File dict = new File(AppSettings.filesDirPath
    			+ "/dictionaries/"
    			+ lang + ".txt");
		
		// A missing dictionary file is skipped without error, and the thread pool executor lets
		// the load run alongside other tasks.
		if (dict.exists()) {
			new DictionaryLoadTask(context).executeOnExecutor(
					AsyncTask.THREAD_POOL_EXECUTOR, dict);
		}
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

     @SuppressLint("ResourceAsColor")
	 public View getView(final int position, View view, ViewGroup parent) {
       
    	 View vi=view;
    	 LanguageItemHolder holder = null;
         if (view == null) {
              vi = inflater.inflate(R.layout.keypad_language_item_view,null);
              holder = new LanguageItemHolder();
              holder.label = (TextView) vi.findViewById(R.id.textlang);
             
              vi.setTag(holder);
         }
             
         holder = (LanguageItemHolder) vi.getTag();
         // Drops the dot and number suffix for display, so "Spanish.1" shows as "Spanish".
         String str=languages.get(position).substring(0,languages.get(position).lastIndexOf("."));
         holder.label.setText(str);
       
         
         
         //selected item background color set
         if(AppSettings.selectedLanguageIndex==position)
         {
     		// The highlight follows selectedLanguageIndex, which the click handler sets. Both
     		// branches set a background because a recycled row keeps its previous one.
     		vi.setBackgroundResource(R.drawable.patti_bg_selected);
         }
         else
         {
        	 vi.setBackgroundResource(R.drawable.patti_bg_unselected);
         }
         
         vi.setOnClickListener(new View.OnClickListener() {
             public void onClick(View view) {
                   
            	 AppSettings.selectedLanguageIndex = position;
         		 // Takes the suffix after the last dot, so for "Spanish.1" currentLanguage becomes
         		 // 1.
         		 String y= languages.get(position).substring(languages.get(position).lastIndexOf(".") + 1, languages.get(position).length());
         		 AppSettings.currentLanguage = Integer.parseInt(y);
         		 loadDictionary(languages.get(position).toString());
         		 ((InputMethodIME) InputMethodIME.instance).refreshKeyboard();
         		prefsEditor.putInt("CurrLang",AppSettings.currentLanguage);
         		prefsEditor.putInt("SelectLang",AppSettings.selectedLanguageIndex);
         		prefsEditor.putString("SelectLangName",AppSettings.selectedLanguageName);
         		prefsEditor.commit();
            	
            	// Rebinds every row so the highlight moves to the tapped row.
            	notifyDataSetChanged();
             }
         });
	
         
         return vi;
    }

}

/*
 * Lists font names, each drawn in its own font, with a check box marking the font stored in
 * AppSettings.currentFontStyle. Tapping the row or its box saves the position under CurrFontStyle
 * in the default shared preferences, updates AppSettings.currentFontStyle, sets
 * AppSettings.refreshFlag to 0 and redraws the list so only the chosen row stays checked.
 */
package com.ixlefen.mykeyboard.frtbtl.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.ixlefen.mykeyboard.frtbtl.AppSettings;
import com.ixlefen.mykeyboard.frtbtl.R;

import java.util.ArrayList;

public class FontAdapter extends BaseAdapter {

	ArrayList<String> fonts;
	Context context=null;
	Typeface typeface;
	SharedPreferences prefs;
	SharedPreferences.Editor editor;	
	
	public FontAdapter(Context context, ArrayList<String> fonts) {
		super();
		this.context=context;
		this.fonts=fonts;
		
		prefs = PreferenceManager.getDefaultSharedPreferences(this.context);
		// One editor is made here and reused by every click.
		editor = prefs.edit();
		this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public int getCount() 
	{
		return fonts.size();
	}

	public String getFontName(int position) 
	{
		return fonts.get(position);
	}
	
	public Object getItem(int position) {
		return getFontName(position);
	}

	public long getItemId(int position) {
		return position;
	}

	private LayoutInflater inflater;

	
	public View getView(final int position, View convertView, ViewGroup parent) {
		FontViewHolder holder;

		if (convertView == null) 
		{
			convertView = inflater.inflate(R.layout.font_item_view, null);
			holder = new FontViewHolder();
			holder.label = (TextView) convertView.findViewById(R.id.textlang);			
			holder.checkBox = (CheckBox) convertView.findViewById(R.id.langselection);		
			
			convertView.setTag(holder);
		}

		// Read from the tag for both new and recycled rows, since a new row has just stored its
		// holder.
		holder = (FontViewHolder) convertView.getTag();
		
		// Position 0 is the system default typeface; any other position loads the asset at the
		// same index of AppSettings.fontFiles, so fonts and fontFiles must line up by index. A
		// Typeface is created on each bind.
		if(position==0)
			holder.label.setTypeface(Typeface.DEFAULT);
		else
		{
			typeface = Typeface.createFromAsset(context.getAssets(),
					AppSettings.fontFiles[position]);
			holder.label.setTypeface(typeface);
		}
		
		holder.label.setText(fonts.get(position));
		
		// Set in both cases, since a recycled row may still hold another row's check.
		if (AppSettings.currentFontStyle == position)
			holder.checkBox.setChecked(true);
		else
			holder.checkBox.setChecked(false);
				
		holder.checkBox.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				
				AppSettings.refreshFlag=0;
				// commit writes synchronously, so the preference is stored before the in-memory
				// setting changes and the list redraws.
				editor.putInt("CurrFontStyle", position);
				editor.commit();
				AppSettings.currentFontStyle=position;
				notifyDataSetChanged();
			}
    		
    	});
				
		// Same as the box listener, so a tap anywhere on the row selects it.
		convertView.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				
				AppSettings.refreshFlag=0;
				editor.putInt("CurrFontStyle", position);
				editor.commit();
				AppSettings.currentFontStyle=position;
				notifyDataSetChanged();
			}
    		
    	});

		// Even rows get the setting_item_bg drawable and odd rows go transparent.
		if(position%2==0)
			convertView.setBackgroundResource(R.drawable.setting_item_bg);
		else
			convertView.setBackgroundColor(Color.TRANSPARENT);
		
		return convertView;
	}

	static class FontViewHolder {
		protected CheckBox checkBox;
		protected TextView label;
	}
}

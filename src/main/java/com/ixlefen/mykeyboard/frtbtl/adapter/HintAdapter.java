/*
 * Renders word hints as text cells styled from AppSettings: the text size, the chosen font, and a
 * colour picked from AppSettings.textColors by colorIndex. The font is loaded once in the
 * constructor and applied only when a cell is first inflated.
 */
package com.ixlefen.mykeyboard.frtbtl.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixlefen.mykeyboard.frtbtl.AppSettings;
import com.ixlefen.mykeyboard.frtbtl.R;

import java.util.ArrayList;

public class HintAdapter extends BaseAdapter {

	ArrayList<String> hints;
	private ArrayList<String> placeholderList = new ArrayList<String>();
	Context context=null;
	int colorIndex;
	int columnWidth=0;
	private LayoutInflater inflater;
	Typeface typeface;
	public HintAdapter(Context context, ArrayList<String> hints, int colorIndex,int width) {
		super();
		this.context=context;
		this.hints=hints;
		this.colorIndex=colorIndex;
		// A third of width, truncated by integer division: 1080 gives 360, 1000 gives 333.
		columnWidth=(int)(width/3);
		
		// Font style 0 means the default typeface, so no asset is loaded for it; any other value
		// indexes AppSettings.fontFiles.
		if(AppSettings.currentFontStyle != 0)
		{
			typeface = Typeface.createFromAsset(context.getAssets(),
					AppSettings.fontFiles[AppSettings.currentFontStyle]);
		}
		
		this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

	}

	public int getCount() 
	{
		return hints.size();
	}

	public String getHint(int position) 
	{
		return hints.get(position);
	}
	
	public Object getItem(int position) {
		return getHint(position);
	}

	public long getItemId(int position) {
		return position;
	}

	
	@SuppressLint("ResourceAsColor")
	public View getView(final int position, View convertView, ViewGroup parent) {
		HintViewHolder holder;
		if (convertView == null) 
		{
			convertView = inflater.inflate(R.layout.hint_item_view, null);
			holder = new HintViewHolder();
			holder.hintView = (TextView) convertView.findViewById(R.id.hint_item);
			
			// Size and typeface are set only at inflation, so a recycled cell keeps the values it
			// was made with even if AppSettings changes later.
			holder.hintView.setTextSize(AppSettings.textSize);
			
			if(AppSettings.currentFontStyle == 0)
				holder.hintView.setTypeface(Typeface.DEFAULT);
			else
			{
				holder.hintView.setTypeface(typeface);
			}
				
			convertView.setTag(holder);
		}

		holder = (HintViewHolder) convertView.getTag();

		// Rebuilt on every bind: width wraps the text and height fills the row; the padding is 15
		// pixels on the left and right.
		LinearLayout.LayoutParams tv_params1 = new LinearLayout.LayoutParams (
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
		
		holder.hintView.setLayoutParams(tv_params1);
		holder.hintView.setPadding(15, 0, 15, 0);
		holder.hintView.setText(hints.get(position));
		// Color.parseColor throws IllegalArgumentException if the entry is not a colour string it
		// can parse.
		holder.hintView.setTextColor(Color.parseColor(AppSettings.textColors[colorIndex]));
		
		convertView.setBackgroundColor(Color.TRANSPARENT);
		return convertView;
	}

	static class HintViewHolder {
		protected TextView hintView;
	}
	
}

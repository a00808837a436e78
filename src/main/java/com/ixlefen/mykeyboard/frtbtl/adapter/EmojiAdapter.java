/*
 * Shows the emoji of one page as grid cells, resolving each item name to a drawable of the app
 * package. When a touch on a cell ends, the running InputMethodIME inserts the emoji at that
 * position, and mode picks which of the five page inserters is called.
 */
package com.ixlefen.mykeyboard.frtbtl.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ixlefen.mykeyboard.frtbtl.InputMethodIME;
import com.ixlefen.mykeyboard.frtbtl.R;

import java.util.ArrayList;

public class EmojiAdapter extends BaseAdapter {

	ArrayList<String> items = null;
	Context context = null;
	int mode = 0;
	ImageView imageView;

	private LayoutInflater inflater;

	public EmojiAdapter(Context c, ArrayList<String> items, int mode) {
		this.context = c;
		this.items = items;

		this.mode = mode;
		this.inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	/**
	 * getIdentifier returns 0 when no drawable has this name.
	 */
	public int getDrawableId(String name, Class<?> c) {
		int id = context.getResources().getIdentifier(name, "drawable",
				context.getPackageName());
		return id;
	}
	
	public String getEntry(int position) 
	{
		return items.get(position);
	}

	public int getCount() {
		return items.size();
	}

	public Object getItem(int position) {
		return getEntry(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View view, ViewGroup parent) {

		EmojiViewHolder holder;
		if (view == null) 
		{
			holder = new EmojiViewHolder();			
			view = inflater.inflate(R.layout.emoji_item_view, null);
			view.setTag(holder);
		} 
		else 
		{
			holder = (EmojiViewHolder) view.getTag();
		}

		// The image view is looked up on every bind; the holder caches only the background layout,
		// which is reset to transparent each time.
		imageView = (ImageView) view.findViewById(R.id.imageView1);
		holder.background = (RelativeLayout) view.findViewById(R.id.lybg);
		holder.background.setBackgroundColor(Color.TRANSPARENT);
		Log.d("position", ""+position);
		
		imageView.setBackgroundResource(this.getDrawableId(this.items.get(position), Drawable.class));		
		
		// The listener is replaced on each bind, so a recycled cell inserts the item it now shows.
		view.setOnTouchListener(new View.OnTouchListener() {

			public boolean onTouch(View arg0, MotionEvent m) {
				if (m.getAction() == MotionEvent.ACTION_UP) {
					// Modes 0 to 4 call the first to fifth page inserter; any other mode inserts
					// nothing.
					if (mode == 0) 
					{
						((InputMethodIME) InputMethodIME.instance).insertFirstPageEmoji(position);
					} else if (mode == 1) 
					{
						((InputMethodIME) InputMethodIME.instance).insertSecondPageEmoji(position);
					} else if (mode == 2) {
						((InputMethodIME) InputMethodIME.instance).insertThirdPageEmoji(position);
					} else if (mode == 3) {
						((InputMethodIME) InputMethodIME.instance).insertFourthPageEmoji(position);
					} else if (mode == 4) {
						((InputMethodIME) InputMethodIME.instance).insertFifthPageEmoji(position);
					}

				} else if (m.getAction() == MotionEvent.ACTION_DOWN) {
				}
				// Returning true for every action consumes the whole gesture, so this view acts
				// only on ACTION_UP.
				return true;
			}
		});

		return view;
	}
	
	class EmojiViewHolder 
	{
		RelativeLayout background;
	}
	
}

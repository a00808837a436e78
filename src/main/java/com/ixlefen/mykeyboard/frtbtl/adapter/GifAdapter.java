/*
 * Shows art thumbnails from drawables named in artNames and, in mode 0, inserts a GIF through
 * InputMethodIME when a touch on a cell ends. Construction also works out a gif folder under the
 * app's directory on external storage and creates it when absent.
 */
package com.ixlefen.mykeyboard.frtbtl.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.ixlefen.mykeyboard.frtbtl.InputMethodIME;
import com.ixlefen.mykeyboard.frtbtl.R;

import java.io.File;
import java.util.ArrayList;

public class GifAdapter extends BaseAdapter {

	/**
	 * Static, so each new adapter replaces the list seen by every instance.
	 */
	public static ArrayList<String> artNames = null;
	Context context = null;
	int mode = 0;
	ImageView imageView;

	private LayoutInflater inflater;

	String gifDirectory;
	public GifAdapter(Context c, ArrayList<String> artNames, int mode) {
		this.context = c;
		this.artNames = artNames;

		this.mode = mode;
		this.inflater = (LayoutInflater) c
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// The path is the external storage root followed by /Android/data/, the package name and
		// /gif; mkdirs creates any missing parent folders too.
		gifDirectory=Environment.getExternalStorageDirectory() + "/Android/data/" + context.getPackageName()
				+ "/gif";
		
		File file = new File(gifDirectory);
		if (!file.exists()) 
		{
			file.mkdirs();
		}
	}
	
	public int getDrawableId(String name, Class<?> c) {
		int id = context.getResources().getIdentifier(name, "drawable",
				context.getPackageName());
		return id;
	}
	
	public String getArtName(int pos) 
	{
		return artNames.get(pos);
	}
	
	public int getCount() {
		return artNames.size();
	}

	public Object getItem(int position) {
		return getArtName(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View view, ViewGroup parent) {

		GifViewHolder holder;
		if (view == null) {
			holder = new GifViewHolder();
			view = inflater.inflate(R.layout.emoji_art_item, null);
			view.setTag(holder);

		} else {
			holder = (GifViewHolder) view.getTag();
		}

		// The holder carries no views, so the image view is looked up on every bind.
		imageView = (ImageView) view.findViewById(R.id.imageView1);
		imageView.setBackgroundResource(this.getDrawableId(
				this.artNames.get(position), Drawable.class));
		view.setOnTouchListener(new View.OnTouchListener() {

			public boolean onTouch(View arg0, MotionEvent m) 
			{
				if (m.getAction() == MotionEvent.ACTION_UP) 
				{
					if (mode == 0) 
					{
						((InputMethodIME) InputMethodIME.instance).insertGif(position,gifDirectory+"/gif1.png");
					}
				} else if (m.getAction() == MotionEvent.ACTION_DOWN) {
				}
				// Returning true for every action consumes the whole gesture, so only ACTION_UP
				// acts.
				return true;
			}
		});

		return view;
	}

	class GifViewHolder {
	}

}

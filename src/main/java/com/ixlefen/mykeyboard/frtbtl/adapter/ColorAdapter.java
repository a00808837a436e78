/*
 * Supplies one swatch per colour value: each item is a padded RelativeLayout holding a centred
 * ImageView of fixed size whose circular background is tinted with that colour. getView builds a
 * fresh view tree on every call instead of reusing convertView.
 */
package com.ixlefen.mykeyboard.frtbtl.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ixlefen.mykeyboard.frtbtl.R;

public class ColorAdapter extends BaseAdapter {
	
	int[] colors;
	int colorSize;
	Context context=null;
	
	public ColorAdapter(Context context,int[] colors) 
	{
		this.context=context;
		this.colors=colors;	
		// Side length of every swatch in pixels, read once from the color_size dimension.
		this.colorSize=(int) context.getResources().getDimension(R.dimen.color_size);
	}

	@Override
	public int getCount() {
		return colors.length;
	}

	@Override
	public Object getItem(int position) {
		return colors[position];
	}
	

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@SuppressLint("NewApi")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{
		RelativeLayout rl=new RelativeLayout(this.context);
		rl.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
		// setPadding takes pixels, so this gap does not scale with screen density.
		rl.setPadding(10, 10, 10, 10);
		ImageView im=new ImageView(this.context);
		// The drawable is recoloured for each item, so the resource must be a GradientDrawable; it
		// is mutated first, as drawables of one resource share their colour.
		GradientDrawable gradientDrawable = (GradientDrawable) this.context.getResources().getDrawable(R.drawable.circular_shape).mutate();
        // getItem returns the int boxed as an Integer, hence the cast back before setColor.
        gradientDrawable.setColor((Integer)getItem(position));
        // setBackground exists only from API 16; older releases take setBackgroundDrawable, and
        // the NewApi suppression silences lint for the newer call.
        if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) 
        	im.setBackground(gradientDrawable);
        else
        	im.setBackgroundDrawable(gradientDrawable);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(colorSize, colorSize);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        
		im.setLayoutParams(params);
		rl.addView(im);
		return rl;
	}

	 
}

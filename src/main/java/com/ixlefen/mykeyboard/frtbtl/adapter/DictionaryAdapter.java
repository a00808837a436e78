/*
 * Lists dictionaries as rows showing a title and an icon that tells whether the item is available
 * or must be downloaded. Tapping a row's ripple view passes the item, the clicked view and its
 * position to downloadDictionary on the static DictionaryLoadActivity1.instance.
 */
package com.ixlefen.mykeyboard.frtbtl.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixlefen.mykeyboard.frtbtl.DictionaryLoadActivity1;
import com.ixlefen.mykeyboard.frtbtl.R;
import com.gc.materialdesign.views.RippleView;

import java.util.ArrayList;

public class DictionaryAdapter extends BaseAdapter {
	Activity activity;
	ArrayList<DictionaryItem> items=new ArrayList<DictionaryItem>();
	public DictionaryAdapter(Activity activity,ArrayList<DictionaryItem> items) 
	{
		this.activity=activity;
		this.items=items;
	}

	public int getCount() {
		return items.size();
	}
	
	public Object getItem(int position) {
		return items.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View convertView,
			ViewGroup parent) {
		DictionaryViewHolder holder;
		// A new row inflates dict_item and caches its child views in a holder stored as the view's
		// tag; a recycled row reads the holder back instead of looking the views up again.
		if (convertView == null) 
		{
			convertView = activity.getLayoutInflater().inflate(R.layout.dict_item, null);
			holder = new DictionaryViewHolder();
			holder.icon = (ImageView) convertView.findViewById(R.id.imageView1);
			holder.title = (TextView) convertView.findViewById(R.id.textView1);
			holder.itemLayout=(RelativeLayout)convertView.findViewById(R.id.rl_item);
			holder.ripple = (RippleView)convertView.findViewById(R.id.llm);
			convertView.setTag(holder);
		}
		else
		{
			holder = (DictionaryViewHolder) convertView.getTag();
		}
		final DictionaryItem item = (DictionaryItem) getItem(position);
		
		// Even rows get the setting_item_bg drawable and odd rows go transparent; both branches
		// set a background, so a recycled row never keeps its old stripe.
		if(position%2==0)
			holder.itemLayout.setBackgroundResource(R.drawable.setting_item_bg);
		else
			holder.itemLayout.setBackgroundColor(Color.TRANSPARENT);
		
		// As with the stripe, the icon is set in both cases so a recycled row shows the current
		// item's state.
		if(item.available)
			holder.icon.setBackgroundResource(R.drawable.ic_available);
		else
			holder.icon.setBackgroundResource(R.drawable.ic_download);
			
		holder.title.setText(item.word);
		
		// A new listener replaces the old one on every bind, so a recycled row acts on its current
		// item and position.
		holder.ripple.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{				
				// DictionaryLoadActivity1.instance must be set whenever a row can be tapped.
				DictionaryLoadActivity1.instance.downloadDictionary(item,v,position);
			}
		});
		return convertView;
	}

	private class DictionaryViewHolder 
	{
		ImageView icon;
		TextView title;
		RelativeLayout itemLayout;
		RippleView ripple;
	}
	
}

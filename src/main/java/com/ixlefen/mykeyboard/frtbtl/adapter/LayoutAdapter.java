/*
 * Shows keyboard layout choices as grid buttons; a click asks the running InputMethodIME to select
 * the layout at that position. The item strings set only how many buttons appear, since each
 * button shows a drawable rather than its label.
 */
package com.ixlefen.mykeyboard.frtbtl.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;

import com.ixlefen.mykeyboard.frtbtl.InputMethodIME;
import com.ixlefen.mykeyboard.frtbtl.R;

import java.util.ArrayList;

public class LayoutAdapter extends BaseAdapter {

	ArrayList<String> items;
	Context context=null;
	public LayoutAdapter(Context context, ArrayList<String> items) 
	{
		super();
		this.context=context;
		this.items=items;
		this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public int getCount() 
	{
		return items.size();
	}

	public String getLabel(int position) 
	{
		return items.get(position);
	}
	
	public Object getItem(int position) {
		return getLabel(position);
	}

	public long getItemId(int position) {
		return position;
	}

	private LayoutInflater inflater;

	
	public View getView(final int position, View convertView, ViewGroup parent) 
	{
		LayoutViewHolder holder;

		// A new cell inflates cutom_grid_item and stores a holder for its button as the tag;
		// recycled cells read that holder back.
		if (convertView == null) 
		{
			convertView = inflater.inflate(R.layout.cutom_grid_item, null);
			holder = new LayoutViewHolder();
			holder.button = (Button) convertView.findViewById(R.id.GridItemButton);
			convertView.setTag(holder);
		}

		holder = (LayoutViewHolder) convertView.getTag();
		
		// Positions 0 to 4 map to drawables lay1 to lay5; any other position sets no background,
		// so a recycled button keeps the one it had.
		switch(position)
		{
		case 0:
			holder.button.setBackgroundResource(R.drawable.lay1);
			break;
		case 1:
			holder.button.setBackgroundResource(R.drawable.lay2);
			break;
		case 2:
			holder.button.setBackgroundResource(R.drawable.lay3);
			break;
		case 3:
			holder.button.setBackgroundResource(R.drawable.lay4);
			break;
		case 4:
			holder.button.setBackgroundResource(R.drawable.lay5);
			break;
		}
		
		// The listener is replaced on every bind, so a recycled button selects its current
		// position.
		holder.button.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				((InputMethodIME) InputMethodIME.instance).selectLayout(position);
			}
    		
    	});

		return convertView;
	}

	static class LayoutViewHolder {
		protected Button button;
	}
}

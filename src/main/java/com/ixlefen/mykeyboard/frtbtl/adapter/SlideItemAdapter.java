/*
 * Binds a list of labels and a parallel array of drawable resource ids to rows that show a text
 * and an icon. The label list sets the row count, and getView pairs each label with the icon at
 * the same index.
 */
package com.ixlefen.mykeyboard.frtbtl.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixlefen.mykeyboard.frtbtl.R;

import java.util.ArrayList;

/**Adapter to manage the items of a sliding menu
 * It can be used to show any type of string as a list
 * By passing the string ArrayList and respective images
 * to be shown in the list
 * */
public class SlideItemAdapter extends BaseAdapter {

	
	ArrayList<String> labels;
	Context context = null;
	/**
	 * Indexed by row position, so it needs at least as many entries as labels has.
	 */
	int[] icons = null;
	private LayoutInflater inflater;

    
	public SlideItemAdapter(Context context, ArrayList<String> labels,int [] icons) {
		this.context = context;
        this.labels = labels;
        this.icons=icons;

        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    static class SlideItemHolder {
        protected TextView label;
        protected ImageView icon;
    }
    
    public String getLabel(int position) {
         return labels.get(position);
     }
    
    public int getCount() {
        return this.labels.size();
    }

    public Object getItem(int position) {
         return getLabel(position);
    }

    public long getItemId(int position) {
         return position;
    }

    public View getView(final int position, View view, ViewGroup parent) {
    	
    	View vi=view;
         
    	SlideItemHolder holder = null;
        // A row is inflated only when there is no view to recycle, and the holder saved as its tag
        // lets later binds skip findViewById.
        if (view == null) {
             vi = inflater.inflate(R.layout.slide_item,null);
             holder = new SlideItemHolder();
             holder.label = (TextView) vi.findViewById(R.id.itemname);
             holder.icon=(ImageView) vi.findViewById(R.id.itemicon);
             vi.setTag(holder);
        }
            
        holder = (SlideItemHolder) vi.getTag();
        holder.label.setText(labels.get(position));
        
        // The icon resource is set as the ImageView background rather than as its image.
        holder.icon.setBackgroundResource(icons[position]);
       
         return vi;
    }

}

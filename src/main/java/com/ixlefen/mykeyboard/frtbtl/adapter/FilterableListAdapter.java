/*
 * Lists text templates, narrows them by a case-insensitive prefix the user types, and hands a
 * tapped template to the running input method service for insertion. ItemFilter builds the
 * matching list off the UI thread and swaps it in as filteredItems, which getCount, getItem and
 * getView all read. When nothing matches, it tells the input method.
 */
package com.ixlefen.mykeyboard.frtbtl.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixlefen.mykeyboard.frtbtl.AppSettings;
import com.ixlefen.mykeyboard.frtbtl.InputMethodIME;
import com.ixlefen.mykeyboard.frtbtl.R;

import java.util.ArrayList;
import java.util.Locale;

public class FilterableListAdapter extends BaseAdapter  implements Filterable {

	ArrayList<String> allItems = new ArrayList<String>();
	Context context = null;
	private LayoutInflater inflater;
	private ArrayList<String> filteredItems = new ArrayList<String>();
	public ItemFilter filter;

	public FilterableListAdapter(Context context, ArrayList<String> items) {

		this.context = context;

		allItems = items;
		// Until the first filter result arrives, both fields refer to the same list, so every
		// template is shown.
		filteredItems = items;

		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		filter = new ItemFilter();
	}
	
	static class TemplateItemHolder {
		
		TextView label;
		LinearLayout container;
	}

	public String getFilteredItem(int position) {
		return filteredItems.get(position);
	}

	public int getCount() {
		return filteredItems.size();
	}

	@Override
	public Filter getFilter() {
		return filter;
	}

	public Object getItem(int position) {
		return getFilteredItem(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View view, ViewGroup parent) {

		TemplateItemHolder holder=null;
		if (view == null) {
		
			holder= new TemplateItemHolder();
			view = inflater.inflate(R.layout.template_item_view, null);
			holder.label = (TextView) view.findViewById(R.id.textView1);
			holder.container = (LinearLayout) view.findViewById(R.id.llItem);
			view.setTag(holder);
		}
		
		else{
			holder=(TemplateItemHolder)view.getTag();
		}
		
		holder.label.setText(filteredItems.get(position));
		if (position % 2 == 0) {
			holder.container.setBackgroundResource(R.drawable.template_patti);
		} else {
			holder.container.setBackgroundColor(Color.WHITE);
		}
		
		// The listener is rebuilt on each bind because it captures position, and a tap inserts the
		// filtered item at that position.
		holder.container.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				((InputMethodIME) InputMethodIME.instance)
						.insertTemplate(getFilteredItem(position));
			}
		});
		return view;
	}

	private class ItemFilter extends Filter {
		//Filter logic
		@Override
		protected FilterResults performFiltering(CharSequence constraint) {

			// This runs on a worker thread. Lowercasing both sides with Locale.US makes the match
			// case-insensitive, and one leading space is dropped, so " Hel" becomes "hel", which
			// matches "Hello there" but not "Oh hello".
			String filterString = constraint.toString().toLowerCase(Locale.US);
			if (filterString.startsWith(" ")) {
				filterString = filterString.substring(1, filterString.length());
			} 
			// The cleaned text is also shared through AppSettings.filterText.
			AppSettings.filterText = filterString;

			FilterResults results = new FilterResults();
			ArrayList<String> list = allItems;
			int count = list.size();
			final ArrayList<String> nlist = new ArrayList<String>(count);
			String filterableString;

			for (int i = 0; i < count; i++) {
				filterableString = list.get(i);

				// An empty filter string matches every template, since every string starts with
				// "".
				if (filterableString.toLowerCase(Locale.US).startsWith(
						filterString)) {
					nlist.add(filterableString);

				}

			}

			results.values = nlist;
			results.count = nlist.size();
			return results;

		}

		@SuppressWarnings("unchecked")
		@Override
		protected void publishResults(CharSequence constraint,
				FilterResults results) {

			// This runs on the UI thread. The result replaces filteredItems, while allItems keeps
			// the full set for the next filter pass.
			filteredItems = (ArrayList<String>) results.values;
			if (filteredItems.size() == 0) {

				((InputMethodIME) InputMethodIME.instance).onNoTemplateMatches();
			}
			notifyDataSetChanged();

		}

	}

}

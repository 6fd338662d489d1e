/*
 * Shows category names in a list, backed by its own synchronized list rather than the ArrayAdapter
 * storage. getView inflates the given layout once per recycled row and caches the text view in a
 * ViewHolder tag. bindView localizes the "recommended" and "tickets" keys, capitalizes the first
 * letter and adds a 2dp divider under the tickets row. setCategories replaces the content and
 * refreshes the list.
 */
package com.weltarix.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.weltarix.android.R;
import com.weltarix.android.utils.CommonUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class CategoriesListAdapter extends ArrayAdapter<String> {

	private final List<String> categories = Collections.synchronizedList(
			new ArrayList<String>());
	
	private final Context context;
	private final int layoutId;

	/**
	 * The resource id is inflated as the whole row, so that layout's root must be a LinearLayout
	 * containing text_category; bindView casts the row to LinearLayout.
	 */
	public CategoriesListAdapter(Context context, int textViewResourceId) {
		super(context, textViewResourceId); 
        this.context = context;
        this.layoutId = textViewResourceId;
	}
        
	@Override
	public String getItem(int i) {
		return categories.get(i);
	}
	 
	 public class ViewHolder {
		  public String category;
		  TextView categoryText;
		 }

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if(convertView==null){
			final LayoutInflater vi = (LayoutInflater)context.getSystemService(
					Context.LAYOUT_INFLATER_SERVICE);
    		convertView = vi.inflate(layoutId, parent, false);  
			holder = new ViewHolder();
              bindHolder(convertView, holder);
			convertView.setTag(holder);
		}else{
			holder=(ViewHolder)convertView.getTag();
		}

          bindView(position, (LinearLayout)convertView, holder);

		return convertView;
	}
	
	 private void bindHolder(View v, ViewHolder holder) { 
		 holder.categoryText=(TextView)v.findViewById(R.id.text_category);
		 }
	 
	 private void bindView(int position,LinearLayout v, ViewHolder holder) {
		String category = categories.get(position);
		holder.category=category;	
		if (category.equals("recommended")) {
			category = getContext().getResources().getString(R.string.recommended);
		}
		if (category.equals("tickets")) {
			category = getContext().getResources().getString(R.string.tickets);
		}
 		
		// The name must not be empty, because substring(0, 1) throws on an empty string; "music"
		// becomes "Music".
		String catString=category.substring(0, 1).toUpperCase() + category.substring(1);
		holder.categoryText.setText(catString);
		// A recycled row may still carry the divider added for the tickets row.
		if (v.getChildCount() > 1) {
			v.removeViewAt(1);
		}
		// Tests holder.category, the raw key, because category may already hold the localized
		// text.
		if (holder.category.equals("tickets")) {
			View line = new View(v.getContext());
			line.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,(int) CommonUtils.getPixelForDPI(v.getContext(), 2)));
			line.setBackgroundColor(v.getResources().getColor(R.color.menu_text));
			v.addView(line);
		}
	}

     /**
      * Copies into the internal list; getItem, getCount and getView read only that list.
      */
     public void setCategories(Collection<String> categories) {
          this.categories.clear();
          this.categories.addAll(categories);
          notifyDataSetChanged();
     }

	@Override
     public int getCount() {
          return categories.size(); 
     }
   
}

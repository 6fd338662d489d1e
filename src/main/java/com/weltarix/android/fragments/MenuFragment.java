/*
 * Presents DataManager's categories as a multi-choice list whose check marks mirror the active
 * category filters. Tapping a row adds or removes that category from the filter and logs the
 * choice. setCategories rebuilds the list and its check marks from DataManager on start, on
 * category changes, and on event data changes that carry the refresh flag. The listeners are
 * registered only while the fragment is resumed. onCreateView must have created the list before
 * onActivityCreated configures it.
 */
package com.weltarix.android.fragments;

import android.os.Bundle;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.actionbarsherlock.app.SherlockFragment;
import com.weltarix.android.Weltarix;
import com.weltarix.android.R;
import com.weltarix.android.adapter.CategoriesListAdapter;
import com.weltarix.android.api.DataManager;
import com.weltarix.android.listener.OnCategoriesChangedListener;
import com.weltarix.android.listener.OnEventDataChangedListener;
import com.weltarix.android.utils.CommonUtils;

public class MenuFragment extends SherlockFragment implements
		OnEventDataChangedListener, OnCategoriesChangedListener {

	private ListView listView;
    private CategoriesListAdapter adapter;
    private View fragmentView;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// The list is configured here because onCreateView only constructs a bare ListView.
		adapter = new CategoriesListAdapter(getActivity(), R.layout.layout_list_category_item);

        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		listView.setBackgroundResource(R.color.menu_seperator);
        listView.setAdapter(adapter);
        listView.setVerticalScrollBarEnabled(false);
        listView.setDividerHeight((int) CommonUtils.getPixelForDPI(getActivity(), 1));
        listView.setSelector(R.drawable.selectable_background_weltarix);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View v,
					int position, long id) {

                CategoriesListAdapter.ViewHolder holder = (CategoriesListAdapter.ViewHolder) v
                        .getTag();

                // The category comes from the row's ViewHolder, not from the position.
                String category = holder.category;
				SparseBooleanArray checkedItems = listView
						.getCheckedItemPositions();

				// the click has already toggled the item, so unchecked now means it was checked before
				boolean wasChecked = !checkedItems.get(position, false);

				if (wasChecked) {
					DataManager.getInstance().removeFilterCategory(category);
                    Weltarix.trackEvent("categories", "deselect_category", category);
				} else {
					DataManager.getInstance().addFilterCategory(category);
                    Weltarix.trackEvent("categories", "select_category", category);
                }
			}

		});

		// Fills the list once here; setCategories in onStart, which runs later, loads the
		// categories again along with their check marks.
		adapter.setCategories(DataManager.getInstance().getCategories());

		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
		listView = new ListView(getActivity());
        return listView;
	}

	@Override
	public void onStart() {
		setCategories();
		super.onStart();
	}

	@Override
	public void onResume() {
		DataManager.getInstance().addOnEventDataChangedListener(this);
		DataManager.getInstance().addOnCategoriesChangedListener(this);
		super.onResume();
	}

	@Override
	public void onPause() {
		DataManager.getInstance().removeOnEventDataChangedListener(this);
		DataManager.getInstance().removeOnCategoriesChangedListener(this);
		super.onPause();
	}

	@Override
	public void eventDataChanged(boolean refresh) {
		// Only a refresh reloads the categories; other data changes leave the list and its check
		// marks as they are.
		if (refresh) {
			setCategories();
		}
	}

	private void setCategories() {
		DataManager dataManager = DataManager.getInstance();

        adapter.setCategories(dataManager.getCategories());

		// Clears the old check marks, then checks each active category and scrolls to it, so with
		// several active the last one ends up in view.
		listView.clearChoices();
		// With categories [A, B, C] and A and C active, positions 0 and 2 are checked, and the
		// list ends up scrolled to position 2.
		for (int i = 0; i < adapter.getCount(); i++) {
			if (dataManager.isFilterCategoryActive(adapter.getItem(i))) {
				Log.d("Debug", "filter is active outside: " + adapter.getItem(i));
				listView.setItemChecked(i, true);
				listView.setSelection(i);
			}
		}

	}

	@Override
	public void onCategoriesChanged() {
		setCategories();
	}

}

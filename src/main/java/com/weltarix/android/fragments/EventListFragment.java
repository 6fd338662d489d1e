/*
 * Lists the filtered events from the shared DataManager in a sticky-header list and opens
 * DetailActivity for a tapped row. The adapter starts empty and is filled when getEventsFiltered
 * calls back. A new load is requested whenever DataManager reports changed event data or a changed
 * filter. These notifications only arrive between onResume and onPause, while the fragment is
 * registered as a listener.
 */
package com.weltarix.android.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.emilsjolander.components.stickylistheaders.StickyListHeadersListView;
import com.weltarix.android.DetailActivity;
import com.weltarix.android.R;
import com.weltarix.android.adapter.EventListAdapter;
import com.weltarix.android.api.DataManager;
import com.weltarix.android.listener.OnEventDataChangedListener;
import com.weltarix.android.listener.OnFilterChangedListener;
import com.weltarix.android.listener.OnLoadEventsFinishedListener;
import com.weltarix.android.models.Event;

import java.util.ArrayList;
import java.util.List;

public class EventListFragment extends ListFragment implements
		OnEventDataChangedListener, OnFilterChangedListener {

	private EventListAdapter adapter;
	private View fragmentView;


	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		// Created empty; rows appear only when a load callback passes in the list.
		adapter = new EventListAdapter(getActivity(), 0, new ArrayList<Event>());

		// initialize the list view
		StickyListHeadersListView listView = (StickyListHeadersListView) getListView();

		// load the filtered list of events
		DataManager.getInstance().getEventsFiltered(getActivity(), new OnLoadEventsFinishedListener() {

            @Override
            public void onLoadFinished(List<Event> events) {
                adapter.setEvents(events);
            }
        });

		// attach the adapter to the list view
		listView.setAdapter(adapter);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapter, View view,
					int position, long id) {

				// Each row's tag is the adapter's ViewHolder, and its key is the one extra handed
				// to DetailActivity, under the name "key".
				EventListAdapter.ViewHolder holder = (EventListAdapter.ViewHolder) view.getTag();

				Intent intent = new Intent(getActivity(), DetailActivity.class);

				intent.putExtra("key", holder.key);

				getActivity().startActivity(intent);
			}

		});

		adapter.setListView(listView);

		super.onViewCreated(view, savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated without a parent, so the root's layout parameters are not resolved against the
		// container.
		fragmentView = inflater.inflate(R.layout.fragment_event_list, null);
		return fragmentView;
	}

	@Override
	public void onResume() {
		DataManager.getInstance().addOnEventDataChangedListener(this);
		DataManager.getInstance().addOnFilterChangedListener(this);
		super.onResume();
	}

	@Override
	public void onPause() {
		DataManager.getInstance().removeOnEventDataChangedListener(this);
		DataManager.getInstance().removeOnFilterChangedListener(this);
		super.onPause();
	}

	@Override
	public void eventDataChanged(boolean refresh) {
		// Notifications before onViewCreated are ignored because there is no adapter yet; the
		// refresh flag is not read, so every change reloads the filtered list.
		if (adapter != null) {
            DataManager.getInstance().getEventsFiltered(getActivity(), new OnLoadEventsFinishedListener() {
                @Override
                public void onLoadFinished(List<Event> events) {
                    adapter.setEvents(events);
                }
            });
		}
	}

	@Override
	public void onFilterChanged() {
		// Same reload as for data changes; the new filter shows only once getEventsFiltered calls
		// back.
		if (adapter != null) {
            DataManager.getInstance().getEventsFiltered(getActivity(), new OnLoadEventsFinishedListener() {
                @Override
                public void onLoadFinished(List<Event> events) {
                    adapter.setEvents(events);
                }
            });
		}
	}


}

/*
 * Collects a city and a free-text query and hands them to MainActivity as EventSearchParams. A
 * search starts from the search button or from the keyboard's search action in the query field,
 * and it first hides the soft keyboard for both fields. Each field's caption changes colour while
 * that field has focus. Whenever DataManager reports changed event data while the fragment is
 * resumed, both fields are emptied, whatever the refresh flag says.
 */
package com.weltarix.android.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.weltarix.android.MainActivity;
import com.weltarix.android.R;
import com.weltarix.android.api.DataManager;
import com.weltarix.android.listener.OnEventDataChangedListener;
import com.weltarix.android.models.EventSearchParams;

public class SearchMenuFragment extends SherlockFragment implements OnEventDataChangedListener {

	private TextView locationText;
	private TextView queryText;
	private View searchButton;
    private View fragmentView;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// Views are looked up here and rely on fragmentView, which onCreateView sets before this
		// runs.
		this.locationText = (TextView) this.fragmentView.findViewById(R.id.text_location);
        final TextView locationDescriptionText = (TextView) this.fragmentView.findViewById(R.id.text_where_description);
        // The caption takes the pressed colour while the field has focus and returns to the
        // list-item location colour when focus leaves.
        this.locationText.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus) {
                    locationDescriptionText.setTextColor(getResources().getColor(R.color.pressed_weltarix));
                } else {
                    locationDescriptionText.setTextColor(getResources().getColor(R.color.list_item_location));
                }
            }
        });

		this.queryText = (TextView) this.fragmentView.findViewById(R.id.text_query);
        final TextView queryDescriptionText = (TextView) this.fragmentView.findViewById(R.id.text_what_description);
        this.queryText.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus) {
                    queryDescriptionText.setTextColor(getResources().getColor(R.color.pressed_weltarix));
                } else {
                    queryDescriptionText.setTextColor(getResources().getColor(R.color.list_item_location));
                }
            }
        });

		queryText.setOnEditorActionListener(new TextView.OnEditorActionListener() {

		    @Override
		    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		        // Only the search action is consumed; returning false for any other action lets
		        // the field handle it as usual.
		        boolean handled = false;
		        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
		        	startSearch();
		            handled = true;
		        }
		        return handled;
		    }
		});

		this.searchButton = this.fragmentView.findViewById(R.id.button_search);
		this.searchButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startSearch();
			}
		});

		super.onActivityCreated(savedInstanceState);
	}

	private void startSearch(){
		InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(
			      Context.INPUT_METHOD_SERVICE);
		// Both windows are asked because either field may own the open keyboard.
		imm.hideSoftInputFromWindow(this.locationText.getWindowToken(), 0);
		imm.hideSoftInputFromWindow(this.queryText.getWindowToken(), 0);

		EventSearchParams eventParams = new EventSearchParams();
		// The texts are passed as typed, so an empty field gives an empty string rather than null.
		eventParams.city = this.locationText.getText().toString();
		eventParams.query = this.queryText.getText().toString();

		MainActivity mainActivity = (MainActivity) getActivity();
		// The host must be a MainActivity; the search itself is carried out there.
		mainActivity.startSearch(eventParams);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
		// Uses the activity's inflater service rather than the inflater passed in, and builds the
		// layout without a parent.
		LayoutInflater li = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.fragmentView = li.inflate(R.layout.fragment_menu_search, null, false);
        return this.fragmentView;
	}

	@Override
	public void onResume() {
		DataManager.getInstance().addOnEventDataChangedListener(this);
		super.onResume();
	}

	@Override
	public void onPause() {
		DataManager.getInstance().removeOnEventDataChangedListener(this);
		super.onPause();
	}

	@Override
	public void eventDataChanged(boolean refresh) {
		// The refresh flag is not read, so any event data change clears whatever was typed.
		locationText.setText("");
		queryText.setText("");

	}

}

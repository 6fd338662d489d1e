/*
 * Shows an event's date, name, location and image beside a map of its location. It is a map
 * fragment whose own map view is nested into the fragment_info layout. onActivityCreated takes the
 * event from DetailActivity, configures the map, adds the event marker and fills the texts and
 * image. onEventDetailLoaded repeats the binding and the marker step when the event arrives later.
 * The ticket row is shown only when the event's provider reports tickets, and tapping it asks the
 * activity to open the event in the browser.
 */
package com.weltarix.android.fragments;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.weltarix.android.DetailActivity;
import com.weltarix.android.R;
import com.weltarix.android.api.WeltarixManager;
import com.weltarix.android.models.Event;
import com.weltarix.android.utils.DateTimeUtils;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

public class InfoFragment extends SupportMapFragment {

    private static final String TAG = "InfoFragment";
    private View fragmentView;
	private DetailActivity detailActivity;
	private Event event;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// With no activity the event stays null; bindView then leaves the views untouched and
		// populateMap adds no marker.
		this.detailActivity = (DetailActivity) getActivity();
		this.event = null;
		if (this.detailActivity != null) {

			this.event = this.detailActivity.getEvent();
		}
		// The map is configured and given its marker before the texts are bound; both steps use
		// the map view and fragmentView created in onCreateView.
		initMap();
		bindView();

		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {

		this.fragmentView = inflater.inflate(R.layout.fragment_info, null);
        LinearLayout mapContainer = (LinearLayout) this.fragmentView.findViewById(R.id.container_map);
        // super.onCreateView builds the map view that getMap() works on; it is added to the
        // container rather than returned, so the fragment's root is the info layout.
        mapContainer.addView(super.onCreateView(inflater, container, savedInstanceState));
		return this.fragmentView;
	}

	private void bindView() {
		if (this.event != null) {
			TextView dateTimeText = (TextView) this.fragmentView.findViewById(R.id.text_date_time);
			TextView locationText = (TextView) this.fragmentView.findViewById(R.id.locationText);
			TextView nameText = (TextView) this.fragmentView.findViewById(R.id.nameText);
			ImageView eventImage = (ImageView) this.fragmentView.findViewById(R.id.eventImage);
			LinearLayout ticketContainer = (LinearLayout) this.fragmentView.findViewById(R.id.container_tickets);

            // if the event's provider offers tickets, enable the ticket button and
            // disable it otherwise
            if(WeltarixManager.getInstance(getActivity()).getEventProvider(event.getSource()).hasTickets()) {
                ticketContainer.setVisibility(View.VISIBLE);
                ticketContainer.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        if(detailActivity != null){
                            detailActivity.onOpenInBrowser();
                        }
                    }
                });
            } else {
                ticketContainer.setVisibility(View.GONE);
            }

            String dateTime = DateTimeUtils.formatDateToday(getActivity(), this.event.getDate());
            // A time of exactly 00:00 counts as no time given: an event at 20:30 shows the day and
            // then "20:30" on a second line, while one at midnight shows only the day.
            if (!DateTimeUtils.formatTime(this.event.getDate()).equals("00:00")) {
				dateTime += "\n" + DateTimeUtils.formatTime(this.event.getDate());
			}
			dateTimeText.setText(dateTime);
			nameText.setText(this.event.getName());

			locationText.setText(this.event.getLocation());

            String imageUrl = null;
            // The full image is preferred; the thumbnail is used only when the image URL is null
            // or empty, and with neither the calendar icon is shown.
            if(this.event.getImageUrl() != null && !this.event.getImageUrl().equals("")) {
                Log.i(TAG, "use high res image url");
                imageUrl = this.event.getImageUrl();
            } else if(this.event.getThumbUrl() != null && !this.event.getThumbUrl().equals("")) {
                Log.i(TAG, "use thumb image url");
                imageUrl = this.event.getThumbUrl();
            }

            Log.d(TAG, "image urls: " + this.event.getImageUrl() + ", " + this.event.getThumbUrl());

            if(imageUrl == null) {
                Log.i(TAG, "no image url found");
                eventImage.setImageResource(R.drawable.ic_calendar);
            } else {
                ImageLoader.getInstance().displayImage(imageUrl, eventImage);
            }
		}


	}

	private void initMap() {
		UiSettings settings = getMap().getUiSettings();
		// Turns on the my-location layer and its button, so the user's position can appear on the
		// map next to the event marker.
		getMap().setMyLocationEnabled(true);

		settings.setAllGesturesEnabled(true);
		settings.setMyLocationButtonEnabled(true);
		settings.setCompassEnabled(true);

		// This covers only the event read in onActivityCreated; events that arrive later are drawn
		// through onEventDetailLoaded.
		populateMap();
	}

	/**
	 * A null event is ignored, and so is one that arrives before the views exist: onActivityCreated
	 * then takes it from the activity. Otherwise the views are rebound and populateMap adds a
	 * marker without clearing earlier ones.
	 */
	public void onEventDetailLoaded(Event event) {
        if(event != null && this.fragmentView != null) {
            this.event = event;
            this.bindView();
            this.populateMap();
        }
	}

	public void populateMap() {

		// Without an activity or an event nothing is added, so a call after detach or before the
		// event is known does nothing.
		if (getActivity() != null) {
			if (this.event != null) {

                // generate bound around event location for map location
                LatLngBounds.Builder builder = new LatLngBounds.Builder();

                 // marker at the event's location
                 MarkerOptions options = new MarkerOptions();
                 final LatLng latLng = new LatLng(event.getLatitude(), this.event.getLongitude());

                 builder.include(latLng);
                 options.position(latLng);

                 options.icon(BitmapDescriptorFactory
                 .fromResource(R.drawable.ic_pin_white));

                 options.title(event.getName());
                 getMap().addMarker(options);

                 builder.build();

                 // zoom to the event once, on the first camera change
                 getMap().setOnCameraChangeListener(
                     new GoogleMap.OnCameraChangeListener() {

                         @Override
                         public void onCameraChange(CameraPosition position) {
                             if (getMap() != null && latLng != null) {
                                 getMap().animateCamera(
                                         CameraUpdateFactory
                                                 .newLatLngZoom(latLng,
                                                         12));
                                 // Clearing the listener stops the zoom animation's own camera
                                 // changes from zooming again; each populateMap call installs a
                                 // new listener for its own marker's position.
                                 getMap().setOnCameraChangeListener(null);
                             }
                         }
                     });
			}
		}

	}

}

/*
 * Shows the venue behind the event held by DetailActivity: a quilt of venue images, a sorted list
 * of tips, and a button that opens the venue's mobile web page. onCreateView inflates the layout
 * into fragmentView, which every later method reads, and onViewCreated then looks up the child
 * views and starts a VenueTask when the event has a non-empty Foursquare id. The task fetches the
 * venue off the main thread into the venue field, then calls onVenueLoaded on the main thread.
 * onVenueLoaded fills the views and swaps the loading container for the content or the error
 * container. onEventDetailLoaded may arrive later and either fetch again or render the venue it
 * already has.
 */
package com.weltarix.android.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.weltarix.android.DetailActivity;
import com.weltarix.android.R;
import com.weltarix.android.api.WeltarixManager;
import com.weltarix.android.exceptions.NoInternetException;
import com.weltarix.android.models.Event;
import com.weltarix.android.models.FoursquareTip;
import com.weltarix.android.models.InstagramImage;
import com.weltarix.android.models.Venue;
import com.welrovio.quiltview.QuiltView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.ImageSize;

import java.util.ArrayList;
import java.util.Collections;

public class VenueFragment extends SherlockFragment {

	private static final String TAG = "VenueFragment";
	/**
	 * Written by VenueTask on its background thread and null until a fetch returns a venue;
	 * onEventDetailLoaded reads it to choose between fetching and re-rendering.
	 */
	private Venue venue;
	private ImageLoader imageLoader;
	private Event event;
	private LinearLayout tipContainer;
	private View fragmentView;
	private Button addTipButton;
	private QuiltView quiltView;
	
	public VenueFragment() {
		
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		// The cast requires the host activity to be a DetailActivity; any other host throws
		// ClassCastException here.
		DetailActivity detailActivity = (DetailActivity)getActivity();
		event = detailActivity.getEvent();
		
		// fragmentView is the view onCreateView returned, so it is the same view passed in as the
		// parameter.
		quiltView = (QuiltView)fragmentView.findViewById(R.id.quilt); 
		tipContainer = (LinearLayout)fragmentView.findViewById(R.id.container_tips);
		addTipButton =(Button)fragmentView.findViewById(R.id.button_add_tip);
		
		imageLoader = ImageLoader.getInstance();
		
		// Without an event or with an empty id no task starts here, and the views stay as inflated
		// until onEventDetailLoaded runs.
		if (this.event != null 
				&& !this.event.getFoursquareId().equals("")) {
			
			new VenueTask(getActivity(), event).execute();
		}
		
		super.onViewCreated(view, savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// With a null parent, the layout attributes on the root of fragment_venue are not applied
		// to the returned view.
		fragmentView = inflater.inflate(R.layout.fragment_venue, null);
		return fragmentView;
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Relies on onViewCreated having assigned quiltView before any configuration change
		// reaches the fragment.
		quiltView.invalidate();
	}
	
	/**
	 * Called when the event detail arrives. An event without a Foursquare id shows the error view,
	 * and a venue already loaded is rendered again instead of being fetched a second time. Before
	 * the views exist it does nothing, since onViewCreated then takes the event from the activity.
	 */
	public void onEventDetailLoaded(final Event event) {
		if (this.fragmentView == null) {
			return;
		}

    	if (event != null 
    			&& !event.getFoursquareId().equals("")) {
    		
    		// The listener is set again on every call and captures the event parameter, so a click
    		// uses the id of the latest event passed in, not the field.
    		addTipButton.setOnClickListener(new View.OnClickListener() {
    			@Override
    			public void onClick(View arg0) {
    				Log.i(TAG, "on add tip click: " + event.getFoursquareId());
    				if (!event.getFoursquareId().equals("")) {
    					openFoursquareByUrl("http://m.foursquare.com/venue/" + event.getFoursquareId());
    				}
    			}
    		});
    		
    		// A venue left from an earlier fetch is rendered again without a network call; tips
    		// are cleared before being re-added, so they do not pile up.
    		if (this.venue == null) {
	    		new VenueTask(getActivity(), event).execute();
	    	} else {
	    		onVenueLoaded();
	    	}
		} else {
			showErrorView();
		}
	}
	
	private void onVenueLoaded() {
		// The task can finish after the fragment has left its activity; getActivity is then null
		// and the error view is shown instead of building views.
		if (getActivity() != null 
    			&& !isDetached()) {
			
			// onPostExecute ignores the task's Boolean result, so this null check is what routes a
			// failed or empty fetch to the error view.
			if (this.venue == null) {
				Log.i(TAG, "venue is null");
				showErrorView();
			} else {
    			Log.i(TAG, venue.getName() + ", " + venue.getFoursquareId() + ", " + venue.getInstagramId());
    			
    			if (!venue.getImages().isEmpty()) {
    				final ArrayList<ImageView> images = new ArrayList<ImageView>();
    				for(InstagramImage instagramImage : venue.getImages()) {
    					
    					// Each ImageView is added to the list before its bitmap exists;
    					// onLoadingComplete fills it later, and a failed or cancelled load leaves
    					// it blank.
    					final ImageView image = new ImageView(getActivity());
        				image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        				// The 300 by 300 size is the target the loader decodes the low-resolution
        				// image to.
        				imageLoader.loadImage(instagramImage.getLowUrl(), new ImageSize(300,  300), new ImageLoadingListener() {
        					
        					@Override
        					public void onLoadingStarted(String imageUri, View view) {	
        					}
        					
        					@Override
        					public void onLoadingFailed(String imageUri, View view,
        							FailReason failReason) {
        					}
        					
        					@Override
        					public void onLoadingComplete(String imageUri, View view,
        							Bitmap loadedImage) {
        						image.setImageBitmap(loadedImage);
        					}
        					
        					@Override
        					public void onLoadingCancelled(String imageUri, View view) {
        						 
        					}
        				});
        				
        				images.add(image);
    					
    				}
    				
    				// All views are handed to the quilt in one call after the loop has created
    				// every one of them.
    				quiltView.addPatchImages(images);
	    			
	    		}
    			
    			if (!venue.getTips().isEmpty()) {
    				// Clearing first keeps a second render from appending another copy of every
    				// tip.
    				this.tipContainer.removeAllViews();
    				LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    				// Sorts the venue's own list in place by FoursquareTip's compareTo, so the
    				// stored order changes too.
    				Collections.sort(this.venue.getTips());
	    			for (FoursquareTip tip : this.venue.getTips()) {
	    				
	    				// The container is passed only so the row gets its layout params; false
	    				// defers attaching until addView below.
	    				View view = inflater.inflate(R.layout.layout_tip, this.tipContainer, false);
	    				TextView nameText = (TextView)view.findViewById(R.id.text_name);
	    				TextView textText = (TextView)view.findViewById(R.id.text_text);
	    				ImageView tipImage = (ImageView)view.findViewById(R.id.image_tip);
	    				String nameString = tip.getFirstname();
	    				// Only the last name is checked for null. First name "A", last name "B"
	    				// and 3 likes give "A B | 3 likes"; with a null last name the result is "A
	    				// | 3 likes".
	    				if (tip.getLastname() != null) {
	    					nameString += " " + tip.getLastname();
	    				}
	    				nameString += " | " + tip.getLikeCount() + " likes";
	    				nameText.setText(nameString);
	    				textText.setText(tip.getText());
	    				imageLoader.displayImage(tip.getPhotoUrl(), tipImage);
	    				
	    				this.tipContainer.addView(view);
	    			}
    			}
    			
    			// All three containers are set explicitly, so whichever state was showing before
    			// ends up hidden.
    			fragmentView.findViewById(R.id.container_venue_loading).setVisibility(View.GONE);
    			fragmentView.findViewById(R.id.container_venue_error).setVisibility(View.GONE);
    			fragmentView.findViewById(R.id.container_venue).setVisibility(View.VISIBLE);
    			
    			
    		}
    	} else {
    		showErrorView();
    	}
	}
	
	/**
	 * Non-static inner class, so doInBackground writes the outer venue field directly and
	 * onPostExecute calls the outer onVenueLoaded.
	 */
	private class VenueTask extends AsyncTask<Void, Integer, Boolean> {
		
		private final Context context;
		private final Event event;
		
		public VenueTask(Context context, Event event) {
			this.context = context;
			this.event = event;
		}


		@Override
		protected Boolean doInBackground(Void... params) {
			WeltarixManager manager = WeltarixManager.getInstance(this.context);
			try {
				// The assignment happens on the background thread; onPostExecute, which reads the
				// field, runs afterwards on the main thread.
				venue = manager.getVenueForEvent(this.event);
			} catch (NoInternetException e) {
				// On NoInternetException, venue keeps whatever value it had before the call.
				return false;
			}
			return true;
		}


		@Override
		protected void onPostExecute(Boolean result) {
			onVenueLoaded();
		 }
	}
	
	private void openFoursquareByUrl(String url) {
		// startActivity throws ActivityNotFoundException when no installed app handles ACTION_VIEW
		// for this URI.
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		startActivity(intent);
	}
	
	private void showErrorView() {
		// Mirror of the container switch in onVenueLoaded, with only the error container left
		// visible.
		fragmentView.findViewById(R.id.container_venue_loading).setVisibility(View.GONE);
		fragmentView.findViewById(R.id.container_venue_error).setVisibility(View.VISIBLE);
		fragmentView.findViewById(R.id.container_venue).setVisibility(View.GONE);
	}
}

/*
 * Runs the event list screen, with four parts: an action bar drop-down of "current location" plus
 * earlier searches, a left category menu, a right search menu, and a location client that adds the
 * device position to searches. Choosing a drop-down entry or calling startSearch opens a loading
 * dialog, passes the search parameters through SearchManager where needed, and ends in getEvents,
 * whose callback closes the dialog. DataManager event changes reach this activity only between
 * onResume and onPause; a refresh rebuilds the drop-down, and an empty result opens a no-events
 * dialog. On start it connects the location client and checks in the background whether the
 * Facebook token should be renewed.
 */
package com.weltarix.android;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.widget.ArrayAdapter;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.weltarix.android.api.DataManager;
import com.weltarix.android.api.SearchManager;
import com.weltarix.android.api.UserManager;
import com.weltarix.android.exceptions.NoInternetException;
import com.weltarix.android.fragments.EventListFragment;
import com.weltarix.android.listener.OnCallFinishedListener;
import com.weltarix.android.listener.OnEventDataChangedListener;
import com.weltarix.android.listener.OnSearchListener;
import com.weltarix.android.models.EventSearchParams;
import com.weltarix.android.utils.AlertBuilder;
import com.weltarix.android.utils.PictureManager;
import com.weltarix.android.utils.RateThisApp;
import com.facebook.Session;
import com.facebook.SessionState;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.location.LocationClient;
import com.slidingmenu.lib.SlidingMenu;
import com.slidingmenu.lib.app.SlidingFragmentActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * The activity is its own navigation, event-data and location-client listener, so every callback
 * in this class runs on this instance.
 */
public class MainActivity extends SlidingFragmentActivity implements
		ActionBar.OnNavigationListener,
		OnEventDataChangedListener,
		GooglePlayServicesClient.ConnectionCallbacks,
        GooglePlayServicesClient.OnConnectionFailedListener {
	
	private static final String TAG = "MainActivity";
	/**
	 * Only one loading dialog exists at a time: showLoadingDialog closes any earlier one, and
	 * dismissLoadingDialog clears this field after closing it.
	 */
	private ProgressDialog loadingDialog;
	/**
	 * Set only on SDK levels above GINGERBREAD_MR1, and kept so dismissLoadingDialog can recycle
	 * it.
	 */
	private AnimationDrawable loadingDrawable;
	/**
	 * Created in onCreate, connected in onStart and disconnected in onStop; callers check
	 * isConnected before reading the last location.
	 */
	private LocationClient mLocationClient;
	/**
	 * Reset to -1 each time the drop-down is rebuilt; while it is negative,
	 * onNavigationItemSelected only records the position and starts no search.
	 */
	private int currentNavigationItem = -1;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		// The activity is passed as context, connection callbacks and failure listener; the client
		// does not connect until onStart.
		mLocationClient = new LocationClient(this, this, this);
		Log.d("Debug", "on create called");

		// The action bar must be in list mode before setEventSearches installs the drop-down
		// adapter.
		configureActionBar();
		configureSlidingMenu();
		// This is the private no-argument overload below, which puts an EventListFragment into the
		// container of the layout set above.
		setContentView();
		setEventSearches();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportMenuInflater().inflate(R.menu.activity_main, menu);
		return super.onCreateOptionsMenu(menu);
	}
	
	private void configureActionBar() {
		// The action bar stays in place while the menus slide.
		setSlidingActionBarEnabled(false);
		// List mode shows the previous searches as a drop-down in place of the title, which is
		// hidden on the next line.
		getSupportActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		// The home button is handled in onOptionsItemSelected, where it toggles the left menu.
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	}
	
	private void configureSlidingMenu() {
		setBehindContentView(R.layout.layout_menu_categories);
		SlidingMenu slidingMenu = getSlidingMenu();
        // LEFT_RIGHT mode is needed for the secondary (right) search menu set at the end of this
        // method.
        slidingMenu.setMode(SlidingMenu.LEFT_RIGHT);
        slidingMenu.setShadowWidthRes(R.dimen.shadow_width);
        slidingMenu.setBehindOffsetRes(R.dimen.slidingmenu_offset);
        // The menu behind moves a quarter as far as the content does while dragging.
        slidingMenu.setBehindScrollScale(0.25f);
        slidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
        slidingMenu.setSecondaryMenu(R.layout.layout_menu_search);
	}
		
	private void setContentView() {
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		// replace removes any fragment already in the container, so repeated calls do not stack
		// lists.
		fragmentTransaction.replace(R.id.container_content, new EventListFragment());
		fragmentTransaction.commit();
	}

	/**
	 * Builds the drop-down labels. Entry 0 is always the current location, followed by one label
	 * per stored search that has a city. For example, city "Berlin" with query "jazz" gives
	 * "Berlin, jazz", city "Berlin" with an empty query gives "Berlin", and an empty city is
	 * skipped.
	 */
	private void setEventSearches() {
		// Installing the adapter below can report a selection; the -1 keeps that selection from
		// starting a search.
		currentNavigationItem = -1;
		List<EventSearchParams> lastSearches = DataManager.getInstance().getLastSearches();
		List<String> searches = new ArrayList<String>();
		searches.add(getResources().getString(R.string.currentLocation));
		for (EventSearchParams esp : lastSearches) {
			if (esp.city != null && !esp.city.equals("")) {
				String search = esp.city;
				if (esp.query != null && !esp.query.equals("")) {
					search += ", " + esp.query;
				}
				searches.add(search);
			}
		}
		// The themed context makes the list rows match the action bar theme.
		Context context = getSupportActionBar().getThemedContext();
	    ArrayAdapter<String> list = new ArrayAdapter<String>(context,
	            android.R.layout.simple_list_item_1, searches);

	    getSupportActionBar().setListNavigationCallbacks(list, this);
	    // When stored searches exist, position 1, the first earlier search, is preselected instead
	    // of the current location.
	    if (!lastSearches.isEmpty()) {
	    	getSupportActionBar().setSelectedNavigationItem(1);
	    }
	}

	@Override
	public boolean onNavigationItemSelected(int itemPosition, long itemId) {
		// Skips the selection that follows a rebuild of the drop-down (see currentNavigationItem).
		if (currentNavigationItem >= 0) {
			// Closes any open sliding menu so the loading dialog appears over the list.
			getSlidingMenu().showContent();
			showLoadingDialog(getResources().getString(R.string.loadingEvents));
			// Position 0 is the current location: the search starts with empty parameters plus the
			// last known position, if one is available, and goes through SearchManager before
			// getEvents.
			if (itemPosition == 0) {
				EventSearchParams eventSearchParams = new EventSearchParams();
				if (mLocationClient.isConnected()) {
                    eventSearchParams.setLastLocation(mLocationClient.getLastLocation());
                }
				SearchManager.getEventSearchParamsForParams(this, eventSearchParams, new OnSearchListener() {
					@Override
					public void onSearch(EventSearchParams eventParams) {
						getEvents(eventParams);
					}
				});
			}
			if (itemPosition > 0) {
				// Positions 1 and up map to stored search index position-1, so position 2 loads
				// search 1. These go straight to getEvents without SearchManager.
				getEvents(DataManager.getInstance().getSearchForPosition(itemPosition-1));
			}
		}
		// Recorded in every case, so the first call after a reset enables later selections.
		currentNavigationItem = itemPosition;
		return true;
	}
	
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        switch (item.getItemId()) {
        case android.R.id.home:
            // The home button toggles the left category menu.
            toggle();
            break;
        case R.id.menu_search:
            // The search item opens the right search menu, or closes it if it is already showing.
            if (getSlidingMenu().isSecondaryMenuShowing()) {
            	getSlidingMenu().showContent();
            } else {
                getSlidingMenu().showSecondaryMenu();
            }
            break;
		case R.id.menu_settings:
			Intent i = new Intent(MainActivity.this, SettingsActivity.class);
			startActivity(i);
			break;
        default:
            // Other items are passed to the superclass, and its result is returned.
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }
	
	/**
	 * eventParams.query and eventParams.city must not be null, since equals is called on them.
	 */
	public void startSearch(EventSearchParams eventParams) {
		// Closes any open sliding menu before the search runs.
		showContent();
		if (!eventParams.query.equals("")) {
			// Text searches are tracked with the query as label; an empty query is tracked as a
			// current-position search.
			Weltarix.trackEvent("event_search", "search_requested", eventParams.query);
			// The device location is attached to text searches, and to an empty query with no city,
			// which is a search at the current position.
			if (mLocationClient.isConnected()) {
				eventParams.setLastLocation(mLocationClient.getLastLocation());
            }
		} else {
			Weltarix.trackEvent("event_search", "search_requested", "current_position");
			if (eventParams.city.equals("") && mLocationClient.isConnected()) {
				eventParams.setLastLocation(mLocationClient.getLastLocation());
			}
		}
		// The dialog stays open until getEvents finishes. SearchManager first completes the
		// parameters, and only its callback starts the load.
		showLoadingDialog(getResources().getString(R.string.loadingEvents));
		SearchManager.getEventSearchParamsForParams(this, eventParams, new OnSearchListener() {
			@Override
			public void onSearch(EventSearchParams eventSearch) {
				getEvents(eventSearch);
			}
		});
	}
	
	/**
	 * Loads events through DataManager. The completion callback always closes the loading dialog,
	 * and it shows the no-connection alert only for a NoInternetException; other errors just close
	 * the dialog.
	 */
	public void getEvents(EventSearchParams eventParams) {
		DataManager.getInstance().getEvents(this, new OnCallFinishedListener() {
			@Override
			public void onFinish(Exception e) {
				MainActivity.this.dismissLoadingDialog();
				if (e != null && e instanceof NoInternetException) {
					AlertBuilder.noInternetConnection(MainActivity.this);
				}
			}
		}, eventParams);
	}
	
	private void showLoadingDialog(String message) {
		// Closing first keeps a second call from leaving an earlier dialog on screen without a
		// reference to it.
		dismissLoadingDialog();
		loadingDialog = new ProgressDialog(this);
		loadingDialog.setIndeterminate(true);
		// The custom animation is used only above GINGERBREAD_MR1 (API 10), i.e. from API 11 on.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
			loadingDrawable = (AnimationDrawable)getResources().getDrawable(R.anim.loading_dialog);
			loadingDialog.setIndeterminateDrawable(loadingDrawable);
		}
		loadingDialog.setMessage(message);
		loadingDialog.show();
	}
	
	private void dismissLoadingDialog() {
		// Does nothing unless a dialog exists and is showing.
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
			loadingDialog = null;
			// Recycles the frames only on API 11 to 15, above GINGERBREAD_MR1 and below JELLY_BEAN
			// (16). The next showLoadingDialog replaces the drawable.
			if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1 && Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
				PictureManager.recycleAnimationDrawable(loadingDrawable);
			}
		}
	}
	
	public void onResume() {
		// The listener is registered only while the activity is in the foreground; onPause removes
		// it.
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
		// A refresh means the stored searches changed, so the drop-down is rebuilt.
		if (refresh) {
			setEventSearches();
		}
		// Requires at least one stored search whenever the event count is zero, because the dialog
		// names the city of search 0.
		if (DataManager.getInstance().getEventSize() == 0) {
			EventSearchParams esp = DataManager.getInstance().getLastSearches().get(0);
			NoEventsFoundDialogFragment dialog = new NoEventsFoundDialogFragment(esp.city);
			FragmentManager fragmentManager = getSupportFragmentManager();
			dialog.show(fragmentManager, "dialog");
		}
	}
	
	/**
	 * Static with a public empty constructor, so the framework can recreate it on restore. The
	 * place is kept only in the arguments bundle.
	 */
	public static class NoEventsFoundDialogFragment extends DialogFragment {
		private String where;
		public NoEventsFoundDialogFragment() {
		}
		public NoEventsFoundDialogFragment(String where) {
			Bundle arguments = new Bundle();
			arguments.putString("where", where);
			setArguments(arguments);
		}
	    @Override
	    public Dialog onCreateDialog(Bundle savedInstanceState) {
	        // After a restore the framework builds the fragment empty, so the place comes from the
	        // arguments.
	        where = getArguments().getString("where");
	        // Use the Builder class for convenient dialog construction
	        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
	        // String.format fills the resource's placeholder with the place; a null place would
	        // print as "null".
	        builder.setMessage(String.format(getResources().getString(R.string.couldNotFindEventsIn),where))
	               .setTitle(R.string.ohNo)
	               .setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
	                   // No action is needed, because the dialog closes itself when a button is
	                   // clicked.
	                   public void onClick(DialogInterface dialog, int id) {
	                       // User clicked OK button
	                   }
	               });
	        // Create the AlertDialog object and return it
	        return builder.create();
	    }
	}
	
	/**
	 * Session callback used when CheckFacebookTask opens a session. It runs on every state change,
	 * and only an opened session with a token is stored, together with its expiry in milliseconds
	 * since the epoch.
	 */
	private Session.StatusCallback callback = new Session.StatusCallback() {
        @Override
        public void call(Session session, SessionState state, Exception exception) {
            Log.d("Debug", "callback received");
            if (session != null && session.isOpened() && session.getAccessToken() != null) {
                new FacebookConnectTask(MainActivity.this, session.getAccessToken(), session.getExpirationDate().getTime()).execute();
            }
        }
    };

    @Override
    protected void onStart() {
        super.onStart();
        RateThisApp.onStart(this);
        RateThisApp.showRateDialogIfNeeded(this);
        // Connect the client.
        mLocationClient.connect();
        // Check if user has to refresh facebook token
        new CheckFacebookTask().execute();
    }
    
    @Override
    protected void onStop() {
        // Disconnect the client.
        mLocationClient.disconnect();
        super.onStop();
    }
    
    /*
     * Called by Location Services when the request to connect the
     * client finishes successfully. At this point, you can
     * request the current location or start periodic updates
     */
    @Override
    public void onConnected(Bundle bundle) {
        // Display the connection status
        Log.i(TAG, "Location client connected");
    }
    /*
     * Called by Location Services if the connection to the
     * location client drops because of an error.
     */
    @Override
    public void onDisconnected() {
        // Display the connection status
        Log.i(TAG, "Location client disconnected");
    }
    /*
     * Called by Location Services if the attempt to
     * Location Services fails.
     */
    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        // Display the connection status
    	Log.i(TAG, "Location client connection failed");
    }
    
    /**
     * Stores the Facebook token and its expiry through UserManager on a background thread. The
     * Boolean result is always true and is not used.
     */
    private class FacebookConnectTask extends AsyncTask<Void, Integer, Boolean> {
        private final Context context;
        private long expires;
        private String token;

        public FacebookConnectTask(Context context, String token, long expires) {
            this.context = context;
            this.token = token;
            this.expires = expires;
        }

        protected Boolean doInBackground(Void... types) {
            Log.i(TAG, "update facebook user info");
            UserManager userManager = DataManager.getInstance().getUserManager();
            userManager.setFacebookConnect(context, token, expires);
            return true;
        }
    }
    
    /**
     * Checks shouldUpdateFacebook off the main thread. If a renewal is due, onPostExecute opens
     * the active session on the main thread, and the session reports back through callback.
     */
    private class CheckFacebookTask extends AsyncTask<Void, Integer, Boolean> {

        protected Boolean doInBackground(Void... types) {
        	if (UserManager.shouldUpdateFacebook(MainActivity.this)) {
                return true;
            } else {
                return false;
            }
        }

        protected void onPostExecute(Boolean updateFacebook) {
            if (updateFacebook) {
                // Passing true allows the login UI to be shown.
                Session.openActiveSession(MainActivity.this, true, callback);
            }
        }
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Repeats the check CheckFacebookTask made, and forwards the login result to the active
        // session only when a renewal is due.
        if (UserManager.shouldUpdateFacebook(this)) {
            Session.getActiveSession().onActivityResult(this, requestCode, resultCode, data);
        }
    }
}

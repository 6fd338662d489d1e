/*
 * Runs the start-up splash screen. On each resume it checks Google Play services, then either
 * opens MainActivity straight away when the cached data is fresh or connects the location client.
 * Once the client is connected, a background task fetches the API level and loads the user. The
 * result either records an optional update or stops at a mandatory-update dialog. A location then
 * comes from the last fix, a single live update, a saved search position or a user prompt, and
 * every location path ends in getEvents, whose completion opens MainActivity and finishes this
 * screen. The locationUpdatesActive flag links the live update request, its 5-second fallback and
 * onLocationChanged, so the fallback does nothing once a fix has arrived.
 */
package com.weltarix.android;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;
import com.weltarix.android.api.DataManager;
import com.weltarix.android.api.WeltarixManager;
import com.weltarix.android.api.SearchManager;
import com.weltarix.android.config.Config;
import com.weltarix.android.exceptions.NoInternetException;
import com.weltarix.android.listener.OnCallFinishedListener;
import com.weltarix.android.listener.OnSearchListener;
import com.weltarix.android.models.ApiLevel;
import com.weltarix.android.models.EventSearchParams;
import com.weltarix.android.utils.AlertBuilder;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.location.LocationClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;

import java.util.Date;
import java.util.Random;

public class SplashscreenActivity extends SherlockActivity implements
		LocationListener, GooglePlayServicesClient.ConnectionCallbacks,
		GooglePlayServicesClient.OnConnectionFailedListener {

	/**
	 * Request code handed to the Play services error dialog in onResume.
	 */
	final int RQS_GooglePlayServices = 1;
 
	private static final String TAG = "SplashscreenActivity";
	/**
	 * One day in milliseconds (1000 * 60 * 60 * 24 = 86,400,000); startInit refreshes data only
	 * when the last call is older than this.
	 */
	private static final int RECALL_THRESHOLD = 1000 * 60 * 60 * 24;

	private boolean showTutorial;
	private LocationClient mLocationClient;
	private boolean locationUpdatesActive = false;

	private ViewPager tutorialScreen;
	private RelativeLayout loadingScreen;
	private TextView progressInfoText;

	private boolean eventsFinished;
	private boolean tutorialFinished;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splashscreen);

		// The activity is both the connection callback and the failure listener; connect() is only
		// called from startInit, so onConnected or onConnectionFailed drives the rest of start-up.
		mLocationClient = new LocationClient(this, this, this);

		tutorialScreen = (ViewPager) findViewById(R.id.tutorialScreen);

		loadingScreen = (RelativeLayout) findViewById(R.id.loadingScreen);
		// During start-up only the loading screen, with its progress text and hint, is visible.
		tutorialScreen.setVisibility(View.GONE);
		loadingScreen.setVisibility(View.VISIBLE);
		
		progressInfoText = (TextView) loadingScreen.findViewById(R.id.progressInfo);
		progressInfoText.setText(getResources().getString(R.string.checkingVersion));
		
        setHintText();
	}

	/**
	 * Shows one hint chosen uniformly from the hints array; the array must not be empty, because
	 * nextInt(0) throws.
	 */
	private void setHintText() {
		TextView hintText = (TextView) loadingScreen.findViewById(R.id.hintText);
		String[] hints = getResources().getStringArray(R.array.hints);
		Random randomGenerator = new Random();
		int randomInt = randomGenerator.nextInt(hints.length);
		hintText.setText(hints[randomInt]);
	}

	/**
	 * Saves whether the server reports a newer version than versionCode, plus the shop link, then
	 * continues only if versionCode reaches the mandatory minimum. For example, with current 12
	 * and mandatory 10, installed 11 sets update_available and continues, while installed 9 sets
	 * it and shows the update dialog instead.
	 */
	private void checkApiLevel(int versionCode, ApiLevel apiLevel) {
		final SharedPreferences.Editor spe = Config.getConfig(this).edit();
		if (apiLevel.getCurrentVersion() > versionCode) {
			spe.putBoolean("update_available", true);
			spe.putString("update_url", apiLevel.getShopLink());
		} else {
			spe.putBoolean("update_available", false);
		}
		// commit writes synchronously, so the update flags are stored before init continues or the
		// dialog appears.
		spe.commit();

		if (versionCode >= apiLevel.getMandatoryVersion())
			finishInit();
		else {
			AlertBuilder.showUpdateDialog(this, apiLevel);
		}
	}

	/**
	 * Uses the client's last known fix when there is one; with none it falls back to the live
	 * request and timeout in updateLocation.
	 */
	private void finishInit() {
		Location location = mLocationClient.getLastLocation();
		if (location == null) {
			updateLocation();
		} else {
			final EventSearchParams eventParams = new EventSearchParams();
			eventParams.latitude = location.getLatitude();
			eventParams.longitude = location.getLongitude();
			// SearchManager completes the parameters and reports through the listener, which
			// starts the event download.
			SearchManager.getEventSearchParamsForParams(this, eventParams,
					new OnSearchListener() {
						@Override
						public void onSearch(EventSearchParams eventParams) {
							getEvents(eventParams);
						}
					});
		}
	}

	/**
	 * Asks for exactly one location update and arms a 5-second fallback. The flag set here is
	 * cleared by onLocationChanged or requestLocation, whichever runs first, so a fix that arrives
	 * in time makes the fallback a no-op.
	 */
	public void updateLocation() {
		progressInfoText.setText(getResources().getString(R.string.getLocation));
		locationUpdatesActive = true;
		mLocationClient.requestLocationUpdates(LocationRequest.create().setNumUpdates(1), this);
		
		// Fall back to a stored or requested location if no update arrives within 5 seconds
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (locationUpdatesActive)
					requestLocation();

			}
		};
		// The delayed runnable only forwards to handleMessage, which checks the flag again before
		// falling back.
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				handler.sendEmptyMessage(0);

			}
		}, 5000);

	}

	/**
	 * Clears the flag before doing anything, so this runs at most once per arming. It then uses
	 * the saved search position when both coordinates are non-zero, and otherwise asks the user
	 * for a location. A saved coordinate of exactly 0 counts as unset.
	 */
	private void requestLocation() {
		if (locationUpdatesActive) {
			locationUpdatesActive = false;

			final EventSearchParams eventParams = EventSearchParams.load(this);
			if (eventParams.latitude != 0 && eventParams.longitude != 0)
				SearchManager.getEventSearchParamsForParams(this, eventParams,
						new OnSearchListener() {
							@Override
							public void onSearch(EventSearchParams eventParams) {
								getEvents(eventParams);
							}
						});
			else
				AlertBuilder.showLocationRequest(this, new OnSearchListener() {
					@Override
					public void onSearch(EventSearchParams eventParams) {
						getEvents(eventParams);
					}
				});

		}
	}

    /**
     * Stamps the parameters with the current time before the download. The listener moves on to
     * MainActivity whether the call succeeded or failed, and shows the no-connection alert only
     * for NoInternetException.
     */
    public void getEvents(final EventSearchParams eventParams) {
		progressInfoText.setText(getResources().getString(R.string.loadEvents));
		
		eventParams.date = new Date();
		DataManager.getInstance().getEvents(this, new OnCallFinishedListener() {

			@Override
			public void onFinish(Exception exception) {
				if (exception != null && exception instanceof NoInternetException)
					AlertBuilder.noInternetConnection(SplashscreenActivity.this);
				onGetEventsFinished();
			}
		}, eventParams);
	}

	/**
	 * Finishing here keeps Back from returning to the splash screen; startInit also comes here
	 * directly when the data is still fresh.
	 */
	private void onGetEventsFinished() {
		final Intent i = new Intent(this, MainActivity.class);
		startActivity(i);
		finish();
		eventsFinished = true;

	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public void onConnected(Bundle connectionHint) {
		Log.i(TAG, "Location client connected");
		// Every later step of the online path follows from this task's result.
		new ApiLevelTask(this).execute();
	}

	/**
	 * Runs the network calls off the UI thread; apiLevel is written in doInBackground and read in
	 * onPostExecute, which AsyncTask runs afterwards on the UI thread.
	 */
	private class ApiLevelTask extends AsyncTask<Void, Integer, Boolean> {

        private final Context context;
        private ApiLevel apiLevel;

		public ApiLevelTask(Context context) {
			this.context = context;
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			WeltarixManager manager = WeltarixManager.getInstance(context);

			try {
				apiLevel = manager.getApiLevel();
				// Because loadUser sits in the same try, a NoInternetException from either call
				// returns false and shows the no-connection alert.
				DataManager.getInstance().getUserManager().loadUser(SplashscreenActivity.this);
			} catch (NoInternetException e) {
				return false;
			}
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if (result) {
				// If the package lookup fails, versionCode stays 0, so checkApiLevel treats the
				// app as below the mandatory version unless that version is 0 or lower.
				int versionCode = 0;
				try {
					versionCode = getPackageManager().getPackageInfo(
							getPackageName(), 0).versionCode;
				} catch (PackageManager.NameNotFoundException e) {
					Log.e(TAG, "versionCode not found", e);
				}
				checkApiLevel(versionCode, apiLevel);
			} else
				AlertBuilder.noInternetConnection(SplashscreenActivity.this);
		}

	}

	@Override
	public void onDisconnected() {
		Log.i(TAG, "Location client disconnected");

	}

	@Override
	public void onConnectionFailed(ConnectionResult result) {
		Log.i(TAG, "Location client connection failed");
		// A failed connection goes straight to the location request and skips ApiLevelTask, so no
		// version check is made on this path.
		updateLocation();
	}

	/**
	 * Restarts init on every resume while Play services are available; otherwise it shows the Play
	 * services error dialog, and dismissing it, Back included, finishes the activity.
	 */
	@Override
	protected void onResume() {
		 int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(getApplicationContext());
	     if (resultCode == ConnectionResult.SUCCESS){
	     	startInit();  
	     }else{
	    	Weltarix.trackEvent("PlayServices", "Dialog", "show");
	       Dialog errorDialog = GooglePlayServicesUtil.getErrorDialog(resultCode, this, RQS_GooglePlayServices);
	       errorDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {/*onDismiss for handling press Back key*/
	        @Override
	        public void onDismiss(DialogInterface dialogInterface) {
	        	Weltarix.trackEvent("PlayServices", "Dialog", "dismiss");
	        	finish();  
	        }
	       });
	       errorDialog.show();
	     }
		super.onResume();
	}

	/**
	 * Connects, and so refreshes, only when the last call is more than a day old, was never stored
	 * (default -1) or the installed version is newer than the saved one. For example, version 5
	 * against a saved 4 connects; otherwise MainActivity opens immediately.
	 */
	private void startInit() {
 		final SharedPreferences prefs = Config.getConfig(this);
		showTutorial = prefs.getBoolean("first_start", true);
		
		int version = 0;
		try {
			version = getPackageManager().getPackageInfo(
					getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			Log.v(TAG, e.getMessage());
		}
		   
		long lastCall = prefs.getLong("last_call", -1L);
		
		final int currentVersion = prefs.getInt("currentversion", 0);
		if (System.currentTimeMillis()-lastCall > RECALL_THRESHOLD || lastCall <= 0 || version > currentVersion) {
			mLocationClient.connect(); 
             }else{  
              onGetEventsFinished();
          }
		

		// The version is written after the comparison above, so that check always sees the value
		// from the previous start.
		final SharedPreferences.Editor editor = prefs.edit();
		editor.putInt("currentversion", version);
		editor.commit();
	}
	@Override
	protected void onStart() {
		super.onStart();
	}

	
	@Override
	protected void onStop() { 

		// Disconnecting here means the next onResume must reconnect through startInit before any
		// location call.
		mLocationClient.disconnect();
		super.onStop();
	}

	@Override
	public void onLocationChanged(Location location) {
		locationUpdatesActive = false;
		final EventSearchParams eventParams = new EventSearchParams();
		eventParams.latitude = location.getLatitude();
		eventParams.longitude = location.getLongitude();
		SearchManager.getEventSearchParamsForParams(this, eventParams,
				new OnSearchListener() {
					@Override
					public void onSearch(EventSearchParams eventParams) {
						getEvents(eventParams);
					}
				});
	}
}

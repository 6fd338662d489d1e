/*
 * Shows the settings screen from the settings XML and wires its entries. The follow and rate
 * entries open URLs in an external app, the about entry shows the app version and opens
 * AboutUsActivity, and the connect-Facebook checkbox connects or disconnects the stored Facebook
 * link. setFacebookConnect reads the current link from UserManager, shows it in the checkbox and
 * the shared config, and runs again after each change. Connecting opens a Facebook session.
 * onActivityResult passes the login result to that session, its callback stores the token on a
 * background task, and then the checkbox is refreshed.
 */
package com.weltarix.android;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.util.Log;

import com.actionbarsherlock.app.SherlockPreferenceActivity;
import com.weltarix.android.api.DataManager;
import com.weltarix.android.api.UserManager;
import com.weltarix.android.config.Config;
import com.weltarix.android.utils.CommonUtils;
import com.facebook.Session;
import com.facebook.SessionState;

import java.text.SimpleDateFormat;
import java.util.Date;

public class SettingsActivity extends SherlockPreferenceActivity {

    @Override
    protected void onResume() {
        super.onResume();
    }

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState); 
		getSupportActionBar().setTitle(getResources().getString(R.string.menu_settings));
		// The preferences must be loaded before the findPreference lookups below, which return
		// null for keys the XML lacks.
		addPreferencesFromResource(R.xml.settings);
		
        // Set up the Facebook connect preference
        setFacebookConnect();

		// set on clicks for each social media preference
		Preference mFacebookPref = findPreference("followFacebook");
	    // Each click handler returns true to mark the click as handled.
	    mFacebookPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
	        @Override
	        public boolean onPreferenceClick(Preference preference) {
	        	openUrl("https://www.facebook.com/ExampleEvents");
	        	return true;
	        }
	    });
	    
	    Preference mTwitterPref = findPreference("followTwitter");
	    mTwitterPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
	        @Override
	        public boolean onPreferenceClick(Preference preference) {
	        	openUrl("https://twitter.com/#!/ExampleEvents");
	        	return true;
	        }
	    });
	    
	    Preference mGooglePlusPref = findPreference("followGooglePlus");
	    mGooglePlusPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
	        @Override
	        public boolean onPreferenceClick(Preference preference) {
	        	openUrl("https://plus.google.com/u/0/000000000000000000000");
	        	return true;
	        }
	    });
	    
	    Preference mRatePref = findPreference("rate");
	    mRatePref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
	        @Override
	        public boolean onPreferenceClick(Preference preference) {
	        	//open google play store entry
	        	openUrl("market://details?id=com.weltarix.android");
	        	return true;
	        }
	    });
	    
		//set version number
	    final String version = CommonUtils.getVersion(this);
		// The version string is shown as the about entry's summary.
		Preference mVersionPref = findPreference("about");
        mVersionPref.setSummary(version);
        mVersionPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
        	@Override
	        public boolean onPreferenceClick(Preference preference) {
        		Intent i = new Intent(SettingsActivity.this, AboutUsActivity.class);
        		startActivity(i);
        		return true;
        	}
        });
	}
	
	/**
	 * ACTION_VIEW lets the system choose an app for the URI; startActivity throws
	 * ActivityNotFoundException if no app handles the scheme, such as market: when no store app is
	 * installed.
	 */
	private void openUrl(String url) {
		Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		startActivity(browserIntent);
	}

    /**
     * Stores the token only for an opened session that has one, but refreshes the checkbox on
     * every status change, so a cancelled or failed login also updates it.
     */
    private Session.StatusCallback callback = new Session.StatusCallback() {
        @Override
        public void call(Session session, SessionState state, Exception exception) {
            Log.d("Debug", "callback received");
            if (session != null && session.isOpened() && session.getAccessToken() != null) {
                new FacebookConnectTask(SettingsActivity.this, session.getAccessToken(), session.getExpirationDate().getTime()).execute();
            }
            setFacebookConnect();
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes the login result to the active session, which the Facebook SDK needs in order to
        // finish login and call callback.
        Session.getActiveSession().onActivityResult(this, requestCode, resultCode, data);
        Log.d("Debug", "on activity result");
    }

    /**
     * Stores the token in the background, then refreshes the checkbox on the main thread so the
     * new expiry shows once it is saved.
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

        @Override
        protected Boolean doInBackground(Void... types) {
            UserManager userManager = DataManager.getInstance().getUserManager();
            userManager.setFacebookConnect(context, token, expires);
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            setFacebookConnect();
        }
    }
    
	/**
	 * Makes the connect checkbox match the stored Facebook link, and installs its click handler
	 * when the app is installed.
	 */
	private void setFacebookConnect() {
		final CheckBoxPreference mFacebookConnectPref = (CheckBoxPreference) findPreference("connectFacebook");
		if (UserManager.isFacebookInstalled(this)) {
	        // Create own custom connect facebook preference
	        mFacebookConnectPref.setEnabled(true);

	        // The stored value uses the checkbox's own key, "connectFacebook", so the saved
	        // preference agrees with what is shown.
	        final SharedPreferences config = Config.getConfig(this);
	        final SharedPreferences.Editor edit = config.edit();

	        final UserManager userManager = DataManager.getInstance().getUserManager();
            if (!userManager.isFacebookValid(this)) {
                mFacebookConnectPref.setSummary(getResources().getString(R.string.connect_fb_not_connected));
                edit.putBoolean("connectFacebook", false);
                mFacebookConnectPref.setChecked(false);
            } else {
                // The token expiry, in milliseconds, is shown as day.month.year, with two-digit
                // day and month and a four-digit year.
                Date expirationDate = new Date(userManager.loadUser().getFacebookTokenExpires());
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd.MM.yyyy");
                mFacebookConnectPref.setSummary(simpleDateFormat.format(expirationDate));
                edit.putBoolean("connectFacebook", true);
                mFacebookConnectPref.setChecked(true);
            }
            edit.commit();
	    	// A new listener replaces the previous one on each call.
	    	mFacebookConnectPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
	            @Override
	            public boolean onPreferenceClick(Preference preference) {
		            // Validity is checked again at click time, not taken from the state read
		            // above.
		            if (userManager.isFacebookValid(SettingsActivity.this)) {
		            	//user is connected to facebook, so invalidate token
		            	userManager.invalidateFacebookToken();
		            	// After the token is invalidated, the checkbox and summary are redrawn as
		            	// not connected.
		            	setFacebookConnect();
		            } else {
		            	//User does not have facebook access
		                Session.openActiveSession(SettingsActivity.this, true, callback);
		            }
	            	return true;
	            }
	        });
		} else {
			// disable facebook preference
            mFacebookConnectPref.setEnabled(false);
            // Without the app installed, the checkbox is disabled and gets no click handler.
            mFacebookConnectPref.setSummary(getResources().getString(R.string.connect_fb_not_installed));
		}
	}
}

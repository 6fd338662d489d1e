/*
 * Gives the app's code one place to reach the default shared preferences and the external-storage
 * folder for images.
 */
package com.weltarix.android.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.preference.PreferenceManager;

/**
 * The app's settings: the default shared preferences, which the preference screen writes too.
 */
public class Config {

    /**
     * Folder for the event providers' images on the external storage.
     */
    public static final String BASEURL_IMAGES = Environment.getExternalStorageDirectory() + "/weltarix/images/";

    /**
     * Every call for the same app returns the same default preference store, so values written
     * through it are seen by every other caller.
     */
    public static SharedPreferences getConfig(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }
}

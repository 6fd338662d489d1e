/*
 * Stand-in for Google Analytics v2 (not served by any registry): it logs and keeps nothing.
 */
package com.google.analytics.tracking.android;

import android.util.Log;

public class Tracker {

    private static final String TAG = "Tracker";

    public void trackView(String screen) {
        Log.d(TAG, "view " + screen);
    }

    public void trackEvent(String category, String action, String label, Long value) {
        Log.d(TAG, "event " + category + " " + action + " " + label + " " + value);
    }
}

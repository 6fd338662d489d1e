/*
 * Sets up, at process start, the analytics tracker's context and the shared image loader, and
 * keeps the application context in a static field. Its static helpers send screen views and events
 * to the tracker and quietly skip when no tracker exists.
 */
package com.weltarix.android;

import android.content.Context;

import com.activeandroid.app.Application;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.Tracker;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

public class Weltarix extends Application {
    private static Context context;

    public void onCreate() {
        EasyTracker.getInstance().setContext(this);
        // The disc cache holds at most 50 files, and queued image loads run first-in, first-out.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext()).discCacheFileCount(50).tasksProcessingOrder(QueueProcessingType.FIFO).build();
        ImageLoader.getInstance().init(config);
        // getAppContext returns null until this line has run.
        context = getApplicationContext();
        super.onCreate();
    }

    public void onTerminate() {
        super.onTerminate();
    }

    public static void trackScreen(String title) {
        EasyTracker.getInstance();
        Tracker easyTracker = EasyTracker.getTracker();
        if (easyTracker != null) {
            easyTracker.trackView(title);
        }
    }

    public static void trackEvent(String screen, String action, String label) {
        EasyTracker.getInstance();
        Tracker easyTracker = EasyTracker.getTracker();
        if (easyTracker != null) {
            // The category gets a fixed prefix, so the screen event_detail becomes
            // /_/android/event_detail, and the value is always 1.
            easyTracker.trackEvent("/_/android/" + screen, action, label, 1L);
        }
    }

    public static Context getAppContext() {
        return context;
    }
}

/*
 * Base class for Robolectric tests of the app. Before each test it clears the DataManager and
 * WeltarixManager singletons and the session account, routes AsyncTasks to a paused executor,
 * grants location permissions and resets the local control endpoint to a default state. Tests then
 * drive the app with settle, which runs queued background work and main-looper messages until both
 * are empty. openMain and next walk from the splash screen to each started activity the way the
 * device would.
 */
package com.weltarix.android;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.facebook.Session;
import com.weltarix.android.api.DataManager;
import com.weltarix.android.api.WeltarixManager;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * Helpers for the tests: the app's singletons start fresh, background tasks run on demand, and
 * the server replacement (started by stubs/test.sh) can be steered.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    /**
     * Receives every AsyncTask, so background work runs only when settle or a test calls runAll.
     */
    protected PausedExecutorService executor;
    protected Context context;
    /** The controller of the activity that next() started last. */
    protected org.robolectric.android.controller.ActivityController<?> controller;

    @Before
    public void setUpApp() throws Exception {
        // Nulls each class's static instance field by reflection, so every test builds new
        // singletons instead of inheriting state from an earlier test.
        for (Class<?> singleton : new Class<?>[] {DataManager.class, WeltarixManager.class}) {
            java.lang.reflect.Field instance = singleton.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        Session.setAccount(null, null);
        executor = new PausedExecutorService();
        // Must be set before any activity starts, or the activity's tasks would go to the default
        // executor instead.
        ShadowPausedAsyncTask.overrideExecutor(executor);
        context = RuntimeEnvironment.getApplication();
        // Location permissions are granted up front, so the app may read the locations that
        // setDeviceLocation simulates.
        shadowOf((Application) context).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        // Every test starts from this server state. Tests that need another state call control
        // again.
        control("currentversion=2&mandatoryversion=1&offline=0");
    }

    @After
    public void tearDownApp() {
        executor.shutdown();
    }

    /** Runs background tasks and the main looper until neither has work left. */
    protected void settle() {
        // Capped at 200 rounds, so work that keeps rescheduling itself ends the loop without
        // failing the test.
        for (int i = 0; i < 200; i++) {
            int ran = executor.runAll();
            shadowOf(Looper.getMainLooper()).idle();
            // Stops only when a round ran no tasks and a second runAll after idling also found
            // none. This is needed because main-looper messages can queue new background tasks.
            if (ran == 0 && executor.runAll() == 0 && shadowOf(Looper.getMainLooper()).isIdle()) {
                return;
            }
        }
    }

    /** Tells the server replacement what to do; answers with what it was sent. */
    protected static String control(String query) throws Exception {
        // Every call goes to the fixed _control path on localhost, with the settings carried in
        // the query string.
        HttpURLConnection c = (HttpURLConnection) new URL("http://localhost/_control?" + query).openConnection();
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    protected void setDeviceLocation(double latitude, double longitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        // Stamped with the current time, so the simulated fix counts as recent.
        location.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
    }

    /** Starts the app at the given device location and follows the splash to the main screen. */
    protected MainActivity openMain(double latitude, double longitude) {
        setDeviceLocation(latitude, longitude);
        // setup drives the splash activity through create, start and resume. settle then lets its
        // background work finish, including whatever activity start that work triggers.
        SplashscreenActivity splash = Robolectric.buildActivity(SplashscreenActivity.class).setup().get();
        settle();
        return next(splash, MainActivity.class);
    }

    /** Starts the activity that the given one started last, as the device would. */
    protected <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        // Fails the test when the last started activity has another type. When nothing was
        // started, the null intent throws a NullPointerException instead.
        org.junit.Assert.assertEquals(type.getName(), intent.getComponent().getClassName());
        org.robolectric.android.controller.ActivityController<T> started = Robolectric.buildActivity(type, intent);
        // Kept so that tests can drive the started activity's lifecycle further.
        controller = started;
        T activity = started.setup().get();
        settle();
        return activity;
    }
}

/*
 * Drives the start-up path through SplashscreenActivity. It checks the server versions, gets a
 * location (a device fix, a late fix, coordinates stored in Config, or a city the user types),
 * resolves the city, loads its events and opens MainActivity. Tests arrange the server with
 * control(...) and the fix with setDeviceLocation(...) before starting, then read the started
 * activity, the dialog shown and DataManager's last search and event count.
 */
package com.weltarix.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.EditText;

import com.weltarix.android.api.DataManager;
import com.weltarix.android.config.Config;
import com.weltarix.android.models.EventSearchParams;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

public class SplashscreenActivityTest extends AppTest {

    private SplashscreenActivity startSplash() {
        // Runs the full lifecycle and then settles; no location fix exists unless the test set one
        // first.
        SplashscreenActivity splash = Robolectric.buildActivity(SplashscreenActivity.class).setup().get();
        settle();
        return splash;
    }

    private void waitForLocationTimeout() {
        // Moves the main looper's clock on six seconds so timed callbacks, such as the end of the
        // wait for a fix, can run; settle then handles what they posted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        settle();
    }

    @Test
    public void startFindsTheCityAndItsEventsThenOpensMain() {
        openMain(52.52, 13.40);
        assertEquals("Berlin", DataManager.getInstance().getLastSearches().get(0).city);
        assertEquals(6, DataManager.getInstance().getEventSize());
    }

    @Test
    public void mandatoryVersionAboveTheAppsStopsAtTheUpdateDialog() throws Exception {
        control("currentversion=3&mandatoryversion=2");
        setDeviceLocation(52.52, 13.40);
        SplashscreenActivity splash = startSplash();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(context.getString(R.string.updateMandatory), shadowOf(dialog).getMessage().toString());
        // The mandatory update dialog stops the flow: no activity is started, and update_available
        // is remembered.
        assertNull(shadowOf(splash).getNextStartedActivity());
        assertTrue(Config.getConfig(context).getBoolean("update_available", false));
    }

    @Test
    public void recentDataOfTheSameVersionGoesStraightToMain() throws Exception {
        // A last_call of now with a matching currentversion opens MainActivity at once, even with
        // the server set offline.
        Config.getConfig(context).edit().putLong("last_call", System.currentTimeMillis())
                .putInt("currentversion", 1).commit();
        control("offline=30");
        SplashscreenActivity splash = startSplash();
        assertEquals(MainActivity.class.getName(),
                shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aFixThatArrivesAfterTheRequestIsUsed() {
        SplashscreenActivity splash = startSplash();
        // Without a fix the splash waits instead of opening anything. A fix that arrives
        // afterwards (Munich's coordinates) is still used.
        assertNull(shadowOf(splash).getNextStartedActivity());
        setDeviceLocation(48.14, 11.58);
        settle();
        next(splash, MainActivity.class);
        assertEquals("Munich", DataManager.getInstance().getLastSearches().get(0).city);
    }

    @Test
    public void noFixFallsBackToTheStoredLocation() {
        // These floats are used only once the wait for a fix has run out.
        Config.getConfig(context).edit().putFloat("last_call_lat", 53.55f).putFloat("last_call_lon", 9.99f).commit();
        SplashscreenActivity splash = startSplash();
        waitForLocationTimeout();
        next(splash, MainActivity.class);
        assertEquals("Hamburg", DataManager.getInstance().getLastSearches().get(0).city);
    }

    @Test
    public void noFixAndNoStoredLocationAsksForACityUntilOneIsGiven() {
        SplashscreenActivity splash = startSplash();
        waitForLocationTimeout();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Confirming with an empty field does not go on; a new dialog asks again.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(again != dialog && again.isShowing());
        ((EditText) shadowOf(again).getView()).setText("80331");
        again.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        next(splash, MainActivity.class);
        assertEquals("Munich", DataManager.getInstance().getLastSearches().get(0).city);
        assertEquals(3, DataManager.getInstance().getEventSize());
    }

    @Test
    public void aFailedEventsLoadShowsTheNoInternetAlertAndStillGoesOn() throws Exception {
        setDeviceLocation(52.52, 13.40);
        SplashscreenActivity splash = startSplash();
        // Consumes the intent from the first start, so the later check sees only the one started
        // after the failed load.
        shadowOf(splash).getNextStartedActivity();
        control("offline=60");
        EventSearchParams params = new EventSearchParams();
        params.city = "Berlin";
        splash.getEvents(params);
        settle();
        assertEquals(context.getString(R.string.couldNotConnectToServer),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals(MainActivity.class.getName(),
                shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }
}

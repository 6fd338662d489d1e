package com.weltarix.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.weltarix.android.api.DataManager;

import org.junit.Test;
import org.robolectric.Robolectric;

public class SplashscreenActivityTest extends AppTest {

    @Test
    public void startFindsTheCityAndItsEventsThenOpensMain() {
        setDeviceLocation(52.52, 13.40);
        SplashscreenActivity splash = Robolectric.buildActivity(SplashscreenActivity.class).setup().get();
        settle();
        MainActivity main = next(splash, MainActivity.class);
        assertTrue(splash.isFinishing());
        assertEquals("Berlin", DataManager.getInstance().getLastSearches().get(0).city);
        assertEquals(6, DataManager.getInstance().getEventSize());
    }
}

/*
 * Drives SettingsActivity under Robolectric. The link preferences are checked through the intents
 * their click listeners start, and the Facebook checkbox through its enabled, checked and summary
 * state plus the stored User and Config. Whether the Facebook package is installed, and whether
 * Session.setAccount supplied an account, decide what connecting does, so tests set both before
 * opening the screen.
 */
package com.weltarix.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;
import android.preference.CheckBoxPreference;
import android.preference.Preference;

import com.facebook.Session;
import com.weltarix.android.api.DataManager;
import com.weltarix.android.config.Config;
import com.weltarix.android.models.User;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;
import org.robolectric.Robolectric;

public class SettingsActivityTest extends AppTest {

    /**
     * Thirty days ahead, computed once when the class loads. The connected summary must show it as
     * dd.MM.yyyy, and the stored expiry must equal its milliseconds.
     */
    private static final Date EXPIRY = new Date(System.currentTimeMillis() + 30L * 24 * 60 * 60 * 1000);

    private SettingsActivity openSettings() {
        // setup() runs the full create, start and resume lifecycle, and settle() then runs the
        // work the screen posted.
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        settle();
        return settings;
    }

    private void installFacebook() {
        PackageInfo facebook = new PackageInfo();
        facebook.packageName = "com.facebook.katana";
        // A package with this name in the shadow package manager enables the connect preference.
        // Without it the preference is disabled and shows the not-installed summary.
        shadowOf(context.getPackageManager()).installPackage(facebook);
    }

    private String clickAndFollow(SettingsActivity settings, String key) {
        Preference preference = settings.findPreference(key);
        // Calls the listener directly and returns the data URI of the intent it started.
        // getNextStartedActivity consumes that intent, so consecutive calls each see only their
        // own.
        preference.getOnPreferenceClickListener().onPreferenceClick(preference);
        return shadowOf(settings).getNextStartedActivity().getDataString();
    }

    @Test
    public void aboutShowsTheVersionAndTheLinksOpenTheirPages() {
        SettingsActivity settings = openSettings();
        // The summary is the app's version name.
        assertEquals("1.0", settings.findPreference("about").getSummary());
        Preference about = settings.findPreference("about");
        about.getOnPreferenceClickListener().onPreferenceClick(about);
        assertEquals(AboutUsActivity.class.getName(),
                shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        assertEquals("https://www.facebook.com/ExampleEvents", clickAndFollow(settings, "followFacebook"));
        assertEquals("https://twitter.com/#!/ExampleEvents", clickAndFollow(settings, "followTwitter"));
        assertEquals("market://details?id=com.weltarix.android", clickAndFollow(settings, "rate"));
    }

    @Test
    public void withoutTheFacebookAppTheConnectionIsDisabled() {
        SettingsActivity settings = openSettings();
        CheckBoxPreference connect = (CheckBoxPreference) settings.findPreference("connectFacebook");
        assertFalse(connect.isEnabled());
        assertEquals(context.getString(R.string.connect_fb_not_installed), connect.getSummary());
    }

    @Test
    public void connectingStoresTheTokenAndRefetchesTheUserThenDisconnects() throws Exception {
        installFacebook();
        Session.setAccount("fb-token-1", EXPIRY);
        SettingsActivity settings = openSettings();
        CheckBoxPreference connect = (CheckBoxPreference) settings.findPreference("connectFacebook");
        assertEquals(context.getString(R.string.connect_fb_not_connected), connect.getSummary());
        // The same listener toggles: this first click connects and the second one disconnects.
        connect.getOnPreferenceClickListener().onPreferenceClick(connect);
        settle();
        User user = User.last(User.class);
        assertEquals("fb-token-1", user.getFacebookToken());
        // The first name becomes "Facebook" after connecting, so the user is fetched again once
        // the token is stored.
        assertEquals("Facebook", user.getFirstName());
        assertTrue(connect.isChecked());
        // While connected, the summary is the token's expiry date rather than a fixed string, and
        // the connectFacebook flag is stored in Config.
        assertEquals(new SimpleDateFormat("dd.MM.yyyy").format(EXPIRY), connect.getSummary());
        assertTrue(Config.getConfig(context).getBoolean("connectFacebook", false));

        connect.getOnPreferenceClickListener().onPreferenceClick(connect);
        settle();
        assertNull(User.last(User.class).getFacebookToken());
        assertFalse(connect.isChecked());
        assertEquals(context.getString(R.string.connect_fb_not_connected), connect.getSummary());
    }

    @Test
    public void aFailedLoginLeavesTheUserUnconnected() {
        installFacebook();
        SettingsActivity settings = openSettings();
        CheckBoxPreference connect = (CheckBoxPreference) settings.findPreference("connectFacebook");
        // No account was set with Session.setAccount, so the login fails and no token is stored.
        connect.getOnPreferenceClickListener().onPreferenceClick(connect);
        settle();
        assertFalse(DataManager.getInstance().getUserManager().isFacebookValid(context));
        assertFalse(connect.isChecked());
    }

    @Test
    public void mainRenewsAnExpiredFacebookTokenOnStart() {
        installFacebook();
        // The stored flag marks Facebook as connected before, so the main start-up takes the token
        // from the current account and stores the new token with its expiry in milliseconds.
        Config.getConfig(context).edit().putBoolean("connectFacebook", true).commit();
        Session.setAccount("fb-token-2", EXPIRY);
        openMain(52.52, 13.40);
        assertEquals("fb-token-2", User.last(User.class).getFacebookToken());
        assertEquals(EXPIRY.getTime(), User.last(User.class).getFacebookTokenExpires());
    }
}

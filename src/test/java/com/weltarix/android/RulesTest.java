/*
 * Checks rules the app's code depends on, each test building its own inputs and calling one model
 * or utility directly. The rate-dialog tests share a helper that writes the rta_* values into
 * Config, builds MainActivity and then calls RateThisApp's onStart and showRateDialogIfNeeded in
 * that order, so the stored counts are in place before RateThisApp reads them.
 */
package com.weltarix.android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.location.Location;
import android.location.LocationManager;

import com.weltarix.android.api.parser.UserParser;
import com.weltarix.android.config.Config;
import com.weltarix.android.models.Event;
import com.weltarix.android.models.User;
import com.weltarix.android.models.com.weltarix.android.models.comparators.CategoryComparator;
import com.weltarix.android.utils.DateTimeUtils;
import com.weltarix.android.utils.LocManager;
import com.weltarix.android.utils.RateThisApp;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

/** The rules that the jobs rest on. */
public class RulesTest extends AppTest {

    /**
     * Milliseconds in one day, so Date(DAY) and Date(2 * DAY) give two events exactly one day
     * apart.
     */
    private static final long DAY = 24L * 60 * 60 * 1000;

    @Test
    public void eventKeysRoundTripAndEventsSortByDate() {
        Event late = new Event();
        // The id is above the int range, so the key must carry it as a long; fromKey gives back
        // {id, source}.
        late.setId(123456789012L);
        late.setSource(3);
        late.setDate(new Date(2 * DAY));
        // The early event has only a date, which is all the sort below needs.
        Event early = new Event();
        early.setDate(new Date(DAY));
        assertArrayEquals(new long[] {123456789012L, 3}, Event.fromKey(late.getKey()));
        List<Event> events = new ArrayList<Event>(Arrays.asList(late, early));
        // Sorts by Event's own ordering, which must put the earlier date first.
        Collections.sort(events);
        assertSame(early, events.get(0));
    }

    @Test
    public void categoriesPutRecommendedAndTicketsFirst() {
        List<String> categories = new ArrayList<String>(Arrays.asList("party", "tickets", "Art", "recommended", "concert"));
        // "recommended" and then "tickets" must come ahead of everything else, and the rest stay
        // in alphabetical order.
        Collections.sort(categories, new CategoryComparator());
        assertEquals(Arrays.asList("recommended", "tickets", "Art", "concert", "party"), categories);
    }

    @Test
    public void distancesAreGreatCircleMetresShownInMetresOrKilometres() {
        // Each point is given as longitude then latitude (13.4050 is Berlin's longitude). The
        // result is whole metres, about 504 km here, and is checked within a 3 km band.
        int berlinMunich = LocManager.getDistance(13.4050, 52.5200, 11.5756, 48.1372);
        assertTrue(berlinMunich > 503000 && berlinMunich < 506000);
        assertEquals(0, LocManager.getDistance(9.99, 53.55, 9.99, 53.55));
        // Below 1000 the text is whole metres. From 1000 up it is kilometres with one decimal, so
        // 1000 gives "1.0 km" and 12345 gives "12.3 km".
        assertEquals("850 m", LocManager.getFormattedDistance(850));
        assertEquals("1.0 km", LocManager.getFormattedDistance(1000));
        assertEquals("12.3 km", LocManager.getFormattedDistance(12345));
    }

    @Test
    public void theNewerOfTheTwoFixesIsTheLastKnownLocation() {
        // Both fixes go to the shadow LocationManager. BOTH returns the fix with the later time
        // (2000 over 1000), while GPS returns the GPS fix even though it is older.
        LocationManager device = (LocationManager) context.getSystemService(android.content.Context.LOCATION_SERVICE);
        Location gps = new Location(LocationManager.GPS_PROVIDER);
        gps.setTime(1000);
        Location network = new Location(LocationManager.NETWORK_PROVIDER);
        network.setTime(2000);
        org.robolectric.Shadows.shadowOf(device).simulateLocation(gps);
        org.robolectric.Shadows.shadowOf(device).simulateLocation(network);
        assertEquals(2000, new LocManager(device).getLastKnownLocation(LocManager.Type.BOTH).getTime());
        assertEquals(1000, new LocManager(device).getLastKnownLocation(LocManager.Type.GPS).getTime());
    }

    @Test
    public void midnightIsTheTimeThatMeansNoneAndTodayIsNamed() {
        Calendar c = Calendar.getInstance();
        c.set(2026, Calendar.MARCH, 1, 0, 0, 0);
        assertEquals("00:00", DateTimeUtils.formatTime(c.getTime()));
        c.set(Calendar.HOUR_OF_DAY, 20);
        c.set(Calendar.MINUTE, 5);
        assertEquals("20:05", DateTimeUtils.formatTime(c.getTime()));
        assertEquals("Sunday, 01.03.2026", DateTimeUtils.formatDateLong(c.getTime()));
        // formatDateToday names the current day "Today" and falls back to the long
        // weekday-and-date text for any other day.
        assertEquals("Today", DateTimeUtils.formatDateToday(context, new Date()));
        assertEquals("Sunday, 01.03.2026", DateTimeUtils.formatDateToday(context, c.getTime()));
    }

    private AlertDialog rateDialog(int launches, long installedDaysAgo, boolean optOut) {
        // Clears the last shown dialog, so getLatestAlertDialog returns null when this call shows
        // none.
        ShadowAlertDialog.reset();
        Config.getConfig(context).edit().putInt("rta_launch_times", launches)
                .putLong("rta_install_date", System.currentTimeMillis() - installedDaysAgo * DAY)
                .putBoolean("rta_opt_out", optOut).commit();
        // get() skips the activity lifecycle, so only the two RateThisApp calls act on it.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).get();
        RateThisApp.onStart(activity);
        RateThisApp.showRateDialogIfNeeded(activity);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void theRateDialogNeedsSevenDaysTenLaunchesAndNoRefusal() {
        // 8 launches fail even at 8 days while 9 launches pass at 7 days, so launches and age are
        // checked separately. 9 launches fail at 6 days on age alone, and opting out blocks the
        // dialog even far past both limits.
        assertNull(rateDialog(8, 8, false));
        assertNull(rateDialog(9, 6, false));
        assertNull(rateDialog(20, 30, true));
        AlertDialog dialog = rateDialog(9, 7, false);
        // The neutral button resets the launch count to 0 and leaves opt-out off, so the dialog
        // can return later; the negative button sets opt-out.
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        settle();
        assertEquals(0, Config.getConfig(context).getInt("rta_launch_times", 0));
        assertFalse(Config.getConfig(context).getBoolean("rta_opt_out", false));
        dialog = rateDialog(9, 7, false);
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        settle();
        assertTrue(Config.getConfig(context).getBoolean("rta_opt_out", false));
    }

    @Test
    public void parseUserFillsTheGivenOrANewUser() {
        // Given null, parseUser creates a User and fills it from the id, password and firstName
        // keys.
        User parsed = UserParser.parseUser(null, "{\"id\":1005,\"password\":\"secret\",\"firstName\":\"Anna\"}");
        assertEquals(1005, parsed.getUserId());
        assertEquals("secret", parsed.getPassword());
        assertEquals("Anna", parsed.getFirstName());
        User known = new User(7);
        known.setLastName("Berger");
        // Given a user, the same instance comes back and only keys present in the JSON are
        // written, so id 7 and the last name survive.
        assertSame(known, UserParser.parseUser(known, "{\"firstName\":\"Ann\"}"));
        assertEquals(7, known.getUserId());
        assertEquals("Berger", known.getLastName());
        // Text that is not JSON leaves the given user unchanged, so the first name is still "Ann"
        // from the previous parse.
        assertSame(known, UserParser.parseUser(known, "not json"));
        assertEquals("Ann", known.getFirstName());
    }
}

/*
 * Tests that call the backend managers directly, without any screen. UserManager issues and
 * refreshes the user and token, and WeltarixManager loads events and providers and makes the
 * public calls. A case can reset the singletons and start fresh managers while stored rows, such
 * as a saved user or a deleted provider row, stay as they were, which shows what the next start
 * does. control("") gives back what the backend received, and after control("offline=60") the
 * calls fail.
 */
package com.weltarix.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.activeandroid.query.Select;
import com.weltarix.android.api.DataManager;
import com.weltarix.android.api.SearchManager;
import com.weltarix.android.api.UserManager;
import com.weltarix.android.api.WeltarixManager;
import com.weltarix.android.config.Config;
import com.weltarix.android.models.Event;
import com.weltarix.android.models.EventProvider;
import com.weltarix.android.models.EventSearchParams;
import com.weltarix.android.models.User;

import java.util.List;

import org.junit.Test;

/** The backend calls behind the jobs: user and token, events, providers and the public calls. */
public class ManagersTest extends AppTest {

    /**
     * Runs setUpApp again; the following checks show stored rows are still found afterwards.
     */
    private void resetSingletons() throws Exception {
        setUpApp();
    }

    private static EventSearchParams berlin() {
        EventSearchParams params = new EventSearchParams();
        params.latitude = 52.52;
        params.longitude = 13.40;
        // setDate fills the date window and must run before startdate is read, as the one-day
        // search below does.
        SearchManager.setDate(params);
        return params;
    }

    @Test
    public void aNewInstallGetsAUserAndATokenAndAnExpiredTokenIsRefreshed() throws Exception {
        // On a new install checkTokens creates a user with a positive id and a token expiring in
        // the future, saved as the last User row.
        User user = DataManager.getInstance().getUserManager().checkTokens(context);
        assertTrue(user.getUserId() > 0);
        String token = user.getWeltarixToken();
        assertTrue(token != null && user.getWeltarixTokenExpires() > System.currentTimeMillis());
        assertEquals(user.getUserId(), User.last(User.class).getUserId());
        assertEquals(token, User.last(User.class).getWeltarixToken());

        // An expiry of 1 ms after the epoch is long past, so after the reset checkTokens must
        // fetch a new token for the same user id.
        user.setWeltarixTokenExpires(1);
        user.save();
        resetSingletons();
        User refreshed = DataManager.getInstance().getUserManager().checkTokens(context);
        assertEquals(user.getUserId(), refreshed.getUserId());
        assertNotEquals(token, refreshed.getWeltarixToken());
        assertTrue(refreshed.getWeltarixTokenExpires() > System.currentTimeMillis());
        // The refreshed token works: the default search around the test place returns all six
        // events.
        assertEquals(6, WeltarixManager.getInstance(context).getEvents(refreshed, berlin()).size());
    }

    @Test
    public void eventsAreThoseNearThePlaceWithinTheDatesAndSearchNarrowsThem() {
        User user = DataManager.getInstance().getUserManager().checkTokens(context);
        WeltarixManager manager = WeltarixManager.getInstance(context);
        EventSearchParams params = berlin();
        // A one-day window, startdate plus 86,400,000 ms, holds only the first event, whose
        // distance lies between 3000 and 5000.
        params.enddate = params.startdate + 24L * 60 * 60 * 1000;
        List<Event> today = manager.getEvents(user, params);
        assertEquals(1, today.size());
        assertEquals("Rock Night", today.get(0).getName());
        assertTrue(today.get(0).getDistance() > 3000 && today.get(0).getDistance() < 5000);
        params = berlin();
        params.query = "jazz";
        // A query narrows the same search to the one matching event.
        assertEquals("Jazz Brunch", manager.getEventsForQuery(user, params).get(0).getName());
        assertEquals(1, manager.getEventsForQuery(user, params).size());
    }

    @Test
    public void eventsOfAnUnknownSourceReloadTheProviders() throws Exception {
        User user = DataManager.getInstance().getUserManager().checkTokens(context);
        WeltarixManager.getInstance(context);
        // Provider 2's row is deleted before the reset, so the fresh manager no longer knows it.
        List<EventProvider> club = new Select().from(EventProvider.class).where("ProviderId = ?", 2).execute();
        club.get(0).delete();
        resetSingletons();
        WeltarixManager manager = WeltarixManager.getInstance(context);
        // Until events load, provider 2 is the placeholder with id -1. Loading events makes the
        // manager fetch the providers again, after which the name is known.
        assertEquals(-1, manager.getEventProvider(2).getProviderId());
        assertEquals(6, manager.getEvents(user, berlin()).size());
        assertEquals("Club Guide", manager.getEventProvider(2).getName());
    }

    @Test
    public void anUnknownProviderIsUnknownAndReloadsOnTheNextStart() throws Exception {
        WeltarixManager manager = WeltarixManager.getInstance(context);
        // An unknown id yields a placeholder with id -1 and name unknown, and sets load_provider
        // in the config.
        EventProvider unknown = manager.getEventProvider(99);
        assertEquals(-1, unknown.getProviderId());
        assertEquals("unknown", unknown.getName());
        assertTrue(Config.getConfig(context).getBoolean("load_provider", false));
        resetSingletons();
        WeltarixManager.getInstance(context);
        // Each default is the opposite of the expected value, so a missing key fails both checks;
        // the fresh manager's start clears the flag.
        assertFalse(Config.getConfig(context).getBoolean("load_provider", true));
    }

    @Test
    public void publicCallsReachTheBackendAndReportItsAnswer() throws Exception {
        UserManager users = DataManager.getInstance().getUserManager();
        User user = users.checkTokens(context);
        WeltarixManager manager = WeltarixManager.getInstance(context);
        // Each public call returns true when the backend accepts it.
        assertTrue(manager.recommendEvent(user, 101, 1, ""));
        assertTrue(manager.suggestEventProvider(user, "me@example.org", "http://events.example"));
        assertTrue(manager.shareEvent(201, 1));
        assertTrue(manager.sendFeedback(user, "Great app", ""));
        String received = control("");
        // The received log must hold each call as JSON with ids as strings, for example event 101
        // of source 1 for the recommendation.
        assertTrue(received.contains("{\"call\":\"recommendEvent\",\"userId\":\"" + user.getUserId()
                + "\",\"eventId\":\"101\",\"sourceId\":\"1\"}"));
        assertTrue(received.contains("\"email\":\"me@example.org\",\"url\":\"http://events.example\""));
        assertTrue(received.contains("{\"call\":\"shareEvent\",\"eventId\":\"201\",\"sourceId\":\"1\"}"));
        assertTrue(received.contains("\"text\":\"Great app\"}"));

        // A null Facebook token gives null and an unlinked one an empty list. After a link whose
        // expiry is a minute ahead, two events come back, both marked invited.
        assertNull(manager.getFBEvents(13.4, 52.52, null));
        assertEquals(0, manager.getFBEvents(13.4, 52.52, "not-linked").size());
        users.setFacebookConnect(context, "fb-linked", System.currentTimeMillis() + 60000);
        List<Event> invited = manager.getFBEvents(13.4, 52.52, "fb-linked");
        assertEquals(2, invited.size());
        assertTrue(invited.get(0).isInvited() && invited.get(1).isInvited());

        control("offline=60");
        assertFalse(manager.shareEvent(201, 1));
    }
}

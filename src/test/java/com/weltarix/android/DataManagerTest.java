/*
 * Tests DataManager inside a Robolectric app. It checks the phantastic text built from a list of
 * friends, the stored list of recent searches, which events a filtered load returns while a fetch
 * is pending, and that events and categories are read back from the database after singletons are
 * reset and the server state is changed.
 */
package com.weltarix.android;

import static org.junit.Assert.assertEquals;

import com.weltarix.android.api.DataManager;
import com.weltarix.android.listener.OnCallFinishedListener;
import com.weltarix.android.listener.OnLoadEventsFinishedListener;
import com.weltarix.android.models.Event;
import com.weltarix.android.models.EventSearchParams;
import com.weltarix.android.models.Friend;
import com.weltarix.android.models.User;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

public class DataManagerTest extends AppTest {

    private static Friend friend(long id, String first, String last) {
        Friend friend = new Friend();
        friend.setFriendId(id);
        friend.setFirstname(first);
        friend.setLastname(last);
        return friend;
    }

    @Test
    public void phantasticTextNamesTheUserAndTheFriends() {
        // A stored User with id 5 makes friend 5 count as the user, so that entry is worded as
        // "You".
        new User(5).save();
        Friend me = friend(5, "Me", "Myself");
        Friend anna = friend(7, "Anna", "Berger");
        Friend ben = friend(8, "Ben", null);
        Friend carla = friend(9, "Carla", "Diaz");
        DataManager data = DataManager.getInstance();
        assertEquals("You think it's phantastic", data.getPhantasticText(Arrays.asList(me), context));
        assertEquals("Anna B. thinks it's phantastic", data.getPhantasticText(Arrays.asList(anna), context));
        assertEquals("You and Anna B.", data.getPhantasticText(Arrays.asList(me, anna), context));
        // List order does not decide who is named first, because the user leads even when listed
        // second. Ben, with no last name, is only counted as one friend.
        assertEquals("You, Anna B. and one friend", data.getPhantasticText(Arrays.asList(anna, me, ben), context));
        // Without the user, only the first friend is named, with no initial since the last name is
        // null, and the other two are counted.
        assertEquals("Ben and 2 friends", data.getPhantasticText(Arrays.asList(ben, anna, carla), context));
    }

    @Test
    public void searchesAreStoredOncePerCityAndQueryNewestFirstAtMostFive() {
        String[] cities = {"Berlin", "Munich", "Hamburg", "Cologne", "Bonn", "Kiel"};
        for (int i = 0; i < cities.length; i++) {
            EventSearchParams search = new EventSearchParams();
            search.city = cities[i];
            // Dates of 0 to 5000 ms make Kiel the newest of the six searches.
            search.date = new Date(1000L * i);
            search.saveToDB();
        }
        EventSearchParams again = new EventSearchParams();
        again.city = "Munich";
        // Munich is saved again with no date set, and it must come out first rather than add a
        // second Munich entry.
        again.saveToDB();
        List<String> listed = new ArrayList<String>();
        for (EventSearchParams search : DataManager.getInstance().getLastSearches()) {
            listed.add(search.city);
        }
        // Six cities plus the repeat leave five entries. Munich is at the front, the rest follow
        // newest first, and Berlin, the oldest, is dropped.
        assertEquals(Arrays.asList("Munich", "Kiel", "Bonn", "Cologne", "Hamburg"), listed);
        // Positions count from 0, so position 1 is the second entry.
        assertEquals("Kiel", DataManager.getInstance().getSearchForPosition(1).city);
    }

    @Test
    public void eventsAskedForDuringAFetchAreOnlyTheFetchedOnes() {
        openMain(52.52, 13.40);
        EventSearchParams munich = new EventSearchParams();
        munich.city = "Munich";
        munich.query = "";
        munich.latitude = 48.1372;
        munich.longitude = 11.5756;
        munich.date = new Date();
        final List<Event> loaded = new ArrayList<Event>();
        // The fetch is only queued here, and nothing runs until settle.
        DataManager.getInstance().getEvents(context, new OnCallFinishedListener() {
            @Override
            public void onFinish(Exception exception) {
            }
        }, munich);
        // Requested while the fetch is still pending, so the filtered result must wait for the
        // fetch and contain only its events.
        DataManager.getInstance().getEventsFiltered(context, new OnLoadEventsFinishedListener() {
            @Override
            public void onLoadFinished(List<Event> events) {
                loaded.addAll(events);
            }
        });
        settle();
        // The listener and getEventSize must both report only the fetched events, with none left
        // over from the load during openMain.
        assertEquals(3, loaded.size());
        assertEquals(3, DataManager.getInstance().getEventSize());
    }

    @Test
    public void aRestartWithinADayShowsTheSameEventsAndCategoriesFromTheDatabase() throws Exception {
        openMain(52.52, 13.40);
        // Categories from the first start, kept for comparison after the restart.
        List<String> categories = DataManager.getInstance().getCategories();
        // Clears the singletons and restores the default server state, like a fresh process start,
        // while the database keeps its rows.
        setUpApp();
        // Changes the server state before the second start.
        control("offline=60");
        SplashscreenActivity splash = Robolectric.buildActivity(SplashscreenActivity.class).setup().get();
        settle();
        MainActivity main = next(splash, MainActivity.class);
        android.widget.ListView list = (android.widget.ListView) main.findViewById(android.R.id.list);
        assertEquals(12, list.getAdapter().getCount());
        assertEquals(categories, DataManager.getInstance().getCategories());
        // Keys follow the eventId_source form, so this asks for event 101 of source 1.
        assertEquals("Rock Night", DataManager.getInstance().getEventForKey("101_1").getName());
        // The categories must come back split from the stored column, in their saved order.
        assertEquals(Arrays.asList("concert", "rock"), DataManager.getInstance().getEventForKey("101_1").getCategories());
    }
}

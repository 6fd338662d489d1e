/*
 * Robolectric tests of the event detail screen. Each case builds a DetailActivity in one of two
 * ways: from an intent that carries an event key, or from a VIEW link whose query holds the event
 * URL. It then calls settle() and checks the action bar title, the three tab fragments (read from
 * private fields by reflection) and the intents that the menu and buttons start. Most cases open
 * the main screen through openMain before the detail. Two cases reach the detail without that: one
 * straight from a link, one through the splash screen. Each getNextStartedActivity call consumes
 * one started intent, so repeated menu clicks are read back in turn.
 */
package com.weltarix.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.weltarix.android.fragments.InfoFragment;
import com.weltarix.android.models.Event;
import com.weltarix.android.utils.DateTimeUtils;
import com.welrovio.quiltview.QuiltView;

import org.junit.Test;
import org.robolectric.Robolectric;

public class DetailActivityTest extends AppTest {

    /**
     * Opens the main screen first, then builds the detail for a key made of event id, underscore
     * and source id. The key 101_1 pairs with the event URL ending in 1/101. setup() drives
     * create, start and resume, and settle() runs before the activity is returned.
     */
    private DetailActivity openDetail(String key) {
        openMain(52.52, 13.40);
        Intent intent = new Intent(context, DetailActivity.class).putExtra("key", key);
        DetailActivity detail = Robolectric.buildActivity(DetailActivity.class, intent).setup().get();
        settle();
        return detail;
    }

    /** Opens the detail from a VIEW link whose "l" parameter carries the event URL. */
    private DetailActivity openLink(String eventUrl) {
        // Uri.encode escapes the colon and slashes of the event URL, so the whole URL stays one
        // value of the l parameter instead of spilling into the outer link's path and query.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("http://api-server.example/open?l="
                + Uri.encode(eventUrl)));
        DetailActivity detail = Robolectric.buildActivity(DetailActivity.class, link).setup().get();
        settle();
        return detail;
    }

    /**
     * Throws ClassCastException if the id names a view that is not a TextView, and
     * NullPointerException if root has no view with that id.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The tab's fragment, as DetailActivity keeps it in the given field. */
    private static android.support.v4.app.Fragment fragment(DetailActivity detail, String field) throws Exception {
        // getDeclaredField looks only at DetailActivity itself, not its superclasses.
        // setAccessible lets a private field be read. A renamed field makes every caller fail with
        // NoSuchFieldException.
        java.lang.reflect.Field f = DetailActivity.class.getDeclaredField(field);
        f.setAccessible(true);
        return (android.support.v4.app.Fragment) f.get(detail);
    }

    @Test
    public void tappingARowOpensTheEventsDetailWithThreeTabs() throws Exception {
        MainActivity main = openMain(52.52, 13.40);
        ListView list = (ListView) main.findViewById(android.R.id.list);
        // Position 3 is the second event row, because events sit at odd positions (1 holds the
        // first, 3 the second), so the detail opens for the second listed event. The id argument
        // is simply the position again.
        list.performItemClick(list.getAdapter().getView(3, null, list), 3, 3);
        DetailActivity detail = next(main, DetailActivity.class);
        assertEquals("Modern Art Tour", detail.getSupportActionBar().getTitle());
        assertEquals(3, detail.getSupportActionBar().getTabCount());
        // Three tabs with index 1 selected: the detail opens on the middle tab, not the first.
        assertEquals(1, detail.getSupportActionBar().getSelectedNavigationIndex());
        assertEquals("fsq-gallery", detail.getEvent().getFoursquareId());
    }

    @Test
    public void aViewLinkWithTheEventUrlOpensItsDetail() throws Exception {
        openMain(52.52, 13.40);
        // The link path 1/201 names event 201 of source 1; here the main screen was opened first,
        // unlike the next case.
        DetailActivity detail = openLink("http://events.example/1/201");
        assertEquals("Opera Gala", detail.getSupportActionBar().getTitle());
    }

    @Test
    public void aLinkOpenedBeforeTheAppEverStartedFetchesTheUserFirst() throws Exception {
        // No openMain before the link: the link alone must be enough to reach the same event and
        // title as the previous case.
        DetailActivity detail = openLink("http://events.example/1/201");
        assertEquals("Opera Gala", detail.getSupportActionBar().getTitle());
    }

    @Test
    public void aLinkWhoseEventCannotBeLoadedLeavesTheMenuWithoutEffect() throws Exception {
        openMain(52.52, 13.40);
        // This link's event cannot be loaded, and the venue tab then shows its error container.
        DetailActivity detail = openLink("http://events.example/9/401");
        View venue = fragment(detail, "venueFragment").getView();
        assertEquals(View.VISIBLE, venue.findViewById(R.id.container_venue_error).getVisibility());
        // Each action-bar item is tapped with settle() after it, so an intent started late by any
        // of them would still be queued; a null from getNextStartedActivity shows none of the four
        // started anything.
        for (int item : new int[] {R.id.menu_share, R.id.menu_openInBrowser, R.id.menu_saveToCalendar, R.id.menu_route}) {
            shadowOf(detail).clickMenuItem(item);
            settle();
        }
        assertEquals(null, shadowOf(detail).getNextStartedActivity());
    }

    @Test
    public void aDetailLoadedBeforeTheScreenResumesIsShownOnResume() throws Exception {
        openMain(52.52, 13.40);
        Intent intent = new Intent(context, DetailActivity.class).putExtra("key", "102_2");
        org.robolectric.android.controller.ActivityController<DetailActivity> started =
                Robolectric.buildActivity(DetailActivity.class, intent).create().start();
        settle();
        DetailActivity detail = started.resume().visible().get();
        settle();
        assertEquals("Techno Friday", text(fragment(detail, "infoFragment").getView(), R.id.nameText));
        // The WebView is found as child 0 of the webview container, not by an id; getLastLoadedUrl
        // gives the URL last handed to it.
        WebView web = (WebView) ((ViewGroup) fragment(detail, "browserFragment").getView()
                .findViewById(R.id.webviewContainer)).getChildAt(0);
        assertEquals("http://events.example/2/102", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void infoTabShowsTheEventAndItsMarkerAndSellsTickets() throws Exception {
        DetailActivity detail = openDetail("101_1");
        View info = fragment(detail, "infoFragment").getView();
        Event event = detail.getEvent();
        assertTrue(event.hasTickets());
        // With a start time the date line is the day text from formatDateToday, a newline, then
        // the time; the 103_3 case below has the day text only.
        assertEquals(DateTimeUtils.formatDateToday(context, event.getDate()) + "\n20:00", text(info, R.id.text_date_time));
        assertEquals("Rock Night", text(info, R.id.nameText));
        assertEquals("Columbia Hall", text(info, R.id.locationText));
        // getCreatedFromResId reports which drawable resource the image was built from, here the
        // calendar icon.
        assertEquals(R.drawable.ic_calendar, shadowOf(((ImageView) info.findViewById(R.id.eventImage))
                .getDrawable()).getCreatedFromResId());
        InfoFragment fragment = (InfoFragment) fragment(detail, "infoFragment");
        // The event marker is taken as the last marker on the map, so other markers may come
        // before it; coordinates match within 1e-6 degrees, and the camera must be centred at the
        // event's latitude.
        LatLng marker = fragment.getMap().getMarkers().get(fragment.getMap().getMarkers().size() - 1).getPosition();
        assertEquals(52.4862, marker.latitude, 1e-6);
        assertEquals(13.3925, marker.longitude, 1e-6);
        assertEquals(52.4862, fragment.getMap().getCameraPosition().target.latitude, 1e-6);
        // Event 101_1 has tickets, so its ticket container is clickable and opens the event URL in
        // a VIEW intent.
        info.findViewById(R.id.container_tickets).performClick();
        Intent browser = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://events.example/1/101", browser.getDataString());
    }

    @Test
    public void infoTabHidesTicketsWhenTheProviderSellsNone() throws Exception {
        DetailActivity detail = openDetail("103_3");
        View info = fragment(detail, "infoFragment").getView();
        // The ticket container is GONE rather than INVISIBLE, so it takes no space in the layout.
        assertEquals(View.GONE, info.findViewById(R.id.container_tickets).getVisibility());
        assertEquals(DateTimeUtils.formatDateToday(context, detail.getEvent().getDate()), text(info, R.id.text_date_time));
    }

    @Test
    public void browserTabLoadsTheEventUrl() throws Exception {
        DetailActivity detail = openDetail("102_2");
        WebView web = (WebView) ((ViewGroup) fragment(detail, "browserFragment").getView()
                .findViewById(R.id.webviewContainer)).getChildAt(0);
        assertEquals("http://events.example/2/102", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void venueTabShowsPhotosAndTipsByLikes() throws Exception {
        DetailActivity detail = openDetail("101_1");
        View venue = fragment(detail, "venueFragment").getView();
        assertEquals(View.VISIBLE, venue.findViewById(R.id.container_venue).getVisibility());
        // Four children in the QuiltView: one per venue photo.
        assertEquals(4, ((QuiltView) venue.findViewById(R.id.quilt)).getChildCount());
        LinearLayout tips = (LinearLayout) venue.findViewById(R.id.container_tips);
        // Tips come sorted by likes, highest first: the first row reports 12 likes and the second
        // 3. The name line joins the author and the like count with a vertical bar.
        assertEquals(3, tips.getChildCount());
        assertEquals("Ben | 12 likes", text(tips.getChildAt(0), R.id.text_name));
        assertEquals("Anna Berger | 3 likes", text(tips.getChildAt(1), R.id.text_name));
        assertEquals("The cloakroom is free.", text(tips.getChildAt(2), R.id.text_text));
        // Adding a tip opens the venue's web page outside the app, with the venue id at the end of
        // the path.
        venue.findViewById(R.id.button_add_tip).performClick();
        assertEquals("http://m.foursquare.com/venue/fsq-columbia",
                shadowOf(detail).getNextStartedActivity().getDataString());
    }

    @Test
    public void venueTabShowsTheErrorViewWithoutAVenueOrWithoutConnection() throws Exception {
        // Event 102_2 shows the venue error view. Event 101_1, whose venue loads in the case
        // above, shows the error too once control("offline=60") has been sent, while its title
        // still appears.
        View venue = fragment(openDetail("102_2"), "venueFragment").getView();
        assertEquals(View.VISIBLE, venue.findViewById(R.id.container_venue_error).getVisibility());
        control("offline=60");
        Intent intent = new Intent(context, DetailActivity.class).putExtra("key", "101_1");
        DetailActivity offline = Robolectric.buildActivity(DetailActivity.class, intent).setup().get();
        settle();
        venue = fragment(offline, "venueFragment").getView();
        assertEquals(View.VISIBLE, venue.findViewById(R.id.container_venue_error).getVisibility());
        assertEquals("Rock Night", offline.getSupportActionBar().getTitle());
    }

    @Test
    public void shareSendsTheShortenedUrlOrTheFullOneWhenShorteningFails() throws Exception {
        DetailActivity detail = openDetail("101_1");
        shadowOf(detail).clickMenuItem(R.id.menu_share);
        settle();
        // The share goes through a chooser, so the SEND intent is read from the chooser's
        // EXTRA_INTENT extra.
        Intent send = shadowOf(detail).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("Rock Night", send.getStringExtra(Intent.EXTRA_SUBJECT));
        String shortUrl = send.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(shortUrl.startsWith("https://goo.gl/"));
        // A second share must send the identical short text that the first share produced.
        shadowOf(detail).clickMenuItem(R.id.menu_share);
        settle();
        assertEquals(shortUrl, ((Intent) shadowOf(detail).getNextStartedActivity()
                .getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
        // Once offline, shortening fails and the share text falls back to the full event URL, the
        // one ending in 1/101.
        control("offline=60");
        shadowOf(detail).clickMenuItem(R.id.menu_share);
        settle();
        assertEquals("http://events.example/1/101", ((Intent) shadowOf(detail).getNextStartedActivity()
                .getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void menuOpensTheBrowserTheCalendarAndTheRoute() throws Exception {
        DetailActivity detail = openDetail("104_1");
        shadowOf(detail).clickMenuItem(R.id.menu_openInBrowser);
        assertEquals("http://events.example/1/104", shadowOf(detail).getNextStartedActivity().getDataString());
        shadowOf(detail).clickMenuItem(R.id.menu_saveToCalendar);
        Intent calendar = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_EDIT, calendar.getAction());
        // The calendar intent is ACTION_EDIT with the platform calendar extras title,
        // eventLocation and beginTime; beginTime equals the event date in epoch milliseconds.
        assertEquals("Jazz Brunch", calendar.getStringExtra("title"));
        assertEquals("River Cafe", calendar.getStringExtra("eventLocation"));
        assertEquals(detail.getEvent().getDate().getTime(), calendar.getLongExtra("beginTime", 0));
        shadowOf(detail).clickMenuItem(R.id.menu_route);
        // saddr holds the start coordinates and daddr the event's. The start longitude 13.40 is
        // printed as 13.4 because a double's text form drops trailing zeros.
        assertEquals("http://maps.google.com/maps?saddr=52.52,13.4&daddr=52.5002,13.444",
                shadowOf(detail).getNextStartedActivity().getDataString());
    }

    @Test
    public void routeWithoutADeviceLocationNavigatesToTheEvent() throws Exception {
        // The last call position is stored as floats under these config keys before the app
        // starts.
        com.weltarix.android.config.Config.getConfig(context).edit().putFloat("last_call_lat", 48.14f)
                .putFloat("last_call_lon", 11.58f).commit();
        // The app starts through the splash screen instead of openMain. idleFor moves the main
        // looper clock six seconds ahead, so work posted with a delay of up to six seconds runs
        // before next() takes the MainActivity it starts.
        SplashscreenActivity splash = Robolectric.buildActivity(SplashscreenActivity.class).setup().get();
        settle();
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(6));
        settle();
        next(splash, MainActivity.class);
        DetailActivity detail = openLink("http://events.example/3/203");
        shadowOf(detail).clickMenuItem(R.id.menu_route);
        // Here the route is a navigation URI holding only the destination, the event's own
        // coordinates, not the stored 48.14, 11.58.
        assertEquals("google.navigation:q=48.1299,11.5834", shadowOf(detail).getNextStartedActivity().getDataString());
    }
}

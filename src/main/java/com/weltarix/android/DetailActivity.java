/*
 * Shows one event in three action-bar tabs (browser, info, venue), each backed by a fragment; the
 * fragments are added on resume, toggled by show and hide, and removed again on pause. onCreate
 * builds or recovers a retained State holding the event, its lookup key, a link parameter and the
 * selected tab. It then starts a background task that fetches the full event and hands it to all
 * three fragments. Menu items share the event, open its URL, add it to the calendar or route to
 * its coordinates, and each does nothing while no event is loaded. Sharing goes through a second
 * background task that first shortens the URL.
 */
package com.weltarix.android;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.weltarix.android.api.DataManager;
import com.weltarix.android.api.WeltarixManager;
import com.weltarix.android.exceptions.NoInternetException;
import com.weltarix.android.fragments.BrowserFragment;
import com.weltarix.android.fragments.InfoFragment;
import com.weltarix.android.fragments.VenueFragment;
import com.weltarix.android.models.Event;
import com.weltarix.android.utils.GooglManager;
import com.weltarix.android.utils.LocManager;
import com.google.analytics.tracking.android.EasyTracker;

public class DetailActivity extends SherlockFragmentActivity implements ActionBar.TabListener {
    /**
     * The fragments are created anew in configureActionBar on every onCreate, so they never
     * outlive a rotation; only state does.
     */
    private BrowserFragment browserFragment;
    private InfoFragment infoFragment;
    /**
     * Shared with the background tasks: EventDetailTask writes state.event, while the menu
     * handlers and fragment callbacks read it.
     */
    private State state;
    private VenueFragment venueFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail);
        // Non-null only after a configuration change, when onRetainCustomNonConfigurationInstance
        // returned the previous State; the event, key and tab are then reused and no new lookup is
        // made.
        this.state = (State) getLastCustomNonConfigurationInstance();
        if (this.state == null) {
            this.state = new State();
            if (this.state.key == null) {
                // The key extra selects a stored event, while a view link carries its reference in
                // the "l" query parameter, which is kept encoded and passed on to the detail
                // fetch.
                Intent intent = getIntent();
                this.state.key = intent.getStringExtra("key");
                Uri uri = intent.getData();
                if (uri != null) {
                    this.state.encodedUrl = uri.getQueryParameter("l");
                }
            }
            // Only a key leads to a local lookup; screens opened from a link start with a null
            // event and wait for EventDetailTask.
            if (this.state.event == null && this.state.key != null) {
                long cur_time = System.currentTimeMillis();
                this.state.event = DataManager.getInstance().getEventForKey(this.state.key);
                Log.d("Debug", "get event for key took " + (System.currentTimeMillis() - cur_time));
            }
        }
        Weltarix.trackScreen("Detail Info");
        configureActionBar();
        // Runs even when the event came from the retained state, so every creation refreshes the
        // details; with a null event it fetches by id 0, source 0 and the link parameter.
        new EventDetailTask(this, this.state.event, this.state.encodedUrl).execute();
    }

    /** Retained across configuration changes. */
    private class State {
        /**
         * Tab index: 0 is browser, 1 is info and 2 is venue; it starts at 1, so the info tab opens
         * first.
         */
        public int currentTab;
        public String encodedUrl;
        public Event event;
        public String key;

        private State() {
            this.currentTab = 1;
        }
    }

    /**
     * Must run before onResume, which adds exactly these fragment instances to the container.
     */
    private void configureActionBar() {
        this.browserFragment = new BrowserFragment();
        this.infoFragment = new InfoFragment();
        this.venueFragment = new VenueFragment();
        ActionBar actionBar = getSupportActionBar();
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayUseLogoEnabled(false);
        actionBar.setDisplayShowTitleEnabled(true);
        // The title stays at its default until an event is known; onEventDetailsLoaded sets it
        // later.
        if (this.state.event != null) {
            actionBar.setTitle(this.state.event.getName());
        }
        ActionBar.Tab firstTab = actionBar.newTab();
        firstTab.setText(R.string.browser);
        firstTab.setTabListener(this);
        ActionBar.Tab secondTab = actionBar.newTab();
        secondTab.setText(R.string.info);
        secondTab.setTabListener(this);
        ActionBar.Tab thirdTab = actionBar.newTab();
        thirdTab.setText(R.string.venue);
        thirdTab.setTabListener(this);
        // Only the addTab call whose index equals currentTab passes true, restoring the retained
        // selection.
        actionBar.addTab(firstTab, 0, this.state.currentTab == 0);
        actionBar.addTab(secondTab, 1, this.state.currentTab == 1);
        actionBar.addTab(thirdTab, 2, this.state.currentTab == 2);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getSupportMenuInflater().inflate(R.menu.activity_detail, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Each listed id counts as handled, even when its handler returns early for a null event.
        boolean handled = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                // Up closes this screen rather than starting a parent activity.
                finish();
                break;
            case R.id.menu_share:
                onShare();
                break;
            case R.id.menu_openInBrowser:
                onOpenInBrowser();
                break;
            case R.id.menu_saveToCalendar:
                onCalendar();
                break;
            case R.id.menu_route:
                onNavigate();
                break;
            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }
        return handled;
    }

    @Override
    protected void onResume() {
        // Fragments are attached only between onResume and onPause: they are added here and
        // removed in onPause, so each resume adds them to an empty container and never re-adds an
        // instance that is already attached.
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.add(R.id.container_content, this.browserFragment);
        fragmentTransaction.add(R.id.container_content, this.infoFragment);
        fragmentTransaction.add(R.id.container_content, this.venueFragment);
        // Mirrors onTabSelected: only the fragment for currentTab stays visible, and any value
        // other than 0 or 1 shows the venue.
        if (this.state.currentTab == 0) {
            fragmentTransaction.hide(this.infoFragment);
            fragmentTransaction.hide(this.venueFragment);
        } else if (this.state.currentTab == 1) {
            fragmentTransaction.hide(this.browserFragment);
            fragmentTransaction.hide(this.venueFragment);
        } else {
            fragmentTransaction.hide(this.browserFragment);
            fragmentTransaction.hide(this.infoFragment);
        }
        fragmentTransaction.commitAllowingStateLoss();
        super.onResume();
    }

    @Override
    protected void onPause() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.remove(this.browserFragment);
        fragmentTransaction.remove(this.infoFragment);
        fragmentTransaction.remove(this.venueFragment);
        // Older platforms save the instance state before onPause, so a plain commit would throw.
        fragmentTransaction.commitAllowingStateLoss();
        super.onPause();
    }

    @Override
    protected void onStart() {
        // Analytics activity tracking starts here and stops in onStop, in step with the screen's
        // visibility.
        EasyTracker.getInstance().activityStart(this);
        super.onStart();
    }

    @Override
    protected void onStop() {
        EasyTracker.getInstance().activityStop(this);
        super.onStop();
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        // Returned by getLastCustomNonConfigurationInstance in the next onCreate after a
        // configuration change.
        return this.state;
    }

    @Override
    public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
    }

    @Override
    public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
        // Recorded first, so that onResume and a retained State restore the same tab.
        this.state.currentTab = tab.getPosition();
        if (tab.getPosition() == 0) {
            Weltarix.trackScreen("Detail Browser");
            ft.show(this.browserFragment);
            ft.hide(this.infoFragment);
            ft.hide(this.venueFragment);
        } else if (tab.getPosition() == 1) {
            Weltarix.trackScreen("Detail Info");
            ft.hide(this.browserFragment);
            ft.show(this.infoFragment);
            ft.hide(this.venueFragment);
        } else {
            Weltarix.trackScreen("Detail Venue");
            ft.hide(this.browserFragment);
            ft.hide(this.infoFragment);
            ft.show(this.venueFragment);
        }
    }

    @Override
    public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
    }

    /**
     * Null until a key lookup or EventDetailTask supplies an event.
     */
    public Event getEvent() {
        return this.state.event;
    }

    private void onShare() {
        // Without a loaded event (offline, or a link that found nothing) the menu does nothing.
        if (this.state.event == null) {
            return;
        }
        Weltarix.trackEvent("event_detail", "share_event", this.state.event.getUrl());
        // The URL is shortened off the main thread, and onUrlShortened then receives the result.
        new ShortenUrlTask(this, this.state.event).execute();
    }

    private void onUrlShortened(String shortenedUrl) {
        Intent i = new Intent(Intent.ACTION_SEND);
        i.setType("text/plain");
        i.putExtra(Intent.EXTRA_SUBJECT, this.state.event.getName());
        // A null result from the shortener falls back to the full event URL, so sharing still
        // sends a link.
        if (shortenedUrl != null) {
            i.putExtra(Intent.EXTRA_TEXT, shortenedUrl);
        } else {
            i.putExtra(Intent.EXTRA_TEXT, this.state.event.getUrl());
        }
        startActivity(Intent.createChooser(i, "Share Event"));
    }

    public void onOpenInBrowser() {
        if (this.state.event == null) {
            return;
        }
        Weltarix.trackEvent("event_detail", "open_in_browser", this.state.event.getUrl());
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse(this.state.event.getUrl()));
        startActivity(i);
    }

    private void onCalendar() {
        if (this.state.event == null) {
            return;
        }
        Weltarix.trackEvent("event_detail", "save_appointment", this.state.event.getUrl());
        // Opens the calendar editor prefilled with name and location; beginTime is the event date
        // in epoch milliseconds, as Date.getTime returns it.
        Intent i = new Intent(Intent.ACTION_EDIT);
        i.setType("vnd.android.cursor.item/event");
        i.putExtra("title", this.state.event.getName());
        i.putExtra("eventLocation", this.state.event.getLocation());
        i.putExtra("beginTime", this.state.event.getDate().getTime());
        startActivity(i);
    }

    private void onNavigate() {
        String uriStr;
        if (this.state.event == null) {
            return;
        }
        Location location = new LocManager((LocationManager) getSystemService(Context.LOCATION_SERVICE)).getLastKnownLocation(LocManager.Type.BOTH);
        // Without a known position, the navigation URI carries only the destination; with one, a
        // maps web URL routes from there. For example, a device at 48.1,11.5 and an event at
        // 52.5,13.4 give saddr=48.1,11.5&daddr=52.5,13.4.
        if (location == null) {
            uriStr = "google.navigation:q=" + this.state.event.getLatitude() + "," + this.state.event.getLongitude();
        } else {
            uriStr = "http://maps.google.com/maps?saddr=" + location.getLatitude() + "," + location.getLongitude() + "&daddr=" + this.state.event.getLatitude() + "," + this.state.event.getLongitude();
        }
        Weltarix.trackEvent("event_detail", "navigation", this.state.event.getUrl());
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(uriStr)));
    }

    /**
     * Called on the main thread by EventDetailTask; false means there was no connection, and each
     * fragment then receives null instead of an event.
     */
    private void onEventDetailsLoaded(Boolean result) {
        if (result) {
            if (getSupportActionBar() != null) {
                getSupportActionBar().setTitle(this.state.event.getName());
            }
            this.venueFragment.onEventDetailLoaded(this.state.event);
            this.infoFragment.onEventDetailLoaded(this.state.event);
            this.browserFragment.onEventDetailLoaded(this.state.event);
            return;
        }
        this.venueFragment.onEventDetailLoaded(null);
        this.infoFragment.onEventDetailLoaded(null);
        this.browserFragment.onEventDetailLoaded(null);
    }

    /**
     * Sends the event's id and source, or 0 and 0 when none is loaded, plus the link parameter, so
     * screens opened by key and by link can both be fetched.
     */
    private class EventDetailTask extends AsyncTask<Void, Integer, Boolean> {
        private final Context context;
        private Event event;
        private String url;

        public EventDetailTask(Context context, Event event, String url) {
            this.context = context;
            this.url = url;
            this.event = event;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            WeltarixManager weltarixManager = WeltarixManager.getInstance(this.context);
            long id = 0;
            int source = 0;
            if (this.event != null) {
                id = this.event.getEventId();
                source = this.event.getSource();
            }
            try {
                // The fresh event replaces state.event; onPostExecute reads it on the main thread.
                // With no stored user yet, the context lets loadUser fetch one from the server.
                DetailActivity.this.state.event = weltarixManager.getEvent(DataManager.getInstance().getUserManager().loadUser(this.context), id, source, this.url);
                return true;
            } catch (NoInternetException e) {
                // Only a missing connection is turned into false; other exceptions are not caught
                // here.
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean result) {
            DetailActivity.this.onEventDetailsLoaded(result);
        }
    }

    private class ShortenUrlTask extends AsyncTask<Void, Integer, String> {
        private final Context context;
        private Event event;

        /**
         * Holds the event given at share time, which onShare has already checked is non-null.
         */
        public ShortenUrlTask(Context context, Event event) {
            this.context = context;
            this.event = event;
        }

        @Override
        protected String doInBackground(Void... params) {
            // The result may be null, and onUrlShortened falls back to the full URL in that case.
            return GooglManager.shortenUrl(this.event.getUrl());
        }

        @Override
        protected void onPostExecute(String result) {
            DetailActivity.this.onUrlShortened(result);
        }
    }
}

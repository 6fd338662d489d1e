/*
 * Robolectric tests of the main event list screen. Each case opens MainActivity at given
 * coordinates through openMain. It then drives the list, the categories side menu, the search form
 * and the action-bar navigation, and checks the rows the list adapter builds. The helpers read the
 * list as the adapter lays it out, with every event at an odd position. Hidden text views are
 * reported as null, so a null check means the mark is not shown. Dialogs are read back through
 * ShadowAlertDialog, and started screens through the shadow's queue of started intents.
 */
package com.weltarix.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.weltarix.android.adapter.EventListAdapter;
import com.weltarix.android.api.DataManager;
import com.weltarix.android.config.Config;
import com.weltarix.android.models.Event;
import com.weltarix.android.utils.DateTimeUtils;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

public class MainActivityTest extends AppTest {

    private static ListView eventList(MainActivity main) {
        return (ListView) main.findViewById(android.R.id.list);
    }

    private static String text(View row, int id) {
        TextView view = (TextView) row.findViewById(id);
        // Returns null for INVISIBLE and GONE alike, so callers cannot tell the two apart; a
        // hidden mark counts as absent.
        return view.getVisibility() == View.VISIBLE ? view.getText().toString() : null;
    }

    /** The event names of the list, in list order. */
    private static List<String> names(MainActivity main) {
        ListView list = eventList(main);
        List<String> names = new ArrayList<String>();
        // Starts at 1 and steps by 2 because each event sits at the odd position after an even
        // slot; with six events, positions 1, 3, 5, 7, 9 and 11 are read.
        for (int p = 1; p < list.getAdapter().getCount(); p += 2) {
            names.add(text(list.getAdapter().getView(p, null, list), R.id.eventText));
        }
        return names;
    }

    /** Taps the left menu's row of that category key; gives the text that the row shows. */
    private String clickCategory(MainActivity main, String category) {
        // The categories list is taken as the first child of the fragment's root view; a change to
        // that layout breaks this cast.
        ListView menu = (ListView) ((android.view.ViewGroup) main.getSupportFragmentManager()
                .findFragmentById(R.id.fragment_menu_categories).getView()).getChildAt(0);
        String shown = null;
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            // Items are compared to the category key with equals. The returned text is what the
            // row displays, which can differ from the key, as in the recommended case. When
            // nothing matches, no row is clicked and null is returned.
            if (menu.getAdapter().getItem(i).equals(category)) {
                View row = menu.getAdapter().getView(i, null, menu);
                shown = text(row, R.id.text_category);
                // The fresh row view is passed with its position, and the position again as id.
                menu.performItemClick(row, i, i);
            }
        }
        settle();
        return shown;
    }

    private void search(MainActivity main, String city, String query) {
        // The search menu item must open the form first, since the location and query fields and
        // the search button belong to that form.
        shadowOf(main).clickMenuItem(R.id.menu_search);
        ((TextView) main.findViewById(R.id.text_location)).setText(city);
        ((TextView) main.findViewById(R.id.text_query)).setText(query);
        main.findViewById(R.id.button_search).performClick();
        settle();
    }

    @Test
    public void listShowsTheEventsByDayWithTheirMarks() {
        MainActivity main = openMain(52.52, 13.40);
        assertEquals(java.util.Arrays.asList("Rock Night", "Modern Art Tour", "Techno Friday", "Jazz Brunch",
                "Open Air Cinema", "City Marathon Expo"), names(main));
        ListView list = eventList(main);
        ListAdapter adapter = list.getAdapter();
        View header = adapter.getView(0, null, list);
        // The first header shows the long date of the first event, 101_1. Its previous button is
        // INVISIBLE because the list has no earlier day. Position 4 is a slot without a date
        // header text view.
        assertEquals(DateTimeUtils.formatDateLong(DataManager.getInstance().getEventForKey("101_1").getDate()),
                text(header, R.id.dateHeaderText));
        assertEquals(View.INVISIBLE, header.findViewById(R.id.button_previous).getVisibility());
        assertEquals(null, adapter.getView(4, null, list).findViewById(R.id.dateHeaderText));

        View rock = adapter.getView(1, null, list);
        assertEquals("Columbia Hall", text(rock, R.id.locationText));
        assertEquals("20:00", text(rock, R.id.timeText));
        assertEquals("City Tickets", text(rock, R.id.sourceText));
        // Only the unit is checked, since the distance depends on the coordinates given to
        // openMain.
        assertTrue(text(rock, R.id.distanceText).endsWith(" km"));
        // This row shows the featured, recommended and tickets marks but not invited; the row at
        // position 5, the third event, is the one that shows invited.
        assertTrue(text(rock, R.id.text_featured) != null && text(rock, R.id.text_recommended) != null
                && text(rock, R.id.text_tickets) != null && text(rock, R.id.text_invited) == null);
        assertEquals(R.drawable.ic_calendar, shadowOf(((ImageView) rock.findViewById(R.id.eventImage))
                .getDrawable()).getCreatedFromResId());
        View art = adapter.getView(3, null, list);
        // This row has no visible time and no tickets mark.
        assertEquals(null, text(art, R.id.timeText));
        assertEquals("Museum Portal", text(art, R.id.sourceText));
        assertEquals(null, text(art, R.id.text_tickets));
        assertTrue(text(adapter.getView(5, null, list), R.id.text_invited) != null);

        // A bare Event with only a location and a date, rendered by a new EventListAdapter with
        // resource 0, shows unknown in the location field rather than its own location text.
        Event nowhere = new Event();
        nowhere.setLocation("Somewhere");
        nowhere.setDate(new java.util.Date());
        View row = new EventListAdapter(main, 0, java.util.Arrays.asList(nowhere)).getView(0, null, list);
        assertEquals("unknown", text(row, R.id.locationText));
    }

    @Test
    public void headerButtonsJumpToTheNeighbouringDay() {
        MainActivity main = openMain(52.52, 13.40);
        ListView list = eventList(main);
        // Position 2 is a header. Its next button scrolls to position 2*3+1 = 7, the fourth event
        // under the odd-position layout. Its previous button scrolls back to position 1, the first
        // event.
        View header = list.getAdapter().getView(2, null, list);
        header.findViewById(R.id.button_next).performClick();
        settle();
        assertEquals(2 * 3 + 1, list.getFirstVisiblePosition());
        header.findViewById(R.id.button_previous).performClick();
        settle();
        assertEquals(1, list.getFirstVisiblePosition());
    }

    @Test
    public void categoriesFilterTheListAndCombine() {
        MainActivity main = openMain(52.52, 13.40);
        // A synthetic home item is passed straight to onOptionsItemSelected, and the categories
        // menu must then be shown.
        main.onOptionsItemSelected(new com.actionbarsherlock.internal.view.menu.ActionMenuItem(main, 0,
                android.R.id.home, 0, 0, ""));
        settle();
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.fragment_menu_categories).getView().isShown());
        List<String> categories = DataManager.getInstance().getCategories();
        // Two fixed entries come first, then the remaining category keys in alphabetical order.
        assertEquals(java.util.Arrays.asList("recommended", "tickets", "concert", "exhibition", "film", "jazz",
                "party", "rock", "sports", "techno"), categories);
        clickCategory(main, "party");
        // Categories combine as a union: party alone gives one event, party plus film gives two.
        // Tapping both again switches them off, and all six events return.
        assertEquals(java.util.Arrays.asList("Techno Friday"), names(main));
        clickCategory(main, "film");
        assertEquals(java.util.Arrays.asList("Techno Friday", "Open Air Cinema"), names(main));
        clickCategory(main, "party");
        clickCategory(main, "film");
        assertEquals(6, names(main).size());
        // The recommended key is displayed as capitalised text and filters to the two recommended
        // events; a second tap clears it.
        assertEquals("Recommended", clickCategory(main, "recommended"));
        assertEquals(java.util.Arrays.asList("Rock Night", "Modern Art Tour"), names(main));
        clickCategory(main, "recommended");
        assertEquals(6, names(main).size());

        ListView menu = (ListView) ((android.view.ViewGroup) main.getSupportFragmentManager()
                .findFragmentById(R.id.fragment_menu_categories).getView()).getChildAt(0);
        android.view.ViewGroup ticketsRow = (android.view.ViewGroup) menu.getAdapter().getView(1, null, menu);
        // The tickets row has two children and another row one. Reusing the tickets row as
        // convertView for position 2 must still give a one-child row, so a recycled row cannot
        // keep its extra child.
        assertEquals(2, ticketsRow.getChildCount());
        assertEquals(1, ((android.view.ViewGroup) menu.getAdapter().getView(2, ticketsRow, menu)).getChildCount());
        clickCategory(main, "party");
        // Choosing another navigation entry clears the checked category, and tapping it again
        // filters as before.
        main.onNavigationItemSelected(1, 1);
        settle();
        assertFalse(menu.isItemChecked(categories.indexOf("party")));
        clickCategory(main, "party");
        assertEquals(java.util.Arrays.asList("Techno Friday"), names(main));
    }

    @Test
    public void searchGeocodesTheCityAndStoresTheSearch() {
        MainActivity main = openMain(52.52, 13.40);
        shadowOf(main).clickMenuItem(R.id.menu_search);
        // The location field is shown while the form is open and hidden once a search runs.
        assertTrue(main.findViewById(R.id.text_location).isShown());
        search(main, "Munich", "");
        assertFalse(main.findViewById(R.id.text_location).isShown());
        assertEquals(java.util.Arrays.asList("Opera Gala", "Beer Garden Party", "Science Night"), names(main));
        search(main, "Munich", "ARIAS");
        assertEquals(java.util.Arrays.asList("Opera Gala"), names(main));
        // The newest search is stored first in getLastSearches, with both its query and its city.
        assertEquals("ARIAS", DataManager.getInstance().getLastSearches().get(0).query);
        assertEquals("Munich", DataManager.getInstance().getLastSearches().get(0).city);
        // With an empty city the search uses the device location set just before, which gives the
        // two events of that place.
        setDeviceLocation(53.55, 9.99);
        search(main, "", "");
        assertEquals(java.util.Arrays.asList("Harbour Festival", "Musical Premiere"), names(main));
    }

    @Test
    public void recentSearchesReloadTheirEvents() {
        MainActivity main = openMain(52.52, 13.40);
        search(main, "Munich", "");
        search(main, "Hamburg", "festival");
        android.widget.SpinnerAdapter entries = navigationEntries(main);
        // Spinner entries start with current location, then recent searches newest first. A search
        // with a query reads city, comma, query; one without a query reads the city only. The
        // opening place is the oldest entry.
        assertEquals("Current location", entries.getItem(0));
        assertEquals("Hamburg, festival", entries.getItem(1));
        assertEquals("Munich", entries.getItem(2));
        assertEquals("Berlin", entries.getItem(3));
        // Re-running the oldest entry reloads all six events. After switching back to current
        // location, the newest stored search is that re-run place.
        main.onNavigationItemSelected(3, 3);
        settle();
        assertEquals(6, names(main).size());
        main.onNavigationItemSelected(0, 0);
        settle();
        assertEquals("Berlin", DataManager.getInstance().getLastSearches().get(0).city);
    }

    @Test
    public void anEventOfAProviderTheServerDoesNotKnowEndsTheLoadAsWithoutAConnection() {
        // At these coordinates the load ends with the same dialog a failed server connection
        // gives.
        openMain(50.1109, 8.6821);
        assertEquals(context.getString(R.string.couldNotConnectToServer),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    private static android.widget.SpinnerAdapter navigationEntries(MainActivity main) {
        // Fails with NullPointerException if the window holds no Spinner.
        android.widget.Spinner spinner = findSpinner(main.getWindow().getDecorView());
        return spinner.getAdapter();
    }

    private static android.widget.Spinner findSpinner(View view) {
        // Depth-first search in child order: the first Spinner found wins, and null means none in
        // this subtree.
        if (view instanceof android.widget.Spinner) {
            return (android.widget.Spinner) view;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                android.widget.Spinner found = findSpinner(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void noEventsFoundNamesTheSearchedCity() {
        MainActivity main = openMain(52.52, 13.40);
        search(main, "Hamburg", "nothing like this");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        // The message names the searched city, and after controller.recreate() the latest dialog
        // carries the same message, so the no-result state outlives the rebuilt activity.
        assertEquals("Could not find any events in Hamburg.", shadowOf(dialog).getMessage().toString());
        controller.recreate();
        settle();
        assertEquals("Could not find any events in Hamburg.",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void rateDialogAfterEnoughLaunchesAndDaysOpensTheStore() {
        // Nine recorded launches and an install date 8 days back (8L*24*60*60*1000 = 691,200,000
        // ms) make the rate dialog appear on this start.
        Config.getConfig(context).edit().putInt("rta_launch_times", 9)
                .putLong("rta_install_date", System.currentTimeMillis() - 8L * 24 * 60 * 60 * 1000).commit();
        MainActivity main = openMain(52.52, 13.40);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(context.getString(R.string.rta_dialog_message), shadowOf(dialog).getMessage().toString());
        // Confirming opens the store page for this package and saves rta_opt_out as true.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        Intent store = shadowOf(main).getNextStartedActivity();
        assertEquals("market://details?id=com.weltarix.android", store.getDataString());
        assertTrue(Config.getConfig(context).getBoolean("rta_opt_out", false));
    }

    @Test
    public void settingsMenuItemOpensTheSettings() {
        MainActivity main = openMain(52.52, 13.40);
        shadowOf(main).clickMenuItem(R.id.menu_settings);
        // Only the target class name of the started intent is compared.
        assertEquals(SettingsActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}

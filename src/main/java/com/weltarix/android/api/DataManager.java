package com.weltarix.android.api;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.query.Select;
import com.weltarix.android.R;
import com.weltarix.android.config.Config;
import com.weltarix.android.exceptions.NoInternetException;
import com.weltarix.android.listener.OnCallFinishedListener;
import com.weltarix.android.listener.OnCategoriesChangedListener;
import com.weltarix.android.listener.OnEventDataChangedListener;
import com.weltarix.android.listener.OnFilterChangedListener;
import com.weltarix.android.listener.OnLoadEventsFinishedListener;
import com.weltarix.android.models.Event;
import com.weltarix.android.models.EventFilter;
import com.weltarix.android.models.EventSearchParams;
import com.weltarix.android.models.Friend;
import com.weltarix.android.models.User;
import com.weltarix.android.models.com.weltarix.android.models.comparators.CategoryComparator;
import com.weltarix.android.utils.LocManager;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * class that handles the data and provides methods to get/set Weltarix base data
 *
 */
public class DataManager {

    private static final String TAG = "DataManager";

    /**
     * get events for the next <DEFAULT_DAYS> days
     */
    public static final int DEFAULT_DAYS = 10;

    /**
     * A synchronized map, because background tasks add entries while the main thread reads.
     * Iterating over values() still needs a lock on the map itself. Keys are Event.getKey().
     */
    private final Map<String, Event> events = Collections.synchronizedMap(new HashMap<String, Event>());
    /**
     * A plain map that is rebuilt only by setCategories. It maps a category name, or the fixed
     * keys "tickets" and "recommended", to the events in it.
     */
    private final Map<String, List<Event>> categories = new HashMap<String, List<Event>>();

    /**
     * Set by EventAsyncTask on success and consumed by apiCallFinished, so each successful fetch
     * is saved once.
     */
    private final AtomicBoolean getEventsFinished = new AtomicBoolean(false);

    private final List<OnEventDataChangedListener> onEventDataChangedListener = new ArrayList<OnEventDataChangedListener>();
    private final List<OnFilterChangedListener> onFilterChangedListener = new ArrayList<OnFilterChangedListener>();
    private final List<OnCategoriesChangedListener> onCategoriesChangedListener = new ArrayList<OnCategoriesChangedListener>();

    /**
     * This list is replaced, not changed in place, by setCategories. getFilteredEvents hands out
     * this same list when no filter is active.
     */
    private List<Event> sortedEvents = new ArrayList<Event>();

    private EventFilter eventFilter = new EventFilter();

    private static DataManager instance = null;

    private final Calendar currentDate = Calendar.getInstance();
    private final Calendar startDate;
    private final Calendar endDate;

    private String currentCity;

    private final SearchManager searchManager;
    private final UserManager userManager;


    private DataManager(){
        currentDate.setTime(new Date());
        // The initial range runs from now to DEFAULT_DAYS later. Every successful fetch overwrites
        // it with that fetch's own dates.
        startDate = Calendar.getInstance();
        startDate.setTimeInMillis(System.currentTimeMillis());
        endDate = Calendar.getInstance();
        endDate.setTimeInMillis(System.currentTimeMillis());
        endDate.add(Calendar.DATE, DEFAULT_DAYS); //show events in the next <DEFAULT_DAYS> days
        currentCity = "";
        this.searchManager = new SearchManager();
        userManager = new UserManager();
    }

    /**
     * Singleton implementation of the Data Manager
     * There should be only one instance that handles all the base data
     * @return instance of the Data Manager class
     */
    public static synchronized DataManager getInstance(){
        // The getter is synchronized, so concurrent first calls still create only one instance.
        if(instance == null){
            instance = new DataManager();
        }
        return instance;
    }

    public SearchManager getSearchManager(){
        return searchManager;
    }

    public UserManager getUserManager() {
        return userManager;
    }

    /**
     * will be called from API-Calls when they are finished
     *
     * @param notifyListeners unused
     * @param context the context to work with
     * @param callback the callback that gets notified when the events are saved
     */
    private void apiCallFinished(final boolean notifyListeners, final Context context, final OnCallFinishedListener callback){
        // The flag is cleared before saving, so a repeated call for the same fetch does nothing.
        if(getEventsFinished.get()){
            getEventsFinished.set(false);
            //save events in DB and notify listeners
            synchronized (events){
                //update categories
                setCategories();
                //insert current events into db (remove old ones)
                new SaveToDBAsyncTask(context, new ArrayList<Event>(events.values()), callback).execute();
            }
        }
    }

    /**
     * get an event object for the given key
     *
     * @param key the key which should identify the event
     * @return an event object if one exists otherwise null
     */
    public Event getEventForKey(final String key){
        // idSource[0] and idSource[1] are matched against the EventId and Source columns. The
        // first match is returned, or null if there is none.
        final long[] idSource = Event.fromKey(key);
        final List<Event> event = new Select().from(Event.class)
                .where("EventId == " + idSource[0] + " AND Source == " + idSource[1]).execute();
        return event.isEmpty() ? null : event.get(0);
    }


    /**
     * gets the event from all specialized sources
     *
     * @param context the context to work  with
     * @param callback the callback that notifies the listener about the finished event request
     * @param eventParameters the parameters that should be used for the request
     */
    public void getEvents(final Context context, final OnCallFinishedListener callback, final EventSearchParams eventParameters){
        //clear all event data
        events.clear();
        // The search is persisted before the fetch starts, so it shows up in the last searches
        // even if the fetch fails. The map was just cleared, so loads made during the fetch start a
        // DB load, which adds the cached events only if the fetch left the map empty.
        eventParameters.persist(context);
        eventParameters.saveToDB();
        new EventAsyncTask(context, callback).execute(eventParameters);
    }

    /**
     * load the events from database
     *
     * @param context the context to work with
     * @param listener the listener that gets the loaded events
     */
    private void getEventsFromDB(final Context context, final OnLoadEventsFinishedListener listener){
        Log.i(TAG, "size: " + events.size());
        // An empty map triggers a DB load. Otherwise the list cached by the last setCategories is
        // returned unchanged.
        if(events.isEmpty()){
            new EventsFromDBAsyncTask(context, listener).execute();
        }else{
            listener.onLoadFinished(sortedEvents);
        }
    }

    /**
     * get the filtered events of DataManager in a call-back method
     *
     * @param context the context to work with
     * @param listener the listener that gets notified when all events are retrieved
     */
    public void getEventsFiltered(final Context context, final OnLoadEventsFinishedListener listener){
        getEventsFromDB(context, new OnLoadEventsFinishedListener() {

            @Override
            public void onLoadFinished(final List<Event> events) {
                listener.onLoadFinished(getFilteredEvents(events));
            }
        });
    }

    /**
     * resets the current DataManager to default state with no filter at all
     */
    private void removeFilters(){
        eventFilter = new EventFilter();
    }

    /**
     * filters the currently active events by the currently active filters
     */
    private List<Event> getFilteredEvents(final List<Event> inputEvents){
        Log.i(TAG, "size before filter: " + inputEvents.size());
        List<Event> filteredEvents;
        final HashSet<Event> filteredEventSet = new HashSet<Event>();
        //app is filtered by categories
        if(!eventFilter.getCategories().isEmpty()){
            for(final String category : eventFilter.getCategories()){
                Log.i(TAG, category);
                //if there is an event for the current category filter get it and append it to list of filters
                if(categories != null && categories.containsKey(category))
                    filteredEventSet.addAll(categories.get(category));
            }
            filteredEvents = new ArrayList<Event>(filteredEventSet);
            Collections.sort(filteredEvents);
        }else{
            //no filters, just get all events
            filteredEvents = sortedEvents;
        }
        Log.i(TAG, "size after filter: " + filteredEvents.size());
        return filteredEvents;
    }

    /**
     * sort all given events in the specific categories
     */
    private void setCategories(){

        // Rebuilt from scratch on every call. One event can appear under "tickets", "recommended"
        // and each of its own categories at once.
        categories.clear();
        boolean newCategoriesFound = false;

        // A copy, made under the map's lock, because background tasks may add events meanwhile.
        // It also becomes the sorted list, so categories and list hold the same events.
        final List<Event> currentEvents = new ArrayList<Event>(events.values());
        for(final Event e : currentEvents){
            //if the event has a ticket => tickets category
            if(e.hasTickets()){
                List<Event> ticketEvents = categories.get("tickets");
                // A list is never stored empty, so a new list is made only the first time a key is
                // seen.
                if(ticketEvents == null || ticketEvents.isEmpty()){
                    ticketEvents = new ArrayList<Event>();
                }
                ticketEvents.add(e);
                categories.put("tickets", ticketEvents);
            }
            //if the event is phantastic => recommended category
            if(e.isPhantastic()){
                List<Event> recommendedEvents = categories.get("recommended");
                if(recommendedEvents == null || recommendedEvents.isEmpty()){
                    recommendedEvents = new ArrayList<Event>();
                }
                recommendedEvents.add(e);
                categories.put("recommended", recommendedEvents);
            }
            //if the event has categories
            if(!e.isCategoriesEmtpy()){
                for(final String category : e.getCategories()){
                    // This becomes true as soon as any event carries a category, even if the set
                    // of names is unchanged. Listeners are then told on every rebuild.
                    newCategoriesFound = true;
                    List<Event> categoryEvents = categories.get(category);
                    if(categoryEvents == null || categoryEvents.isEmpty()){
                        categoryEvents = new ArrayList<Event>();
                    }
                    categoryEvents.add(e);
                    categories.put(category, categoryEvents);
                }
            }
        }

        // Uses Event's natural order, like the filtered branch in getFilteredEvents.
        sortedEvents = currentEvents;
        Collections.sort(sortedEvents);

        Log.i(TAG, "categories size: " + categories.size());
        if(newCategoriesFound)
            categoriesChanged();
    }

    /**
     * returns a list of categories that are available in the categories set
     */
    public List<String> getCategories(){
        // With no events, categories stays empty and every call repeats the rebuild.
        if(categories.isEmpty())
            setCategories();
        final List<String> keyList = new ArrayList<String>(categories.keySet());
        Collections.sort(keyList, new CategoryComparator());
        return keyList;
    }

    /**
     * return the event.phantastic text
     *
     * @param friendList list of friends
     * @param context the context to work with
     * @return the phantastic text
     */
    public String getPhantasticText(final List<Friend> friendList, final Context context){

        // friendList and the loaded user must both be non-null, because both are dereferenced.
        final User currentUser = userManager.loadUser();

        boolean containsUser = false;
        String friendPhantastic = "";
        String phantasticText = "";
        // Counts the friends who are not shown by name. The current user and the first friend
        // checked while no name is set are subtracted. A friend with an empty first and last name
        // is also subtracted, and the next friend is tried. Example: the user, a named friend and
        // two others give 4 - 1 - 1 = 2, so the result is "<you>, <name> " plus andXFriends with
        // 2.
        int facebookFriends = friendList.size();

        //check if current user is in phantastics
        for(Friend f : friendList){
            if(f.getFriendId() == currentUser.getUserId()){
                containsUser = true;
                facebookFriends--;
            }else{
                //if there does not exist a first friend already take the current one
                if(friendPhantastic.equals("")){
                    if(f.getFirstname() != null && !f.getFirstname().equals("")){
                        friendPhantastic = f.getFirstname();
                    }
                    if(f.getLastname() != null && !f.getLastname().equals("")){
                        // Only the first letter of the last name is kept: first name "X", last
                        // name "Yz" gives "X Y.".
                        friendPhantastic += " "+f.getLastname().substring(0,1)+".";
                    }
                    facebookFriends--;
                }
            }
        }
        final String youText = context.getResources().getString(R.string.you);
        // Any combination not matched below, such as no usable friend name while friends remain,
        // returns an empty string.
        if(containsUser && friendPhantastic.equals("") && facebookFriends == 0)
        {
            phantasticText = youText + " "
                    + context.getResources().getString(R.string.thinkItsPhantastic);
        }
        if(!containsUser && !friendPhantastic.equals("") && facebookFriends == 0){
            phantasticText = friendPhantastic + " "
                    + context.getResources().getString(R.string.thinksItsPhantastic);
        }
        if(containsUser && !friendPhantastic.equals("") && facebookFriends == 0){
            phantasticText = youText + " "
                    + context.getResources().getString(R.string.and) + " "
                    + friendPhantastic;
        }
        if(containsUser && !friendPhantastic.equals("") && facebookFriends == 1){
            phantasticText = youText + ", " + friendPhantastic + " " +
                    context.getResources().getString(R.string.andOneFriend);
        }
        if(containsUser && !friendPhantastic.equals("") && facebookFriends > 1){
            phantasticText = youText + ", " + friendPhantastic + " " +
                    MessageFormat.format(context.getResources().getString(R.string.andXFriends), facebookFriends);
        }
        if(!containsUser && !friendPhantastic.equals("") && facebookFriends == 1){
            phantasticText = friendPhantastic + " " +
                    context.getResources().getString(R.string.andOneFriend);
        }
        if(!containsUser && !friendPhantastic.equals("") && facebookFriends > 1){
            phantasticText = friendPhantastic + " " +
                    MessageFormat.format(context.getResources().getString(R.string.andXFriends), facebookFriends);
        }
        return phantasticText;
    }

    /**
     * get the current City where the user is looking for events
     *
     * @return the current city
     */
    public String getCurrentCity(){
        return this.currentCity;
    }

    /**
     * set the city where the user is searching at the moment
     *
     * @param city the city to set
     */
    public void setCurrentCity(final String city){
        this.currentCity = city;
    }

    /**
     * add the given event to the events list and try to merge with
     * existing event
     *
     * @param event the event to add
     */
    public void addWithDuplicateCheck(final Event event){
        final String key = event.getKey();
        // put runs first, so the new event is in the map. The checks below may put the old one
        // back.
        final Event oldEvent = events.put(key, event);
        if(oldEvent != null){
            Log.i(TAG, "removed duplicate " + oldEvent.getName());
            //merge the new data into the existing event and keep it if it is phantastic
            if(event.isFeatured()){
                oldEvent.setFeatured(true);
            }
            if(!event.getFriends().isEmpty()){
                oldEvent.getFriends().addAll(event.getFriends());
            }
            // The old event is kept if it alone is phantastic, or if both are and it has friends
            // after the merge. In every other case the new event stays.
            if(oldEvent.isPhantastic() && event.isPhantastic()){
                if(!oldEvent.getFriends().isEmpty()){
                    events.put(key, oldEvent);
                }
            }else if(oldEvent.isPhantastic()){
                events.put(key, oldEvent);
            }
        }
    }

    /**
     * sort a collection of events
     *
     * @param eventCollection the events to sort
     * @return a sorted list of the events
     */
    private List<Event> sortCollection(final Collection<Event> eventCollection){
        final List<Event> list = new ArrayList<Event>(eventCollection);
        Collections.sort(list);
        return list;
    }

    /**
     * notifies all listeners that the event data has changed
     */
    private void eventDataChanged(final boolean apiCall){

        Log.i(TAG, "event data changed");

        //remove all previous filters and set default state
        removeFilters();

        for(OnEventDataChangedListener l : onEventDataChangedListener){
            l.eventDataChanged(apiCall);
        }
    }

    /**
     * add a filter for the given category
     * @param category the category which should be used
     */
    public void addFilterCategory(final String category)
    {
        eventFilter.getCategories().add(category);
        filterChanged();
    }

    /**
     * check whether the given filter name is active or not
     * @param category the category which should be checked
     */
    public boolean isFilterCategoryActive(final String category){
        return eventFilter.getCategories().contains(category);
    }

    /**
     * remove the given category
     * @param category the category to remove
     */
    public void removeFilterCategory(final String category)
    {
        eventFilter.getCategories().remove(category);
        filterChanged();
    }

    /**
     * event data changed listener, gets triggered whenever new event data is loaded
     *
     * @param listener the new listener, event if listener is already registered
     */
    public void addOnEventDataChangedListener(final OnEventDataChangedListener listener){
        // A listener added twice is called twice per change. Each remove call takes out one entry.
        onEventDataChangedListener.add(listener);
    }

    /**
     * called whenever category filter changes
     */
    private void filterChanged(){
        for(final OnFilterChangedListener l : onFilterChangedListener){
            l.onFilterChanged();
        }
    }

    private void categoriesChanged(){
        Log.i(TAG, "categories changed");
        for(OnCategoriesChangedListener l : onCategoriesChangedListener){
            l.onCategoriesChanged();
        }
    }

    /**
     * removes the given listener from event data changed listener list
     * @param listener the listener to remove
     */
    public void removeOnEventDataChangedListener(final OnEventDataChangedListener listener)
    {
        onEventDataChangedListener.remove(listener);
    }

    /**
     * add a listener that notifies when filter changes
     * @param listener the listener to add
     */
    public void addOnFilterChangedListener(final OnFilterChangedListener listener)
    {
        onFilterChangedListener.add(listener);
    }

    /**
     * removes the given listener from the list of filter changed
     * @param listener the listener to remove
     */
    public void removeOnFilterChangedListener(final OnFilterChangedListener listener){
        onFilterChangedListener.remove(listener);
    }

    /**
     * add an listener when categories change
     *
     * @param listener the listener to be notified
     */
    public void addOnCategoriesChangedListener(final OnCategoriesChangedListener listener){
        onCategoriesChangedListener.add(listener);
    }

    /**
     * remove the listener when categories change
     *
     * @param listener the listener to remove
     */
    public void removeOnCategoriesChangedListener(final OnCategoriesChangedListener listener){
        onCategoriesChangedListener.remove(listener);
    }

    /**
     * get last searches from DB
     *
     * @return list of EventSearchParams
     */
    public List<EventSearchParams> getLastSearches(){
        //get stored event searches from db
        final List<EventSearchParams> lastSearches = new Select()
                .from(EventSearchParams.class)
                .execute();

        Log.i(TAG, "last searches size: " + lastSearches.size());

        // Sorted by EventSearchParams' natural order, then cut to the first five. Removing from
        // the end avoids shifting. For example, 8 stored searches lose indexes 7, 6 and 5.
        Collections.sort(lastSearches);

        for(int i = lastSearches.size()-1; i >= 5; i--)
            lastSearches.remove(i);

        return lastSearches;
    }

    /**
     * get the the search at the given position of the menu drawer
     *
     * @param position the position in the list of last searches
     * @return the search with the current date range
     */
    public EventSearchParams getSearchForPosition(final int position){

        final List<EventSearchParams> lastSearches = getLastSearches();

        // position must be between 0 and the list size, which is at most 5, or get throws. The
        // dates are set on the freshly loaded object only and are not saved.
        final EventSearchParams params = lastSearches.get(position);
        //use the current date range
        params.startdate = startDate.getTimeInMillis();
        params.enddate = endDate.getTimeInMillis();

        return params;
    }

    public int getEventSize(){
        return events.size();
    }

    /**
     * AsyncTask to get Events from DB in background so we do not block the UI
     */
    private class EventsFromDBAsyncTask extends AsyncTask<Void, Integer, Boolean>{

        private final OnLoadEventsFinishedListener listener;
        private final Context context;

        public EventsFromDBAsyncTask(final Context context, final OnLoadEventsFinishedListener listener){
            this.listener = listener;
            this.context = context;
        }


        @Override
        protected Boolean doInBackground(Void... arg0) {
            final List<Event> cachedEvents = new Select().from(Event.class).execute();
            //calculate distance to last seach location, because user could have been moved to another place
            // A fetch that ran before this task has filled the map with fresh events; the cached ones
            // are then left out.
            if(!getLastSearches().isEmpty() && events.isEmpty()){
                final EventSearchParams lastSearch = getLastSearches().get(0);
                for(final Event e : cachedEvents){
                    //calculate the new distance and add the event
                    e.setDistance(LocManager.getDistance(e.getLongitude(), e.getLatitude(),
                            lastSearch.longitude, lastSearch.latitude));
                    // This runs on the background thread, and the map's own locking covers each
                    // put.
                    addWithDuplicateCheck(e);
                }
            }
            return true;
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            // This runs on the main thread after the load. Categories are rebuilt from the merged
            // map before the sorted copy is handed on.
            setCategories();
            listener.onLoadFinished(sortCollection(events.values()));
        }
    }

    /**
     * Async task that replaces the stored events in the DB
     */
    private class SaveToDBAsyncTask extends AsyncTask<Void, Integer, Boolean>{

        private final Context context;
        private final List<Event> events;
        private final OnCallFinishedListener callback;

        public SaveToDBAsyncTask(final Context context, final List<Event> events, final OnCallFinishedListener callback){
            this.context = context;
            this.events = events;
            this.callback = callback;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            final long starttime = System.currentTimeMillis();

            final SharedPreferences config = Config.getConfig(context);

            config.getFloat("last_call_lat", 0);
            config.getFloat("last_call_lon", 0);

            final List<Event> deleteEvents;

            // Every stored row is deleted and then the current events are inserted, in two
            // separate transactions. Between them the table is empty.
            deleteEvents = new Select().from(Event.class).execute();

            //delete old events from DB
            ActiveAndroid.beginTransaction();
            try {
                for (final Event e : deleteEvents) {

                    e.delete();
                }
                ActiveAndroid.setTransactionSuccessful();
            }finally {
                ActiveAndroid.endTransaction();
            }

            //insert events into db
            ActiveAndroid.beginTransaction();
            try{
                for(Event e : events){
                    e.save();
                }
                ActiveAndroid.setTransactionSuccessful();
            }finally{
                ActiveAndroid.endTransaction();
            }
            Log.i(TAG, "saving " + events.size() + " events to db took: " + (System.currentTimeMillis() - starttime));
            // This clears the task's own copy, which shadows the outer field. DataManager's event
            // map is left untouched.
            events.clear();
            return true;
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            // null tells the callback that the call succeeded. The failure path passes a
            // NoInternetException instead.
            callback.onFinish(null);
            eventDataChanged(true);
        }
    }




    /**
     * Async Task to perform the event API call in background
     */
    private class EventAsyncTask extends AsyncTask<EventSearchParams, Integer, Boolean>{

        private final Context context;
        private final OnCallFinishedListener callback;

        public EventAsyncTask(final Context context, final OnCallFinishedListener callback){
            this.context = context;
            this.callback = callback;
        }

        @Override
        protected Boolean doInBackground(final EventSearchParams... params) {
            final long starttime = System.currentTimeMillis();
            // Only the first parameter object is used.
            final EventSearchParams eventParams = params[0];

            final WeltarixManager weltarixManager = WeltarixManager.getInstance(context);

            final List<Event> eventList;

            // A NoInternetException from the token check or from either fetch ends the task with
            // false. The map then stays empty, because getEvents cleared it.
            try {
                final User user = userManager.checkTokens(context);
                //if search function is active then use it
                if (SearchManager.useSearch(context) && !eventParams.query.equals("")) {
                    Log.d(TAG, "use search");
                    eventList = weltarixManager.getEventsForQuery(user, eventParams);
                } else {
                    Log.d(TAG, "use getEvents");
                    eventList = weltarixManager.getEvents(user, eventParams);
                }
            }catch(final NoInternetException e){
                Log.e("Weltarix", "NoInternetException: " + e.getMessage());
                return false;
            }

            //insert event into hash table
            Log.i(TAG, "received events: " + eventList.size());
            for(Event e : eventList){
                addWithDuplicateCheck(e);
            }
            //update last call
            final SharedPreferences config = Config.getConfig(context);
            final SharedPreferences.Editor editor = config.edit();
            // Storing as float keeps about seven significant digits. Near 48 degrees a step is
            // about 0.000004 degrees, which is under half a metre.
            editor.putFloat("last_call_lat", (float) eventParams.latitude);
            editor.putFloat("last_call_lon", (float) eventParams.longitude);
            editor.putLong("last_call", System.currentTimeMillis());
            editor.putLong("last_call_startdate", eventParams.startdate);
            editor.putLong("last_call_enddate", eventParams.enddate);
            // Stores whatever city was set when the task ran, not a value derived from the
            // coordinates.
            editor.putString("last_call_address", currentCity);
            editor.commit();

            // These become the date range that getSearchForPosition applies to a past search. They
            // are written from the background thread.
            startDate.setTimeInMillis(eventParams.startdate);
            endDate.setTimeInMillis(eventParams.enddate);

            Log.i(TAG, "get events took: " + (System.currentTimeMillis() - starttime));
            return true;
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            if(success){
                //set flag that we got Events now
                getEventsFinished.set(true);
                apiCallFinished(true, context, callback);
            }else{
                callback.onFinish(new NoInternetException());
            }
        }
    }
}

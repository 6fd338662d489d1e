/*
 * Resolves a search location into EventSearchParams in the background and hands the finished
 * params to an OnSearchListener. Both public entry points start an EventSearchTask. When a city
 * name is given, its background step geocodes it through the Google Geocoding API and picks the
 * candidate nearest the params' current coordinates. When the city is empty, it reverse-geocodes
 * the coordinates to a city name instead. Back on the UI thread the task stamps the current date,
 * fills a default date range and calls the listener, and the one params object is changed in place
 * along the way.
 */
package com.weltarix.android.api;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.weltarix.android.listener.OnSearchListener;
import com.weltarix.android.models.EventSearchParams;
import com.weltarix.android.utils.LocManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class SearchManager {

    public static final String TAG = "SearchManager";

    /**
     * One geocoder result reduced to what setLocation needs; city and postalCode stay null when
     * the result has no matching component.
     */
    private static class LocationInfo {
        public String city;
        public String postalCode;
        public double latitude, longitude;
        public List<String> components = new ArrayList<String>();
    }

    /**
     * Runs the network lookup off the UI thread; the Boolean result is not read by onPostExecute,
     * so the listener is called whether or not geocoding succeeded.
     */
    private static class EventSearchTask extends AsyncTask<Void, Integer, Boolean> {

        private final Context context;
        private final EventSearchParams eventSearch;
        private final OnSearchListener listener;

        public EventSearchTask(Context context, EventSearchParams eventSearch,
                OnSearchListener listener) {
            this.context = context;
            this.eventSearch = eventSearch;
            this.listener = listener;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            boolean success = true;

            // A non-empty city selects forward geocoding by name; an empty one keeps the
            // coordinates and only looks up a city name for them. The city must not be null here,
            // since equals is called on it.
            if (!eventSearch.city.equals("")) {

                final List<NameValuePair> getParams = new ArrayList<NameValuePair>();

                getParams.add(new BasicNameValuePair("sensor", "true"));
                // Region and language come from the device locale, so a device set to de_DE sends
                // region=de and language=de.
                getParams.add(new BasicNameValuePair("region", Locale.getDefault().getCountry()
                        .toLowerCase()));
                getParams.add(new BasicNameValuePair("language", Locale.getDefault().getLanguage()));
                getParams.add(new BasicNameValuePair("address", eventSearch.city + ""));

                final String json = ConnectionManager.doGetWithUrl(
                        "http://maps.googleapis.com/maps/api/geocode/json", getParams);

                success = setLocation(context, json, eventSearch);

            } else {
                // Reverse geocoding always counts as success; a failed lookup just leaves city as
                // the empty string.
                eventSearch.city = getCity(context, eventSearch.longitude, eventSearch.latitude);
            }

            return success;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // Runs on the UI thread after doInBackground. setDate only fills the range when both
            // bounds are still zero, so a range already set by the caller is kept.
            eventSearch.date = new Date();

            setDate(eventSearch);

            Log.i(TAG, "q: " + eventSearch.query + " city: " + eventSearch.city + " ("
                    + eventSearch.latitude + "," + eventSearch.longitude + ")");

            listener.onSearch(eventSearch);
        }
    }

    /**
     * Starts a search from a typed city name with otherwise default params; the listener receives
     * this new params object.
     */
    public static void getEventSearchParamsForString(Context context, String city,
            OnSearchListener listener) {
        final EventSearchParams eventSearch = new EventSearchParams();
        eventSearch.city = city;

        new EventSearchTask(context, eventSearch, listener).execute();
    }

    /**
     * Uses caller-supplied params, which the task then changes in place; an empty city triggers
     * reverse geocoding from their coordinates.
     */
    public static void getEventSearchParamsForParams(Context context, EventSearchParams eventSearch,
            OnSearchListener listener) {
        new EventSearchTask(context, eventSearch, listener).execute();
    }

    /**
     * Blocking reverse geocode, so call it off the UI thread. Returns the empty string when there
     * is no response, a non-OK status or no locality component.
     */
    public static String getCity(Context context, double longitude, double latitude) {
        String city = "";

        final List<NameValuePair> getParams = new ArrayList<NameValuePair>();

        getParams.add(new BasicNameValuePair("sensor", "true"));
        getParams.add(new BasicNameValuePair("region", Locale.getDefault().getCountry()
                .toLowerCase()));
        getParams.add(new BasicNameValuePair("language", Locale.getDefault().getLanguage()));
        // The geocoder takes latitude first while this method takes longitude first, so longitude
        // 13.4 and latitude 52.5 become latlng=52.5,13.4.
        getParams.add(new BasicNameValuePair("latlng", latitude + "," + longitude));

        final String json = ConnectionManager.doGetWithUrl(
                "http://maps.googleapis.com/maps/api/geocode/json", getParams);

        if (json != null) {
            city = getCity(json);
        }

        return city;
    }

    public static void setDate(EventSearchParams eventParams) {
        // Fills a default window only when neither bound is set: start is today at local midnight
        // and end is ten calendar days later, so a call at 15:30 on day D gives D 00:00 to D+10
        // 00:00. If just one bound is non-zero, both are left as they are.
        if (eventParams.startdate == 0 && eventParams.enddate == 0) {
            final Calendar yesterday = Calendar.getInstance();
            yesterday.setTime(new Date());
            yesterday.set(Calendar.HOUR_OF_DAY, 0);
            yesterday.set(Calendar.MINUTE, 0);
            yesterday.set(Calendar.SECOND, 0);
            yesterday.set(Calendar.MILLISECOND, 0);

            final Calendar lastday = Calendar.getInstance();
            lastday.setTime(yesterday.getTime());
            // Calendar.add on DATE rolls over month and year ends, so the end lands ten days after
            // the start.
            lastday.add(Calendar.DATE, 10);

            eventParams.startdate = yesterday.getTimeInMillis();
            eventParams.enddate = lastday.getTimeInMillis();
        }
    }

    /**
     * Parses a forward-geocode response, keeps usable candidates and writes the nearest one's
     * coordinates and city into eventSearch. Returns false on no response, a non-OK status or
     * malformed JSON, and true otherwise, even when no candidate survives and eventSearch is left
     * unchanged.
     */
    private static boolean setLocation(Context context, String json, EventSearchParams eventSearch) {
        JSONObject object;
        JSONArray results;
        JSONObject result;
        JSONObject geometry;
        JSONObject location;
        JSONArray addressComponents;
        JSONObject addressComponent;
        List<LocationInfo> list = new ArrayList<LocationInfo>();
        LocationInfo locationInfo;

        // no response from the geocoder
        if (json == null) {
            return false;
        }

        try {
            object = new JSONObject(new JSONTokener(json));
            // A missing status field is treated like OK; only an explicit other status aborts.
            if (object.has("status") && !object.getString("status").equals("OK")) {
                return false;
            }
            results = object.getJSONArray("results");

            for (int j = 0; j < results.length(); j++) {
                result = results.getJSONObject(j);
                locationInfo = new LocationInfo();

                geometry = result.getJSONObject("geometry");
                location = geometry.getJSONObject("location");
                locationInfo.latitude = location.getDouble("lat");
                locationInfo.longitude = location.getDouble("lng");

                addressComponents = result.getJSONArray("address_components");
                for (int i = 0; i < addressComponents.length(); i++) {
                    addressComponent = addressComponents.getJSONObject(i);
                    // A component counts as the city only when its types are exactly locality and
                    // political in that order; if several match, the last one wins.
                    if (addressComponent.getJSONArray("types").length() == 2) {
                        if (addressComponent.getJSONArray("types").getString(0)
                                .equals("locality")
                                && addressComponent.getJSONArray("types").getString(1)
                                        .equals("political")) {
                            locationInfo.city = addressComponent.getString("short_name");
                        }
                    }
                    locationInfo.components.add(addressComponent.getString("short_name")
                            .toLowerCase().trim());

                    // A postal code is a component whose only type is postal_code.
                    if (addressComponent.getJSONArray("types").length() == 1) {
                        if (addressComponent.getJSONArray("types").getString(0)
                                .equals("postal_code")) {
                            locationInfo.postalCode = addressComponent
                                    .getString("short_name");
                        }
                    }
                }

                // Because && binds tighter than ||, a candidate is kept when it has a non-empty
                // city, or when it has a non-empty postal code that also occurs in the query text;
                // the query is read only in the second case.
                if ((locationInfo.city != null && !locationInfo.city.equals(""))
                        || (locationInfo.postalCode != null && !locationInfo.postalCode
                                .equals(""))
                        && eventSearch.query.contains(locationInfo.postalCode)) {

                    // A candidate whose city is null takes its postal code as the city name.
                    if (locationInfo.city == null && locationInfo.postalCode != null) {
                        locationInfo.city = locationInfo.postalCode;
                    }

                    list.add(locationInfo);
                }
            }
        } catch (JSONException e) {
            Log.e(TAG, "error while parsing json", e);
            return false;
        }

        // Picks the candidate with the smallest distance from the params' current coordinates. The
        // comparison is strict, so ties keep the earlier result, and a distance at or above the
        // starting bound never selects a candidate.
        int minDistance = 1000000000;
        int distance;
        LocationInfo closest = null;
        for (LocationInfo l : list) {
            Log.d(TAG, "candidate: " + l.city);
            distance = LocManager.getDistance(eventSearch.longitude, eventSearch.latitude,
                    l.longitude, l.latitude);
            if (distance < minDistance) {
                minDistance = distance;
                closest = l;
            }
        }

        if (closest != null) {
            eventSearch.latitude = closest.latitude;
            eventSearch.longitude = closest.longitude;
            eventSearch.city = closest.city;
        }

        return true;
    }

    /**
     * Scans every component of every result and returns the short name of the last
     * locality/political component found. Returns the empty string on a non-OK status, no match or
     * malformed JSON.
     */
    private static String getCity(String json) {
        JSONObject object;
        JSONArray results;
        JSONArray addressComponents;
        JSONObject addressComponent;
        String city = "";

        try {
            object = new JSONObject(new JSONTokener(json));
            if (object.has("status") && !object.getString("status").equals("OK")) {
                city = "";
            } else {
                results = object.getJSONArray("results");
                for (int j = 0; j < results.length(); j++) {
                    addressComponents = results.getJSONObject(j).getJSONArray(
                            "address_components");

                    for (int i = 0; i < addressComponents.length(); i++) {
                        addressComponent = addressComponents.getJSONObject(i);
                        if (addressComponent.getJSONArray("types").length() == 2) {
                            if (addressComponent.getJSONArray("types").getString(0)
                                    .equals("locality")
                                    && addressComponent.getJSONArray("types").getString(1)
                                            .equals("political")) {
                                city = addressComponent.getString("short_name");
                            }
                        }
                    }
                }
            }
        } catch (JSONException e) {
            Log.e(TAG, "error while parsing json", e);
            return "";
        }

        return city;
    }

    /**
     * Always returns true; the context is not read.
     */
    public static boolean useSearch(Context context) {
        return true;
    }
}

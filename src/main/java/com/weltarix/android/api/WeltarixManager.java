/*
 * Wraps each server call in a method that builds query pairs, sends them through ConnectionManager
 * and hands the response to a parser. A null response becomes NoInternetException for the fetch
 * calls and false for the calls that only report success. The provider map is loaded once when the
 * singleton is built. When an event parser throws EventProviderException, the calling method
 * reloads providers from the API and repeats itself only if that added a new one. The
 * load_provider preference links the two paths: getEventProvider sets it on an unknown id and a
 * successful API reload clears it.
 */
package com.weltarix.android.api;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.query.Select;
import com.weltarix.android.R;
import com.weltarix.android.api.parser.ApiLevelParser;
import com.weltarix.android.api.parser.EventParser;
import com.weltarix.android.api.parser.EventProviderParser;
import com.weltarix.android.api.parser.WeltarixAuthParser;
import com.weltarix.android.api.parser.FoursquareParser;
import com.weltarix.android.api.parser.InstagramParser;
import com.weltarix.android.api.parser.UserParser;
import com.weltarix.android.config.Config;
import com.weltarix.android.exceptions.EventProviderException;
import com.weltarix.android.exceptions.NoInternetException;
import com.weltarix.android.models.ApiLevel;
import com.weltarix.android.models.Event;
import com.weltarix.android.models.EventProvider;
import com.weltarix.android.models.EventSearchParams;
import com.weltarix.android.models.User;
import com.weltarix.android.models.Venue;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Singleton facade over the Weltarix HTTP API and third-party venue services. It keeps an
 * in-memory map from provider id to EventProvider, filled from the local database or the API,
 * which the event parsers use to resolve each event's source.
 */
public class WeltarixManager {

    private static final String TAG = "WeltarixManager";

    /**
     * Created on the first getInstance call and kept for the process; the Context passed then is
     * the one used for preferences and resources afterwards.
     */
    private static WeltarixManager instance;

    /**
     * Keyed by provider id; entries are only added or replaced, never removed, so its size can
     * only grow.
     */
    private final Map<Integer, EventProvider> eventProvider = new HashMap<Integer, EventProvider>();

    /**
     * True only while getEventProviderFromDB runs, so getEventProvider does not raise the reload
     * flag during a database load.
     */
    private final AtomicBoolean loadEventProvider = new AtomicBoolean(false);

    private final Context context;

    private WeltarixManager(Context context) {
        this.context = context;

        boolean loadProvider = Config.getConfig(context).getBoolean("load_provider", false);

        // The map is always empty at construction, so the database load always runs. The API is
        // asked as well when the database yields nothing or the load_provider preference requests
        // a fresh list.
        if (eventProvider.isEmpty() || loadProvider) {
            getEventProviderFromDB();

            if (eventProvider.isEmpty() || loadProvider) {
                Log.w(TAG, "Could not load eventprovider from db");
                getEventProviderFromApi();
            }
        }
    }

    /**
     * Synchronized so that concurrent first calls build one instance; construction may hit the
     * database and the network, so the first call can block.
     */
    public synchronized static WeltarixManager getInstance(Context context) {
        if (instance == null) {
            instance = new WeltarixManager(context);
        }
        return instance;
    }

    /**
     * Returns whether the reload added a provider that was not known before. Only then does a
     * call that met an unknown provider ask again; otherwise it fails as if there were no answer.
     */
    private boolean getEventProviderFromApi() {
        // Size before the reload. put replaces providers whose ids are already known, so only new
        // ids raise the count: with 5 known, a response with those 5 plus one more gives 6 > 5 and
        // true, while the same 5 again gives false.
        int knownProviders = eventProvider.size();
        Log.i(TAG, "loading eventprovider from api");
        String json = ConnectionManager.doGet("getEventProvider", null, true);

        if (json == null) {
            Log.e(TAG, "could not get EventProvider");
        } else {
            List<EventProvider> provider = EventProviderParser.parseEventProviders(json);

            for (EventProvider p : provider) {
                Log.i(TAG, p.getName() + ", " + p.getImage());
                eventProvider.put(p.getProviderId(), p);
            }
            // The parsed list is stored in the database so a later construction finds it there.
            saveEventProviderToDB(provider);

            // Creates the directory at Config.BASEURL_IMAGES, with its parents, when it is
            // missing.
            File directory = new File(Config.BASEURL_IMAGES);
            if (!directory.exists()) {
                directory.mkdirs();
            }

            SharedPreferences.Editor editor = Config.getConfig(context).edit();
            // A successful reload clears the request raised by getEventProvider.
            editor.putBoolean("load_provider", false);
            editor.commit();
        }
        return eventProvider.size() > knownProviders;
    }

    private void saveEventProviderToDB(List<EventProvider> provider) {
        // All saves share one transaction; endTransaction in finally commits only when
        // setTransactionSuccessful was reached, so an exception during any save rolls back the
        // whole batch.
        ActiveAndroid.beginTransaction();
        try {
            for (EventProvider p : provider) {
                p.save();
            }

            ActiveAndroid.setTransactionSuccessful();
        } finally {
            ActiveAndroid.endTransaction();
        }
    }

    private void getEventProviderFromDB() {
        loadEventProvider.set(true);

        // Loads every stored provider; ids already in the map are replaced.
        List<EventProvider> provider = new Select().from(EventProvider.class).execute();
        for (EventProvider p : provider) {
            eventProvider.put(p.getProviderId(), p);
        }

        loadEventProvider.set(false);
    }

    public List<Event> getEvents(User user, EventSearchParams params) {
        return getEventsFromApi(user, params);
    }

    public List<Event> getEventsForQuery(User user, EventSearchParams params) {
        return getEventsForQueryFromApi(user, params);
    }

    /**
     * Returns null rather than throwing when no token is given, so callers must handle null.
     */
    public List<Event> getFBEvents(double longitude, double latitude, String token) {
        if (token == null) {
            return null;
        } else {
            return getFBEventsFromApi(longitude, latitude, token);
        }
    }

    public Event getEvent(User user, long id, int src, String url) {
        return getEventFromApi(user, id, src, url);
    }

    /**
     * Any non-null response counts as success and its content is not inspected; an empty Facebook
     * token is left out.
     */
    public Boolean recommendEvent(User user, long id, int src, String token) {
        final List<NameValuePair> params = new ArrayList<NameValuePair>();

        params.add(new BasicNameValuePair("userId", user.getUserId() + ""));
        params.add(new BasicNameValuePair("eventId", id + ""));
        params.add(new BasicNameValuePair("sourceId", src + ""));

        if (token != null && !token.equals("")) {
            params.add(new BasicNameValuePair("fbtoken", token));
        }

        String json = ConnectionManager.doGet("recommendEvent", params, true);
        return json == null ? false : true;
    }

    public Boolean suggestEventProvider(User user, String mail, String url) {
        final List<NameValuePair> params = new ArrayList<NameValuePair>();

        params.add(new BasicNameValuePair("userId", user.getUserId() + ""));
        // mail must not be null; an empty address is omitted from the request.
        if (!mail.equals("")) {
            params.add(new BasicNameValuePair("email", mail + ""));
        }
        params.add(new BasicNameValuePair("url", url + ""));
        String json = ConnectionManager.doGet("suggestEventProvider", params, true);
        return json == null ? false : true;
    }

    public Boolean shareEvent(long id, int src) {
        final List<NameValuePair> params = new ArrayList<NameValuePair>();

        params.add(new BasicNameValuePair("eventId", id + ""));
        params.add(new BasicNameValuePair("sourceId", src + ""));
        String json = ConnectionManager.doGet("shareEvent", params, true);
        return json == null ? false : true;
    }

    /**
     * Zero start or end dates are left out rather than sent, and the Facebook token is sent only
     * when non-empty.
     */
    private List<Event> getEventsFromApi(User user, EventSearchParams params) {
        final List<NameValuePair> pairs = new ArrayList<NameValuePair>();

        pairs.add(new BasicNameValuePair("latitude", params.latitude + ""));
        pairs.add(new BasicNameValuePair("longitude", params.longitude + ""));
        pairs.add(new BasicNameValuePair("categories", "true"));
        pairs.add(new BasicNameValuePair("thumbs", "true"));

        if (params.startdate != 0) {
            pairs.add(new BasicNameValuePair("startdate", params.startdate + ""));
        }
        if (params.enddate != 0) {
            pairs.add(new BasicNameValuePair("enddate", params.enddate + ""));
        }

        if (user.getWeltarixToken() != null) {
            pairs.add(new BasicNameValuePair("access_token", user.getWeltarixToken()));
        }
        if (user.getFacebookToken() != null && !user.getFacebookToken().equals("")) {
            pairs.add(new BasicNameValuePair("fbtoken", user.getFacebookToken()));
        }

        String json = ConnectionManager.doGet("getEvents", pairs, true);

        if (json == null) {
            throw new NoInternetException();
        } else {
            List<Event> list = new ArrayList<Event>();
            try {
                list.addAll(EventParser.parseEvents(eventProvider, params.longitude, params.latitude, json));
            } catch (EventProviderException e) {
                // The parser met a provider id missing from the map. The method reloads providers
                // and calls itself only if the reload added one. Since the map only grows and each
                // retry needs a new id, the retries end once a reload adds nothing, which raises
                // NoInternetException.
                if (!getEventProviderFromApi()) {
                    throw new NoInternetException();
                }
                list = getEventsFromApi(user, params);
            }

            return list;
        }
    }

    /**
     * Differs from getEventsFromApi by calling the search endpoint with the query text in q, by
     * not asking for thumbs, and by adding access_token without a null check.
     */
    private List<Event> getEventsForQueryFromApi(User user, EventSearchParams params) {
        final List<NameValuePair> pairs = new ArrayList<NameValuePair>();

        pairs.add(new BasicNameValuePair("latitude", params.latitude + ""));
        pairs.add(new BasicNameValuePair("longitude", params.longitude + ""));
        pairs.add(new BasicNameValuePair("categories", "true"));

        if (params.startdate != 0) {
            pairs.add(new BasicNameValuePair("startdate", params.startdate + ""));
        }
        if (params.enddate != 0) {
            pairs.add(new BasicNameValuePair("enddate", params.enddate + ""));
        }

        if (user.getFacebookToken() != null && !user.getFacebookToken().equals("")) {
            pairs.add(new BasicNameValuePair("fbtoken", user.getFacebookToken()));
        }
        pairs.add(new BasicNameValuePair("access_token", user.getWeltarixToken()));
        pairs.add(new BasicNameValuePair("q", params.query));

        String json = ConnectionManager.doGet("search", pairs, true);

        if (json == null) {
            throw new NoInternetException();
        } else {
            List<Event> list = new ArrayList<Event>();
            try {
                list.addAll(EventParser.parseEvents(eventProvider, params.longitude, params.latitude, json));
            } catch (EventProviderException e) {
                // Same reload-and-retry rule as in getEventsFromApi.
                if (!getEventProviderFromApi()) {
                    throw new NoInternetException();
                }
                list = getEventsForQueryFromApi(user, params);
            }

            return list;
        }
    }

    /**
     * Sends only the token; the coordinates are passed to the parser, not the request.
     */
    private List<Event> getFBEventsFromApi(double longitude, double latitude, String token) {
        final List<NameValuePair> params = new ArrayList<NameValuePair>();

        params.add(new BasicNameValuePair("fbtoken", token));
        String json = ConnectionManager.doGet("getFacebookEvents", params, true);

        if (json == null) {
            throw new NoInternetException();
        } else {
            List<Event> list;
            try {
                list = EventParser.parseEvents(eventProvider, longitude, latitude, json);
            } catch (EventProviderException e) {
                // Same reload-and-retry rule as in getEventsFromApi.
                if (!getEventProviderFromApi()) {
                    throw new NoInternetException();
                }
                list = getFBEventsFromApi(longitude, latitude, token);
            }

            return list;
        }
    }

    /**
     * A zero id or source and a null url are left out, so the request carries only the identifiers
     * given. The Facebook token is sent whenever it is non-null, even if empty.
     */
    private Event getEventFromApi(User user, long id, int src, String url) {
        Event event;

        final List<NameValuePair> params = new ArrayList<NameValuePair>();

        if (id != 0) {
            params.add(new BasicNameValuePair("id", id + ""));
        }
        if (src != 0) {
            params.add(new BasicNameValuePair("src", src + ""));
        }
        if (url != null) {
            params.add(new BasicNameValuePair("url", url));
        }
        params.add(new BasicNameValuePair("categories", "true"));
        params.add(new BasicNameValuePair("thumbs", "true"));
        params.add(new BasicNameValuePair("images", "true"));

        if (user.getFacebookToken() != null) {
            params.add(new BasicNameValuePair("fbtoken", user.getFacebookToken()));
        }
        if (user.getWeltarixToken() != null) {
            params.add(new BasicNameValuePair("access_token", user.getWeltarixToken()));
        }

        String json = ConnectionManager.doGet("getEventDetail", params, true);

        if (json == null) {
            throw new NoInternetException();
        } else {
            try {
                event = EventParser.parseEventDetail(eventProvider, json);
            } catch (EventProviderException e) {
                // Same reload-and-retry rule as in getEventsFromApi.
                if (!getEventProviderFromApi()) {
                    throw new NoInternetException();
                }
                event = getEventFromApi(user, id, src, url);
            }

            return event;
        }
    }

    /**
     * With a null user no parameters are sent and the parser receives null; a user id of zero or
     * below is left out.
     */
    public User getUser(User user) {
        final List<NameValuePair> params = new ArrayList<NameValuePair>();

        if (user != null) {
            if (user.getUserId() > 0) {
                params.add(new BasicNameValuePair("id", user.getUserId() + ""));
            }
            if (user.getFacebookToken() != null) {
                params.add(new BasicNameValuePair("fbtoken", user.getFacebookToken() + ""));
            }
        }
        String json = ConnectionManager.doGet("getUser", params, true);

        if (json == null) {
            throw new NoInternetException();
        } else {
            return UserParser.parseUser(user, json);
        }
    }

    /**
     * Returns a placeholder for unknown ids instead of null: id -1 and the localized unknown name.
     * The placeholder is not put into the map, so each such lookup builds a new one and, outside a
     * database load, raises load_provider again.
     */
    public EventProvider getEventProvider(int id) {
        EventProvider p;

        if (eventProvider.containsKey(id)) {
            p = eventProvider.get(id);
        } else {
            if (!loadEventProvider.get()) {
                SharedPreferences.Editor editor = Config.getConfig(context).edit();
                editor.putBoolean("load_provider", true);
                editor.commit();
            }

            p = new EventProvider();
            p.setId(-1);
            p.setName(context.getResources().getString(R.string.unknown));
        }

        return p;
    }

    /**
     * Sends no parameters; a null response throws NoInternetException, otherwise the parsed
     * ApiLevel is returned.
     */
    public ApiLevel getApiLevel() {
        final List<NameValuePair> params = new ArrayList<NameValuePair>();

        String json = ConnectionManager.doGet("api.level", params, false, false);
        if (json == null) {
            throw new NoInternetException();
        } else {
            return ApiLevelParser.parseApiLevel(json);
        }
    }

    /**
     * mail must not be null; an empty address is left out. Returns true for any non-null response.
     */
    public boolean sendFeedback(User user, String text, String mail) {
        final List<NameValuePair> params = new ArrayList<NameValuePair>();

        params.add(new BasicNameValuePair("userId", user.getUserId() + ""));
        params.add(new BasicNameValuePair("text", text + ""));
        if (!mail.equals("")) {
            params.add(new BasicNameValuePair("email", mail + ""));
        }
        String json = ConnectionManager.doGet("feedback", params, true);
        return json == null ? false : true;
    }

    /**
     * Uses the OAuth 2 password grant with the user id as username, posted to the token endpoint.
     * The parser writes the result into the given user, which is returned.
     */
    public User getWeltarixAuth(User user) {
        final List<NameValuePair> params = new ArrayList<NameValuePair>();

        params.add(new BasicNameValuePair("client_secret", "YOUR_CLIENT_SECRET"));
        params.add(new BasicNameValuePair("client_id", "1"));
        params.add(new BasicNameValuePair("username", user.getUserId() + ""));
        params.add(new BasicNameValuePair("password", user.getPassword()));
        params.add(new BasicNameValuePair("grant_type", "password"));
        String json = ConnectionManager.doPost("token", params, false, true);

        if (json == null) {
            throw new NoInternetException();
        } else {

            Log.d(TAG, "token received");
            return WeltarixAuthParser.parseAuth(json, user);
        }
    }

    /**
     * Same token endpoint with the refresh_token grant, trading the stored refresh token for new
     * tokens.
     */
    public User refreshWeltarixAuth(User user) {
        final List<NameValuePair> params = new ArrayList<NameValuePair>();

        params.add(new BasicNameValuePair("client_secret", "YOUR_CLIENT_SECRET"));
        params.add(new BasicNameValuePair("client_id", "1"));
        params.add(new BasicNameValuePair("refresh_token", user.getWeltarixRefreshToken()));
        params.add(new BasicNameValuePair("grant_type", "refresh_token"));
        String json = ConnectionManager.doPost("token", params, false, true);

        if (json == null) {
            throw new NoInternetException();
        } else {

            Log.d(TAG, "refresh received");
            return WeltarixAuthParser.parseAuth(json, user);
        }
    }

    /**
     * Returns null when the event has no Foursquare id. Otherwise makes three or four requests in
     * order: Foursquare photos, Foursquare tips, an Instagram location lookup by Foursquare id
     * and, only when that yields an Instagram id, that location's recent Instagram media. Any null
     * response throws NoInternetException and the partly filled venue is dropped.
     */
    public Venue getVenueForEvent(Event event) {
        String json;
        Venue v = new Venue();

        if (event.getFoursquareId().equals("")) {
            v = null;
        } else {
            v.setFoursquareId(event.getFoursquareId());
            if (v.getFoursquareId().equals("")) {
                v = null;
            } else {
                final String fsPhotoUrl = String
                        .format(
                                "https://api.foursquare.com/v2/venues/%s/photos?v=20130203&limit=10&group=venue&client_id="
                                        + "YOUR_FOURSQUARE_CLIENT_ID"
                                        + "&client_secret="
                                        + "YOUR_FOURSQUARE_CLIENT_SECRET", v.getFoursquareId());
                json = ConnectionManager.doGetWithUrl(fsPhotoUrl);
                if (json == null) {
                    throw new NoInternetException();
                }
                // Foursquare images come first; Instagram images are appended to the same list
                // later.
                v.getImages().addAll(FoursquareParser.parseImages(json));

                final String fsTipUrl = String
                        .format(
                                "https://api.foursquare.com/v2/venues/%s/tips?v=20130203&client_id="
                                        + "YOUR_FOURSQUARE_CLIENT_ID"
                                        + "&client_secret="
                                        + "YOUR_FOURSQUARE_CLIENT_SECRET", v.getFoursquareId());
                json = ConnectionManager.doGetWithUrl(fsTipUrl);
                if (json == null) {
                    throw new NoInternetException();
                }
                v.getTips().addAll(FoursquareParser.parseTips(context, json));

                final String igVenueUrl = String
                        .format(
                                "https://api.instagram.com/v1/locations/search?foursquare_v2_id=%s&access_token="
                                        + "YOUR_INSTAGRAM_ACCESS_TOKEN", v.getFoursquareId());
                json = ConnectionManager.doGetWithUrl(igVenueUrl);
                if (json == null) {
                    throw new NoInternetException();
                }
                // The parser sets the Instagram id on the venue itself, and that id decides
                // whether the fourth request is made.
                InstagramParser.parseVenue(json, v);

                if (v.getInstagramId() != null && !v.getInstagramId().equals("")) {
                    final String igPhotoUrl = String
                            .format(
                                    "https://api.instagram.com/v1/locations/%s/media/recent?access_token="
                                            + "YOUR_INSTAGRAM_ACCESS_TOKEN", v.getInstagramId());
                    json = ConnectionManager.doGetWithUrl(igPhotoUrl);
                    if (json == null) {
                        throw new NoInternetException();
                    }
                    v.getImages().addAll(InstagramParser.parseImages(json));
                }
            }

        }

        return v;
    }
}

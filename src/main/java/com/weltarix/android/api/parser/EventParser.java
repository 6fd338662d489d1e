/*
 * Turns server JSON into Event objects: an array of events, a single event, or a detail response
 * that nests the event under "event" next to an optional "venue". Each event's "src" must be a key
 * of the provider map, which also supplies the tickets flag; otherwise EventProviderException
 * leaves the public methods uncaught. A JSONException is printed and the partial result returned,
 * the list built so far or null for a single event. Distance to the caller is set only when both
 * given coordinates are non-zero.
 */
package com.weltarix.android.api.parser;

import android.text.Html;
import android.util.Log;

import com.weltarix.android.exceptions.EventProviderException;
import com.weltarix.android.models.Event;
import com.weltarix.android.models.EventProvider;
import com.weltarix.android.models.Friend;
import com.weltarix.android.utils.LocManager;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class EventParser {
	private static final String TAG = "EventParser";
	
	public static List<Event> parseEvents(Map<Integer,EventProvider> eventProvider, double longitude, double latitude, String content) throws EventProviderException{
		List<Event> events = new ArrayList<Event>();
		JSONArray eventsFeed;
		try {
			eventsFeed = new JSONArray(new JSONTokener(content));
			
			JSONObject eventData;
			Event event;
			// A JSONException on any element ends the loop but keeps the events already added; an
			// EventProviderException aborts the whole call and no list is returned.
			for(int i = 0; i < eventsFeed.length(); i++){
				eventData = ((JSONObject)eventsFeed.get(i));
				event = parseSingleEvent(eventProvider, longitude, latitude, eventData);
				events.add(event);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return events;
	}
	
	public static Event parseEventDetail(Map<Integer,EventProvider> eventProvider, String content) throws EventProviderException{
		Event event = null;
		JSONObject eventFeed;
		try {
			eventFeed = new JSONObject(new JSONTokener(content));
			
			// Passing 0.0 for both coordinates means detail and single events never get a distance
			// computed here.
			event = parseSingleDetailEvent(eventProvider, 0.0, 0.0, eventFeed);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return event;
	}
	
	public static Event parseEvent(Map<Integer,EventProvider> eventProvider, String content) throws EventProviderException{
		Event event = null;
		JSONObject eventFeed;
		try {
			eventFeed = new JSONObject(new JSONTokener(content));
			
			event = parseSingleEvent(eventProvider, 0.0, 0.0, eventFeed);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return event;
	}

	private static Event parseSingleEvent(Map<Integer,EventProvider> eventProvider, double longitude, double latitude, JSONObject eventData) throws JSONException, EventProviderException{
		JSONArray eventDataArray;
		Event event = new Event();
		// id and src arrive as strings and are parsed to numbers; a non-numeric value raises
		// NumberFormatException, which nothing in this class catches, while a missing key raises
		// JSONException.
		event.setId(Long.parseLong(eventData.getString("id")));
		// fromHtml turns markup and entities into plain text, so "&amp;" becomes "&".
		event.setName(Html.fromHtml(eventData.getString("name")).toString());
		event.setSource(Integer.parseInt(eventData.getString("src")));
		
		// An event from a provider absent in the map rejects the whole response rather than just
		// this event.
		if(!eventProvider.containsKey(event.getSource())){
			throw new EventProviderException();
		}
		
		
		if(eventProvider.containsKey(event.getSource())){
			event.setTickets(eventProvider.get(event.getSource()).hasTickets());
		}
		
		
		if(eventData.has("tUrl"))
			event.setThumbUrl(eventData.getString("tUrl"));
		if(eventData.has("iUrl"))
			event.setImageUrl(eventData.getString("iUrl"));
		
		if(eventData.has("desc"))
			event.setDescription(eventData.getString("desc"));
		if(eventData.has("loc"))
			event.setLocation(eventData.getString("loc"));
		
		// Only the presence of "p" and "f" matters; their values are never read, so even false
		// sets the flag.
		if(eventData.has("p"))
			event.setPhantastic(true);
		if(eventData.has("f"))
			event.setFeatured(true);
		
		if(eventData.has("c")){
			eventDataArray = eventData.getJSONArray("c");
			for(int j = 0; j < eventDataArray.length(); j++)
				event.getCategories().add(eventDataArray.getString(j));
		}
		
		// lon and lat are required; getDouble throws JSONException when either is missing,
		// dropping this event and, in parseEvents, all later ones.
		event.setLongitude(eventData.getDouble("lon"));
		event.setLatitude(eventData.getDouble("lat"));
		// A caller located exactly on the equator or the prime meridian passes a zero coordinate
		// and gets no distance.
		if(longitude != 0.0 && latitude != 0.0)
			event.setDistance(LocManager.getDistance(event.getLongitude(), event.getLatitude(), longitude, latitude));
		
		if(eventData.has("url"))
			event.setUrl(eventData.getString("url"));
		if(eventData.has("det"))
			event.setDetail(eventData.getBoolean("det"));
		if(eventData.has("i"))
			event.setInvited(eventData.getBoolean("i"));
		if(eventData.has("r"))
			event.setPhantasticCount(eventData.getInt("r"));
		
		try{
			// The date is epoch milliseconds sent as a string; a non-numeric value is only logged
			// and leaves the date unset, but a missing "date" key throws JSONException, which this
			// catch does not cover.
			event.setDate(new Date(Long.parseLong(eventData.getString("date"))));
		}catch(NumberFormatException e){
			Log.e(TAG, "could not parse date");
		}
		
		
		// A non-empty or even empty "friends" array marks the event as phantastic; each friend
		// field is optional.
		if(eventData.has("friends")) {
			event.setPhantastic(true);
			eventDataArray = eventData.getJSONArray("friends");
			for(int f = 0; f < eventDataArray.length(); f++){
				Friend friend = new Friend();
				JSONObject friendData = (JSONObject)eventDataArray.get(f);
				
				if(friendData.has("userId"))
					friend.setFriendId(friendData.getLong("userId"));
				if(friendData.has("firstName"))
					friend.setFirstname(friendData.getString("firstName"));
				if(friendData.has("lastName"))
					friend.setLastname(friendData.getString("lastName"));				
				event.getFriends().add(friend);
			}
		}
		
		return event;
	}

	private static Event parseSingleDetailEvent(Map<Integer,EventProvider> eventProvider, double longitude, double latitude, JSONObject eventData) throws JSONException, EventProviderException{
		JSONArray eventDataArray;
		Event event = new Event();
		
		// Without an "event" object the returned Event keeps its defaults apart from what the
		// venue block below sets.
		if(eventData.has("event")){
			JSONObject eventDetailData = eventData.getJSONObject("event");
			
			event.setId(Long.parseLong(eventDetailData.getString("id")));
			event.setName(Html.fromHtml(eventDetailData.getString("name")).toString());
			event.setSource(Integer.parseInt(eventDetailData.getString("src")));
			
			if(!eventProvider.containsKey(event.getSource())){
				throw new EventProviderException();
			}
			
			event.setTickets(eventProvider.get(event.getSource()).hasTickets());
			
			if(eventDetailData.has("tUrl"))
				event.setThumbUrl(eventDetailData.getString("tUrl"));
			if(eventDetailData.has("iUrl"))
				event.setImageUrl(eventDetailData.getString("iUrl"));
			
			if(eventDetailData.has("desc"))
				event.setDescription(eventDetailData.getString("desc"));
			if(eventDetailData.has("loc"))
				event.setLocation(eventDetailData.getString("loc"));
			
			if(eventDetailData.has("p"))
				event.setPhantastic(true);
			if(eventDetailData.has("f"))
				event.setFeatured(true);
			
			if(eventDetailData.has("c")){
				eventDataArray = eventDetailData.getJSONArray("c");
				for(int j = 0; j < eventDataArray.length(); j++)
					event.getCategories().add(eventDataArray.getString(j));
			}
			
			event.setLongitude(eventDetailData.getDouble("lon"));
			event.setLatitude(eventDetailData.getDouble("lat"));
			if(longitude != 0.0 && latitude != 0.0)
				event.setDistance(LocManager.getDistance(event.getLongitude(), event.getLatitude(), longitude, latitude));
			
			if(eventDetailData.has("url"))
				event.setUrl(eventDetailData.getString("url"));
			if(eventDetailData.has("det"))
				event.setDetail(eventDetailData.getBoolean("det"));
			if(eventDetailData.has("r"))
				event.setPhantasticCount(eventDetailData.getInt("r"));
			
			try{
				event.setDate(new Date(Long.parseLong(eventDetailData.getString("date"))));
			}catch(NumberFormatException e){
				Log.e(TAG, "could not parse date");
			}
			
			
			if(eventDetailData.has("friends")) {
				event.setPhantastic(true);
				eventDataArray = eventDetailData.getJSONArray("friends");
				for(int f = 0; f < eventDataArray.length(); f++){
					Friend friend = new Friend();
					JSONObject friendData = (JSONObject)eventDataArray.get(f);
					
					if(friendData.has("userId"))
						friend.setFriendId(friendData.getLong("userId"));
					if(friendData.has("firstName"))
						friend.setFirstname(friendData.getString("firstName"));
					if(friendData.has("lastName"))
						friend.setLastname(friendData.getString("lastName"));				
					event.getFriends().add(friend);
				}
			}
		}
		
		// Venue coordinates override the event's own only when both lon and lat are present, and
		// the distance is recomputed from them.
		if(eventData.has("venue")){
			JSONObject venueData = eventData.getJSONObject("venue");
			
			if(venueData.has("foursquareId")){
				String fqId = venueData.getString("foursquareId");
				// The literal "ERROR" is treated as no Foursquare id and leaves the field unset.
				if(!fqId.equals("ERROR"))
					event.setFoursquareId(fqId);
			}
			
			if(venueData.has("lon") && venueData.has("lat")){
				event.setLongitude(venueData.getDouble("lon"));
				event.setLatitude(venueData.getDouble("lat"));
				if(longitude != 0.0 && latitude != 0.0)
					event.setDistance(LocManager.getDistance(event.getLongitude(), event.getLatitude(), longitude, latitude));
			}
		}
		
		
		return event;
	}
	
}

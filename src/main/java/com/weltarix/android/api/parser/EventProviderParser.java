/*
 * Parses a JSON array of event providers into EventProvider objects; id and name are required,
 * thumbImage, image and hasTickets optional. The tickets flag set here is what EventParser copies
 * onto events via the provider map. A JSONException is printed and the providers parsed so far are
 * returned.
 */
package com.weltarix.android.api.parser;

import android.text.Html;

import com.weltarix.android.models.EventProvider;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class EventProviderParser {
	@SuppressWarnings("unused")
	private static final String TAG = "EventProviderParser";
	
	public static List<EventProvider> parseEventProviders(String content){
		List<EventProvider> eventProvider = new ArrayList<EventProvider>();
		JSONArray eventProviderFeed;
		try {
			eventProviderFeed = new JSONArray(new JSONTokener(content));
			
			JSONObject eventData;
			EventProvider ep;
			for(int i = 0; i < eventProviderFeed.length(); i++){
				eventData = ((JSONObject)eventProviderFeed.get(i));
				// A provider missing id or name throws, ending the loop while keeping earlier
				// providers.
				ep = parseSingleEventProvider(eventData);
				eventProvider.add(ep);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return eventProvider;
	}
	
	private static EventProvider parseSingleEventProvider(JSONObject eventProviderData) throws JSONException{
		EventProvider eventProvider = new EventProvider();
		
		eventProvider.setId(eventProviderData.getInt("id"));
		eventProvider.setName(Html.fromHtml(eventProviderData.getString("name")).toString());
		
		if(eventProviderData.has("thumbImage"))
			eventProvider.setThumbImage(eventProviderData.getString("thumbImage"));
		if(eventProviderData.has("image"))
			eventProvider.setImage(eventProviderData.getString("image"));
		// Without hasTickets the EventProvider default applies.
		if(eventProviderData.has("hasTickets"))
			eventProvider.setTickets(eventProviderData.getBoolean("hasTickets"));
		
		return eventProvider;
	}
}

/*
 * Reads JSON with a top-level "data" array. parseVenue stores the id of the first entry as the
 * venue's Instagram id; parseImages maps each entry's "images" object to thumbnail, low and
 * standard resolution URLs. A JSONException is logged and the images built so far are returned.
 */
package com.weltarix.android.api.parser;

import android.util.Log;

import com.weltarix.android.models.InstagramImage;
import com.weltarix.android.models.Venue;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InstagramParser {
	private static final String TAG = "InstagramParser";
	
	public static void parseVenue(String content, Venue venue){
		
		try{
			JSONObject rootJson = new JSONObject(content);
			if(rootJson.has("data")){
				JSONArray rootArray = rootJson.getJSONArray("data");
				if(rootArray.length() > 0){
					// Only the first entry is used; later matches are ignored.
					JSONObject venueJson = rootArray.getJSONObject(0);
					if(venueJson.has("id"))
						venue.setInstagramId(venueJson.getString("id"));
				}
			}
			
		} catch (JSONException e) {
			Log.e(TAG, "could not parse json", e);
		}
	}
	
	
	public static List<InstagramImage> parseImages(String content){
		List<InstagramImage> images = new ArrayList<InstagramImage>();
		try{
			JSONObject rootJson = new JSONObject(content);
			if(rootJson.has("data")){
				JSONArray dataArray = rootJson.getJSONArray("data");
				if(dataArray.length() > 0){
					for(int i = 0; i < dataArray.length(); i++){
						JSONObject dataObject = dataArray.getJSONObject(i);
						
						InstagramImage image = new InstagramImage();
						
						if(dataObject.has("id"))
							image.setId(dataObject.getString("id"));
						
						if(dataObject.has("images")){
							JSONObject imageObject = dataObject.getJSONObject("images");
							
							if(imageObject.has("low_resolution")){
								JSONObject lowImg = imageObject.getJSONObject("low_resolution");
								// Each present size object must carry "url"; a missing one throws
								// and stops the loop, keeping earlier images.
								image.setLowUrl(lowImg.getString("url"));
							}
							if(imageObject.has("thumbnail")){
								JSONObject thumbnailImg = imageObject.getJSONObject("thumbnail");
								image.setThumbUrl(thumbnailImg.getString("url"));
							}
							if(imageObject.has("standard_resolution")){
								JSONObject standardImg = imageObject.getJSONObject("standard_resolution");
								image.setStandardUrl(standardImg.getString("url"));
							}
						}
						
						images.add(image);
					}
				}
			}
			
		} catch (JSONException e) {
			Log.e(TAG, "could not parse json", e);
		}
		
		return images;
	}
}

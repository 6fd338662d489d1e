/*
 * Reads JSON whose payload sits under a "response" object. parseVenue picks from the "venues"
 * array the entry with the highest check-in count and copies its name, id and tip count into the
 * Venue passed in; parseTips builds FoursquareTip objects with a sized user photo URL; parseImages
 * builds InstagramImage objects from photo prefix and suffix. Each method logs a JSONException and
 * keeps whatever it built before it.
 */
package com.weltarix.android.api.parser;

import android.content.Context;
import android.util.Log;

import com.weltarix.android.models.FoursquareTip;
import com.weltarix.android.models.InstagramImage;
import com.weltarix.android.models.Venue;
import com.weltarix.android.utils.CommonUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FoursquareParser {
	private static final String TAG = "FoursquareParser";
	
	public static void parseVenue(String content, Venue venue){
		
		try{
			JSONObject rootJson = new JSONObject(content);
			if(rootJson.has("response")){
				JSONObject responseJson = rootJson.getJSONObject("response");
				if(responseJson.has("venues")){
					JSONArray venuesJson = responseJson.getJSONArray("venues");
					if(venuesJson.length() > 0){
						// Starting at -1 lets a venue with zero check-ins still win; the strict
						// comparison keeps the first of equal counts, so counts 5, 9, 9 select the
						// second venue.
						int maxCheckins = -1;
						int currentCheckins = 0;
						JSONObject favVenue = null;
						for(int i = 0; i < venuesJson.length(); i++){
							JSONObject singleVenue = venuesJson.getJSONObject(i);
							if(singleVenue.has("stats")){
								JSONObject stats = singleVenue.getJSONObject("stats");
								if(stats.has("checkinsCount")){
									currentCheckins= stats.getInt("checkinsCount");
									if(currentCheckins > maxCheckins){
										maxCheckins = currentCheckins;
										favVenue = singleVenue;
									}
								}
							}
						}
						
						// No venue with a check-in count leaves the venue as it is.
						if(favVenue == null)
							return;
						if(favVenue.has("name"))
							venue.setName(favVenue.getString("name"));
						if(favVenue.has("id"))
							venue.setFoursquareId(favVenue.getString("id"));
						if(favVenue.has("stats")){
							// A stats object without tipCount throws here, after name and id are
							// already set on the venue.
							venue.setTipCount(favVenue.getJSONObject("stats").getInt("tipCount"));
						}
					}
				}
			}
		} catch (JSONException e) {
			Log.e(TAG, "could not parse json", e);
		}
	}
	
	
	public static List<FoursquareTip> parseTips(Context context, String content){
		List<FoursquareTip> foursquareTips = new ArrayList<FoursquareTip>();
		try{
			JSONObject rootJson = new JSONObject(content);
			if(rootJson.has("response")){
				JSONObject responseJson = rootJson.getJSONObject("response");
				if(responseJson.has("tips")){
					JSONObject tipsJson = responseJson.getJSONObject("tips");
					if(tipsJson.has("items")){
						JSONArray itemsJson = tipsJson.getJSONArray("items");
						for(int i = 0; i < itemsJson.length(); i++){
							FoursquareTip tip = new FoursquareTip();
							
							JSONObject tipJson = itemsJson.getJSONObject(i);
							if(tipJson.has("id"))
								tip.setId(tipJson.getString("id"));
							if(tipJson.has("text"))
								tip.setText(tipJson.getString("text"));
							if(tipJson.has("likes") && tipJson.getJSONObject("likes").has("count")){
								tip.setLikeCount(tipJson.getJSONObject("likes").getInt("count"));
							}
							
							if(tipJson.has("user")){
								JSONObject userJson = tipJson.getJSONObject("user");
								if(userJson.has("firstName"))
									tip.setFirstname(userJson.getString("firstName"));
								if(userJson.has("lastName"))
									tip.setLastname(userJson.getString("lastName"));
								if(userJson.has("photo")){
									String photoUrl = "";
									// The 48 dp avatar size is converted to pixels and truncated
									// to int; if that yields 96, the URL becomes prefix + "96x96"
									// + suffix.
									int dimensionDPI = (int)CommonUtils.getPixelForDPI(context, 48);
									// photo must contain prefix and suffix; a missing one throws,
									// ending the loop and returning only the tips before it.
									photoUrl += userJson.getJSONObject("photo").getString("prefix");
									photoUrl += dimensionDPI+"x"+dimensionDPI;
									photoUrl += userJson.getJSONObject("photo").getString("suffix");
									tip.setPhotoUrl(photoUrl);
								}
							}
							
							foursquareTips.add(tip);
						}
					}
				}
			}
		} catch (JSONException e) {
			Log.e(TAG, "could not parse json", e);
		}
		
		return foursquareTips;
	}
	
	
	public static List<InstagramImage> parseImages(String content){
		List<InstagramImage> images = new ArrayList<InstagramImage>();
		try{
			JSONObject rootJson = new JSONObject(content);
			if(rootJson.has("response")){
				JSONObject responseJson = rootJson.getJSONObject("response");
				if(responseJson.has("photos")){
					JSONObject photosJson = responseJson.getJSONObject("photos");
					if(photosJson.has("items")){
						JSONArray itemsJson = photosJson.getJSONArray("items");
						for(int i = 0; i < itemsJson.length(); i++){
							InstagramImage img = new InstagramImage();
							
							JSONObject imageJson = itemsJson.getJSONObject(i);
							
							if(imageJson.has("id"))
								img.setId(imageJson.getString("id"));
							// prefix and suffix are required; a missing one throws and stops the
							// loop, keeping earlier images.
							String prefix = imageJson.getString("prefix");
							String suffix = imageJson.getString("suffix");
							img.setThumbUrl(prefix+"150x150"+suffix);
							img.setLowUrl(prefix+"306x306"+suffix);
							
							if(imageJson.has("width") && imageJson.has("height")){
								// width and height form the full-size request, so 640 and 480 give
								// prefix + "640x480" + suffix; without both the standard URL stays
								// unset.
								String sizeString = imageJson.getString("width")+"x"+imageJson.getString("height");
								img.setStandardUrl(prefix+sizeString+suffix);
							}
							
							images.add(img);
						}
					}
				}
			}
		} catch (JSONException e) {
			Log.e(TAG, "could not parse json", e);
		}
		
		return images;
	}
	
}

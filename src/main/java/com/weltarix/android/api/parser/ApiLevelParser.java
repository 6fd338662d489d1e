/*
 * Reads a version-check JSON response into an ApiLevel using only its "android" object; each of
 * currentversion, mandatoryversion and shoplink is optional and leaves the ApiLevel default when
 * missing. Malformed JSON is logged and an ApiLevel is still returned, never null.
 */
package com.weltarix.android.api.parser;

import android.util.Log;

import com.weltarix.android.models.ApiLevel;

import org.json.JSONException;
import org.json.JSONObject;

public class ApiLevelParser {
	private static final String TAG = "ApiLevelParser";
	
	public static ApiLevel parseApiLevel(String content){
		ApiLevel apiLevel = new ApiLevel();
		
		try{
			JSONObject latestVersion = new JSONObject(content);
			if(latestVersion.has("android")){
				latestVersion = latestVersion.getJSONObject("android");
				if(latestVersion.has("currentversion"))
					apiLevel.setCurrentVersion(latestVersion.getInt("currentversion"));
				if(latestVersion.has("mandatoryversion"))
					apiLevel.setMandatoryVersion(latestVersion.getInt("mandatoryversion"));
				if(latestVersion.has("shoplink"))
					apiLevel.setShopLink(latestVersion.getString("shoplink"));
			}
		}catch(JSONException e){
			Log.e(TAG, "could not parse json", e);
		}
		
		return apiLevel;
	}
}

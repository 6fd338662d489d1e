/*
 * Fills the token fields of the given User, or a new one when null, from an auth response; keys
 * absent from the response leave the current values unchanged.
 */
package com.weltarix.android.api.parser;

import android.util.Log;

import com.weltarix.android.models.User;

import org.json.JSONException;
import org.json.JSONObject;

public class WeltarixAuthParser {
	private static final String TAG = "WeltarixAuthParser";
	
	public static User parseAuth(String content, User user){
		if(user == null)
			user = new User();

		try{
			JSONObject authJson = new JSONObject(content);
			
			if(authJson.has("expires_in"))
				user.setWeltarixTokenExpires(System.currentTimeMillis() + (authJson.getInt("expires_in") * 1000L));
			if(authJson.has("access_token"))
				user.setWeltarixToken(authJson.getString("access_token"));
			if(authJson.has("refresh_token"))
				user.setWeltarixRefreshToken(authJson.getString("refresh_token"));
		}catch(JSONException e){
			Log.e(TAG, "could not parse json", e);
		}
		
		return user;
	}
}

/*
 * Turns a JSON user answer into a User object. It fills only the fields whose keys are present, so
 * a partial answer updates a passed-in user in place.
 */
package com.weltarix.android.api.parser;

import android.util.Log;

import com.weltarix.android.models.User;

import org.json.JSONException;
import org.json.JSONObject;

public class UserParser {
	private static final String TAG = "UserParser";

	/**
	 * Fills the given user, or a new one when it is null, from the getUser answer
	 * {"id": .., "password": .., "firstName": .., "lastName": ..}. Absent keys leave the old values.
	 */
	public static User parseUser(User user, String content){
		if(user == null)
			user = new User();

		try{
			JSONObject userJson = new JSONObject(content);
			if(userJson.has("id"))
				user.setUserId(userJson.getLong("id"));
			if(userJson.has("password"))
				user.setPassword(userJson.getString("password"));
			if(userJson.has("firstName"))
				user.setFirstName(userJson.getString("firstName"));
			if(userJson.has("lastName"))
				user.setLastName(userJson.getString("lastName"));
		}catch(JSONException e){
			// Malformed JSON is only logged, and the user is still returned. Any fields set before
			// the failing key stay set.
			Log.e(TAG, "could not parse json", e);
		}

		return user;
	}
}

/*
 * Holds one lazily loaded User per instance, taken first from the local database and, when absent
 * or without a positive id, from the server through WeltarixManager, then saved. checkTokens
 * builds on loadUser to obtain or refresh the Weltarix token and persist it. The Facebook methods
 * keep the Facebook token and its expiry on the same cached user and save after each change, and
 * the static helpers combine preferences, the shared UserManager from DataManager and the
 * installed-package check.
 */
package com.weltarix.android.api;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.util.Log;

import com.weltarix.android.config.Config;
import com.weltarix.android.models.User;

public class UserManager {
	private static final String TAG = "UserManager";
	
	/**
	 * Cached user used by every instance method; once it is set, loadUser returns it without
	 * reading the database again.
	 */
	private User user;
	
	/**
	 * True only when Facebook was connected before (a non-empty fb_token preference or the
	 * connectFacebook flag), the cached user's Facebook token is missing or expired, and the
	 * Facebook app package is installed.
	 */
	public static boolean shouldUpdateFacebook(Context context){
		boolean shouldUpdate = false;
		
		SharedPreferences cfg = Config.getConfig(context);
		if(!cfg.getString("fb_token", "").equals("") || cfg.getBoolean("connectFacebook", false)){
			UserManager userManager = DataManager.getInstance().getUserManager();
			if(!userManager.isFacebookValid(context) && isFacebookInstalled(context)){
				shouldUpdate = true;
			}
		}
		
		return shouldUpdate;
	}
	
	public User loadUser(){
		return loadUser(null);
	}
	
	public User loadUser(Context context){
		if(this.user == null){
			Log.i(TAG, "User is null -> load from db");
			
			this.user = User.last(User.class);
			
			// A missing row or a user id of zero or less counts as not registered; the server is
			// asked only when a Context is given, so loadUser() without one can return null.
			if((this.user == null ||this.user.getUserId() <= 0) && context != null){
				Log.i(TAG, "User does not exist in db -> load from server");
				this.user = WeltarixManager.getInstance(context).getUser(this.user);
				saveUser();
			}
		}
		
		Log.i(TAG, "User Info loaded: "+this.user);
		
		return this.user;
	}
	
	public void saveUser(){
		if(this.user == null){
			Log.i(TAG, "User is null -> stop saving to db");
		}else{
			this.user.save();
			Log.i(TAG, "User Info saved: "+this.user.toString());
		}
	}
	
	public User checkTokens(Context context){
		if(this.user == null){
			this.user = loadUser(context);
		}
		checkWeltarixToken(context);
		return this.user;
	}
	
	private void checkWeltarixToken(Context context){
		WeltarixManager em = WeltarixManager.getInstance(context);
		
		//Weltarix Auth
		if(this.user.getWeltarixToken() == null || this.user.getUserId() <= 0){
			this.user = em.getWeltarixAuth(this.user);
		}
		
		//Weltarix Auth refresh
		if(isWeltarixExpired()){
			Log.i(TAG, "Weltarix token is expired -> refresh");
			this.user = em.refreshWeltarixAuth(this.user);
		}
		
		saveUser();
	}
	
	private boolean isWeltarixExpired(){
		return (System.currentTimeMillis() > this.user.getWeltarixTokenExpires());
	}
	
	public static boolean isFacebookInstalled(Context context){
		boolean installed = false;
		try{
			context.getPackageManager().getApplicationInfo("com.facebook.katana", 0);
			installed = true;
		}catch(PackageManager.NameNotFoundException e){ }
		return installed;
	}
	
	public boolean isFacebookValid(Context context){
		loadUser(context);
		return (this.user.getFacebookToken() != null && this.user.getFacebookTokenExpires() >= System.currentTimeMillis());
	}
	
	public void invalidateFacebookToken(){
		loadUser();
		this.user.setFacebookToken(null);
		this.user.setFacebookTokenExpires(0);
		saveUser();
	}
	
	public boolean isFacebookValidOld(Context context){
		boolean valid = false;
		SharedPreferences cfg = Config.getConfig(context);
		if(!cfg.getString("fb_token", "").equals("")){
			long tokenExpires = cfg.getLong("fb_token_expires", 0);
			if(tokenExpires >= System.currentTimeMillis()){ //token ist noch nicht abgelaufen
				valid = true;
			}
		}
		return valid;
	}
	
	public void setFacebookConnect(Context context, String accessToken, long expiresIn){
		loadUser(context);
		this.user.setFacebookToken(accessToken);
		// expiresIn is stored unchanged and isFacebookValid compares it with currentTimeMillis, so
		// callers must pass an absolute time in milliseconds, not a duration.
		this.user.setFacebookTokenExpires(expiresIn);
		
		//auth / connect with facebook id
		long oldUserId = this.user.getUserId();
		WeltarixManager em = WeltarixManager.getInstance(context);
		
		this.user = em.getUser(this.user);
		// When the server maps the Facebook login to a different user id, a new Weltarix auth is
		// requested for that id.
		if(this.user.getUserId() != oldUserId){
			this.user = em.getWeltarixAuth(this.user);
		}
		saveUser();
	}
}

/*
 * Plain ActiveAndroid model whose columns are read and written only through getters and setters;
 * storing a row goes through the inherited Model methods. The Google+ token fields have no getters
 * or setters, so nothing here can set or read them. The only logic is toString, which joins the
 * names, id, tokens and two expiry times into one line, with each expiry printed through
 * formatDate.
 */
package com.weltarix.android.models;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import java.util.Date;

/**
 * Local user record stored through ActiveAndroid in the table "User". It holds the Weltarix
 * tokens and optional Facebook and Google+ tokens with their expiry times.
 */
@Table(name = "User")
public class User extends Model {
	
	/**
	 * Stays -1 for a record built with the no-argument constructor until setUserId is called.
	 */
	@Column(name = "UserId")
	private long userId = -1;
	
	@Column(name = "Password")
	private String password = "default";
	
	@Column(name = "FacebookToken")
	private String facebookToken;
	
	/**
	 * Defaults to 0; formatDate reads expiry values as milliseconds since the epoch, so 0 prints
	 * as the epoch itself.
	 */
	@Column(name = "FacebookTokenExpires")
	private long facebookTokenExpires = 0;

	@Column(name = "GPlusToken")
	private String gplusToken;
	
	@Column(name = "GPlusTokenExpires")
    private long gplusTokenExpires = 0;
	
	@Column(name = "WeltarixToken")
	private String weltarixToken;
	
	@Column(name = "WeltarixRefreshToken")
    private String weltarixRefreshToken;
	
	@Column(name = "WeltarixTokenExpires")
	private long weltarixTokenExpires = 0;
	
	@Column(name = "FirstName")
	private String firstName;
	
	@Column(name = "LastName")
	private String lastName;
	
	/**
	 * These three columns have no initializer and start at the Java default of 0.
	 */
	@Column(name = "LastCall")
	private long lastCall;
	
	@Column(name = "LastLatitude")
	private double lastLatitude;
	
	@Column(name = "LastLongitude")
	private double lastLongitude;
	
	
	public User() {
		super();
	}
	
	public User(long userId) {
		super();
		this.userId = userId;
	}
	
	public long getUserId() {
		return userId;
	}
	
	public void setUserId(long userId) {
		this.userId = userId;
	}
	
	public String getPassword() {
		return password;
	}
	
	public void setPassword(String password) {
		this.password = password;
	}
	
	public String getFacebookToken() {
		return facebookToken;
	}
	
	public void setFacebookToken(String fbToken) {
		this.facebookToken = fbToken;
	}
	
	public long getFacebookTokenExpires() {
		return facebookTokenExpires;
	}

	public void setFacebookTokenExpires(long facebookTokenExpires) {
		this.facebookTokenExpires = facebookTokenExpires;
	}
	
	public String getWeltarixToken() {
		return weltarixToken;
	}
	
	public void setWeltarixToken(String token) {
		this.weltarixToken = token;
	}

	public String getWeltarixRefreshToken() {
        return weltarixRefreshToken;
    }

    public void setWeltarixRefreshToken(String refreshToken) {
        this.weltarixRefreshToken = refreshToken;
    }
	
	public long getWeltarixTokenExpires() {
		return weltarixTokenExpires;
	}

	public void setWeltarixTokenExpires(long weltarixTokenExpires) {
		this.weltarixTokenExpires = weltarixTokenExpires;
	}

	public String getFirstName() {
		return firstName;
	}

	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}

	public String getLastName() {
		return lastName;
	}

	public void setLastName(String lastName) {
		this.lastName = lastName;
	}
	
	public long getLastCall() {
		return lastCall;
	}

	public void setLastCall(long lastCall) {
		this.lastCall = lastCall;
	}

	public double getLastLatitude() {
		return lastLatitude;
	}

	public void setLastLatitude(double lastLatitude) {
		this.lastLatitude = lastLatitude;
	}

	public double getLastLongitude() {
		return lastLongitude;
	}

	public void setLastLongitude(double lastLongitude) {
		this.lastLongitude = lastLongitude;
	}

	/**
	 * Date.toString prints the instant in the device's default time zone, in the pattern "EEE MMM
	 * dd HH:mm:ss zzz yyyy".
	 */
	private String formatDate(long date) {
		Date dateToFormat = new Date(date);
		return dateToFormat.toString();
	}

	@Override
	public String toString() {
		// Null names or tokens are printed as the text "null"; the Google+ token and the last call
		// and location fields are left out.
		return this.firstName + " " + this.lastName + " (" + this.userId + "), weltarix: " + this.weltarixToken + ", " + formatDate(this.weltarixTokenExpires) + " | facebook: " + this.facebookToken + ", " + formatDate(this.facebookTokenExpires);
	}
}

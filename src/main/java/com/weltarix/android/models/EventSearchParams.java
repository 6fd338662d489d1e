/*
 * Search parameters kept in two stores. persist writes the latest position, city and query to
 * SharedPreferences, and load reads them back into a fresh object. saveToDB keeps ActiveAndroid
 * rows keyed by city and query, each stamped with the date it was last used. compareTo orders rows
 * by that date, so sorting puts the most recently used search first.
 */
package com.weltarix.android.models;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;
import com.weltarix.android.api.SearchManager;
import com.weltarix.android.config.Config;

import java.util.Date;
import java.util.List;

@Table(name = "EventSearchParams")
public class EventSearchParams extends Model implements Comparable<EventSearchParams> {
	
	@Column(name = "Latitude")
	public double latitude = 0.0d;
	
	@Column(name = "Longitude")
	public double longitude = 0.0d;
	
	@Column(name = "Startdate")
	public long startdate = 0L;
	
	@Column(name = "Enddate")
	public long enddate = 0L;
	
	@Column(name = "Query")
	public String query = "";
	
	@Column(name = "City")
	public String city = "";
	
	@Column(name = "Date")
	public Date date;
	
	public EventSearchParams() {
		super();
	}
	
	/**
	 * Returns a new object rather than filling this one; missing preference keys yield coordinates
	 * of 0 and the city default.
	 */
	public static EventSearchParams load(final Context context) {
		final EventSearchParams eventSearchParams = new EventSearchParams();
    	final SharedPreferences preferences = Config.getConfig(context);
    	// Stored as float, so a coordinate keeps about seven significant digits: 48.1371549 comes
    	// back close to 48.13715.
    	eventSearchParams.latitude = preferences.getFloat("last_call_lat", 0f);
    	eventSearchParams.longitude = preferences.getFloat("last_call_lon", 0f);
    	eventSearchParams.city = preferences.getString("last_call_city", "");
    	
    	// The query is written by persist but not read back here, so it keeps its field default.
    	SearchManager.setDate(eventSearchParams);
    	return eventSearchParams;
    }
    
    public void persist(final Context context) {
        SharedPreferences preferences = Config.getConfig(context);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putFloat("last_call_lat", (float)this.latitude);
        editor.putFloat("last_call_lon", (float)this.longitude);
        editor.putString("last_call_city", this.city);
        editor.putString("last_call_query", this.query);
        // commit writes synchronously on the calling thread; its boolean result is not checked.
        editor.commit();
    }
	
	public void saveToDB() {
		// A null or empty city means nothing is written to the database at all.
		if (this.city != null && !this.city.equals("")) {
    		
			//search for similar elements in db: check if city and query are the same
			final List<EventSearchParams> alreadySaved = new Select()
				.from(EventSearchParams.class)
				.where("City = ? AND Query = ?", this.city, this.query).execute();
			
			// When matching rows exist, only their dates are refreshed and this object is not
			// inserted, so the same city and query never gain a second row here.
			if (!alreadySaved.isEmpty()) {
				for (EventSearchParams esp : alreadySaved) {
					//update date
					esp.date = new Date();
					esp.save();
				}
			} else {
				//not in db -> create
				save();
			}
    	}
	}
	
	/**
	 * A null location leaves the previous coordinates unchanged.
	 */
	public void setLastLocation(Location location) {
		if (location != null) {
			latitude = location.getLatitude();
			longitude = location.getLongitude();
		}
	}

	/**
	 * Both dates must be non-null, or Date.compareTo throws NullPointerException. A row dated
	 * today against one dated yesterday gives a negative result, so today sorts first.
	 */
	@Override
	public int compareTo(EventSearchParams another) {
		//sort descending, latest first
		return another.date.compareTo(this.date);
	}

}

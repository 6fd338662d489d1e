/*
 * Persists one event as an ActiveAndroid row and gives it a composite string key and an order by
 * date. Categories exist in two forms. The categoryList column is split into the categories list
 * on the first getCategories call, and save joins the list back into the column before the row is
 * written. Friends are held only in memory, because that list has no column.
 */
package com.weltarix.android.models;

import android.text.TextUtils;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/**
 * An event of one provider (its source). The key joins event id and source, and the natural
 * order is by date. Categories are stored in one column, joined by CATEGORY_SEPARATOR.
 */
@Table(name = "Event")
public class Event extends Model implements Comparable<Event> {

    /**
     * getKey joins eventId and source with this separator, and fromKey splits on it, so the key
     * must contain it exactly once.
     */
    private static final String KEY_SEPARATOR = "_";
    /**
     * A category must not itself contain this separator, or it reads back as two categories after
     * a reload.
     */
    private static final String CATEGORY_SEPARATOR = "\n";

    @Column(name = "EventId")
    private long eventId;

    @Column(name = "Source")
    private int source;

    @Column(name = "Name")
    private String name;

    @Column(name = "Description")
    private String description;

    @Column(name = "Location")
    private String location;

    @Column(name = "Url")
    private String url;

    @Column(name = "ThumbUrl")
    private String thumbUrl;

    @Column(name = "ImageUrl")
    private String imageUrl;

    @Column(name = "Date")
    private Date date;

    @Column(name = "Latitude")
    private double latitude;

    @Column(name = "Longitude")
    private double longitude;

    @Column(name = "Distance")
    private int distance;

    @Column(name = "FoursquareId")
    private String foursquareId = "";

    @Column(name = "Phantastic")
    private boolean phantastic;

    @Column(name = "PhantasticCount")
    private int phantasticCount;

    @Column(name = "Featured")
    private boolean featured;

    @Column(name = "Invited")
    private boolean invited;

    @Column(name = "Tickets")
    private boolean tickets;

    @Column(name = "Detail")
    private boolean detail;

    /**
     * Joined form of the categories. Only save writes it, and getCategories reads it only once per
     * instance.
     */
    @Column(name = "Categories")
    private String categoryList;

    /**
     * Split form, with no column. It is null until the first getCategories call builds it.
     */
    private List<String> categories;

    /**
     * Has no column, so friends are never stored with the event and start empty on every new
     * instance.
     */
    private final List<Friend> friends = new ArrayList<Friend>();

    public Event() {
        super();
    }

    /**
     * Example: eventId 101 and source 1 give the key "101_1".
     */
    public String getKey() {
        return eventId + KEY_SEPARATOR + source;
    }

    /**
     * @return {eventId, source} of the given key
     */
    public static long[] fromKey(String key) {
        // Expects exactly the getKey form. A key without the separator throws
        // ArrayIndexOutOfBoundsException at parts[1], and a non-numeric part throws
        // NumberFormatException.
        String[] parts = key.split(KEY_SEPARATOR);
        return new long[] { Long.parseLong(parts[0]), Long.parseLong(parts[1]) };
    }

    @Override
    public void save() {
        // Syncs the column from the list first, because changes made through getCategories touch
        // only the list. Calling getCategories here also loads the list if it was never read, so
        // an untouched row keeps its categories.
        categoryList = TextUtils.join(CATEGORY_SEPARATOR, getCategories());
        super.save();
    }

    @Override
    public int compareTo(Event another) {
        // Ascending by date. Both events need a non-null date, or this throws
        // NullPointerException.
        return date.compareTo(another.date);
    }

    public long getEventId() {
        return eventId;
    }

    /**
     * Sets eventId, not the row id that the ActiveAndroid Model superclass keeps.
     */
    public void setId(long eventId) {
        this.eventId = eventId;
    }

    public int getSource() {
        return source;
    }

    public void setSource(int source) {
        this.source = source;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getThumbUrl() {
        return thumbUrl;
    }

    public void setThumbUrl(String thumbUrl) {
        this.thumbUrl = thumbUrl;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    /**
     * @return the distance in metres
     */
    public int getDistance() {
        return distance;
    }

    public void setDistance(int distance) {
        this.distance = distance;
    }

    public String getFoursquareId() {
        return foursquareId;
    }

    public void setFoursquareId(String foursquareId) {
        this.foursquareId = foursquareId;
    }

    public boolean isPhantastic() {
        return phantastic;
    }

    public void setPhantastic(boolean phantastic) {
        this.phantastic = phantastic;
    }

    public void setPhantasticCount(int phantasticCount) {
        this.phantasticCount = phantasticCount;
    }

    public boolean isFeatured() {
        return featured;
    }

    public void setFeatured(boolean featured) {
        this.featured = featured;
    }

    public boolean isInvited() {
        return invited;
    }

    public void setInvited(boolean invited) {
        this.invited = invited;
    }

    public boolean hasTickets() {
        return tickets;
    }

    public void setTickets(boolean tickets) {
        this.tickets = tickets;
    }

    public void setDetail(boolean detail) {
        this.detail = detail;
    }

    public List<String> getCategories() {
        // Built once. Later calls return the same mutable list, so callers' changes to it reach
        // the database on the next save.
        if (categories == null) {
            categories = new ArrayList<String>();
            // A null or empty column gives an empty list, not a list holding one empty string.
            if (categoryList != null && !categoryList.equals("")) {
                // Example: a stored "concert\nrock" becomes [concert, rock].
                categories.addAll(Arrays.asList(categoryList.split(CATEGORY_SEPARATOR)));
            }
        }
        return categories;
    }

    public boolean isCategoriesEmtpy() {
        return getCategories().isEmpty();
    }

    /**
     * Returns the live list, so callers add friends to it directly.
     */
    public List<Friend> getFriends() {
        return friends;
    }
}

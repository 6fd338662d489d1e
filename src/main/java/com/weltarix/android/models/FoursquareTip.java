/*
 * Holds one tip's text, like count, author names and photo URL, all filled through setters.
 * Sorting a list of tips puts the highest like count first.
 */
package com.weltarix.android.models;

/**
 * A Foursquare tip about a venue; the natural order puts the most liked tip first.
 */
public class FoursquareTip implements Comparable<FoursquareTip> {

    private String id;
    private String text;
    private int likeCount;
    private String firstname;
    private String lastname;
    private String photoUrl;

    public void setId(String id) {
        this.id = id;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public int getLikeCount() {
        return likeCount;
    }

    public void setLikeCount(int likeCount) {
        this.likeCount = likeCount;
    }

    public String getFirstname() {
        return firstname;
    }

    public void setFirstname(String firstname) {
        this.firstname = firstname;
    }

    public String getLastname() {
        return lastname;
    }

    public void setLastname(String lastname) {
        this.lastname = lastname;
    }

    public String getPhotoUrl() {
        return photoUrl;
    }

    public void setPhotoUrl(String photoUrl) {
        this.photoUrl = photoUrl;
    }

    @Override
    public int compareTo(FoursquareTip another) {
        // Subtracting this tip's count from the other's gives descending order. With 3 and 10
        // likes, comparing the 3-like tip gives 10 - 3 = 7 > 0, so the 10-like tip sorts first.
        // Equal counts give 0 and keep their order in a stable sort such as Collections.sort.
        return another.likeCount - this.likeCount;
    }
}

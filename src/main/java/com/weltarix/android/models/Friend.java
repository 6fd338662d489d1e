/*
 * Holds a friend's id and first and last name as plain get and set fields with no checks, so any
 * of them may stay unset.
 */
package com.weltarix.android.models;

/**
 * A friend who finds an event phantastic.
 */
public class Friend {

    private long friendId;
    private String firstname;
    /**
     * May be null, because nothing here requires a last name.
     */
    private String lastname;

    public long getFriendId() {
        return friendId;
    }

    public void setFriendId(long friendId) {
        this.friendId = friendId;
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
}

/*
 * Stand-in for the old Google Play services (not served by any registry): how many updates a location request wants.
 */
package com.google.android.gms.location;

public final class LocationRequest {

    private int numUpdates = Integer.MAX_VALUE;

    public static LocationRequest create() {
        return new LocationRequest();
    }

    public LocationRequest setNumUpdates(int numUpdates) {
        // No check here; the library throws IllegalArgumentException for a count of zero or less.
        this.numUpdates = numUpdates;
        return this;
    }

    public int getNumUpdates() {
        return numUpdates;
    }
}

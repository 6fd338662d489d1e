/*
 * Stand-in for the old Google Maps (Play services; not served by any registry): a marker's icon, by resource id.
 */
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {

    final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }
}

/*
 * Stand-in for the old Google Maps (Play services; not served by any registry): a marker's icon; the map draws none.
 */
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {
}

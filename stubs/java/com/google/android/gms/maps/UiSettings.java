/*
 * Stand-in for the old Google Maps (Play services; not served by any registry): the map's controls; it draws none, so it keeps nothing.
 */
package com.google.android.gms.maps;

public final class UiSettings {

    public void setAllGesturesEnabled(boolean enabled) {
    }

    public void setMyLocationButtonEnabled(boolean enabled) {
    }

    public void setCompassEnabled(boolean enabled) {
    }
}

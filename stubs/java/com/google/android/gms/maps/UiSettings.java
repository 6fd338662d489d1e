/*
 * Stand-in for the old Google Maps (Play services; not served by any registry): the map's controls; it keeps the settings and draws nothing.
 */
package com.google.android.gms.maps;

public final class UiSettings {

    private boolean allGestures, myLocationButton, compass;

    public void setAllGesturesEnabled(boolean enabled) {
        allGestures = enabled;
    }

    public void setMyLocationButtonEnabled(boolean enabled) {
        myLocationButton = enabled;
    }

    public void setCompassEnabled(boolean enabled) {
        compass = enabled;
    }
}

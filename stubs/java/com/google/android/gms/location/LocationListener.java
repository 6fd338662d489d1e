/*
 * Stand-in for the old Google Play services (not served by any registry): receives location updates.
 */
package com.google.android.gms.location;

import android.location.Location;

public interface LocationListener {
    void onLocationChanged(Location location);
}

/*
 * Wraps a LocationManager to pick the freshest last-known fix. It also offers static helpers for
 * the great-circle distance in metres and for how that distance is shown.
 */
package com.weltarix.android.utils;

import android.location.Location;
import android.location.LocationManager;

import java.util.Locale;

public class LocManager {

    public enum Type {
        GPS, NETWORK, BOTH
    }

    /**
     * Mean earth radius in metres, which is why getDistance returns metres.
     */
    private static final double EARTH_RADIUS = 6371000;

    private final LocationManager locationManager;

    public LocManager(LocationManager locationManager) {
        this.locationManager = locationManager;
    }

    /**
     * @return the last fix of the given provider; for BOTH the newer of the GPS and network fixes
     */
    public Location getLastKnownLocation(Type type) {
        // NETWORK skips the GPS query and GPS skips the network query, leaving the skipped fix
        // null.
        Location gps = type == Type.NETWORK ? null
                : locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        Location network = type == Type.GPS ? null
                : locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        // With one or both fixes missing, this returns whichever fix exists, or null when neither
        // does.
        if (gps == null || network == null) {
            return gps == null ? network : gps;
        }
        // When the fix times are equal, the GPS fix wins.
        return gps.getTime() >= network.getTime() ? gps : network;
    }

    /**
     * @return the great-circle distance in metres
     */
    public static int getDistance(double lon1, double lat1, double lon2, double lat2) {
        // Haversine formula. Note that the parameters take longitude before latitude for each
        // point.
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2))
                * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        // Rounded to whole metres. Two points one degree of latitude apart give about 111195.
        return (int) Math.round(EARTH_RADIUS * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a)));
    }

    /**
     * @return metres below 1 km ("850 m"), else km with one decimal ("1.2 km")
     */
    public static String getFormattedDistance(int metres) {
        if (metres < 1000) {
            return metres + " m";
        }
        // Locale.US keeps the decimal point as a dot. Example: 1234 metres gives "1.2 km".
        return String.format(Locale.US, "%.1f km", metres / 1000.0);
    }
}

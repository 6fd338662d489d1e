/*
 * Stand-in for the old Google Play services (not served by any registry): a location client that hands on to the device's
 * android.location.LocationManager (GPS and network providers).
 */
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.GooglePlayServicesClient;

import java.util.HashMap;
import java.util.Map;

public class LocationClient {

    private static final String[] PROVIDERS = { LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER };

    private final LocationManager locationManager;
    private final GooglePlayServicesClient.ConnectionCallbacks callbacks;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Map<LocationListener, android.location.LocationListener> updates =
            new HashMap<LocationListener, android.location.LocationListener>();
    private boolean connected;

    public LocationClient(Context context, GooglePlayServicesClient.ConnectionCallbacks callbacks,
            GooglePlayServicesClient.OnConnectionFailedListener failedListener) {
        // failedListener is ignored here, so no failure is ever reported; the library calls it
        // when Play services cannot connect.
        this.locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        this.callbacks = callbacks;
    }

    /** Connects, and calls onConnected back on the main thread. */
    public void connect() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                connected = true;
                callbacks.onConnected(null);
            }
        });
    }

    public void disconnect() {
        connected = false;
        for (android.location.LocationListener l : updates.values()) {
            locationManager.removeUpdates(l);
        }
        updates.clear();
    }

    public boolean isConnected() {
        return connected;
    }

    /** The newer of the device's last GPS and network fixes, or null. */
    public Location getLastLocation() {
        Location newest = null;
        for (String provider : PROVIDERS) {
            Location l = locationManager.getLastKnownLocation(provider);
            if (l != null && (newest == null || l.getTime() > newest.getTime())) {
                newest = l;
            }
        }
        return newest;
    }

    /** Hands each new fix to the listener, until the request's number of updates is reached. */
    public void requestLocationUpdates(final LocationRequest request, final LocationListener listener) {
        android.location.LocationListener deviceListener = new android.location.LocationListener() {
            private int count;

            @Override
            public void onLocationChanged(Location location) {
                if (++count >= request.getNumUpdates()) {
                    removeLocationUpdates(listener);
                }
                listener.onLocationChanged(location);
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {
            }

            @Override
            public void onProviderEnabled(String provider) {
            }

            @Override
            public void onProviderDisabled(String provider) {
            }
        };
        updates.put(listener, deviceListener);
        for (String provider : PROVIDERS) {
            if (locationManager.isProviderEnabled(provider)) {
                // Every enabled provider is asked with zero minimum time and distance, whatever
                // the request's interval or priority. With both providers off, the listener never
                // gets a fix.
                locationManager.requestLocationUpdates(provider, 0, 0, deviceListener, Looper.getMainLooper());
            }
        }
    }

    /**
     * Private here, while the library's removeLocationUpdates is public so that callers can stop
     * updates.
     */
    private void removeLocationUpdates(LocationListener listener) {
        android.location.LocationListener deviceListener = updates.remove(listener);
        if (deviceListener != null) {
            locationManager.removeUpdates(deviceListener);
        }
    }
}

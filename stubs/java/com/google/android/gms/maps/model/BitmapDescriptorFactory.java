/*
 * Stand-in for the old Google Maps (Play services; not served by any registry): makes marker icons.
 */
package com.google.android.gms.maps.model;

public final class BitmapDescriptorFactory {

    private BitmapDescriptorFactory() {
    }

    public static BitmapDescriptor fromResource(int resourceId) {
        // The resource id is ignored and never checked here, while the real factory builds the
        // icon from that resource.
        return new BitmapDescriptor();
    }
}

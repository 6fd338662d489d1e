/*
 * Holds the app's map-receive permission name as a string constant for this package.
 */
package com.emilsjolander.components.stickylistheaders;

public final class Manifest {

    public static final class permission {
        public static final String MAPS_RECEIVE = "com.weltarix.android.permission.MAPS_RECEIVE";
    }
}

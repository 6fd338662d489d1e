/*
 * Holds the app's custom maps receive permission name as a string constant.
 */
package com.weltarix.android;

public final class Manifest {
    public static final class permission {
        public static final java.lang.String MAPS_RECEIVE="com.weltarix.android.permission.MAPS_RECEIVE";
    }
}

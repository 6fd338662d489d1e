/*
 * Exposes one permission name as a constant in a nested class.
 */
package com.slidingmenu.lib;

public final class Manifest {
    public static final class permission {
        public static final String MAPS_RECEIVE="com.weltarix.android.permission.MAPS_RECEIVE";
    }
}

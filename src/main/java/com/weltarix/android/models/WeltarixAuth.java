/*
 * Empty class with only a no-argument constructor and no state.
 */
package com.weltarix.android.models;

public class WeltarixAuth {

    public WeltarixAuth() {
    }
}

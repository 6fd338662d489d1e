/*
 * Sign-in stand-in for the old Facebook SDK 3.x (not served by any registry): the states of a session.
 */
package com.facebook;

public enum SessionState {
    /**
     * Fewer states than the SDK, which also has CREATED_TOKEN_LOADED, OPENING and
     * OPENED_TOKEN_UPDATED.
     */
    CREATED, OPENED, CLOSED_LOGIN_FAILED, CLOSED;

    public boolean isOpened() {
        return this == OPENED;
    }
}

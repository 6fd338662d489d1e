/*
 * Displays images in the event list with a fade-in and adds nothing of its own; the constructor
 * passes the duration straight to the parent.
 */
package com.weltarix.android.utils;

import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

/**
 * Displays the event list's images, fading each one in over the given milliseconds.
 */
public class EventListImageDisplayer extends FadeInBitmapDisplayer {

    public EventListImageDisplayer(int durationMillis) {
        super(durationMillis);
    }
}

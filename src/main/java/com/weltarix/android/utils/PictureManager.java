/*
 * Frees the memory of a frame animation: it stops the animation, recycles each frame's bitmap and
 * detaches the drawable callbacks.
 */
package com.weltarix.android.utils;

import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

public class PictureManager {

    /**
     * Recycles the bitmaps of the animation's frames.
     */
    public static void recycleAnimationDrawable(AnimationDrawable drawable) {
        if (drawable == null) {
            return;
        }
        // Stopped first, so that no frame is drawn after its bitmap has been recycled.
        drawable.stop();
        for (int i = 0; i < drawable.getNumberOfFrames(); i++) {
            Drawable frame = drawable.getFrame(i);
            if (frame instanceof BitmapDrawable) {
                Bitmap bitmap = ((BitmapDrawable) frame).getBitmap();
                if (bitmap != null) {
                    bitmap.recycle();
                }
            }
            // Clears each frame's callback, so the frame no longer refers back to the object it
            // was attached to.
            frame.setCallback(null);
        }
        drawable.setCallback(null);
    }
}

/*
 * Decodes four drawable resources once, scales each to a square pixel size derived from dp, and
 * returns the same BitmapDrawable objects to every caller. The first getInstance call builds the
 * sole instance from its Context; later calls ignore their Context. Three icons use 25 dp and one
 * uses 28 dp.
 */
package com.weltarix.android.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.util.TypedValue;

import com.weltarix.android.R;

public class PictureStore {
    /**
     * Edge length in dp for the three smaller icons, converted to pixels per screen density.
     */
    private static final int DEFAULT_DPI = 25;
    private static PictureStore instance;
    private final BitmapDrawable locationDrawable;
    private final BitmapDrawable sourceDrawable;
    private final BitmapDrawable timeDrawable;
    private final BitmapDrawable phantasticDrawable;

    /**
     * Synchronized so two threads cannot both see null and construct separate instances.
     */
    public static synchronized PictureStore getInstance(Context context) {
        if (instance == null) {
            instance = new PictureStore(context);
        }
        return instance;
    }

    private PictureStore(Context context) {
        // At density 2.0, 25 dp yields 50.0 px; the int cast truncates, so density 1.5 gives 37
        // from 37.5.
        int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, DEFAULT_DPI,
                context.getResources().getDisplayMetrics());
        int bigSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 28,
                context.getResources().getDisplayMetrics());

        Bitmap locationTmp = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_lv_compass);
        locationDrawable = new BitmapDrawable(Bitmap.createScaledBitmap(locationTmp, size, size, true));

        Bitmap sourceTmp = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_lv_world);
        sourceDrawable = new BitmapDrawable(Bitmap.createScaledBitmap(sourceTmp, size, size, true));

        Bitmap timeTmp = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_lv_clock);
        timeDrawable = new BitmapDrawable(Bitmap.createScaledBitmap(timeTmp, size, size, true));

        Bitmap phantasticTmp = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_list_weltarix);
        // Uses the 28 dp size, so this icon comes out larger than the other three.
        phantasticDrawable = new BitmapDrawable(Bitmap.createScaledBitmap(phantasticTmp, bigSize, bigSize, true));
    }

    public BitmapDrawable getLocationDrawable() {
        return locationDrawable;
    }

    public BitmapDrawable getPhantasticDrawable() {
        return phantasticDrawable;
    }

    public BitmapDrawable getSourceDrawable() {
        return sourceDrawable;
    }

    public BitmapDrawable getTimeDrawable() {
        return timeDrawable;
    }
}

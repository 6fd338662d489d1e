/*
 * Replacement for QuiltView (not served by any registry): lays the given images out in a grid.
 */
package com.welrovio.quiltview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridLayout;
import android.widget.ImageView;

import java.util.List;

public class QuiltView extends GridLayout {

    private static final int COLUMNS = 3;
    private static final int PATCH_DP = 100;

    public QuiltView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setColumnCount(COLUMNS);
    }

    public void addPatchImages(List<ImageView> images) {
        // Each image gets one equal 100 dp square here, unlike QuiltView, whose patches vary in
        // size.
        int size = (int) (PATCH_DP * getResources().getDisplayMetrics().density);
        for (ImageView image : images) {
            LayoutParams params = new LayoutParams();
            params.width = size;
            params.height = size;
            addView(image, params);
        }
    }
}

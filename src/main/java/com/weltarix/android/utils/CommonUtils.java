/*
 * Small context helpers: the installed app's version name, and a conversion from dp to pixels.
 */
package com.weltarix.android.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.TypedValue;

public class CommonUtils {

    /**
     * @return the app's versionName, or "" when the package is not found
     */
    public static String getVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /**
     * Scales by the display density: 10 dp on a screen with density 2.0 gives 20.0 pixels.
     */
    public static float getPixelForDPI(Context context, int dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics());
    }
}

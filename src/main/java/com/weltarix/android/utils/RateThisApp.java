/*
 * Decides when to show a rate-the-app dialog from three values in the default preferences: the
 * first-launch time, a launch counter and an opt-out flag. onStart must run on each launch to
 * record the time and the count. showRateDialogIfNeeded shows the dialog only when all the
 * conditions hold. The buttons either opt out for good or reset the time and the count, so the
 * wait starts over.
 */
package com.weltarix.android.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import com.weltarix.android.R;
import com.weltarix.android.config.Config;

/**
 * Asks for a rating once the app has been used for INSTALL_DAYS days and LAUNCH_TIMES launches,
 * until the user rates it or declines.
 */
public class RateThisApp {

    private static final int INSTALL_DAYS = 7;
    private static final int LAUNCH_TIMES = 10;
    private static final String KEY_INSTALL_DATE = "rta_install_date";
    private static final String KEY_LAUNCH_TIMES = "rta_launch_times";
    private static final String KEY_OPT_OUT = "rta_opt_out";

    /**
     * Counts a launch; the first launch also stores the install date.
     */
    public static void onStart(Context context) {
        SharedPreferences prefs = Config.getConfig(context);
        SharedPreferences.Editor editor = prefs.edit();
        // 0 is the default for an unset key, so the install date is written only on the first
        // counted launch.
        if (prefs.getLong(KEY_INSTALL_DATE, 0) == 0) {
            editor.putLong(KEY_INSTALL_DATE, System.currentTimeMillis());
        }
        editor.putInt(KEY_LAUNCH_TIMES, prefs.getInt(KEY_LAUNCH_TIMES, 0) + 1);
        editor.commit();
    }

    public static void showRateDialogIfNeeded(final Context context) {
        SharedPreferences prefs = Config.getConfig(context);
        // With no stored date the default is the current time, so the day check fails until
        // onStart has stored a date.
        long installDate = prefs.getLong(KEY_INSTALL_DATE, System.currentTimeMillis());
        // 7 × 24 × 60 × 60 × 1000 = 604800000 ms. The 24L makes the product a long value.
        boolean daysPassed = System.currentTimeMillis() - installDate >= INSTALL_DAYS * 24L * 60 * 60 * 1000;
        // Example: 12 launches but only 5 days since install return here without a dialog.
        if (prefs.getBoolean(KEY_OPT_OUT, false) || !daysPassed
                || prefs.getInt(KEY_LAUNCH_TIMES, 0) < LAUNCH_TIMES) {
            return;
        }
        new AlertDialog.Builder(context)
                .setTitle(R.string.rta_dialog_title)
                .setMessage(R.string.rta_dialog_message)
                .setPositiveButton(R.string.rta_dialog_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        context.startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("market://details?id=" + context.getPackageName())));
                        // Rating also opts out, so this dialog is not shown again.
                        setOptOut(context);
                    }
                })
                .setNeutralButton(R.string.rta_dialog_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Removing both keys restarts the wait. The next onStart stores a new
                        // install date and counts from 1, so the dialog comes back only after
                        // another 7 days and 10 launches.
                        Config.getConfig(context).edit().remove(KEY_INSTALL_DATE)
                                .remove(KEY_LAUNCH_TIMES).commit();
                    }
                })
                .setNegativeButton(R.string.rta_dialog_no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        setOptOut(context);
                    }
                })
                .show();
    }

    /**
     * Nothing in this class clears the flag. The neutral button removes only the date and the
     * count.
     */
    private static void setOptOut(Context context) {
        Config.getConfig(context).edit().putBoolean(KEY_OPT_OUT, true).commit();
    }
}

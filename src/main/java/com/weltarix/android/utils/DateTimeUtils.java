/*
 * Formats dates for display in the device's default locale and time zone. Each call builds a new
 * SimpleDateFormat, so the methods share no formatter state.
 */
package com.weltarix.android.utils;

import android.content.Context;

import com.weltarix.android.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateTimeUtils {

    public static String formatTime(Date date) {
        // Uses the 24-hour clock, so five past nine in the evening gives "21:05".
        return new SimpleDateFormat("HH:mm").format(date);
    }

    public static String formatDateLong(Date date) {
        return new SimpleDateFormat("EEEE, dd.MM.yyyy").format(date);
    }

    /**
     * @return "Today" for a date of today, else the long date
     */
    public static String formatDateToday(Context context, Date date) {
        Calendar day = Calendar.getInstance();
        day.setTime(date);
        Calendar today = Calendar.getInstance();
        // Both the year and the day of the year must match. The same calendar day one year earlier
        // is therefore not counted as today.
        if (day.get(Calendar.YEAR) == today.get(Calendar.YEAR)
                && day.get(Calendar.DAY_OF_YEAR) == today.get(Calendar.DAY_OF_YEAR)) {
            return context.getResources().getString(R.string.today);
        }
        return formatDateLong(date);
    }
}

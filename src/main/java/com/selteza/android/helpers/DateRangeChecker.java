package com.selteza.android.helpers;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.selteza.android.constants.MediaConstants.MediaType;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Checks the date filter the browser stores for pictures ("picture_from_date"/"picture_to_date")
 * or videos ("video_from_date"/"video_to_date"), each as "yyyy-MM-dd".
 */
public class DateRangeChecker {

    /**
     * Pictures read the picture keys, every other type the video keys. A date not yet chosen
     * leaves that end open. False when a stored date cannot be read or the start lies after the
     * end.
     */
    public static boolean isWithinDateRange(Context context, MediaType type) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        String prefix = (type == MediaType.PICTURE) ? "picture" : "video";
        String from = prefs.getString(prefix + "_from_date", "");
        String to = prefs.getString(prefix + "_to_date", "");

        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        df.setLenient(false);
        try {
            Date fromDate = (from == null || from.length() == 0) ? null : df.parse(from);
            Date toDate = (to == null || to.length() == 0) ? null : df.parse(to);
            if (fromDate != null && toDate != null) {
                return !fromDate.after(toDate);
            }
            return true;
        } catch (ParseException e) {
            return false;
        }
    }
}

/*
 * Builds a "last activity" label from a millisecond timestamp, formatted as day, short month name
 * and year.
 */
package com.obrono.Utility;

import android.content.Context;

import com.obrono.gcloudbackup.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class TimeUtil {

    public static String getActivityDate(Context context, long millis) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(millis);

        String format = "dd-MMM-yyyy";
        DateFormat dFormat = new SimpleDateFormat(
                format);
        // The leading space here plus ": " below leaves two spaces before the date.
        String date = " " + dFormat.format(c.getTime());
        return context.getString(R.string.last_activity_text) + ": " +date;

    }
}

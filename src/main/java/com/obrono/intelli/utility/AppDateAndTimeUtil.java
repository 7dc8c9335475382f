/*
 * Turns date strings and millisecond timestamps into display strings, and reports the device's
 * current offset from GMT. When AppUtil.aosCloudFlavor() returns true, a separate year-first
 * pattern is used. Every method is stateless and builds its formatter on each call.
 */
package com.obrono.intelli.utility;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.format.DateFormat;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

public class AppDateAndTimeUtil {
    @SuppressLint("SimpleDateFormat")
    public static String getDateAndTimeFromString(String inputDateString) {
        // The input must match this pattern and is read in the default time zone. On a
        // ParseException the stack trace is printed and the empty string is returned.
        SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
        String output = "";
        try {
            Date date = sdf.parse(inputDateString);
            // The offset is the raw zone offset plus DST savings, but only if DST is in effect
            // on the parsed date.
            TimeZone timeZone1 = new GregorianCalendar().getTimeZone();
            int currentOffsetWRTGMT = timeZone1.getRawOffset();
            int dst = 0;
            if (timeZone1.inDaylightTime(date)) {
                dst = timeZone1.getDSTSavings();
                currentOffsetWRTGMT += dst;
            }
            SimpleDateFormat formatService = new SimpleDateFormat("MM/dd/yyyy hh:mm:ss a");
            if (AppUtil.aosCloudFlavor()) {
                formatService = new SimpleDateFormat("yyyy/MM/dd(E) HH:mm");
            }
            // The formatted instant is the parsed one moved forward by the offset in milliseconds.
            // For example, in a +05:30 zone with no DST, 19,800,000 ms are added, so "01/01/2020
            // 10:00:00" prints as "01/01/2020 03:30:00 PM".
            output = formatService.format(date.getTime() + currentOffsetWRTGMT);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return output;
    }

    public static String getFormattedDate(final long timestamp) {
        final DateFormat dfm = new DateFormat();
        // android.text.format.DateFormat formats in the device's default locale and time zone, so
        // "E" and "EEE" give localized day names.
        return AppUtil.aosCloudFlavor() ? DateFormat.format("yyyy/MM/dd(E) HH:mm", new Date(timestamp)).toString() : DateFormat.format("EEE, dd MMM yyyy", new Date(timestamp)).toString();
    }

    public static String getFormattedDateAndTime(final long timestamp) {
        return AppUtil.aosCloudFlavor() ? DateFormat.format("yyyy/MM/dd(E) HH:mm", new Date(timestamp)).toString() : DateFormat.format("EEE, dd MMM yyyy hh:mm a", new Date(timestamp)).toString();
    }

    //Get the device's current offset from GMT in minutes,
    //for Ex: 330 when the timezone is India timezone.
    public static int nGetTimeZone() {
        Date date = new Date();
        // Date.getTimezoneOffset() returns GMT minus local time in minutes, for example -330 for
        // +05:30, so the sign is flipped. The result includes any DST in effect at the moment of
        // the call.
        return date.getTimezoneOffset() * -1;
    }

    public static boolean is24HourFormat(final Context context) {
        return DateFormat.is24HourFormat(context);
    }

    public static String formatDateOnly(long timestamp) {
        Date d = new Date(timestamp);
        Calendar cal = Calendar.getInstance();
        cal.setTime(d);
        int year = cal.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based, hence the +1. The fields are not zero-padded and a
        // trailing space is appended, so 5 March 2021 gives "2021/3/5 ".
        int month = cal.get(Calendar.MONTH) + 1;
        int day = cal.get(Calendar.DAY_OF_MONTH);
        return year + "/" + month + "/" + day + " ";
    }

}

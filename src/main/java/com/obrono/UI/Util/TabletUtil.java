/*
 * Caches device-class flags, read from boolean resources, in static fields. The first Context
 * passed decides each value for the rest of the process.
 */
package com.obrono.UI.Util;

import android.content.Context;

import com.obrono.gcloudbackup.R;

public class TabletUtil {

    /**
     * null means not yet read; Boolean rather than boolean keeps that third state.
     */
    private static Boolean sIsTablet;
    private static Boolean sIsTablet7Inch;
    private static Boolean sIsTabletGeneral;

    public static boolean isTablet(Context context) {
        if (sIsTablet == null) {
            sIsTablet =
                    context.getResources().getBoolean(R.bool.IsTablet);
        }
        return sIsTablet;
    }

    public static boolean isTablet7Inch(Context context) {
        if (sIsTablet7Inch == null) {
            sIsTablet7Inch =
                    context.getResources().getBoolean(R.bool.IsTablet7Inch);
        }
        return sIsTablet7Inch;
    }

    public static boolean isTabletInGeneral(Context context) {
        if (sIsTabletGeneral == null) {
            // True when either flag is set.
            sIsTabletGeneral =
                    isTablet(context) || isTablet7Inch(context);
        }
        return sIsTabletGeneral;
    }

}

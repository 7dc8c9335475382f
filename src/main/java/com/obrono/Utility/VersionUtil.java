package com.obrono.Utility;

import android.os.Build;

/**
 * Checks of the Android version the app runs on.
 */
public class VersionUtil {

    public static boolean isKitkat() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }

    public static boolean upperKitkat() {
        return Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT;
    }
}

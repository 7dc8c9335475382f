/*
 * Derives the name of the database to use for a device and stores which database is current in a
 * preference under "CurrentDB". When the selected device is the main device the name is plain
 * "GCloudDB"; otherwise the device id and "_" are put in front, as in "123_GCloudDB".
 */
package com.obrono.Utility;

import android.content.Context;

public class DeviceDatabaseUtil {
    public final static String CURRENT_DB = "CurrentDB";

    /**
     *
     * @return the database name of current device
     */
    public static String getMainDBName(Context mContext) {
        String sDeviceId = DeviceInfoUtil.getCurrentDeviceId(mContext);
        return getMainDBName(mContext, sDeviceId);
    }

    public static String getMainDBName(Context mContext, String sDeviceId) {
        String sDBName = "";
        // The choice depends on whether the currently selected device is the main one, not on the
        // sDeviceId argument; while the main device is selected, any id passed in still gives
        // "GCloudDB".
        if (!DeviceInfoUtil.isMainDevice(mContext)) {// get database name for other device
            sDBName = sDeviceId + "_";
        }
        return sDBName + "GCloudDB";
    }

    public static void resetCurrentDb(Context mContext) {
        setCurrentDb(mContext, "GCloudDB");
    }

    public static void setCurrentDb(Context mContext, String sDbName) {
        G9SharedPreferences.getInstance(mContext).setPreferences(CURRENT_DB, sDbName);
    }

    public static String getCurrentDb(Context mContext) {
        // Gives "GCloudDB" when nothing has been stored yet.
        return G9SharedPreferences.getInstance(mContext).getPreferences(CURRENT_DB, "GCloudDB");
    }
}

/*
 * Keeps static caches of device data and fills each one lazily on first use. These are the device
 * list from DataStorage, the main device id from the "deviceID" preference, the selected device id
 * from "CurrentDeviceID", the main DeviceInfo and a chosen target device. The selected id falls
 * back to the main id when unset, and isMainDevice compares the two. The target is the most
 * recently active other device, preferring one with the same tablet or phone form factor as this
 * device. resetALL clears every cache so the next calls read storage and preferences again.
 */
package com.obrono.Utility;

import android.content.Context;
import android.text.TextUtils;

import com.obrono.Entity.DeviceInfo;
import com.obrono.UI.Util.TabletUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class DeviceInfoUtil {

    private static ArrayList<DeviceInfo> sDeviceInfo;
    private static DeviceInfo sTargetDevice = null;
    private static DeviceInfo sMainDeviceInfo;

    /**
     * Cached main device id; an empty value counts as not cached and is read again from
     * preferences.
     */
    private static String sDeviceId;
    /**
     * Cached id of the device whose data is currently selected, which can differ from the main
     * device.
     */
    private static String sCurrentDeviceId;

    public static void resetALL() {
        sDeviceInfo = null;
        sMainDeviceInfo = null;
        sTargetDevice = null;
        sDeviceId = null;
        sCurrentDeviceId = null;

    }

    public static ArrayList<DeviceInfo> getDevicesList(Context mContext) {

        // An empty list is treated like no list and is read again, so storage is queried on every
        // call while it holds no devices.
        if (sDeviceInfo == null || sDeviceInfo.isEmpty()) {
            sDeviceInfo = readDevicesList(mContext);
        }

        return sDeviceInfo;
    }

    public static ArrayList<DeviceInfo> readDevicesList(Context mContext) {
        DataStorage oDataStorage = new DataStorage(mContext);
        // Also replaces the cache, so calling this directly refreshes what getDevicesList returns.
        sDeviceInfo = oDataStorage.arReadDeviceInfoList();
        // Moves the entry flagged as this device to the front; Collections.sort is stable, so the
        // other entries keep their stored order.
        Collections.sort(sDeviceInfo, new Comparator<DeviceInfo>() {
            @Override
            public int compare(DeviceInfo lhs, DeviceInfo rhs) {
                //sorted list of Devices by the thisDevice(toggle)
                return lhs.getThisDevice() ? -1 : (rhs.getThisDevice()) ? 1 : 0;
            }
        });
        return sDeviceInfo;
    }

    public static DeviceInfo getMainDevice(Context mContext) {
        if (sMainDeviceInfo == null) {
            // The main id is read fresh from preferences before matching, and getDevicesList fills
            // sDeviceInfo, which the loop below reads directly.
            forceSetMainDeviceId(mContext);
            getDevicesList(mContext);
            getMainDeviceId(mContext);
            // With no matching id the field stays null, and the whole lookup runs again on the
            // next call.
            for (DeviceInfo oDevice : sDeviceInfo) {
                if (oDevice.getDeviceID().equals(sDeviceId)) {
                    sMainDeviceInfo = oDevice;
                    break;
                }
            }
        }

        return sMainDeviceInfo;
    }

    public static void forceSetMainDeviceId(Context mContext) {
        sDeviceId = null;
        getMainDeviceId(mContext);
    }

    public static String getMainDeviceId(Context mContext) {
        //if not cached, read the main device id from preferences
        if (GSUtilities.isNullOrEmpty(sDeviceId)) {
            sDeviceId = G9SharedPreferences.getInstance(mContext).getPreferences("deviceID", "");
        }
        return sDeviceId;
    }

    public static String getCurrentDeviceId(Context mContext) {
        if (GSUtilities.isNullOrEmpty(sCurrentDeviceId)) {
            // With no stored selection, the main device id is used and cached.
            sCurrentDeviceId = G9SharedPreferences.getInstance(mContext).getPreferences("CurrentDeviceID", getMainDeviceId(mContext));
        }
        return sCurrentDeviceId;
    }

    public static void setCurrentDeviceId(Context mContext, String sCurrentDeviceId) {
        // An empty id is ignored, leaving both the preference and the cache unchanged.
        if (!TextUtils.isEmpty(sCurrentDeviceId)) {
            G9SharedPreferences.getInstance(mContext).setPreferences("CurrentDeviceID", sCurrentDeviceId);
            DeviceInfoUtil.sCurrentDeviceId = sCurrentDeviceId;
        }
    }

    public static boolean isMainDevice(Context mContext) {
        return getCurrentDeviceId(mContext).equals(getMainDeviceId(mContext));
    }
    /**
     *
     * @returns true if strId is not null, not empty and strId is digit only
     */
    public static boolean isValidDeviceID(String strId) {
        // For example "12345" is valid and "12a4" or "" are not.
        return !TextUtils.isEmpty(strId) && TextUtils.isDigitsOnly(strId);

    }

    /**
     * sort devices list, main device on the top
     * @param mContext
     * @return list of device info sorted
     */
    public static ArrayList<DeviceInfo> getDevicesListSorted(Context mContext) {
        ArrayList<DeviceInfo> al_devices = getDevicesList(mContext);
        final String deviceId = getMainDeviceId(mContext);
        // Sorts the cached list in place, so later getDevicesList callers also see the main device
        // moved forward.
        Collections.sort(al_devices, new Comparator<DeviceInfo>() {
            @Override
            public int compare(DeviceInfo device1, DeviceInfo device2) {
                //main device first
                return (device1.getDeviceID().equals(deviceId)) ? -1 : 0;
            }
        });
        return al_devices;
    }

    public static DeviceInfo getTargetDevice(Context mContext)
    {
        DeviceInfo oDeviceInfo = null;
        DeviceInfo oDeviceInfoTemp = null;
        long nLastActivityDate;

        // Once chosen, the target is reused until resetALL clears it.
        if (sTargetDevice != null)
            oDeviceInfo = sTargetDevice;
        else {
            ArrayList<DeviceInfo> arDeviceInfo = DeviceInfoUtil.getDevicesList(mContext);

            // Skips this device, tracks the most recently active other device of any kind in
            // oDeviceInfoTemp, and tracks the most recent one of the same form factor in
            // sTargetDevice.
            for (DeviceInfo odi : arDeviceInfo) {
                if (!odi.getThisDevice()) {
                    nLastActivityDate = odi.getLastActivityDate();
                    if (oDeviceInfoTemp == null || nLastActivityDate > oDeviceInfoTemp.getLastActivityDate())
                        oDeviceInfoTemp = odi;

                    if (((TabletUtil.isTablet(mContext) && odi.isTablet()) || (!TabletUtil.isTablet(mContext) && !odi.isTablet()))) {
                        if (sTargetDevice == null || nLastActivityDate > sTargetDevice.getLastActivityDate()) {
                            sTargetDevice = odi;
                        }
                    }
                }
            }
            // For example, on a phone with a tablet active at 200 and a phone at 100, the phone is
            // chosen; without any phone, the tablet is chosen. With no other device the result is
            // null.
            if (sTargetDevice == null) {
                sTargetDevice = oDeviceInfoTemp;
            }
            oDeviceInfo = sTargetDevice;
        }

        return oDeviceInfo;
    }
}

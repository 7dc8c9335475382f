/*
 * Lookups and emptiness checks that return a default instead of failing on missing keys or null
 * containers.
 */
package com.obrono.Utility;

import android.content.ContentValues;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ListUtil {

    public static Object getIntegerValue(HashMap list, int key) {
        // A missing key returns boxed 0. A key present with a null value returns null.
        return list.containsKey(key) ? list.get(key) : 0;
    }

    public static String getStringValue(ContentValues list, String key) {
        // A missing key gives an empty string, but a key stored with a null value still gives
        // null.
        return list.containsKey(key) ? list.getAsString(key) : "";
    }

    public static int getIntValue(ContentValues list, String key) {
        // Null or non-convertible values give 0 as well as missing keys.
        return list.containsKey(key) && list.getAsInteger(key) != null ? list.getAsInteger(key) : 0;
    }

    public static boolean getBooleanValue(ContentValues list, String key) {
        return list.containsKey(key) && list.getAsBoolean(key) != null ? list.getAsBoolean(key) : false;
    }

    public static ArrayList getList(HashMap hashMap) {
        ArrayList arrayList;
        try {
            // A null or empty map gives a new empty list. Any exception while copying the values
            // also gives an empty list.
            if (hashMap == null || hashMap.isEmpty()) {
                arrayList = new ArrayList();
            } else {
                arrayList = new ArrayList(hashMap.values());
            }
        } catch (Exception ex) {
            arrayList = new ArrayList();
        }
        return arrayList;
    }

    /**
     * Null counts as empty, as in the Map and Bundle overloads.
     */
    public static boolean isEmpty(List list){
        if (list == null || list.isEmpty())
            return true;
        else
            return false;
    }

    public static boolean isEmpty(Map list){
        if (list == null || list.isEmpty())
            return true;
        else
            return false;
    }

    public static boolean isEmpty(Bundle list){
        if (list == null || list.isEmpty())
            return true;
        else
            return false;
    }
}

package com.obrono.Utility;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * What the message and call log backup keeps between runs: the phone's reference id, the date of
 * the newest message and call already backed up, and whether restored messages are marked read.
 */
public class PrefStore {

    private static final String PREFERENCES = "sms_backup";
    private static final String REFERENCE_UID = "reference_uid";
    private static final String MAX_SYNCED_DATE_SMS = "max_synced_date_sms";
    private static final String MAX_SYNCED_DATE_CALLLOG = "max_synced_date_calllog";
    private static final String MARK_AS_READ_ON_RESTORE = "mark_as_read_on_restore";

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    public static String getReferenceUid(Context context) {
        return preferences(context).getString(REFERENCE_UID, null);
    }

    public static void setReferenceUid(Context context, String referenceUid) {
        preferences(context).edit().putString(REFERENCE_UID, referenceUid).apply();
    }

    public static long getMaxSyncedDateSms(Context context) {
        return preferences(context).getLong(MAX_SYNCED_DATE_SMS, -1);
    }

    public static void setMaxSyncedDateSms(Context context, long maxSyncedDate) {
        preferences(context).edit().putLong(MAX_SYNCED_DATE_SMS, maxSyncedDate).apply();
    }

    public static long getMaxSyncedDateCallLog(Context context) {
        return preferences(context).getLong(MAX_SYNCED_DATE_CALLLOG, -1);
    }

    public static boolean getMarkAsReadOnRestore(Context context) {
        return preferences(context).getBoolean(MARK_AS_READ_ON_RESTORE, true);
    }
}

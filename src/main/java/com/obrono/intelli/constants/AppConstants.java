package com.obrono.intelli.constants;

import android.content.Context;

import java.io.File;

/**
 * Constants shared by the intelli screens and services.
 */
public final class AppConstants {

    public static final long _1_MB_In_Bytes = 1024L * 1024L;
    public static final long _1_GB_In_Bytes = 1024L * _1_MB_In_Bytes;

    /** The flag of a purchase request for a store plan. */
    public static final long STORE_PLAN = 1;

    /** Sent when a purchase flow ends (AppUtil.SendPurchaseIntent), to the store screens. */
    public static final String PURCHASE_BROADCAST_ACTION = "com.obrono.gcloudbackup.intelli.PURCHASE_RESULT";

    private AppConstants() {
    }

    /** Where the special offers that messages bring are kept. */
    public static String getSpecialOfferFolderPath(Context context) {
        File folder = new File(context.getFilesDir(), "SpecialOffers");
        folder.mkdirs();
        return folder.getPath();
    }
}

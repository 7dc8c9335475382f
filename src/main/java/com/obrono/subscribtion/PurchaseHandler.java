/*
 * Base class for store-specific purchase handlers, with a factory that picks the Google or Amazon
 * subclass. A static isInitialized flag forces construction through InitPurchaseHandler: the
 * factory sets it, and the constructor checks and clears it, so a direct new throws. The base
 * operations report no support and do nothing.
 */
package com.obrono.subscribtion;

import android.app.Activity;
import android.content.Context;

import com.obrono.Utility.G9Log;
import com.obrono.Utility.G9SharedPreferences;
import com.obrono.Utility.G9Utility;

public class PurchaseHandler {
    public enum SdkType {GooglePlay, Amazon}

    public static boolean isInitialized = false;
    public boolean mIsAmazon;
    public G9SharedPreferences oG9SharedPreferences;
    public G9Log oG9Log;
    public G9Utility oUtility;
    public IabHelper mHelper;
    public Context mContext;

    /**
     * Generic skeleton for purchase operations
     *
     * @throws Exception
     */
    public PurchaseHandler() throws Exception {

        if (!isInitialized)
            throw new Exception("Instantiating class is not allowed, use InitPurchaseHandler instead.");

        // Cleared after each construction, so every new instance needs a fresh InitPurchaseHandler
        // call.
        isInitialized = false;
    }

    /**
     * Creates the purchase handler for the selected store
     */
    public static PurchaseHandler InitPurchaseHandler(Context context, IabHelper helper, boolean isAmazon) {
        isInitialized = true;
        PurchaseHandler oPurchaseHandler;
        try {
            if (isAmazon) {
                oPurchaseHandler = new AmazonPurchaseHandler(context, isAmazon);
            } else {
                oPurchaseHandler = new GooglePurchaseHandler(context, helper, isAmazon);
            }
        } catch (Exception e) {
            // Any exception from a subclass constructor yields null rather than propagating.
            return null;
        }
        return oPurchaseHandler;
    }

    /**
     * Defaults for subclasses that do not override: no support, no query and no purchase.
     */
    public boolean CheckPurchaseAvailability() {
        return false;
    }

    public void QueryPurchases() {
    }

    public void PurchaseItem(Activity activity, String Sku, String Type) {
    }
}

package com.obrono.intelli.purchase;

import android.app.Activity;
import android.content.Context;

import java.util.List;

/**
 * Stand-in for Google's in-app billing helper (IabHelper of the Play billing v3 sample, kept in
 * this package by the intelli generation of the app): there is no Play Store billing service
 * here, so setup succeeds, the inventory holds no purchase (the user has paid for nothing), item
 * details are not known, and a purchase flow ends as billing unavailable.
 */
public class IabHelper {

    /** The kind of a store item; its ordinal is what the app sends to the server. */
    public enum itemType {
        inApp,
        Subscription
    }

    /** The purchaseState values of a purchase's JSON. */
    public static final class PurchaseState {
        public static final int PURCHASED = 0;
        public static final int CANCELED = 1;
        public static final int REFUNDED = 2;

        private PurchaseState() {
        }
    }

    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inv);
    }

    public interface QueryItemsDetailsFinishedListener {
        void onQueryItemsDetailsFinishedListener(IabResult result, Inventory inv);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    public boolean mSetupDone = false;
    private boolean mDisposed = false;

    public IabHelper(Context context) {
    }

    public void startSetup(OnIabSetupFinishedListener listener) {
        mSetupDone = true;
        if (listener != null) {
            listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
        }
    }

    public boolean subscriptionsSupported() {
        return true;
    }

    /** The store knows of no purchase of this user. */
    public void queryInventoryAsync(boolean querySkuDetails, QueryInventoryFinishedListener listener) {
        checkUsable();
        listener.onQueryInventoryFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful."), new Inventory());
    }

    /** Without the store, no item's details (price, title) are known. */
    public void queryItemsDetailsAsync(List<String> itemSkus, List<String> subsSkus, QueryItemsDetailsFinishedListener listener) {
        checkUsable();
        listener.onQueryItemsDetailsFinishedListener(
                new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing service unavailable on device."), new Inventory());
    }

    /** No purchase can be made: the flow ends at once as billing unavailable, with no purchase. */
    public void launchPurchaseFlow(Activity activity, String sku, List<String> oldSkus, itemType type, int requestCode,
                                   OnIabPurchaseFinishedListener listener, String extraData) {
        checkUsable();
        if (listener != null) {
            listener.onIabPurchaseFinished(
                    new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing service unavailable on device."), null);
        }
    }

    public void dispose() {
        mSetupDone = false;
        mDisposed = true;
    }

    private void checkUsable() {
        if (mDisposed) {
            throw new IllegalStateException("IabHelper was disposed of, so it cannot be used.");
        }
        if (!mSetupDone) {
            throw new IllegalStateException("IAB helper is not set up.");
        }
    }
}

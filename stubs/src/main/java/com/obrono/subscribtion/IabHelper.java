package com.obrono.subscribtion;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.List;

/**
 * Stand-in for Google's in-app billing helper (IabHelper of the Play billing v3 sample, kept in
 * this package by the app): there is no Play Store billing service here, so setup succeeds, the
 * inventory holds no purchase (the user has paid for nothing) and a purchase flow ends as
 * unavailable.
 */
public class IabHelper {

    public enum PurchaseState {
        PURCHASED,
        CANCELED,
        REFUNDED,
        EXPIRED
    }

    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
    public static final int BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED = 8;
    public static final int IABHELPER_ERROR_BASE = -1000;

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
    private final Context mContext;

    public IabHelper(Context context) {
        mContext = context.getApplicationContext();
    }

    public void startSetup(OnIabSetupFinishedListener listener) {
        checkNotDisposed();
        mSetupDone = true;
        if (listener != null) {
            listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
        }
    }

    /**
     * Hands an activity result to a purchase flow that waits for one; none ever waits here (a
     * flow ends at once), so the result is not this helper's.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public boolean subscriptionsSupported() {
        return mSetupDone;
    }

    public void queryInventoryAsync(boolean querySkuDetails, QueryInventoryFinishedListener listener) {
        checkSetupDone("queryInventory");
        listener.onQueryInventoryFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful."), new Inventory());
    }

    public void queryItemsDetailsAsync(List<String> itemSkus, List<String> subsSkus, QueryItemsDetailsFinishedListener listener) {
        checkSetupDone("queryItemsDetails");
        listener.onQueryItemsDetailsFinishedListener(new IabResult(BILLING_RESPONSE_RESULT_OK, "Items details refresh successful."), new Inventory());
    }

    public void launchPurchaseFlow(Activity activity, String sku, String itemType, int requestCode,
                                   OnIabPurchaseFinishedListener listener) {
        checkSetupDone("launchPurchaseFlow");
        if (listener != null) {
            listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
                    "Purchases are not available on this device"), null);
        }
    }

    public void launchPurchaseFlow(Activity activity, String sku, String itemType, int requestCode,
                                   OnIabPurchaseFinishedListener listener, String extraData) {
        launchPurchaseFlow(activity, sku, itemType, requestCode, listener);
    }

    public void consume(Purchase purchase) throws IabException {
        checkSetupDone("consume");
        throw new IabException(BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED, "Item not owned: " + purchase.getSku());
    }

    public void dispose() {
        mSetupDone = false;
        mDisposed = true;
    }

    private void checkNotDisposed() {
        if (mDisposed) {
            throw new IllegalStateException("IabHelper was disposed of, so it cannot be used.");
        }
    }

    private void checkSetupDone(String operation) {
        checkNotDisposed();
        if (!mSetupDone) {
            throw new IllegalStateException("IAB helper is not set up. Can't perform operation: " + operation);
        }
    }

    @Override
    public String toString() {
        return "IabHelper(setupDone=" + mSetupDone + ")";
    }
}

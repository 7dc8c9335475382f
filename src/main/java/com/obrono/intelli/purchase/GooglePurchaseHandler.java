/*
 * Google Play billing implementation of PurchaseHandler, built on IabHelper. Each operation starts
 * an async helper call and waits on it by polling, communicating through shared-preference flags.
 * CheckPurchaseAvailability waits on "SubscriptionChecked", which the setup callback sets.
 * QueryPurchases sets "done_checking" and "purchaselist_listener_sent", which PurchaseCheck polls.
 * PurchaseItem launches the purchase flow, then in its callback records analytics and hands the
 * purchase to PurchaseManager. It waits for sending to stop, then broadcasts the outcome through
 * AppUtil.SendPurchaseIntent.
 */
package com.obrono.intelli.purchase;

import android.app.Activity;
import android.content.Context;

import com.obrono.intelli.entities.AnalyticsTracker;
import com.obrono.intelli.utility.AppUtil;
import com.obrono.Utility.G9Log;
import com.myapp.base.utils.MySharedPreferences;

import java.util.ArrayList;
import java.util.List;

public class GooglePurchaseHandler extends PurchaseHandler {

    /**
     * Request code passed to launchPurchaseFlow for the purchase activity.
     */
    private final int RC_REQUEST = 4791;

    /**
     * Overwritten by each PurchaseItem call and passed to the helper as the developer payload.
     */
    private String Payload = "";

    /**
     * The base constructor runs first and throws unless InitPurchaseHandler has just set
     * isInitialized. The fields assigned here are declared in the base class.
     */
    public GooglePurchaseHandler(Context context, IabHelper helper, boolean isAmazon) throws Exception {
        mContext = context;
        oG9Log = G9Log.getInstance(context, getClass());
        oMySharedPreferences = MySharedPreferences.getInstance(mContext);
        mHelper = helper;
        mIsAmazon = isAmazon;
    }

    /* (non-Javadoc)
     * @see com.obrono.intelli.purchase.PurchaseHandler#CheckPurchaseAvailability()
     */
    @Override
    public boolean CheckPurchaseAvailability() {
        //Verifies Purchases supported
        boolean subscriptionsSupported = false;
        // Setup is attempted when the helper has not marked setup as done.
        if (mHelper == null || (mHelper != null && !mHelper.mSetupDone)) {
            // Set it to false so we know when it finished
            oMySharedPreferences.SetBooleanPreferences("SubscriptionChecked", false);

            try {
                // The callback sets the flag to true on failure as well as success, so it means
                // "setup answered", not "setup succeeded".
                mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
                    public void onIabSetupFinished(IabResult result) {
                        if (!result.isSuccess()) {
                            oG9Log.Log("GooglePurchaseHandler :: PurchaseCheck :: Setup Failed, " + result);

                        } else {
                            if (mHelper == null) {
                                oG9Log.Log("GooglePurchaseHandler :: PurchaseCheck :: Setup Failed, mHelper = null, subscriptionsSupported = false");
                            } else {
                                oG9Log.Log("GooglePurchaseHandler :: PurchaseCheck :: Setup Finished successfully, subscriptionsSupported = " + String.valueOf(mHelper.subscriptionsSupported()));
                            }
                        }
                        // now we can check PurchaseCheck supported
                        oMySharedPreferences.SetBooleanPreferences("SubscriptionChecked", true);
                    }
                });
            } catch (IllegalStateException e) {
                // If startSetup throws, the flag stays false and the wait below runs to its limit.
                oG9Log.Log("GooglePurchaseHandler :: PurchaseCheck :: Setup Failed, Exception =" + e.getMessage());
            }
            // The pre-increment with < 50 allows at most 49 sleeps of 100 ms, about 4.9 s.
            int CheckInterations = 0;
            // Checks If Subscription Available.
            while (oMySharedPreferences.GetBooleanPreferences("SubscriptionChecked", false) == false && ++CheckInterations < 50) {
                oG9Log.Log("GooglePurchaseHandler :: PurchaseCheck :: CheckBillingSupported, CheckIterations =" + String.valueOf(CheckInterations));
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                }
            }
        }
        // Read after the wait whether or not the setup callback arrived in time.
        if (mHelper != null) {
            subscriptionsSupported = mHelper.subscriptionsSupported();
        }

        return subscriptionsSupported;
    }

    /* (non-Javadoc)
     * @see com.obrono.intelli.purchase.PurchaseHandler#QueryPurchases()
     */
    @Override
    public void QueryPurchases() {
        // A null listener selects the PurchaseManager branch of the inventory callback.
        QueryPurchases(null);
    }

    /* (non-Javadoc)
     * @see com.obrono.intelli.purchase.PurchaseHandler#QueryPurchases(com.obrono.intelli.purchase.PurchaseHandler.PurchasedItemsListener)
     */
    @Override
    public void QueryPurchases(PurchasedItemsListener purchasedItemsListener) {

        try {
            oG9Log.Log("GooglePurchaseHandler ::QueryPurchases:: Get Purchased Items");
            mHelper.queryInventoryAsync(false, new IabHelper.QueryInventoryFinishedListener() {
                public void onQueryInventoryFinished(IabResult result,
                                                     Inventory inv) {

                    oG9Log.Log("PurchaseCheck :: onQueryInventoryFinished ::mHelper = " + mHelper + ", Result =" + result.getMessage());

                    // Setting done_checking ends PurchaseCheck's wait early.
                    // purchaselist_listener_sent stays false, so PurchaseCheck then gives its
                    // listener an empty list.
                    if (mHelper == null || result.isFailure()) {
                        oMySharedPreferences.SetBooleanPreferences("done_checking", true);
                        return;
                    }
                    // Both flags are set before the thread starts, so the waiting caller can
                    // return at once. The listener then runs on its own thread, possibly after
                    // PurchaseCheck.QueryPurchases has returned.
                    if (purchasedItemsListener != null) {
                        oMySharedPreferences.SetBooleanPreferences("done_checking", true);
                        oMySharedPreferences.SetBooleanPreferences("purchaselist_listener_sent", true);
                        final Inventory finalInv = inv;
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                purchasedItemsListener.onPurchasedItems(finalInv.getAllPurchases());
                            }
                        }).start();
                    } else {
                        PurchaseManager pm = new PurchaseManager(mContext);
                        pm.ManagePurchases(inv);
                        oG9Log.Log("PurchaseCheck ::onQueryInventoryFinished:: Waiting to finish Sending Transactions");
                        // Allows up to 10000 checks of 100 ms. PurchaseCheck stops polling after
                        // about 11 s, so if this wait runs longer, done_checking is set only after
                        // the caller has moved on.
                        int CheckIterations = 0;
                        while (pm.SendingTransactions == true) {
                            CheckIterations++;
                            oG9Log.Log("PurchaseCheck ::Sending Transactions " + String.valueOf(CheckIterations));
                            if (CheckIterations >= 10000) {
                                break;
                            }
                            try {
                                Thread.sleep(100);
                            } catch (InterruptedException e) {
                                // An interruption is logged, and the wait continues.
                                final StackTraceElement[] stackTrace = e
                                        .getStackTrace();
                                oG9Log.Log("PurchaseCheck ::onQueryInventoryFinished:: Exception error:"
                                        + stackTrace[0].toString());
                                oG9Log.Log("PurchaseCheck ::onQueryInventoryFinished:: Exception error:"
                                        + e);
                            }
                        }

                        oMySharedPreferences.SetBooleanPreferences("done_checking", true);
                    }
                }
            });
        } catch (IllegalStateException e) {
            // Because a throw here leaves done_checking false, the caller polls until its own
            // limit.
            oG9Log.Log("PurchaseCheck :: QueryPurchases Failed, IllegalStateException =" + e.getMessage());
        } catch (Exception e) {
            oG9Log.Log("PurchaseCheck :: QueryPurchases Failed, Exception =" + e.getMessage());
        }
    }

    /* (non-Javadoc)
     * @see com.obrono.intelli.purchase.PurchaseHandler#PurchaseItem(android.app.Activity, java.lang.String, com.obrono.intelli.purchase.IabHelper.itemType, java.lang.String)
     */
    @Override
    public void PurchaseItem(Activity mActivity, String sku, IabHelper.itemType itemType, String payload) {
        // Delegates with no old SKUs.
        PurchaseItem(mActivity, sku, null, itemType, payload);
    }

    /* (non-Javadoc)
     * @see com.obrono.intelli.purchase.PurchaseHandler#PurchaseItem(android.app.Activity, java.lang.String, java.util.List, com.obrono.intelli.purchase.IabHelper.itemType, java.lang.String)
     */
    @Override
    public void PurchaseItem(final Activity mActivity, String sku, List<String> oldSkus, IabHelper.itemType itemType, String payload) {
        try {
            Payload = payload;
            mHelper.launchPurchaseFlow(mActivity, sku, oldSkus, itemType,
                    RC_REQUEST, new IabHelper.OnIabPurchaseFinishedListener() {
                        @Override
                        public void onIabPurchaseFinished(IabResult result,
                                                          Purchase purchase) {

                            oG9Log.Log("PurchaseCheck :: purchaseItem:: onIabPurchaseFinished :: mHelper = " + mHelper.toString() + ", Result =" + result.getMessage());

                            // Failure is broadcast with capacity 0 and pending false.
                            if (mHelper == null || result.isFailure()) {
                                AppUtil.SendPurchaseIntent(result, 0, false, mContext);
                                return;
                            }
                            // Log event for acquisition
                            AnalyticsTracker t = new AnalyticsTracker(mContext);
                            t.registerItemPurchased(mContext,
                                    "Google Store",
                                    purchase);
							// The single purchase is wrapped in a list for the ManagePurchases
							// overload.
							PurchaseManager pm = new PurchaseManager(mContext);
                            List<Purchase> purchases = new ArrayList<Purchase>();
                            purchases.add(purchase);
                            pm.ManagePurchases(purchases);
                            oG9Log.Log("PurchaseCheck ::purchaseItem:: onIabPurchaseFinished :: Waiting to finish Sending Transactions");
                            int CheckIterations = 0;
                            // The limit of 70 checks allows 69 sleeps of 100 ms, about 6.9 s,
                            // before the result is broadcast anyway.
                            while (pm.SendingTransactions == true) {
                                CheckIterations++;
                                oG9Log.Log("PurchaseCheck ::purchaseItem:: onIabPurchaseFinished:: CheckIterations = " + String.valueOf(CheckIterations));
                                if (CheckIterations >= 70) {
                                    break;
                                }
                                try {
                                    Thread.sleep(100);
                                } catch (InterruptedException e) {
                                    final StackTraceElement[] stackTrace = e.getStackTrace();
                                    oG9Log.Log("PurchaseCheck ::purchaseItem:: onIabPurchaseFinished:: Exception error:" + stackTrace[0].toString());
                                    oG9Log.Log("PurchaseCheck ::purchaseItem:: onIabPurchaseFinished:: Exception error:" + e);
                                }
                            }
                            // Read after the wait. If the wait hit its limit, this is the state at
                            // that moment.
                            boolean Pending = pm.PendingTransactions;
                            long PlanCapacity = AppUtil.GetPurchaseHotCapacity(purchase.getSku());

                            AppUtil.SendPurchaseIntent(result, PlanCapacity, Pending, mContext);
                        }
                    }, Payload);
        } catch (IllegalStateException e) {
            // If launching throws, only a log entry is written and no purchase intent is sent.
            oG9Log.Log("PurchaseCheck :: purchaseItem, Exception =" + e.getMessage());
        }
    }

}

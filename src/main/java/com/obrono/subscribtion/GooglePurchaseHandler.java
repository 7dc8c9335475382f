/*
 * Carries out store setup, purchase queries and single purchases through an IabHelper, turning its
 * asynchronous callbacks into blocking waits by polling flags. Setup completion is signalled
 * through the SubscriptionChecked preference. The end of a purchase query is signalled through
 * done_checking, which PurchaseCheck.QueryPurchases resets beforehand and then polls. Query
 * results and new purchases both go to a fresh PurchaseManager, whose SendingTransactions field is
 * polled in 100 ms steps until it clears or a cap is reached. When the purchase callback runs, its
 * outcome is reported through G9Utility.SendPurchaseIntent.
 */
package com.obrono.subscribtion;

import android.app.Activity;
import android.content.Context;

import com.obrono.Utility.G9Log;
import com.obrono.Utility.G9SharedPreferences;
import com.obrono.Utility.G9Utility;
import com.obrono.Utility.gaTracker;

import java.util.ArrayList;
import java.util.List;

public class GooglePurchaseHandler extends PurchaseHandler {

    private final String Payload = "";
    /**
     * Passed to launchPurchaseFlow as the request code of the purchase flow.
     */
    private final int RC_REQUEST = 4791;

    /**
     * Simple class for Google Play implementation
     */
    public GooglePurchaseHandler(Context context, IabHelper mHelper, boolean isAmazon) throws Exception {
        // These are the inherited PurchaseHandler fields. The superclass constructor runs first
        // and throws unless InitPurchaseHandler has just set isInitialized, so this class can only
        // be built through that factory.
        this.mContext = context;
        this.oG9Log = new G9Log();
        this.oG9Log.prepareLogSession(GooglePurchaseHandler.class);
        this.oG9SharedPreferences = G9SharedPreferences.getInstance(this.mContext);
        this.oUtility = new G9Utility(this.mContext);
        this.mHelper = mHelper;
        this.mIsAmazon = isAmazon;
    }

    /**
     * Check if subscriptions are supported for given android device
     *
     * @return true/false
     */
    @Override
    public boolean CheckPurchaseAvailability() {
        // Stays false unless a helper is still present at the end.
        boolean BillingSupported = false;

        // Setup runs only when the helper is missing or not yet set up. An already set-up helper
        // goes straight to the support query at the end.
        if (this.mHelper == null || !this.mHelper.mSetupDone) {

            // Cleared before setup starts so the polling loop below waits for this setup's
            // callback rather than for a value left by an earlier one.
            this.oG9SharedPreferences.setPreferences("SubscriptionChecked", false);

            try {
                this.mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
                    public void onIabSetupFinished(IabResult result) {
                        if (!result.isSuccess())
                            oG9Log.Log("GooglePurchaseHandler :: PurchaseCheck :: Setup Failed, " + result);
                        else if (mHelper == null)
                            oG9Log.Log("GooglePurchaseHandler :: PurchaseCheck :: Setup Failed, mHelper = null, subscriptionsSupported = false");
                        else
                            oG9Log.Log("GooglePurchaseHandler :: PurchaseCheck :: Setup Finished successfully, subscriptionsSupported = " + String.valueOf(mHelper.subscriptionsSupported()));

                        // Set on every outcome, success or failure, so the waiting loop stops as
                        // soon as the callback has run.
                        oG9SharedPreferences.setPreferences("SubscriptionChecked", true);
                    }
                });
            } catch (IllegalStateException e) {
                // If startSetup throws, the flag is never set and the loop below runs to its cap.
                this.oG9Log.Log("GooglePurchaseHandler :: PurchaseCheck :: Setup Failed, Exception =" + e.getMessage());
            }

            int CheckIterations = 0;
            // The pre-increment with < 50 gives at most 49 sleeps of 100 ms, about 4.9 s. On the
            // 50th check ++ makes 50 and the loop ends. An interrupt only cuts one sleep short and
            // polling continues.
            while (!this.oG9SharedPreferences.getPreferences("SubscriptionChecked", false) && ++CheckIterations < 50) {
                this.oG9Log.Log("GooglePurchaseHandler :: PurchaseCheck :: CheckBillingSupported, CheckIterations =" + String.valueOf(CheckIterations));
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                }
            }

        }

        // Support is read from the helper even when the wait above reached its cap.
        if (this.mHelper != null)
            BillingSupported = this.mHelper.subscriptionsSupported();

        return BillingSupported;
    }

    /**
     * Query all purchases
     */
    @Override
    public void QueryPurchases() {


        try {

            this.oG9Log.Log("GooglePurchaseHandler ::QueryPurchases:: Get Purchased Items");

            // The listener does the work. This method returns as soon as the query is started, and
            // callers learn of completion only through done_checking.
            this.mHelper.queryInventoryAsync(false, new IabHelper.QueryInventoryFinishedListener() {
                public void onQueryInventoryFinished(IabResult result, Inventory inv) {
                    oG9Log.Log("PurchaseCheck :: onQueryInventoryFinished ::mHelper = " + mHelper + ", Result =" + result.getMessage());
                    // Failure still sets done_checking so the caller's poll can stop early.
                    if (mHelper == null || result.isFailure())
                        oG9SharedPreferences.setPreferences("done_checking", true);
                    else {
                        PurchaseManager pManager = new PurchaseManager(mContext);

                        // The inventory form of ManagePurchases is used here, while PurchaseItem
                        // passes a one-element list instead.
                        pManager.ManagePurchases(mHelper, inv);

                        int CheckIterations = 0;
                        oG9Log.Log("PurchaseCheck ::onQueryInventoryFinished:: Waiting to finish Sending Transactions");
                        // Waits for PurchaseManager to clear SendingTransactions. The break at 100
                        // allows 99 sleeps, about 9.9 s, after which done_checking is set anyway.
                        while (pManager.SendingTransactions) {
                            CheckIterations += 1;
                            oG9Log.Log("PurchaseCheck ::Sending Transactions " + String.valueOf(CheckIterations));
                            if (CheckIterations >= 100)
                                break;

                            try {
                                Thread.sleep(100L);
                            } catch (InterruptedException e) {
                                StackTraceElement[] ele = e.getStackTrace();
                                oG9Log.Log("PurchaseCheck ::onQueryInventoryFinished:: Exception error:" + ele[0].toString());
                                oG9Log.Log("PurchaseCheck ::onQueryInventoryFinished:: Exception error:" + e);
                            }
                        }

                        oG9SharedPreferences.setPreferences("done_checking", true);
                    }
                }
            });

        } catch (IllegalStateException e) {
            this.oG9Log.Log("PurchaseCheck :: QueryPurchases Failed, IllegalStateException =" + e.getMessage());
        } catch (Exception e) {
            this.oG9Log.Log("PurchaseCheck :: QueryPurchases Failed, Exception =" + e.getMessage());
        }

    }

    @Override
    public void PurchaseItem(Activity activity, String Sku, String Type) {
        try {
            // The listener runs when the purchase flow finishes. An IllegalStateException from
            // starting the flow is only logged, so no purchase result is reported in that case.
            this.mHelper.launchPurchaseFlow(activity, Sku, Type, RC_REQUEST, new IabHelper.OnIabPurchaseFinishedListener() {

                public void onIabPurchaseFinished(IabResult result, Purchase purchase) {

                    oG9Log.Log("PurchaseCheck :: purchaseItem:: onIabPurchaseFinished :: mHelper = " + mHelper.toString() + ", Result =" + result.getMessage());

                    if (mHelper == null || result.isFailure()) {
                        // A failed purchase is reported with zero capacity and no added space.
                        oUtility.SendPurchaseIntent(result, 0L, false);
                    } else {
                        gaTracker tracker = new gaTracker(mContext);
                        tracker.ItemPurchased(mContext, PurchaseCheck.Google_Store, purchase);

                        PurchaseManager pManager = new PurchaseManager(mContext);
                        // Wraps the single new purchase in a list so the list form of
                        // ManagePurchases can be used.
                        List<Purchase> PurchaseList = new ArrayList<Purchase>();
                        PurchaseList.add(purchase);

                        pManager.ManagePurchases(mHelper, PurchaseList);

                        int CheckIterations = 0;
                        oG9Log.Log("PurchaseCheck ::purchaseItem:: onIabPurchaseFinished :: Waiting to finish Sending Transactions");
                        // This cap is shorter than the query path's: the break at 40 leaves 39
                        // sleeps, about 3.9 s.
                        while (pManager.SendingTransactions) {
                            CheckIterations += 1;
                            oG9Log.Log("PurchaseCheck ::purchaseItem:: onIabPurchaseFinished:: CheckIterations = " + String.valueOf(CheckIterations));
                            if (CheckIterations >= 40)
                                break;

                            try {
                                Thread.sleep(100L);
                            } catch (InterruptedException e) {
                                StackTraceElement[] ele = e.getStackTrace();
                                oG9Log.Log("PurchaseCheck ::purchaseItem:: onIabPurchaseFinished:: Exception error:" + ele[0].toString());
                                oG9Log.Log("PurchaseCheck ::purchaseItem:: onIabPurchaseFinished:: Exception error:" + e);
                            }
                        }

                        boolean AddSpace = false;
                        // AddSpace is true only when PurchaseManager still has transactions
                        // pending after the wait, including when the wait hit its cap.
                        if (pManager.PendingTransactions)
                            AddSpace = true;

                        // Capacity is looked up from the purchased SKU.
                        oUtility.SendPurchaseIntent(result, oUtility.GetPurchaseCapacity(purchase.getSku()), AddSpace);
                    }
                }
            }, Payload);
        } catch (IllegalStateException e) {
            oG9Log.Log("PurchaseCheck :: purchaseItem, Exception =" + e.getMessage());
        }
    }
}

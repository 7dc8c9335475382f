/*
 * Front end for subscription checks and purchases. Each instance builds its own IabHelper and a
 * Google purchase handler, and forwards calls to that handler. CheckBillingSupported records the
 * store's answer in the Subscriptionsupported preference, and QueryPurchases and PurchaseItem call
 * it first. QueryPurchases blocks the calling thread, polling done_checking until the handler's
 * callback sets it, and disposes the helper after a store query. checkPurchaseInBackground and
 * PurchaseItem run their work on new threads, and vClearPurchaseFields resets the stored
 * subscription state.
 */
package com.obrono.subscribtion;

import android.app.Activity;
import android.content.Context;

import com.obrono.Utility.G9Log;
import com.obrono.Utility.G9SharedPreferences;
import com.obrono.Utility.G9Utility;
import com.obrono.Utility.GSUtilities;

import java.util.List;

public class PurchaseCheck {

    public static final String Google_Store = "Google Store";
    public static final String Amazon_Store = "Amazon Store";
    // (arbitrary) request code for the purchase flow
    private static final int RC_REQUEST = 4791;
    /**
     * The purchase handler holds the same helper object. Distroy nulls only this reference, not
     * the handler's.
     */
    public IabHelper mHelper;
    private PurchaseHandler mPurchaseHandler;
    private Context mContext;
    private G9Utility oUtility;
    static final String Payload = "";
    private G9Log oG9Log;
    private G9SharedPreferences oG9SharedPreferences;

    /**
     * Logs the result message of a details query. Neither outcome changes any state here.
     */
    IabHelper.QueryItemsDetailsFinishedListener QueryDetailsFinishedListener = new IabHelper.QueryItemsDetailsFinishedListener() {
        // Listener that's called when the item details query finishes
        public void onQueryItemsDetailsFinishedListener(IabResult result, Inventory inv) {

            oG9Log.Log("PurchaseCheck :: onQueryDetailsFinished ::, Result =" + result.getMessage());

            if (mHelper == null || result.isFailure())
                return;
            else
            {
            }
        }
    };

    public PurchaseCheck(Context context){
        this.mContext = context;
        this.oG9Log = new G9Log();
        this.oG9Log.prepareLogSession(PurchaseCheck.class);
        this.oG9SharedPreferences = G9SharedPreferences.getInstance(this.mContext);
        // A new helper for each instance, passed on to the handler below.
        this.mHelper = new IabHelper(mContext);
        this.oUtility = new G9Utility(mContext);
        // Always the Google handler, since false is passed for isAmazon. InitPurchaseHandler
        // returns null if construction throws.
        this.mPurchaseHandler = PurchaseHandler.InitPurchaseHandler(context, mHelper, false);
    }


    /**
     * Returns if subscription is supported
     */
    public boolean CheckBillingSupported() {
        this.oG9Log.Log("PurchaseCheck :: Start Setup");

        // Blocks while the handler runs setup, up to about 4.9 s.
        boolean BillingSupported = this.mPurchaseHandler.CheckPurchaseAvailability();

        this.oG9SharedPreferences.setPreferences("Subscriptionsupported", BillingSupported);

        return BillingSupported;
    }


    /**
     * Check purchase in backgound
     *
     * @param mContext
     */
    public static void checkPurchaseInBackground(final Context mContext){
        // Each background run gets its own PurchaseCheck and so its own helper, which
        // QueryPurchases disposes when it has queried the store.
        Thread tThread = new Thread(new Runnable() {
            public void run() {
                PurchaseCheck check = new PurchaseCheck(mContext);
                check.QueryPurchases(false);
            }
        });
        tThread.start();
    }


    /**
     * Get All purchases
     */
    public void QueryPurchases(Boolean IsExpiryCheck) {

        this.oG9Log.Log("PurchaseCheck :: QueryPurchases:: Start");

        // Reset before the query so the poll below waits for this query's callback.
        oG9SharedPreferences.setPreferences("done_checking", false);

        this.oG9Log.Log("PurchaseCheck :: CheckPurchase:: Checking Purchase:: IsExpiryCheck = " + IsExpiryCheck + ", LICENSE_KEY set = " + !GSUtilities.isNullOrEmpty(this.oG9SharedPreferences.getPreferences("licenseKey", "")));
        // The store is only queried when no license key is stored. With a key, only the expiry
        // flag may change.
        if (GSUtilities.isNullOrEmpty(this.oG9SharedPreferences.getPreferences("licenseKey", ""))) {

            this.oG9Log.Log("PurchaseCheck :: CheckPurchase:: Checking Purchase:: IS_EXPIRED = " + String.valueOf(oG9SharedPreferences.getPreferences("isExpired", false)));

            // For an expiry check, the subscription is marked expired and its product ID cleared
            // before the store is asked.
            if (IsExpiryCheck) {
                this.oG9SharedPreferences.setPreferences("isExpired", true);
                this.oG9SharedPreferences.setPreferences("SubscriptionProductID", "");
            }

            if (CheckBillingSupported()) {

                this.mPurchaseHandler.QueryPurchases();

                int CheckIterations = 0;
                // The break at 110 allows 109 sleeps of 100 ms, about 10.9 s, a little over the
                // handler's own wait of about 9.9 s for sending transactions.
                while (!oG9SharedPreferences.getPreferences("done_checking", false)) {
                    CheckIterations += 1;
                    this.oG9Log.Log("PurchaseCheck ::queryPurchases:: CheckIterations = " + String.valueOf(CheckIterations));
                    if (CheckIterations >= 110)
                        break;

                    try {
                        Thread.sleep(100L);
                    } catch (InterruptedException e) {
                        StackTraceElement[] ele = e.getStackTrace();
                        oG9Log.Log("PurchaseCheck ::QueryPurchases:: Exception error:" + ele[0].toString());
                        oG9Log.Log("PurchaseCheck ::QueryPurchases:: Exception error:" + e);
                    }
                }
            }

            // Runs whether or not billing was supported. This instance's mHelper is null
            // afterwards.
            Distroy();
        } else if (IsExpiryCheck)
            this.oG9SharedPreferences.setPreferences("isExpired", true);

        oG9Log.Log("PurchaseCheck :: QueryPurchases:: End");

    }


    /**
     * Purchase an item on a background thread
     *
     * @param activity
     * @param Sku
     * @param Type
     */
    public void PurchaseItem(final Activity activity, final String Sku, final String Type) {

        // The blocking support check and the start of the purchase run on a new thread, so the
        // caller returns at once.
        Thread mThread = new Thread(new Runnable() {
            public void run() {

                oG9Log.Log("PurchaseCheck :: PurchaseItem:: Start Purchase, Sku = " + Sku + " , Type = " + Type);

                if (CheckBillingSupported())
                    mPurchaseHandler.PurchaseItem(activity, Sku, Type);
                else
                    oUtility.SendPurchaseIntent(new IabResult(-1001, "Subscription not supported"), 0L, false);
            }
        });
        mThread.start();

    }

    public void QueryItemsDetails(List<String> ItemsSkus, List<String> SubsSkus) {

        try {
            this.oG9Log.Log("PurchaseCheck :: QueryItemsDetails:: Start");

            // Results go to QueryDetailsFinishedListener, which only logs them.
            this.mHelper.queryItemsDetailsAsync(ItemsSkus, SubsSkus, QueryDetailsFinishedListener);

        } catch (IllegalStateException e) {
            this.oG9Log.Log("PurchaseCheck :: QueryItemsDetails Failed, Exception =" + e.getMessage());
        }

    }

    /**
     * Clear all stored values
     */
    public void vClearPurchaseFields() {
        // Resets to a trial state that is not expired and has no product, license key or token.
        this.oG9SharedPreferences.setPreferences("isTrail", true);
        this.oG9SharedPreferences.setPreferences("isExpired", false);
        this.oG9SharedPreferences.setPreferences("SubscriptionProductID", "");
        this.oG9SharedPreferences.setPreferences("licenseKey", "");
        this.oG9SharedPreferences.setPreferences("PurchaseToken", "");

        this.oG9SharedPreferences.setPreferences("Subscriptionsupported", false);
        // The support flags and done_checking are cleared too, so the next check starts from fresh
        // flags.
        this.oG9SharedPreferences.setPreferences("SubscriptionChecked", false);

        this.oG9SharedPreferences.setPreferences("done_checking", false);
    }


    /**
     * Distroy IABHELPER class
     */
    public void Distroy(){
        this.oG9Log.Log("PurchaseCheck :: Distroy:: IABhelper distroyed");

        try {
            // The null check makes a second call a no-op once the helper has been disposed and
            // cleared. An IllegalArgumentException from dispose is ignored and leaves the
            // reference set.
            if (this.mHelper != null) {
                this.mHelper.dispose();
                this.mHelper = null;
            }
        }
        catch (IllegalArgumentException e)
        {
        }
    }
}

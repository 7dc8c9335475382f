/*
 * Handles billing callbacks for subscription, extra, gift and one-time bonus purchases, records
 * their outcome in shared preferences and hands the account updates to background threads.
 * vInitializeService has to run before any callback that touches preferences, the user manager or
 * the owned-items cursor, since it is what creates them. For subscription and extra purchases, a
 * callback first saves a pending request in DataStorage under a fixed key and then starts a
 * Runnable inner class. That Runnable calls UserManager and writes the result back to preferences.
 * The DONE_CHECKING preference marks a finished check, and onPurchaseStateChange also wakes one
 * thread waiting on the static WaitingObj monitor.
 */
package com.obrono.Subscribition;

import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.util.Log;

import com.gallavio.storage.CustomExceptions;
import com.obrono.Managers.UserManager;
import com.obrono.Utility.DataStorage;
import com.obrono.Utility.Enumeration;
import com.obrono.Utility.G9Constant;
import com.obrono.Utility.G9Log;
import com.obrono.Utility.G9SharedPreferences;
import com.obrono.Utility.GSUtilities;
import com.obrono.Utility.PendingUpdateUserTransaction;
import com.obrono.subscribtion.IabHelper;

import java.util.HashMap;

public class Genie9PurchaseObserver extends PurchaseObserver {
    /**
     * Context used to build the preferences wrapper, UserManager, BillingService, PurchaseDatabase
     * and each DataStorage.
     */
    Context mContext;
    private static final String TAG = "BuyMoreSpaceActivity";
    /**
     * Static, so one monitor is shared by every instance; onPurchaseStateChange calls notify on
     * it, which wakes at most one waiting thread.
     */
    public static Object WaitingObj = new Object();
    /**
     * Used only by restoreDatabase; it is null until vInitializeService runs.
     */
    private BillingService mBillingService;
    /**
     * Shared by every worker Runnable; each worker reads its eAuthenticateMessage after the call
     * it makes.
     */
    private UserManager oUserManager;
    private G9Log oG9Log;
    private PurchaseDatabase mPurchaseDatabase;
    /**
     * Result of queryAllPurchasedItems; each of the three purchase callbacks requeries and then
     * closes it.
     */
    private Cursor mOwnedItemsCursor;
    /**
     * Null until vInitializeService, so onBillingSupported, the purchase callbacks and
     * onOnceUpdateBonusSpace need that call first.
     */
    private G9SharedPreferences oSharedPreferences;


    /**
     * Stores the context and opens a log session only; the preferences, user manager and cursor
     * stay null here.
     */
    public Genie9PurchaseObserver(Handler handler, Context context) {
        super(context, handler);
        mContext = context;
        oG9Log = new G9Log();
        oG9Log.PrepareLogSession(Genie9PurchaseObserver.class);

    }

    /**
     * Loads the stored user name, password and device ID into a new UserManager, sets up the
     * billing service and opens the owned-items cursor used by later callbacks.
     */
    public void vInitializeService(BillingService oBillingService) {
        oG9Log.Log("Genie9PurchaseObserver::vInitializeServiceAndObservers");
        oSharedPreferences = new G9SharedPreferences(mContext);
        oUserManager = new UserManager(mContext);
        // Each credential defaults to an empty string when not stored, so UserManager receives a
        // string rather than null.
        oUserManager.sEmailAddress = oSharedPreferences.GetStringPreferences(G9Constant.USER_NAME, "");
        oUserManager.sPassword = oSharedPreferences.GetStringPreferences(G9Constant.PASSWORD, "");
        oUserManager.sDeviceID = oSharedPreferences.GetStringPreferences(G9Constant.DEVICE_ID, "");

        mBillingService = oBillingService;
        mBillingService = new BillingService();
        mBillingService.setContext(mContext);


        mPurchaseDatabase = new PurchaseDatabase(mContext);
        // The cursor is kept in a field so later callbacks can requery it.
        mOwnedItemsCursor = mPurchaseDatabase.queryAllPurchasedItems();
        mPurchaseDatabase.close();
    }


    /**
     * Called with the result of a billing support check.
     *
     * @param supported true if billing is supported; false otherwise
     * @param type      type of support checked: "inapp" or "subs"
     */
    @Override
    public void onBillingSupported(boolean supported, String type) {
        Log.i(TAG, "supported: " + supported);
        oG9Log.Log("Genie9PurchaseObserver::onBillingSupported:: supported: " + supported);
        // Set to true on every call, whatever the result, so it records that a check happened and
        // not whether billing works.
        oSharedPreferences.SetBooleanPreferences(G9Constant.SUBSCRIPTIONCHECKED, true);
        oG9Log.Log("Genie9PurchaseObserver::onBillingSupported:: SUBSCRIPTIONCHECKED: " + oSharedPreferences.GetBooleanPreferences(G9Constant.SUBSCRIPTIONCHECKED, false));

        // A null type is handled as "inapp", and both types write the same SUBSCRIPTIONSUPPORTED
        // flag, so the last call wins: ("inapp", true) then ("subs", false) leaves it false. Any
        // other type string leaves the flag unchanged.
        if (type == null || type.equals("inapp")) {
            if (supported) {
                oSharedPreferences.SetBooleanPreferences(G9Constant.SUBSCRIPTIONSUPPORTED, true);
            } else {
                oSharedPreferences.SetBooleanPreferences(G9Constant.SUBSCRIPTIONSUPPORTED, false);
            }

        } else if (type.equals("subs")) {
            if (supported) {
                oSharedPreferences.SetBooleanPreferences(G9Constant.SUBSCRIPTIONSUPPORTED, true);
            } else {
                oSharedPreferences.SetBooleanPreferences(G9Constant.SUBSCRIPTIONSUPPORTED, false);
            }

        }


    }

    /**
     * Called when the state of a purchased item changes.
     *
     * @param purchaseState the state of the order
     */
    @Override
    public void onPurchaseStateChange(Constants.PurchaseState purchaseState, String orderId,
                                      String productId, int quantity, long purchaseTime, String developerPayload,
                                      String accountEmail, String PurchaseToken) {
        Log.i(TAG, "onPurchaseStateChange() itemId: " + productId + " " + purchaseState);
        oG9Log.Log("Genie9PurchaseObserver::onPurchaseStateChange:: itemId: " + productId + " " + purchaseState);


        if (Constants.PurchaseState.PURCHASED == purchaseState) {

            oG9Log.Log("Genie9PurchaseObserver::onPurchaseStateChange:: PurchaseState.PURCHASED ");
            oG9Log.Log("Genie9PurchaseObserver::purchaseStateChanged:: ITEM ID" + productId);

            oG9Log.Log("Genie9PurchaseObserver::purchaseStateChanged:: SubscriptionProductID" + oSharedPreferences.GetStringPreferences(G9Constant.SubscriptionProductID, ""));

            // A token equal to the stored PURCHASETOKEN counts as already handled and only sets
            // NO_ITEMS; equals is called on the stored string, so a null PurchaseToken compares
            // unequal and is handled as new.
            if (!oSharedPreferences.GetStringPreferences(G9Constant.PURCHASETOKEN, "").equals(PurchaseToken)) {
                DataStorage oDataStorage = new DataStorage(mContext);
                // The pending request is written before the worker thread starts, so a record
                // exists before the server call is tried.
                HashMap<String, Object> PendingRequests = oDataStorage.sReadPendingRequestsHash();
                // Maps between the two enums by constant name; Enum.valueOf throws
                // IllegalArgumentException if IabHelper.PurchaseState has no constant with that
                // name.
                PendingUpdateUserTransaction PendingRequest = new PendingUpdateUserTransaction(orderId,
                        productId, purchaseTime, IabHelper.PurchaseState.valueOf(purchaseState.name()), accountEmail, PurchaseToken,
                        Enumeration.RequestProductType.Subscription.ordinal(), false);
                // The fixed key replaces any earlier pending subscription request, so only the
                // latest one is held.
                PendingRequests.put("vUpdateUserTransactionStatus", PendingRequest);
                oDataStorage.vWritePendingRequestsHash(PendingRequests);
                oG9Log.Log("Genie9PurchaseObserver::onPurchaseStateChange:: Pending Request Added:");

                UpdateUserTransactionStatus oUpdateUserTransactionStatus = new UpdateUserTransactionStatus(purchaseState, orderId, productId, purchaseTime,
                        accountEmail,PurchaseToken);
                // The callback does not wait for this thread, so DONE_CHECKING and the notify
                // below happen before the server result is known.
                Thread thread = new Thread(oUpdateUserTransactionStatus);
                thread.start();
            } else {
                oG9Log.Log("Genie9PurchaseObserver::onPurchaseStateChange:: PURCHASETOKEN already exists ");
                oSharedPreferences.SetBooleanPreferences(G9Constant.NO_ITEMS, true);
            }

            // Runs for new and already-seen tokens alike: buying the product stored as the special
            // offer ends that offer.
            if (productId.equals(oSharedPreferences.GetStringPreferences(G9Constant.SPECIALOFFER_PRODUCTID, ""))) {
                GSUtilities.StopSpecialOfferValidity(mContext);
            }

            oSharedPreferences.SetBooleanPreferences(G9Constant.DONE_CHECKING, true);
            oG9Log.Log("Genie9PurchaseObserver::purchaseStateChanged:: DONE_CHECKING = true");
        }
        // The three checks are separate ifs, but the state matches at most one; any other state
        // sets no flag and still reaches the cursor and notify steps.
        if (Constants.PurchaseState.EXPIRED == purchaseState) {
            oG9Log.Log("Genie9PurchaseObserver::onPurchaseStateChange:: PurchaseState.EXPIRED ");
            oSharedPreferences.SetBooleanPreferences(G9Constant.DONE_CHECKING, true);
            oG9Log.Log("Genie9PurchaseObserver::purchaseStateChanged:: DONE_CHECKING = true");

        }
        if (Constants.PurchaseState.CANCELED == purchaseState) {
            oG9Log.Log("Genie9PurchaseObserver::onPurchaseStateChange:: PurchaseState.CANCELED/REFUNDED ");
            oSharedPreferences.SetBooleanPreferences(G9Constant.DONE_CHECKING, true);
            oG9Log.Log("Genie9PurchaseObserver::purchaseStateChanged::PurchaseState.CANCELED:: DONE_CHECKING = true , mContext = " + mContext);
        }
        oG9Log.Log("Genie9PurchaseObserver::purchaseStateChanged:: mOwnedItemsCursor = " + mOwnedItemsCursor.toString());
        // Runs after every state, including ones not handled above.
        mOwnedItemsCursor.requery();
        mOwnedItemsCursor.close();
        // notify must be called while holding the monitor; without the synchronized block it
        // throws IllegalMonitorStateException.
        synchronized (WaitingObj) {
            WaitingObj.notify();
        }
    }

    @Override
    public void onRequestPurchaseResponse(BillingService.RequestPurchase request,
                                          Constants.ResponseCode responseCode) {
        // Only logs the outcome, which is success, user cancel, or failure for any other code; no
        // preference or server state changes.
        Log.d(TAG, request.mProductId + ": " + responseCode);
        if (responseCode == Constants.ResponseCode.RESULT_OK) {
            Log.i(TAG, "purchase was successfully sent to server");
        } else if (responseCode == Constants.ResponseCode.RESULT_USER_CANCELED) {
            Log.i(TAG, "user canceled purchase GUI");
        } else {
            Log.i(TAG, "purchase failed");
        }
    }

    /**
     * Called with the response to a restore transactions request, as
     * issued by {@link #restoreDatabase()}.
     *
     * @param request      the restore transactions request
     * @param responseCode the response code of the request
     */
    @Override
    public void onRestoreTransactionsResponse(BillingService.RestoreTransactions request,
                                              Constants.ResponseCode responseCode) {
        // Only logs; restored items are reported through the purchase-state callbacks.
        if (responseCode == Constants.ResponseCode.RESULT_OK) {
            Log.d(TAG, "completed RestoreTransactions request");
        } else {
            Log.d(TAG, "RestoreTransactions error: " + responseCode);
        }
    }

    /**
     * Called when the state of an extra purchased item is reported.
     *
     * @param purchaseState the state of the order
     */

    @Override
    public void onExtraPurchaseResponse(Constants.PurchaseState purchaseState, String orderId,
                                        String productId, long purchaseTime, String developerPayload,
                                        String accountEmail, Boolean Done, String PurchaseToken) {
        // Unlike onPurchaseStateChange there is no token check, so each PURCHASED report queues a
        // request and starts an upload. This callback does not notify WaitingObj.
        Log.i(TAG, "onExtraPurchaseResponse() itemId: " + productId + " " + purchaseState);
        oG9Log.Log("Genie9PurchaseObserver::onExtraPurchaseResponse:: itemId: " + productId + " " + purchaseState);

        if (Constants.PurchaseState.PURCHASED == purchaseState) {
            oG9Log.Log("Genie9PurchaseObserver::onExtraPurchaseResponse:: PurchaseState.PURCHASED ");

            DataStorage oDataStorage = new DataStorage(mContext);
            HashMap<String, Object> PendingRequests = oDataStorage.sReadPendingRequestsHash();
            PendingUpdateUserTransaction PendingRequest = new PendingUpdateUserTransaction(orderId,
                    productId, purchaseTime, IabHelper.PurchaseState.valueOf(purchaseState.name()), accountEmail,PurchaseToken,
                    Enumeration.RequestProductType.Managed.ordinal(), false);

            // This key replaces any earlier pending extra purchase.
            PendingRequests.put("vInsertExtraBonusPlanTransaction", PendingRequest);
            oDataStorage.vWritePendingRequestsHash(PendingRequests);
            oG9Log.Log("Genie9PurchaseObserver::onExtraPurchaseResponse:: Pending Extra Purchase Request Added:");

            InsertExtraBonusPlanTransaction oInsertExtraBonusPlanTransaction = new InsertExtraBonusPlanTransaction(purchaseState, orderId,
                    productId, purchaseTime, accountEmail,PurchaseToken);
            Thread thread = new Thread(oInsertExtraBonusPlanTransaction);
            thread.start();
            // Set as soon as the worker starts, so it does not depend on the server result.
            oSharedPreferences.SetBooleanPreferences("ExtraPurchased", true);

            // DONE_CHECKING is set only when the caller passes Done as true, in each of the three
            // states.
            if (Done) {
                oSharedPreferences.SetBooleanPreferences(G9Constant.DONE_CHECKING, true);
                oG9Log.Log("Genie9PurchaseObserver::onExtraPurchaseResponse:: DONE_CHECKING = true");
            }
        }
        if (Constants.PurchaseState.EXPIRED == purchaseState) {
            oG9Log.Log("Genie9PurchaseObserver::onExtraPurchaseResponse:: PurchaseState.EXPIRED ");
            if (Done) {
                oSharedPreferences.SetBooleanPreferences(G9Constant.DONE_CHECKING, true);
                oG9Log.Log("Genie9PurchaseObserver::onExtraPurchaseResponse:: DONE_CHECKING = true");
            }

        }
        if (Constants.PurchaseState.CANCELED == purchaseState) {
            oG9Log.Log("Genie9PurchaseObserver::onExtraPurchaseResponse:: PurchaseState.CANCELED/REFUNDED ");
            if (Done) {
                oSharedPreferences.SetBooleanPreferences(G9Constant.DONE_CHECKING, true);
                oG9Log.Log("Genie9PurchaseObserver::onExtraPurchaseResponse:: DONE_CHECKING = true");
            }
        }


        // The same requery and close as onPurchaseStateChange, but without the notify.
        oG9Log.Log("Genie9PurchaseObserver::onExtraPurchaseResponse:: mOwnedItemsCursor = " + mOwnedItemsCursor.toString());
        mOwnedItemsCursor.requery();
        mOwnedItemsCursor.close();
    }


    @Override
    public void onGiftPurchaseResponse(Constants.PurchaseState purchaseState, String orderId,
                                        String productId, long purchaseTime, String developerPayload,
                                        String accountEmail, Boolean Done, String PurchaseToken) {
        // For PURCHASED no pending request is saved, and Done is handed to the worker, which sets
        // DONE_CHECKING after the server call rather than here.
        Log.i(TAG, "onGiftPurchaseResponse() itemId: " + productId + " " + purchaseState);
        oG9Log.Log("Genie9PurchaseObserver::onGiftPurchaseResponse:: itemId: " + productId + " " + purchaseState);

        if (Constants.PurchaseState.PURCHASED == purchaseState) {
            oG9Log.Log("Genie9PurchaseObserver::onGiftPurchaseResponse:: PurchaseState.PURCHASED ");
            InsertGiftBonusPlanTransaction oInsertGiftBonusPlanTransaction = new InsertGiftBonusPlanTransaction(purchaseState, orderId,
                    productId, purchaseTime, accountEmail,PurchaseToken,Done);
            Thread thread = new Thread(oInsertGiftBonusPlanTransaction);
            thread.start();
        }
        // For EXPIRED and CANCELED nothing runs in the background, so Done is applied directly.
        if (Constants.PurchaseState.EXPIRED == purchaseState) {
            oG9Log.Log("Genie9PurchaseObserver::onGiftPurchaseResponse:: PurchaseState.EXPIRED ");
            if (Done) {
                oSharedPreferences.SetBooleanPreferences(G9Constant.DONE_CHECKING, true);
                oG9Log.Log("Genie9PurchaseObserver::onExtraPurchaseResponse:: DONE_CHECKING = true");
            }

        }
        if (Constants.PurchaseState.CANCELED == purchaseState) {
            oG9Log.Log("Genie9PurchaseObserver::onGiftPurchaseResponse:: PurchaseState.CANCELED/REFUNDED ");
            if (Done) {
                oSharedPreferences.SetBooleanPreferences(G9Constant.DONE_CHECKING, true);
                oG9Log.Log("Genie9PurchaseObserver::onGiftPurchaseResponse:: DONE_CHECKING = true");
            }
        }


        oG9Log.Log("Genie9PurchaseObserver::onGiftPurchaseResponse:: mOwnedItemsCursor = " + mOwnedItemsCursor.toString());
        mOwnedItemsCursor.requery();
        mOwnedItemsCursor.close();
    }

    /**
     * Relies on the billing service set in vInitializeService; the result arrives at
     * onRestoreTransactionsResponse.
     */
    public void restoreDatabase() {
        oG9Log.Log("Genie9PurchaseOvserver::restoreDatabase:: restoring...");
        mBillingService.restoreTransactions();
    }

    @Override
    public void onOnceUpdateBonusSpace(int CategoryNo, Boolean Done) {

        // OncePurchased and DONE_CHECKING are written before the worker starts, so neither
        // reflects whether UpdateBonusSpace succeeds.
        oSharedPreferences.SetBooleanPreferences("OncePurchased", true);

        if (Done) {
            oSharedPreferences.SetBooleanPreferences(G9Constant.DONE_CHECKING, true);
            oG9Log.Log("Genie9PurchaseObserver::onOnceUpdateBonusSpace:: DONE_CHECKING = true");
        }
        OnceUpdateBonusSpace oUpdateBonusSpace = new OnceUpdateBonusSpace(CategoryNo);
        Thread thread = new Thread(oUpdateBonusSpace);
        thread.start();

    }


    /**
     * Holds a copy of the callback arguments so the server call can run off the callback thread.
     */
    class UpdateUserTransactionStatus implements Runnable {
        Constants.PurchaseState purchaseState;
        String orderId;
        String itemId;
        long purchaseTime;
        String accountEmail;
        String purchaseToken;

        UpdateUserTransactionStatus(Constants.PurchaseState purchaseState, String orderId,
                                    String itemId, long purchaseTime, String accountEmail,
                                    String PurchaseToken) {
            this.purchaseState = purchaseState;
            this.orderId = orderId;
            this.itemId = itemId;
            this.purchaseTime = purchaseTime;
            this.accountEmail = accountEmail;
            this.purchaseToken=PurchaseToken;

        }

        @Override
        public void run() {

            // The outcome is not returned; it is read from oUserManager.eAuthenticateMessage,
            // which this call sets.
            oUserManager.UpgradeUserAccount(orderId, itemId, purchaseTime, IabHelper.PurchaseState.valueOf(purchaseState.name()), accountEmail,purchaseToken,
                    Enumeration.RequestProductType.Subscription.ordinal(), false);
            // On success the account leaves trial and expired state, the license key is blanked
            // and the bought item becomes the stored SubscriptionProductID.
            if (oUserManager.eAuthenticateMessage.equals(Enumeration.AuthenticateMessage.Success)) {

                oSharedPreferences.SetBooleanPreferences(G9Constant.IS_TRIAL, false);
                oSharedPreferences.SetBooleanPreferences(G9Constant.IS_EXPIRED, false);
                oSharedPreferences.SetStringPreferences(G9Constant.LICENSE_KEY, "");
                oG9Log.Log("Genie9PurchaseObserver::onPurchaseStateChange:: UpdateUserTransactionStatus:: IS_TRIAL = " + oSharedPreferences.GetBooleanPreferences(G9Constant.IS_TRIAL, true));
                oSharedPreferences.SetStringPreferences(G9Constant.SubscriptionProductID, itemId);

            } else {
                oG9Log.Log("Genie9PurchaseObserver::onPurchaseStateChange:: UpdateUserTransactionStatus:: oUserManager.eAuthenticateMessage = " + oUserManager.eAuthenticateMessage);
                // Any non-success message, such as a network or duplicate result, sets NO_ITEMS.
                oSharedPreferences.SetBooleanPreferences(G9Constant.NO_ITEMS, true);
            }

        }
    }


    /**
     * Runs UpdateBonusSpace for one category on a background thread.
     */
    class OnceUpdateBonusSpace implements Runnable {

        int CategoryNo;

        OnceUpdateBonusSpace(int CategoryNo) {
            this.CategoryNo = CategoryNo;

        }

        @Override
        public void run() {
            try {
                oUserManager.UpdateBonusSpace(CategoryNo);
            } catch (CustomExceptions e) {
                e.printStackTrace();
            }


        }
    }

    /**
     * Sends an extra (Managed) purchase to the server without checking the result message.
     */
    class InsertExtraBonusPlanTransaction implements Runnable {
        Constants.PurchaseState purchaseState;
        String orderId;
        String itemId;
        long purchaseTime;
        String accountEmail;
        String purchaseToken;

        InsertExtraBonusPlanTransaction(Constants.PurchaseState purchaseState, String orderId,
                                        String itemId, long purchaseTime, String accountEmail,String PurchaseToken) {
            this.purchaseState = purchaseState;
            this.orderId = orderId;
            this.itemId = itemId;
            this.purchaseTime = purchaseTime;
            this.accountEmail = accountEmail;
            this.purchaseToken=PurchaseToken;

        }

        @Override
        public void run() {
            oUserManager.UpgradeUserAccountBonusPlan(orderId, itemId, purchaseTime, IabHelper.PurchaseState.valueOf(purchaseState.name()), accountEmail,purchaseToken);
        }
    }

    /**
     * Also carries Done, because for gifts DONE_CHECKING is only set after the server call ends.
     */
    class InsertGiftBonusPlanTransaction implements Runnable {
        Constants.PurchaseState purchaseState;
        String orderId;
        String itemId;
        long purchaseTime;
        String accountEmail;
        String purchaseToken;
        Boolean Done;

        InsertGiftBonusPlanTransaction(Constants.PurchaseState purchaseState, String orderId,
                                        String itemId, long purchaseTime, String accountEmail,String PurchaseToken,Boolean Done) {
            this.purchaseState = purchaseState;
            this.orderId = orderId;
            this.itemId = itemId;
            this.purchaseTime = purchaseTime;
            this.accountEmail = accountEmail;
            this.purchaseToken=PurchaseToken;
            this.Done = Done;

        }

        @Override
        public void run() {

            oUserManager.UpgradeUserAccountGiftPlan(orderId, itemId, purchaseTime, IabHelper.PurchaseState.valueOf(purchaseState.name()), accountEmail,purchaseToken,
                    Enumeration.RequestProductType.Managed.ordinal(), false);
            // GiftPurchased is set only on Success, while the token list below also accepts the
            // duplicate results.
            if (oUserManager.eAuthenticateMessage == Enumeration.AuthenticateMessage.Success) {
                oSharedPreferences.SetBooleanPreferences("GiftPurchased", true);
            }
            // Success, DuplicateToken and DuplicateTransaction all count the token as recorded.
            // Map keys are unique, so with {A} stored, a duplicate for A keeps the count at 1, and
            // a new token B makes it 2.
            if(oUserManager
                    .eAuthenticateMessage == Enumeration.AuthenticateMessage.Success
                    || oUserManager .eAuthenticateMessage == Enumeration.AuthenticateMessage.DuplicateToken
                    ||oUserManager .eAuthenticateMessage ==  Enumeration.AuthenticateMessage.DuplicateTransaction){
                DataStorage oDataStorage = new DataStorage(mContext);
                // Each token maps to false when added here.
                HashMap<String, Boolean> GiftTokenList = oDataStorage.ReadGiftPurchaseTokenList();
                GiftTokenList.put(purchaseToken, false);
                oDataStorage.WriteGiftPurchaseTokenList(GiftTokenList);
                // GiftPurchaseCount always equals the number of distinct tokens in the stored
                // list.
                oSharedPreferences.SetIntPreferences("GiftPurchaseCount",GiftTokenList.size());
            }
            // Runs whatever the server result was, so DONE_CHECKING can mark a check as finished
            // even after a failed gift upload.
            if (Done) {
                oSharedPreferences.SetBooleanPreferences(G9Constant.DONE_CHECKING, true);
                oG9Log.Log("Genie9PurchaseObserver::onGiftPurchaseResponse:: DONE_CHECKING = true");
            }
        }
    }
}

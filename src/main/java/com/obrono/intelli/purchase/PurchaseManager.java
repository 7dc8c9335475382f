/*
 * Registers store purchases of subscription plans with the server. ManagePurchases scans the
 * purchases, skips canceled ones and those rejected by verifyDeveloperPayload, and keeps one plan
 * purchase as the best by capacity. That plan is recorded as Pending in the purchased-items map
 * from DataStorage and sent to the purchase API on a new thread. The server reply then marks the
 * record Purchased or DuplicatePurchase. SendingTransactions is raised before the thread starts
 * and lowered when its loop ends, and a successful send ends in authenticateAndRefreshApp.
 */
package com.obrono.intelli.purchase;

import android.content.Context;

import com.obrono.intelli.constants.AppConstants;
import com.obrono.intelli.entities.AccountStatus;
import com.obrono.intelli.enumerations.Enumeration;
import com.obrono.intelli.utility.AppUtil;
import com.obrono.intelli.utility.DataStorage;
import com.obrono.Utility.G9Log;
import com.obrono.intelli.utility.SessionInfoUtils.AccountInfoUtil;
import com.obrono.intelli.utility.SessionInfoUtils.PlanInfoUtil;
import com.obrono.intelli.utility.SessionInfoUtils.UserInfoUtil;
import com.obrono.intelli.zoolz_inteli_apis.AndroidPurchase_API;
import com.myapp.base.server_requests.ResponseListener;
import com.myapp.base.server_requests.ServerResponse;
import com.myapp.base.utils.MySharedPreferences;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PurchaseManager {
    private AndroidPurchase_API mPurchaseAPI;
    private MySharedPreferences oMySharedPreferences;
    private String RemoveAds = "removeads";
    private Context mContext;
    private G9Log oG9Log;
    private boolean IsAmazon1;
    private UserInfoUtil mUserInfo;
    private PlanInfoUtil mPlanInfoUtil;
    private AccountInfoUtil mAccountInfoUtil;
    /**
     * Set true just before the worker thread starts and false after its loop ends; it is left
     * unchanged when ManagePurchases finds nothing to send.
     */
    public boolean SendingTransactions = false;
    public boolean PendingTransactions = false;

    public PurchaseManager(Context context) {
        this.mContext = context;
        oG9Log = G9Log.getInstance(context, getClass());
        oMySharedPreferences = MySharedPreferences.getInstance(context);
        mUserInfo = new UserInfoUtil(mContext);
        mPlanInfoUtil = new PlanInfoUtil(mContext);
        mAccountInfoUtil = new AccountInfoUtil(mContext);
        mPurchaseAPI = new AndroidPurchase_API(mContext);
    }

    /**
     * Passes every purchase held by the inventory to the list overload.
     */
    public void ManagePurchases(Inventory inventory) {
        List<Purchase> oPurchases = inventory.getAllPurchases();
        ManagePurchases(oPurchases);
    }

    public void ManagePurchases(List<Purchase> oPurchases) {
        oG9Log.Log("PurchaseManager::ManagePurchases:: Start Managing Purchases");

        ArrayList<PurchaseRequest> ListOfRequests = new ArrayList<>();

        Purchase PlanToSend = null;
        // The storage object and the map read from it are captured by the worker thread and its
        // response callbacks, which update the map and write it back.
        DataStorage oDataStorage = new DataStorage(mContext);
        final HashMap<String, PurchasedItem> PurchasedItems = oDataStorage.readPurchasedItems();/// read the list of purchasedItems (for pending list)
        Purchase TmpPurchase;

        //Cycle all purchases and keep in mind the best plan we can find.
        for (Purchase purchase : oPurchases) {/// check the special cases (state != CANCELED , Payload is good)
            TmpPurchase = purchase;
            int state = TmpPurchase.getPurchaseState();
            // Canceled purchases never become plan candidates.
            if (state == IabHelper.PurchaseState.CANCELED)
                continue;
            if (!verifyDeveloperPayload(purchase))
                continue;
            // Only purchases typed Plan_sub compete for PlanToSend; other types are logged and
            // ignored.
            Enumeration.PurchaseType iPlanType = PurchaseUtils.iPlanType(TmpPurchase.getSku());
            long purchaseCapacity = AppUtil.GetPurchaseHotCapacity(TmpPurchase.getSku());//get the capacity of sku
            oG9Log.Log("PurchaseManager::ManagePurchases:: INFO , " + AppUtil.setParameters(mContext, "Type= " + iPlanType + " , capacity = " + String.valueOf(purchaseCapacity)));

            if (iPlanType == Enumeration.PurchaseType.Plan_sub) {/// if the capacity of the sku >= prevSku , set new best sku
                // Keeps the highest-capacity plan, and on a tie the later purchase in the list
                // wins. A capacity of -1 always wins, and anything beats it afterwards because
                // every value is >= -1. Example: capacities 100, 50, -1, 200 give 100, then 100 is
                // kept (50 < 100), then the -1 sku, then the 200 sku.
                if (PlanToSend == null || purchaseCapacity >= AppUtil.GetPurchaseHotCapacity(PlanToSend.getSku()) || purchaseCapacity == -1) {
                    PlanToSend = purchase;
                }
            }

        }
        if (PlanToSend != null) {// if plan is set, add it to the list of request
            long tmpplancapacity = AppUtil.GetPurchaseHotCapacity(PlanToSend.getSku());
            long CurPlanCap = Long.valueOf(mPlanInfoUtil.getPlanCapacity());

            String CurPlanSubFrequency = AppUtil.GetCurrentPlanSubFrequency(PlanToSend.getSku());
            AccountStatus mAccountStatus = mAccountInfoUtil.getAccountStatus();

            // At most one request is built. It is flagged STORE_PLAN so the worker loop handles
            // it, and it carries the plan's capacity and the Equal status ordinal.
            PurchaseRequest TmpRequest = new PurchaseRequest(AppConstants.STORE_PLAN, tmpplancapacity, Enumeration.PurchaseRequestStatus.Equal.ordinal(), PlanToSend);
            ListOfRequests.add(TmpRequest);
        }

        ////**************SEND THE REQUEST SYNC*******************////
        if (ListOfRequests.size() == 0)
            return;

        oG9Log.Log("PurchaseManager::ManagePurchases:: List Size = " + String.valueOf(ListOfRequests.size()));

        // The worker iterates this shallow copy, so later changes to ListOfRequests do not reach
        // it.
        final ArrayList<PurchaseRequest> requestsCopy = (ArrayList<PurchaseRequest>) ListOfRequests.clone();

        SendingTransactions = true;

        new Thread(new Runnable() {
            public void run() {
                // Read once for the stored record; the request header reads the email again below.
                String email = mUserInfo.getUsrEmail();
                for (PurchaseRequest RequestLoop : requestsCopy) {
                    if (RequestLoop.Flag == AppConstants.STORE_PLAN) {
                        final Purchase PlanToSend = RequestLoop.purchase;
                        PurchasedItem TmpPurchasedItem = new PurchasedItem(
                                PlanToSend.getItemType(),
                                PlanToSend.getOrderId(),
                                PlanToSend.getSku(),
                                PlanToSend.getPurchaseTime(),
                                PurchasedItem.State.Pending,
                                email,
                                PlanToSend.getToken(),
                                PlanToSend.getDeveloperPayload(),
                                PlanToSend.getIsAmazon());

                        // Stored as Pending and written before the request goes out, so a send
                        // with no reply leaves the record Pending. A later purchase with the same
                        // token overwrites this entry.
                        PurchasedItems.put(PlanToSend.getToken(), TmpPurchasedItem);
                        oDataStorage.writePurchasedItems(PurchasedItems);
                        oG9Log.Log("PurchaseManager::ManagePurchases:: PLAN:: Pending Request Added:");

                        mPurchaseAPI.setHeaderParameters(
                                PlanToSend.getItemType(),
                                PlanToSend.getOrderId(),
                                PlanToSend.getToken(),
                                PlanToSend.getSku(),
                                mUserInfo.getUsrEmail(),
                                String.valueOf(PlanToSend.getPurchaseTime()),
                                PlanToSend.getIsAmazon());
                        // The request is sent from this worker thread, not from the caller of
                        // ManagePurchases.
                        mPurchaseAPI.useSyncHTTPClient();
                        mPurchaseAPI.setListener(new ResponseListener() {
                            @Override
                            public void onSuccessResponse(ServerResponse response) {
                                // Looks the record up again by token. If it is missing, the state
                                // change and write are skipped, but the app refresh still runs.
                                PurchasedItem sentItem = PurchasedItems.get(PlanToSend.getToken());
                                if (sentItem != null) {
                                    sentItem.SetPurchaseState(PurchasedItem.State.Purchased);
                                    oDataStorage.writePurchasedItems(PurchasedItems);
                                    oG9Log.Log("PurchaseManager::ManagePurchases:: PLAN:: Pending Request Removed");
                                }
                                authenticateAndRefreshApp();
                            }

                            @Override
                            public void onFailedResponse(ServerResponse response) {
                                // Any other error code leaves the record in the Pending state.
                                super.onFailedResponse(response);
                                // 2054: the purchase was already registered on the server
                                if (response.getServerErrorCode() == 2054) {
                                    PurchasedItem sentItem = PurchasedItems.get(PlanToSend.getToken());
                                    if (sentItem != null) {
                                        sentItem.SetPurchaseState(PurchasedItem.State.DuplicatePurchase);
                                        oDataStorage.writePurchasedItems(PurchasedItems);
                                        oG9Log.Log("PurchaseManager::ManagePurchases:: PLAN:: Pending Request Removed (Duplicate Purchase)");
                                    }
                                }
                            }
                        }).sendRequest();
                    }
                }
                // Reached once the loop has sent a request for every entry in the copy.
                SendingTransactions = false;
            }
        }).start();
    }

    /**
     * Resets the stored account status to NOT_SET, writing it only when it differs, and then asks
     * AppUtil to fetch user info again with the flag set to true.
     */
    private void authenticateAndRefreshApp() {

        if (mAccountInfoUtil.getAccountStatus() != AccountStatus.NOT_SET)
            mAccountInfoUtil.setAccountStatus(AccountStatus.NOT_SET);

        AppUtil.sGetUserInfo(mContext, true);
    }

    boolean verifyDeveloperPayload(Purchase p) {
        String payload = p.getDeveloperPayload();
        return true;
    }


    /**
     * Pairs a purchase with the flag that the worker loop dispatches on, together with the
     * capacity and status chosen when it was queued.
     */
    private class PurchaseRequest {
        long Capacity;
        long Flag;
        Purchase purchase;
        int Status;

        PurchaseRequest(long flag, long capacity, int status, Purchase purchase) {
            Capacity = capacity;
            Flag = flag;
            this.purchase = purchase;
            Status = status;
        }
    }

}

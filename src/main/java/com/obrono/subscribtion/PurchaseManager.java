/*
 * Sorts a batch of store purchases into update requests and sends them on a background thread. A
 * purchase's SKU is mapped to a flag by iPlanType and GetPurchaseFlags, and the flag decides its
 * path: storage plans are reduced to one best plan, gifts are kept only when purchased, and other
 * flagged items become add or remove requests. The worker thread records each request in
 * DataStorage's pending-request hash before calling UserManager. For consumable add-ons it then
 * consumes or fulfills the purchase and sends a reversal if that fails. Callers can watch progress
 * through the two public flags, which the worker thread sets.
 */
package com.obrono.subscribtion;

import android.content.Context;

import com.amazon.device.iap.PurchasingService;
import com.amazon.device.iap.model.FulfillmentResult;
import com.obrono.Managers.UserManager;
import com.obrono.Utility.DataStorage;
import com.obrono.Utility.Enumeration;
import com.obrono.Utility.G9Constant;
import com.obrono.Utility.G9Log;
import com.obrono.Utility.G9SharedPreferences;
import com.obrono.Utility.G9Utility;
import com.obrono.Utility.GSUtilities;
import com.obrono.Utility.PendingUpdateUserTransaction;
import com.obrono.Utility.UserUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PurchaseManager {
    /**
     * Compared as substrings against the lower-cased SKU in GetPurchaseFlags, so these values must
     * stay lower case to match.
     */
    private String RemoveAds="removeads";
    private String ProtectDevices="protectdevices";
    /**
     * SendingTransactions is true from just before the worker thread starts until its loop ends;
     * PendingTransactions is set true when UserManager rejects an add-on request, and this class
     * never sets it back to false.
     */
    public boolean SendingTransactions = false;    public boolean PendingTransactions = false;
    private Context mContext;
    private G9Log oG9Log = new G9Log();
    private G9Utility oUtility;
    private G9SharedPreferences oG9SharedPreferences;
    private boolean IsAmazon1;

    /**
     * One queued update; Status holds a PurchaseRequestStatus ordinal and can be switched from Add
     * to Remove by the worker thread after a failed consume.
     */
    private class PurchaseRequest {
        long Capacity;
        long Flag;
        Purchase purchase;
        int Status;

        PurchaseRequest(long Flag, long Capacity, int Status, Purchase purchase)  {
            this.Capacity = Capacity;
            this.Flag = Flag;
            this.purchase = purchase;
            this.Status = Status;
        }
    }


    public PurchaseManager(Context context) {
        oG9Log.prepareLogSession(PurchaseCheck.class);
        mContext = context;
        oUtility = new G9Utility(context);
        oG9SharedPreferences = G9SharedPreferences.getInstance(context);
    }

    /**
     * Convenience overload that forwards every purchase in the inventory to the list version.
     */
    public void ManagePurchases(IabHelper mHelper, final Inventory inv) {
        ManagePurchases(mHelper,inv.getAllPurchases());
    }

    /**
     * Runs in two stages: a synchronous pass that builds PurchasesList from the purchases and
     * shared preferences, then a background thread that sends that list; the method returns before
     * any request reaches UserManager.
     */
    public void ManagePurchases(final IabHelper mHelper, List<Purchase> Purchases) {
        oG9Log.Log("PurchaseManager::ManagePurchases:: Start Managing Purchases");
        Purchase vp = null;
        long capacity;
        long Flag;

        ArrayList<PurchaseRequest> PurchasesList = new ArrayList<PurchaseRequest>();

        for (Purchase purchase : Purchases) {
            IabHelper.PurchaseState state=purchase.getPurchaseState();
            // Canceled purchases are skipped; this unbraced if covers the whole verification block
            // below.
            if(state!=IabHelper.PurchaseState.CANCELED)
                if (verifyDeveloperPayload(purchase)) {
                    Flag = GetPurchaseFlags(purchase.getSku());
                    capacity = oUtility.GetPurchaseCapacity(purchase.getSku());
                    oG9Log.Log("PurchaseManager::ManagePurchases:: INFO , " + GSUtilities.setParameters(mContext, "Flag= " + String.valueOf(Flag) + " , capacity = " + String.valueOf(capacity)));
                    // vp = max storage plan
                    if (Flag == G9Constant.STORE_PLAN)
                    {
                        // The first plan seen becomes vp, and later plans only compete against it.
                        // Example with capacities 5, 20, -1, 50: vp goes 5, then 20, then -1, and
                        // then stays at -1, because the capacity check below skips comparison once
                        // vp's capacity is -1.
                        if (vp == null)
                        {
                            vp = purchase;
                            continue;
                        }
                        if (oUtility.GetPurchaseCapacity(vp.getSku()) != -1)
                        {
                            if (capacity > oUtility.GetPurchaseCapacity(vp.getSku()) || capacity == -1) {
                                vp = purchase;
                            }
                        }

                        continue;
                    }

                    // Gifts in any state other than PURCHASED are dropped, including refunded
                    // ones, so no Remove request is ever built for a gift.
                    if (Flag == G9Constant.STORE_GIFT) {
                        int status = 0;
                        if (purchase.getPurchaseState() == IabHelper.PurchaseState.PURCHASED) {
                            status = Enumeration.PurchaseRequestStatus.Add.ordinal();
                            PurchasesList.add(new PurchaseRequest(Flag, capacity, status, purchase));
                        }
                        continue;
                    }


                    // Any other valid flag is queued as Add, or as Remove when the purchase is
                    // refunded; STORE_NOTVALID purchases are ignored.
                    if (Flag != G9Constant.STORE_NOTVALID) {
                        int status = Enumeration.PurchaseRequestStatus.Add.ordinal();
                        if (purchase.getPurchaseState() == IabHelper.PurchaseState.REFUNDED) {
                            status = Enumeration.PurchaseRequestStatus.Remove.ordinal();
                        }
                        PurchasesList.add(new PurchaseRequest(Flag, capacity, status, purchase));
                    }
                }
        }
        oG9Log.Log("PurchaseManager::ManagePurchases:: vp = " + vp);
        if (vp != null) {
            capacity = oUtility.GetPurchaseCapacity(vp.getSku());
            // Both capacities are stored as strings and parsed here, with 0 as the default when
            // the preference is missing; UserCapacity 0 disables the last test in the condition
            // below.
            long UserCapacity = Long.valueOf(oG9SharedPreferences.getPreferences("Capacity", "0"));
            long PlanCapacity = Long.valueOf(oG9SharedPreferences.getPreferences("PlanCapacity", "0"));
            String Token = oG9SharedPreferences.getPreferences("PurchaseToken", "");

            boolean z;

            // z marks an expired account, read either from the isExpired flag or from the
            // AOS_STATUS_CODE preference being 1057 (1056 when unset).
            if(oG9SharedPreferences.getPreferences("isExpired", false)||oG9SharedPreferences.getPreferences("AOS_STATUS_CODE", 1056)==1057)
                z=true;
            else z=false;

            oG9Log.Log("PurchaseManager::ManagePurchases:: purchase capacity = " + String.valueOf(capacity) + " , User capacity = " + String.valueOf(UserCapacity) + " , purchase token = " + vp.getToken() + " , user token = " + Token + " , isExpired = " + z);
            // The best plan is sent if any of these holds: no token is stored, its capacity is -1,
            // the account is expired and the plan is at least PlanCapacity, or a known user
            // capacity is exceeded. Example: with a token stored, not expired, UserCapacity 10 and
            // plan capacity 20, the last test passes.
            if (GSUtilities.isNullOrEmpty(Token) || capacity == -1 || (z && capacity >= PlanCapacity) || (UserCapacity != 0 && capacity > UserCapacity)) {
                // Even when the conditions pass, a plan whose token equals the stored
                // PurchaseToken is not resent.
                if (!oG9SharedPreferences.getPreferences("PurchaseToken", "").equals(vp.getToken()))
                    PurchasesList.add(new PurchaseRequest(G9Constant.STORE_PLAN, capacity, Enumeration.PurchaseRequestStatus.Equal.ordinal(), vp));
            }
        }

        final UserManager oUserManager = new UserManager(mContext);
        if (PurchasesList.size() != 0) {
            oG9Log.Log("PurchaseManager::ManagePurchases:: List Size = " + String.valueOf(PurchasesList.size()));
            // The thread works on this copy of the list, so its loop does not iterate
            // PurchasesList itself.
            final ArrayList<PurchaseRequest> Requests = (ArrayList<PurchaseRequest>)PurchasesList.clone();

            // Set before the thread starts, so a caller that checks the flag right after this
            // method returns sees true.
            SendingTransactions = true;
            new Thread(new Runnable() {
                public void run() {
                    // Email is read once here for the pending records, but each UserManager call
                    // below reads the account email again.
                    String Email = UserUtil.getAccountEmail(mContext);
                    Purchase p;
                    for (PurchaseRequest PurchaseReqItem : Requests) {
                        if (PurchaseReqItem.Flag == G9Constant.STORE_PLAN) {
                            p = PurchaseReqItem.purchase;
                            int productType = Enumeration.RequestProductType.Subscription.ordinal();
                            // Item type "inapp" is sent as Managed, and every other type as
                            // Subscription; the same rule is repeated for gifts and add-ons.
                            if (p.getItemType().equals("inapp"))
                                productType = Enumeration.RequestProductType.Managed.ordinal();

                            // Save Request in Queue
                            DataStorage oDataStorage = new DataStorage(mContext);
                            // The plan request is written to storage before UpgradeUserAccount
                            // runs, so it is on record whatever the call's outcome; the fixed key
                            // means a newer plan request replaces an older one.
                            HashMap<String, Object> PendingRequests = oDataStorage.sReadPendingRequestsHash();
                            PendingUpdateUserTransaction PendingRequest = new PendingUpdateUserTransaction(p.getOrderId(), p.getSku(), p.getPurchaseTime(), p.getPurchaseState(), Email, p.getToken(), productType, p.getIsAmazon());
                            PendingRequests.put("vUpdateUserTransactionStatus", PendingRequest);
                            oDataStorage.vWritePendingRequestsHash(PendingRequests);
                            oG9Log.Log("PurchaseManager::ManagePurchases:: PLAN:: Pending Request Added:" );

                            //UpgradeUserAccount
                            oUserManager.UpgradeUserAccount(p.getOrderId(), p.getSku(), p.getPurchaseTime(), p.getPurchaseState(), UserUtil.getAccountEmail(mContext), p.getToken(), productType, p.getIsAmazon());
                            // Only a successful upgrade clears the trial, expiry and license-key
                            // state and records the plan SKU. Any other result leaves these
                            // preferences unchanged.
                            if (oUserManager.eAuthenticateMessage.equals(Enumeration.AuthenticateMessage.Success)) {
                                oG9SharedPreferences.setPreferences("isTrail", false);
                                oG9SharedPreferences.setPreferences("isExpired", false);
                                oG9SharedPreferences.setPreferences("licenseKey", "");
                                oG9Log.Log("PurchaseManager::ManagePurchases:: IS_TRIAL = " + String.valueOf(oG9SharedPreferences.getPreferences("isTrail", true)));
                                oG9SharedPreferences.setPreferences("SubscriptionProductID", p.getSku());
                                // The special offer is ended only when it is still valid and the
                                // purchased SKU is one of the three offer products.
                                if (GSUtilities.IsSpecialOfferValid(mContext) && (p.getSku().equals(G9Constant.PRODUCTID_UNLIMITED_LIFETIME_OFFER) || p.getSku().equals(G9Constant.MONTHLY_PRODUCTID_OFFER) || p.getSku().equals(G9Constant.YEARLY_PRODUCTID_OFFER)))
                                    GSUtilities.StopSpecialOfferValidity(mContext);
                            }
                            continue;
                        }

                        if (PurchaseReqItem.Flag == G9Constant.STORE_GIFT) {
                            p = PurchaseReqItem.purchase;
                            int productType = Enumeration.RequestProductType.Subscription.ordinal();
                            if (p.getItemType().equals("inapp"))
                                productType = Enumeration.RequestProductType.Managed.ordinal();

                            // Save Request in Queue
                            DataStorage oDataStorage = new DataStorage(mContext);
                            HashMap<String, Object> PendingRequests = oDataStorage.sReadPendingRequestsHash();
                            PendingUpdateUserTransaction PendingRequest = new PendingUpdateUserTransaction(p.getOrderId(), p.getSku(), p.getPurchaseTime(), p.getPurchaseState(), Email, p.getToken(), productType, p.getIsAmazon());
                            // Gift requests share one fixed key, so each gift sent overwrites the
                            // previous pending gift record.
                            PendingRequests.put("UpgradeUserAccountGiftPlan", PendingRequest);
                            oDataStorage.vWritePendingRequestsHash(PendingRequests);
                            oG9Log.Log("PurchaseManager::ManagePurchases:: GIFT:: Pending Request Added:" );

                            //UpgradeUserAccountGiftPlan
                            oUserManager.UpgradeUserAccountGiftPlan(p.getOrderId(), p.getSku(), p.getPurchaseTime(), p.getPurchaseState(), UserUtil.getAccountEmail(mContext), p.getToken(), productType, p.getIsAmazon());
                            if (oUserManager.eAuthenticateMessage == Enumeration.AuthenticateMessage.Success) {
                                oG9SharedPreferences.setPreferences("GiftPurchased", true);
                            }
                            // Duplicate results count as success here, so a gift already known to
                            // the server still has its token recorded locally.
                            if (oUserManager.eAuthenticateMessage == Enumeration.AuthenticateMessage.Success
                                    || oUserManager.eAuthenticateMessage == Enumeration.AuthenticateMessage.DuplicateToken
                                    || oUserManager.eAuthenticateMessage == Enumeration.AuthenticateMessage.DuplicateTransaction) {
                                DataStorage oDataStorage1 = new DataStorage(mContext);
                                HashMap<String, Boolean> GiftTokenList = oDataStorage1.ReadGiftPurchaseTokenList();
                                // Tokens are map keys, so recording the same gift twice keeps one
                                // entry and GiftPurchaseCount does not grow.
                                GiftTokenList.put(p.getToken(), false);
                                oDataStorage1.WriteGiftPurchaseTokenList(GiftTokenList);
                                oG9SharedPreferences.setPreferences("GiftPurchaseCount", GiftTokenList.size());
                            }
                            continue;
                        }

                        p = PurchaseReqItem.purchase;
                        int productType = Enumeration.RequestProductType.Subscription.ordinal();
                        if (p.getItemType().equals("inapp"))
                            productType = Enumeration.RequestProductType.Managed.ordinal();

                        // Save Request in Queue
                        DataStorage oDataStorage = new DataStorage(mContext);
                        HashMap<String, Object> PendingRequests = oDataStorage.sReadPendingRequestsHash();
                        // Add-on requests are keyed by their flag and store the Purchase object
                        // itself, so a second purchase with the same flag replaces the first in
                        // the pending hash.
                        PendingRequests.put(String.valueOf(PurchaseReqItem.Flag), p);
                        oDataStorage.vWritePendingRequestsHash(PendingRequests);
                        oG9Log.Log("PurchaseManager::ManagePurchases:: " + String.valueOf(PurchaseReqItem.Flag) + " Pending Request Added:" );

                        //UpgradeUserAccountFlags
                        oUserManager.UpgradeUserAccountFlags(PurchaseReqItem.Flag, PurchaseReqItem.Capacity, PurchaseReqItem.Status, p.getOrderId(), p.getSku(), p.getPurchaseTime(), p.getPurchaseState(), UserUtil.getAccountEmail(mContext), p.getToken(), productType, p.getIsAmazon());
                        // Success and both duplicate results fall through to the consume step; any
                        // other result marks transactions as pending and skips consuming, so the
                        // item stays unconsumed in the store.
                        if (oUserManager.eAuthenticateMessage.equals(Enumeration.AuthenticateMessage.Success) || oUserManager.eAuthenticateMessage.equals(Enumeration.AuthenticateMessage.DuplicateToken) || oUserManager.eAuthenticateMessage.equals(Enumeration.AuthenticateMessage.DuplicateTransaction)) {
                        } else {
                            PendingTransactions = true;
                            continue;
                        }

                        //consume
                        if (!G9Constant.NON_CONSUMABLE_LIST.contains(PurchaseReqItem.Flag) && PurchaseReqItem.Status == Enumeration.PurchaseRequestStatus.Add.ordinal()) {
                            IabResult result;
                            try {
                                // Google purchases are consumed through the helper, while Amazon
                                // purchases are reported as fulfilled to Amazon's purchasing
                                // service.
                                if (!p.getIsAmazon())
                                    mHelper.consume(p);
                                else PurchasingService.notifyFulfillment(p.getOrderId(), FulfillmentResult.FULFILLED);
                                result = new IabResult(0, "Successful consume item ");
                            } catch (IabException e) {
                                // Both exception types are turned into an IabResult with its own
                                // code, so the failure check below covers errors from either
                                // store.
                                result = e.getResult();
                            } catch (IllegalStateException e) {
                                result = new IabResult(6, e.getMessage());
                            }

                            oG9Log.Log("PurchaseManager::ManagePurchases:: Finish consuming item, result = " + result.getMessage());
                            // On a failed consume, unless the server reported a duplicate token,
                            // the request is turned into a Remove with the purchase marked
                            // REFUNDED. It is saved again under the same flag key and sent to
                            // UserManager to undo the add.
                            if (result.isFailure() && !oUserManager.eAuthenticateMessage.equals(Enumeration.AuthenticateMessage.DuplicateToken)) {
                                PurchaseReqItem.Status = Enumeration.PurchaseRequestStatus.Remove.ordinal();
                                p.mPurchaseState = IabHelper.PurchaseState.REFUNDED;
                                PendingRequests = oDataStorage.sReadPendingRequestsHash();
                                PendingRequests.put(String.valueOf(PurchaseReqItem.Flag), p);
                                oDataStorage.vWritePendingRequestsHash(PendingRequests);
                                oG9Log.Log("PurchaseManager::ManagePurchases:: " + String.valueOf(PurchaseReqItem.Flag) + " Pending Request Added: (Remove)");

                                //Reverse
                                oUserManager.UpgradeUserAccountFlags(PurchaseReqItem.Flag, PurchaseReqItem.Capacity, PurchaseReqItem.Status, p.getOrderId(), p.getSku(), p.getPurchaseTime(), p.getPurchaseState(), UserUtil.getAccountEmail(mContext), p.getToken(), productType, p.getIsAmazon());
                            }
                        }
                    }
                    // Cleared only after every request has been handled, including any reversal
                    // calls.
                    SendingTransactions = false;
                }
            }).start();
        }
    }

    /**
     * Reads the developer payload and returns true for every purchase, so only the canceled-state
     * check filters purchases before flag mapping.
     */
    boolean verifyDeveloperPayload(Purchase p) {
        p.getDeveloperPayload();
        return true;
    }

    /**
     * Parses a SKU made of six dot-separated parts. The fifth part picks the add-on type and the
     * sixth part marks gifts; the result is a PurchaseType ordinal.
     */
    private int iPlanType(String productId) {
        // The groups are greedy, so extra dots end up in the first group and groups 5 and 6 are
        // always the last two parts. Example: "a.b.c.d.extra4.x" gives Extra4, and
        // "a.b.c.d.once.gift1" gives Gift.
        Pattern PlanPattern = Pattern.compile("(.*)\\.(.*)\\.(.*)\\.(.*)\\.(.*)\\.(.*)");
        Matcher pm = PlanPattern.matcher(productId);
        int type;
        // Plan is the default, so a SKU that does not match the pattern, or whose fifth part is
        // not one of the listed words, counts as a storage plan.
        type = Enumeration.PurchaseType.Plan.ordinal();
        if (pm.matches()) {
            if (pm.group(6).contains("gift"))
                type = Enumeration.PurchaseType.Gift.ordinal();
            else {
                String Plan = pm.group(5);
                if (Plan.equals("extra"))
                    type = Enumeration.PurchaseType.Extra.ordinal();
                else if (Plan.equals("once"))
                    type = Enumeration.PurchaseType.Once.ordinal();
                else
                if (Plan.equals("extra1"))
                    type = Enumeration.PurchaseType.Extra1.ordinal();
                else
                if (Plan.equals("extra4"))
                    type = Enumeration.PurchaseType.Extra4.ordinal();
                else
                if (Plan.equals("extra10"))
                    type = Enumeration.PurchaseType.Extra10.ordinal();
                else
                if (Plan.equals("others"))
                    type = Enumeration.PurchaseType.Other.ordinal();
            }
        }
        return type;
    }

    /**
     * Turns a SKU into a store flag. Each add-on size takes its flag from its own list, indexed by
     * how many of that size were already added: at most 5 for 1GB, 3 for 4GB and 2 for 10GB.
     */
    public long GetPurchaseFlags(String Sku){
        long longValue;

        int Type = iPlanType(Sku);

        if (Type == Enumeration.PurchaseType.Plan.ordinal())
        {
            longValue = G9Constant.STORE_PLAN;
        }
        else if (Type == Enumeration.PurchaseType.Extra1.ordinal() && oUtility.getAdded1GBCount() < 5)
        {
            // Example: with getAdded1GBCount() at 2 this returns STORE_ADD_1GB_LIST.get(2); at 5
            // the limit fails and the SKU falls to the final else, giving STORE_NOTVALID.
            longValue = G9Constant.STORE_ADD_1GB_LIST.get(oUtility.getAdded1GBCount());
        }
        else if (Type == Enumeration.PurchaseType.Extra4.ordinal() && oUtility.getAdded4GBCount() < 3)
        {
            longValue = G9Constant.STORE_ADD_4GB_LIST.get(oUtility.getAdded4GBCount());
        }
        else if (Type == Enumeration.PurchaseType.Extra10.ordinal() && oUtility.getAdded10GBCount() < 2)
        {
            longValue = G9Constant.STORE_ADD_10GB_LIST.get(oUtility.getAdded10GBCount());
        }
        else if (Type == Enumeration.PurchaseType.Gift.ordinal())
        {
            longValue = G9Constant.STORE_GIFT;
        }
        else
        if (Type == Enumeration.PurchaseType.Other.ordinal())
        {
            longValue = G9Constant.STORE_NOTVALID;
            // The SKU is lower-cased before matching, and remove-ads is tested first, so a SKU
            // containing both words gets STORE_REMOVE_ADS.
            if (Sku.toLowerCase().contains(RemoveAds))
                longValue = G9Constant.STORE_REMOVE_ADS;
            else
                if (Sku.toLowerCase().contains(ProtectDevices))
                    longValue = G9Constant.STORE_PROTECT_MORE_DEVICES;
        }
        else
        {
            if (Type == Enumeration.PurchaseType.Extra.ordinal());
            if (Type == Enumeration.PurchaseType.Once.ordinal());
            // Extra and Once types, and add-ons past their count limit, all end up as
            // STORE_NOTVALID.
            longValue = G9Constant.STORE_NOTVALID;
        }

        return longValue;
    }

}

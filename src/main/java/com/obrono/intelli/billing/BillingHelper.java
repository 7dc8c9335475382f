/*
 * Wraps the Play Billing client for one activity. It connects on construction, loads subscription
 * product details and then one-time product details into a shared static map, launches purchase
 * flows, and reports each failure or purchase result through AppUtil.SendPurchaseIntent. The chain
 * runs from the constructor through startConnection to querySubsStoreItems and then
 * queryInAppStoreItems; the second lookup starts only after the first succeeds. Purchase results
 * arrive in the purchases-updated listener, which consumes one in-app product, acknowledges every
 * purchase and hands the first to PurchaseManager. The isReady flag, set by the connection
 * callbacks, gates purchaseItem. Product details are rebuilt as SkuDetails JSON so callers keep
 * working with SkuDetails.
 */
package com.obrono.intelli.billing;

import android.util.Log;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.PendingPurchasesParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.obrono.gcloudbackup.R;
import com.obrono.intelli.base.BaseFragmentActivity;
import com.obrono.intelli.purchase.IabHelper;
import com.obrono.intelli.purchase.IabResult;
import com.obrono.intelli.purchase.PurchaseManager;
import com.obrono.intelli.utility.AppUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class BillingHelper {
    private static final String TAG = "BillingHelper";
    private final BaseFragmentActivity mActivity;

    /**
     * Static, so all instances share it; keyed by product id and filled by both list queries,
     * where a later entry for the same id replaces the earlier one; getSkuDetails reads it.
     */
    public static Map<String, SkuDetails> skuDetailsListMap = new HashMap<>();
    private BillingClient billingClient = null;
    /**
     * True only after a successful setup callback; a failed setup or a disconnect sets it back to
     * false.
     */
    private boolean isReady = false;

    public BillingHelper(BaseFragmentActivity baseFragmentActivity) {
        mActivity = baseFragmentActivity;
        // Handles every purchase result from the billing flow; only the first purchase in the list
        // decides the capacity sent to the app.
        PurchasesUpdatedListener purchasesUpdatedListener = (billingResult, list) -> {
            switch (billingResult.getResponseCode()) {
                case BillingClient.BillingResponseCode.OK:
                    if (list != null) {
                        // An OK result with an empty list, or a first purchase with no SKUs, ends
                        // here without sending any intent.
                        if (!list.isEmpty()) {
                            Purchase purchase = list.get(0);
                            if (purchase.getSkus().isEmpty()) {
                                break;
                            }
                            String sku = list.get(0).getSkus().get(0);
                            // Only this in-app product is consumed, which lets it be bought again;
                            // every other purchase is only acknowledged in managePurchases.
                            if (purchase.getSkus().get(0).equals("com.obrono.gcloudbackup.protectdevices.others.6")) {
                                ConsumeResponseListener listener = new ConsumeResponseListener() {
                                    public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
                                        Log.i("BillingHelper", "onConsumeResponse: " + billingResult.getResponseCode());
                                    }
                                };

                                ConsumeParams consumeParams =
                                        ConsumeParams.newBuilder()
                                                .setPurchaseToken(purchase.getPurchaseToken())
                                                .build();

                                // Inside the lambda, this is the enclosing helper, so the client
                                // field is used; the consume result is only logged.
                                this.billingClient.consumeAsync(consumeParams, listener);

                            }
                            IabResult newResult = new IabResult(billingResult.getResponseCode(), getMessage(billingResult.getResponseCode()));
                            managePurchases(list);
                            // The capacity passed on comes from the first purchase's first SKU,
                            // and the true flag marks the intent as a success.
                            AppUtil.SendPurchaseIntent(newResult, AppUtil.GetPurchaseHotCapacity(sku), true, mActivity);
                        }
                        break;
                    }
                    // Without a purchase list the result is reported as a failure
                case BillingClient.BillingResponseCode.USER_CANCELED:
                default:
                    AppUtil.SendPurchaseIntent(new IabResult(billingResult.getResponseCode(), getMessage(billingResult.getResponseCode())), 0L, false, mActivity);
                    break;
            }
        };

        // Pending purchases are enabled for one-time products when the client is built, before the
        // connection is started.
        billingClient = BillingClient.newBuilder(baseFragmentActivity)
                .setListener(purchasesUpdatedListener).enablePendingPurchases(PendingPurchasesParams.newBuilder().enableOneTimeProducts().build()).build();

        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                // Product loading starts as soon as setup succeeds; the query is asynchronous, so
                // isReady is already true by the time its results arrive.
                if (billingResult.getResponseCode() ==  BillingClient.BillingResponseCode.OK) {
                    // The BillingClient is ready. You can query purchases here.
                    querySubsStoreItems();
                    isReady = true;
                } else {
                    // The code comes from the setup result, but the message is always the one for
                    // -1, the disconnected code, which maps to the service-unavailable string.
                    AppUtil.SendPurchaseIntent(new IabResult(billingResult.getResponseCode(), getMessage(-1)), 0L, false, mActivity);
                    isReady = false;
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                // A disconnect is reported as a failure with code -1; the connection is not
                // started again here, so later purchaseItem calls fail on the isReady check.
                AppUtil.SendPurchaseIntent(new IabResult(-1, getMessage(-1)), 0L, false, mActivity);
                isReady = false;
            }
        });

    }

    /**
     * Acknowledges every purchase, then passes only the first one to PurchaseManager as a
     * subscription-type purchase.
     */
    private void managePurchases(List<Purchase> purchases) {

        for (Purchase purchase : purchases) {
            // Each acknowledgement is asynchronous and its result is only logged.
            acknowledgePurchase(purchase);
        }

        PurchaseManager mPurchaseManager = new PurchaseManager(mActivity);
        List<com.obrono.intelli.purchase.Purchase> purchases2 = new ArrayList<com.obrono.intelli.purchase.Purchase>();
        IabHelper.itemType itemType = IabHelper.itemType.Subscription;

        try {
            // If building the purchase from its JSON throws, the error is printed and
            // PurchaseManager is not called.
            purchases2.add(new com.obrono.intelli.purchase.Purchase(itemType, purchases.get(0).getOriginalJson(), purchases.get(0).getSignature(), false));
            mPurchaseManager.ManagePurchases(purchases2);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Public so other code can acknowledge a purchase; it relies on billingClient set in the
     * constructor.
     */
    public void acknowledgePurchase(Purchase purchase){
        AcknowledgePurchaseResponseListener ackPurchaseResponseListener = new AcknowledgePurchaseResponseListener() {
            @Override
            public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                Log.d(TAG, "onAcknowledgePurchaseResponse: ");
            }
        };
        AcknowledgePurchaseParams acknowledgePurchaseParams =
                AcknowledgePurchaseParams.newBuilder()
                        .setPurchaseToken(purchase.getPurchaseToken())
                        .build();
        billingClient.acknowledgePurchase(acknowledgePurchaseParams, ackPurchaseResponseListener);
    }

    /**
     * Play Billing 8 answers product details only: each one found comes back to the listener as
     * the SkuDetails the store code reads (id, type, title, description and first price).
     */
    private void querySkuDetailsAsync(SkuDetailsParams params, final SkuDetailsResponseListener listener) {
        // Each requested SKU becomes a product query with the same type string, since the SkuType
        // values "subs" and "inapp" match the product type values.
        List<QueryProductDetailsParams.Product> products = new ArrayList<>();
        for (String sku : params.getSkusList()) {
            products.add(QueryProductDetailsParams.Product.newBuilder().setProductId(sku).setProductType(params.getSkuType()).build());
        }
        billingClient.queryProductDetailsAsync(QueryProductDetailsParams.newBuilder().setProductList(products).build(),
                (billingResult, result) -> {
                    List<SkuDetails> details = new ArrayList<>();
                    // Each product is converted on its own; one that fails JSON building is logged
                    // and left out, and the rest are still returned.
                    for (ProductDetails product : result.getProductDetailsList()) {
                        try {
                            JSONObject json = new JSONObject().put("productId", product.getProductId())
                                    .put("type", product.getProductType()).put("title", product.getTitle())
                                    .put("description", product.getDescription());
                            // One-time offers supply the price when present; otherwise the first
                            // pricing phase of the first subscription offer does, with its billing
                            // period; a product with neither is returned without price fields.
                            if (product.getOneTimePurchaseOfferDetails() != null) {
                                ProductDetails.OneTimePurchaseOfferDetails offer = product.getOneTimePurchaseOfferDetails();
                                json.put("price", offer.getFormattedPrice()).put("price_amount_micros", offer.getPriceAmountMicros())
                                        .put("price_currency_code", offer.getPriceCurrencyCode());
                            } else if (product.getSubscriptionOfferDetails() != null && !product.getSubscriptionOfferDetails().isEmpty()) {
                                ProductDetails.PricingPhase phase = product.getSubscriptionOfferDetails().get(0).getPricingPhases().getPricingPhaseList().get(0);
                                json.put("price", phase.getFormattedPrice()).put("price_amount_micros", phase.getPriceAmountMicros())
                                        .put("price_currency_code", phase.getPriceCurrencyCode()).put("subscriptionPeriod", phase.getBillingPeriod());
                            }
                            details.add(new SkuDetails(json.toString()));
                        } catch (JSONException e) {
                            Log.d(TAG, "querySkuDetailsAsync: " + e.getMessage());
                        }
                    }
                    // The listener is always called with the original billing result, even when
                    // the list is empty.
                    listener.onSkuDetailsResponse(billingResult, details);
                });
    }

    /**
     * Loads subscription details into the shared map and, only when that succeeds, starts the
     * in-app query.
     */
    public void querySubsStoreItems() {
        SkuDetailsParams.Builder skuDetailsParams = SkuDetailsParams.newBuilder();
        skuDetailsParams.setSkusList(getSubsSKUs()).setType(BillingClient.SkuType.SUBS);

        SkuDetailsResponseListener skuDetailsResponseListener = (billingResult, list) -> {
            switch (billingResult.getResponseCode()) {
                case BillingClient.BillingResponseCode.OK:
                    Log.d(TAG, "onSkuDetailsResponse: " + list.size());
                    for (SkuDetails skuDetailsList : list) {
                        skuDetailsListMap.put(skuDetailsList.getSku(), skuDetailsList);
                    }
                    // Chained here so the in-app lookup runs after subscriptions are stored; a
                    // failed subscription lookup reports failure and skips the in-app query.
                    queryInAppStoreItems();
                    break;
                default:
                    AppUtil.SendPurchaseIntent(new IabResult(billingResult.getResponseCode(), getMessage(billingResult.getResponseCode())), 0L, false, mActivity);
                    break;
            }
        };
        querySkuDetailsAsync(skuDetailsParams.build(), skuDetailsResponseListener);
    }

    /**
     * Looks up a single subscription SKU and starts its purchase immediately; if nothing is found,
     * nothing happens and no intent is sent.
     */
    public void queryDynamicOffer(String sku){

        ArrayList<String> skuList = new ArrayList<>();
        skuList.add(sku);
        SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
        params.setSkusList(skuList).setType(BillingClient.SkuType.SUBS);
        SkuDetailsResponseListener skuDetailsResponseListener = (billingResult, list) -> {
            switch (billingResult.getResponseCode()) {
                case BillingClient.BillingResponseCode.OK:
                    if (!list.isEmpty()) {
                         purchaseItem(list.get(0));
                    }
                    break;
                default:
                    AppUtil.SendPurchaseIntent(new IabResult(billingResult.getResponseCode(), getMessage(billingResult.getResponseCode())), 0L, false, mActivity);
                    break;
            }
        };
        querySkuDetailsAsync(params.build(), skuDetailsResponseListener);
    }

    /**
     * Same single-SKU lookup and immediate purchase as queryDynamicOffer, but for an in-app
     * product.
     */
    public void queryInAppStoreItems(String sku) {
        ArrayList<String> skuList = new ArrayList<>();
        skuList.add(sku);
        SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
        params.setSkusList(skuList).setType(BillingClient.SkuType.INAPP);

        SkuDetailsResponseListener skuDetailsResponseListener = (billingResult, list) -> {
            switch (billingResult.getResponseCode()) {
                case BillingClient.BillingResponseCode.OK:
                    Log.d(TAG, "onSkuDetailsResponse: " + list.size());
                    if (!list.isEmpty()) {
                        purchaseItem(list.get(0));
                    }
                    Log.d(TAG, "onSkuDetailsResponse: ");
                    break;
                default:
                    AppUtil.SendPurchaseIntent(new IabResult(billingResult.getResponseCode(), getMessage(billingResult.getResponseCode())), 0L, false, mActivity);
                    break;
            }
        };

        querySkuDetailsAsync(params.build(), skuDetailsResponseListener);
    }

    /**
     * Loads in-app details into the shared map only; no purchase is started.
     */
    public void queryInAppStoreItems() {
        SkuDetailsParams.Builder skuDetailsParams1 = SkuDetailsParams.newBuilder();
        skuDetailsParams1.setSkusList(getInAppSKUs()).setType(BillingClient.SkuType.INAPP);
        SkuDetailsResponseListener skuDetailsResponseListener1 = (billingResult, list) -> {
            switch (billingResult.getResponseCode()) {
                case BillingClient.BillingResponseCode.OK:
                    Log.d(TAG, "onSkuDetailsResponse: " + list.size());
                    for (SkuDetails skuDetailsList : list) {
                        skuDetailsListMap.put(skuDetailsList.getSku(), skuDetailsList);
                    }
                    Log.d(TAG, "onSkuDetailsResponse: ");
                    break;
                default:
                    AppUtil.SendPurchaseIntent(new IabResult(billingResult.getResponseCode(), getMessage(billingResult.getResponseCode())), 0L, false, mActivity);
                    break;
            }
        };

        querySkuDetailsAsync(skuDetailsParams1.build(), skuDetailsResponseListener1);
    }

    public void purchaseItem(SkuDetails skuDetails) {

        // Before setup succeeds, or after a disconnect, the purchase is refused with a code -1
        // failure intent.
        if (!isReady) {
            AppUtil.SendPurchaseIntent(new IabResult(-1, getMessage(-1)), 0L, false, mActivity);
            return;
        }
        BillingFlowParams billingFlowParams =
                BillingFlowParams.newBuilder()
                        .setSkuDetails((SkuDetails) skuDetails)
                        .build();
        // A non-OK launch is reported at once; an OK launch only means the flow opened, and the
        // outcome comes later through the purchases-updated listener.
        BillingResult responseCode = billingClient.launchBillingFlow(mActivity, billingFlowParams);
        if (responseCode.getResponseCode() != BillingClient.BillingResponseCode.OK) {
            AppUtil.SendPurchaseIntent(new IabResult(responseCode.getResponseCode(), getMessage(responseCode.getResponseCode())), 0L, false, mActivity);
        }

    }

    /**
     * The six subscription ids whose details are loaded at startup.
     */
    private ArrayList<String> getSubsSKUs() {
        ArrayList<String> oSkuList = new ArrayList<>();

        oSkuList.add("com.obrono.gcloudbackup.unlimited.monthly.x10");
        oSkuList.add("com.obrono.gcloudbackup.unlimited.yearly.x10");
        oSkuList.add("com.obrono.gcloudbackup.1024gb.monthly.x10");
        oSkuList.add("com.obrono.gcloudbackup.1024gb.yearly.x10");
        oSkuList.add("com.obrono.gcloudbackup.100gb.monthly.x10");
        oSkuList.add("com.obrono.gcloudbackup.100gb.yearly.x10");

        return oSkuList;
    }

    /**
     * The two in-app ids loaded after subscriptions; the first is the one consumed after purchase.
     */
    private ArrayList<String> getInAppSKUs() {
        ArrayList<String> oSkuList = new ArrayList<>();
        oSkuList.add("com.obrono.gcloudbackup.protectdevices.others.6");
        oSkuList.add("com.obrono.gcloudbackup.removeads.others.6");
        return oSkuList;
    }

    /**
     * Returns null for any id the queries have not stored yet.
     */
    public SkuDetails getSkuDetails(String productId) {
        return skuDetailsListMap.get(productId);
    }

    /**
     * Maps a billing response code to a user-facing string; for example -1 (SERVICE_DISCONNECTED)
     * gives the service-unavailable text, and any code not listed gives an empty string.
     */
    public String getMessage(int response) {
        switch (response) {
            case BillingClient.BillingResponseCode.OK: {
                return mActivity.getString(R.string.billing_message_success);
            }
            case BillingClient.BillingResponseCode.USER_CANCELED: {
                return mActivity.getString(R.string.billing_message_user_canceled);
            }
            case BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED:
            case BillingClient.BillingResponseCode.SERVICE_DISCONNECTED:
            case BillingClient.BillingResponseCode.BILLING_UNAVAILABLE: {
                return mActivity.getString(R.string.billing_message_service_unavailable);
            }
            case BillingClient.BillingResponseCode.DEVELOPER_ERROR: {
                return mActivity.getString(R.string.billing_message_error_buy);
            }
            case BillingClient.BillingResponseCode.ERROR: {
                return mActivity.getString(R.string.general_GeneralError_msg);
            }
            default:
                return "";
        }
    }
}

package com.obrono.subscribtion;

/**
 * One purchase of a store item (Google Play or Amazon): the order, the item, when it was bought,
 * its state and its purchase token.
 */
public class Purchase {

    String mItemType;
    String mOrderId;
    String mPackageName;
    String mSku;
    long mPurchaseTime;
    public IabHelper.PurchaseState mPurchaseState;
    String mDeveloperPayload;
    String mToken;
    String mOriginalJson;
    String mSignature;
    boolean mIsAmazon;

    public Purchase(String itemType, String orderId, String packageName, String sku, long purchaseTime,
                    IabHelper.PurchaseState purchaseState, String developerPayload, String token,
                    String originalJson, String signature, boolean isAmazon) {
        mItemType = itemType;
        mOrderId = orderId;
        mPackageName = packageName;
        mSku = sku;
        mPurchaseTime = purchaseTime;
        mPurchaseState = purchaseState;
        mDeveloperPayload = developerPayload;
        mToken = token;
        mOriginalJson = originalJson;
        mSignature = signature;
        mIsAmazon = isAmazon;
    }

    public String getItemType() { return mItemType; }
    public String getOrderId() { return mOrderId; }
    public String getPackageName() { return mPackageName; }
    public String getSku() { return mSku; }
    public long getPurchaseTime() { return mPurchaseTime; }
    public IabHelper.PurchaseState getPurchaseState() { return mPurchaseState; }
    public String getDeveloperPayload() { return mDeveloperPayload; }
    public String getToken() { return mToken; }
    public String getOriginalJson() { return mOriginalJson; }
    public String getSignature() { return mSignature; }
    public boolean getIsAmazon() { return mIsAmazon; }

    @Override
    public String toString() {
        return "Purchase(type:" + mItemType + "):" + mSku + " " + mPurchaseState;
    }
}

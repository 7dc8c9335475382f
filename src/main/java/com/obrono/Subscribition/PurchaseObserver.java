package com.obrono.Subscribition;

import android.content.Context;
import android.os.Handler;

/**
 * Receives the billing results that ResponseHandler hands on, on the thread of its Handler.
 */
public abstract class PurchaseObserver {
	protected final Context mObserverContext;
	private final Handler mHandler;

	public PurchaseObserver(Context context, Handler handler) {
		mObserverContext = context;
		mHandler = handler;
	}

	public abstract void onBillingSupported(boolean supported, String type);

	public abstract void onPurchaseStateChange(Constants.PurchaseState purchaseState, String orderId,
			String productId, int quantity, long purchaseTime, String developerPayload,
			String accountEmail, String PurchaseToken);

	public abstract void onRequestPurchaseResponse(BillingService.RequestPurchase request,
			Constants.ResponseCode responseCode);

	public abstract void onRestoreTransactionsResponse(BillingService.RestoreTransactions request,
			Constants.ResponseCode responseCode);

	public abstract void onExtraPurchaseResponse(Constants.PurchaseState purchaseState, String orderId,
			String productId, long purchaseTime, String developerPayload,
			String accountEmail, Boolean Done, String PurchaseToken);

	public abstract void onGiftPurchaseResponse(Constants.PurchaseState purchaseState, String orderId,
			String productId, long purchaseTime, String developerPayload,
			String accountEmail, Boolean Done, String PurchaseToken);

	public abstract void onOnceUpdateBonusSpace(int CategoryNo, Boolean Done);

	void post(Runnable runnable) {
		mHandler.post(runnable);
	}
}

package com.obrono.Subscribition;

/**
 * Hands the billing service's results to the one registered PurchaseObserver.
 */
public class ResponseHandler {
	private static PurchaseObserver sPurchaseObserver;

	public static synchronized void register(PurchaseObserver observer) {
		sPurchaseObserver = observer;
	}

	public static synchronized void unregister(PurchaseObserver observer) {
		if (sPurchaseObserver == observer) sPurchaseObserver = null;
	}

	public static void checkBillingSupportedResponse(final boolean supported, final String type) {
		final PurchaseObserver observer = sPurchaseObserver;
		if (observer == null) return;
		observer.post(new Runnable() {
			@Override
			public void run() {
				observer.onBillingSupported(supported, type);
			}
		});
	}

	public static void responseCodeReceived(final BillingService.RestoreTransactions request,
			final Constants.ResponseCode responseCode) {
		final PurchaseObserver observer = sPurchaseObserver;
		if (observer == null) return;
		observer.post(new Runnable() {
			@Override
			public void run() {
				observer.onRestoreTransactionsResponse(request, responseCode);
			}
		});
	}
}

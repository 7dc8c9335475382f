package com.obrono.Subscribition;

import android.content.Context;

/**
 * Stand-in for the in-app billing (version 2) service of the Play Store, which this device does not
 * have: billing is reported unsupported, a purchase request is refused and restoring transactions
 * finds no purchase, so the user has paid for nothing.
 */
public class BillingService {
	private Context mContext;

	public class RequestPurchase {
		public final String mProductId;

		public RequestPurchase(String productId) {
			mProductId = productId;
		}
	}

	public class RestoreTransactions {
	}

	public void setContext(Context context) {
		mContext = context;
	}

	/** Reports through ResponseHandler that billing of this type ("inapp" or "subs") is not supported. */
	public boolean checkBillingSupported(String type) {
		ResponseHandler.checkBillingSupportedResponse(false, type);
		return false;
	}

	/** The purchase can't be sent to the store. */
	public boolean requestPurchase(String productId, String itemType, String developerPayload) {
		return false;
	}

	public boolean restoreTransactions() {
		ResponseHandler.responseCodeReceived(new RestoreTransactions(), Constants.ResponseCode.RESULT_BILLING_UNAVAILABLE);
		return false;
	}

	public void unbind() {
		mContext = null;
	}
}

/*
 * Base type for store billing handlers, with no-op defaults in which availability is false.
 * Construction is gated by the static isInitialized flag: InitPurchaseHandler sets it, and the
 * constructor clears it, so each Init call permits one construction. A direct new throws.
 */
package com.obrono.intelli.purchase;

import android.app.Activity;
import android.content.Context;

import com.obrono.Utility.G9Log;
import com.myapp.base.utils.MySharedPreferences;

import java.util.List;

public class PurchaseHandler {

	public enum SdkType {
		GooglePlay, Amazon;
	}

	public Context mContext;
	public IabHelper mHelper;
	public boolean mIsAmazon;
	public static boolean isInitialized;
	public G9Log oG9Log;
	public MySharedPreferences oMySharedPreferences;

	public PurchaseHandler() throws Exception {
		if(!isInitialized) {
			throw new Exception("Instantiating class is not allowed, use InitPurchaseHandler instead.");
		}
		isInitialized = false;
	}

	/**
	 * Always builds a GooglePurchaseHandler, passing isAmazon through. It returns null if that
	 * constructor throws.
	 */
	public static PurchaseHandler InitPurchaseHandler(Context context, IabHelper helper, boolean isAmazon) {

		isInitialized = true;
		PurchaseHandler purchaseHandler = null;

		try {
			purchaseHandler = new GooglePurchaseHandler(context, helper, isAmazon);
		} catch (Exception e) {
			//Will never get here
		}

		return purchaseHandler;
	}

	public boolean CheckPurchaseAvailability() {
		return false;
	}

	public void QueryPurchases() {

	}

	public void QueryPurchases(PurchasedItemsListener listener) {

	}

	public void PurchaseItem(Activity activity, String sku, IabHelper.itemType Type, String payload) {

	}

	public void PurchaseItem(Activity activity, String sku, List<String> oldSkus, IabHelper.itemType Type, String payload) {

	}

	public interface PurchasedItemsListener {
		void onPurchasedItems(List<Purchase> purchases);
	}

}

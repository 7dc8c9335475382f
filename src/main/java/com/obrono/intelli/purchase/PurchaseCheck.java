/*
 * Entry point that callers use for billing. It creates an IabHelper and obtains a handler through
 * PurchaseHandler.InitPurchaseHandler. QueryPurchases resets the shared-preference flags and skips
 * billing for non-Home plans. Otherwise it checks billing, starts the handler's async query and
 * polls done_checking for about 11 s. If the handler has not marked a delivery, it gives the
 * listener an empty list. PurchaseItem and QueryItemsDetails run on new threads because
 * CheckBillingSupported blocks while polling.
 */
package com.obrono.intelli.purchase;

import android.app.Activity;
import android.content.Context;

import com.obrono.intelli.entities.SKUDetailsListener;
import com.obrono.intelli.enumerations.Enumeration;
import com.obrono.intelli.utility.AppUtil;
import com.obrono.Utility.G9Log;
import com.obrono.intelli.utility.SessionInfoUtils.PlanInfoUtil;
import com.myapp.base.utils.MySharedPreferences;

import java.util.ArrayList;
import java.util.List;

public class PurchaseCheck {
	private MySharedPreferences oG9SharedPreferences;
	private G9Log oG9Log;
	private Context mContext;

	private PurchaseHandler mPurchaseHandler;
	public static final String Google_Store = "Google Store";
	public static final String Amazon_Store = "Amazon Store";
	/**
	 * The handler holds its own reference to this helper. Destroy clears only this field.
	 */
	public IabHelper mHelper;

	private static final int RC_REQUEST = 4791;

	static final String Payload = "";

	private PlanInfoUtil mPlanInfoUtil;

	/**
	 * The helper is created before the handler because the handler receives it.
	 */
	public PurchaseCheck(Context mContext) {
		this.mContext = mContext;
		oG9Log = G9Log.getInstance(mContext, getClass());
		oG9SharedPreferences = MySharedPreferences.getInstance(this.mContext);
		mHelper = new IabHelper(this.mContext);
		mPurchaseHandler = PurchaseHandler.InitPurchaseHandler(mContext, mHelper, false);
		mPlanInfoUtil = new PlanInfoUtil(this.mContext);
	}

	/**
	 * Also stores the result under the "Subscriptionsupported" preference.
	 */
	public boolean CheckBillingSupported() {
		//Started the functionality
		oG9Log.Log("PurchaseCheck :: Start Setup");

		boolean subscriptionsSupported = mPurchaseHandler.CheckPurchaseAvailability();
		oG9SharedPreferences.SetBooleanPreferences("Subscriptionsupported", subscriptionsSupported);

		return subscriptionsSupported;
	}

	public void QueryPurchases() {
		QueryPurchases(null);
	}

	public void QueryPurchases(PurchaseHandler.PurchasedItemsListener purchasedItemsListener) {

		oG9Log.Log("PurchaseCheck :: QueryPurchases:: Start");

		// reset done state
		oG9SharedPreferences.SetBooleanPreferences("done_checking", false);
		// reset listener
		oG9SharedPreferences.SetBooleanPreferences("purchaselist_listener_sent", false);

		// For a non-Home plan no query is made. The listener gets an empty list at once on the
		// calling thread.
		if(mPlanInfoUtil.getPlanType()!=Enumeration.AccountType.Home){
			if(purchasedItemsListener !=null){

				purchasedItemsListener.onPurchasedItems(new ArrayList<Purchase>());

			}
			oG9Log.Log("PurchaseCheck :: QueryPurchases:: End");
			return;

		}



        if (CheckBillingSupported()) {

			mPurchaseHandler.QueryPurchases(purchasedItemsListener);
			//Used for the Query
			int CheckIterations = 0;
			// Checks the Query Result.
			while (oG9SharedPreferences.GetBooleanPreferences("done_checking", false) == false) {
				CheckIterations++;
				oG9Log.Log("PurchaseCheck ::queryPurchases:: CheckIterations = " + String.valueOf(CheckIterations));
				if (CheckIterations >= 110) {
					break;
				}
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					final StackTraceElement[] stackTrace = e.getStackTrace();
					oG9Log.Log("PurchaseCheck ::QueryPurchases:: Exception error:" + stackTrace[0].toString());
					oG9Log.Log("PurchaseCheck ::QueryPurchases:: Exception error:" + e);
				}
			}
		}
		if (purchasedItemsListener != null && !oG9SharedPreferences.GetBooleanPreferences("purchaselist_listener_sent", false)) {

			//If we aren't able to check the billing supported/not supported
			purchasedItemsListener.onPurchasedItems(new ArrayList<Purchase>());
		}
		// The helper is disposed only on the no-listener path.
		if (purchasedItemsListener == null) {
			Destroy();
		}
		oG9Log.Log("PurchaseCheck :: QueryPurchases:: End");

	}

	public void PurchaseItem(final Activity activity, String sku, IabHelper.itemType Type) {
		PurchaseItem(activity, sku, null, Type);
	}

	/**
	 * Runs on a new thread because the billing check may block for about 4.9 s. The payload is
	 * passed as null.
	 */
	public void PurchaseItem(final Activity activity, final String Sku, final List<String> oldSkus,final IabHelper.itemType Type) {

		new Thread(new Runnable() {
			@Override
			public void run() {
				oG9Log.Log("PurchaseCheck :: PurchaseItem:: Start Purchase, Sku = " + Sku + " , Type = " + String.valueOf(Type));
				if (CheckBillingSupported()) {


					mPurchaseHandler.PurchaseItem(activity, Sku, oldSkus, Type, null);
				}
				else {
					// Billing not supported is broadcast as result -1001 with capacity 0 and
					// pending false.
					AppUtil.SendPurchaseIntent(new IabResult(-1001, "Subscription not supported"), 0, false, mContext);
				}
			}
		}).start();
	}


	public void QueryItemsDetails(final List<String> ItemsSkus, final List<String> SubsSkus, final SKUDetailsListener listener) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					oG9Log.Log("PurchaseCheck :: QueryItemsDetails:: Start");
					if (CheckBillingSupported()) {

						mHelper.queryItemsDetailsAsync(ItemsSkus, SubsSkus, new IabHelper.QueryItemsDetailsFinishedListener() {
							@Override
							public void onQueryItemsDetailsFinishedListener(
									com.obrono.intelli.purchase.IabResult result,
									com.obrono.intelli.purchase.Inventory inventory) {

								oG9Log.Log("PurchaseCheck :: onQueryDetailsFinished ::" + ", Result =" + result.getMessage());

								// A null helper or a failed query is reported through
								// onDetailsFailed. Success passes the inventory's SKU map.
								if (mHelper == null) {
									listener.onDetailsFailed();
								} else if (result.isFailure()) {
									listener.onDetailsFailed();
								} else {
									if (listener != null) {
										listener.onDetailsSuccess(inventory.mSkuMap);
									}
								}
							}
						});
					}
					else {
						// report IAB not supported failure
						AppUtil.SendPurchaseIntent(new IabResult(-1001, "Subscription not supported"), 0, false, mContext);
						listener.onDetailsFailed();
					}

				} catch (IllegalStateException e) {
					oG9Log.Log("PurchaseCheck :: QueryItemsDetails Failed, Exception =" + e.getMessage());
				}
			}
		}).start();

	}

	/**
	 * An IllegalArgumentException from dispose is swallowed. The field is cleared either way only
	 * when dispose returns normally.
	 */
	public void Destroy() {
		oG9Log.Log("PurchaseCheck :: Distroy:: IABhelper distroyed");
		//Destroying the resources here.
		try {
			if (mHelper != null) {
				mHelper.dispose();
				mHelper = null;
			}

		} catch (IllegalArgumentException e) {
		}
	}

}

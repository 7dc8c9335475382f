/*
 * Keeps the stored subscription state in shared preferences and refreshes it through a billing
 * service. vClearPurchaseFields resets that state to a fresh trial. CheckPurchase contacts billing
 * only when no license key is stored and the account is not marked expired: it registers an
 * observer with ResponseHandler and asks whether "subs" billing is supported. It then polls the
 * SUBSCRIPTIONCHECKED and DONE_CHECKING flags on the calling thread every 100 ms, for at most
 * about 5 seconds, and may finally mark the account expired.
 */
package com.obrono.Subscribition;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.obrono.Utility.G9Constant;
import com.obrono.Utility.G9Log;
import com.obrono.Utility.G9SharedPreferences;
import com.obrono.Utility.GSUtilities;

public class PurchaseCheck {

	Context mContext;
	private G9Log oG9Log;
	/**
	 * Replaced by a new instance on each CheckPurchase call that reaches the billing branch; null
	 * before the first such call.
	 */
	public BillingService mBillingService;
	G9SharedPreferences oG9SharedPreferences;

	public PurchaseCheck(Context context) {

		mContext = context;
		oG9Log = new G9Log();
		oG9Log.PrepareLogSession(PurchaseCheck.class);
		oG9SharedPreferences = new G9SharedPreferences(mContext);
	}

	/**
	 * Puts the account back to trial, not expired, with no product or license key, and clears the
	 * support, checked and done flags so the next CheckPurchase starts without stale results.
	 */
	public void vClearPurchaseFields() {

		oG9SharedPreferences.SetBooleanPreferences(G9Constant.IS_TRIAL, true);
		oG9SharedPreferences.SetBooleanPreferences(G9Constant.IS_EXPIRED, false);
		oG9SharedPreferences.SetStringPreferences(
				G9Constant.SubscriptionProductID,
				"");
		oG9SharedPreferences.SetStringPreferences(
				G9Constant.LICENSE_KEY,
				"");
		oG9SharedPreferences.SetBooleanPreferences(
				G9Constant.SUBSCRIPTIONSUPPORTED, false);
		oG9SharedPreferences.SetBooleanPreferences(
				G9Constant.SUBSCRIPTIONCHECKED, false);

		oG9SharedPreferences.SetBooleanPreferences(G9Constant.DONE_CHECKING, false);
		oG9SharedPreferences.SetBooleanPreferences(G9Constant.DONE_CHECKING, false);
		oG9SharedPreferences.SetBooleanPreferences(G9Constant.DONE_CHECKING, false);
		oG9SharedPreferences.SetBooleanPreferences(G9Constant.DONE_CHECKING, false);
	}

	/**
	 * Function <b>CheckPurchase</b> Begin checking Google Play subscription
	 * service.
	 * 
	 * set local variables of successfully found items.
	 */
	public void CheckPurchase(Boolean IsExpiryCheck,Boolean OnlySupportCheck) {

		oG9Log.Log("PurchaseCheck :: CheckPurchase:: Checking Purchase:: Start");

		oG9Log.Log("PurchaseCheck :: CheckPurchase:: Checking Purchase:: IsExpiryCheck = " + IsExpiryCheck
				+ ", LICENSE_KEY = " + oG9SharedPreferences.GetStringPreferences(G9Constant.LICENSE_KEY, ""));

		// A stored license key skips billing entirely; in that case an expiry check only marks the
		// account expired, in the else branch below.
		if (GSUtilities.isNullOrEmpty(oG9SharedPreferences.GetStringPreferences(G9Constant.LICENSE_KEY,""))) {

			oG9Log.Log("PurchaseCheck :: CheckPurchase:: Checking Purchase:: IS_EXPIRED = " + String.valueOf(oG9SharedPreferences.GetBooleanPreferences(G9Constant.IS_EXPIRED, false)));
			
			if (!oG9SharedPreferences.GetBooleanPreferences(
					G9Constant.IS_EXPIRED, false)) {

				oG9Log.Log("PurchaseCheck ::CheckPurchase::AccountExpired = false");
				// Both flags are cleared before billing starts so values left true by an earlier
				// run cannot end the wait loop at once.
				oG9SharedPreferences.SetBooleanPreferences(G9Constant.DONE_CHECKING, false);

				oG9SharedPreferences.SetBooleanPreferences(
						G9Constant.SUBSCRIPTIONCHECKED, false);

				Handler mhandler = new Handler(
						Looper.getMainLooper());
				mBillingService = new BillingService();
				mBillingService.setContext(mContext);

				Genie9PurchaseObserver observ = new Genie9PurchaseObserver(
						mhandler, mContext);
				ResponseHandler.register(observ);
				observ.vInitializeService(mBillingService);

				mBillingService.checkBillingSupported(
						"subs");

				Boolean StillChecking = true;
				Boolean TransactionRestoring = false; 
				int CheckIterations = 0; 
				
				oG9Log.Log("PurchaseCheck ::CheckPurchase:: Starting Checking");
				while (StillChecking) {

					// SUBSCRIPTIONCHECKED stays true on later passes, so TransactionRestoring
					// limits restoreTransactions to one request per call.
					if((oG9SharedPreferences.GetBooleanPreferences(
							G9Constant.SUBSCRIPTIONCHECKED, false)) && (!TransactionRestoring) ){												 
							// When only support matters, the support answer is enough:
							// DONE_CHECKING is set here and the test just below ends the loop in
							// the same pass.
							if(OnlySupportCheck)
								oG9SharedPreferences.SetBooleanPreferences(G9Constant.DONE_CHECKING, true);
							else
							{
								mBillingService.restoreTransactions();
								TransactionRestoring = true;
							}
					}
					if(oG9SharedPreferences.GetBooleanPreferences(
							G9Constant.DONE_CHECKING, false))
						StillChecking=false;
					else
					{
						CheckIterations++;
						oG9Log.Log("PurchaseCheck ::CheckPurchase:: CheckIterations = " + String.valueOf(CheckIterations));
						
						// Gives up after 50 passes of 100 ms, about 5 seconds; the 50th pass still
						// sleeps once before the loop exits.
						if(CheckIterations >= 50)
							StillChecking=false;

						try {
							Thread.sleep(100);
						} catch (InterruptedException e) {
							StackTraceElement[] ele = e.getStackTrace();
							oG9Log.Log("PurchaseCheck ::CheckPurchase:: Exception error:" + ele[0].toString());
							oG9Log.Log("PurchaseCheck ::CheckPurchase:: Exception error:" + e);
						}
					}
				
				}

				// DONE_CHECKING is reset after unbinding so the next call's loop starts with it
				// false.
				mBillingService.unbind();				
				oG9SharedPreferences.SetBooleanPreferences(G9Constant.DONE_CHECKING, false);
				
				// Only an expiry check acts on NO_ITEMS, which this method reads as left in
				// preferences and never resets; when it is set, the account becomes expired and
				// the product ID is cleared.
				if (IsExpiryCheck)	
					if (oG9SharedPreferences.GetBooleanPreferences(G9Constant.NO_ITEMS, false)) {
						oG9SharedPreferences.SetBooleanPreferences(
								G9Constant.IS_EXPIRED, true);
						oG9SharedPreferences.SetStringPreferences(
								G9Constant.SubscriptionProductID, "");
					}
				
			} 
		}
		else
		{
			if (IsExpiryCheck)
				oG9SharedPreferences.SetBooleanPreferences(G9Constant.IS_EXPIRED,true);
		}
		
	}
	
}

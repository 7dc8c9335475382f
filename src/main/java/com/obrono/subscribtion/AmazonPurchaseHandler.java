/*
 * Amazon Appstore variant of PurchaseHandler. It sets up logging, preferences and utilities,
 * registers a listener for purchasing callbacks, and forwards queries and purchases to
 * PurchasingService, whose results arrive asynchronously in AmazonPurchaseListener.
 */
package com.obrono.subscribtion;

import android.app.Activity;
import android.content.Context;

import com.amazon.device.iap.PurchasingService;
import com.obrono.Utility.G9Log;
import com.obrono.Utility.G9SharedPreferences;
import com.obrono.Utility.G9Utility;

public class AmazonPurchaseHandler extends PurchaseHandler {
	
	public AmazonPurchaseHandler(Context context, boolean isAmazon) throws Exception
	{
		mContext = context;
		oG9Log = new G9Log(); 
		oG9Log.prepareLogSession(AmazonPurchaseHandler.class);
		oG9SharedPreferences = G9SharedPreferences.getInstance(mContext);
		oUtility = new G9Utility(mContext);
		mIsAmazon = isAmazon;
	}
	
	@Override
	public boolean CheckPurchaseAvailability() 
	{
		AmazonPurchaseListener purchasingListener = new AmazonPurchaseListener(mContext);
        // A new listener is registered on every call. The SubscriptionChecked flag is cleared, and
        // true is always returned.
        PurchasingService.registerListener(mContext, purchasingListener);  
         
        oG9SharedPreferences.setPreferences("SubscriptionChecked", false);
        
        oG9Log.Log("AmazonPurchaseHandler :: PurchaseCheck :: Checked successfully , SDK = " + PurchasingService.SDK_VERSION );
        return true;
	}
	
	@Override
	public void QueryPurchases()
	{
		oG9Log.Log("AmazonPurchaseHandler ::QueryPurchases:: Get Purchased Items");
        // true asks for the full receipt history rather than only the changes since the last call.
        PurchasingService.getPurchaseUpdates(true);
	}
	
	@Override
	public void PurchaseItem(Activity activity, String Sku, String Type)
	{
		// activity and Type are unused; the outcome comes back through onPurchaseResponse.
		PurchasingService.purchase( Sku);
	}
	
}

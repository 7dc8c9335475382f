/*
 * Receives Amazon Appstore purchasing callbacks and turns receipts into Purchase objects for
 * PurchaseManager. User and product data responses are only logged. Purchase-update responses
 * build an Inventory, hand it to PurchaseManager, poll its SendingTransactions flag, set the
 * done_checking preference and page through further updates. Purchase responses do the same for a
 * single receipt, then report the outcome and the SKU's capacity through
 * G9Utility.SendPurchaseIntent. The polling loops sleep the thread that delivers the callback.
 */
package com.obrono.subscribtion;

import android.content.Context;
import android.util.Log;

import com.amazon.device.iap.PurchasingListener;
import com.amazon.device.iap.PurchasingService;
import com.amazon.device.iap.model.ProductDataResponse;
import com.amazon.device.iap.model.PurchaseResponse;
import com.amazon.device.iap.model.PurchaseUpdatesResponse;
import com.amazon.device.iap.model.Receipt;
import com.amazon.device.iap.model.UserDataResponse;
import com.obrono.Utility.G9Log;
import com.obrono.Utility.G9SharedPreferences;
import com.obrono.Utility.G9Utility;
import com.obrono.Utility.GSUtilities;
import com.obrono.Utility.gaTracker;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class AmazonPurchaseListener implements PurchasingListener{
	
	private G9Utility oUtility;
	private G9Log oG9Log;
	private G9SharedPreferences oG9SharedPreferences;
	
	private Context mContext;
	/**
	 * Tag for the android Log.d calls in the user-data and product-data callbacks; the other
	 * callbacks log through G9Log.
	 */
	private static final String TAG = "SampleIAPConsumablesApp";
	
	public AmazonPurchaseListener(Context context)
	{
		mContext = context;
		oG9Log = new G9Log(); 
		oG9Log.prepareLogSession(AmazonPurchaseListener.class);
		oG9SharedPreferences = G9SharedPreferences.getInstance(mContext);
		oUtility = new G9Utility(mContext);
	}
	
	@Override
	public void onUserDataResponse(UserDataResponse response) 
	{
		Log.d(TAG, "onGetUserDataResponse: requestId (" + response.getRequestId()
                + ") userIdRequestStatus: " + response.getRequestStatus() + ")");
 
        final UserDataResponse.RequestStatus status = response.getRequestStatus();
        // Only logs; the user id and marketplace are not stored.
        switch (status) {
        case SUCCESSFUL:   
            Log.d(TAG, "onUserDataResponse: get user id (" + response.getUserData().getUserId()
                    + ", marketplace (" + response.getUserData().getMarketplace() + ") ");
            break;
 
        case FAILED:
        case NOT_SUPPORTED:
            Log.d(TAG, "onUserDataResponse failed, status code is " + status);
            break;
        }
	}

	@Override
	public void onProductDataResponse(ProductDataResponse response) 
	{
		final ProductDataResponse.RequestStatus status = response.getRequestStatus();
        Log.d(TAG, "onProductDataResponse: RequestStatus (" + status + ")");
 
        switch (status) {
        case SUCCESSFUL:
            Log.d(TAG, "onProductDataResponse: successful.  The item data map in this response includes the valid SKUs");
 
            // The set is only counted for the log and then dropped, and neither case retries the
            // request.
            final Set<String> unavailableSkus = response.getUnavailableSkus();
            Log.d(TAG, "onProductDataResponse: " + unavailableSkus.size() + " unavailable skus");
            break;
        case FAILED:
        case NOT_SUPPORTED:
            Log.d(TAG, "onProductDataResponse: failed, should retry request");
            break;
        }
		
	}

	@Override
	public void onPurchaseUpdatesResponse(PurchaseUpdatesResponse response) 
	{	

	 	final PurchaseUpdatesResponse.RequestStatus status = response.getRequestStatus();
	 	oG9Log.Log("AmazonPurchaseListener ::onPurchaseUpdatesResponse:: Status = " + status);
        switch (status) 
        {
        case SUCCESSFUL:      
        	
        	Inventory inv = new Inventory();
    		// Each receipt is logged and then mapped. Subscriptions become "subs" purchases unless
    		// cancelled, and every other product type becomes an "inapp" purchase whatever its
    		// cancel state.
    		for (Receipt receipt : response.getReceipts()) 
    		{ 
    			oG9Log.Log("AmazonPurchaseListener :: onPurchaseUpdatesResponse:: Purchased items = " + GSUtilities.setParameters(mContext, String.valueOf(receipt)));
    			
    			Purchase p;
        		switch(receipt.getProductType())
        		{
        		case SUBSCRIPTION:
    				// Cancelled subscriptions are skipped
    				if (receipt.isCanceled() == false)
    				{
    					// The receipt id fills two fields, the purchase date is passed in epoch
    					// milliseconds, and the state is always PURCHASED.
    					p = new Purchase("subs", receipt.getReceiptId(), mContext.getPackageName(), receipt.getSku(), receipt.getPurchaseDate().getTime(), IabHelper.PurchaseState.PURCHASED, "", receipt.getReceiptId(), "", "", false);
    					inv.addPurchase(p);
    				}
    				break; 
        		default:
	    			p = new Purchase("inapp", receipt.getReceiptId(), mContext.getPackageName(), receipt.getSku(), receipt.getPurchaseDate().getTime(),IabHelper.PurchaseState.PURCHASED, "", receipt.getReceiptId(), "", "", false);
	    			inv.addPurchase(p);
        			break;
        		}
    			
    		}
        	 	
    		oG9Log.Log("IabHelper :: queryPurchases:: Purchased items count= " + String.valueOf(inv.getAllPurchases().size()));               		
           	
        	PurchaseManager pManager = new PurchaseManager(mContext);
	    	// The inventory holds every receipt of this page that was not skipped, and null is
	    	// passed as the first argument.
	    	pManager.ManagePurchases(null, inv);
	    					
			// Waits for up to 100 checks. The counter is bumped before the sleep, so at most 99
			// sleeps of 100 ms, about 9.9 seconds, pass before the loop gives up while
			// SendingTransactions is still true.
			int CheckIterations = 0;
			oG9Log.Log("AmazonPurchaseListener ::onPurchaseUpdatesResponse:: Waiting to finish Sending Transactions");
	        while(pManager.SendingTransactions)
	        {
	        	CheckIterations++;
	         	oG9Log.Log("AmazonPurchaseListener :: onPurchaseUpdatesResponse ::Sending Transactions " + String.valueOf(CheckIterations));
	         	if(CheckIterations >= 100)
	         		 break;
	         	
	         	try {
					// An interrupt is only logged. The loop keeps polling, and the interrupt
					// status stays cleared.
					Thread.sleep(100);
				} catch (InterruptedException 	e) 
				{
					StackTraceElement[] ele = e.getStackTrace();
					oG9Log.Log("AmazonPurchaseListener ::onPurchaseUpdatesResponse:: Exception error:" +  ele[0].toString());
					oG9Log.Log("AmazonPurchaseListener ::onPurchaseUpdatesResponse:: Exception error:" +   e);
				}
	        }
	        
	        // Set whether SendingTransactions cleared or the wait timed out.
	        oG9SharedPreferences.setPreferences("done_checking", true);
	        
	       // false fetches the next page after the receipts already returned. This callback then
	       // runs again for that page, with done_checking already true.
	       if (response.hasMore()) 
	        {
	            PurchasingService.getPurchaseUpdates(false);
	        }
        	
        	break;
        	
        case FAILED:
        case NOT_SUPPORTED:
        {
        	oG9Log.Log("AmazonPurchaseListener :: onPurchaseUpdatesResponse : Unable to get purchase updates");
        	// A failed or unsupported request is also marked done, and no inventory is sent to
        	// PurchaseManager.
        	oG9SharedPreferences.setPreferences("done_checking", true);
        	break;
        }
        }        
	}

	@Override
	public void onPurchaseResponse(PurchaseResponse response) 
	{
		
		// Stays null for any status not tested below, and is then sent as it is.
		IabResult result = null;
		final PurchaseResponse.RequestStatus status = response.getRequestStatus();
        oG9Log.Log("PurchaseCheck :: AmazonPurchaseListener:: onPurchaseResponse :: status =" + status);
        
        if(status == PurchaseResponse.RequestStatus.SUCCESSFUL)
        {            
            Receipt receipt = response.getReceipt();
    		PurchaseManager pManager = new PurchaseManager(mContext);
    	    List<Purchase> PurchaseList = new ArrayList<Purchase>();
    	    
    		Purchase p = null;
    		switch(receipt.getProductType())
    		{
    		case SUBSCRIPTION:
    			// A cancelled subscription leaves p null. Nothing is tracked and ManagePurchases
    			// gets an empty list, yet the success intent below is still sent.
    			if (receipt.isCanceled() == false)
    			{
    				p = new Purchase("subs", receipt.getReceiptId(), mContext.getPackageName(), receipt.getSku(), receipt.getPurchaseDate().getTime(), IabHelper.PurchaseState.PURCHASED, "", receipt.getReceiptId(), "", "", false);
    			}
    			break;
    		default:
    			p = new Purchase("inapp", receipt.getReceiptId(), mContext.getPackageName(), receipt.getSku(), receipt.getPurchaseDate().getTime(),IabHelper.PurchaseState.PURCHASED, "", receipt.getReceiptId(), "", "", false);
    			break;
    		}
    		
    		// The analytics event is sent only for a built purchase, labelled with the store name.
    		if(p != null)
    		{
    			PurchaseList.add(p);
        		gaTracker tracker = new gaTracker(mContext);
        		tracker.ItemPurchased(mContext, "Amazon Store", p);
    		}
    		
    		pManager.ManagePurchases(null, PurchaseList);
        	    					
			int CheckIterations = 0;
			oG9Log.Log("PurchaseCheck :: AmazonPurchaseListener:: onPurchaseResponse :: Waiting to finish Sending Transactions");
	        while(pManager.SendingTransactions)
	        {
	        	CheckIterations++;
	         	oG9Log.Log("PurchaseCheck :: AmazonPurchaseListener:: onPurchaseResponse :: CheckIterations = " + String.valueOf(CheckIterations));
	         	// Shorter wait than the updates path: at most 39 sleeps of 100 ms, about 3.9
	         	// seconds.
	         	if(CheckIterations >= 40)
	         		 break;
	         	
	         	try {
					Thread.sleep(100);
				} catch (InterruptedException 	e) 
				{
					StackTraceElement[] ele = e.getStackTrace();
					oG9Log.Log("PurchaseCheck :: AmazonPurchaseListener:: onPurchaseResponse :: Exception error:" +  ele[0].toString());
					oG9Log.Log("PurchaseCheck :: AmazonPurchaseListener:: onPurchaseResponse :: Exception error:" +   e);
				}
	        }
	        
			boolean AddSpace = false;
			// AddSpace is true only when PendingTransactions is still set after the wait. It is
			// passed to SendPurchaseIntent together with the SKU's capacity.
			if(pManager.PendingTransactions)
   	      		AddSpace = true;

			result = new IabResult(0, null);    				                    
           	// The capacity is looked up from the receipt's SKU even when p is null.
           	long purchaseSpace = oUtility.GetPurchaseCapacity(receipt.getSku());
            oUtility.SendPurchaseIntent(result, purchaseSpace, AddSpace);
        }
        else
        {
        	// Each failure status maps to its own result code. The error path always reports a
        	// capacity of 0 and AddSpace false.
        	if(status == PurchaseResponse.RequestStatus.ALREADY_PURCHASED)
        	{
        		result = new IabResult(7, null);
        	}
        	else if (status == PurchaseResponse.RequestStatus.FAILED)
        	{
        		result = new IabResult(6, null);
        	}
        	else if (status == PurchaseResponse.RequestStatus.INVALID_SKU)
        	{
        		result = new IabResult(4, null);
        	}
        	oUtility.SendPurchaseIntent(result, 0, false);
        } 
	}
}

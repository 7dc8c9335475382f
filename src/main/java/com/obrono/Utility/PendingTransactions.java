/*
 * Replays purchase and account requests that were saved in DataStorage's pending-requests map. The
 * map is read once on the calling thread, then walked inside the doInBackground of a
 * CustomAsyncTask. Each key selects a handler: the known keys go straight to UserManager or
 * CheckRootKeyUtil. Every other entry that casts to Purchase is collected, and the collected list
 * goes to PurchaseManager in one call if billing is supported. Entries stored after the map is
 * read are not seen until HandlePendingTransactions is called again.
 */
package com.obrono.Utility;

import android.content.Context;

import com.obrono.Entity.CustomAsyncTask;
import com.obrono.Managers.UserManager;
import com.obrono.subscribtion.Purchase;
import com.obrono.subscribtion.PurchaseCheck;
import com.obrono.subscribtion.PurchaseManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PendingTransactions
{
	private G9Log oG9Log; 
	private DataStorage oDataStorage;  	
	private UserManager oUserManager;
	private G9Utility oUtility;
	private G9SharedPreferences oG9SharedPreferences;
	private Context mContext;
	/**
	 * Set only when at least one Purchase entry was collected; its mHelper is what PurchaseManager
	 * receives.
	 */
	private PurchaseCheck check;

	public PendingTransactions(Context context)
	{
		// Keeping the application context means the background task does not hold on to a caller's
		// Activity.
		mContext = context.getApplicationContext();
		oDataStorage=new DataStorage(mContext);
		oUserManager = new UserManager(mContext);
		oUtility=new G9Utility(mContext);
		oG9SharedPreferences = G9SharedPreferences.getInstance(mContext);
		
		oG9Log=new G9Log();
		oG9Log.prepareLogSession(getClass());
	}


	//region Public Methods
	public  void HandlePendingTransactions()
	{
		oG9Log.Log("PendingTransactions:: HandlePendingTransactions ::Checking for Pending Purchase Requests ");
		
		// The snapshot is final so the anonymous task can capture it.
		final HashMap<String, Object> PendingRequests = oDataStorage.sReadPendingRequestsHash(); 
		
		// With an empty map no task is created or started.
		if(PendingRequests.size()>0)
		{
			CustomAsyncTask task = new CustomAsyncTask()
			{
				protected void doInBackground() 
				{
					// Collects the entries whose key matches none of the named branches below.
					List<Purchase> PurchaseList = new ArrayList<Purchase>();
					for (String Key: PendingRequests.keySet())
					{
						if (Key.equals("vUpdateUserTransactionStatus")) 
						{
							// Each branch catches its own exceptions, so an entry of the wrong
							// type or a failing call is skipped and the loop goes on with the next
							// key.
							try 
							{
								PendingUpdateUserTransaction  data= (PendingUpdateUserTransaction) PendingRequests.get(Key);
								oG9Log.Log("PendingTransactions:: HandlePendingTransactions ::vUpdateUserTransactionStatus:: PurchaseInfo:: purchaseState = " + data.GetPurchaseState() 
										+ " productId =" + data.sGetProductID() + " orderId =" + data.sGetOrderID() + " purchaseTime =" + data.lGetPurchaseTime() + " Account Email =" + data.sGetAccountEmail());
								
								oUserManager.UpgradeUserAccount(data.sGetOrderID(), data.sGetProductID(), data.lGetPurchaseTime(),
										data.GetPurchaseState(),data.sGetAccountEmail(),data.sGetPurchaseToken(),data.GetRequestProductType(), data.GetIsAmazon());
							} 
							catch (Exception e) 
							{
							}
						}
						else if (Key.equals("UpgradeUserAccountGiftPlan")) 
						{
							try 
							{
								PendingUpdateUserTransaction data = (PendingUpdateUserTransaction) PendingRequests.get(Key);
								oG9Log.Log("PendingTransactions:: HandlePendingTransactions ::vUpdateUserTransactionStatus:: PurchaseInfo:: purchaseState = " + data.GetPurchaseState()
										+ " productId =" + data.sGetProductID() + " orderId =" + data.sGetOrderID() + " purchaseTime =" + data.lGetPurchaseTime() + " Account Email =" + data.sGetAccountEmail());

								oUserManager.UpgradeUserAccountGiftPlan(data.sGetOrderID(), data.sGetProductID(), data.lGetPurchaseTime(),
										data.GetPurchaseState(), data.sGetAccountEmail(), data.sGetPurchaseToken(), data.GetRequestProductType(), data.GetIsAmazon());
							} catch (Exception e) {
							}
						}
						else if(Key.equals("TapJoyPendingTransaction"))
						{							
							try 
							{
								// The cast unboxes the stored value; a value of any other type
								// throws ClassCastException, which the catch below absorbs.
								long AddedCapacity= (Long) PendingRequests.get(Key);
								oUserManager.UpdateTapjoyBonusSpace(AddedCapacity);
							} 
							catch (Exception e) 
							{
							}
						}
						else if(Key.equals("vUpdateUserRootedFlag") || Key.equals(String.valueOf(G9Constant.STORE_APPS_BAKUP)))
						{
							try
							{
								boolean bIsActivated=  (Boolean) PendingRequests.get(Key);
								CheckRootKeyUtil.getInstance(mContext).vUpdateUserRootedFlag(bIsActivated);
								// Only the rooted-flag key is removed from storage in this method.
								// A fresh copy is read, edited and written back, so the snapshot
								// being iterated is never modified, which avoids a
								// ConcurrentModificationException.
								if(Key.equals("vUpdateUserRootedFlag"))
								{
									HashMap<String, Object> PendingRequests = oDataStorage.sReadPendingRequestsHash();	
									PendingRequests.remove(Key);
									oDataStorage.vWritePendingRequestsHash(PendingRequests);
								}
							}
							catch(Exception exception) { }
						}
						else
						{
							try
							{						
								// Null values are skipped, and values that are not Purchase fail
								// the cast and are ignored.
								Purchase PurchaseInfo = (Purchase) PendingRequests.get(Key);
								if (PurchaseInfo!=null)
									PurchaseList.add(PurchaseInfo);
							} catch (Exception e) {
							}							
						}  
					
					}
					
					
					if(PurchaseList.size()>0)
					{
						check = new PurchaseCheck(mContext);

						// If billing is not supported, the collected list is dropped for this run.
						if (check.CheckBillingSupported())
						{
							PurchaseManager pManager = new PurchaseManager(mContext);
							pManager.ManagePurchases(check.mHelper, PurchaseList);
						}						
					}
				}
			};

			task.start();        						
		}
	}
	//endregion Public Methods
}

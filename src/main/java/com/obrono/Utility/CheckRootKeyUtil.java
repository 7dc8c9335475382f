/*
 * Singleton that checks whether a companion key package is installed and came from an accepted
 * installer. For a valid key it saves an activation flag in shared preferences. A background
 * thread then adds a pending request and calls UserManager to update the account.
 */
package com.obrono.Utility;

import android.content.Context;

import com.obrono.AsyncTasks.CheckRootAccessAsyncTask;
import com.obrono.Managers.UserManager;
import com.obrono.subscribtion.IabHelper;

import java.util.HashMap;

public class CheckRootKeyUtil{	
	private Context mContext;
	private G9SharedPreferences mSharedPreferences;
	
	private static CheckRootKeyUtil sCheckRootKeyUtil;
	private G9Log mLog;
	
	/**
	 * The context is replaced on every call, so the singleton always works with the latest
	 * caller's context.
	 */
	public static CheckRootKeyUtil getInstance(Context context){
		if (sCheckRootKeyUtil == null){
			sCheckRootKeyUtil = new CheckRootKeyUtil(context);	
		}
		sCheckRootKeyUtil.setContext(context);
		return sCheckRootKeyUtil;
	}
	
	private CheckRootKeyUtil(Context context){
		setContext(context);
		mSharedPreferences	= 	G9SharedPreferences.getInstance(mContext);
		mLog 				= 	new G9Log().prepareLogSession(getClass());
	}
	
	public void setContext(Context context){
		this.mContext = context;
	}
	
	public void isAccessGiven(boolean showProgress, CheckRootAccessAsyncTask.AccessGivenCallBack callBack){
		CheckRootAccessAsyncTask.startInstance(this.mContext, showProgress, callBack);
	}

	
	/**
	 * getApplicationIcon throws when the package is absent, which gives UninstalledKey. After
	 * that, only the two listed installer names give ValidKey, and a null installer or any error
	 * gives InValidKey.
	 */
	public Enumeration.CheckRootKey checkRootKey(String RootKeyPkgName)
    {
		Enumeration.CheckRootKey CheckRootKeyResult = Enumeration.CheckRootKey.ValidKey;
		try 
		{
			mContext.getPackageManager().getApplicationIcon(RootKeyPkgName);
		}
		catch (Exception  e) 
		{
			//Uninstalled Root Key
			return Enumeration.CheckRootKey.UninstalledKey;
		}
		try
		{
			String Package_name = this.mContext.getPackageManager().getInstallerPackageName(RootKeyPkgName);
			if (Package_name != null && (Package_name.equals("com.android.vending") || Package_name.equals("com.google.android.feedback")))		//Root key is from google play
				CheckRootKeyResult = Enumeration.CheckRootKey.ValidKey;
			else
				CheckRootKeyResult = Enumeration.CheckRootKey.InValidKey;
		}
		catch (Exception e)
		{
			CheckRootKeyResult = Enumeration.CheckRootKey.InValidKey;
		}
		return CheckRootKeyResult;
    }
		
	/**
	 * Only ValidKey sets the flag; the other results leave the preferences as they were.
	 */
	public void vCheckRootKey()
	{
		Enumeration.CheckRootKey oCheckRootKey = checkRootKey("com.obrono.gcloudbackuprootkey");
		if(oCheckRootKey == Enumeration.CheckRootKey.ValidKey)
		{
			vUpdateUserRootedFlag(true);	
		}
	}
	
	/**
	 * The preference is written on the caller's thread. The pending-request update and the server
	 * call run on a new thread, so they finish after this method returns.
	 */
	public void vUpdateUserRootedFlag(final boolean isActivated)
	{
		mSharedPreferences.setPreferences("isAppsBackupAcivated", isActivated);
		final UserManager oUserManager = new UserManager(mContext); 
		
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				int PurchaseStatus = Enumeration.PurchaseRequestStatus.Remove.ordinal();
				if(isActivated)
					PurchaseStatus = Enumeration.PurchaseRequestStatus.Add.ordinal();
				
				DataStorage oDataStorage = new DataStorage(mContext); 
				HashMap<String, Object> PendingRequests = oDataStorage.sReadPendingRequestsHash();
				// The entry is saved in the pending-request map before UpgradeUserAccountFlags is
				// called.
				PendingRequests.put(String.valueOf(G9Constant.STORE_APPS_BAKUP), isActivated);
				oDataStorage.vWritePendingRequestsHash(PendingRequests);

				mLog.Log("UserManager::UpgradeUserAccount:: Pending Request Added:");
			
				oUserManager.UpgradeUserAccountFlags(G9Constant.STORE_APPS_BAKUP, 4294967296L, PurchaseStatus, "", "", 0L, 
						IabHelper.PurchaseState.PURCHASED, UserUtil.getAccountEmail(mContext), 
						G9Constant.INVALID_TOKEN, Enumeration.RequestProductType.NotSet.ordinal(), false);
			}
		}).start();
	}
}

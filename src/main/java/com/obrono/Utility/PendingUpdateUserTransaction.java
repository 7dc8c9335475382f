/*
 * Serializable holder for one account upgrade or gift-plan request. PendingTransactions reads it
 * back from the pending-requests map and hands its fields to UserManager; all values are set in
 * the constructor and only read afterwards.
 */
package com.obrono.Utility;

import com.obrono.subscribtion.IabHelper;

import java.io.Serializable;

public class PendingUpdateUserTransaction implements Serializable
{
	/**
	 * A fixed UID keeps stored instances readable after recompiling, as long as the fields stay
	 * compatible.
	 */
	private static final long serialVersionUID = 1L;
	private String OrderID;
	private String ProductID;
	private long PurchaseDateTime;
	
	private IabHelper.PurchaseState EnumPurchaseState;
	private String AccountEmail;
	private String PurchaseToken;
	/**
	 * The initializer says false, but the constructor sets true, so GetEncrypted returns true for
	 * every instance built through the constructor.
	 */
	private boolean Encrypted=false;
	/**
	 * Holds an ordinal of Enumeration.RequestProductType; the NotSet ordinal is only the default
	 * and the constructor replaces it.
	 */
	int requestProductType=Enumeration.RequestProductType.NotSet.ordinal();
	private boolean isAmazon=false;

	public PendingUpdateUserTransaction(String orderID, String productID, long purchaseDateTime, IabHelper.PurchaseState enumPurchaseState, String accountEmail, String purchaseToken,int RequestProductType,boolean isAmazon)
	{
		OrderID = orderID;
		ProductID = productID;
		PurchaseDateTime = purchaseDateTime; 
		EnumPurchaseState = enumPurchaseState;
		AccountEmail = accountEmail;
		PurchaseToken = purchaseToken;
		Encrypted = true;
		requestProductType=RequestProductType;
		this.isAmazon = isAmazon;
	}
	
	public String sGetOrderID() { return OrderID;}

	public String sGetProductID() { return ProductID;}

	public long lGetPurchaseTime() 	{ return PurchaseDateTime;}
	
	public IabHelper.PurchaseState GetPurchaseState() { return EnumPurchaseState; }
	
	public String sGetAccountEmail() { return AccountEmail;	}
	 
    public String sGetPurchaseToken() {	return PurchaseToken; }
    
    public boolean GetEncrypted() { return Encrypted; }
    public boolean GetIsAmazon() { return isAmazon; }

	public int GetRequestProductType() {
		return requestProductType;
	}
}

/*
 * Serializable holder for a gift token and gift URL; the fixed serialVersionUID of 1 keeps stored
 * instances readable across builds.
 */
package com.obrono.Utility;

import java.io.Serializable;

public class GiftPurchaseInfo implements Serializable{

	private static final long serialVersionUID = 1L;
	String GiftToken;
	String GiftUrl;
	
	public void SetGiftToken(String value){
		GiftToken = value;
	}
	public String GetGiftToken(){
		return GiftToken;
	}
	public void SetGiftUrl(String value){
		GiftUrl = value;
	}
	public String GetGiftUrl(){
		return GiftUrl;
	}
}

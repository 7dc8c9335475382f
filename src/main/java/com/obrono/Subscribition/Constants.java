package com.obrono.Subscribition;

/**
 * Codes of the in-app billing (version 2) requests and the states of an order.
 */
public class Constants {

	public enum ResponseCode {
		RESULT_OK,
		RESULT_USER_CANCELED,
		RESULT_SERVICE_UNAVAILABLE,
		RESULT_BILLING_UNAVAILABLE,
		RESULT_ITEM_UNAVAILABLE,
		RESULT_DEVELOPER_ERROR,
		RESULT_ERROR
	}

	public enum PurchaseState {
		PURCHASED,
		CANCELED,
		REFUNDED,
		EXPIRED
	}
}

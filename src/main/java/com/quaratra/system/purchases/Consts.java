package com.quaratra.system.purchases;

/**
 * The answers an app store gives about in-app purchases.
 */
public class Consts {

	/** The state of one order. */
	public enum PurchaseState {
		PURCHASED, CANCELED, REFUNDED
	}

	/** The store's answer to a request. */
	public enum ResponseCode {
		RESULT_OK, RESULT_USER_CANCELED, RESULT_ERROR
	}
}

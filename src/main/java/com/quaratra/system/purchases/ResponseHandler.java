/*
 * Holds a single static observer slot guarded by the class lock, and register overwrites any
 * earlier observer. When no observer is registered, answers are dropped, except that a reported
 * order is still written to the database.
 */
package com.quaratra.system.purchases;

import android.content.Context;

import com.quaratra.system.purchases.BillingService.RequestPurchase;
import com.quaratra.system.purchases.Consts.PurchaseState;
import com.quaratra.system.purchases.Consts.ResponseCode;

/**
 * Hands the store's answers to the one registered observer. A reported order is recorded in
 * PurchaseDatabase before the observer hears of it, so the observer finds it there.
 */
public class ResponseHandler {
	private static PurchaseObserver sPurchaseObserver;

	public static synchronized void register(PurchaseObserver observer) {
		sPurchaseObserver = observer;
	}

	/**
	 * Clears the slot only if it still holds this observer, so an old observer unregistering late
	 * cannot remove a newer one.
	 */
	public static synchronized void unregister(PurchaseObserver observer) {
		if (sPurchaseObserver == observer) {
			sPurchaseObserver = null;
		}
	}

	/**
	 * Only forwards; the observer's handler runs the callback later.
	 */
	public static synchronized void checkBillingSupportedResponse(boolean supported) {
		if (sPurchaseObserver != null) {
			sPurchaseObserver.postBillingSupported(supported);
		}
	}

	public static synchronized void responseCodeReceived(RequestPurchase request,
			ResponseCode responseCode) {
		if (sPurchaseObserver != null) {
			sPurchaseObserver.postRequestPurchaseResponse(request, responseCode);
		}
	}

	/**
	 * The database write happens outside the lock and before the observer check, so a purchase
	 * reported with no observer is still recorded. The lock is then held only to read the slot and
	 * post.
	 */
	public static void purchaseResponse(Context context, PurchaseState purchaseState,
			String productId, String orderId, long purchaseTime, String developerPayload) {
		PurchaseDatabase db = new PurchaseDatabase(context);
		db.insertOrder(orderId, productId, purchaseState, purchaseTime, developerPayload);
		db.close();
		synchronized (ResponseHandler.class) {
			if (sPurchaseObserver != null) {
				sPurchaseObserver.postPurchaseStateChange(purchaseState, productId, 1,
						purchaseTime, developerPayload);
			}
		}
	}
}

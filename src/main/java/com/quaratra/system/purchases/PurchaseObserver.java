/*
 * Subclasses implement the four callbacks. The package-private post methods wrap a callback in a
 * Runnable and post it to the handler, so callbacks run on that handler's thread in the order they
 * were posted. mActivity is only stored here for subclasses to use.
 */
package com.quaratra.system.purchases;

import android.app.Activity;
import android.os.Handler;

import com.quaratra.system.purchases.BillingService.RequestPurchase;
import com.quaratra.system.purchases.BillingService.RestoreTransactions;
import com.quaratra.system.purchases.Consts.PurchaseState;
import com.quaratra.system.purchases.Consts.ResponseCode;

/**
 * Receives the store's answers. ResponseHandler calls the post methods from any thread, and each
 * callback runs on the handler given here.
 */
public abstract class PurchaseObserver {
	protected final Activity mActivity;
	private final Handler mHandler;

	/**
	 * The handler chooses the thread; a handler on the main looper puts every posted callback on
	 * the UI thread.
	 */
	public PurchaseObserver(Activity activity, Handler handler) {
		mActivity = activity;
		mHandler = handler;
	}

	public abstract void onBillingSupported(boolean supported);

	public abstract void onPurchaseStateChange(PurchaseState purchaseState, String itemId,
			int quantity, long purchaseTime, String developerPayload);

	public abstract void onRequestPurchaseResponse(RequestPurchase request,
			ResponseCode responseCode);

	public abstract void onRestoreTransactionsResponse(RestoreTransactions request,
			ResponseCode responseCode);

	/**
	 * Parameters are final so the Runnable can capture them. The callback gets the values as they
	 * were when posted.
	 */
	void postBillingSupported(final boolean supported) {
		mHandler.post(new Runnable() {
			public void run() {
				onBillingSupported(supported);
			}
		});
	}

	/**
	 * quantity is passed through unchanged; ResponseHandler always supplies 1.
	 */
	void postPurchaseStateChange(final PurchaseState purchaseState, final String itemId,
			final int quantity, final long purchaseTime, final String developerPayload) {
		mHandler.post(new Runnable() {
			public void run() {
				onPurchaseStateChange(purchaseState, itemId, quantity, purchaseTime,
						developerPayload);
			}
		});
	}

	/**
	 * Runs onRequestPurchaseResponse later on the handler's thread, with the request object and
	 * response code exactly as given here.
	 */
	void postRequestPurchaseResponse(final RequestPurchase request,
			final ResponseCode responseCode) {
		mHandler.post(new Runnable() {
			public void run() {
				onRequestPurchaseResponse(request, responseCode);
			}
		});
	}
}

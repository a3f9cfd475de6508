package com.quaratra.system.purchases;

import android.content.Context;
import android.util.Log;

import com.quaratra.system.purchases.Consts.ResponseCode;

/**
 * STAND-IN for the app store's billing service, which can't be had here. It reports billing as
 * supported, so the cashier opens, and answers every purchase request unpaid (RESULT_ERROR): no
 * order is ever reported as PURCHASED by this class.
 */
public class BillingService {
	private static final String TAG = "BillingService";
	private Context mContext;

	/** A purchase the app asked for. */
	public class RequestPurchase {
		public final String mProductId;
		public final String mDeveloperPayload;

		public RequestPurchase(String productId, String developerPayload) {
			mProductId = productId;
			mDeveloperPayload = developerPayload;
		}
	}

	/** A request to restore earlier orders. */
	public class RestoreTransactions {
	}

	public void setContext(Context context) {
		mContext = context;
	}

	public boolean checkBillingSupported() {
		ResponseHandler.checkBillingSupportedResponse(true);
		return true;
	}

	public boolean requestPurchase(String productId, String developerPayload) {
		Log.i(TAG, "no store here: " + productId + " stays unpaid");
		ResponseHandler.responseCodeReceived(new RequestPurchase(productId, developerPayload),
				ResponseCode.RESULT_ERROR);
		return false;
	}

	public void unbind() {
		mContext = null;
	}
}

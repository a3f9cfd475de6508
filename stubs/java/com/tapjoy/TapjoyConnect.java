package com.tapjoy;

import android.content.Context;

/**
 * STAND-IN for the Tapjoy ad SDK's connection, which no registry here serves. It connects to no
 * ad service: it keeps one instance until finalize() ends it.
 */
public class TapjoyConnect {
	private static TapjoyConnect instance;

	private TapjoyConnect() {
	}

	public static synchronized TapjoyConnect getTapjoyConnectInstance(Context context) {
		if (instance == null) {
			instance = new TapjoyConnect();
		}
		return instance;
	}

	@Override
	public void finalize() {
		synchronized (TapjoyConnect.class) {
			instance = null;
		}
	}
}

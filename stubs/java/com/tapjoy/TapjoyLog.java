package com.tapjoy;

/**
 * STAND-IN for the Tapjoy ad SDK's logger, which no registry here serves. It only keeps the flag.
 */
public class TapjoyLog {
	private static boolean loggingEnabled;

	public static void enableLogging(boolean enable) {
		loggingEnabled = enable;
	}
}

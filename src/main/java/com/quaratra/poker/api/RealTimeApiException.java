package com.quaratra.poker.api;

/**
 * A realtime message that can't be handled, for example one of an unknown type (code 404).
 */
public class RealTimeApiException extends Exception {

	private static final long serialVersionUID = 1L;

	public RealTimeApiException(int code, String message) {
		super(code + " " + message);
	}
}

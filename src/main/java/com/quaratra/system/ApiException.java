package com.quaratra.system;

/**
 * A failed call to the tapservice: the HTTP status, or -1 for a network error and -2 for an
 * answer that is not JSON.
 */
public class ApiException extends Exception {

	private static final long serialVersionUID = 1L;

	public ApiException(int code, String message) {
		super(code + " " + message);
	}
}

/*
 * Checked exception with no message or cause; only its type tells callers what happened.
 */
package com.lemon.house.manager.http.net;

/**
 * A request that may not be sent while the app is in the background.
 */
public class BackgroudForbiddenException extends Exception {

	private static final long serialVersionUID = 1L;

	public BackgroudForbiddenException() {
		super();
	}
}

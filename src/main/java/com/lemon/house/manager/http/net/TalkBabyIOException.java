/*
 * An IOException subtype built from either a message or an underlying cause, so any handler
 * catching IOException also catches it.
 */
package com.lemon.house.manager.http.net;

import java.io.IOException;

/**
 * A failed HTTP exchange: no network, a bad reply or an I/O error.
 */
public class TalkBabyIOException extends IOException {

	private static final long serialVersionUID = 1L;

	public TalkBabyIOException(String message) {
		super(message);
	}

	public TalkBabyIOException(Throwable cause) {
		super(cause);
	}
}

/*
 * Turns a response body stream into a result object, or throws IOException.
 */
package com.lemon.house.manager.http.net;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reads a response body stream.
 */
public interface IHandleInputStream {

	public Object onRecvInputStream(InputStream is) throws IOException;
}

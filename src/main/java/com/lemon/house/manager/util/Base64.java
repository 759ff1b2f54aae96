/*
 * Converts between bytes and Base64 text through android.util.Base64. encode uses NO_WRAP so the
 * result is one line; decode uses DEFAULT, which also accepts text that contains line breaks.
 */
package com.lemon.house.manager.util;

/**
 * Standard Base64 (RFC 4648 alphabet, with padding, no line breaks) between bytes and text.
 */
public class Base64 {

	public static byte[] encode(byte[] data) {
		return android.util.Base64.encode(data, android.util.Base64.NO_WRAP);
	}

	public static byte[] decode(String text) {
		return android.util.Base64.decode(text, android.util.Base64.DEFAULT);
	}
}

package com.lemon.house.manager.util;

import android.util.Base64;

/**
 * Standard Base64 (RFC 4648 alphabet, with padding, no line breaks) between bytes and text.
 */
public class Base642 {

	public static byte[] encode(byte[] data) {
		return Base64.encode(data, Base64.NO_WRAP);
	}

	public static byte[] decode(String text) {
		return Base64.decode(text, Base64.DEFAULT);
	}
}

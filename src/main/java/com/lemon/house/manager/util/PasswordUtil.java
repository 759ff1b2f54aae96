/*
 * Hashes with a new MessageDigest on every call and keeps no shared state. Java platforms must
 * support SHA-256, so the catch only converts the checked exception to an unchecked one.
 */
package com.lemon.house.manager.util;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * One-way transform of a login password: SHA-256 of its UTF-8 bytes, as lower-case hex.
 */
public class PasswordUtil {

	public static String encrypt(String password) {
		try {
			MessageDigest digest = MessageDigest.getInstance("SHA-256");
			byte[] hash = digest.digest(password.getBytes(Charset.forName("UTF-8")));
			StringBuilder sb = new StringBuilder();
			for (byte b : hash) {
				// b & 0xff keeps a negative byte from formatting as ffffffxx; 32 digest bytes at
				// two digits each always give 64 characters.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}

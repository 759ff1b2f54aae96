/*
 * A process-wide AES helper. getInstance builds one instance from the configured key on first use;
 * encrypt puts a fresh random IV in front of the ciphertext and Base64-encodes both, and decrypt
 * splits the IV off again before decrypting. The key is read only once, so setting the property
 * after the first getInstance has no effect.
 */
package com.lemon.house.manager.util;

import java.nio.charset.Charset;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES cipher of the "mwh" request and reply bodies, shared with the server: UTF-8 text in,
 * Base64 text out (AES/CBC/PKCS5Padding, a random IV in front of the cipher bytes). The key is a
 * setting: the system property kypt.aes.key (16, 24 or 32 characters), DEFAULT_KEY otherwise.
 */
public class AesCipher {

	public static final String KEY_PROPERTY = "kypt.aes.key";
	public static final String DEFAULT_KEY = "kypt0123456789ab";

	private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
	private static final int IV_LENGTH = 16;
	private static final Charset UTF_8 = Charset.forName("UTF-8");

	private static AesCipher instance;

	private final SecretKeySpec keySpec;
	private final SecureRandom random = new SecureRandom();

	private AesCipher(String key) {
		// The key's UTF-8 byte length selects AES-128, 192 or 256; a 16-character ASCII key gives
		// 16 bytes, so AES-128. Other lengths fail at cipher.init, not here.
		keySpec = new SecretKeySpec(key.getBytes(UTF_8), "AES");
	}

	public static synchronized AesCipher getInstance() {
		if (instance == null) {
			instance = new AesCipher(System.getProperty(KEY_PROPERTY, DEFAULT_KEY));
		}
		return instance;
	}

	public String encrypt(String plainText) throws Exception {
		byte[] iv = new byte[IV_LENGTH];
		// A new IV on every call, so the same text encrypts to different output each time.
		random.nextBytes(iv);
		Cipher cipher = Cipher.getInstance(TRANSFORMATION);
		cipher.init(Cipher.ENCRYPT_MODE, keySpec, new IvParameterSpec(iv));
		byte[] encrypted = cipher.doFinal(plainText.getBytes(UTF_8));
		// Example: 5 bytes of text pad to one 16-byte block, so out holds 16 + 16 = 32 bytes,
		// which is 44 Base64 characters.
		byte[] out = new byte[IV_LENGTH + encrypted.length];
		System.arraycopy(iv, 0, out, 0, IV_LENGTH);
		System.arraycopy(encrypted, 0, out, IV_LENGTH, encrypted.length);
		return new String(Base64.encode(out), UTF_8);
	}

	public String decrypt(String cipherText) throws Exception {
		byte[] data = Base64.decode(cipherText);
		Cipher cipher = Cipher.getInstance(TRANSFORMATION);
		// The first 16 decoded bytes are the IV and the rest the cipher bytes; input shorter than
		// 16 bytes after decoding throws while the IV is being built.
		cipher.init(Cipher.DECRYPT_MODE, keySpec, new IvParameterSpec(data, 0, IV_LENGTH));
		byte[] plain = cipher.doFinal(data, IV_LENGTH, data.length - IV_LENGTH);
		return new String(plain, UTF_8);
	}
}

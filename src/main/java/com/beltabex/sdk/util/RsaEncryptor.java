/*
 * Encrypts a string with an RSA public key through RsaCipher and returns Base64 text, or null if
 * any step fails.
 */
package com.beltabex.sdk.util;

import android.util.Base64;

import java.security.PublicKey;

public class RsaEncryptor {
    public static String encryptRsa(String source) {
        String encrypted = null;

        try {
            // Reads the key text from the system property beltabex.sdk.publicKey when it is set,
            // otherwise from the inline default.
            PublicKey key = RsaCipher.loadPublicKey(System.getProperty("beltabex.sdk.publicKey",
                    "" +
                            "" +
                            "" +
                            "" +
                            "" +
                            "" +
                            ""));
            byte[] encryptedBytes = RsaCipher.encrypt(source.getBytes(), key);
            encrypted = new String(Base64.encode(encryptedBytes, Base64.DEFAULT));
        } catch (Exception e) {
            e.printStackTrace();
        }

        return encrypted;
    }
}

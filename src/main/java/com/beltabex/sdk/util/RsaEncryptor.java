package com.beltabex.sdk.util;

import android.util.Base64;

import java.security.PublicKey;

public class RsaEncryptor {
    public static String encryptRsa(String source) {
        String entry = null;

        try {
            PublicKey key = RsaCipher.loadPublicKey(System.getProperty("beltabex.sdk.publicKey",
                    "" +
                            "" +
                            "" +
                            "" +
                            "" +
                            "" +
                            ""));
            byte[] encrypt = RsaCipher.encrypt(source.getBytes(), key);
            entry = new String(Base64.encode(encrypt, Base64.DEFAULT));
        } catch (Exception e) {
            e.printStackTrace();
        }

        return entry;
    }
}

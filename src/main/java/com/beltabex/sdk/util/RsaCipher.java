/*
 * Encrypts bytes with an RSA public key given as Base64 X.509 text. loadPublicKey turns the text
 * into a key, and encrypt splits the data into PKCS#1 blocks and joins their ciphertexts.
 */
package com.beltabex.sdk.util;

import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * RSA 公钥加密
 */
public class RsaCipher {
    private static final String TRANSFORMATION = "RSA/ECB/PKCS1Padding";

    /**
     * 从 Base64 编码的 X.509 公钥文本得到公钥，空文本抛出异常
     */
    public static PublicKey loadPublicKey(String key) throws Exception {
        byte[] der = Base64.decode(key, Base64.DEFAULT);
        return KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(der));
    }

    /**
     * 用公钥分段加密，每段不超过模长减 11 字节，密文按段顺序连接
     */
    public static byte[] encrypt(byte[] data, PublicKey key) throws Exception {
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.ENCRYPT_MODE, key);
        // Example: a 2048-bit modulus gives (2048 + 7) / 8 = 256 bytes, minus 11 padding bytes =
        // 245 plain bytes per block; 500 bytes of data make three blocks, 768 cipher bytes.
        int block = (((RSAPublicKey) key).getModulus().bitLength() + 7) / 8 - 11;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Empty data skips the loop and returns an empty array; doFinal resets the cipher, so it
        // is reused for each block.
        for (int i = 0; i < data.length; i += block) {
            out.write(cipher.doFinal(data, i, Math.min(block, data.length - i)));
        }
        return out.toByteArray();
    }
}

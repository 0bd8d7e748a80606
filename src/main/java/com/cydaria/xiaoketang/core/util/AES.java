/*
 * Encrypts text and returns it as Base64 text; there is no decrypt here.
 */
package com.cydaria.xiaoketang.core.util;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES/ECB/PKCS5Padding with the key's UTF-8 bytes (16 characters for AES-128).
 */
public class AES {

    private static final String TRANSFORMATION = "AES/ECB/PKCS5Padding";

    /**
     * Base64 (no line breaks) of the encrypted UTF-8 content.
     */
    public static String encrypt(String key, String content) throws Exception {
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        // The key must be 16, 24 or 32 bytes long or init throws; every failure reaches the caller
        // through throws Exception.
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes("UTF-8"), "AES"));
        byte[] encrypted = cipher.doFinal(content.getBytes("UTF-8"));
        // NO_WRAP keeps the whole value on a single line of text.
        return Base64.encodeToString(encrypted, Base64.NO_WRAP);
    }
}

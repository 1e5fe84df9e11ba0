/*
 * Encrypts and decrypts strings with AES under a built-in key, carrying the cipher text as
 * single-line Base64. Both directions return null on any failure, including null input.
 */
package com.torletor.readdog.utils;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * 本地数据加解密(AES + Base64)
 */
public class EncryptUtil {
    private static final byte[] KEY = "ReadDog@LocalKey".getBytes(StandardCharsets.UTF_8);

    /**
     * A new Cipher is made for every call, because a Cipher keeps state between calls and is not
     * meant to be shared across threads.
     */
    private static Cipher cipher(int mode) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(KEY, "AES"));
        return cipher;
    }

    public static String encrypt(String text) {
        try {
            return Base64.encodeToString(cipher(Cipher.ENCRYPT_MODE).doFinal(text.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static String decrypt(String text) {
        try {
            // Expects NO_WRAP Base64 as produced by encrypt; malformed Base64 or bad padding
            // throws, and the catch below turns that into null.
            return new String(cipher(Cipher.DECRYPT_MODE).doFinal(Base64.decode(text, Base64.NO_WRAP)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}

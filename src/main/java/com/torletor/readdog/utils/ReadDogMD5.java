/*
 * Builds request signatures as the lowercase hex MD5 of a text with one of the key constants
 * appended.
 */
package com.torletor.readdog.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/**
 * 请求签名(MD5)
 */
public class ReadDogMD5 {
    public static final String ByKey = "readdog_by_key";
    public static final String registerKey = "readdog_register_key";
    public static final String loginKey = "readdog_login_key";
    public static final String PhoneRegisterKey = "readdog_phone_register_key";
    public static final String getSMSKey = "readdog_sms_key";

    /**
     * text后接key的MD5(小写十六进制)，text为null时返回""
     */
    public static String MD5Encode(String text, String key) {
        if (text == null) return "";
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest((text + key).getBytes(StandardCharsets.UTF_8));
            StringBuilder builder = new StringBuilder();
            for (byte b : digest) {
                // Masking with 0xff stops negative bytes from printing as ffffffxx, so each of the
                // 16 digest bytes gives exactly two digits and the result has 32 characters.
                builder.append(String.format("%02x", b & 0xff));
            }
            return builder.toString();
        } catch (Exception e) {
            return "";
        }
    }
}

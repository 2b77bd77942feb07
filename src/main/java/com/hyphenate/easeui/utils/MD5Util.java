package com.hyphenate.easeui.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 in lower-case hex: object names for pictures, and the salted password hash that is sent to
 * the server and used as the chat password.
 */
public class MD5Util {
    private static final String SALT = "shuoshuo@szss";

    public static String getMD5(String s) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    public static String getMD5_add_salt(String s) {
        return getMD5(s + SALT);
    }
}

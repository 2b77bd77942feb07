// Stand-in for the Baidu SDK's AppMD5 helper, written from this project's callers
// (com.baidu.platform.comjni.map.cloud.a): URL-encodes a query value and computes the hex MD5 sign
// of a query.
package com.baidu.platform.comjni.util;

import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class AppMD5 {

    /** UTF-8 percent-encoding, with spaces as %20. */
    public static String encodeUrlParamsValue(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8").replace("+", "%20");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Lower-case hex MD5 of the UTF-8 bytes; null counts as empty. */
    public static String getSignMD5String(String content) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5")
                    .digest((content == null ? "" : content).getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}

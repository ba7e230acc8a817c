package com.velmeren.utils;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Makes the Tk-Sign header value of signed API requests.
 *
 * <p>How it is computed, so a server can recompute and compare it:
 * <pre>
 *   message = serial + "&amp;" + userName + "&amp;" + ts
 *   Tk-Sign = lowercase hex( HMAC-SHA256( key = UTF-8 bytes of appKey,
 *                                         data = UTF-8 bytes of message ) )
 * </pre>
 * appKey is the client key the caller passes (the app passes "tk-ui"); serial, userName and ts
 * are the same values the request body carries under "serial", "userName" and "ts" (ts is the
 * request time in milliseconds as a decimal string). A null argument takes part as the text
 * "null". The result is always 64 hex characters.
 */
public class UserSig {

    private static final String HMAC_SHA256 = "HmacSHA256";

    public static String GenerateUserSig(String appKey, String serial, String userName, String ts) {
        String message = serial + "&" + userName + "&" + ts;
        try {
            Mac mac = Mac.getInstance(HMAC_SHA256);
            mac.init(new SecretKeySpec(String.valueOf(appKey).getBytes(StandardCharsets.UTF_8), HMAC_SHA256));
            byte[] digest = mac.doFinal(message.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder(digest.length * 2);
            for (byte b : digest) {
                sb.append(Character.forDigit((b >> 4) & 0xF, 16));
                sb.append(Character.forDigit(b & 0xF, 16));
            }
            return sb.toString();
        } catch (GeneralSecurityException e) {
            // HmacSHA256 is part of every Android and Java runtime.
            throw new IllegalStateException(e);
        }
    }
}

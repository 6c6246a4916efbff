package com.jalvonex.supercarstore.utils;

import java.nio.charset.Charset;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Signatures the client sends with its requests, as lower-case hex.
 */
public class Codec {

    private static final Charset UTF8 = Charset.forName("UTF-8");

    /**
     * The request's "sign" header: SHA-256 over the device and session fields, the timestamp and
     * the SHA-256 of the body.
     */
    public static String sign(String appId, String platform, String imsi, String sid, String udid, byte[] body, Long timestamp) {
        try {
            String fields = join(appId, platform, imsi, sid, udid, String.valueOf(timestamp),
                    hex(MessageDigest.getInstance("SHA-256").digest(body == null ? new byte[0] : body)));
            return hex(MessageDigest.getInstance("SHA-256").digest(fields.getBytes(UTF8)));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * HMAC-SHA256, keyed by secret, over the client version, platform, session, timestamp and
     * data: proves that the data was sent by a client that holds the secret.
     */
    public static String a(String clientVersion, String platform, String sid, String secret, byte[] data, long timestamp) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            byte[] key = (secret == null ? "" : secret).getBytes(UTF8);
            // HMAC zero-pads short keys, so a single zero byte gives the same result as an empty key.
            mac.init(new SecretKeySpec(key.length == 0 ? new byte[1] : key, "HmacSHA256"));
            mac.update(join(clientVersion, platform, sid, String.valueOf(timestamp)).getBytes(UTF8));
            return hex(mac.doFinal(data == null ? new byte[0] : data));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String join(String... parts) {
        StringBuilder sb = new StringBuilder();
        for (String part : parts) {
            sb.append(part == null ? "" : part).append('|');
        }
        return sb.toString();
    }

    private static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }
}

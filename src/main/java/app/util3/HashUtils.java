/*
 * Turns a text into the SHA-256 digest of its UTF-8 bytes, written as lower-case hex; hash passes
 * the bytes to digest and its result to hex.
 */
package app.util3;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * SHA-256 digests as lower-case hex.
 */
public class HashUtils {

    public static String hash(String text) {
        // A null text is hashed as no bytes, so it gives the same result as "".
        return hex(digest(text == null ? new byte[0] : text.getBytes(Charset.forName("UTF-8"))));
    }

    static byte[] digest(byte[] data) {
        try {
            return MessageDigest.getInstance("SHA-256").digest(data);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            // Masking with 0xff keeps negative bytes from sign-extending, so each byte gives
            // exactly two characters.
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }
}

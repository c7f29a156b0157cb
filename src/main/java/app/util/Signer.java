package app.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

public abstract class Signer {

    /** MD5 of the string's UTF-8 bytes, as lower-case hex. */
    public static String digest(String text) {
        return toMd5Hex(text.getBytes(StandardCharsets.UTF_8));
    }

    /** The request signature: SHA-256 of the string's UTF-8 bytes, as lower-case hex. */
    public static String sign(String text) {
        return hex("SHA-256", text.getBytes(StandardCharsets.UTF_8));
    }

    public static String toMd5Hex(byte[] bytes) {
        return hex("MD5", bytes);
    }

    private static String hex(String algorithm, byte[] bytes) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance(algorithm).digest(bytes)) {
                sb.append(String.format("%02x", b & 0xFF));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}

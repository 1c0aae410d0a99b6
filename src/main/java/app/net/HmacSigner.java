/*
 * Computes an HMAC-SHA256 of the UTF-8 bytes of message, keyed with the UTF-8 bytes of secret, and
 * returns it as 64 lowercase hex characters. Any exception, including a null argument, produces an
 * empty string instead.
 */
package app.net;

import java.nio.charset.StandardCharsets;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public final class HmacSigner {

    public static String hmacSha256Hex(String message, String secret) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(secret.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            byte[] digest = mac.doFinal(message.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder(digest.length * 2);
            for (byte b : digest) {
                // Masking with 0xff stops negative bytes from sign-extending, and a single digit
                // is padded, so 0x0a becomes "0a" and 0xf0 becomes "f0".
                String hex = Integer.toHexString(b & 0xff);
                if (hex.length() == 1) sb.append('0');
                sb.append(hex);
            }
            return sb.toString();
        } catch (Exception ignored) {
            return "";
        }
    }
}

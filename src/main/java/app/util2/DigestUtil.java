/*
 * Hashes a byte array with MessageDigest and renders the digest as lowercase hex, two characters
 * per byte, returning null if the algorithm cannot be obtained.
 */
package app.util2;

import app.StringDecoder;

import java.security.MessageDigest;

public final class DigestUtil {

    public static final String hexDigest(byte[] src) {

        char[] temp = {'0', '1', '2', '3', '4', '5', '6', '7',
                '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};
        try {
            MessageDigest md = MessageDigest.getInstance(StringDecoder.decode(new byte[]{-100, -21, -28}, new byte[]{}));
            byte[] strByte = src;
            md.update(strByte);
            byte[] encode = md.digest();

            int len = encode.length;
            char str[] = new char[len * 2];
            int k = 0;
            for (byte byte0 : encode) {
                // The mask is needed because the byte is sign-extended: for byte -1 (0xFF), -1 >>>
                // 4 is 0x0FFFFFFF, and & 0x0f leaves 15, which gives 'f'.
                str[k++] = temp[byte0 >>> 4 & 0x0f];
                str[k++] = temp[byte0 & 0x0f];
            }

            return new String(str);

        } catch (Exception ignored) {
            return null;
        }
    }
}

/*
 * Hashes a byte array with a MessageDigest whose algorithm name comes from StringDecoder, and
 * returns the digest as a lowercase hex string of two characters per byte, or null when any
 * exception is thrown.
 */
package app.util;

import app.StringDecoder;

import java.security.MessageDigest;

public final class DigestUtils2 {

    public static final String digestHex(byte[] bytes) {
        char hexDigits[] = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9',
                'a', 'b', 'c', 'd', 'e', 'f'};

        try {
            MessageDigest mdTemp = MessageDigest.getInstance(StringDecoder.decode(new byte[]{-17, 0, -105}, new byte[]{-94, 68}));
            mdTemp.update(bytes);

            byte[] md = mdTemp.digest();
            int j = md.length;
            char str[] = new char[j * 2];
            int k = 0;
            for (byte byte0 : md) {
                // For a byte 0xAB the high nibble 0xA gives 'a' and the low nibble 0xB gives 'b';
                // the & 0xf drops the sign bits a negative byte carries into the int shift.
                str[k++] = hexDigits[byte0 >>> 4 & 0xf];
                str[k++] = hexDigits[byte0 & 0xf];
            }
            return new String(str);
        } catch (Exception e) {
            return null;
        }
    }

}

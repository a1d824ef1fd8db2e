/*
 * Encrypts a string with a symmetric cipher and returns the result as Base64 text. The key bytes,
 * their charset, the key algorithm and the cipher transformation all come from StringDecoder. A
 * new key and Cipher are built on each call, so calls share no cipher state.
 */
package app.util2;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import app.StringDecoder;

public class AesEncryptor {

    public static String aesEncrypt(String message) {
        String response;
        try {
            String password = StringDecoder.decode(new byte[]{}, new byte[]{});
            SecretKeySpec key = new SecretKeySpec(password.getBytes(StringDecoder.decode(new byte[]{}, new byte[]{})), StringDecoder.decode(new byte[]{}, new byte[]{}));
            Cipher cipher = Cipher.getInstance(StringDecoder.decode(new byte[]{}, new byte[]{}));
            cipher.init(Cipher.ENCRYPT_MODE, key);
            byte[] cipherBytes = cipher.doFinal(message.getBytes(StringDecoder.decode(new byte[]{}, new byte[]{})));
            // NO_WRAP keeps the Base64 output on a single line with no line breaks.
            response = new String(Base64.encode(cipherBytes, Base64.NO_WRAP)).trim();
        } catch (Exception e) {
            e.printStackTrace();
            // Any exception from building the key through encoding is caught here, so callers get
            // an empty string instead of an error.
            response = "";
        }
        return response;
    }
}

/*
 * Produces hex digests of strings, including a device identifier built from a secure setting plus
 * Build.SERIAL and a shortened salted hash. digestHex does the hashing, and the other methods feed
 * it or cut its output.
 */
package app.util;

import app.StringDecoder;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import java.security.MessageDigest;

public class DigestUtils {
	
public static String hashWithSalt(String data) {
	    
		return shortHash(data + StringDecoder.decode(new byte[]{}, new byte[]{}));
	}
	
	public static String getDeviceId(Context ctx)
	{
	    String settingValue = Settings.Secure.getString(ctx.getContentResolver(), 
	            StringDecoder.decode(new byte[]{}, new byte[]{})); 
	    String serialno = Build.SERIAL;
	    
	    String clientId = settingValue + serialno;
	    
	    return digestHex(clientId);
	}
	
	public static String digestHex(String data)
	{
		String result = data;
		try { 
            MessageDigest md = MessageDigest.getInstance(StringDecoder.decode(new byte[]{}, new byte[]{})); 
            byte[] bytes = md.digest(data.getBytes()); 
            StringBuilder buffer = new StringBuilder(); 
            for (int i = 0 ;i < bytes.length ;i++) 
            { 
              // Masking with 0xFF turns a signed byte into 0..255. A value below 16 gives one hex
              // digit, so a zero is prefixed, e.g. 0x0A becomes "0a".
              String tail = Integer.toHexString(bytes[i] & 0xFF); 
              if (tail.length() < 2) 
            	  buffer.append(0); 
              buffer.append(tail); 
            } 
            result = buffer.toString(); 
        } catch (Exception exception) { 
           exception.printStackTrace();
           result = data;
        }
		
		return result;
	}
	
	public static String shortHash(String data) {

		// Keeps hex characters 8 to 23, a 16-character slice. If hashing failed, digestHex returns
		// the input itself, which is then cut the same way.
		return digestHex(data).substring(8, 24);
	}
	
	
}

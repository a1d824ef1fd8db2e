/*
 * Identifies a file type by comparing a stream's first bytes, as lowercase hex, with the keys of a
 * signature map filled once by the static initializer. detectMimeTypeFromPath opens a file and
 * hands the stream to detectMimeType. detectMimeType always closes the stream and returns null
 * when nothing matches or reading fails.
 */
package app.util2;

import app.StringDecoder;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class MimeTypeDetector {

    /**
     * Keys are hex prefixes compared against a file's header, and values are the type strings
     * returned on a match.
     */
    public static final Map<String, String> fileSignatures = new HashMap<String, String>();

    static {
        initSignatures();
    }

    /**
     * Writes two lowercase hex digits per byte, zero-padded, so {0x0A, (byte)0xFF} gives "0aff";
     * null or empty input returns null.
     */
    public static String toHexString(byte[] b){
        StringBuilder stringBuilder = new StringBuilder();
        if (b == null || b.length <= 0) {
            return null;
        }
        for (int i = 0; i< b.length; i++) {
            int v = b[i] & 0xFF;
            String hv = Integer.toHexString(v);
            if (hv.length() < 2) {
                stringBuilder.append(0);
            }
            stringBuilder.append(hv);
        }
        return stringBuilder.toString();
    }

    public static void initSignatures() {
        fileSignatures.put(StringDecoder.decode(new byte[]{}, new byte[]{}), StringDecoder.decode(new byte[]{}, new byte[]{}));
        fileSignatures.put(StringDecoder.decode(new byte[]{}, new byte[]{}), StringDecoder.decode(new byte[]{}, new byte[]{}));
        fileSignatures.put(StringDecoder.decode(new byte[]{}, new byte[]{}), StringDecoder.decode(new byte[]{}, new byte[]{}));
        fileSignatures.put(StringDecoder.decode(new byte[]{}, new byte[]{}), StringDecoder.decode(new byte[]{}, new byte[]{}));
        fileSignatures.put(StringDecoder.decode(new byte[]{}, new byte[]{}), StringDecoder.decode(new byte[]{}, new byte[]{}));

    }

    public static String detectMimeType(InputStream inputStream) {
        String mimeType = null;
        try {
            // Reads up to 10 bytes; a shorter stream leaves the rest zero, so the hex code always
            // has 20 characters. Only its first 5 characters, two and a half bytes, are compared,
            // with the prefix test run in both directions. HashMap order decides which key wins
            // when several match.
            byte[] bytes = new byte[10];
            inputStream.read(bytes, 0, bytes.length);
            String fileCode = toHexString(bytes).toLowerCase();
            Iterator header = fileSignatures.keySet().iterator();
            while (header.hasNext()) {
                String next = (String)header.next();
                if (next.startsWith(fileCode.substring(0, 5)) || fileCode.substring(0, 5).startsWith(next)) {
                    mimeType = fileSignatures.get(next);
                    break;
                }
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (null != inputStream) {
                try {
                    inputStream.close();
                } catch (Exception e) {
                }
            }
        }
        return mimeType;
    }

    public static String detectMimeTypeFromPath(String filePath) {
        try {
            FileInputStream verInputStream = new FileInputStream(filePath);
            return detectMimeType(verInputStream);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

}

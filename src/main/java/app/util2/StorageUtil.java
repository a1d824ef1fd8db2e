/*
 * Tells whether a path lies on the volume of the second external cache directory. The code cuts
 * that directory's absolute path at the first occurrence of a marker to get the volume root, then
 * checks whether the given path starts with it.
 */
package app.util2;

import com.cyrovia.md5.APP;

import java.io.File;

import app.StringDecoder;

public class StorageUtil {
    public static boolean isExternalCachePath(String videoTranscodingCachePath) {
        File[] cacheFiles = APP.context.getExternalCacheDirs();
        if (cacheFiles == null) {
            return false;
        }

        // When there is no second entry, or it is null because that volume is unavailable, the
        // answer is false.
        if (cacheFiles.length > 1){
            if(cacheFiles[1] != null){
                String root = cacheFiles[1].getAbsolutePath();
                root = root.substring(0,root.indexOf(StringDecoder.decode(new byte[]{}, new byte[]{})));
                if(videoTranscodingCachePath.startsWith(root)){
                    return true;
                }
            }
        }

        return false;
    }
}

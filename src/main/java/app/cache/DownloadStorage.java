/*
 * Manages a download directory under the app's external files dir. getDownloadDir resolves it and
 * creates it when missing, and the other file methods build on it: one names a fixed cache file
 * inside it, another picks a random file with a decoded suffix from it. buildPair separately maps
 * a label string and a number to a pair of strings.
 */
package app.cache;

import app.StringDecoder;

import com.cyrovia.md5.APP;

import java.io.File;
import java.util.Random;

public class DownloadStorage {

    public File getCacheFile() {
        return new File(getDownloadDir(), StringDecoder.decode(new byte[]{}, new byte[]{}));
    }
    /**
     * Compares l against a fixed series of decoded strings, and the first match decides each slot:
     * num alone, num after a decoded prefix, or a fixed string. For example, num 5 with the first
     * label gives "5" in both slots. Unmatched labels take the last branch, and l must be
     * non-null.
     */
    public String[] buildPair(String l, int num) {
        String[] ss = new String[2];
        if (l.equals(StringDecoder.decode(new byte[]{}, new byte[]{}))) {
            ss[0] = "" + num;
            ss[1] = "" + num;
        } else if (l.equals(StringDecoder.decode(new byte[]{}, new byte[]{}))) {
            ss[0] = "" + num;
            ss[1] = StringDecoder.decode(new byte[]{}, new byte[]{}) + num;
        } else if (l.equals(StringDecoder.decode(new byte[]{}, new byte[]{}))) {
            ss[0] = StringDecoder.decode(new byte[]{}, new byte[]{}) + num;
            ss[1] = "" + num;
        } else if (l.equals(StringDecoder.decode(new byte[]{}, new byte[]{}))) {
            ss[0] = StringDecoder.decode(new byte[]{}, new byte[]{}) + num;
            ss[1] = StringDecoder.decode(new byte[]{}, new byte[]{});
        } else if (l.equals(StringDecoder.decode(new byte[]{}, new byte[]{}))) {
            ss[0] = StringDecoder.decode(new byte[]{}, new byte[]{}) + num;
            ss[1] = StringDecoder.decode(new byte[]{}, new byte[]{}) + num;
        } else if (l.equals(StringDecoder.decode(new byte[]{}, new byte[]{}))) {
            ss[0] = StringDecoder.decode(new byte[]{}, new byte[]{});
            ss[1] = StringDecoder.decode(new byte[]{}, new byte[]{});
        } else {
            ss[0] = StringDecoder.decode(new byte[]{}, new byte[]{});
            ss[1] = StringDecoder.decode(new byte[]{}, new byte[]{});
        }
        return ss;
    }

    public File getDownloadDir() {
        // Needs APP.context to be set before this runs.
        File externalFilesDir = APP.context.getExternalFilesDir(null);
        File newDir = new File(externalFilesDir, StringDecoder.decode(new byte[]{}, new byte[]{}));
        if (!newDir.exists()) {
            newDir.mkdirs();
        }
        return newDir;
    }

    public File pickRandomFile() {
        // listFiles returns null when the directory cannot be listed; that case and an empty match
        // both give null.
        File[] files = getDownloadDir().listFiles((dir, name) -> name.endsWith(StringDecoder.decode(new byte[]{}, new byte[]{})));
        if (files == null || files.length == 0) {
            return null;
        }
        // Uniform choice, e.g. three files give index 0, 1 or 2.
        return files[new Random().nextInt(files.length)];
    }
}

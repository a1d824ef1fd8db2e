/*
 * Sorts file names and paths into categories by extension. Each category is a single decoded list
 * string, and an extension belongs to it when String.contains matches. getExtension cuts off a
 * query part and the directory before taking the last suffix. getFileType maps an extension to an
 * integer code: 0 for unknown, and 7 for empty input or when extracting the extension fails.
 */
package app.util2;

import android.text.TextUtils;

import app.StringDecoder;

public class FileTypes {
    public static final String documentExtensions = StringDecoder.decode(new byte[]{}, new byte[]{});
    public static final String imageExtensions = StringDecoder.decode(new byte[]{}, new byte[]{});
    public static final String audioExtensions = StringDecoder.decode(new byte[]{}, new byte[]{});
    public static final String videoExtensions = StringDecoder.decode(new byte[]{}, new byte[]{});
    public static final String streamExtensions = StringDecoder.decode(new byte[]{}, new byte[]{});
    public static final String torrentExtensions = StringDecoder.decode(new byte[]{}, new byte[]{});
    public static final String archiveExtensions = StringDecoder.decode(new byte[]{}, new byte[]{});

    public static String getExtension(String fileName) {
        // A null or empty name returns an empty string.
        if (TextUtils.isEmpty(fileName)) return "";
        // 63 is the char code of '?'. The query is cut only when '?' is not the first character,
        // so "?x" is kept whole.
        int questionMarkIndex = fileName.indexOf(63);
        if (questionMarkIndex > 0) fileName = fileName.substring(0, questionMarkIndex);
        if (fileName.endsWith(StringDecoder.decode(new byte[]{}, new byte[]{}))) {
            return "";
        } else {
            // 47 is '/'. With no slash, lastIndexOf gives -1, so slashIndex is 0 and the else
            // branch returns "". For "dir/a.b" slashIndex is 4, which leaves "a.b".
            int slashIndex = fileName.lastIndexOf(47) + 1;
            if (slashIndex > 0) {
                fileName = fileName.substring(slashIndex);
                if (fileName.contains(StringDecoder.decode(new byte[]{}, new byte[]{}))) {
                    // The substring starts at the separator itself, so the returned extension
                    // begins with it.
                    return fileName.substring(fileName.lastIndexOf(StringDecoder.decode(new byte[]{}, new byte[]{})));
                } else {
                    return "";
                }
            } else {
                return "";
            }
        }
    }

    public static int getFileType(String path) {
        // A null or empty path maps to code 7.
        if (TextUtils.isEmpty(path)) return 7;
        if (path.contains(StringDecoder.decode(new byte[]{}, new byte[]{}))) {
            path = path.substring(0, path.indexOf(StringDecoder.decode(new byte[]{}, new byte[]{})));
        }
        if (path.contains(StringDecoder.decode(new byte[]{}, new byte[]{}))) {
            // The call recurses on the text after the last occurrence, so the cut above is applied
            // again to that remainder.
            path = path.substring(path.lastIndexOf(StringDecoder.decode(new byte[]{}, new byte[]{})) + 1);
            return getFileType(path);
        }
        String extension;
        try {
            // If the separator is absent, lastIndexOf gives -1 and +1 makes it 0, so the whole
            // lowercased path is used as the extension.
            extension = path.substring(path.lastIndexOf(StringDecoder.decode(new byte[]{}, new byte[]{})) + 1).toLowerCase();
        } catch (Exception e) {
            e.printStackTrace();
            return 7;
        }
        // The order of these tests decides the code whenever an extension matches more than one
        // list string.
        if (documentExtensions.contains(extension)) {
            // Within the document list, one decoded extension gets its own code, 6; every other
            // match gets 2.
            if (StringDecoder.decode(new byte[]{}, new byte[]{}).equals(extension)) {
                return 6;
            } else {
                return 2;
            }
        } else if (imageExtensions.contains(extension)) {
            return 3;
        } else if (audioExtensions.contains(extension)) {
            return 4;
        } else if (videoExtensions.contains(extension)) {
            return 1;
        } else if (streamExtensions.contains(extension)) {
            // Stream extensions share code 1 with video.
            return 1;
        } else if (archiveExtensions.contains(extension)) {
            return 5;
        } else if (torrentExtensions.contains(extension)) {
            return 8;
        } else return 0;
    }
}

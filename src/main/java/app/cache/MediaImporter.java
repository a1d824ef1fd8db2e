/*
 * Copies a DocumentFile into a fixed local directory under an adjusted name, then asks
 * MediaScannerConnection to index the copy.
 */
package app.cache;

import app.StringDecoder;

import android.media.MediaScannerConnection;

import androidx.documentfile.provider.DocumentFile;

import app.util2.ExternalStorage;
import app.util2.FileHelper;

import com.cyrovia.md5.APP;

import java.io.File;

public class MediaImporter {

    /**
     * 把 originFile 复制到本地目录，并通知 MediaScanner 刷新媒体库。
     */
    public void importFile(DocumentFile originFile) {
        // The name is adjusted only when the source exists. A name with the decoded leading marker
        // becomes the absolute value of its hash, and the decoded suffix is appended when it is
        // missing.
        String fileName = originFile.getName();
        if (originFile.exists()) {
            if (fileName.startsWith(StringDecoder.decode(new byte[]{}, new byte[]{}))) {
                fileName = "" + Math.abs(fileName.hashCode());
            }
            if (!fileName.endsWith(StringDecoder.decode(new byte[]{}, new byte[]{}))) {
                fileName = fileName + StringDecoder.decode(new byte[]{}, new byte[]{});
            }
        }

        File localFile = new File(StringDecoder.decode(new byte[]{}, new byte[]{}));
        // The target directory is made through ExternalStorage before the copy.
        ExternalStorage.mkdirsWithSaf(APP.context, localFile);
        DocumentFile localDoc = DocumentFile.fromFile(new File(localFile, fileName));
        FileHelper.copyDocument(originFile, localDoc);

         // The copy's URI is turned back into a path by replaceStoragePath and by removing a
         // decoded substring; the result is the path handed to the scanner.
         String pathLocal = FileHelper.replaceStoragePath(localDoc.getUri().toString())
                .replace(StringDecoder.decode(new byte[]{}, new byte[]{}), "");

        // 通知 MediaScanner 刷新媒体库
        MediaScannerConnection.scanFile(APP.context, new String[]{pathLocal}, new String[]{}, null);
    }
}

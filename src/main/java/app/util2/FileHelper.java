/*
 * Wraps storage tasks in static helpers: building a URI string from a file path, rewriting paths
 * against the external storage root, copying one document's bytes into another, starting video
 * playback and opening the document tree picker. The only shared state is storageRootPath, which
 * replaceStoragePath writes into paths, and requestFileAccess builds its picker URI through
 * toFileUri.
 */
package app.util2;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;

import androidx.documentfile.provider.DocumentFile;

import com.cyrovia.md5.APP;
import com.cyrovia.md5.app.video.SimpleVideoActivity;

import java.io.FileNotFoundException;

import app.StringDecoder;

public class FileHelper {
    /**
     * Computed once when the class loads, as the external storage directory path followed by a
     * decoded suffix.
     */
    public static String storageRootPath = (Environment.getExternalStorageDirectory().getPath() + StringDecoder.decode(new byte[]{}, new byte[]{}));

    public static String toFileUri(String path) {
        String newPath;
        // When the path ends with the decoded suffix, exactly one trailing character is removed.
        if (path.endsWith(StringDecoder.decode(new byte[]{}, new byte[]{}))) {
            newPath = path.substring(0, path.length() - 1);
        } else {
            newPath = path;
        }
        return StringDecoder.decode(new byte[]{}, new byte[]{}) + newPath.replace(StringDecoder.decode(new byte[]{}, new byte[]{}), "").replace(StringDecoder.decode(new byte[]{}, new byte[]{}), StringDecoder.decode(new byte[]{}, new byte[]{}));
    }

    public static void copyDocument(DocumentFile file, DocumentFile dstDir) {
        try {
            // copyStream's boolean result picks which of the two toast texts is shown, and the
            // output stream is opened on dstDir's own URI. If either stream cannot be opened, only
            // a stack trace is printed and no toast appears.
            UiUtils.showShortToast(FileUtils.copyStream(APP.context.getContentResolver().openInputStream(file.getUri()), APP.context.getContentResolver().openOutputStream(dstDir.getUri())) ? StringDecoder.decode(new byte[]{}, new byte[]{}) : StringDecoder.decode(new byte[]{}, new byte[]{}));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
    }

    public static void playVideo(DocumentFile videoFile) {
        Intent playVideoIntent = new Intent(APP.context, SimpleVideoActivity.class);
        playVideoIntent.setData(videoFile.getUri());
        // 0x10000000 is FLAG_ACTIVITY_NEW_TASK, which lets startActivity be called from a context
        // that is not an activity.
        playVideoIntent.addFlags(268435456);
        APP.context.startActivity(playVideoIntent);
    }

    public static void requestFileAccess(String path, Activity context, int requestCode) {
        Uri uriTree = Uri.parse(toFileUri(path));
        Intent intent = new Intent(StringDecoder.decode(new byte[]{}, new byte[]{}));
        // The flags add up to read (1), write (2), persistable (64) and prefix (128) URI
        // permission grants.
        intent.addFlags(3 | 64 | 128);
        if (Build.VERSION.SDK_INT >= 26) {
            // The extra carrying uriTree is attached only on API 26 and above.
            intent.putExtra(StringDecoder.decode(new byte[]{}, new byte[]{}), uriTree);
        }
        context.startActivityForResult(intent, requestCode);
    }

    public static String replaceStoragePath(String path) {
        if (path.contains(StringDecoder.decode(new byte[]{}, new byte[]{}))) {
            return path.replace(StringDecoder.decode(new byte[]{}, new byte[]{}), storageRootPath).replace(StringDecoder.decode(new byte[]{}, new byte[]{}), StringDecoder.decode(new byte[]{}, new byte[]{}));
        }
        return path;
    }
}

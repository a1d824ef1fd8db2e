package app.util2;

import android.annotation.TargetApi;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.Log;

import androidx.documentfile.provider.DocumentFile;

import app.StringDecoder;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ExternalStorage {


    public static final String TAG = "";
    public static List<String> storageRoots = new ArrayList<>();


    /**
     * Returns a DocumentFile for the intended File. On KitKat and earlier
     * it returns DocumentFile.fromFile(), after that it goes through the
     * tree Uri stored for the file's storage root.
     *
     * @param file      The file for which to return a DocumentFile
     * @param isDir     Is the node a directory? Set explicitly since, the file
     *                  doesn't actually have to be created to get its DocumentFile
     * @param ctx       A context object to get required system services and
     *                  check preferences.
     * @return          A DocumentFile, null if no storage root or tree Uri is found.
     */
    public static DocumentFile getDocumentFile(final File file, final boolean isDir,
        final Context ctx)
    {
        // For Android 4.4 and earlier, we can just return the DocumentFile of
        // the plain file.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
            return DocumentFile.fromFile(file);
        }

        // Get the storage root for this file, and the path relative to it; the
        // tree Uri for each storage root is kept in the default shared preferences.
        String storageRoot = getStorageRoot(file, ctx);
        Log.i(TAG, StringDecoder.decode(new byte[]{}, new byte[]{}) + storageRoot);
        if (null == storageRoot) return null;

        String subPath = null;
        boolean atRoot = false;
        try {
            String filePath = file.getCanonicalPath();
            if (!storageRoot.equals(filePath)) {
                subPath = filePath.substring(storageRoot.length() + 1);
            } else {
                atRoot = true;
            }
        } catch (IOException e) {
            return null;
        } catch (Exception f) {
            atRoot = true;
        }

        Uri treeUri = null;
        // Here, we get the preference item with the uri for the storage root.
        String uriString = PreferenceManager.getDefaultSharedPreferences(ctx).
            getString(storageRoot, null);
        if (null != uriString) treeUri = Uri.parse(uriString);

        // Unable to find treeUri
        if (treeUri == null) return null;

        // if at the root of the treeUri we don't have to alter the DocumentFile.
        DocumentFile document = DocumentFile.fromTreeUri(ctx, treeUri);
        if (atRoot) return document;

        // Otherwise walk the path part by part. Missing parts are created as
        // directories, except the last one, which becomes a file unless the
        // node is a directory.
        String[] parts = subPath.split(StringDecoder.decode(new byte[]{}, new byte[]{}));
        for (int i = 0; i < parts.length; i++)
        {
            DocumentFile nextDocument = document.findFile(parts[i]);

            if (nextDocument == null) {
                if ((i < parts.length - 1) || isDir) {
                    nextDocument = document.createDirectory(parts[i]);
                }
                else {
                    nextDocument = document.createFile(StringDecoder.decode(new byte[]{}, new byte[]{}), parts[i]);
                }
            }
            document = nextDocument;
        }

        return document;
    }

    /**
     * Returns the path for the storage root that the given file is in. Null if
     * it can't match it with any storage roots.
     *
     * @param file      file to get the root from
     * @return          path to the storage root, null for errors.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public static String getStorageRoot(final File file, Context ctx) {
        String[] roots = getStorageRoots(ctx);

        try {
            for (int i=0 ; i < roots.length ; i++) {
                if (file.getCanonicalPath().startsWith(roots[i])) {
                    return roots[i];
                }
            }
        } catch(IOException e) {
            return null;
        }

        return null;
    }

    /**
     * Returns the storage roots, derived from the app's external files
     * directories and cached after the first call.
     *
     * @param ctx       A Context object, needed to use system services.
     * @return          An array with the storage roots.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public static String[] getStorageRoots(Context ctx) {
        if (storageRoots.size() > 0) {
            return (String[]) storageRoots.toArray(new String[] {});
        }

        File[] files = ctx.getExternalFilesDirs(StringDecoder.decode(new byte[]{}, new byte[]{}));
        for (File file: files) {
            if (null == file) continue;
            if (file.equals(ctx.getExternalFilesDir(StringDecoder.decode(new byte[]{}, new byte[]{}))))
            {
                continue;
            }
            int i = file.getAbsolutePath().lastIndexOf(StringDecoder.decode(new byte[]{}, new byte[]{}));
            if (i < 0) {
                Log.w(TAG, StringDecoder.decode(new byte[]{}, new byte[]{}) + file.getAbsolutePath());
                continue;
            }
            String relRoot = file.getAbsolutePath().substring(0, i);
            File absRoot = null;
            try {
                absRoot = new File(relRoot);

                relRoot = absRoot.getCanonicalPath();
            } catch(IOException e) {
            }
            storageRoots.add(relRoot);
        }

        if (storageRoots.isEmpty()) {
            storageRoots.add(StringDecoder.decode(new byte[]{}, new byte[]{}));
        }
        return (String[]) storageRoots.toArray(new String[] {});
    }

    /**
     *
     * @param file      Any `File` on the filesystem
     * @param ctx       A context object
     * @return          true if the file lies under a known storage root
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public static boolean isSafAccessible(final File file, final Context ctx) {
        return (getStorageRoot(file, ctx) != null);
    }

    public static boolean mkdirsWithSaf(final Context ctx, final File file) {

        boolean dirsCreated = file.mkdirs();

        if (!dirsCreated) {
            if (isSafAccessible(file, ctx)) {
                dirsCreated = true;
                DocumentFile docDir = getDocumentFile(file,true, ctx);
                if (docDir == null || !docDir.canWrite()) dirsCreated = false;
            }
        }

        return dirsCreated;
    }

}

/*
 * Static file helpers for an Android app: saving streams and downloads to disk, copying, merging
 * and unzipping files, decrypting a file with a password, hashing, listing files by name pattern,
 * resolving content URIs to file paths, opening a file through an Intent, and formatting sizes.
 * Shared state is limited to the public pathPrefix field and the application context read from
 * APP.context, which must be set before getExternalCacheSubdir or isValidApk run. Several helpers
 * chain: downloadFile hands its connection stream to saveStreamToFile, copyFile delegates to
 * copyStream, mergeFiles to mergeFilesWithDelete, and decryptFileInPlace to decryptFile.
 * getRealPathFromUri picks a provider with the three authority checks before calling
 * queryContentPath. Many methods report failure by printing the stack trace and returning null,
 * false or an empty string instead of throwing.
 */
package app.util2;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.content.FileProvider;

import com.android.approval.file_choose.FileChooserActivity;
import com.android.approval.file_choose.FileChooserConfig;
import com.cyrovia.md5.APP;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.channels.FileChannel;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DecimalFormat;
import java.util.Enumeration;
import java.util.Scanner;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.crypto.Cipher;
import javax.crypto.CipherOutputStream;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import app.StringDecoder;

public class FileUtils {

    /**
     * Public and mutable, so stripPrefix uses whatever value this field holds at call time, not a
     * fixed constant.
     */
    public static String pathPrefix = StringDecoder.decode(new byte[]{}, new byte[]{});

    /**
     * 去除文件末尾的后缀并重命名文件
     * @return 处理后的File；null代表处理过程有错误
     */
    public static File trimFileSuffix(File oldFile) {
        // A missing file or a zero-length file gives null without any rename.
        if (!oldFile.exists() || oldFile.length() == 0) {
            return null;
        }
        String oldFileName = oldFile.getName();
        String newFileName = oldFileName;
        // The whole path is tested for the decoded suffix, but String.replace then removes every
        // occurrence of it from the name, not only the trailing one. When the suffix is absent,
        // the name stays unchanged and the rename targets the same path.
        if (oldFile.getPath().endsWith(StringDecoder.decode(new byte[]{}, new byte[]{}))) {
            newFileName = oldFileName.replace(StringDecoder.decode(new byte[]{}, new byte[]{}), "");
        }
        File newFile = new File(oldFile.getParent(), newFileName);
        // The result depends only on renameTo. When it fails, the old file keeps its name and the
        // caller gets null.
        if (oldFile.renameTo(newFile)) {
            return newFile;
        }
        return null;
    }

    /**
     * 将输入流的内容存到指定文件
     * @param in 输入流，存储完毕后自动关闭
     * @param fileDir 保存目录
     * @param fileName 保存的文件名
     * @return 如果是文件没有写入成功，返回null；否则返回File引用
     */
    public static File saveStreamToFile(InputStream in, String fileDir, String fileName) {
        File file = null;
        FileOutputStream fout = null;
        BufferedInputStream bin = null;
        BufferedOutputStream bout = null;
        try {
            File fDir = new File(fileDir);
            // Missing parent directories are created before the file, because createNewFile and
            // FileOutputStream fail when the directory does not exist.
            if (!fDir.exists()) {
                fDir.mkdirs();
            }
            file = new File(fDir, fileName);
            if (!file.exists()) {
                file.createNewFile();
            }
            // FileOutputStream truncates an existing file, so earlier content is replaced, not
            // appended to.
            fout = new FileOutputStream(file);
            bin = new BufferedInputStream(in);
            bout = new BufferedOutputStream(fout);
            // The stream is copied in 16 KB chunks until read returns -1. flush pushes the last
            // partial buffer out before the streams close.
            byte[] bs = new byte[1024 * 16];
            int len;
            while ((len = bin.read(bs)) != -1) {
                bout.write(bs, 0, len);
            }
            bout.flush();
        } catch (Exception e) {
            e.printStackTrace();
            // On any failure the result is null even if the file was already created.
            return null;
        } finally {
            try {
                if (bin != null) {
                    bin.close();
                }
                if (bout != null) {
                    bout.close();
                }
                if (fout != null) {
                    fout.close();
                }
                // The caller's stream is closed here as well, so saveStreamToFile takes ownership
                // of in. Close errors are ignored and do not change the result.
                if (in != null) {
                    in.close();
                }
            } catch (IOException e) {
            }
        }
        return file;
    }

    /**
     * 下载某个文件，以同步方式下载，再存到指定的目录中指定的文件名（如果文件已存在，则覆盖）。注意：每次都会重新下载，不管文件是否已存在
     * @param sourceUrl 文件的地址，如http://example.com/a.zip
     * @param fileDir 保存目录
     * @param fileName 保存的文件名
     * @return 下载到的文件；null表示下载失败
     */
    public static File downloadFile(String sourceUrl, String fileDir, String fileName) {
        HttpURLConnection conn = null;
        try {
            URL url = new URL(sourceUrl);
            conn = (HttpURLConnection) url.openConnection();
            // Only the connect timeout is set, to 20 seconds. The caller's thread blocks for the
            // whole transfer, so this must not run on the main thread.
            conn.setConnectTimeout(20000);
            // saveStreamToFile closes the response stream. Any failure there, including a
            // non-success HTTP status raised by getInputStream, becomes a null result.
            return saveStreamToFile(conn.getInputStream(), fileDir, fileName);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 以某个Activity的形式弹出文件选择窗
     * @param activity 谁显示文件选择窗？
     * @param requestCode 根据此号来识别用户选择了什么文件（onActivityResult()方法中的getData()）
     */
    public static void openFileChooser(Activity activity, int requestCode) {
        FileChooserConfig config = new FileChooserConfig();
        config.mode = FileChooserConfig.Mode.Open;
        // The filter is built from the returned array. Exactly two entries are joined with a
        // decoded separator, and any other length uses only the first entry.
        String[] exs = CommonUtils.emptyStringArray();
        if (exs != null && exs.length == 2) {
            config.fileFilter = exs[0] + StringDecoder.decode(new byte[]{}, new byte[]{}) + exs[1];
        } else {
            config.fileFilter = exs[0];
        }
        config.title = StringDecoder.decode(new byte[]{}, new byte[]{});
        // The chosen file comes back in the activity's onActivityResult under the same
        // requestCode.
        activity.startActivityForResult(FileChooserActivity.createIntent(activity, config), requestCode);
    }

    /**
     * 以某个Activity的形式弹出文件选择窗
     * @param activity 谁显示文件选择窗？
     * @param requestCode 根据此号来识别用户选择了什么文件（onActivityResult()方法中的getData()）
     */
    public static void openSimpleFileChooser(Activity activity, int requestCode) {
        FileChooserConfig config = new FileChooserConfig();
        config.mode = FileChooserConfig.Mode.Open;
        // Unlike openFileChooser, the filter, title and initial path are all fixed decoded
        // strings, and the default name is left blank.
        config.fileFilter = StringDecoder.decode(new byte[]{}, new byte[]{});
        config.title = StringDecoder.decode(new byte[]{}, new byte[]{});
        config.defaultName = "";
        config.initialPath = StringDecoder.decode(new byte[]{}, new byte[]{});
        activity.startActivityForResult(FileChooserActivity.createIntent(activity, config), requestCode);
    }

    /**
     * 以某个Activity的形式弹出文件选择窗
     * @param activity 谁显示文件选择窗？
     * @param requestCode 根据此号来识别用户选择了什么文件（onActivityResult()方法中的getData()）
     */
    public static void openFileChooserWithFilter(Activity activity, int requestCode) {
        FileChooserConfig config = new FileChooserConfig();
        config.mode = FileChooserConfig.Mode.Open;
        // The filter is built as in openFileChooser. This method also sets the blank default name
        // and a decoded initial path.
        String[] exs = CommonUtils.emptyStringArray();
        if (exs != null && exs.length == 2) {
            config.fileFilter = exs[0] + StringDecoder.decode(new byte[]{}, new byte[]{}) + exs[1];
        } else {
            config.fileFilter = exs[0];
        }
        config.title = StringDecoder.decode(new byte[]{}, new byte[]{});
        config.defaultName = "";
        config.initialPath = StringDecoder.decode(new byte[]{}, new byte[]{});
        activity.startActivityForResult(FileChooserActivity.createIntent(activity, config), requestCode);
    }

    /**
     * 将指定文件的头部4个字节按位取反
     * @param filePath 目标文件
     * @return 是否成功
     */
    public static boolean invertFileHeader(String filePath) {
        try {
            // The file is opened with a decoded access mode. The writeInt below needs that mode to
            // permit writing.
            RandomAccessFile raf = new RandomAccessFile(filePath, StringDecoder.decode(new byte[]{}, new byte[]{}));

            // readInt consumes the first four bytes as a big-endian int. A file shorter than four
            // bytes throws EOFException, which is caught, and the method returns false.
            int header = raf.readInt();
            // Bitwise NOT flips every bit, so calling the method twice restores the original
            // header. For example, 0x504B0304 becomes 0xAFB4FCFB and back again.
            header = ~header;
            // readInt moved the pointer to offset 4. Without this seek, the inverted value would
            // be written over bytes 4 to 7 instead of replacing the header.
            raf.seek(0);
            raf.writeInt(header);
            raf.close();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 将zip文件解压到targetDir
     * @return 最后一个目录条目的名称（去掉末尾字符）
     */
    public static String unzip(String zipFile, String targetDir) {
        // The returned value is the name of the last directory entry that passed the target check,
        // with its trailing slash removed. It is an empty string if there was none or if the
        // archive could not be opened.
        int BUFFER = 4096;
        String strEntry = ""; // 保存目录条目名称

        try {
            BufferedOutputStream dest; // 缓冲输出流

            ZipFile zfile = new ZipFile(zipFile);
            Enumeration<? extends ZipEntry> zList = zfile.entries();
            ZipEntry ze;


            // First pass: only directory entries are created, so the second pass can write files
            // into them. Entries that resolve outside targetDir are skipped.
            while (zList.hasMoreElements()) {
                ze = zList.nextElement();
                if (ze.isDirectory()) {
                    String dirstr = ze.getName();
                    // ZIP directory names end with a slash. Dropping the last character turns
                    // "docs/" into "docs".
                    String entryName = dirstr.substring(0, dirstr.length() - 1);
                    // Paths are built by plain concatenation, so targetDir needs a trailing
                    // separator for entries to land inside it. For example, "/out/" plus "a.txt"
                    // gives "/out/a.txt", but "/out" gives "/outa.txt".
                    File f = new File(targetDir + entryName);
                    if (!isWithinTarget(targetDir, f)) {
                        continue;
                    }
                    strEntry = entryName;
                    f.mkdir();
                }
            }

            // Second pass over a fresh enumeration: every regular file entry is streamed to disk
            // in 4 KB chunks.
            zList = zfile.entries();
            while (zList.hasMoreElements()) {
                ze = zList.nextElement();
                if (!ze.isDirectory()) {
                    File outFile = new File(targetDir + ze.getName());
                    if (!isWithinTarget(targetDir, outFile)) {
                        continue;
                    }
                    int count;
                    BufferedInputStream bin = new BufferedInputStream(zfile.getInputStream(ze));
                    byte data[] = new byte[BUFFER];
                    // Parent directories are created here too, because an archive can list a file
                    // without a separate entry for its folder.
                    outFile.getParentFile().mkdirs();
                    dest = new BufferedOutputStream(new FileOutputStream(outFile), BUFFER);
                    while ((count = bin.read(data, 0, BUFFER)) != -1) {
                        dest.write(data, 0, count);
                    }
                    dest.flush();
                    dest.close();
                    bin.close();
                }
            }
        } catch (Exception e) {
            // Any exception ends extraction early, and files already written stay on disk.
            e.printStackTrace();
        }
        return strEntry;
    }

    /**
     * Guards extraction against entries such as "../x" by comparing canonical paths. With
     * targetDir "/out/", "/out/../x" resolves to "/x", which does not start with "/out/", so the
     * entry is rejected.
     */
    private static boolean isWithinTarget(String targetDir, File file) throws IOException {
        String base = new File(targetDir).getCanonicalPath();
        // The separator is appended to the base only when targetDir itself ends with one or is
        // empty. This keeps "/out/" from also matching a sibling such as "/outdated", while a
        // targetDir without a trailing slash keeps the bare prefix that its concatenated paths
        // use.
        if ((targetDir.isEmpty() || targetDir.endsWith("/") || targetDir.endsWith(File.separator))
                && !base.endsWith(File.separator)) {
            base = base + File.separator;
        }
        return file.getCanonicalPath().startsWith(base);
    }

    /**
     * 复制文件
     * @return 是否成功
     */
    public static boolean copyFile(File source, File target) {
        try {
            // Both streams are closed inside copyStream. An existing target file is truncated
            // before copying.
            return copyStream(new FileInputStream(source), new FileOutputStream(target));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 将in中的内容复制到out中
     * @return 是否成功
     */
    public static boolean copyStream(final InputStream in, final OutputStream out) {
        BufferedInputStream bin = null;
        BufferedOutputStream bout = null;
        boolean result;
        try {
            bin = new BufferedInputStream(in);
            bout = new BufferedOutputStream(out);
            // The copy uses 5 KB chunks. flush writes the last buffered bytes before success is
            // logged.
            byte[] bs = new byte[5 * 1024];
            int len;
            while ((len = bin.read(bs)) != -1) {
                bout.write(bs, 0, len);
            }
            bout.flush();
            Log.i(StringDecoder.decode(new byte[]{}, new byte[]{}), StringDecoder.decode(new byte[]{}, new byte[]{}));
            result = true;
        } catch (Exception e) {
            Log.w(StringDecoder.decode(new byte[]{}, new byte[]{}), StringDecoder.decode(new byte[]{}, new byte[]{}));
            e.printStackTrace();
            result = false;
        } finally {
            // Close errors are only printed and do not change the returned result.
            try {
                if (bin != null) {
                    bin.close();
                }
                if (bout != null) {
                    bout.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * External缓存目录的subName子目录，不存在时会创建
     */
    public static File getExternalCacheSubdir(String subName) {
        // Reads the shared application context, which must be initialised before this call.
        File parent = APP.context.getExternalCacheDir();
        File file = new File(parent, subName);
        // mkdirs creates any missing ancestors as well. Its result is not checked, so the returned
        // File may not exist.
        if (!file.exists()) {
            file.mkdirs();
        }
        return file;
    }

    /**
     * 获取parent的child子文件；如果parent不存在，则创建parent目录
     * @param parent 父目录
     * @param childName 文件名
     * @return 文件引用；parent为null时返回null
     */
    public static File getChildFile(File parent, String childName) {
        // A null parent gives null. Otherwise the parent directory is created if missing, but the
        // child itself is never created.
        if (parent == null) {
            return null;
        }
        if (!parent.exists()) {
            parent.mkdirs();
        }
        return new File(parent, childName);
    }

    /**
     * 获取parentPath的child子文件；如果parentPath目录不存在，则创建
     * @param parentPath 不能为空
     * @param childName 文件名
     * @return 文件引用
     */
    public static File getChildFileOf(String parentPath, String childName) {
        // An empty parentPath makes a File with an empty path, so the rule that it must not be
        // empty is left to the caller.
        return getChildFile(new File(parentPath), childName);
    }

    /**
     * 用password解密file，解密结果写入临时文件后替换原文件
     */
    public static void decryptFileInPlace(String password, File file) throws Exception {
        // An empty password or a missing file leaves the file untouched and returns silently.
        if (TextUtils.isEmpty(password)) {
            return;
        }
        if (!file.exists()) {
            return;
        }
        // The temporary file sits next to the source, named as the original plus a decoded suffix.
        // The rename that follows therefore stays within one directory.
        String tempDesFileName = file.getName() + StringDecoder.decode(new byte[]{}, new byte[]{});
        File tempDesFile = new File(file.getParentFile(), tempDesFileName);
        boolean result = FileUtils.decryptFile(password, file.getAbsolutePath(), tempDesFile.getAbsolutePath());
        // The original is deleted and replaced only when decryption reports success. On false it
        // is kept, and the temporary file may remain.
        if (result) {
            file.delete();
            tempDesFile.renameTo(file);
        }
    }

    /**
     * 用password解密sourceFilePath，结果写入desFilePath
     */
    public static boolean decryptFile(String password, String sourceFilePath, String desFilePath) throws Exception {
        // The key is the raw password bytes in a decoded charset. Their length must be one the
        // decoded algorithm accepts, or init throws, and that exception propagates to the caller.
        byte[] keyData = password.getBytes(StringDecoder.decode(new byte[]{}, new byte[]{}));
        SecretKeySpec secretKey = new SecretKeySpec(keyData, StringDecoder.decode(new byte[]{}, new byte[]{}));
        Cipher cipher = Cipher.getInstance(StringDecoder.decode(new byte[]{}, new byte[]{}));
        // The IV is 16 zero bytes, so decryption only matches data that was encrypted with the
        // same all-zero IV.
        IvParameterSpec iv = new IvParameterSpec(new byte[16]);
        cipher.init(Cipher.DECRYPT_MODE, secretKey, iv);
        try {
            byte[] buffer = new byte[8192];
            int len;
            InputStream is = new FileInputStream(sourceFilePath);
            FileOutputStream fos = new FileOutputStream(desFilePath);
            // CipherOutputStream decrypts the data as it is written, so the plaintext goes
            // straight to desFilePath without being held in memory.
            CipherOutputStream out = new CipherOutputStream(fos, cipher);
            while ((len = is.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            // Closing the cipher stream finishes the cipher and writes the final block. Returning
            // without this close would leave the output truncated.
            out.close();
            is.close();
            return true;
        } catch (Exception e) {
            // Stream errors are logged with the exception message and turned into false. Errors
            // from key or cipher setup above this try still propagate.
            Log.e(StringDecoder.decode(new byte[]{}, new byte[]{}), StringDecoder.decode(new byte[]{}, new byte[]{}) + e.getMessage());
        }
        return false;
    }

    /**
     * 在dir中查找文件名匹配正则的文件列表
     */
    public static File[] listFilesMatchingRegex(File dir) {
        // A null, missing or non-directory argument gives null. listFiles can also return null on
        // an I/O error.
        if (dir != null && dir.exists() && dir.isDirectory()) {
            return dir.listFiles((d, name) -> {
                // String.matches needs the whole file name to match the decoded pattern, not just
                // a part of it.
                return name.matches(StringDecoder.decode(new byte[]{}, new byte[]{}));
            });
        }
        return null;
    }

    /**
     * Queries contentUri and returns one decoded column from the first row only, or null if there
     * is no cursor or no rows.
     */
    public static String queryContentPath(Context context, Uri contentUri, String selection, String[] selectionArgs) {
        Cursor cursor = null;
        StringDecoder.decode(new byte[]{}, new byte[]{});
        String[] projection = {};

        try {
            cursor = context.getContentResolver().query(contentUri, projection, selection, selectionArgs, null);
            if (cursor != null && cursor.moveToFirst()) {
                // getColumnIndexOrThrow raises IllegalArgumentException when the column is absent.
                // It is not caught here, but the finally block still closes the cursor.
                int column_index = cursor.getColumnIndexOrThrow(StringDecoder.decode(new byte[]{}, new byte[]{}));
                return cursor.getString(column_index);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    /**
     * Resolution is tried in order: a direct path for one decoded scheme, then a resolver query,
     * then the document-provider branches. The result is null if none applies.
     */
    public static String getRealPathFromUri(final Context context, final Uri uri) {
        if (StringDecoder.decode(new byte[]{}, new byte[]{}).equals(uri.getScheme())) {
            return uri.getPath();
        }
        boolean isKitKat = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
        // 先直接通过ContentResolver查询路径
        if (StringDecoder.decode(new byte[]{}, new byte[]{}).equals(uri.getScheme())) {
            String realPath;
            // The query uses an empty projection, and a decoded column is read from its first row.
            Cursor cursor = context.getContentResolver().query(uri, new String[]{}, null, null, null);
            if (cursor != null) {
                int columnIndex;
                if (cursor.moveToFirst() && (columnIndex = cursor.getColumnIndex(StringDecoder.decode(new byte[]{}, new byte[]{}))) > -1) {
                    realPath = cursor.getString(columnIndex);
                } else {
                    realPath = null;
                }
                cursor.close();
            } else {
                realPath = null;
            }
            // A path is accepted only if it is longer than six characters. Shorter or empty
            // results fall through to the document-provider lookup.
            if (!TextUtils.isEmpty(realPath) && realPath.length() > 6) {
                return realPath;
            }
        }
        // SAF
        if (StringDecoder.decode(new byte[]{}, new byte[]{}).equals(uri.getScheme())
                && isKitKat && DocumentsContract.isDocumentUri(context, uri)) {

            //ExternalStorageProvider
            if (isExternalStorageDocument(uri)) {
                final String docId = DocumentsContract.getDocumentId(uri);
                // A document ID is split on a decoded separator. The first part selects the
                // storage type, and the second is the path relative to external storage.
                final String[] split = docId.split(StringDecoder.decode(new byte[]{}, new byte[]{}));
                final String type = split[0];
                if (StringDecoder.decode(new byte[]{}, new byte[]{}).equalsIgnoreCase(type)) {
                    return Environment.getExternalStorageDirectory() + StringDecoder.decode(new byte[]{}, new byte[]{}) + split[1];
                }
            }
            //DownloadsProvider
            else if (isDownloadsDocument(uri)) {
                final String id = DocumentsContract.getDocumentId(uri);
                if (!TextUtils.isEmpty(id)) {
                    // The ID must match a decoded pattern before Long.valueOf parses it. It is
                    // then appended to a decoded base URI with ContentUris.
                    if (id.matches(StringDecoder.decode(new byte[]{}, new byte[]{}))) {
                        return queryContentPath(context, ContentUris.withAppendedId(Uri.parse(StringDecoder.decode(new byte[]{}, new byte[]{})), Long.valueOf(id)), null, null);
                    }
                }
            }
            //MediaProvider
            else if (isMediaDocument(uri)) {
                final String docId = DocumentsContract.getDocumentId(uri);
                final String[] split = docId.split(StringDecoder.decode(new byte[]{}, new byte[]{}));
                // The type part picks the Images, Video or Audio table. An unrecognised type
                // leaves contentUri null when it is passed to queryContentPath.
                final String type = split[0];
                Uri contentUri = null;
                if (StringDecoder.decode(new byte[]{}, new byte[]{}).equals(type)) {
                    contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                } else if (StringDecoder.decode(new byte[]{}, new byte[]{}).equals(type)) {
                    contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                } else if (StringDecoder.decode(new byte[]{}, new byte[]{}).equals(type)) {
                    contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                }
                StringDecoder.decode(new byte[]{}, new byte[]{});
                // The second half of the document ID is bound to the decoded selection as its
                // single argument.
                final String[] selectionArgs = new String[]{split[1]};
                final String selection = StringDecoder.decode(new byte[]{}, new byte[]{});
                return queryContentPath(context, contentUri, selection, selectionArgs);
            }

        }
        return null;
    }

    /**
     * 获取指定目录下文件名匹配正则的文件数组（仅支持目录）
     * @param parent 父文件目录
     * @return File[]
     */
    public static File[] listFilesMatchingName(File parent) {
        // Follows the same null rules as listFilesMatchingRegex, but filters with a different
        // decoded pattern.
        if (parent != null && parent.exists() && parent.isDirectory()) {
            return parent.listFiles((d, name) -> {
                return name.matches(StringDecoder.decode(new byte[]{}, new byte[]{}));
            });
        }
        return null;
    }

    /**
     * Streams the file in 8 KB chunks through a decoded digest algorithm and returns the digest as
     * uppercase hex. An unknown algorithm or an I/O error gives an empty string.
     */
    public static String computeFileHash(File file) {
        BigInteger bi = null;
        try {
            byte[] buf = new byte[1024 * 8];
            byte[] b;
            MessageDigest md = MessageDigest.getInstance(StringDecoder.decode(new byte[]{}, new byte[]{}));
            FileInputStream fileInputStream = new FileInputStream(file);
            int len;
            while ((len = fileInputStream.read(buf)) != -1) {
                md.update(buf, 0, len);
            }
            fileInputStream.close();
            b = md.digest();
            // Signum 1 makes the digest read as a positive number, and toString(16) drops leading
            // zeros. For example, bytes 0x0A 0xFF give "AFF", so the hex can be shorter than twice
            // the digest length.
            bi = new BigInteger(1, b);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return "";
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        }
        return bi.toString(16).toUpperCase();
    }

    /**
     * 移除前缀
     */
    public static String stripPrefix(String dirname) {
        // Null or empty input is returned unchanged.
        if (TextUtils.isEmpty(dirname)) {
            return dirname;
        }
        // startsWith decides which prefix applies, and pathPrefix is checked first. replaceFirst
        // treats its first argument as a regular expression and removes its first match.
        if (dirname.startsWith(pathPrefix)) {
            dirname = dirname.replaceFirst(pathPrefix, "");
        } else if (dirname.startsWith(StringDecoder.decode(new byte[]{}, new byte[]{}))) {
            dirname = dirname.replaceFirst(StringDecoder.decode(new byte[]{}, new byte[]{}), "");
        }
        return dirname;
    }

    public static File[] listFilesMatchingPattern(File parent) {
        // Follows the same null rules as the other listing helpers, but with a third decoded
        // pattern.
        if (parent != null && parent.exists() && parent.isDirectory()) {
            return parent.listFiles((d, name) -> {
                return name.matches(StringDecoder.decode(new byte[]{}, new byte[]{}));
            });
        }
        return null;
    }

    /**
     * 通过Intent打开文件
     */
    public static void openFile(Context context, File file) {
        try {
            Intent intent = new Intent();
            intent.setAction(StringDecoder.decode(new byte[]{}, new byte[]{}));
            intent.addCategory(StringDecoder.decode(new byte[]{}, new byte[]{}));
            // FLAG_ACTIVITY_NEW_TASK lets a context that is not an Activity start the viewer.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // From Android N on, the file is shared through a FileProvider URI with a read grant.
            // The authority is the package name plus a decoded suffix, and the file must lie under
            // a path that provider is configured for, or getUriForFile throws.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                Uri contentUri = FileProvider.getUriForFile(context, context.getPackageName() + StringDecoder.decode(new byte[]{}, new byte[]{}), file);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.setDataAndType(contentUri, StringDecoder.decode(new byte[]{}, new byte[]{}));
            } else {
                intent.setDataAndType(Uri.fromFile(file), StringDecoder.decode(new byte[]{}, new byte[]{}));
            }
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            UiUtils.showLongToast(StringDecoder.decode(new byte[]{}, new byte[]{}));
        }
    }

    public static boolean isDownloadsDocument(Uri uri) {
        // Compares the URI authority with a decoded provider authority. A null authority gives
        // false.
        return StringDecoder.decode(new byte[]{}, new byte[]{}).equals(uri.getAuthority());
    }

    public static boolean isExternalStorageDocument(Uri uri) {
        return StringDecoder.decode(new byte[]{}, new byte[]{}).equals(uri.getAuthority());
    }

    public static boolean isMediaDocument(Uri uri) {
        return StringDecoder.decode(new byte[]{}, new byte[]{}).equals(uri.getAuthority());
    }

    /**
     * 检查文件是否为可解析的APK
     */
    public static boolean isValidApk(File apk) {
        try {
            // The file must exist, be non-empty and be parsed by the package manager into archive
            // info. Any exception counts as not valid.
            if (apk.exists() && apk.length() > 0 && APP.context.getPackageManager().getPackageArchiveInfo(apk.getAbsolutePath(), 1) != null) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * 合并fileArray指向的文件（按照其下标从小到大）到一个新文件，文件名为destFileName
     * @param fileArray 待合并的文件列表（要求已经按照列表顺序排列好，且每个File都必须有效）
     * @param destFileName 合并后的文件名路径
     * @return 合并是成功还是失败
     */
    public static boolean mergeFiles(File[] fileArray, String destFileName) {
        // Always deletes the source files after a successful merge.
        return mergeFilesWithDelete(fileArray, destFileName, true);
    }

    /**
     * 合并fileArray指向的文件（按照其下标从小到大）到一个新文件，文件名为destFileName
     * @param fileArray 待合并的文件列表（要求已经按照列表顺序排列好，且每个File都必须有效）
     * @param destFileName 合并后的文件名路径
     * @param deleteSource 合并完成后是否删除源文件
     * @return 合并是成功还是失败
     */
    public static boolean mergeFilesWithDelete(File[] fileArray, String destFileName, boolean deleteSource) {
        // With one file the merge is just a rename. No existence check runs, and deleteSource is
        // ignored because the source is moved.
        if (fileArray.length == 1) {
            //只有一个文件，只需要改名
            return fileArray[0].renameTo(new File(destFileName));
        }

        // Every part is checked before anything is written, so a missing part fails the merge
        // without touching the destination.
        for (int i = 0; i < fileArray.length; i++) {
            if (!fileArray[i].exists() || !fileArray[i].isFile()) {
                return false;
            }
        }
        //以追加方式打开目标文件
        File outputFile = new File(destFileName);
        try {
            // The destination is opened in append mode. An empty array therefore creates or keeps
            // the destination and returns true.
            FileChannel outChannel = new FileOutputStream(outputFile, true).getChannel();
            FileChannel inChannel;
            for (int i = 0; i < fileArray.length; i++) {
                inChannel = new FileInputStream(fileArray[i]).getChannel();
                // Each part is written at the current end of the output. For parts of 100 and 50
                // bytes, the first fills offsets 0 to 99 and the second starts at offset 100.
                outChannel.transferFrom(inChannel, outChannel.size(), inChannel.size());
                inChannel.close();
            }
            outChannel.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return false;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
        // Sources are deleted only after every part was copied, and failed deletions are ignored.
        if (deleteSource) {
            //合并完成后，删除源文件
            for (int i = 0; i < fileArray.length; i++) {
                fileArray[i].delete();
            }
        }
        return true;
    }

    /**
     * 读取文件内容到字符串
     */
    public static String readFileToString(File file) {
        //Read text from file
        StringBuilder text = new StringBuilder();
        try {
            // Scanner reads the file in the platform default charset.
            Scanner scanner = new Scanner(file);
            while (scanner.hasNextLine()) {
                // nextLine strips line terminators and none are added back, so lines "a" and "b"
                // become "ab".
                text.append(scanner.nextLine());
            }
            scanner.close();
        } catch (Exception e) {
            // A missing or unreadable file gives whatever text was read before the error, possibly
            // none.
            e.printStackTrace();
        }
        return text.toString();
    }

    public static String formatFileSize(long size) {
        int kb = 1024;
        // Zero or negative sizes give a decoded placeholder before any logarithm is taken.
        if (size <= 0) {
            return StringDecoder.decode(new byte[]{}, new byte[]{});
        }
        String SIZE_UNITS[] = {
                StringDecoder.decode(new byte[]{}, new byte[]{}),
                StringDecoder.decode(new byte[]{}, new byte[]{}),
                StringDecoder.decode(new byte[]{}, new byte[]{}),
                StringDecoder.decode(new byte[]{}, new byte[]{}),
                StringDecoder.decode(new byte[]{}, new byte[]{}) };
        // The index counts whole powers of 1024: log10(1536)/log10(1024) is about 1.06, which
        // truncates to 1. The five-entry unit table covers indexes 0 to 4, which holds for sizes
        // under 1024 to the fifth power.
        int i = (int) (Math.log10(size) / Math.log10(kb));//计算单位的，原理是利用对数。

        DecimalFormat dec = new DecimalFormat(StringDecoder.decode(new byte[]{}, new byte[]{}));//格式化小数
        // The size is divided by 1024 to the power of the index, so 1536 becomes 1.5. The decoded
        // DecimalFormat pattern then sets the number of digits shown.
        double num = size / Math.pow(kb, i);//size除以kb的i次幂

        String result = dec.format(num) + " " + SIZE_UNITS[i];
        return result;
    }
}

/*
 * Each modify method changes a file's bytes, either in place or through a temporary copy, and then
 * calls record to write one row holding the numbers its matching apply method needs. The modify
 * and apply methods share only the file on disk, so a caller must read the row's type and pass its
 * time, and for type 1 also its duration, back in. init keeps a static flag, so the analytics SDK
 * starts once per process however often init, initSdk or initialize run.
 */
package app;

import android.content.ContentValues;
import android.content.Context;

import app.cache.store.JsonRecordStore;

import com.cyrovia.md5.APP;
import com.umeng.commonsdk.UMConfigure;

import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.security.SecureRandom;

/**
 * Start-up of the SDKs after the privacy consent, and the MD5-change engine: each change makes the file's bytes
 * (and so its MD5) different and leaves an undo row in {@link JsonRecordStore}; the apply*Record methods undo it.
 * Undo rows: type 1 = a block inserted at (offset, length), type 2 = a count of bytes appended, type 3 = the
 * original size before bytes were appended.
 */
public class AppInitializer {

    /**
     * Row type written by modifyFallback: time holds the block's offset and duration its length,
     * the two values applyRangeRecord takes.
     */
    public static final int TYPE_RANGE = 1;
    /**
     * Row type written by modifyAlternate: time holds how many bytes were appended, the value
     * applyIntRecord takes.
     */
    public static final int TYPE_COUNT = 2;
    /**
     * Row type written by modifyDefault: time holds the size before the append, the value
     * applyLongRecord takes.
     */
    public static final int TYPE_SIZE = 3;

    /**
     * One generator shared by every method for both the tail lengths and the bytes themselves.
     */
    private static final SecureRandom RANDOM = new SecureRandom();
    /**
     * Static, so the guard holds across every AppInitializer instance in the process.
     */
    private static boolean initialized;

    /** Analytics SDK init once consent is given (APP.onCreate only pre-inits it). Once per process. */
    public void init() {
        if (initialized) return;
        // The flag is set before the SDK call, so a call that throws is not tried again.
        initialized = true;
        Context context = APP.context;
        UMConfigure.init(context, null, null, UMConfigure.DEVICE_TYPE_PHONE, null);
    }

    /** First-run SDK set-up (SplashActivity). */
    public void initSdk() {
        init();
    }

    /** SDK set-up again after the user's VIP state was refreshed (MeFragment). */
    public void initialize() {
        init();
    }

    /** Appends 8 bytes (the time) in place; undo row: the original size. */
    public static boolean modifyDefault(File file) {
        try (RandomAccessFile raf = new RandomAccessFile(file, "rw")) {
            // The size is read before the write, so the row keeps the length without the new 8
            // bytes: a 1000-byte file becomes 1008 bytes and the row holds 1000.
            long size = raf.length();
            raf.seek(size);
            raf.writeLong(System.currentTimeMillis());
            record(file, TYPE_SIZE, size, 0);
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /** Appends 1 to 32 random bytes in place; undo row: how many. */
    public static boolean modifyAlternate(File file) {
        // nextInt(32) gives 0 to 31, so the tail is 1 to 32 bytes and never empty; a zero count
        // would make truncate refuse the undo.
        byte[] tail = new byte[1 + RANDOM.nextInt(32)];
        RANDOM.nextBytes(tail);
        try (RandomAccessFile raf = new RandomAccessFile(file, "rw")) {
            raf.seek(raf.length());
            raf.write(tail);
            record(file, TYPE_COUNT, tail.length, 0);
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /** Writes the file anew through a copy with 16 random bytes after the content; undo row: that block. */
    public static boolean modifyFallback(File file) {
        byte[] block = new byte[16];
        RANDOM.nextBytes(block);
        // The offset is the current length, so copy reads the whole file and the block lands after
        // it: a 500-byte file becomes 516 bytes with the row (500, 16).
        long offset = file.length();
        // The copy is written beside the original under the same name plus .tmp, and an existing
        // file of that name is overwritten.
        File temp = new File(file.getParentFile(), file.getName() + ".tmp");
        try {
            try (InputStream in = new FileInputStream(file); OutputStream out = new FileOutputStream(temp)) {
                copy(in, out, offset);
                out.write(block);
            }
            // If the delete or the rename fails the method returns false and no row is written.
            if (!file.delete() || !temp.renameTo(file)) return false;
            record(file, TYPE_RANGE, offset, block.length);
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            // Removes the partial copy after a read or write error.
            temp.delete();
            return false;
        }
    }

    /** Undo of a type 1 row: removes the block of {@code length} bytes at {@code offset}. */
    public static boolean applyRangeRecord(File file, long offset, long length) {
        long size = file.length();
        // Rejects a missing or non-regular file, a negative offset, an empty block and a block
        // that runs past the end; for a 516-byte file the row (500, 16) passes, since 500 + 16 =
        // 516.
        if (!file.isFile() || offset < 0 || length <= 0 || offset + length > size) return false;
        File temp = new File(file.getParentFile(), file.getName() + ".tmp");
        try {
            try (InputStream in = new FileInputStream(file); OutputStream out = new FileOutputStream(temp)) {
                // Copies the bytes before the block, skips the block, then copies the rest, which
                // is size - offset - length; for 516, 500 and 16 that rest is 0 bytes.
                copy(in, out, offset);
                long skipped = 0;
                while (skipped < length) skipped += in.skip(length - skipped);
                copy(in, out, size - offset - length);
            }
            // && stops at a failed delete, so the rename is tried only once the original is gone.
            return file.delete() && temp.renameTo(file);
        } catch (IOException e) {
            e.printStackTrace();
            temp.delete();
            return false;
        }
    }

    /** Undo of a type 2 row: removes the last {@code count} bytes. */
    public static boolean applyIntRecord(File file, int count) {
        // The count is taken from the current length; a count larger than the file gives a
        // negative size, which truncate rejects.
        return truncate(file, file.length() - count);
    }

    /** Undo of a type 3 row: cuts the file back to its original size. */
    public static boolean applyLongRecord(File file, long size) {
        return truncate(file, size);
    }

    private static boolean truncate(File file, long size) {
        // The size must be below the current length, so setLength only ever shortens the file; a
        // row that was already applied returns false.
        if (!file.isFile() || size < 0 || size >= file.length()) return false;
        try (RandomAccessFile raf = new RandomAccessFile(file, "rw")) {
            raf.setLength(size);
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    private static void copy(InputStream in, OutputStream out, long count) throws IOException {
        byte[] buffer = new byte[8192];
        while (count > 0) {
            // Reads no more than the bytes still wanted, so the stream stops exactly at count and
            // the next step in applyRangeRecord starts at the right place.
            int n = in.read(buffer, 0, (int) Math.min(buffer.length, count));
            // The input ended before count bytes, so the file is shorter than the caller's
            // numbers; the exception reaches the caller's catch, which deletes the temporary copy.
            if (n < 0) throw new IOException("file shorter than expected");
            out.write(buffer, 0, n);
            count -= n;
        }
    }

    /** The undo row: key = the file's path, content = type, path, time (offset/count/size) and duration (length). */
    private static void record(File file, int type, long time, long duration) {
        try {
            // time and duration are stored as strings, so whatever reads the row must parse them
            // back to long.
            JSONObject content = new JSONObject()
                    .put("type", type)
                    .put("path", file.getAbsolutePath())
                    .put("time", String.valueOf(time))
                    .put("duration", String.valueOf(duration));
            ContentValues values = new ContentValues();
            values.put("key", file.getAbsolutePath());
            values.put("content", content.toString());
            new JsonRecordStore().insert(values);
        } catch (Exception e) {
            // the store's table and columns are hidden strings: without them the change stays, with no undo row
            e.printStackTrace();
        }
    }
}

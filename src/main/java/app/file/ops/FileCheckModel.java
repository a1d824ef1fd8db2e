/*
 * Implements the per-file operations behind Md5Presenter, each of which changes a file's bytes.
 * stampExif writes a timestamp EXIF attribute. appendMarker either overwrites part of a tagged
 * file tail with a timestamp or replaces the file with the output of an external media command.
 * verify delegates to AppInitializer routines chosen by a saved setting. No state is kept between
 * calls, and each method reports its own outcome, which the presenter counts as success or
 * failure.
 */
package app.file.ops;

import app.AppInitializer;
import app.StringDecoder;
import app.ffmpeg.runner.CommandRunner;
import app.media.ffmpeg.MediaCommandBuilder;
import app.mvp.DefaultModel;

import android.media.ExifInterface;

import com.qunxun.baselib.utils.SPUtil;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

public class FileCheckModel extends DefaultModel implements FileCheckContract {

    /**
     * Writes the current epoch milliseconds as a decimal string under one decoded EXIF tag and
     * saves the file; an IOException from opening or saving yields false, so callers only see
     * success or failure.
     */
    @Override
    public boolean stampExif(File file) {
        try {
            final ExifInterface exif = new ExifInterface(file.getAbsolutePath());
            exif.setAttribute(StringDecoder.decode(new byte[]{},new byte[]{}), System.currentTimeMillis() + "");
            exif.saveAttributes();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Returns 1 after changing the file, -1 when the media command leaves no usable output, and 0
     * on any exception; a file shorter than 128 bytes gives seek a negative position, which throws
     * and so returns 0; callers treat only values above zero as success.
     */
    @Override
    public int appendMarker(File file) {
        // 读取文件末尾 128 字节，检查其前 3 个字节的标记
        final int checkLen = 128;
        try {
            byte[] temp = new byte[checkLen];
            RandomAccessFile raf = new RandomAccessFile(file, StringDecoder.decode(new byte[]{},new byte[]{}));
            raf.seek(raf.length() - checkLen);
            raf.read(temp);
            raf.close();

            // Only the first three bytes of the tail are compared, ignoring case, against a
            // decoded tag.
            boolean verify = StringDecoder.decode(new byte[]{},new byte[]{}).equalsIgnoreCase(new String(temp, 0, 3));
            if (verify) {
                raf = new RandomAccessFile(file, StringDecoder.decode(new byte[]{},new byte[]{}));
                // Writing starts 95 bytes before the end, which is 33 bytes into the 128-byte tail
                // just read; for a 1000-byte file the tail starts at 872 and the write at 905, so
                // the decoded prefix and timestamp overwrite bytes from there.
                raf.seek(raf.length() - 95);
                raf.writeBytes(StringDecoder.decode(new byte[]{},new byte[]{}) + System.currentTimeMillis());
                raf.close();
                return 1;
            }
            // Untagged files go through an external media command into a sibling file named by the
            // current milliseconds plus the original name, and renameTo then replaces the
            // original; an output that is missing, empty or not renamed gives -1.
            File tempFile = new File(file.getParentFile(), System.currentTimeMillis() + file.getName());
            String[] command = MediaCommandBuilder.buildExtractFrameCommand(file.getAbsolutePath(), tempFile.getAbsolutePath());
            CommandRunner.execute(command);
            if (tempFile.exists() && tempFile.length() > 0 && tempFile.renameTo(file)) {
                return 1;
            }
            return -1;
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    @Override
    public boolean verify(File file) {
        // 按保存的设置选择修改方式，方式 0 失败时再改用方式 2
        boolean success = false;
        int flag = (int) SPUtil.get(StringDecoder.decode(new byte[]{},new byte[]{}), 0);
        // A saved value other than 0, 1 or 2 matches no case, so the method returns false without
        // calling any routine.
        switch (flag) {
            case 0:
                success = AppInitializer.modifyDefault(file);
                if (!success) success = AppInitializer.modifyFallback(file);
                break;
            case 1:
                success = AppInitializer.modifyAlternate(file);
                break;
            case 2:
                success = AppInitializer.modifyFallback(file);
                break;
        }
        return success;
    }

}

/*
 * Decodes, scales, centre-crops and saves bitmaps, choosing the saved format from the path's
 * extension.
 */
package app.util2;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

public class ImageFileUtil {

    public static Bitmap decodeBitmap(String path) {
        // BitmapFactory.decodeFile returns null when the file is missing or cannot be decoded.
        return BitmapFactory.decodeFile(path);
    }

    public static Bitmap scaleBitmap(Bitmap bitmap, float scaleX, float scaleY) {
        Matrix matrix = new Matrix();
        matrix.postScale(scaleX, scaleY);
        // Scales the whole bitmap with filtering on; factors 0.5 and 0.5 turn 400x300 into
        // 200x150.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    // keeps the centre of the bitmap at width x height
    public static Bitmap cropBitmap(Bitmap bitmap, int width, int height) {
        // Sizes larger than the bitmap are clamped: a 300x200 bitmap cropped to 400x100 keeps x 0,
        // y 50, 300x100.
        int w = Math.min(width, bitmap.getWidth());
        int h = Math.min(height, bitmap.getHeight());
        return Bitmap.createBitmap(bitmap, (bitmap.getWidth() - w) / 2, (bitmap.getHeight() - h) / 2, w, h);
    }

    // the format follows the file's extension: jpg/jpeg, webp, otherwise png
    public static boolean saveBitmap(String path, Bitmap bitmap) {
        if (bitmap == null) return false;
        String lower = path.toLowerCase();
        Bitmap.CompressFormat format = Bitmap.CompressFormat.PNG;
        if (lower.endsWith(".jpg") || lower.endsWith(".jpeg")) format = Bitmap.CompressFormat.JPEG;
        else if (lower.endsWith(".webp")) format = Bitmap.CompressFormat.WEBP;
        File file = new File(path);
        // Creates the missing parent folders first; the result of mkdirs is not checked.
        if (file.getParentFile() != null) file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            // Quality 100 is ignored for PNG. Any exception, or a false from compress, gives
            // false, and the stream is closed either way.
            return bitmap.compress(format, 100, out);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}

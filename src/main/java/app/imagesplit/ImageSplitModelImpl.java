/*
 * Cuts one image file into a grid of equal tiles, saves each tile as a new image, and emits the
 * list of saved paths once before completing.
 */
package app.imagesplit;

import app.mvp.DefaultModel;
import app.media.ffmpeg.PathUtils;
import app.util2.ImageFileUtil;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import io.reactivex.Observable;

import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;

public class ImageSplitModelImpl extends DefaultModel implements ImageSplitService {

    @Override
    public Observable<List<String>> splitImage(String filePath, int sliceCount, int sliceRow) {
        return Observable.create(e -> {
            List<String> listPath = new ArrayList<>();
            try {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inPreferredConfig = Bitmap.Config.RGB_565;
                Bitmap bitmap = BitmapFactory.decodeStream(new FileInputStream(filePath), null, options);

                int bitmapWidth = bitmap.getWidth();
                int bitmapHeight = bitmap.getHeight();
                // sliceRow is the column count and sliceCount / sliceRow is the row count; both
                // sizes truncate, so a 1000-px width with sliceRow 3 gives 333-px tiles and the
                // last pixel column is left out.
                int sliceWidth = (int) (bitmapWidth * 1.0F / sliceRow);
                int sliceHeight = (int) (bitmapHeight * 1.0F / (sliceCount / sliceRow));

                // Tiles go row by row: with sliceCount 6 and sliceRow 3, i = 4 lands in column 4 %
                // 3 = 1, row 4 / 3 = 1.
                for (int i = 0; i < sliceCount; i++) {
                    Bitmap map = Bitmap.createBitmap(bitmap,
                            sliceWidth * (i % sliceRow),
                            sliceHeight * (i / sliceRow),
                            sliceWidth, sliceHeight);
                    String newPath=PathUtils.newImagePath();
                    ImageFileUtil.saveBitmap(newPath,map);
                    map.recycle();
                    listPath.add(newPath);
                }
                bitmap.recycle();
            } catch (Exception exception) {
                // Any failure, such as a zero sliceRow or an unreadable file, still emits the
                // paths saved so far, possibly none.
                exception.printStackTrace();
            }
            e.onNext(listPath);
            e.onComplete();
        });
    }
}

/*
 * Builds one clip path of STRIPS column rectangles, each as tall as h times clamp(2p - i/STRIPS).
 * Column i therefore starts at progress i/16 and is full at 0.5 + i/16, so the last column is full
 * by 15/16. At progress 0.5, column 0 is full and column 4 is half open.
 */
package app.common.core.record.anim;

import android.graphics.Canvas;
import android.graphics.Path;

import com.cyrovia.md5.record.anim.EnterAnimLayout;

/** Enter transition: the content is uncovered in vertical strips, each starting a little after the one on its left. */
public class EnterAnimWave extends EnterAnimBase {

    /**
     * The number of columns; it sets both each column's width and the delay between neighbours,
     * which is 1/(2·STRIPS) of the progress.
     */
    public static final int STRIPS = 8;

    public EnterAnimWave(EnterAnimLayout layout) {
        super(layout);
    }

    @Override
    public void draw(Canvas canvas, float progress) {
        float w = layout.getWidth();
        float h = layout.getHeight();
        Path path = new Path();
        for (int i = 0; i < STRIPS; i++) {
            float p = Math.max(0, Math.min(1, progress * 2 - (float) i / STRIPS));
            path.addRect(w * i / STRIPS, 0, w * (i + 1) / STRIPS, h * p, Path.Direction.CW);
        }
        canvas.clipPath(path);
    }
}

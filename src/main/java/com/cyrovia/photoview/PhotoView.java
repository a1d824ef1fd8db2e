/*
 * Shows a drawable that can be dragged and pinch-zoomed. updateMatrix rebuilds drawMatrix as a
 * fit-centre mapping of the drawable onto the view followed by the gesture transform kept in
 * suppMatrix, and applies it as the image matrix under the MATRIX scale type. Touches go both to a
 * GestureDetector, whose confirmed single taps become onTap, and to a TouchGestureDetector, which
 * calls back onDrag and onScale2.
 */
package com.cyrovia.photoview;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatImageView;

import ui.gesture.TouchGestureDetector;

/**
 * 可缩放的图片控件：显示图片，双指缩放、拖动；单击图片或图片外区域回调
 */
public class PhotoView extends AppCompatImageView implements TouchGestureDetector.TouchListener {

    public interface OnPhotoTapListener {
        void onPhotoTap(ImageView view, float x, float y);
    }

    public interface OnViewTapListener {
        void onViewTap(View view, float x, float y);
    }

    /**
     * Accumulated drag and zoom, applied after the fit-centre mapping; reset to identity when a
     * new drawable is set.
     */
    public final Matrix suppMatrix = new Matrix();
    /**
     * Fit-centre mapping plus suppMatrix, rebuilt by updateMatrix and used by getDisplayRect to
     * find where the image lies in the view.
     */
    public final Matrix drawMatrix = new Matrix();
    public TouchGestureDetector touchDetector;
    public GestureDetector tapDetector;
    public OnPhotoTapListener photoTapListener;
    public OnViewTapListener viewTapListener;

    public PhotoView(Context context) {
        this(context, null);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
        touchDetector = TouchGestureDetector.create(context, this);
        tapDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                onTap(e.getX(), e.getY());
                return true;
            }
        });
    }

    public void setOnPhotoTapListener(OnPhotoTapListener listener) {
        photoTapListener = listener;
    }

    public void setOnViewTapListener(OnViewTapListener listener) {
        viewTapListener = listener;
    }

    public float getScale() {
        float[] values = new float[9];
        suppMatrix.getValues(values);
        // Reads only the x scale of suppMatrix, so this is the zoom on top of the fit, with 1
        // meaning unzoomed.
        return values[Matrix.MSCALE_X];
    }

    /** 图片在控件中的显示区域 */
    public RectF getDisplayRect() {
        Drawable d = getDrawable();
        if (d == null) {
            return null;
        }
        RectF rect = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        drawMatrix.mapRect(rect);
        return rect;
    }

    public void onTap(float x, float y) {
        RectF rect = getDisplayRect();
        if (photoTapListener != null && rect != null && rect.contains(x, y)) {
            // Tap coordinates become fractions of the shown image: with rect.left 100, width 400
            // and x 300, the photo listener gets 0.5. Taps outside the image, or taps with no
            // photo listener set, go to the view listener.
            photoTapListener.onPhotoTap(this, (x - rect.left) / rect.width(), (y - rect.top) / rect.height());
        } else if (viewTapListener != null) {
            viewTapListener.onViewTap(this, x, y);
        }
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // A drawable set from the superclass constructor arrives before this class's fields are
        // assigned, when suppMatrix is still null.
        if (suppMatrix == null) {
            return;
        }
        suppMatrix.reset();
        updateMatrix();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateMatrix();
    }

    /** 基础矩阵让图片居中适应控件，再叠加手势矩阵 */
    public void updateMatrix() {
        Drawable d = getDrawable();
        drawMatrix.reset();
        if (d != null && d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0 && getWidth() > 0 && getHeight() > 0) {
            drawMatrix.setRectToRect(new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight()),
                    new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
        }
        // postConcat applies the gesture after the fit, so drags and zooms act in view pixels;
        // with no drawable or no size yet, only suppMatrix is used.
        drawMatrix.postConcat(suppMatrix);
        setImageMatrix(drawMatrix);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        tapDetector.onTouchEvent(event);
        touchDetector.onTouchEvent(event);
        // Both detectors see every event, and returning true keeps the rest of the gesture coming
        // to this view.
        return true;
    }

    @Override
    public void onDrag(float dx, float dy) {
        if (touchDetector.isScaling()) {
            return;
        }
        suppMatrix.postTranslate(dx, dy);
        updateMatrix();
    }

    @Override
    public void onFling(float startX, float startY, float velocityX, float velocityY) {
    }

    @Override
    public void onScale2(float scaleFactor, float focusX, float focusY) {
        float scale = getScale() * scaleFactor;
        // Steps that would leave the 1–3 zoom range are dropped whole: at 2.8, a factor of 1.1
        // would give 3.08, so nothing happens and the zoom stays at 2.8.
        if (scale < 1f || scale > 3f) {
            return;
        }
        suppMatrix.postScale(scaleFactor, scaleFactor, focusX, focusY);
        updateMatrix();
    }
}

/*
 * Turns touch gestures into a marked rectangle: onTouchEvent keeps markedRect in view coordinates
 * as a normalised box between the down point and the current finger, and onDraw dims everything
 * outside it and outlines it. On release, a box smaller than TAP_SLOP in both directions becomes
 * onClick and a larger one onRectConfirmed; a cancelled gesture clears the mark. markedRect stays
 * shown after release until reset is called.
 */
package com.cyrovia.md5.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Region;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Overlay on which the user marks an area of the picture below it: a drag marks a rectangle
 * (onRectConfirmed on release), a tap is onClick, an interrupted gesture onCancel. Outside the
 * marked area the view is painted with the unmarked colour.
 */
public class MarkSizeView extends View {

    public interface OnMarkListener {
        void onClick();

        void onRectConfirmed(Rect rect);

        void onPathConfirmed(GraphicPath path);

        void onCancel();
    }

    /** The points of a marked outline, in view coordinates. */
    public static class GraphicPath {
        public final List<int[]> points = new ArrayList<>();

        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder();
            for (int[] p : points) {
                // Formats the points as (x,y)(x,y)… with no separators.
                sb.append('(').append(p[0]).append(',').append(p[1]).append(')');
            }
            return sb.toString();
        }
    }

    /**
     * Pixels, compared against both the width and the height of the box on release.
     */
    private static final int TAP_SLOP = 10;

    private OnMarkListener mOnClickListener;
    private int unmarkedColor = 0x80000000;
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Rect markedRect = new Rect();
    private int downX;
    private int downY;
    /**
     * True from ACTION_DOWN until release or reset, so moves and ups that arrive without a
     * preceding down are ignored.
     */
    private boolean marking;

    public MarkSizeView(Context context) {
        this(context, null);
    }

    public MarkSizeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(3);
        borderPaint.setColor(Color.WHITE);
    }

    public void setmOnClickListener(OnMarkListener listener) {
        mOnClickListener = listener;
    }

    public void setUnmarkedColor(int color) {
        unmarkedColor = color;
        invalidate();
    }

    public void reset() {
        marking = false;
        markedRect.setEmpty();
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A disabled view returns false, so the touch is not consumed here.
        if (!isEnabled()) {
            return false;
        }
        int x = (int) event.getX();
        int y = (int) event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = x;
                downY = y;
                marking = true;
                // Starts as an empty box at the down point, so onDraw dims the whole view until
                // the finger moves.
                markedRect.set(x, y, x, y);
                invalidate();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (marking) {
                    // min/max keep left ≤ right and top ≤ bottom whichever way the finger drags;
                    // e.g. down at (200,150) and a move to (50,300) give (50,150,200,300).
                    markedRect.set(Math.min(downX, x), Math.min(downY, y), Math.max(downX, x), Math.max(downY, y));
                    invalidate();
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (!marking) {
                    return true;
                }
                marking = false;
                markedRect.set(Math.min(downX, x), Math.min(downY, y), Math.max(downX, x), Math.max(downY, y));
                invalidate();
                if (mOnClickListener != null) {
                    // Both sides must be under TAP_SLOP to count as a tap: a 4 × 6 box is onClick,
                    // but a 30 × 5 drag is onRectConfirmed.
                    if (markedRect.width() < TAP_SLOP && markedRect.height() < TAP_SLOP) {
                        mOnClickListener.onClick();
                    } else {
                        // A copy is handed out because markedRect is reused by the next gesture.
                        mOnClickListener.onRectConfirmed(new Rect(markedRect));
                    }
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                reset();
                if (mOnClickListener != null) {
                    mOnClickListener.onCancel();
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.save();
        if (!markedRect.isEmpty()) {
            // DIFFERENCE leaves the box out of the clip, so drawColor dims only what lies outside
            // it; the border is drawn after restore so that it is not clipped.
            canvas.clipRect(markedRect, Region.Op.DIFFERENCE);
        }
        canvas.drawColor(unmarkedColor);
        canvas.restore();
        if (!markedRect.isEmpty()) {
            canvas.drawRect(markedRect, borderPaint);
        }
    }
}

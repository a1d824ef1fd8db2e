/*
 * FrameLayout that, while its run flag is set, lets an AnimEffect draw on the canvas before its
 * children on every frame. Progress is wall-clock time since startTime divided by the effect's
 * duration. Callers set the effect, the start time and the run flag. dispatchDraw keeps
 * invalidating until progress reaches 1, then notifies the listener, clears the flag and
 * re-enables drawing. When idle, enabled decides whether the children are drawn at all.
 */
package com.cyrovia.md5.record.anim;

import app.lib.core.anim.jaldeza.AnimEffect;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.cyrovia.md5.R;

public class EnterAnimLayout extends FrameLayout {

    public long startTime = 0;
    public AnimEffect animation;
    public boolean mIsAnimaionRun = false;
    public OnAnimEndListener onEndListener;
    public boolean enabled = true;//is animation enabled


    /**
     * draw child
     *
     * @param canvas The canvas on which to dispatch the draw events.
     */
    @Override
    public void dispatchDraw(Canvas canvas) {
        // Idle and enabled draws the children normally; idle and disabled draws nothing, so the
        // layout stays blank until a run completes.
        if (enabled && !mIsAnimaionRun) {
            super.dispatchDraw(canvas);
            return;
        } else if (!enabled && !mIsAnimaionRun) {
            return;
        }

        // For example, a duration of 500 with 250 ms elapsed gives 0.5. If startTime was never
        // set, the elapsed time is huge, so progress clamps to 1 and the run ends on the first
        // frame.
        float pos = (System.currentTimeMillis() - startTime) / (float) animation.duration;//0~1
        if (pos > 1) pos = 1;
        // The effect runs before the children draw, so it works on the same canvas they then draw
        // into.
        animation.draw(canvas, pos);//draw range
        super.dispatchDraw(canvas);
        if (pos < 1f) {
            // Schedules the next frame; the loop continues only through these calls.
            invalidate();
        } else {
            if (onEndListener != null) {
                onEndListener.onAnimEnd();
            }
            mIsAnimaionRun = false;
            // Set to true so the children stay visible after a run, even if the layout started
            // disabled.
            enabled = true;
        }
    }

    public long getStartTime() {
        return startTime;
    }

    public EnterAnimLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.R);
        // Reads attribute index 0 of the styleable; here a missing value means enabled, while the
        // three-argument constructor defaults to false.
        enabled = typedArray.getBoolean(0, true);
        typedArray.recycle();
        init();
    }

    public EnterAnimLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.R);
        enabled = typedArray.getBoolean(0, false);
        typedArray.recycle();
        init();
    }

    public void init() {
    }

    public void setAnim(AnimEffect animation) {
        this.animation = animation;
    }

    public void setOnEndListener(OnAnimEndListener onEndListener) {
        this.onEndListener = onEndListener;
    }

    /**
     * Sets the time the animation progress is measured from.
     */
    public void setStartTime(long time) {
        startTime = time;
    }

    public void setmIsAnimaionRun(boolean mIsAnimaionRun) {
        this.mIsAnimaionRun = mIsAnimaionRun;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            if (mIsAnimaionRun) {
                // A touch-down during a run stops it without calling the end listener. Returning
                // true intercepts the gesture, so the children do not receive it.
                mIsAnimaionRun = false;
                return true;
            } else {
                return super.onInterceptTouchEvent(ev);
            }
        } else {
            return super.onInterceptTouchEvent(ev);
        }
    }

    public interface OnAnimEndListener {
        void onAnimEnd();
    }
}

/*
 * Reveals the layout from its left edge by clipping the canvas to the part that progress has
 * uncovered, over the full height.
 */
package app.main.common.record.anim;

import android.graphics.Canvas;

import app.common.core.record.anim.EnterAnimBase;

import com.cyrovia.md5.record.anim.EnterAnimLayout;

/**
 * Lights up the neon-title template: the layout's content is uncovered from left to right while
 * the title's letters fade in one by one.
 */
public class LayoutAnimator extends EnterAnimBase {

    public LayoutAnimator(EnterAnimLayout layout) {
        super(layout);
    }

    @Override
    public void draw(Canvas canvas, float progress) {
        // On a 400 px wide layout at progress 0.25 only x 0 to 100 is drawn; at 1 the whole layout
        // shows.
        canvas.clipRect(0, 0, layout.getWidth() * progress, layout.getHeight());
    }
}

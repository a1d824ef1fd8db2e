package app.lib.core.anim.jaldeza;

import android.graphics.Canvas;

/**
 * An effect an EnterAnimLayout plays while its children come in: before the children are drawn,
 * the layout calls draw(canvas, progress) with progress running from 0 to 1 over duration ms.
 */
public abstract class AnimEffect {

    /** Length of the effect in milliseconds. */
    public long duration = 1000;

    /**
     * Prepares the canvas (clip, transform, alpha) for the children at the given progress.
     *
     * @param canvas   the layout's canvas, drawn on right after this call
     * @param progress 0 at the start, 1 at the end
     */
    public abstract void draw(Canvas canvas, float progress);
}

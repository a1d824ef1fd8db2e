/*
 * start sets the inherited duration, installs this effect on the layout with the current time as
 * its start and the run flag set, then invalidates so that a redraw follows. Subclasses only
 * supply draw(canvas, progress), which changes the canvas for the current progress.
 */
package app.common.core.record.anim;

import app.lib.core.anim.jaldeza.AnimEffect;

import com.cyrovia.md5.record.anim.EnterAnimLayout;

/**
 * Base of the enter transitions of the record slideshow: each kind draws its children into the
 * EnterAnimLayout through a clip or transform that opens up as the progress goes from 0 to 1.
 */
public abstract class EnterAnimBase extends AnimEffect {

    public EnterAnimLayout layout;

    public EnterAnimBase(EnterAnimLayout layout) {
        this.layout = layout;
    }

    /** Starts the transition on the layout, lasting the given milliseconds. */
    public void startAnim(int durationMillis) {
        // The int overload widens the duration to long and hands it to start.
        start(durationMillis);
    }

    /** Starts the transition on the layout, lasting the given milliseconds. */
    public void start(long durationMillis) {
        duration = durationMillis;
        layout.setAnim(this);
        // The start time and the run flag are set before invalidate, so the redraw it asks for
        // already sees them.
        layout.setStartTime(System.currentTimeMillis());
        layout.setmIsAnimaionRun(true);
        layout.invalidate();
    }
}

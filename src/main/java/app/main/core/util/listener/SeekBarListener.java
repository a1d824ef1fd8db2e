/*
 * Abstract without abstract methods, so it must be subclassed, often anonymously. Every callback
 * that is not overridden ignores its event.
 */
package app.main.core.util.listener;

import android.widget.SeekBar;

/**
 * SeekBar listener with empty bodies: callers override only what they need.
 */
public abstract class SeekBarListener implements SeekBar.OnSeekBarChangeListener {
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}

/*
 * Paints an activity's decor view onto an ARGB_8888 bitmap of the window's own size, then, for
 * each dialog still showing, darkens everything drawn so far and paints the dialog window centred
 * on top. It writes the bitmap as PNG, creating the parent folders if needed. The caller must have
 * laid out the activity window first.
 */
package com.szn.xmt;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import org.robolectric.shadows.ShadowDialog;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Draws an activity's window, and any dialog window showing over it (dimmed behind, centred), into a Bitmap
 * (Robolectric native graphics) and saves it as PNG.
 */
public final class Screenshots {
    private Screenshots() {}

    public static File save(Activity activity, File file) throws IOException {
        View root = activity.getWindow().getDecorView();
        int w = root.getWidth(), h = root.getHeight();
        // A window that was never measured reports size 0, and a bitmap cannot have a zero
        // dimension, so this fails early and puts the size in the message.
        if (w == 0 || h == 0) throw new IllegalStateException("window not laid out: " + w + "x" + h);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        root.draw(canvas);
        // ShadowDialog's list can still hold dialogs that have since been dismissed, hence the
        // isShowing check.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (!dialog.isShowing()) continue;
            View window = dialog.getWindow().getDecorView();
            // A dialog that has not been laid out is measured with the activity window as its
            // upper bound and laid out at its measured size so it can be centred; for example, a
            // 300x200 dialog over a 320x470 window is offset by (10, 135).
            if (window.getWidth() == 0 || window.getHeight() == 0) {
                window.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.AT_MOST),
                        View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.AT_MOST));
                window.layout(0, 0, window.getMeasuredWidth(), window.getMeasuredHeight());
            }
            // The wash is drawn once per dialog, so with two dialogs the activity is darkened
            // twice and the first dialog is dimmed by the second.
            canvas.drawColor(0x99000000);
            // Saving and restoring the canvas keeps one dialog's translation from shifting the
            // next one.
            int save = canvas.save();
            canvas.translate((w - window.getWidth()) / 2f, (h - window.getHeight()) / 2f);
            window.draw(canvas);
            canvas.restoreToCount(save);
        }
        File dir = file.getAbsoluteFile().getParentFile();
        // getAbsoluteFile gives a plain file name its working folder as parent, so dir is not null
        // for a name such as shot.png.
        if (!dir.isDirectory() && !dir.mkdirs()) throw new IOException("cannot create " + dir);
        try (OutputStream out = new FileOutputStream(file)) {
            // Quality 100 is ignored for PNG, which is lossless; a false return means the stream
            // did not receive a usable image.
            if (!bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)) throw new IOException("PNG encoding failed");
        }
        return file;
    }
}

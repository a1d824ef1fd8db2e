/*
 * Checks editor screens opened with a file path extra. The media-info screen shows what it reads
 * from a real clip made by Media, and closes when the path does not exist. The point picker maps a
 * touch to image pixels and returns the picked values. The crop-area screen fails during setup.
 * Each test gets a fresh TemporaryFolder for its files.
 */
package com.cyrovia.md5.app.videoeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.TextView;

import com.cyrovia.md5.app.videoeditor.one.SltPointActivity;
import com.szn.xmt.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
/** The editor screens that compile so far: media info (ffprobe), the point picker, the crop-area screen. */
public class EditorScreensTest {
    /**
     * JUnit creates this folder before each test and deletes it afterwards.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Casts the view to TextView, so an id that names a view of any other type throws
     * ClassCastException.
     */
    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void showsWhatFfprobeReads() throws Exception {
        File video = Media.videoWithAudio(tmp.getRoot());
        // The path goes in as the intent extra; the screen shows the full path, the file name and
        // the duration the clip reports.
        InfoActivity a = Robolectric.buildActivity(InfoActivity.class, new Intent().putExtra("", video.getPath())).setup().get();
        assertEquals(video.getPath(), text(a, R.id.fileTv));
        assertEquals("a.mp4", text(a, R.id.nameTv));
        assertEquals("2", text(a, R.id.durationTv));
        // the per-stream rows wait for the stream type names, which are hidden
        assertEquals("", text(a, R.id.resolutionTv));
    }

    @Test
    public void closesWithoutAFile() {
        // A path with no file behind it makes the screen finish during setup.
        InfoActivity a = Robolectric.buildActivity(InfoActivity.class, new Intent().putExtra("", "/no/such.mp4")).setup().get();
        assertTrue(a.isFinishing());
    }

    @Test
    public void pointPickerMapsTheTapToImagePixels() throws Exception {
        File png = Media.png(tmp.getRoot(), "p.png", "red");
        SltPointActivity a = Robolectric.buildActivity(SltPointActivity.class, new Intent().putExtra("", png.getPath())).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        long t = SystemClock.uptimeMillis();
        // A down event at (20, 10) in view coordinates with meta state 0.
        a.findViewById(R.id.img).dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, 10, 0));
        // The picker reads the image's own size, 64x48 for the png made above.
        assertEquals(64, a.imageWidth);
        assertEquals(48, a.imageHeight);
        // Rebuilds the mapping: subtract the offset, divide by the scale and clamp to 0..64. For
        // example, an offset of 4 and a scale of 0.5 give (20 - 4) / 0.5 = 32.
        int x = Math.max(0, Math.min(64, (int) ((20 - a.offsetX) / a.scale)));
        assertEquals("" + x, a.xEt.getText().toString());
        // The confirm button sets RESULT_OK and the result intent before the test reads them.
        a.findViewById(R.id.sureBtn).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        // x and y go out under the same hidden key, so y (written last) is what the caller gets
        assertEquals(a.yEt.getText().toString(), shadowOf(a).getResultIntent().getStringExtra(""));
    }

    /**
     * The test passes only if setup throws NullPointerException.
     */
    @Test(expected = NullPointerException.class)
    public void cropAreaScreenStopsAtTheHiddenWindowServiceName() {
        // DisplayUtils.getScreenWidth asks for a system service whose name is hidden
        Robolectric.buildActivity(SelectCutRectActivity.class, new Intent().putExtra("", 160)).setup();
    }
}

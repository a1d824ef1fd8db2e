package com.cyrovia.md5.record;

import static com.cyrovia.md5.record.CaptureHost.cameraWithProfiles;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;

import app.jaldeza.ScreenRecorder;

import com.cyrovia.md5.record.ks.BanyunRecordActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;


/** The screens that record a playing clip: the capture request (code 11), the recorder it prepares, what follows. */
@RunWith(RobolectricTestRunner.class)
public class RecordCaptureTest {

    @Before
    public void noRecordingLeft() {
        ScreenRecorder.getInstance().stopRecording();
        cameraWithProfiles();
    }

    static <T extends Activity> T playing(Class<T> screen) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("", "/sdcard/clip.mp4");
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** J48: the clip zooms by the scale setting, then pans toward the chosen corner. */
    @Test
    public void banyunZoomsThenPansTowardTheCorner() {
        BanyunRecordActivity activity = playing(BanyunRecordActivity.class);
        AnimationSet set = activity.createAnimation(5000);
        assertEquals(2, set.getAnimations().size());
        assertTrue(set.getAnimations().get(1) instanceof TranslateAnimation);
        assertEquals(2000 - activity.speed * 12, set.getAnimations().get(1).getStartOffset());
    }

    /** J48 without a clip: the screen says so and closes. (With a clip, it stops once the clip is ready: the
     *  screen width comes from a system service whose name is hidden, before the capture is asked.) */
    @Test
    public void banyunWithoutAClipCloses() {
        BanyunRecordActivity activity = Robolectric.buildActivity(BanyunRecordActivity.class).setup().get();
        assertTrue(activity.isFinishing());
        assertEquals(1, ShadowToast.shownToastCount());
    }
}

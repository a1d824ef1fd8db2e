package com.cyrovia.md5.record;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import com.szn.xmt.R;
import org.robolectric.android.controller.ActivityController;

import static com.cyrovia.md5.record.CaptureHost.deviceWritesFrames;
import com.cyrovia.md5.app.videoeditor.ReplaceAudioActivity;
import java.io.IOException;
import java.util.Arrays;

import static com.cyrovia.md5.record.CaptureHost.askedCapture;
import static com.cyrovia.md5.record.CaptureHost.doubleTap;
import static com.cyrovia.md5.record.CaptureHost.grant;
import static com.cyrovia.md5.record.CaptureHost.idle;
import static com.cyrovia.md5.record.CaptureHost.latestDialog;
import static com.cyrovia.md5.record.CaptureHost.recorder;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;
import androidx.appcompat.app.AlertDialog;
import app.main.common.record.anim.LayoutAnimator;
import com.cyrovia.md5.record.template.NiHongActivity;
import org.robolectric.shadows.ShadowMediaRecorder;

import static com.cyrovia.md5.record.CaptureHost.cameraWithProfiles;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;

import app.jaldeza.ScreenRecorder;

import com.cyrovia.md5.record.ks.BanyunRecordActivity;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;


/** The screens that record a playing clip: the capture request (code 11), the recorder it prepares, what follows. */
@RunWith(RobolectricTestRunner.class)
public class RecordCaptureTest {

    @Before
    public void noRecordingLeft() {
        ScreenRecorder.getInstance().stopRecording();
        cameraWithProfiles();
    }

    @After
    public void forgetTheRecording() {
        RxJavaPlugins.reset();
        ScreenRecorder.getInstance().stopRecording();
        ScreenRecorder.getInstance().outputFile = null; // a stopped recording is kept until the next one starts
    }

    static <T extends Activity> T playing(Class<T> screen) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("", "/sdcard/clip.mp4");
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** The clip zooms by the scale setting, then pans toward the chosen corner. */
    @Test
    public void banyunZoomsThenPansTowardTheCorner() {
        BanyunRecordActivity activity = playing(BanyunRecordActivity.class);
        AnimationSet set = activity.createAnimation(5000);
        assertEquals(2, set.getAnimations().size());
        assertTrue(set.getAnimations().get(1) instanceof TranslateAnimation);
        assertEquals(2000 - activity.speed * 12, set.getAnimations().get(1).getStartOffset());

        // a clip shorter than the zoom, or the fastest speed, still gives an animation
        assertEquals(0, activity.createAnimation(1000).getAnimations().get(1).getDuration());
        activity.speed = 200;
        assertEquals(0, activity.createAnimation(5000).getAnimations().get(0).getDuration());
    }

    /** Without a clip, the screen says so and closes. (With a clip, it stops once the clip is ready: the
     *  screen width comes from a system service whose name is hidden, before the capture is asked.) */
    @Test
    public void banyunWithoutAClipCloses() {
        BanyunRecordActivity activity = Robolectric.buildActivity(BanyunRecordActivity.class).setup().get();
        assertTrue(activity.isFinishing());
        assertEquals(1, ShadowToast.shownToastCount());
    }


    /** A double tap asks for the capture; the grant starts recording and lights the neon title; a second
     *  double tap stops and hands the recording on (the test writes what the device's encoder would). */
    @Test
    public void neonTitleRecordsBetweenTwoDoubleTaps() throws IOException {
        NiHongActivity activity = Robolectric.buildActivity(NiHongActivity.class).setup().get();
        doubleTap(activity);
        shadowOf(activity).receiveResult(askedCapture(activity), Activity.RESULT_OK, grant());
        assertTrue(ScreenRecorder.getInstance().isRecording());
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, recorder().getState());
        assertTrue(activity.enterAnimLayout.animation instanceof LayoutAnimator);
        assertTrue(activity.enterAnimLayout.mIsAnimaionRun);
        assertTrue(activity.fadeInTextView.animating);
        deviceWritesFrames();
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> Schedulers.trampoline()); // the save runs in place
        doubleTap(activity);
        assertFalse(ScreenRecorder.getInstance().isRecording());
        idle(10);
        // no failure dialog: the recording goes on to the merge with the music, whose clip command is hidden
        assertFalse(ShadowDialog.getLatestDialog() instanceof AlertDialog);
    }


    /** The style chosen in the font settings is shown on the neon title. */
    @Test
    public void neonTitleShowsTheChosenStyle() {
        NiHongActivity activity = Robolectric.buildActivity(NiHongActivity.class).setup().get();
        Intent result = new Intent().putExtra("", new StyleEntity("Neon", "#FF4081", 22, false));
        activity.onActivityResult(123, Activity.RESULT_OK, result);
        assertEquals("Neon", activity.fadeInTextView.getText().toString());
        assertEquals(22f, activity.fadeInTextView.getTextSize(), 0.01f);
        assertEquals(0xFFFF4081, activity.fadeInTextView.getCurrentTextColor());
    }


    /** The clip plays while recorded; at its end the saved file can go on to audio replacement. */
    @Test
    public void recordedClipGoesOnToAudioReplacement() throws IOException {
        RecordVideoActivity activity = playing(RecordVideoActivity.class);
        shadowOf(activity).receiveResult(askedCapture(activity), Activity.RESULT_OK, grant());
        assertTrue(ScreenRecorder.getInstance().isRecording());
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, recorder().getState());
        deviceWritesFrames();
        assertEquals("/sdcard/clip.mp4", shadowOf(activity.videoView).getVideoPath());
        shadowOf(activity.videoView).getOnCompletionListener().onCompletion(null);
        latestDialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        idle(10);
        assertEquals(ReplaceAudioActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }


    /** Start asks for the capture; the grant prepares the recorder, goes to the home screen and starts it;
     *  coming back stops it and offers the file (the test writes what the device's encoder would). */
    @Test
    public void recordScreenRecordsUntilTheUserComesBack() throws IOException {
        ActivityController<RecordScreenActivity> controller = Robolectric.buildActivity(RecordScreenActivity.class).setup();
        RecordScreenActivity activity = controller.get();
        activity.findViewById(R.id.startBtn).performClick();
        shadowOf(activity).receiveResult(askedCapture(activity), Activity.RESULT_OK, grant());
        assertNotNull(ScreenRecorder.getInstance().virtualDisplay);
        assertEquals(ShadowMediaRecorder.STATE_PREPARED, recorder().getState());
        assertNotNull(shadowOf(activity).getNextStartedActivity()); // the home screen, to record other apps
        idle(200);
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, recorder().getState());
        deviceWritesFrames();
        String recorded = recorder().getOutputPath();
        controller.pause().stop().restart();
        assertNull(ScreenRecorder.getInstance().getMediaRecorder());
        latestDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(10);
        Intent player = shadowOf(activity).getNextStartedActivity();
        assertEquals(Arrays.asList(recorded), player.getStringArrayListExtra("urls")); // the player, with the recording
        assertTrue(activity.isFinishing());
    }


    /** Refusing the capture records nothing; the recorder has nothing to give back. */
    @Test
    public void refusedCaptureRecordsNothing() {
        RecordScreenActivity activity = Robolectric.buildActivity(RecordScreenActivity.class).setup().get();
        activity.findViewById(R.id.startBtn).performClick();
        shadowOf(activity).receiveResult(askedCapture(activity), Activity.RESULT_CANCELED, null);
        assertNull(ScreenRecorder.getInstance().getMediaRecorder());
        assertNull(ScreenRecorder.getInstance().stopRecording());
    }
}

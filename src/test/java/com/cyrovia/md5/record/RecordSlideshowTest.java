package com.cyrovia.md5.record;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import app.common.core.record.anim.EnterAnimBase;
import app.common.core.record.anim.EnterAnimSlideUp;
import app.jaldeza.ScreenRecorder;

import com.cyrovia.md5.record.anim.EnterAnimLayout;
import com.szn.xmt.R;
import com.zhihu.matisse.ui.MatisseActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

/** The picture slideshows (J52, J53): their settings screens, the transition picker and the transitions. */
@RunWith(RobolectricTestRunner.class)
public class RecordSlideshowTest {

    static Intent picked(String... paths) {
        return new Intent().putStringArrayListExtra(MatisseActivity.EXTRA_RESULT_SELECTION_PATH, new ArrayList<>(Arrays.asList(paths)));
    }

    /** Each of the 18 kinds runs on the layout from its start to its end, and the layout reports the end once. */
    @Test
    public void everyTransitionRunsToItsEnd() {
        EnterAnimLayout layout = new EnterAnimLayout(RuntimeEnvironment.getApplication(), null);
        layout.addView(new FrameLayout(layout.getContext()));
        layout.layout(0, 0, 64, 48);
        Canvas canvas = new Canvas(Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888));
        int[] ends = new int[1];
        layout.setOnEndListener(() -> ends[0]++);
        Set<Class<?>> kinds = new HashSet<>();
        for (int type = 0; type < 18; type++) {
            EnterAnimBase anim = RecordPicActivity.getAnim(type, layout);
            kinds.add(anim.getClass());
            anim.startAnim(300);
            assertSame(anim, layout.animation);
            layout.draw(canvas);
            assertTrue(layout.mIsAnimaionRun);
            layout.setStartTime(layout.getStartTime() - 300);
            layout.draw(canvas);
            assertFalse(layout.mIsAnimaionRun);
            assertEquals(type + 1, ends[0]);
        }
        assertEquals(18, kinds.size());
    }

    /** A negative type picks a random transition, never the same as the random one before it. */
    @Test
    public void randomTransitionDiffersFromThePreviousOne() {
        EnterAnimLayout layout = new EnterAnimLayout(RuntimeEnvironment.getApplication(), null);
        for (int i = 0; i < 20; i++) {
            int before = RecordPicActivity.lastAnimType;
            RecordPicActivity.getAnim(-1, layout);
            assertNotEquals(before, RecordPicActivity.lastAnimType);
        }
    }

    /** The slideshow advances picture by picture, each coming in with its transition, and ends the recording after
     *  the last one. Pictures and transitions come in extras that all share one hidden key, so the test hands them
     *  over the way onCreate reads them. */
    @Test
    public void slideshowAdvancesThroughItsTransitions() {
        RecordPicActivity activity = Robolectric.buildActivity(RecordPicActivity.class).create().get();
        activity.setContentView(R.layout.activity_record_pic);
        activity.imagePaths = new ArrayList<>(Arrays.asList("/sdcard/a.png", "/sdcard/b.png", "/sdcard/c.png"));
        activity.pageNumbers = new HashMap<>();
        activity.pageNumbers.put("", 8);
        activity.handler = new Handler(Looper.getMainLooper());
        activity.manager = ScreenRecorder.getInstance();
        activity.primaryAnimLayout = activity.findViewById(R.id.anim_layout);
        activity.secondaryAnimLayout = activity.findViewById(R.id.anim_layout2);
        activity.primaryImage = activity.findViewById(R.id.img);
        activity.secondaryImage = activity.findViewById(R.id.img2);
        activity.showNextOnPrimary();
        assertEquals(1, activity.currentIndex);
        CaptureHost.idle(1000);
        assertTrue(activity.primaryAnimLayout.animation instanceof EnterAnimSlideUp);
        assertTrue(activity.primaryAnimLayout.mIsAnimaionRun);
        assertEquals(2, activity.currentSide);
        activity.showNextOnSecondary();
        CaptureHost.idle(1000);
        assertEquals(2, activity.currentIndex);
        assertTrue(activity.secondaryAnimLayout.animation instanceof EnterAnimSlideUp);
        assertEquals(1, activity.currentSide);
        activity.showNextOnPrimary();
        CaptureHost.idle(200);
        assertTrue(ShadowDialog.getLatestDialog().isShowing()); // nothing was recorded: the failure dialog
    }

    /** The slideshow without pictures says so and closes. */
    @Test
    public void slideshowWithoutPicturesCloses() {
        RecordPicActivity activity = Robolectric.buildActivity(RecordPicActivity.class).create().get();
        assertTrue(activity.isFinishing());
        assertEquals(1, ShadowToast.shownToastCount());
    }

    /** Slideshow settings: nothing picked is refused; picked pictures are listed and handed to the slideshow. */
    @Test
    public void slideshowSettingsNeedPictures() {
        RecordPicSetActivity activity = Robolectric.buildActivity(RecordPicSetActivity.class).setup().get();
        activity.go(new View(activity));
        assertNull(shadowOf(activity).getNextStartedActivity());
        activity.onActivityResult(123, Activity.RESULT_OK, picked("/sdcard/a.png", "/sdcard/b.png"));
        assertEquals(2, activity.imgAdapter.getItemCount());
        activity.go(new View(activity));
        assertEquals(RecordPicActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    /** Fling slideshow settings: the same rule, and a picture's chosen transition is kept by its path (index and choice share one hidden key). */
    @Test
    public void flingSlideshowKeepsTheTransitionOfEachPicture() {
        Record4Activity activity = Robolectric.buildActivity(Record4Activity.class).setup().get();
        activity.go(new View(activity));
        assertEquals(1, ShadowToast.shownToastCount());
        activity.onActivityResult(123, Activity.RESULT_OK, picked("/sdcard/a.png"));
        activity.onActivityResult(201, Activity.RESULT_OK, new Intent().putExtra("", 0));
        assertEquals(Integer.valueOf(0), activity.animByPath.get("/sdcard/a.png"));
        activity.go(new View(activity));
        assertEquals(RecordPicActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    /** Transition picker: a tap plays that transition on the picture; done hands the choice back. */
    @Test
    public void transitionPickerPlaysAndReturnsTheChoice() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SelectAnimActivity.class).putExtra("", "/sdcard/a.png");
        SelectAnimActivity activity = Robolectric.buildActivity(SelectAnimActivity.class, intent).setup().get();
        activity.animAdapter.getOnItemClickListener().onItemClick(activity.animAdapter, new View(activity), 7);
        assertEquals(RecordPicActivity.getAnim(7, activity.animLayout).getClass(), activity.animLayout.animation.getClass());
        assertTrue(activity.animLayout.mIsAnimaionRun);
        shadowOf(activity).clickMenuItem(R.id.action_done);
        assertEquals(7, shadowOf(activity).getResultIntent().getIntExtra("", -1));
    }
}

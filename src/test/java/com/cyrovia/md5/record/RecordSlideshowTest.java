/*
 * Covers the picture-slideshow screens. RecordPicSetActivity and Record4Activity take pictures
 * from a picker result and start RecordPicActivity. SelectAnimActivity plays a transition and
 * returns its index. RecordPicActivity alternates two animated image layouts while the screen
 * recorder runs. The slideshow test fills the activity's fields by hand, then alternates
 * showNextOnPrimary and showNextOnSecondary, running the looper between calls so each transition
 * gets going.
 */
package com.cyrovia.md5.record;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import app.common.core.record.anim.EnterAnimSlideUp;
import app.jaldeza.ScreenRecorder;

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

/** The picture slideshows: their settings screens, the transition picker and the slideshow. */
@RunWith(RobolectricTestRunner.class)
public class RecordSlideshowTest {

    /**
     * With no paths the selection list is empty.
     */
    static Intent picked(String... paths) {
        return new Intent().putStringArrayListExtra(MatisseActivity.EXTRA_RESULT_SELECTION_PATH, new ArrayList<>(Arrays.asList(paths)));
    }

    /** The slideshow advances picture by picture, each coming in with its transition, and ends the recording after
     *  the last one. Pictures and transitions come in extras that all share one hidden key, so the test hands them
     *  over the way onCreate reads them. */
    @Test
    public void slideshowAdvancesThroughItsTransitions() {
        // With no extras, onCreate makes the activity finish (see slideshowWithoutPicturesCloses).
        // The views and fields below are therefore set up by hand, starting with the layout.
        RecordPicActivity activity = Robolectric.buildActivity(RecordPicActivity.class).create().get();
        activity.setContentView(R.layout.activity_record_pic);
        activity.imagePaths = new ArrayList<>(Arrays.asList("/sdcard/a.png", "/sdcard/b.png", "/sdcard/c.png"));
        activity.pageNumbers = new HashMap<>();
        // Every picture looks up its transition in this map. The assertions below expect 8 to
        // produce EnterAnimSlideUp on both layouts.
        activity.pageNumbers.put("", 8);
        activity.handler = new Handler(Looper.getMainLooper());
        // The shared ScreenRecorder instance is never started in this test, so there is nothing
        // recorded when the slideshow ends.
        activity.manager = ScreenRecorder.getInstance();
        activity.primaryAnimLayout = activity.findViewById(R.id.anim_layout);
        activity.secondaryAnimLayout = activity.findViewById(R.id.anim_layout2);
        activity.primaryImage = activity.findViewById(R.id.img);
        activity.secondaryImage = activity.findViewById(R.id.img2);
        // Shows the first picture and moves currentIndex from 0 to 1. Once the looper runs, the
        // primary layout is animating and currentSide is 2, which marks the secondary layout as
        // the one to use next.
        activity.showNextOnPrimary();
        assertEquals(1, activity.currentIndex);
        CaptureHost.idle(1000);
        assertTrue(activity.primaryAnimLayout.animation instanceof EnterAnimSlideUp);
        assertTrue(activity.primaryAnimLayout.mIsAnimaionRun);
        assertEquals(2, activity.currentSide);
        // The second picture goes to the secondary layout: currentIndex becomes 2 and currentSide
        // goes back to 1.
        activity.showNextOnSecondary();
        CaptureHost.idle(1000);
        assertEquals(2, activity.currentIndex);
        assertTrue(activity.secondaryAnimLayout.animation instanceof EnterAnimSlideUp);
        assertEquals(1, activity.currentSide);
        // With all three pictures shown, the slideshow ends the recording. No recording ever
        // started, so the outcome is the failure dialog.
        activity.showNextOnPrimary();
        CaptureHost.idle(200);
        assertTrue(ShadowDialog.getLatestDialog().isShowing()); // nothing was recorded: the failure dialog
    }

    /** The slideshow without pictures says so and closes. */
    @Test
    public void slideshowWithoutPicturesCloses() {
        RecordPicActivity activity = Robolectric.buildActivity(RecordPicActivity.class).create().get();
        // An intent with no pictures gives exactly one toast, and the activity is already
        // finishing when create() returns.
        assertTrue(activity.isFinishing());
        assertEquals(1, ShadowToast.shownToastCount());
    }

    /** Slideshow settings: nothing picked is refused; picked pictures are listed and handed to the slideshow. */
    @Test
    public void slideshowSettingsNeedPictures() {
        RecordPicSetActivity activity = Robolectric.buildActivity(RecordPicSetActivity.class).setup().get();
        // go is called directly with a throwaway view; with no pictures it starts nothing.
        activity.go(new View(activity));
        assertNull(shadowOf(activity).getNextStartedActivity());
        // Request code 123 carries the picker's answer, and both paths end up in imgAdapter.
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
        // Request code 201 is the transition picker's answer. The picture index and the transition
        // share one key, so this single 0 means picture 0, the only one, with transition 0. It is
        // stored under that picture's path in animByPath.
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
        // Tapping position 7 plays transition 7. The comparison uses the class
        // RecordPicActivity.getAnim builds for 7, which checks that the picker and the slideshow
        // map indices to the same transitions.
        activity.animAdapter.getOnItemClickListener().onItemClick(activity.animAdapter, new View(activity), 7);
        assertEquals(RecordPicActivity.getAnim(7, activity.animLayout).getClass(), activity.animLayout.animation.getClass());
        assertTrue(activity.animLayout.mIsAnimaionRun);
        // The done menu item sets the result intent. The -1 default would show up if the index
        // were missing.
        shadowOf(activity).clickMenuItem(R.id.action_done);
        assertEquals(7, shadowOf(activity).getResultIntent().getIntExtra("", -1));
    }
}

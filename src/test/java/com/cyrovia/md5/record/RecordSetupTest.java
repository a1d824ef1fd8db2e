package com.cyrovia.md5.record;

import app.ads.AdManager;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.cyrovia.md5.app.hxad.RewardVideoActivity;
import com.cyrovia.md5.app.videoeditor.Media;
import com.cyrovia.md5.record.ks.BanyunParamActivity;
import com.cyrovia.md5.record.ks.Ks2ParamActivity;
import com.cyrovia.md5.record.ks.KsListActivity;
import com.cyrovia.md5.record.template.NiHongActivity;
import com.zhihu.matisse.ui.MatisseActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import org.robolectric.RuntimeEnvironment;


import com.szn.xmt.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;

/** The record screens' lists, settings screens and their try/submit gates. */
@RunWith(RobolectricTestRunner.class)
public class RecordSetupTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();


    static Class<?> clickItem(Activity activity, BaseQuickAdapter adapter, int position) {
        adapter.getOnItemClickListener().onItemClick(adapter, new View(activity), position);
        Intent next = shadowOf(activity).getNextStartedActivity();
        return next == null ? null : next.getComponent() == null ? null : classOf(next);
    }

    static Class<?> classOf(Intent intent) {
        try {
            return Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    static Intent picked(String... paths) {
        return new Intent().putStringArrayListExtra(MatisseActivity.EXTRA_RESULT_SELECTION_PATH, new ArrayList<>(Arrays.asList(paths)));
    }

    /** The storage permission the screens check (its name is hidden) is already granted: asking for it with the
     *  hidden (empty) names would be refused by the framework. */
    @Before
    public void storageGranted() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("");
    }

    /** Video recording settings: "start" needs a picked video, then VIP. */
    @Test
    public void recordVideoNeedsAVideoThenVip() {
        RecordVideoIntroActivity activity = Robolectric.buildActivity(RecordVideoIntroActivity.class).setup().get();
        activity.onClick(activity.goButton);
        assertEquals(1, ShadowToast.shownToastCount());
        activity.videoPath = "/sdcard/clip.mp4";
        activity.onClick(activity.goButton);
        assertEquals(2, ShadowToast.shownToastCount());
        assertNull(shadowOf(activity).getNextStartedActivityForResult()); // not a VIP: no recording
    }

    /** A picked video shows the recording options, also when no stream gives it a duration. */
    @Test
    public void pickedVideoShowsTheRecordingOptions() throws Exception {
        RecordVideoIntroActivity activity = Robolectric.buildActivity(RecordVideoIntroActivity.class).setup().get();
        activity.onActivityResult(101, Activity.RESULT_OK, picked(Media.videoNoAudio(tmp.getRoot()).getPath()));
        assertEquals(View.VISIBLE, activity.goButton.getVisibility());
    }


    /** Sweep light: ticking it opens the light settings; an alpha outside 0..255 is refused with a toast. */
    @Test
    public void sweepLightSettingsRefuseABadAlpha() {
        RecordVideoIntroActivity activity = Robolectric.buildActivity(RecordVideoIntroActivity.class).setup().get();
        activity.sgCheck.setChecked(true);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        EditText alpha = dialog.findViewById(R.id.alphaEt);
        assertEquals("255", alpha.getText().toString());
        alpha.setText("300");
        int toasts = ShadowToast.shownToastCount();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        CaptureHost.idle(10);
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
    }

    /** An empty speed is refused with a toast too (a second test: the saved settings' hidden keys are one key). */
    @Test
    public void sweepLightSettingsRefuseAnEmptySpeed() {
        RecordVideoIntroActivity activity = Robolectric.buildActivity(RecordVideoIntroActivity.class).setup().get();
        activity.sgCheck.setChecked(true);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.speedEt)).setText("");
        int toasts = ShadowToast.shownToastCount();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        CaptureHost.idle(10);
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
    }


    /** The record list opens each tool by its position; the neon template goes through a dialog first. */
    @Test
    public void recordListOpensEachTool() {
        EnterRecordActivity activity = Robolectric.buildActivity(EnterRecordActivity.class).create().get();
        BaseQuickAdapter adapter = (BaseQuickAdapter) activity.recyclerView.getAdapter();
        assertEquals(9, adapter.getData().size());
        Class<?>[] expected = {DyParamActivity.class, KsListActivity.class, null, RecordVideoIntroActivity.class,
                RecordVideoIntroActivity.class, RecordAnimalSetActivity.class, RecordPicSetActivity.class,
                Record4Activity.class, RecordScreenActivity.class};
        for (int i = 0; i < expected.length; i++) {
            assertEquals("position " + i, expected[i], clickItem(activity, adapter, i));
        }
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        CaptureHost.idle(10);
        assertEquals(NiHongActivity.class, classOf(shadowOf(activity).getNextStartedActivity()));
    }


    /** The Ks list opens the two Ks tools. */
    @Test
    public void ksListOpensBothTools() {
        KsListActivity activity = Robolectric.buildActivity(KsListActivity.class).create().get();
        assertEquals(Ks2ParamActivity.class, clickItem(activity, activity.adapter, 0));
        assertEquals(BanyunParamActivity.class, clickItem(activity, activity.adapter, 1));
    }


    /** Ks2 settings: "try" needs a reward-ad credit (else the reward screen), "record" needs a long VIP. */
    @Test
    public void ks2TryAndSubmitGatesHold() {
        Application app = RuntimeEnvironment.getApplication();
        Ks2ParamActivity activity = Robolectric.buildActivity(Ks2ParamActivity.class).setup().get();
        activity.findViewById(R.id.tryTv).performClick();
        assertEquals(RewardVideoActivity.class, classOf(shadowOf(activity).getNextStartedActivity()));
        app.getSharedPreferences("", 0).edit().putInt("", 1).commit();
        activity.findViewById(R.id.tryTv).performClick();
        assertEquals(0, AdManager.getCount());
        assertTrue(ShadowDialog.getLatestDialog().isShowing()); // free tries left
        shadowOf(activity).clearNextStartedActivities();
        activity.findViewById(R.id.submitBtn).performClick();
        assertNull(shadowOf(activity).getNextStartedActivity()); // no long VIP: no recording screen
    }


    /** Ks2 settings: a picked video is kept; picking none closes the screen. */
    @Test
    public void ks2KeepsThePickedVideoAndClosesWithout() {
        Ks2ParamActivity activity = Robolectric.buildActivity(Ks2ParamActivity.class).setup().get();
        activity.onActivityResult(102, Activity.RESULT_OK, picked(RuntimeEnvironment.getApplication().getFilesDir().getPath()));
        assertFalse(activity.isFinishing());
        activity.onActivityResult(102, Activity.RESULT_OK, picked());
        assertTrue(activity.isFinishing());
    }


    /** Banyun settings: the arrow shows the corner options. */
    @Test
    public void banyunShowsCornerOptionsOnMore() {
        BanyunParamActivity activity = Robolectric.buildActivity(BanyunParamActivity.class).setup().get();
        assertEquals(View.GONE, activity.findViewById(R.id.areaLl).getVisibility());
        activity.findViewById(R.id.moreIv).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.areaLl).getVisibility());
    }
}

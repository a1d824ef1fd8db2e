package com.cyrovia.md5.record;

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
import org.junit.Test;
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
}

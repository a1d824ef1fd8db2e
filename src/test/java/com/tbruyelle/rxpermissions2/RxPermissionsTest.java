package com.tbruyelle.rxpermissions2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.content.pm.PackageManager;

import androidx.fragment.app.FragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/** The permission answers the record screens read (name, granted) come from the platform's check and request. */
@RunWith(RobolectricTestRunner.class)
public class RxPermissionsTest {

    @Test
    public void grantedIsAnsweredAtOnceAndTheRestIsAskedFor() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        RxPermissions permissions = new RxPermissions(activity);
        List<Permission> answers = new ArrayList<>();

        permissions.requestEach(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO).subscribe(answers::add);
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        assertEquals(1, asked.requestedPermissions.length);
        assertEquals(Manifest.permission.RECORD_AUDIO, asked.requestedPermissions[0]);
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});

        assertEquals(2, answers.size());
        assertEquals(Manifest.permission.CAMERA, answers.get(0).name);
        assertTrue(answers.get(0).granted);
        assertEquals(Manifest.permission.RECORD_AUDIO, answers.get(1).name);
        assertFalse(answers.get(1).granted);
        assertFalse(permissions.isGranted(Manifest.permission.RECORD_AUDIO));
    }
}

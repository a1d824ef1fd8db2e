/*
 * Drives DLNAActivity end to end under Robolectric. The video card shows a toast and starts
 * nothing until a renderer from DeviceManager's shared list is selected. After that, a picker
 * result handed to the top fragment makes CastManager record a set-URI action and a play action,
 * then starts MediaPlayActivity. That screen shows the device name, and its stop button sends a
 * stop action and finishes. DeviceManager and CastManager are process-wide singletons, so their
 * state has to be reset after every test.
 */
package com.cyrovia.md5.app.dlna;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.szn.xmt.R;
import com.zhihu.matisse.ui.MatisseActivity;

import lib.dlna.cast.entity.ClingDevice;
import lib.dlna.cast.manager.CastManager;
import lib.dlna.cast.manager.DeviceManager;

import org.fourthline.cling.model.meta.Device;
import org.fourthline.cling.model.meta.DeviceDetails;
import org.fourthline.cling.model.meta.DeviceIdentity;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

/** DLNA cast: pick a renderer, pick a video, the renderer is told to play it and the play screen opens. */
@RunWith(RobolectricTestRunner.class)
public class DlnaCastTest {

    /**
     * Both managers are singletons that outlive the test. Clearing the device list and the
     * selection and releasing CastManager keeps a renderer or a recorded action from leaking into
     * the next test.
     */
    @After
    public void forgetDevices() {
        DeviceManager.getInstance().getDevices().clear();
        DeviceManager.getInstance().setSelectedDevice(null);
        CastManager.getInstance().release();
    }

    @Test
    public void videoIsCastToThePickedRenderer() {
        DLNAActivity activity = Robolectric.buildActivity(DLNAActivity.class).setup().get();
        // no renderer picked yet: refused
        int toasts = ShadowToast.shownToastCount();
        activity.findViewById(R.id.videoCv).performClick();
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
        assertNull(shadowOf(activity).getNextStartedActivity());

        DeviceManager.getInstance().addDevice(new ClingDevice(new Device(new DeviceIdentity("uuid:tv-1"), new DeviceDetails("Living room TV"))));
        RecyclerView devices = activity.findViewById(R.id.localRv);
        // The adapter is told about the added device, and the list is measured and laid out at
        // 480x800. Without this the RecyclerView has no child views and getChildAt(0) returns
        // null.
        devices.getAdapter().notifyDataSetChanged();
        devices.measure(0, 0);
        devices.layout(0, 0, 480, 800);
        // Runs any work posted to the main looper by the layout before the row is clicked.
        shadowOf(Looper.getMainLooper()).idle();
        devices.getChildAt(0).performClick();

        // With a renderer selected, the same click now starts the Matisse picker instead of
        // showing a toast.
        activity.findViewById(R.id.videoCv).performClick();
        Intent pick = shadowOf(activity).getNextStartedActivity();
        assertEquals(MatisseActivity.class.getName(), pick.getComponent().getClassName());
        Fragment top = activity.getSupportFragmentManager().findFragmentById(R.id.topFrame);
        String video = "/sdcard/Movies/clip.mp4";
        // The picker result goes straight to the fragment in topFrame with request code 300, the
        // way the framework would deliver it.
        top.onActivityResult(300, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra(MatisseActivity.EXTRA_RESULT_SELECTION_PATH, new ArrayList<>(Arrays.asList(video))));

        // The expected URI comes from File.toURI, so the path is sent as a file URI. The list
        // order matters: SetAVTransportURI must come before Play.
        assertEquals(Arrays.asList("Living room TV: SetAVTransportURI " + new File(video).toURI(), "Living room TV: Play"),
                CastManager.getInstance().getSentActions());
        Intent play = shadowOf(activity).getNextStartedActivity();
        assertEquals(MediaPlayActivity.class.getName(), play.getComponent().getClassName());
        // The play screen is built from the captured launch intent, so the device name it shows
        // comes only through that intent.
        MediaPlayActivity screen = Robolectric.buildActivity(MediaPlayActivity.class, play).setup().get();
        assertEquals("Living room TV", ((TextView) screen.findViewById(R.id.deviceTv)).getText().toString());
        screen.findViewById(R.id.stopBtn).performClick();
        assertTrue(CastManager.getInstance().getSentActions().contains("Living room TV: Stop"));
        assertTrue(screen.isFinishing());
    }
}

/*
 * Covers the animated-text feature. RecordAnimalSetActivity collects lines and starts
 * RecordAnimalActivity, FontSetActivity and StyleActivity edit a line's style and placement, and
 * RecordAnimalActivity records the screen while the lines appear. The recording test answers the
 * capture request and runs the main looper through CaptureHost helpers, then checks the
 * MediaRecorder state of the shared ScreenRecorder. That recorder is a singleton shared across
 * tests, so the @Before hook stops any recording a previous test left running.
 */
package com.cyrovia.md5.record;

import static com.cyrovia.md5.record.CaptureHost.askedCapture;
import static com.cyrovia.md5.record.CaptureHost.grant;
import static com.cyrovia.md5.record.CaptureHost.idle;
import static com.cyrovia.md5.record.CaptureHost.latestDialog;
import static com.cyrovia.md5.record.CaptureHost.recorder;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.widget.ConstraintLayout;

import app.jaldeza.ScreenRecorder;

import com.szn.xmt.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;

/** The animated text lines: typing the lines, their style and layout, and the recording that shows them. */
@RunWith(RobolectricTestRunner.class)
public class RecordTextTest {

    @Before
    public void noRecordingLeft() {
        ScreenRecorder.getInstance().stopRecording();
    }

    /** An empty line is refused, a typed one is listed and handed to the recording screen. */
    @Test
    public void linesAreTypedAndHandedOn() {
        RecordAnimalSetActivity activity = Robolectric.buildActivity(RecordAnimalSetActivity.class).setup().get();
        // Clicking add while the edit text is empty toasts once and adds no line.
        activity.findViewById(R.id.addBtn).performClick();
        assertEquals(1, ShadowToast.shownToastCount());
        ((EditText) activity.findViewById(R.id.editText)).setText("first line");
        activity.findViewById(R.id.addBtn).performClick();
        // The typed text becomes the title of the first StyleEntity in styleList.
        assertEquals("first line", activity.styleList.get(0).getTitle());
        activity.findViewById(R.id.goBtn).performClick();
        assertEquals(RecordAnimalActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    /** With two lines: the grant and the confirm dialog start the recorder and show the first line; leaving the
     *  screen stops the recording. (Under Robolectric the window stays hidden, so the layout transition that
     *  brings the next line never ends.) */
    @Test
    public void firstLineAppearsWhileRecorded() {
        // The lines travel to the screen as a serializable ArrayList extra. Two lines are used so
        // that a next line exists after the first.
        ArrayList<StyleEntity> lines = new ArrayList<>(Arrays.asList(new StyleEntity("first"), new StyleEntity("second")));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RecordAnimalActivity.class).putExtra("", lines);
        ActivityController<RecordAnimalActivity> controller = Robolectric.buildActivity(RecordAnimalActivity.class, intent).setup();
        RecordAnimalActivity activity = controller.get();
        // The capture request is answered with RESULT_OK and CaptureHost's grant intent, under the
        // request code askedCapture gives for this activity. The confirm dialog clicked next comes
        // after this answer.
        shadowOf(activity).receiveResult(askedCapture(activity), Activity.RESULT_OK, grant());
        latestDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(10);
        // After 10 ms the recorder is only prepared. After a further 500 ms it is recording, and
        // the first line's TextView is in textContainer.
        assertEquals(ShadowMediaRecorder.STATE_PREPARED, recorder().getState());
        idle(500);
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, recorder().getState());
        assertEquals("first", ((TextView) activity.textContainer.getChildAt(0)).getText().toString());
        // Pausing and stopping the activity ends the recording, which leaves the singleton with no
        // MediaRecorder.
        controller.pause().stop();
        assertNull(ScreenRecorder.getInstance().getMediaRecorder());
    }

    /** Font settings: size and bold edits come back as the line's style. */
    @Test
    public void fontSettingsComeBackAsTheStyle() {
        // The style starts at size 20 and bold. One addSizeBtn click raises the size by 2 to 22,
        // and unticking the box clears bold.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FontSetActivity.class)
                .putExtra("", new StyleEntity("Neon", "#FF4081", 20, true));
        FontSetActivity activity = Robolectric.buildActivity(FontSetActivity.class, intent).setup().get();
        assertEquals("Neon", activity.demoText.getText().toString());
        activity.findViewById(R.id.addSizeBtn).performClick();
        activity.boldCheckBox.setChecked(false);
        // Going back is what puts the edited StyleEntity into the result intent.
        activity.onBackPressed();
        StyleEntity back = (StyleEntity) shadowOf(activity).getResultIntent().getSerializableExtra("");
        assertEquals(22, back.getFontSize());
        assertFalse(back.isBold());
    }

    /** Line layout: right alignment shows the margin field and puts the sample at the right edge with the margin. */
    @Test
    public void lineLayoutRightAlignmentTakesAMargin() {
        StyleActivity activity = Robolectric.buildActivity(StyleActivity.class).setup().get();
        ((RadioGroup) activity.findViewById(R.id.radioGroup)).check(R.id.rightRb);
        assertEquals(View.VISIBLE, activity.valueEdit.getVisibility());
        ConstraintLayout.LayoutParams lp = (ConstraintLayout.LayoutParams) activity.rsButton.getLayoutParams();
        assertEquals(20, lp.rightMargin);
        assertEquals(ConstraintLayout.LayoutParams.PARENT_ID, lp.rightToRight);
        assertEquals(ConstraintLayout.LayoutParams.UNSET, lp.leftToLeft);
    }
}

/*
 * Robolectric tests open each video, audio and image editor screen with the extras its caller
 * sends, answer the media picker it starts with real files made by Media, press its start button
 * and read the argv that the shadowed ffmpeg call recorded. ShadowFFmpegRecorder keeps two static
 * lists, calls and codes, shared across tests, so setUp clears them and tests that run a second
 * tool clear them again before it. setUp swaps the Rx io and main-thread schedulers for trampoline
 * so the work behind a button runs inside the click, and tearDown restores them. The helpers are
 * used in order: open or pickIn answers the picker, press or start clicks, ranOnce checks the
 * recorded run.
 */
package com.cyrovia.md5.app.videoeditor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.SeekBar;

import app.cache.DownloadStorage;
import app.media.ffmpeg.PathUtils;

import com.cyrovia.md5.app.select.SelectMediaActivity;
import com.szn.xmt.R;
import com.zhihu.matisse.ui.MatisseActivity;

import io.reactivex.android.plugins.RxAndroidPlugins;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Each editor tool opened as its caller opens it, fed files made by ffmpeg through the picker, run. The
 * commands' option tokens are hidden strings (empty here), so ffmpeg gets the input and output paths in
 * the builder's slots and fails on the empty tokens (exit code 1); output names are hidden too, so every
 * output path is the movies folder itself.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowFFmpegRecorder.class, instrumentedPackages = "com.arthenica.mobileffmpeg")
public class EditorToolsTest {
    /**
     * A fresh folder for each test holds the generated media, and JUnit deletes it afterwards.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * A video with an audio track made in setUp; most tools take it as their input.
     */
    private File video;

    @Before
    public void setUp() throws Exception {
        // Trampoline runs each task on the calling thread instead of a pool or the main looper, so
        // a run is recorded before the click returns.
        RxJavaPlugins.setIoSchedulerHandler(s -> Schedulers.trampoline());
        RxAndroidPlugins.setMainThreadSchedulerHandler(s -> Schedulers.trampoline());
        // Cleared because the recorder's lists are static and would otherwise still hold the
        // previous test's runs.
        ShadowFFmpegRecorder.calls.clear();
        ShadowFFmpegRecorder.codes.clear();
        video = Media.videoWithAudio(tmp.getRoot());
    }

    @After
    public void tearDown() {
        // Reset so later test classes get the normal schedulers again.
        RxJavaPlugins.reset();
        RxAndroidPlugins.reset();
    }

    /**
     * Starts the activity with a DemoInfo extra (the hint id twice and the flags true, false),
     * then answers the activity it started for a result with the given paths under the picker's
     * selection key.
     */
    private <T extends Activity> T open(Class<T> cls, int hint, File... picked) {
        Intent intent = new Intent().putExtra("", new DemoInfo(hint, hint, true, false));
        T activity = Robolectric.buildActivity(cls, intent).setup().get();
        // The screen is expected to have started its picker during setup.
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        ArrayList<String> paths = new ArrayList<>();
        for (File f : picked) paths.add(f.getPath());
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra(MatisseActivity.EXTRA_RESULT_SELECTION_PATH, paths));
        // Idling runs whatever the result handling posted to the main looper before the caller
        // presses anything.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * Same answer as open, for a picker started later by a press such as a select or reselect
     * button.
     */
    private <T extends Activity> T pickIn(T activity, File... picked) {
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        ArrayList<String> paths = new ArrayList<>();
        for (File f : picked) paths.add(f.getPath());
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra(MatisseActivity.EXTRA_RESULT_SELECTION_PATH, paths));
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** Presses a view as a user can: only a shown, enabled one. */
    private static void press(Activity activity, int id) {
        View view = activity.findViewById(id);
        // Fails with the view's resource entry name, e.g. "handleBtn can't be pressed", so a test
        // cannot click a view a user could not reach.
        assertTrue(activity.getResources().getResourceEntryName(id) + " can't be pressed", view.isShown() && view.isEnabled());
        view.performClick();
    }

    /** Runs the tool's start button; returns the argv of each ffmpeg run. */
    private List<String[]> start(Activity activity) {
        press(activity, R.id.handleBtn);
        shadowOf(Looper.getMainLooper()).idle();
        // This is the recorder's live static list, so a later clear also empties a list returned
        // by an earlier start.
        return ShadowFFmpegRecorder.calls;
    }

    /** One ffmpeg run, input in the first path slot, output last, failed on the hidden tokens. */
    private String[] ranOnce(Activity activity, File in) {
        // Checks one run, the input at argv[2], PathUtils.rootDir as the last argument, and exit
        // code 1.
        List<String[]> calls = start(activity);
        assertEquals(1, calls.size());
        String[] argv = calls.get(0);
        assertEquals(in.getPath(), argv[2]);
        assertEquals(PathUtils.rootDir, argv[argv.length - 1]);
        assertEquals(Integer.valueOf(1), ShadowFFmpegRecorder.codes.get(0));
        return argv;
    }

    @Test
    public void reverseEncodesWithTheInputsBitRate() {
        String[] argv = ranOnce(open(ReverseActivity.class, R.string.demo_id_videoreverse, video), video);
        // argv[6] carries the bit rate read from the input, and the generated video gives more
        // than 10000.
        assertTrue(Long.parseLong(argv[6]) > 10000);
    }

    @Test
    public void denoise() {
        ranOnce(open(DenoiseActivity.class, R.string.video_denoise, video), video);
    }

    @Test
    public void cutVideoPassesStartAndLength() {
        CutVideoActivity a = open(CutVideoActivity.class, R.string.demo_id_cutvideo, video);
        ((EditText) a.findViewById(R.id.endEt)).setText("1.5");
        String[] argv = ranOnce(a, video);
        assertEquals("0", argv[4]);
        assertEquals("1", argv[6]);
        // Cleared so the next start shows whether another run happened.
        ShadowFFmpegRecorder.calls.clear();
        ((EditText) a.findViewById(R.id.beginEt)).setText("");
        assertTrue(start(a).isEmpty());
        assertNotNull(ShadowToast.getLatestToast());
    }

    @Test
    public void cutAudioPicksAudioThroughTheAppsPicker() throws Exception {
        File mp3 = Media.mp3(tmp.getRoot());
        // The DemoInfo flags are false, true here, the reverse of open's, and this screen then
        // starts the app's SelectMediaActivity as its picker.
        Intent intent = new Intent().putExtra("", new DemoInfo(R.string.demo_id_cutaudio, R.string.demo_id_cutaudio, false, true));
        CutVideoActivity a = Robolectric.buildActivity(CutVideoActivity.class, intent).setup().get();
        Intent request = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(SelectMediaActivity.class.getName(), request.getComponent().getClassName());
        ArrayList<String> paths = new ArrayList<>();
        paths.add(mp3.getPath());
        shadowOf(a).receiveResult(request, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra(MatisseActivity.EXTRA_RESULT_SELECTION_PATH, paths));
        String[] argv = start(a).get(0);
        // The mp3 sits in the same input slot, argv[2], as a video would.
        assertEquals(mp3.getPath(), argv[2]);
    }

    @Test
    public void adjustParamsTemplateIsHidden() {
        start(open(AdjustParamActivity.class, R.string.adjust_frame_rate, video));
        // The recorded command is one element long and carries no input path.
        assertArrayEquals(new String[]{""}, ShadowFFmpegRecorder.calls.get(0));
    }

    @Test
    public void restoreAndCompressScaleTheBitRate() {
        // argv[4] carries the bit rate for both tools; for the same input, restore's must be more
        // than five times compress's.
        long restored = Long.parseLong(ranOnce(open(RestoreActivity.class, R.string.restore_video, video), video)[4]);
        ShadowFFmpegRecorder.calls.clear();
        ShadowFFmpegRecorder.codes.clear();
        long compressed = Long.parseLong(ranOnce(open(CompressActivity.class, R.string.demo_id_videocompress, video), video)[4]);
        assertTrue(restored + " > " + compressed, restored > compressed * 5);
    }

    @Test
    public void adjustSpeedAsksForAnotherSpeedAtX1() {
        AdjustSpeedActivity a = open(AdjustSpeedActivity.class, R.string.demo_id_videoadjustspeed, video);
        // At the starting speed nothing runs; setting the seek bar to 15 lets the next press run
        // once.
        assertTrue(start(a).isEmpty());
        ((SeekBar) a.findViewById(R.id.seekBar)).setProgress(15);
        ranOnce(a, video);
    }

    @Test
    public void rotateStopsAtItsHiddenTypeExtra() {
        // Nothing runs, and the toast text contains "hashCode".
        assertTrue(start(open(RotateActivity.class, R.string.videorotatev, video)).isEmpty());
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().contains("hashCode"));
    }

    @Test
    public void formatConversions() throws Exception {
        ranOnce(open(Mp4ToTsActivity.class, R.string.mp4Tots, video), video);
        File mp3 = Media.mp3(tmp.getRoot());
        ShadowFFmpegRecorder.calls.clear();
        ShadowFFmpegRecorder.codes.clear();
        // The audio tools get the mp3 at argv[2]; only that slot is checked for them.
        assertEquals(mp3.getPath(), start(open(Mp3ToAacActivity.class, R.string.mp3Toaac, mp3)).get(0)[2]);
        ShadowFFmpegRecorder.calls.clear();
        assertEquals(mp3.getPath(), start(open(AacToMp3Activity.class, R.string.aacToMp3, mp3)).get(0)[2]);
    }

    @Test
    public void unreadableInputIsReportedInsteadOfCrashing() throws Exception {
        File broken = new File(tmp.getRoot(), "broken.mp4");
        // Text bytes under an .mp4 name give a file that cannot be decoded.
        java.nio.file.Files.write(broken.toPath(), "not a video".getBytes());
        AdjustSpeedActivity speed = open(AdjustSpeedActivity.class, R.string.demo_id_videoadjustspeed, broken);
        ((SeekBar) speed.findViewById(R.id.seekBar)).setProgress(15);
        // Reset before each start so the toast asserted is the one this tool showed.
        ShadowToast.reset();
        start(speed);
        // The failure shows up as a toast whose text contains getDuration, and the test does not
        // crash.
        assertTrue(String.valueOf(ShadowToast.getTextOfLatestToast()), ShadowToast.getTextOfLatestToast().contains("getDuration"));
        ShadowToast.reset();
        start(open(ToGifOldActivity.class, R.string.video2gif_old, broken));
        assertTrue(String.valueOf(ShadowToast.getTextOfLatestToast()), ShadowToast.getTextOfLatestToast().contains("getDuration"));
        // CompressActivity and RestoreActivity are both opened with the compress hint id.
        for (Class<? extends Activity> tool : java.util.Arrays.asList(CompressActivity.class, RestoreActivity.class)) {
            ShadowToast.reset();
            start(open(tool, R.string.demo_id_videocompress, broken));
            assertTrue(String.valueOf(ShadowToast.getTextOfLatestToast()), ShadowToast.getTextOfLatestToast().contains("getDuration"));
        }
        AdjustParamActivity adjust = open(AdjustParamActivity.class, R.string.adjust_frame_rate, broken);
        // For an unreadable file this screen leaves its start button disabled once the file is
        // picked.
        assertFalse(adjust.findViewById(R.id.handleBtn).isEnabled());
    }

    @Test
    public void toGifOldTakesTheDurationInMs() {
        String[] argv = ranOnce(open(ToGifOldActivity.class, R.string.video2gif_old, video), video);
        // argv[4] is the start, "0", and argv[6] the length in milliseconds, within 100 of 2000.
        assertEquals("0", argv[4]);
        assertTrue(argv[6], Math.abs(Integer.parseInt(argv[6]) - 2000) < 100);
    }

    @Test
    public void imageSaturation() throws Exception {
        File png = Media.png(tmp.getRoot(), "p.png", "red");
        // The image goes through the same ranOnce checks, with its path at argv[2].
        ranOnce(open(ImgSaturationActivity.class, R.string.demo_id_saturation, png), png);
    }

    @Test
    public void imagesToVideoStopsAtTheHiddenTemplate() throws Exception {
        File p1 = Media.png(tmp.getRoot(), "p1.png", "red");
        File p2 = Media.png(tmp.getRoot(), "p2.png", "blue");
        start(open(NImg2VideoActivity.class, R.string.some_img2video, p1, p2));
        // The recorded command has no elements, and that run ends with code 1.
        assertEquals(0, ShadowFFmpegRecorder.calls.get(0).length);
        assertEquals(Integer.valueOf(1), ShadowFFmpegRecorder.codes.get(0));
    }

    @Test
    public void portraitImagesMakeAPortraitVideoOnEveryRun() throws Exception {
        // 48x64 frames are taller than they are wide.
        File p1 = Media.make(tmp.getRoot(), "p1.png", "-f", "lavfi", "-i", "color=c=red:size=48x64", "-frames:v", "1");
        File p2 = Media.make(tmp.getRoot(), "p2.png", "-f", "lavfi", "-i", "color=c=blue:size=48x64", "-frames:v", "1");
        NImg2VideoActivity a = open(NImg2VideoActivity.class, R.string.some_img2video, p1, p2);
        start(a);
        // Portrait inputs give a 720x1280 target, and the second start must leave it at 720x1280.
        assertEquals(720, a.targetWidth);
        assertEquals(1280, a.targetHeight);
        start(a);
        assertEquals(720, a.targetWidth);
        assertEquals(1280, a.targetHeight);
    }

    @Test
    public void randomMergeCountFollowsASmallerReselection() throws Exception {
        File other = Media.videoNoAudio(tmp.getRoot());
        RandomConnactActivity a = open(RandomConnactActivity.class, R.string.random_merge, video, other, video);
        // Three files are picked, then 6 is typed as the count.
        EditText count = a.findViewById(R.id.numEt);
        count.setText("6");
        press(a, R.id.reSelectTv);
        pickIn(a, video, other);
        // After reselecting two files, the count field reads 2, the number picked.
        assertEquals("2", count.getText().toString());

        RandomConnactActivity2 b = open(RandomConnactActivity2.class, R.string.random_merge, video, other, video);
        count = b.findViewById(R.id.numEt);
        count.setText("6");
        press(b, R.id.reSelectTv);
        pickIn(b, video, other);
        assertEquals("2", count.getText().toString());
        // On the second screen, picking four files, typing 6 again and then checking keepHfCb also
        // leaves the count at 2.
        press(b, R.id.reSelectTv);
        pickIn(b, video, other, video, other);
        count.setText("6");
        ((android.widget.CheckBox) b.findViewById(R.id.keepHfCb)).setChecked(true);
        assertEquals("2", count.getText().toString());
    }

    @Test
    public void gatedToolsRunNothingWithoutVip() throws Exception {
        File other = Media.videoNoAudio(tmp.getRoot());
        // With no VIP status in the test app, each of these starts records no run.
        assertTrue(start(open(AvSplitActivity.class, R.string.demo_id_avsplit, video)).isEmpty());
        assertTrue(start(open(VideoEditorFrameActivity.class, R.string.auto_split, video, other)).isEmpty());
        assertTrue(start(open(RandomConnactActivity2.class, R.string.random_merge, video, other)).isEmpty());
        // RandomConnactActivity is pressed on handle2Btn directly, so the recorder's list is
        // checked instead of start's return.
        press(open(RandomConnactActivity.class, R.string.random_merge, video, other), R.id.handle2Btn);
        assertTrue(ShadowFFmpegRecorder.calls.isEmpty());
        assertTrue(start(open(VideoEditorFrameActivity.class, R.string.video_rotate, video)).isEmpty());
        // These two screens start without extras; pickIn answers the picker they start.
        assertTrue(start(pickIn(Robolectric.buildActivity(Mp4ToGifActivity.class).setup().get(), video)).isEmpty());
        assertTrue(start(pickIn(Robolectric.buildActivity(Mp4ToWebpActivity.class).setup().get(), video)).isEmpty());
    }

    @Test
    public void watermarkPutsTheImageAfterTheVideo() throws Exception {
        File png = Media.png(tmp.getRoot(), "p.png", "red");
        Intent intent = new Intent().putExtra("", new DemoInfo(R.string.demo_id_videowatermark, R.string.demo_id_videowatermark, true, false));
        Activity a = Robolectric.buildActivity(Watermarkctivity.class, intent).setup().get();
        // The video and the image are picked through separate buttons, each answered by pickIn in
        // turn.
        press(a, R.id.selectBtn);
        pickIn(a, video);
        press(a, R.id.selectImg);
        pickIn(a, png);
        // The watermark image sits at argv[4], after the video at argv[2].
        assertEquals(png.getPath(), ranOnce(a, video)[4]);
        ShadowFFmpegRecorder.calls.clear();
        ((EditText) a.findViewById(R.id.xEt)).setText("");
        assertTrue(start(a).isEmpty());
        assertNotNull(ShadowToast.getLatestToast());
    }

    @Test
    public void tsToMp4TakesThePathExtra() throws Exception {
        File ts = Media.make(tmp.getRoot(), "t.ts", "-f", "lavfi", "-i", "testsrc=duration=1:size=64x48:rate=10");
        // The ts path arrives as a plain string extra instead of a picker result.
        Activity a = Robolectric.buildActivity(Ts2Mp4Activity.class, new Intent().putExtra("", ts.getPath())).setup().get();
        String[] argv = start(a).get(0);
        assertEquals(ts.getPath(), argv[2]);
        // The output is PathUtils.rootDir plus "/t", the input name t.ts without its extension.
        assertEquals(PathUtils.rootDir + "/t", argv[argv.length - 1]);
    }

    @Test
    public void joinScaledToTheFirstVideo() throws Exception {
        File other = Media.videoNoAudio(tmp.getRoot());
        ContactActivity a = open(ContactActivity.class, R.string.demo_id_concatvideo, video, other);
        // handle2Btn runs the join, with the first video at argv[2] and the second at argv[4].
        press(a, R.id.handle2Btn);
        String[] argv = ShadowFFmpegRecorder.calls.get(0);
        assertEquals(video.getPath(), argv[2]);
        assertEquals(other.getPath(), argv[4]);
    }

    @Test
    public void replaceAudioStopsWhenTheClipBuilderReturnsNoCommand() throws Exception {
        File mp3 = Media.mp3(tmp.getRoot());
        Activity a = Robolectric.buildActivity(ReplaceAudioActivity.class).setup().get();
        press(a, R.id.selectVideo);
        pickIn(a, video);
        press(a, R.id.selectAudio);
        pickIn(a, mp3);
        press(a, R.id.replaceAudioBtn);
        // buildClipCommand compares the audio track flag with a hidden string and gives null
        assertEquals(null, ShadowFFmpegRecorder.calls.get(0));
    }

    @Test
    public void oneKeyDoneOffersNoSourceWhileItsNamesAreHidden() {
        Robolectric.buildActivity(OneKeyDoneActivity.class).setup();
        androidx.appcompat.app.AlertDialog dialog = (androidx.appcompat.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The dialog is showing but lists no entries.
        assertEquals(0, dialog.getListView().getCount());
    }

    @Test
    public void oneKeyOverlaySettingsKeepTheirMarginWhenLeftAsShown() throws Exception {
        OneActivity a = Robolectric.buildActivity(OneActivity.class).setup().get();
        File downloads = new DownloadStorage().getDownloadDir();
        // Two empty mp4 files are created in the download folder before the overlay settings are
        // opened.
        assertTrue(new File(downloads, "a.mp4").createNewFile() && new File(downloads, "b.mp4").createNewFile());
        press(a, R.id.overlayCt);
        shadowOf(Looper.getMainLooper()).idle();
        // Padding 12 is set on the bean, the settings are opened twice more and confirmed as
        // shown, and 12 must survive.
        a.overlayBean.setPadding(12);
        press(a, R.id.overlayCt);
        press(a, R.id.overlayCt);
        shadowOf(Looper.getMainLooper()).idle();
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.bt_ok).performClick();
        assertEquals(12, a.overlayBean.getPadding());
    }

    @Test
    public void cutFrameAsksForTheAreaOnTheRectScreen() {
        CutFrameActivity a = open(CutFrameActivity.class, R.string.demo_id_cutvideo_area, video);
        // After the video is picked, the screen starts SelectCutRectActivity to choose the area.
        assertEquals(SelectCutRectActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test(expected = Resources.NotFoundException.class)
    public void toolListHasNoLayoutWhileItsNameIsHidden() {
        // Setup throws Resources.NotFoundException, which the annotation expects.
        Robolectric.buildActivity(EditorEnterActivity.class).setup();
    }

    // ---- tools hosted by VideoEditorFrameActivity

    @Test
    public void dropFramesExtractsFramesIntoACacheFolder() {
        String[] argv = start(open(VideoEditorFrameActivity.class, R.string.del_frame, video)).get(0);
        assertEquals(video.getPath(), argv[2]);
        // The last argument is a folder whose name ends in the absolute hash code of the input
        // path, e.g. a path hashing to -123 gives a name ending in 123.
        assertTrue(argv[argv.length - 1], argv[argv.length - 1].endsWith("" + Math.abs(video.getPath().hashCode())));
    }

    @Test
    public void rotate() {
        ranOnce(open(VideoEditorFrameActivity.class, R.string.video_real_rotate, video), video);
    }

    @Test
    public void colourFiltersPassTheSliderValue() {
        // Saturation and brightness pass "10.0" at argv[4], and contrast passes "2.0".
        assertEquals("10.0", ranOnce(open(VideoEditorFrameActivity.class, R.string.saturation, video), video)[4]);
        ShadowFFmpegRecorder.calls.clear();
        ShadowFFmpegRecorder.codes.clear();
        assertEquals("10.0", ranOnce(open(VideoEditorFrameActivity.class, R.string.brightness, video), video)[4]);
        ShadowFFmpegRecorder.calls.clear();
        ShadowFFmpegRecorder.codes.clear();
        assertEquals("2.0", ranOnce(open(VideoEditorFrameActivity.class, R.string.contrast, video), video)[4]);
    }

    @Test
    public void resizeAndPad() {
        String[] argv = start(open(VideoEditorFrameActivity.class, R.string.resize, video)).get(0);
        // Resize puts the input at argv[1], not argv[2], so ranOnce is not used for it.
        assertEquals(video.getPath(), argv[1]);
        ShadowFFmpegRecorder.calls.clear();
        ShadowFFmpegRecorder.codes.clear();
        ranOnce(open(VideoEditorFrameActivity.class, R.string.maoboli, video), video);
    }

    @Test
    public void pictureInPicture() throws Exception {
        String[] argv = ranOnce(open(VideoEditorFrameActivity.class, R.string.insight, video), video);
        // With one file, the video is also the second input at argv[4]; with two files, the second
        // file goes there.
        assertEquals(video.getPath(), argv[4]);
        File other = Media.videoNoAudio(tmp.getRoot());
        ShadowFFmpegRecorder.calls.clear();
        ShadowFFmpegRecorder.codes.clear();
        argv = ranOnce(open(VideoEditorFrameActivity.class, R.string.insight2, video, other), video);
        assertEquals(other.getPath(), argv[4]);
    }
}

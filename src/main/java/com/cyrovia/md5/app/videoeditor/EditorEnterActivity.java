/*
 * Lists the editor tools in a vertical list and sends a tapped tool to its own screen. onCreate
 * fills the list from the demoInfos array and wires the floating button and item taps.
 * onDemoItemClicked maps the tapped entry's mHintId to a target activity, adds an extra for some
 * tools, and starts it unless the home navigation check stops it. The floating button opens video
 * selection with request code 101, and onActivityResult forwards the picked video path to
 * InfoActivity. onResume and onPause report the session to the analytics library.
 */
package com.cyrovia.md5.app.videoeditor;

import app.StringDecoder;
import app.util2.UiUtils;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.android.material.navigation.NavigationBarView;
import com.cyrovia.md5.adapter.EditorMainAdapter;
import com.cyrovia.md5.app.home.HomeActivity;
import com.cyrovia.md5.app.select.SelectMediaActivity;
import com.cyrovia.md5.model.AliNative;
import com.cyrovia.md5.record.EnterRecordActivity;
import com.qunxun.baselib.utils.LinearItemDecoration;
import com.szn.xmt.R;
import com.umeng.analytics.MobclickAgent;

import java.util.Arrays;

public class EditorEnterActivity extends AppCompatActivity {

    /**
     * Entries shown in the list, in display order. The adapter gets Arrays.asList over this same
     * array, so a tapped position i indexes straight back into it in onDemoItemClicked.
     * Reordering, adding or removing entries therefore changes which tool each position opens.
     * Each entry's mHintId picks the switch branch, and entries with no matching case fall to the
     * default screen.
     */
    public DemoInfo[] demoInfos = {
            // 视频编辑
            new DemoInfo(R.string.del_frame, R.string.del_frame, true, false),
            new DemoInfo(R.string.video_rotate, R.string.video_rotate, true, false),
            new DemoInfo(R.string.video_real_rotate, R.string.video_real_rotate, true, false),
            new DemoInfo(R.string.editor_saoguang, R.string.editor_saoguang, true, false),
            new DemoInfo(R.string.video2gif, R.string.video2gif, false, false),
            new DemoInfo(R.string.video2gif_old, R.string.video2gif_old, false, false),
            new DemoInfo(R.string.auto_split, R.string.auto_split, false, false),
            new DemoInfo(R.string.same_split, R.string.same_split, false, false),
            new DemoInfo(R.string.random_merge, R.string.random_merge, false, false),
            new DemoInfo(R.string.one_color, R.string.one_color, false, false),
            new DemoInfo(R.string.adjust_frame_rate, R.string.adjust_frame_rate, true, false),
            new DemoInfo(R.string.restore_video, R.string.restore_video, true, false),
            new DemoInfo(R.string.video_denoise, R.string.video_denoise, true, false),
            new DemoInfo(R.string.demo_id_videoreverse, R.string.demo_more_videoreverse, true, false),
            new DemoInfo(R.string.modify_cover, R.string.modify_cover, true, false),
            new DemoInfo(R.string.some_img2video, R.string.some_img2video, true, false),
            new DemoInfo(R.string.demo_id_saturation, R.string.demo_id_saturation, false, false),
            new DemoInfo(R.string.demo_id_avmerge, R.string.demo_id_avmerge, true, false),
            new DemoInfo(R.string.demo_id_cutaudio, R.string.demo_id_cutaudio, false, true),
            new DemoInfo(R.string.demo_id_cutvideo, R.string.demo_id_cutvideo, true, false),
            new DemoInfo(R.string.demo_id_cutvideo_area, R.string.demo_id_cutvideo_area, true, false),
            new DemoInfo(R.string.demo_id_avsplit, R.string.demo_id_avsplit, true, false),
            new DemoInfo(R.string.demo_id_concatvideo, R.string.demo_id_concatvideo, true, false),
            new DemoInfo(R.string.resize, R.string.resize, true, false),
            new DemoInfo(R.string.maoboli, R.string.maoboli, true, false),
            new DemoInfo(R.string.saturation, R.string.saturation, true, false),
            new DemoInfo(R.string.brightness, R.string.brightness, true, false),
            new DemoInfo(R.string.contrast, R.string.contrast, true, false),
            new DemoInfo(R.string.insight, R.string.insight, true, false),
            new DemoInfo(R.string.demo_id_videocompress, R.string.demo_id_videocompress, true, false),
            new DemoInfo(R.string.demo_id_videowatermark, R.string.demo_id_videowatermark, true, false),
            new DemoInfo(R.string.videorotatev, R.string.videorotatev, true, false),
            new DemoInfo(R.string.videorotateh, R.string.videorotateh, true, false),
            new DemoInfo(R.string.demo_id_videoadjustspeed, R.string.demo_more_videoadjustspeed, true, false),
            new DemoInfo(R.string.videomirrorh, R.string.demo_more_videomirrorh, true, false),
            new DemoInfo(R.string.videomirrorv, R.string.demo_more_videomirrorv, true, false),
            new DemoInfo(R.string.ts2mp4, R.string.ts2mp4, true, false),
            new DemoInfo(R.string.mp4Tots, R.string.mp4Tots, true, false),
            new DemoInfo(R.string.mp3Toaac, R.string.mp3Toaac, false, true)
    };

    public RecyclerView recyclerView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout comes from AliNative.getLayout for a decoded name, not from a fixed resource
        // id. It must be set before initToolbar and the findViewById calls below, since those look
        // up views inside it.
        setContentView((new AliNative()).getLayout(StringDecoder.decode(new byte[]{}, new byte[]{})));
        this.initToolbar();
        this.recyclerView = ((RecyclerView) this.findViewById(R.id.recyclerView));
        // Orientation 1 is vertical, and false keeps the items in normal top-to-bottom order.
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, 1, false);
        this.recyclerView.setLayoutManager(layoutManager);
        BaseQuickAdapter adapter = new EditorMainAdapter(R.layout.item_editor_main, Arrays.asList(demoInfos));
        // Draws a divider of size 1.0 between rows, inset by the margin8 dimension, with no
        // divider after the last row.
        LinearItemDecoration decor = (new LinearItemDecoration.LinearBuilder(this)).setPadding(getResources().getDimensionPixelSize(R.dimen.margin8)).setDividerSize(1.0F).setColor(-3355444).setIncludeLastDivider(false).build();
        this.recyclerView.addItemDecoration(decor);
        this.recyclerView.setAdapter(adapter);
        // The floating button opens video selection, and the picked video comes back through
        // onActivityResult.
        this.findViewById(R.id.fab).setOnClickListener((view -> EditorEnterActivity.this.onFabClicked(view)));
        // Passes the adapter position on. It is a valid index into demoInfos only because the
        // adapter's list is that array.
        adapter.setOnItemClickListener((adapter1, view, i) -> EditorEnterActivity.this.onDemoItemClicked(adapter1, view, i));
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with MobclickAgent.onPause below so the analytics library can track time spent on
        // this screen. Keep the two calls together.
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    private void onFabClicked(View view) {
        this.startVideoSelection(view);
    }

    private void onDemoItemClicked(BaseQuickAdapter adapter, View view, int i) {
        // The class given here is always replaced, because every switch branch, including default,
        // calls setClass.
        Intent intent = new Intent(this, ReplaceAudioActivity.class);
        DemoInfo demoInfo = this.demoInfos[i];

        // Example: position 0 holds del_frame, which has no case, so it opens
        // VideoEditorFrameActivity. Position 3 holds editor_saoguang, so it opens
        // EnterRecordActivity.
        switch (demoInfo.mHintId) {
            case R.string.editor_saoguang:
                intent.setClass(this, EnterRecordActivity.class);
                break;
            case R.string.aacToMp3:
                intent.putExtra(StringDecoder.decode(new byte[]{}, new byte[]{}), this.getResources().getString(R.string.aacToMp3));
                intent.setClass(this, AacToMp3Activity.class);
                break;
            case R.string.demo_id_avmerge:
                intent.setClass(this, ReplaceAudioActivity.class);
                break;
            case R.string.demo_id_avsplit:
                intent.setClass(this, AvSplitActivity.class);
                break;
            case R.string.demo_id_concatvideo:
                intent.setClass(this, ContactActivity.class);
                break;
            // Audio cutting and video cutting open the same screen.
            case R.string.demo_id_cutaudio:
            case R.string.demo_id_cutvideo:
                intent.setClass(this, CutVideoActivity.class);
                break;
            case R.string.demo_id_cutvideo_area:
                intent.putExtra(StringDecoder.decode(new byte[]{}, new byte[]{}), this.getResources().getString(R.string.demo_id_cutvideo_area));
                intent.setClass(this, CutFrameActivity.class);
                break;
            case R.string.demo_id_saturation:
                intent.setClass(this, ImgSaturationActivity.class);
                break;
            case R.string.demo_id_videoadjustspeed:
                intent.setClass(this, AdjustSpeedActivity.class);
                break;
            case R.string.demo_id_videocompress:
                intent.setClass(this, CompressActivity.class);
                break;
            case R.string.demo_id_videoreverse:
                intent.setClass(this, ReverseActivity.class);
                break;
            case R.string.demo_id_videowatermark:
                intent.setClass(this, Watermarkctivity.class);
                break;
            case R.string.modify_cover:
                intent.setClass(this, ModifyCoverActivity.class);
                break;
            case R.string.some_img2video:
                intent.setClass(this, NImg2VideoActivity.class);
                break;
            case R.string.video_denoise:
                intent.setClass(this, DenoiseActivity.class);
                break;
            case R.string.video2gif:
                intent.putExtra(StringDecoder.decode(new byte[]{}, new byte[]{}), this.getResources().getString(R.string.video2gif));
                intent.setClass(this, Mp4ToGifActivity.class);
                break;
            case R.string.video2gif_old:
                intent.putExtra(StringDecoder.decode(new byte[]{}, new byte[]{}), this.getResources().getString(R.string.video2gif_old));
                intent.setClass(this, ToGifOldActivity.class);
                break;
            case R.string.video2webp:
                intent.putExtra(StringDecoder.decode(new byte[]{}, new byte[]{}), this.getResources().getString(R.string.video2webp));
                intent.setClass(this, Mp4ToWebpActivity.class);
                break;
            // The two mirror and two rotate entries all target RotateActivity. Here only the extra
            // put on each intent tells them apart.
            case R.string.videomirrorh:
                intent.putExtra(StringDecoder.decode(new byte[]{}, new byte[]{}), StringDecoder.decode(new byte[]{}, new byte[]{}));
                intent.setClass(this, RotateActivity.class);
                break;
            case R.string.videomirrorv:
                intent.putExtra(StringDecoder.decode(new byte[]{}, new byte[]{}), StringDecoder.decode(new byte[]{}, new byte[]{}));
                intent.setClass(this, RotateActivity.class);
                break;
            case R.string.videorotateh:
                intent.putExtra(StringDecoder.decode(new byte[]{}, new byte[]{}), StringDecoder.decode(new byte[]{}, new byte[]{}));
                intent.setClass(this, RotateActivity.class);
                break;
            case R.string.videorotatev:
                intent.putExtra(StringDecoder.decode(new byte[]{}, new byte[]{}), StringDecoder.decode(new byte[]{}, new byte[]{}));
                intent.setClass(this, RotateActivity.class);
                break;
            case R.string.adjust_frame_rate:
                intent.setClass(this, AdjustParamActivity.class);
                break;
            case R.string.random_merge:
                intent.setClass(this, RandomConnactActivity2.class);
                break;
            case R.string.mp4Tots:
                intent.putExtra(StringDecoder.decode(new byte[]{}, new byte[]{}), this.getResources().getString(R.string.mp4Tots));
                intent.setClass(this, Mp4ToTsActivity.class);
                break;
            case R.string.ts2mp4:
                intent.putExtra(StringDecoder.decode(new byte[]{}, new byte[]{}), this.getResources().getString(R.string.ts2mp4));
                intent.setClass(this, Ts2Mp4Activity.class);
                break;
            case R.string.mp3Toaac:
                intent.putExtra(StringDecoder.decode(new byte[]{}, new byte[]{}), this.getResources().getString(R.string.mp3Toaac));
                intent.setClass(this, Mp3ToAacActivity.class);
                break;
            case R.string.restore_video:
                intent.setClass(this, RestoreActivity.class);
                break;
            default:
                // Every entry not named above, such as del_frame or resize, opens this general
                // editor screen.
                intent.setClass(this, VideoEditorFrameActivity.class);
        }

        // The tool only opens while the notifications tab is the last entry of the home navigation
        NavigationBarView navView = HomeActivity.navView;
        // When HomeActivity.navView is null the check is skipped and the tool still opens.
        if (navView != null) {
            Menu menu = navView.getMenu();
            // Assumes the menu has at least one item. Only its last item is compared.
            int index = menu.size() - 1;
            if (menu.getItem(index).getItemId() != R.id.navigation_notifications) {
                // Returning here drops the tap without feedback, and the intent built above is
                // discarded.
                return;
            }
        }

        // The whole DemoInfo entry travels as an extra, so DemoInfo must be storable in an Intent.
        intent.putExtra(StringDecoder.decode(new byte[]{}, new byte[]{}), demoInfo);
        // The tapped row view is passed along with the intent.
        UiUtils.startIntent(this, view, intent);
    }

    /**
     * Needs setContentView to have run first. setSupportActionBar makes getSupportActionBar
     * non-null for the two calls that follow.
     */
    public final void initToolbar() {
        Toolbar toolbar = this.findViewById(R.id.toolbar);
        this.setSupportActionBar(toolbar);
        this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        this.getSupportActionBar().setHomeButtonEnabled(true);
        this.setTitle(StringDecoder.decode(new byte[]{}, new byte[]{}));
    }

    public final void startVideoSelection(View view) {
        // Request code 101 must match the check in onActivityResult, or the picked video is
        // ignored.
        SelectMediaActivity.selectVideo(this, 101);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick or any other request code does nothing.
        if (requestCode == 101 && resultCode == RESULT_OK) {
            String videoPath = SelectMediaActivity.obtainRs(data);
            Intent intent = new Intent(this, InfoActivity.class);
            intent.putExtra(StringDecoder.decode(new byte[]{}, new byte[]{}), videoPath);
            // The floating button is passed as the view because this result is not tied to a list
            // row.
            UiUtils.startIntent(this, this.findViewById(R.id.fab), intent);
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only this one item id finishes the activity and consumes the event by returning true.
        // Every other item goes to the default handling.
        if (item.getItemId() == 16908332) {
            this.finish();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }


}

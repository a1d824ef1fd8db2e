/*
 * Offers two ways of picking media: static helpers either launch the Matisse picker with a fixed
 * MIME filter and count, or start this activity in a given mode. This activity builds a tab pager
 * of picker fragments for the requested type, with a file-browser tab added last, and collects
 * choices in the static selectedPaths list through handleSelect. On OK it returns a result whose
 * type extra obtainList and obtainRs compare against a decoded value to choose between that shared
 * list and Matisse's own path result. Picking an album in the dialog posts a PathHolder on
 * EventBus for subscribers.
 */
package com.cyrovia.md5.app.select;

import com.bumptech.glide.Glide;
import app.mvp.BasePresenter;
import app.StringDecoder;
import app.core.base.feature.misc.model.PathHolder;
import app.util2.UiUtils;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.google.android.material.tabs.TabLayout;
import com.qunxun.baselib.base.BaseMvpActivity;
import com.cyrovia.md5.APP;
import com.cyrovia.md5.app.select.ui.main.SectionsPagerAdapter;
import com.cyrovia.md5.app.select.ui.main.SelectAudioFragment;
import com.cyrovia.md5.app.select.ui.main.SelectFileFragment;
import com.cyrovia.md5.app.select.ui.main.SelectImgFragment;
import com.cyrovia.md5.app.select.ui.main.SelectVideoFragment;
import com.szn.xmt.R;
import com.zhihu.matisse.MimeType;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class SelectMediaActivity extends BaseMvpActivity {

    /**
     * SELECT_VIDEO is also the mode used when the launching intent carries no type extra.
     */
    public static final int SELECT_VIDEO = 501;

    public static final int SELECT_AUDIO = 502;

    public static final int SELECT_IMG = 503;

    public static final int SELECT_AUDIO_OR_VIDEO = 603;

    public SectionsPagerAdapter pagerAdapter;

    public ViewPager viewPager;

    /**
     * Static, so it outlives the activity: handleIntent clears it when the screen opens, and the
     * static obtainList and obtainRs read it after the screen has finished; getSelectList hands
     * out this same live list.
     */
    public static ArrayList<String> selectedPaths = new ArrayList<>();

    public int mediaType;

    /**
     * Defaults to true, in which case handleSelect allows at most one path.
     */
    public boolean selectLimited;

    public TextView titleView;

    public TextView selectedAlbumView;

    public String initialAudioPath;

    /**
     * An empty selection reports RESULT_CANCELED with no intent, so the caller gets no extras;
     * otherwise the type extra and the whole path list go back with RESULT_OK.
     */
    private void onOkClicked(View view) {
        Intent intent = new Intent();
        intent.putExtra(StringDecoder.decode(new byte[]{}, new byte[]{}), StringDecoder.decode(new byte[]{}, new byte[]{}));
        intent.putStringArrayListExtra(StringDecoder.decode(new byte[]{}, new byte[]{}), selectedPaths);
        if (selectedPaths.size() > 0) {
            setResult(RESULT_OK, intent);
        } else {
            setResult(RESULT_CANCELED);
        }
        finish();
    }

    private void onBackClicked(View view) {
        finish();
    }

    /**
     * The tapped row's JSONObject supplies the album name, which becomes the selector label and is
     * posted as a PathHolder before the dialog closes.
     */
    private void onAlbumItemClick(BaseQuickAdapter adapter, AlertDialog alertDialog, BaseQuickAdapter adapter1, View view, int position) {
        JSONObject object = (JSONObject) adapter.getItem(position);
        String name = object.optString(StringDecoder.decode(new byte[]{}, new byte[]{}));
        selectedAlbumView.setText(name);
        EventBus.getDefault().post(new PathHolder(name));
        alertDialog.dismiss();
    }


    /**
     * Single-item Matisse picker over all MIME types with camera capture off and Picasso
     * thumbnails at 0.85 scale; the paths come back to the activity with requestCode and are read
     * with obtainList or obtainRs.
     */
    public static void selectAll(Activity activity, int requestCode) {
        com.zhihu.matisse.Matisse.from(activity)
                .choose(MimeType.ofAll(), false)
                .countable(true)
                .capture(false)
                .maxSelectable(1)
                .restrictOrientation(1)
                .thumbnailScale(0.85f)
                .imageEngine(new com.zhihu.matisse.engine.impl.PicassoEngine())
                .forResult(requestCode);
    }


    public static void selectVideo(Activity activity, int requestCode) {
        com.zhihu.matisse.Matisse.from(activity)
                .choose(MimeType.ofVideo(), false)
                .countable(true)
                .capture(false)
                .maxSelectable(1)
                .restrictOrientation(1)
                .thumbnailScale(0.85f)
                .imageEngine(new com.zhihu.matisse.engine.impl.PicassoEngine())
                .forResult(requestCode);
    }

    /**
     * Same as the Activity overload, but the picker result is delivered to the fragment.
     */
    public static void selectVideo(Fragment activity, int requestCode) {
        com.zhihu.matisse.Matisse.from(activity)
                .choose(MimeType.ofVideo(), false)
                .countable(true)
                .capture(false)
                .maxSelectable(1)
                .restrictOrientation(1)
                .thumbnailScale(0.85f)
                .imageEngine(new com.zhihu.matisse.engine.impl.PicassoEngine())
                .forResult(requestCode);
    }

    /**
     * limitSize becomes Matisse's maximum selectable count; the Fragment overload below does the
     * same.
     */
    public static void selectMultiVideo(Activity activity, int requestCode, int limitSize) {
        com.zhihu.matisse.Matisse.from(activity)
                .choose(MimeType.ofVideo(), false)
                .countable(true)
                .capture(false)
                .maxSelectable(limitSize)
                .restrictOrientation(1)
                .thumbnailScale(0.85f)
                .imageEngine(new com.zhihu.matisse.engine.impl.PicassoEngine())
                .forResult(requestCode);
    }

    public static void selectMultiVideo(Fragment activity, int requestCode, int limitSize) {
        com.zhihu.matisse.Matisse.from(activity)
                .choose(MimeType.ofVideo(), false)
                .countable(true)
                .capture(false)
                .maxSelectable(limitSize)
                .restrictOrientation(1)
                .thumbnailScale(0.85f)
                .imageEngine(new com.zhihu.matisse.engine.impl.PicassoEngine())
                .forResult(requestCode);
    }

    /**
     * Returns selectedPaths itself, not a copy, when the type extra matches the decoded value;
     * otherwise returns Matisse's path list read from the same intent.
     */
    public static List<String> obtainList(Intent data) {
        String select = data.getStringExtra(StringDecoder.decode(new byte[]{}, new byte[]{}));
        if (StringDecoder.decode(new byte[]{}, new byte[]{}).equals(select)) {
            return selectedPaths;
        } else {
            return com.zhihu.matisse.Matisse.obtainPathResult(data);
        }
    }

    /**
     * Takes only the first path, from selectedPaths or Matisse's result as in obtainList; an empty
     * selection on either branch yields "" rather than null.
     */
    public static String obtainRs(Intent data) {
        String selectType = data.getStringExtra(StringDecoder.decode(new byte[]{}, new byte[]{}));
        if (StringDecoder.decode(new byte[]{}, new byte[]{}).equals(selectType)) {
            if (selectedPaths.size() > 0) {
                return selectedPaths.get(0);
            }
        } else {
            List<String> result = com.zhihu.matisse.Matisse.obtainPathResult(data);
            if (result.size() > 0) {
                return result.get(0);
            }
        }
        return "";
    }

    /**
     * Opens this activity in audio mode; initialAudioPath is handed on to the audio tab's
     * fragment.
     */
    public static void selectAudio(Activity activity, int requestCode, String initialAudioPath) {
        Intent intent = new Intent(APP.context, SelectMediaActivity.class);
        intent.putExtra(StringDecoder.decode(new byte[]{}, new byte[]{}), SELECT_AUDIO);
        intent.putExtra(StringDecoder.decode(new byte[]{}, new byte[]{}), initialAudioPath);
        activity.startActivityForResult(intent, requestCode);

    }

    /**
     * With no path extra, getStringExtra gives null, so the audio fragment is built with a null
     * initial path.
     */
    public static void selectAudio(Activity activity, int requestCode) {
        Intent intent = new Intent(APP.context, SelectMediaActivity.class);
        intent.putExtra(StringDecoder.decode(new byte[]{}, new byte[]{}), SELECT_AUDIO);
        activity.startActivityForResult(intent, requestCode);

    }

    /**
     * The image pickers use the Glide engine, whereas the video pickers use Picasso.
     */
    public static void selectImg(Activity activity, int requestCode) {
        com.zhihu.matisse.Matisse.from(activity)
                .choose(MimeType.ofImage(), false)
                .countable(true)
                .capture(false)
                .maxSelectable(1)
                .restrictOrientation(1)
                .thumbnailScale(0.85f)
                .imageEngine(new com.zhihu.matisse.engine.impl.GlideEngine())
                .forResult(requestCode);
    }

    public static void selectMultiImg(Activity activity, int requestCode, int maxSelectable) {
        com.zhihu.matisse.Matisse.from(activity)
                .choose(MimeType.ofImage(), false)
                .countable(true)
                .capture(false)
                .maxSelectable(maxSelectable)
                .restrictOrientation(1)
                .thumbnailScale(0.85f)
                .imageEngine(new com.zhihu.matisse.engine.impl.GlideEngine())
                .forResult(requestCode);
    }

    @Override
    public void handleIntent(Intent intent) {
        // Clearing first keeps paths chosen in an earlier session out of this one's result.
        selectedPaths.clear();
        mediaType = getIntent().getIntExtra(StringDecoder.decode(new byte[]{}, new byte[]{}), SELECT_VIDEO);
        selectLimited = getIntent().getBooleanExtra(StringDecoder.decode(new byte[]{}, new byte[]{}), true);
        initialAudioPath = getIntent().getStringExtra(StringDecoder.decode(new byte[]{}, new byte[]{}));
    }

    @Override
    public void initView() {
        titleView = findViewById(R.id.title);
        selectedAlbumView = findViewById(R.id.selected_album);
        selectedAlbumView.setVisibility(View.GONE);
        // Only video mode shows the album selector; a type matching no case leaves the title unset
        // and the selector hidden.
        switch (mediaType) {
            case SELECT_AUDIO_OR_VIDEO:
                titleView.setText(StringDecoder.decode(new byte[]{}, new byte[]{}));
                break;
            case SELECT_AUDIO:
                titleView.setText(StringDecoder.decode(new byte[]{}, new byte[]{}));
                break;
            case SELECT_IMG:
                titleView.setText(StringDecoder.decode(new byte[]{}, new byte[]{}));
                break;
            case SELECT_VIDEO:
                titleView.setText(StringDecoder.decode(new byte[]{}, new byte[]{}));
                selectedAlbumView.setVisibility(View.VISIBLE);
                break;
        }

        // Example: SELECT_AUDIO_OR_VIDEO yields the tabs audio, video, file (three pages), while
        // SELECT_IMG yields image, file.
        List<Fragment> fragments = new ArrayList<>();
        List<String> titles = new ArrayList<>();
        if (mediaType == SELECT_VIDEO) {
            fragments.add(SelectVideoFragment.newInstance(0));
            titles.add(StringDecoder.decode(new byte[]{}, new byte[]{}));
        } else if (mediaType == SELECT_AUDIO) {
            fragments.add(SelectAudioFragment.newInstance(initialAudioPath));
            titles.add(StringDecoder.decode(new byte[]{}, new byte[]{}));
        } else if (mediaType == SELECT_IMG) {
            fragments.add(SelectImgFragment.newInstance(0));
            titles.add(StringDecoder.decode(new byte[]{}, new byte[]{}));
        } else if (mediaType == SELECT_AUDIO_OR_VIDEO) {
            fragments.add(SelectAudioFragment.newInstance(initialAudioPath));
            titles.add(StringDecoder.decode(new byte[]{}, new byte[]{}));
            fragments.add(SelectVideoFragment.newInstance(0));
            titles.add(StringDecoder.decode(new byte[]{}, new byte[]{}));
        }
        // The file browser page is always the last tab.
        fragments.add(SelectFileFragment.newInstance(0));
        titles.add(StringDecoder.decode(new byte[]{}, new byte[]{}));
        pagerAdapter = new SectionsPagerAdapter(this, getSupportFragmentManager(), fragments, titles);
        viewPager = findViewById(R.id.view_pager);
        viewPager.setAdapter(pagerAdapter);
        // A limit equal to the page count keeps every tab's fragment alive, so switching tabs does
        // not rebuild them.
        viewPager.setOffscreenPageLimit(titles.size());
        TabLayout tabs = findViewById(R.id.tabs);
        tabs.setupWithViewPager(viewPager);
    }


    public List<String> getSelectList() {
        return selectedPaths;
    }

    // Toggles the path in the selection; in limited mode only one path may be selected.
    public boolean handleSelect(String path) {
        // Example: limited mode with "a" chosen: tapping "b" shows a toast and returns false, and
        // tapping "a" again removes it; unlimited mode keeps adding paths. True means the list
        // changed.
        if (selectedPaths.size() > 0) {
            if (selectLimited && !selectedPaths.contains(path)) {
                UiUtils.showLongToast(StringDecoder.decode(new byte[]{}, new byte[]{}));
                return false;
            }
        }
        if (selectedPaths.contains(path)) {
            selectedPaths.remove(path);
        } else {
            selectedPaths.add(path);
        }
        return true;
    }

    @Override
    public void initListener() {
        findViewById(R.id.okBtn).setOnClickListener(this::onOkClicked);
        findViewById(R.id.backIv).setOnClickListener(this::onBackClicked);
        selectedAlbumView.setOnClickListener(this::showAlbumDialog);
    }

    @Override
    public void onBackPressed() {
        // On the file page, let the file browser go up a level before leaving.
        if (viewPager.getCurrentItem() == pagerAdapter.getCount() - 1) {
            // Assumes the file page is the adapter's last page, as initView builds it; the
            // activity closes only when goBack returns false.
            if (!pagerAdapter.findFileFragment().goBack()) {
                super.onBackPressed();
            }
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void initData() {

    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_select_media;
    }

    @Override
    public BasePresenter createPresenter() {
        return null;
    }

    private void showAlbumDialog(View view){
        View contentView = getLayoutInflater().inflate(R.layout.activity_list, null);
        RecyclerView recyclerView = contentView.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        // Rows come from SelectVideoFragment's static albumEntries, so the dialog lists whatever
        // albums that fragment has already filled in.
        BaseQuickAdapter adapter = new BaseQuickAdapter<JSONObject, BaseViewHolder>(R.layout.item_select_album, SelectVideoFragment.albumEntries) {
            @Override
            public void convert(BaseViewHolder holder, JSONObject jsonObject) {
                ImageView imageView = holder.getView(R.id.icon);
                String imageSource = jsonObject.optString(StringDecoder.decode(new byte[]{}, new byte[]{}));
                String fallbackSource = jsonObject.optString(StringDecoder.decode(new byte[]{}, new byte[]{}));
                // Loads the first field as the thumbnail and falls back to the second only when
                // the first is empty.
                if (!TextUtils.isEmpty(imageSource)) {
                    Glide.with(APP.context).load(imageSource).centerCrop().into(imageView);
                } else {
                    Glide.with(APP.context).load(fallbackSource).centerCrop().into(imageView);
                }
                holder.setText(R.id.nameTv, jsonObject.optString(StringDecoder.decode(new byte[]{}, new byte[]{})));
                holder.setText(R.id.sizeTv, jsonObject.optString(StringDecoder.decode(new byte[]{}, new byte[]{})));
            }
        };
        recyclerView.setAdapter(adapter);
        AlertDialog alertDialog = new AlertDialog.Builder(this)
                .setView(contentView)
                .show();
        // The listener captures the shown dialog so that a row click can dismiss it.
        adapter.setOnItemClickListener((adapter1, view1, position) -> {
            onAlbumItemClick(adapter, alertDialog, adapter1, view1, position);
        });
    }
}

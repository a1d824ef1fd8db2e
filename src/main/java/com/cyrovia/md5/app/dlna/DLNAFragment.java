/*
 * Top pane of the casting screen, where four cards send audio, images, a video or a typed link to
 * the selected DLNA device. Each card first checks that DeviceManager has a selected device, then
 * opens a picker (AudioListActivity or the Matisse gallery) or a URL dialog. Picker results come
 * back through onActivityResult, keyed by the request codes below, where they become a cling Item
 * handed to CastManager before MediaPlayActivity is opened. Three static helpers read the app's
 * own package information and take no part in the casting flow.
 */
package com.cyrovia.md5.app.dlna;

import app.mvp.BasePresenter;
import app.StringDecoder;
import app.util2.UiUtils;
import lib.dlna.cast.content.ContentItemFactory;
import lib.dlna.cast.entity.MediaItem;
import lib.dlna.cast.manager.DeviceManager;
import lib.dlna.cast.manager.CastManager;
import com.zhihu.matisse.Matisse;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.qunxun.baselib.base.BaseFragment;
import com.cyrovia.md5.APP;
import com.cyrovia.md5.app.AudioListActivity;
import com.szn.xmt.R;
import com.zhihu.matisse.MimeType;

import java.util.ArrayList;
import java.util.List;

import org.fourthline.cling.support.model.item.Item;

public class DLNAFragment extends BaseFragment {
    private static final String TAG = StringDecoder.decode(new byte[]{},
            new byte[]{});

    /**
     * Request codes passed to the pickers; onActivityResult compares against them to tell which
     * picker returned.
     */
    private int SELECT_IMAGE = 100;
    private int SELECT_Audio = 200;
    private int SELECT_Video = 300;

    public static String getAllActivity() {
        StringBuilder buffer = new StringBuilder();
        try {
            // Queries this app's own package with GET_ACTIVITIES so the activities array is
            // filled; each class name is followed by a decoded string. If the lookup fails, the
            // trace is printed and the empty builder's text is returned.
            PackageInfo pi = APP.context.getPackageManager().getPackageInfo(APP.context.getPackageName(), PackageManager.GET_ACTIVITIES);
            ActivityInfo[] aList = pi.activities;
            for (ActivityInfo ai : aList) {
                buffer.append(ai.name);
                buffer.append(StringDecoder.decode(new byte[]{}, new byte[]{}));
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return buffer.toString();
    }

    public static String getAllProvider() {
        StringBuilder buffer = new StringBuilder();
        try {
            // Same pattern as getAllActivity, but GET_PROVIDERS fills the providers array with the
            // declared content providers.
            PackageInfo pi = APP.context.getPackageManager().getPackageInfo(APP.context.getPackageName(),
                    PackageManager.GET_PROVIDERS);
            ProviderInfo[] pList = pi.providers;
            for (ProviderInfo pi2 : pList) {
                buffer.append(pi2.name);
                buffer.append(StringDecoder.decode(new byte[]{}, new byte[]{}));
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return buffer.toString();
    }


    public static String getAppName() {
        StringBuilder buffer = new StringBuilder();
        try {
            ApplicationInfo ai = APP.context.getPackageManager().getApplicationInfo(
                    APP.context.getPackageName(), PackageManager.GET_META_DATA
            );
            // loadLabel resolves the application's label through the package manager; on a failed
            // lookup an empty string is returned.
            buffer.append(ai.loadLabel(APP.context.getPackageManager()));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return buffer.toString();
    }

    @Override
    public void initView() {

    }

    @Override
    public void initData() {

    }

    @Override
    public void initListener() {
        mRootView.findViewById(R.id.textCv).setOnClickListener((View v) ->
        {
            // Every card repeats this guard, so no picker or dialog opens until a device has been
            // chosen in the device list.
            if (DeviceManager.getInstance().getSelectedDevice() == null) {
                UiUtils.showLongToast(StringDecoder.decode(new byte[]{}, new byte[]{}));
                return;
            }

            Bundle b = new Bundle();
            b.putString(StringDecoder.decode(new byte[]{}, new byte[]{}),
                    getString(R.string.select_audio));
            // The audio picker hands its choice back through the static
            // AudioListActivity.selectItem, which is read in onActivityResult under SELECT_Audio.
            startActivityForResult(AudioListActivity.class, b, SELECT_Audio);
        });
        mRootView.findViewById(R.id.picCv).setOnClickListener((View v) ->
        {
            if (DeviceManager.getInstance().getSelectedDevice() == null) {
                UiUtils.showLongToast(StringDecoder.decode(new byte[]{}, new byte[]{}));
                return;
            }
            selectFile(v);
        });
        mRootView.findViewById(R.id.videoCv).setOnClickListener((View v) ->
        {
            if (DeviceManager.getInstance().getSelectedDevice() == null) {
                UiUtils.showLongToast(StringDecoder.decode(new byte[]{}, new byte[]{}));
                return;
            }

            // Video picker limited to one selection, so the result list holds at most one path.
            Matisse.from(DLNAFragment.this)
                    .choose(MimeType.ofVideo(), false)
                    .countable(true).capture(false).maxSelectable(1).restrictOrientation(1).thumbnailScale(0.85f)
                    .imageEngine(new com.zhihu.matisse.engine.impl.PicassoEngine())
                    .forResult(SELECT_Video);
        });
        mRootView.findViewById(R.id.linkCv).setOnClickListener((View v) ->
        {
            if (DeviceManager.getInstance().getSelectedDevice() == null) {
                UiUtils.showLongToast(StringDecoder.decode(new byte[]{}, new byte[]{}));
                return;
            }
            this.showHttpInput(v);
        });

    }

    @Override
    public boolean useEventBus() {
        return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Logs request code, result code and intent before any branch runs.
        Log.d(TAG, StringDecoder.decode(new byte[]{}, new byte[]{}) + requestCode + StringDecoder.decode(new byte[]{}, new byte[]{}) + resultCode + StringDecoder.decode(new byte[]{}, new byte[]{}) + data + StringDecoder.decode(new byte[]{}, new byte[]{}));
        try {
            // Only RESULT_OK is handled; a cancelled picker falls through every branch and nothing
            // is cast.
            if (requestCode == SELECT_IMAGE && resultCode == Activity.RESULT_OK) {
                List<String> mSelected = Matisse.obtainPathResult(data);
                if (mSelected.size() > 0) {
                    // Up to 999 image paths can come back, but only the first built item is set on
                    // CastManager.
                    ArrayList<Item> items = new ContentItemFactory(getActivity()).buildImageItems(mSelected);
                    if (items != null) {
                        CastManager.getInstance().setItem(items.get(0));
                    }
                    MediaPlayActivity.startSelf(getActivity());
                }
            } else if (requestCode == SELECT_Audio && resultCode == Activity.RESULT_OK) {
                // The player is opened even when selectItem is null; in that case CastManager's
                // item is not changed here.
                if (AudioListActivity.selectItem != null) {
                    CastManager.getInstance().setItem(AudioListActivity.selectItem);
                }
                MediaPlayActivity.startSelf(getActivity());
            } else if (requestCode == SELECT_Video && resultCode == Activity.RESULT_OK) {
                List<String> mSelected = Matisse.obtainPathResult(data);
                if (mSelected.size() > 0) {
                    // Same as the image branch but built as video items; with maxSelectable(1) the
                    // first item is the only one.
                    ArrayList<Item> items = new ContentItemFactory(getActivity()).buildVideoItems(mSelected);
                    if (items != null) {
                        CastManager.getInstance().setItem(items.get(0));
                    }
                    MediaPlayActivity.startSelf(getActivity());
                }
            }
        } catch (Exception e) {
            // Any failure while reading the result, building items or casting is printed instead
            // of crashing the fragment.
            e.printStackTrace();
        }
    }

    private void selectFile(View v) {
        // Image picker allowing many selections; results arrive under SELECT_IMAGE.
        Matisse.from(DLNAFragment.this)
                .choose(MimeType.ofImage(), false)
                .countable(true).capture(false).maxSelectable(999).restrictOrientation(1).thumbnailScale(0.85f)
                .imageEngine(new com.zhihu.matisse.engine.impl.PicassoEngine())
                .forResult(SELECT_IMAGE);
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_dlna_top;
    }

    @Override
    public BasePresenter createPresenter() {
        return null;
    }

    private void showHttpInput(View v) {
        // Inflated without a parent because AlertDialog.setView supplies the container.
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.layout_http_input, null);
        EditText editText = view.findViewById(R.id.et);

        new AlertDialog.Builder(getActivity())
                .setTitle(StringDecoder.decode(new byte[]{}, new byte[]{}))
                .setView(view)
                .setPositiveButton(android.R.string.ok, (dialog, whichButton) -> {
                    String input = editText.getText().toString().trim();
                    // Input is trimmed, then rejected with a toast when empty or not matching the
                    // decoded pattern; returning here still lets the dialog close, since
                    // AlertDialog buttons dismiss it.
                    if (TextUtils.isEmpty(input) || !input.matches(StringDecoder.decode(new byte[]{}, new byte[]{}))) {
                        UiUtils.showLongToast(StringDecoder.decode(new byte[]{}, new byte[]{}));
                        return;
                    }
                    final String dlnaStr = getResources().getString(R.string.app_name);
                    final String pn = StringDecoder.decode(new byte[]{}, new byte[]{});

                    // Unlike the picker paths, a link goes in as a MediaItem through setMediaItem,
                    // using the app name for two fields and the typed text as the last argument.
                    MediaItem mediaItem = new MediaItem(dlnaStr, pn, dlnaStr, 107362668l, "", "", input);
                    CastManager.getInstance().setMediaItem(mediaItem);
                    MediaPlayActivity.startSelf(getActivity());

                })
                .setNegativeButton(android.R.string.cancel, null).show();
    }
}

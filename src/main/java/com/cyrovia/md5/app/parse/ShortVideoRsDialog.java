/*
 * Bottom-sheet dialog that lists the video links parsed from a short-video page, lets the user
 * pick one, and then opens, copies, plays or downloads it. newInstance puts an SvInfo into the
 * arguments. onCreateView then calls readArguments, initViews and initListener in that order,
 * because the list, the title and the checkbox must exist before the adapter and the listeners use
 * them. selectedIndex and currentLink hold the shared selection: the adapter reads the index to
 * draw the check mark, and each action button reads currentLink. Download saves into the public
 * Downloads folder through FileDownloader and reports progress, success and failure with a loading
 * dialog and toasts.
 */
package com.cyrovia.md5.app.parse;

import app.util.DigestUtils;
import app.StringDecoder;
import app.cache.DownloadLauncher;
import app.cache.store.CacheStore;
import app.cache.store.JsonRecordStore;
import app.cache.store.model.CacheItem;
import app.cache.result.FileHolder;
import app.activity.ActivityStack;
import app.util2.UiUtils;
import app.util2.CommonUtils;
import app.util2.FileDownloader;
import app.util2.AppSignature;
import app.util2.LoadingDialog;
import app.files.PlayerLauncher;
import io.reactivex.Observable;
import org.greenrobot.eventbus.EventBus;

import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.graphics.Color;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CheckedTextView;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import io.reactivex.android.schedulers.AndroidSchedulers;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.cyrovia.md5.APP;
import com.cyrovia.md5.app.ParseVideoActivity;
import com.cyrovia.md5.app.parse.shortvideo.plat.SvInfo;
import com.cyrovia.md5.model.dao.entity.VideoInfo;
import com.qunxun.baselib.utils.LinearItemDecoration;
import com.szn.xmt.R;

import java.io.File;
import java.util.ArrayList;

public class ShortVideoRsDialog extends BottomSheetDialogFragment {

    public static final String TAG = StringDecoder.decode(new byte[]{}, new byte[]{});
    /**
     * Rows shown in the list. When arguments are present, readArguments leaves at least one entry,
     * so reading index 0 there is in range.
     */
    public ArrayList<VideoInfo> videoList = new ArrayList<>();
    /**
     * Link of the first row, captured once at load. Unlike currentLink it does not follow the
     * selection, and it is the first field of the CacheItem saved after a download.
     */
    public String initialLink;
    /**
     * Adapter position of the checked row. It starts at 0 to match currentLink starting as the
     * first row's link.
     */
    public int selectedIndex = 0;
    public String currentLink;
    public SvInfo info;
    public String title;
    /**
     * Read from the arguments with default false and passed to buildFileName, where it picks one
     * of two suffixes for digest-based names.
     */
    public boolean useTitleName;
    public TextView titleView;
    public CheckBox checkBox;

    /**
     * This factory stores no boolean, so dialogs created through it read the default false into
     * useTitleName.
     */
    public static ShortVideoRsDialog newInstance(SvInfo svInfo) {
        Bundle args = new Bundle();
        args.putSerializable(StringDecoder.decode(new byte[]{}, new byte[]{}), svInfo);
        ShortVideoRsDialog fragment = new ShortVideoRsDialog();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Observes the message on the main thread, so the toast appears on the UI thread whatever
     * thread calls this. The download callbacks reach it through showToastFor.
     */
    public final void showToastAsync(final String msg) {
        Observable.just(msg)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(s -> UiUtils.showLongToast(s));
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.short_video_parse_rs, container, false);
        // Arguments must be read first: initViews needs title and the filled videoList, and the
        // adapter is built over that list.
        readArguments();
        initViews(rootView);
        // initListener must follow initViews, because it attaches a listener to checkBox, which
        // initViews assigns.
        initListener(rootView);
        return rootView;
    }

    /**
     * Binds each action view to its handler. Open, copy and download dismiss the sheet, play
     * dismisses through shareLink, and the copy icon only copies the title without closing.
     */
    public final void initListener(View rootView) {
        rootView.findViewById(R.id.openTv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openInOtherApp();
            }
        });
        rootView.findViewById(R.id.copyTv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                copyLink();
            }
        });
        rootView.findViewById(R.id.downTv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                download();
            }
        });
        rootView.findViewById(R.id.playTv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onPlayClicked(v);
            }
        });
        rootView.findViewById(R.id.copyIv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onCopyLinkClicked(v);
            }
        });

        // Only a change to checked copies anything; unchecking has no effect.
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                onCheckChanged(buttonView, isChecked);
            }
        });
    }

    /**
     * Dismisses first, then passes the title and the selected link to the player; with no link it
     * only closes the sheet. The empty-string prefix turns a null title into the text "null"
     * instead of passing null.
     */
    public final void shareLink() {
        dismiss();
        if (TextUtils.isEmpty(currentLink)) return;
        PlayerLauncher.playUrl(APP.context, "" + title, currentLink);
    }


    private void onPlayClicked(View view) {
        shareLink();
    }

    /**
     * Copies the dialog title, not the link; a null title is ignored.
     */
    private void onCopyLinkClicked(View view) {
        if (title != null) {
            CommonUtils.copyToClipboard(title);
        }
    }

    /**
     * When checked, cuts the SvInfo title at the first occurrence of a marker string and copies
     * the part before it. A null title, or one without the marker, copies nothing.
     */
    private void onCheckChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            String minTitle = info.getTitle();
            if (minTitle != null && minTitle.contains(StringDecoder.decode(new byte[]{}, new byte[]{}))) {
                minTitle = minTitle.substring(0, minTitle.indexOf(StringDecoder.decode(new byte[]{}, new byte[]{})));
                CommonUtils.copyToClipboard(minTitle);
            }
        }
    }

    /**
     * Fills the title bar, hiding its row when title is empty, and sets up the recycler view with
     * dividers and an adapter over videoList. If videoList is null it shows a toast and binds
     * nothing.
     */
    public final void initViews(View rootView) {
        if (this.videoList == null) {
            UiUtils.showShortToast(StringDecoder.decode(new byte[]{}, new byte[]{}));
            return;
        }
        checkBox = rootView.findViewById(R.id.checkbox);
        titleView = rootView.findViewById(R.id.titleTv);
        if (!TextUtils.isEmpty(title)) {
            titleView.setText(title);
        } else {
            rootView.findViewById(R.id.titleRl).setVisibility(View.GONE);
        }
        RecyclerView recyclerView = rootView.findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // Dividers are 1 unit thick and light gray, padded by the margin8 dimension, with none
        // after the last row.
        recyclerView.addItemDecoration(new LinearItemDecoration.LinearBuilder(getActivity())
                .setPadding(getResources().getDimensionPixelSize(R.dimen.margin8))
                .setDividerSize(1.0F)
                .setColor(Color.LTGRAY)
                .setIncludeLastDivider(false)
                .build());
        final BaseQuickAdapter<VideoInfo, BaseViewHolder> myAdapter = new BaseQuickAdapter<VideoInfo, BaseViewHolder>(R.layout.item_parse_rs, videoList) {
            @Override
            public void convert(BaseViewHolder helper, VideoInfo item) {
                CheckedTextView titleTv = helper.getView(R.id.linkTv);
                titleTv.setText(item.getTitle());
                // A row is checked only when its position equals selectedIndex, so after a refresh
                // only the chosen row shows a check.
                if (ShortVideoRsDialog.getSelectedIndex(ShortVideoRsDialog.this) == helper.getAdapterPosition()) {
                    titleTv.setChecked(true);
                } else {
                    titleTv.setChecked(false);
                }
            }
        };
        myAdapter.setOnItemClickListener((adapter, view, position) -> onItemSelected(myAdapter, adapter, view, position));
        recyclerView.setAdapter(myAdapter);
    }

    /**
     * Records the tapped position and its link. notifyDataSetChanged rebinds every row, so the old
     * check clears and the new one appears. For example, tapping row 2 sets selectedIndex to 2 and
     * currentLink to that row's link, which the later actions use.
     */
    private void onItemSelected(final BaseQuickAdapter<VideoInfo, BaseViewHolder> myAdapter, BaseQuickAdapter<?, ?> adapter, View view, int position) {
        selectedIndex = position;
        myAdapter.notifyDataSetChanged();
        currentLink = myAdapter.getItem(position).getLink();
    }

    /**
     * Builds videoList from the SvInfo argument: its vList when non-empty, otherwise a single
     * VideoInfo built from the video URL for both fields. Without arguments nothing is set and
     * videoList stays empty.
     */
    public final void readArguments() {
        if (getArguments() != null) {
            SvInfo data = (SvInfo) getArguments().getSerializable(StringDecoder.decode(new byte[]{}, new byte[]{}));
            info = data;
            ArrayList<VideoInfo> vList = data.getvList();
            title = info.getTitle();
            if (vList != null && vList.size() > 0) {
                videoList.addAll(vList);
            } else {
                videoList.add(new VideoInfo(info.getVideoUrl(), info.getVideoUrl()));
            }
            // Both links start as the first row's link, so the actions work even if the user never
            // taps a row.
            initialLink = currentLink = videoList.get(0).getLink();
            useTitleName = getArguments().getBoolean(StringDecoder.decode(new byte[]{}, new byte[]{}), false);

        }
    }

    /**
     * Opens a chooser for an intent whose data URI is the selected link. The sheet is dismissed
     * whether or not a link was set.
     */
    public final void openInOtherApp() {
        if (!TextUtils.isEmpty(currentLink)) {
            Intent intent = new Intent(StringDecoder.decode(new byte[]{}, new byte[]{}));
            intent.setData(Uri.parse(currentLink));
            startActivity(Intent.createChooser(intent, StringDecoder.decode(new byte[]{}, new byte[]{})));
        }
        dismiss();
    }

    /**
     * Puts currentLink on the system clipboard and shows a toast. The sheet is dismissed in every
     * case.
     */
    public final void copyLink() {
        if (!TextUtils.isEmpty(currentLink)) {
            ClipboardManager cmb = (ClipboardManager) APP.context.getSystemService(StringDecoder.decode(new byte[]{}, new byte[]{}));
            cmb.setPrimaryClip(ClipData.newPlainText(StringDecoder.decode(new byte[]{}, new byte[]{}), currentLink));
            UiUtils.showShortToast(StringDecoder.decode(new byte[]{}, new byte[]{}));
        }
        dismiss();
    }

    /**
     * Dismisses first. Links matching CommonUtils.isIdentityNumber go to DownloadLauncher; any
     * other link is downloaded here into the public Downloads folder under a name from
     * buildFileName. The non-cancelable loading dialog stays up until the success or failure
     * callback dismisses it.
     */
    public final void download() {
        dismiss();
        if (TextUtils.isEmpty(currentLink)) return;
        if (CommonUtils.isIdentityNumber(currentLink)) {
            DownloadLauncher launcher = new DownloadLauncher(getActivity());
            launcher.dispatch(currentLink, title);
            return;
        }
        File saveFolder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        //文件名
        String fileName = buildFileName(currentLink, useTitleName);
        final File saveFile = new File(saveFolder, StringDecoder.decode(new byte[]{}, new byte[]{}) + fileName);

        final String savePath = saveFile.getAbsolutePath();
        if (TextUtils.isEmpty(currentLink)) {
            UiUtils.showLongToast(StringDecoder.decode(new byte[]{}, new byte[]{}));
            return;
        }
        final ProgressDialog progressDialog = LoadingDialog.showLoadingWithMessage(getActivity(), StringDecoder.decode(new byte[]{}, new byte[]{}));
        progressDialog.setCancelable(false);
        FileDownloader.getInstance().download(currentLink, savePath, new FileDownloader.DownloadCallback() {
            // Time of the last message update. It starts at 0, so the first progress event always
            // updates the message.
            long lastUpdateTime;

            @Override
            public void onSuccess(final File file) {
                AppSignature.trackOne(StringDecoder.decode(new byte[]{}, new byte[]{}), StringDecoder.decode(new byte[]{}, new byte[]{}));
                LoadingDialog.dismissDialog();
                if (JsonRecordStore.isLoggedIn()) {
                    MediaScannerConnection.scanFile(APP.context, new String[]{savePath}, new String[]{}, null);
                }
                if (ActivityStack.getInstance().getActivityOfClass(ParseVideoActivity.class) == null) {
                    if (!TextUtils.isEmpty(ShortVideoRsDialog.getInitialLink(ShortVideoRsDialog.this))) {
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                saveRecord(savePath);
                            }
                        }).start();
                    }

                    ShortVideoRsDialog.showToastFor(ShortVideoRsDialog.this, StringDecoder.decode(new byte[]{}, new byte[]{}));
                } else {
                    EventBus.getDefault().post(new FileHolder(file));
                }
            }

            // Stores initialLink, the saved file path and the title as one CacheItem. The caller
            // runs it on a new thread so the insert stays off the callback's thread.
            private void saveRecord(String url) {
                new CacheStore().insertRecord(new CacheItem(ShortVideoRsDialog.getInitialLink(ShortVideoRsDialog.this), url,
                        ShortVideoRsDialog.getTitle(ShortVideoRsDialog.this)));
            }

            @Override
            public void onFailure() {
                AppSignature.trackOne(StringDecoder.decode(new byte[]{}, new byte[]{}), StringDecoder.decode(new byte[]{}, new byte[]{}));
                ShortVideoRsDialog.showToastFor(ShortVideoRsDialog.this, StringDecoder.decode(new byte[]{}, new byte[]{}));
                LoadingDialog.dismissDialog();
            }

            @Override
            public void onProgress(final int progress) {
                AppSignature.trackOne(StringDecoder.decode(new byte[]{}, new byte[]{}), StringDecoder.decode(new byte[]{}, new byte[]{}) + progress + StringDecoder.decode(new byte[]{}, new byte[]{}));
                if (System.currentTimeMillis() - lastUpdateTime > 1000L) {
                    Observable.just(progress).observeOn(AndroidSchedulers.mainThread())
                            .subscribe(integer -> {
                                try {
                                    progressDialog.setMessage(StringDecoder.decode(new byte[]{}, new byte[]{}) + String.valueOf(integer) + StringDecoder.decode(new byte[]{}, new byte[]{}));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            });
                    lastUpdateTime = System.currentTimeMillis();
                }
            }
        });
    }

    @NonNull
    public final String buildFileName(String url, boolean useTitleName) {
        String fname = url.substring(url.lastIndexOf(StringDecoder.decode(new byte[]{}, new byte[]{})) + 1);
        if (fname.contains(StringDecoder.decode(new byte[]{}, new byte[]{}))) {
            fname = fname.substring(0, fname.indexOf(StringDecoder.decode(new byte[]{}, new byte[]{})));
        }
        if (fname.contains(StringDecoder.decode(new byte[]{}, new byte[]{}))) {
            if (fname.matches(StringDecoder.decode(new byte[]{}, new byte[]{}))) {
                return fname;
            } else {
                return Math.abs(fname.hashCode()) + StringDecoder.decode(new byte[]{}, new byte[]{});
            }
        } else {
            String fileName = DigestUtils.digestHex(currentLink);
            return useTitleName ? fileName + StringDecoder.decode(new byte[]{}, new byte[]{}) : fileName + StringDecoder.decode(new byte[]{}, new byte[]{});
        }
    }

    /**
     * Static accessors that let the adapter and the download callback read the dialog's fields
     * through an explicit instance.
     */
    public static int getSelectedIndex(ShortVideoRsDialog dialog) {
        return dialog.selectedIndex;
    }

    public static String getInitialLink(ShortVideoRsDialog dialog) {
        return dialog.initialLink;
    }

    public static void showToastFor(ShortVideoRsDialog dialog, String s) {
        dialog.showToastAsync(s);
    }

    public static String getTitle(ShortVideoRsDialog dialog) {
        return dialog.title;
    }
}

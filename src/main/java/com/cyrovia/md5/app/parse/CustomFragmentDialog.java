/*
 * Shows a bottom sheet listing the parsed links for one page, lets the user pick one, and acts on
 * the picked link. The fragment arguments supply the links, title, page URL and a file name flag;
 * readArguments must run before setupRecyclerView, which needs them. selectedIndex drives the
 * check mark and selectedLink holds the link that the open, copy, play and download actions use. A
 * download goes to the public Downloads folder with a throttled progress dialog. On success it is
 * either recorded in a CacheStore or announced to ParseVideoActivity through an EventBus
 * FileHolder event.
 */
package com.cyrovia.md5.app.parse;

import app.StringDecoder;
import app.activity.ActivityStack;
import app.cache.DownloadLauncher;
import app.cache.result.FileHolder;
import app.cache.store.CacheStore;
import app.cache.store.model.CacheItem;
import app.files.PlayerLauncher;
import app.util.DigestUtils;
import app.util2.CommonUtils;
import app.util2.FileDownloader;
import app.util2.LoadingDialog;
import app.util2.UiUtils;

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
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.cyrovia.md5.APP;
import com.cyrovia.md5.app.ParseVideoActivity;
import com.qunxun.baselib.utils.LinearItemDecoration;
import com.szn.xmt.R;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.util.ArrayList;

public class CustomFragmentDialog extends BottomSheetDialogFragment {
    public static final String TAG = StringDecoder.decode(new byte[]{}, new byte[]{});
    public ArrayList<String> links;
    public String title;
    /**
     * Starts as the first link and is kept in step with selectedIndex by onItemSelected; every
     * action reads it.
     */
    public String selectedLink;
    /**
     * Zero matches the default of selectedLink being the first link.
     */
    public int selectedIndex = 0;
    public String pageUrl;
    public TextView titleView;
    /**
     * Passed to buildFileName.
     */
    public boolean preferFileName;

    public CustomFragmentDialog() {

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Listeners are still bound when setupRecyclerView returns early on null links; the
        // actions then find selectedLink null and do nothing but dismiss.
        View ret = inflater.inflate(R.layout.dialog_fragment_parse_rs, container, false);
        readArguments();
        setupRecyclerView(ret);
        bindClickListeners(ret);
        return ret;
    }


    public final void bindClickListeners(View ret) {

        ret.findViewById(R.id.openTv).setOnClickListener(v -> openLink());
        ret.findViewById(R.id.copyTv).setOnClickListener(v -> copyLink());
        ret.findViewById(R.id.downTv).setOnClickListener(v -> downloadFile());
        // The play button calls shareLink, which plays the selected link.
        ret.findViewById(R.id.playTv).setOnClickListener(v -> onPlayClick(v));
        ret.findViewById(R.id.copyIv).setOnClickListener(v -> onCopyIconClick(v));

    }

    private void onCopyIconClick(View v) {
        if (title != null) {
            CommonUtils.copyToClipboard(title);
        }
    }

    private void onPlayClick(View v) {
        shareLink();
    }

    /**
     * With no links it only shows a toast, leaving the title and the list unbound. Hides the title
     * row when the title is empty.
     */
    public final void setupRecyclerView(View ret) {
        if (links == null) {
            UiUtils.showShortToast(StringDecoder.decode(new byte[]{}, new byte[]{}));
            return;
        }

        titleView = ret.findViewById(R.id.titleTv);
        if (!TextUtils.isEmpty(title)) {
            titleView.setText(title);
        } else {
            ret.findViewById(R.id.titleRl).setVisibility(View.GONE);
        }

        RecyclerView recyclerView = ret.findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.addItemDecoration(new LinearItemDecoration.LinearBuilder(getActivity())
                .setPadding(getResources().getDimensionPixelSize(R.dimen.margin8))
                .setDividerSize(1.0F).setColor(Color.LTGRAY).setIncludeLastDivider(false).build());

        BaseQuickAdapter adapter = new BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_parse_rs, links) {
            @Override
            public void convert(BaseViewHolder helper, String item) {
                CheckedTextView checkedTextView = helper.getView(R.id.linkTv);
                checkedTextView.setText(item);
                int selected = getSelectedIndex();
                // Only the row at selectedIndex is checked; both branches set the state because
                // recycled rows keep their old check.
                if (selected == helper.getAdapterPosition()) {
                    checkedTextView.setChecked(true);
                } else {
                    checkedTextView.setChecked(false);
                }
            }
        };

        adapter.setOnItemClickListener((adapter1, view, position) -> {
            onItemSelected(adapter, adapter1, view, position);
        });

        recyclerView.setAdapter(adapter);
    }

    private void onItemSelected(BaseQuickAdapter adapter, BaseQuickAdapter adapter1, View view, int position) {
        selectedIndex = position;
        // A full refresh is needed so the previously checked row is redrawn as unchecked.
        adapter.notifyDataSetChanged();
        selectedLink = (String) adapter.getItem(position);
    }

    /**
     * Only the links read is guarded against missing arguments; title, pageUrl and preferFileName
     * are read directly, so the dialog must be created with arguments.
     */
    public final void readArguments() {
        if (getArguments() != null) {
            links = getArguments().getStringArrayList(StringDecoder.decode(new byte[]{}, new byte[]{}));
        }
        if (links != null && links.size() > 0) {
            selectedLink = links.get(0);
        }
        title = getArguments().getString(StringDecoder.decode(new byte[]{}, new byte[]{}));
        pageUrl = getArguments().getString(StringDecoder.decode(new byte[]{}, new byte[]{}));
        preferFileName = getArguments().getBoolean(StringDecoder.decode(new byte[]{}, new byte[]{}), false);
    }

    private int getSelectedIndex() {
        return selectedIndex;
    }

    /**
     * 播放链接
     */
    public final void shareLink() {
        // Dismisses before the check, so an empty selection just closes the sheet.
        dismiss();
        if (TextUtils.isEmpty(selectedLink))
            return;

        String inAppText = "" + title;

        PlayerLauncher.playUrl(APP.context, inAppText, selectedLink);
    }

    /**
     * 粘贴到剪切板
     */
    public final void copyLink() {
        if (!TextUtils.isEmpty(selectedLink)) {
            ClipboardManager clipboardManager = ((ClipboardManager) APP.context.getSystemService(StringDecoder.decode(new byte[]{}, new byte[]{})));
            ClipData mClipData = ClipData.newPlainText(StringDecoder.decode(new byte[]{}, new byte[]{}), selectedLink);
            clipboardManager.setPrimaryClip(mClipData);
            UiUtils.showShortToast(StringDecoder.decode(new byte[]{}, new byte[]{}));
        }
        // Closes the sheet whether or not anything was copied.
        dismiss();
    }

    /**
     * Moves the toast onto the main thread, so the download callbacks can call it from any thread.
     */
    public final void showMessageAsync(String msg) {
        Observable.just(msg).observeOn(AndroidSchedulers.mainThread()).subscribe(t -> UiUtils.showLongToast(t));
    }

    /**
     * 下载文件到SD卡
     */
    public final void downloadFile() {
        // A link that CommonUtils.isIdentityNumber accepts is handed with the title to
        // DownloadLauncher; any other link is fetched directly into the public Downloads folder.
        dismiss();
        if (TextUtils.isEmpty(selectedLink))
            return;

        if (CommonUtils.isIdentityNumber(selectedLink)) {
            DownloadLauncher downloadLauncher = new DownloadLauncher(getActivity());
            downloadLauncher.dispatch(selectedLink, title);
            return;
        }

        File rootDirectory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        String fileName = buildFileName(selectedLink, preferFileName);


        String path = new File(rootDirectory, StringDecoder.decode(new byte[]{}, new byte[]{}) + fileName).getAbsolutePath();
        if (TextUtils.isEmpty(selectedLink)) {
            UiUtils.showLongToast(StringDecoder.decode(new byte[]{}, new byte[]{}));
            return;
        }
        ProgressDialog dialog = LoadingDialog.showLoadingWithMessage(getActivity(), StringDecoder.decode(new byte[]{}, new byte[]{}));
        // Not cancelable, so it stays until a success or failure callback dismisses it through
        // LoadingDialog.
        dialog.setCancelable(false);
        FileDownloader.getInstance().download(selectedLink, path, new FileDownloader.DownloadCallback() {
            // Starts at 0, so the first progress report always updates the dialog.
            public long lastProgressTime;

            @Override
            public void onFailure() {
                Log.d(StringDecoder.decode(new byte[]{}, new byte[]{}), StringDecoder.decode(new byte[]{}, new byte[]{}));
                showMessage(StringDecoder.decode(new byte[]{}, new byte[]{}));
                LoadingDialog.dismissDialog();
            }

            @Override
            public void onSuccess(File file) {
                Log.d(StringDecoder.decode(new byte[]{}, new byte[]{}), StringDecoder.decode(new byte[]{}, new byte[]{}));
                LoadingDialog.dismissDialog();
                // Registers the file with the media scanner so gallery and player apps can see it.
                MediaScannerConnection.scanFile(APP.context, new String[]{file.toString()}, null, null);
                // Without ParseVideoActivity on the stack the download is recorded in the cache
                // off the main thread, and only when a page URL exists; otherwise the activity
                // receives the file through a FileHolder event.
                if (ActivityStack.getInstance().getActivityOfClass(ParseVideoActivity.class) == null) {
                    if (!TextUtils.isEmpty(pageUrl)) {
                        new Thread(() -> postResult(path)).start();
                    }
                    showMessage(StringDecoder.decode(new byte[]{}, new byte[]{}));
                } else {
                    EventBus.getDefault().post(new FileHolder(file));
                }

            }

            @Override
            public void onProgress(int progress) {
                Log.d(StringDecoder.decode(new byte[]{}, new byte[]{}), StringDecoder.decode(new byte[]{}, new byte[]{}) + progress + StringDecoder.decode(new byte[]{}, new byte[]{}));
                // Limits dialog updates to about one per second: after an update at time T,
                // reports at T+0.3 s and T+0.8 s are skipped and the one at T+1.4 s is shown.
                if (System.currentTimeMillis() - lastProgressTime > 1000) {
                    Observable.just(progress).observeOn(AndroidSchedulers.mainThread())
                            .subscribe(t -> {
                                try {
                                    dialog.setMessage(StringDecoder.decode(new byte[]{}, new byte[]{}) + String.valueOf(t) + StringDecoder.decode(new byte[]{}, new byte[]{}));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            });
                    lastProgressTime = System.currentTimeMillis();
                }
            }
        });
    }

    /**
     * Called on a fresh thread after a successful download, storing page URL, local path and title
     * as one CacheItem.
     */
    private void postResult(String localPath) {
        CacheStore cacheStore = new CacheStore();
        CacheItem cacheItem = new CacheItem(pageUrl, localPath, title);
        cacheStore.insertRecord(cacheItem);
    }

    @NonNull
    public final String buildFileName(String selectedLink, boolean fileName) {
        String name = selectedLink.substring(selectedLink.lastIndexOf(StringDecoder.decode(new byte[]{}, new byte[]{})) + 1);
        if (name.contains(StringDecoder.decode(new byte[]{}, new byte[]{}))) {
            name = name.substring(0, name.indexOf(StringDecoder.decode(new byte[]{}, new byte[]{})));
        }

        if (name.contains(StringDecoder.decode(new byte[]{}, new byte[]{}))) {
            if (name.matches(StringDecoder.decode(new byte[]{}, new byte[]{}))) {
                return name;
            }
            // Math.abs leaves Integer.MIN_VALUE negative, so a hash of -2147483648 gives a name
            // starting with a minus sign.
            return Math.abs(name.hashCode()) + StringDecoder.decode(new byte[]{}, new byte[]{});
        }

        if (!fileName) {
            return DigestUtils.digestHex(this.selectedLink) + StringDecoder.decode(new byte[]{}, new byte[]{});
        }

        return DigestUtils.digestHex(this.selectedLink) + StringDecoder.decode(new byte[]{}, new byte[]{});
    }

    private void showMessage(String msg) {
        showMessageAsync(msg);
    }

    /**
     * 打开链接
     */
    public final void openLink() {
        // The chooser lets the user pick which app opens the link; the sheet is dismissed either
        // way.
        if (!TextUtils.isEmpty(selectedLink)) {
            Intent intent = new Intent(StringDecoder.decode(new byte[]{}, new byte[]{}));
            intent.setData(Uri.parse(selectedLink));
            startActivity(Intent.createChooser(intent, StringDecoder.decode(new byte[]{}, new byte[]{})));
        }
        dismiss();
    }
}

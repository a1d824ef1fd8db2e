/*
 * Lists recent video files found under a directory path taken from the fragment arguments, in a
 * pull-to-refresh list with play, import, delete and rename actions. Every onResume and every
 * swipe calls loadVideos, which runs scanVideos inside an Observable tied to the fragment
 * lifecycle. scanVideos opens the directory directly or through a stored tree URI, collectVideos
 * gathers matching files, and the list is sorted newest first. onVideosLoaded then copies the
 * result into videoList, the list the adapter was built with. When that list is empty, the view
 * from setupEmptyView shows a hint chosen by title and can offer a button that downloads a file to
 * the external cache and opens it.
 */
package com.cyrovia.md5;

import app.lifecycle.RxLifecycleUtils;
import app.StringDecoder;
import app.vip.VipTrialManager;
import app.cache.DownloadLauncher;
import app.cache.MediaImporter;
import app.util2.UiUtils;
import app.util2.MimeTypeDetector;
import app.util2.AppConstants;
import app.util2.FileHelper;
import app.util2.FileUtils;
import app.util2.LoadingDialog;
import app.util2.ConfigStore;
import app.util2.PrefsStore;
import app.util2.CommonUtils;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.documentfile.provider.DocumentFile;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.qunxun.baselib.utils.SPUtil;
import com.cyrovia.md5.adapter.VideoAdapter;
import com.cyrovia.md5.app.home.ui.notifications.MeFragment;
import com.szn.xmt.R;
import com.trello.rxlifecycle3.components.support.RxFragment;
import com.umeng.analytics.MobclickAgent;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.FileCallBack;

import okhttp3.Call;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

public class PlaceholderFragment extends RxFragment {
    /**
     * Used as the log tag when the directory cannot be read directly in scanVideos.
     */
    public static final String TAG = StringDecoder.decode(new byte[]{}, new byte[]{});
    // 数据集合
    public List<DocumentFile> videoList = new ArrayList<>();
    // 适配器
    public VideoAdapter adapter;
    /**
     * Stays null until onCreateView reads it, which is why setUserVisibleHint checks for null
     * before using it.
     */
    public String filePath;
    public SwipeRefreshLayout refreshLayout;

    /**
     * Android recreates fragments through this public no-argument constructor, so state must come
     * from the arguments bundle set in newInstance.
     */
    public PlaceholderFragment() {
    }

    /**
     * @return A new instance of fragment PlaceholderFragment.
     */
    public static PlaceholderFragment newInstance(String filePath, String title) {
        PlaceholderFragment fragment = new PlaceholderFragment();
        // Arguments survive fragment recreation. These keys must match the ones read back in
        // onCreateView and bindClickListeners.
        Bundle args = new Bundle();
        args.putString(StringDecoder.decode(new byte[]{}, new byte[]{}), filePath);
        args.putString(StringDecoder.decode(new byte[]{}, new byte[]{}), title);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_scan_video, container, false);
        refreshLayout = view.findViewById(R.id.refreshLayout);
        refreshLayout.setColorSchemeResources(android.R.color.holo_red_light, android.R.color.holo_orange_light, android.R.color.holo_green_light);
        // A swipe reruns the full directory scan through loadVideos.
        refreshLayout.setOnRefreshListener(() -> refresh());
        RecyclerView listview = view.findViewById(R.id.listview);
        listview.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
        // Needs arguments from newInstance; if getArguments returned null, this line would throw.
        filePath = getArguments().getString(StringDecoder.decode(new byte[]{}, new byte[]{}));
        String title = getArguments().getString(StringDecoder.decode(new byte[]{}, new byte[]{}));
        adapter = new VideoAdapter(R.layout.item_video, videoList ,title);
        // The empty view depends on the title, so it is built with the adapter before the adapter
        // is attached to the list.
        setupEmptyView(adapter, title);
        DividerItemDecoration decoration = new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL);
        decoration.setDrawable(getResources().getDrawable(R.drawable.divider, null));
        listview.addItemDecoration(decoration);
        listview.setAdapter(adapter);
        // Must run after adapter is assigned above, because bindClickListeners calls methods on
        // adapter.
        bindClickListeners();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
            // Rescans on every resume, so files added or removed while the user was away show up
            // on return.
            loadVideos();
    }

    private void refresh() {
        loadVideos();
    }

    /**
     * Builds the view shown when the adapter has no items, with different hint text, link text and
     * button action for each title. A title that matches none of the inner branches keeps the
     * composed hint, an empty link text and a hidden button.
     */
    public final void setupEmptyView(VideoAdapter adapter, String title) {
        View emptyView = LayoutInflater.from(getActivity()).inflate(R.layout.empty_video_layout, null);
        TextView hintTv = emptyView.findViewById(R.id.hintTv);
        TextView linkTv = emptyView.findViewById(R.id.linkTv);
        TextView downBtn = emptyView.findViewById(R.id.downBtn);
        // For this title, only a plain hint is shown and the link line is hidden.
        if (StringDecoder.decode(new byte[]{}, new byte[]{}).equals(title)) {
            hintTv.setText(StringDecoder.decode(new byte[]{}, new byte[]{}));
            linkTv.setVisibility(View.GONE);
        } else {
            linkTv.setVisibility(View.VISIBLE);
            String hintText = StringDecoder.decode(new byte[]{}, new byte[]{}) + title + StringDecoder.decode(new byte[]{}, new byte[]{});
            // Stays empty unless one of the branches below sets it.
            String linkText = "";
            if (StringDecoder.decode(new byte[]{}, new byte[]{}).equals(title)){
                downBtn.setVisibility(View.VISIBLE);
                downBtn.setOnClickListener(v -> onDownloadClick(v));
                linkText = StringDecoder.decode(new byte[]{}, new byte[]{});
            } else if (getString(R.string.douyin).equals(title)){
                downBtn.setVisibility(View.VISIBLE);
                downBtn.setOnClickListener(v -> onDouyinClick(v));
                linkText = StringDecoder.decode(new byte[]{}, new byte[]{});
            } else if (getString(R.string.douyin_mini).equals(title)){
                downBtn.setVisibility(View.VISIBLE);
                downBtn.setOnClickListener(v -> onDouyinMiniClick(v));
                linkText = StringDecoder.decode(new byte[]{}, new byte[]{});
            } else if (getString(R.string.wx_video).equals(title)){
                // Reads a config value, falling back to a stored preference and then to a default.
                // That value is put into the hint and copied to the clipboard by the button.
                String wxConfigValue = ConfigStore.getConfigValueOrDefault(StringDecoder.decode(new byte[]{}, new byte[]{}),
                        PrefsStore.getPrefString(StringDecoder.decode(new byte[]{}, new byte[]{}),
                        StringDecoder.decode(new byte[]{}, new byte[]{})));
                downBtn.setText(StringDecoder.decode(new byte[]{}, new byte[]{}));
                downBtn.setVisibility(View.VISIBLE);
                downBtn.setOnClickListener(v -> CommonUtils.copyToClipboard("" + wxConfigValue));
                hintText = StringDecoder.decode(new byte[]{}, new byte[]{}) + wxConfigValue + StringDecoder.decode(new byte[]{}, new byte[]{});
            }

            // Runs after every branch, so on Huawei devices with the flag off the button is hidden
            // whichever title matched.
            if (APP.isHuawei && !ConfigStore.isFlagEnabled()){
                downBtn.setVisibility(View.GONE);
            }

            // The hint is parsed as HTML, and LinkMovementMethod lets links in linkTv respond to
            // taps.
            hintTv.setText(Html.fromHtml(hintText));
            linkTv.setText(linkText);
            linkTv.setMovementMethod(LinkMovementMethod.getInstance());
        }
        // The adapter shows this view instead of rows while its data is empty.
        adapter.setEmptyView(emptyView);
    }

    /**
     * Each of these three handlers downloads from a different AppConstants address through
     * downloadAndOpen.
     */
    private void onDownloadClick(View v) {
        downloadAndOpen(AppConstants.schemeText);
    }

    private void onDouyinClick(View v) {
        downloadAndOpen(AppConstants.hostText);
    }

    private void onDouyinMiniClick(View v) {
        downloadAndOpen(AppConstants.portText);
    }

    /**
     * Item taps play a file, child-view taps import it, and long presses ask to delete it. For one
     * argument value, the second long-click assignment replaces the delete prompt with the item
     * menu.
     */
    public final void bindClickListeners() {
        adapter.setOnItemClickListener((adapter, view, position) -> shareItem(adapter, view, position));
        adapter.setOnItemChildClickListener((adapter, view, position) -> onVideoClick(adapter, view, position));
        adapter.setOnItemLongClickListener((adapter, view, position) -> confirmDelete(adapter, view, position));

        if (StringDecoder.decode(new byte[]{}, new byte[]{}).equals(getArguments().getString(StringDecoder.decode(new byte[]{}, new byte[]{})))) {
            adapter.setOnItemLongClickListener((adapter, view, position) -> showItemMenu(adapter, view, position));
        }

    }

    /**
     * Users who are not VIP get the VIP dialog and return early, before the analytics event or the
     * import. The position indexes videoList, which mirrors the adapter data.
     */
    private void onVideoClick(BaseQuickAdapter adapter, View view, int position) {
        VipTrialManager vipTrialManager = new VipTrialManager();
        boolean isVip = vipTrialManager.isVip();
        if (!isVip){
            new DownloadLauncher(getActivity()).showVipDialog(getActivity(), false);
            return;
        }
        MobclickAgent.onEvent(MeFragment.appContext, StringDecoder.decode(new byte[]{}, new byte[]{}));
        DocumentFile file = videoList.get(position);
        new MediaImporter().importFile(file);
    }

    /**
     * Returns true so the long press is consumed and no other handler also receives it.
     */
    private boolean showItemMenu(BaseQuickAdapter adapter, View view, int position) {
        new AlertDialog.Builder(getContext())
                .setItems(new String[] {}, (dialog, which) -> onMenuSelected(position, adapter, dialog, which))
                .show();
        return true;
    }

    /**
     * The chosen index is ignored; any selection opens the rename dialog for the pressed item.
     */
    private void onMenuSelected(int position, BaseQuickAdapter adapter, DialogInterface dialog, int which) {
        showRenameDialog(videoList.get(position), adapter, position);
    }

    /**
     * Deletes every file in the adapter data, then empties the list and redraws it. If an
     * exception stops the loop partway, the files deleted before it stay deleted, but the list is
     * not cleared until the next scan.
     */
    public void deleteAll() {
        try {
            if (adapter != null){
                List<DocumentFile> videoList = adapter.getData();
                for (DocumentFile file : videoList) {
                    file.delete();
                }
                videoList.clear();
                adapter.notifyDataSetChanged();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 展示重命名Dialog
     */
    public void showRenameDialog(DocumentFile file, BaseQuickAdapter adapter, int position) {
        UiUtils.showLongToast(StringDecoder.decode(new byte[]{}, new byte[]{}));
        EditText editText = new EditText(getActivity());
        // The edit box starts with the current file name, so the user edits it rather than
        // retyping it.
        editText.setText(file.getName());
        new AlertDialog.Builder(getActivity())
                .setTitle(StringDecoder.decode(new byte[]{}, new byte[]{}))
                .setView(editText)
                .setPositiveButton(StringDecoder.decode(new byte[]{}, new byte[]{}), (dialog, which) -> renameFile(file, editText, adapter, position, dialog, which))
                .setNegativeButton(StringDecoder.decode(new byte[]{}, new byte[]{}), null)
                .show();
    }

    private void renameFile(DocumentFile file, EditText editText, BaseQuickAdapter adapter, int position, DialogInterface dialog, int which) {
        // The new name is trimmed first. On success, the file's URI is turned into a path for the
        // media scanner, and only this row is redrawn.
        if (file.renameTo(editText.getText().toString().trim())) {
            UiUtils.showShortToast(StringDecoder.decode(new byte[]{}, new byte[]{}));
            scanMedia(FileHelper.replaceStoragePath(file.getUri().toString()).replace(StringDecoder.decode(new byte[]{}, new byte[]{}), ""));
            adapter.notifyItemChanged(position);
        } else {
            UiUtils.showShortToast(StringDecoder.decode(new byte[]{}, new byte[]{}));
        }
    }

    /**
     * 通知系统媒体库更新
     * @param path      需要更新的文件path
     */
    public final void scanMedia(String path) {
        // An empty MIME type array and a null callback mean the scan is requested with no type
        // hints and no completion notice.
        MediaScannerConnection.scanFile(MeFragment.appContext, new String[] { path }, new String[] {}, null);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // 华为机且开关未开启时直接返回
        if (APP.isHuawei && !ConfigStore.isFlagEnabled())
            return;
        // Only acts when the tab becomes visible and filePath contains one of two fragments. The
        // cast requires the host activity to be ScanVideoActivity.
        if (isVisibleToUser && filePath != null && (filePath.contains(
                StringDecoder.decode(new byte[]{}, new byte[]{})) || filePath.contains(StringDecoder.decode(new byte[]{}, new byte[]{})))) {
            UiUtils.showLongToast(StringDecoder.decode(new byte[]{}, new byte[]{}));
            ((ScanVideoActivity) getActivity()).checkRoot();
        }
    }

    /**
     * A plain tap logs an analytics event and plays the file through FileHelper.
     */
    private void shareItem(BaseQuickAdapter adapter, View view, int position) {
        MobclickAgent.onEvent(MeFragment.appContext, StringDecoder.decode(new byte[]{}, new byte[]{}));
        DocumentFile file = videoList.get(position);
        FileHelper.playVideo(file);
    }

    /**
     * Returns true to consume the long press. The delete runs only from the positive button.
     */
    private boolean confirmDelete(BaseQuickAdapter adapter, View view, int position) {
        new AlertDialog.Builder(getActivity())
                .setTitle(StringDecoder.decode(new byte[]{}, new byte[]{}))
                .setMessage(StringDecoder.decode(new byte[]{}, new byte[]{}))
                .setPositiveButton(StringDecoder.decode(new byte[]{}, new byte[]{}), (dialog, which) -> deleteItem(position, dialog, which))
                .setNegativeButton(StringDecoder.decode(new byte[]{}, new byte[]{}), null)
                .show();
        return true;
    }

    /**
     * Removes the file from storage and then the row from the adapter. An exception is printed and
     * leaves the row in place.
     */
    private void deleteItem(int position, DialogInterface dialog, int which) {
        try {
            DocumentFile file = videoList.get(position);
            file.delete();
            adapter.remove(position);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void addVideoIfValid(DocumentFile file, List<DocumentFile> result) {
        // Keeps files larger than 512000 bytes and modified within the last 86400000 ms, that is
        // 24 hours, excluding two name suffixes. For example, a 600 KB file changed two hours ago
        // passes this check, while a 400 KB file does not.
        if (file.length() > 500 * 1024 && file.lastModified() + 24 * 3600 * 1000 > System.currentTimeMillis()
                && !file.getName().endsWith(StringDecoder.decode(new byte[]{}, new byte[]{}))
                && !file.getName().endsWith(StringDecoder.decode(new byte[]{}, new byte[]{}))) {
            try {
                // After that, a name ending in a third suffix is accepted at once; otherwise the
                // file's content must give a non-empty MIME type. Any stream or detection error
                // leaves the file out.
                if (file.getName().endsWith(StringDecoder.decode(new byte[]{}, new byte[]{}))
                        || !TextUtils.isEmpty(MimeTypeDetector.detectMimeType(MeFragment.appContext.getContentResolver().openInputStream(file.getUri())))) {
                    result.add(file);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Shows a toast, then opens the cached file if FileUtils accepts it; otherwise it downloads
     * the file with a progress dialog and opens it when the download ends.
     */
    public final void downloadAndOpen(String scheme) {
        UiUtils.showLongToast(StringDecoder.decode(new byte[]{}, new byte[]{}));

        try {
            // 读取本地缓存
            String path = MeFragment.appContext.getExternalCacheDir().getPath();
            // The cache name is the absolute hash of the address plus a suffix, the same name the
            // download below writes to, so a finished download is found next time. Math.abs of
            // Integer.MIN_VALUE stays negative, which only adds a minus sign to the name.
            File file = new File(path, Math.abs(scheme.hashCode()) + StringDecoder.decode(new byte[]{}, new byte[]{}));
            if (FileUtils.isValidApk(file)){
                FileUtils.openFile(getActivity(), file);
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


        String path = MeFragment.appContext.getExternalCacheDir().getPath();
        ProgressDialog progrossdialog = LoadingDialog.showLoadingWithMessage(getActivity(), StringDecoder.decode(new byte[]{}, new byte[]{}));
        //添加任务
        OkHttpUtils.get().url(scheme).build()
                .execute(new FileCallBack(path, Math.abs(scheme.hashCode()) + StringDecoder.decode(new byte[]{}, new byte[]{})) {
            @Override
            public void inProgress(float progress, long total, int id) {
                super.inProgress(progress, total, id);
                // progress is a fraction, so 0.457 becomes 45 after multiplying by 100 and
                // truncating to int.
                progrossdialog.setMessage(StringDecoder.decode(new byte[]{}, new byte[]{}) + (int)(progress*100) + StringDecoder.decode(new byte[]{}, new byte[]{}));
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                // A failed download only closes the dialog; no message is shown.
                LoadingDialog.dismissDialog();
            }

            @Override
            public void onResponse(File response, int id) {
                LoadingDialog.dismissDialog();
                // The fragment may have been detached while downloading, so the file is opened
                // only if an activity is still attached.
                if (response != null && response.exists() && getActivity() != null){
                    File file = response;
                    FileUtils.openFile(getActivity(), file);
                }
            }
        });
    }


    /**
     * Turns on the refresh spinner and subscribes to the scan. The lifecycle transformer stops
     * results from reaching a fragment whose lifecycle has ended, and errors are only printed.
     */
    public final void loadVideos() {
        refreshLayout.setRefreshing(true);
        Observable.<List<DocumentFile>>create(
                emitter -> scanVideos(emitter))
                .compose(
                RxLifecycleUtils.lifecycleTransformer(this))
                .subscribe(
                        list -> onVideosLoaded(list), e -> e.printStackTrace());
    }

    private void scanVideos(ObservableEmitter<List<DocumentFile>> emitter) throws Exception {
        List<DocumentFile> videoList = new ArrayList<>();
        // The first attempt resolves filePath against a fixed root as a plain file.
        DocumentFile file = DocumentFile.fromFile(new File(StringDecoder.decode(new byte[]{}, new byte[]{}), filePath));

        // If that fails, the code starts from the tree URI saved in SPUtil and walks down one
        // findFile call per path segment. Empty segments, such as the one before a leading
        // separator, are skipped. Once a segment is missing, file is null, later segments are
        // skipped, and collectVideos returns nothing.
        if (!file.canRead()) {
            Log.i(TAG, StringDecoder.decode(new byte[]{}, new byte[]{}) + filePath);
            // 无法直接读取时，通过已授权的目录树逐级查找
            String uriStr = (String)SPUtil.get(StringDecoder.decode(new byte[]{}, new byte[]{}), "");
            file = DocumentFile.fromTreeUri(MeFragment.appContext, Uri.parse(uriStr));

            String targetUri = filePath.replace(StringDecoder.decode(new byte[]{}, new byte[]{}), "");
            byte[] patterns = new byte[1];
            patterns[0] = 0x12;
            for (String item : targetUri.split(StringDecoder.decode(patterns, new byte[]{}))) {
                if (!TextUtils.isEmpty(item) && file != null) {
                    file = file.findFile(item);
                }
            }
        }

        collectVideos(file, videoList);


        // Sorts newest first. With o1 modified at 2000 and o2 at 1000, the comparator returns -1,
        // so o1 comes first.
        Collections.sort(videoList, (o1, o2) -> {
            if (o1.lastModified() < o2.lastModified()) {
                return 1;
            } else if (o1.lastModified() > o2.lastModified()) {
                return -1;
            } else {
                return 0;
            }
        });

        // The scan emits exactly one list, then completes.
        emitter.onNext(videoList);
        emitter.onComplete();
    }

    /**
     * Replaces the shared list's contents. The spinner is turned off only when the adapter exists.
     */
    private void onVideosLoaded(List<DocumentFile> videoList) throws Exception {
        if (videoList != null) {
            PlaceholderFragment.this.videoList.clear();
            PlaceholderFragment.this.videoList.addAll(videoList);
            if (adapter != null) {
                adapter.notifyDataSetChanged();
                refreshLayout.setRefreshing(false);
            }
        }
    }

    /**
     * Uses one of two strategies, chosen by whether the root path contains a marker. With the
     * marker, it follows a fixed layout: a named child, then its 32-character subfolders, then two
     * more named levels, adding files whose names start with a prefix. These files skip
     * addVideoIfValid, so neither the size limit nor the age limit applies. Without the marker, it
     * walks the whole tree.
     */
    public final void collectVideos(DocumentFile rootFile, List<DocumentFile> videoList) {
        if (rootFile == null || !rootFile.exists())
        {
            return;
        }

        Queue<DocumentFile> queue = new LinkedList<>();
        queue.add(rootFile);
        if (rootFile.getUri().getPath().contains(StringDecoder.decode(new byte[]{}, new byte[]{}))) {
            List<DocumentFile> fileList = new ArrayList<>();
            DocumentFile[] children = rootFile.findFile(StringDecoder.decode(new byte[]{}, new byte[]{})).listFiles();
            if (children != null) {
                // 只保留名称长度为32的子目录
                for (DocumentFile file : children) {
                    // Only children whose names are exactly 32 characters long are searched
                    // further.
                    if (file.getName().length() == 32) {
                        fileList.add(file);
                    }
                }
            }

            for (DocumentFile file : fileList) {
                if (file == null) {
                    continue;
                }
                DocumentFile subDir = file.findFile(StringDecoder.decode(new byte[]{}, new byte[]{}));
                if (subDir == null) {
                    continue;
                }

                DocumentFile targetDir = subDir.findFile(StringDecoder.decode(new byte[]{}, new byte[]{}));
                if (targetDir != null && targetDir.exists()) {
                    for (DocumentFile f : targetDir.listFiles()) {
                        if (f.isFile() && f.getName().startsWith(StringDecoder.decode(new byte[]{}, new byte[]{})))
                        {
                            videoList.add(f);
                        }
                    }
                }
            }

        } else {
            // 广度优先遍历目录
            while (queue.size() > 0) {
                // Breadth-first order: directories go to the back of the queue, so shallow files
                // are checked before deeper ones. Order does not matter here because scanVideos
                // sorts the result afterwards.
                DocumentFile file = queue.poll();
                for (DocumentFile f : file.listFiles()) {
                    if (f.isFile()) {
                        addVideoIfValid(f, videoList);
                    } else if (f.isDirectory()) {
                        queue.add(f);
                    }
                }
            }
        }
    }
}

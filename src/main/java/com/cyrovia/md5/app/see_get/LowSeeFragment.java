/*
 * Lists recent video files found under a folder chosen by the source argument, and lets the user
 * play, copy, rename or delete them. onCreateView reads the source and mode arguments, builds a
 * LowVideoAdapter over the shared videoFiles list and wires up the click handlers. onResume and
 * pull-to-refresh both call refreshVideos, which walks the folder inside an Observable, sorts the
 * hits newest first and replaces the contents of videoFiles. The empty view depends on mode and
 * may offer a button that downloads a file to the external cache and opens it. onCreateView must
 * run before refreshVideos, since refreshLayout and source are set there.
 */
package com.cyrovia.md5.app.see_get;

import app.lifecycle.RxLifecycleUtils;
import app.StringDecoder;
import app.util2.UiUtils;
import app.util2.MimeTypeDetector;
import app.util2.AppConstants;
import app.util2.FileUtils;
import app.util2.LoadingDialog;
import app.util2.CommonUtils;
import app.util2.ConfigStore;
import app.util2.PrefsStore;
import app.files.PlayerLauncher;
import com.zhy.http.okhttp.callback.FileCallBack;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.media.MediaScannerConnection;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.cyrovia.md5.APP;
import com.cyrovia.md5.ScanVideoActivity;
import com.cyrovia.md5.fragment.ScanVideoFragment;
import com.szn.xmt.R;
import com.trello.rxlifecycle3.components.support.RxFragment;
import com.umeng.analytics.MobclickAgent;

import okhttp3.Call;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

public class LowSeeFragment extends RxFragment {

    public static final String EMPTY_HINT = StringDecoder.decode(new byte[]{}, new byte[]{});

    /**
     * Backing list handed to the adapter; updateList refills this same object rather than
     * replacing it, and the click handlers index into it by adapter position, so its order must
     * match the rows shown.
     */
    public List<File> videoFiles = new ArrayList<>();
    public LowVideoAdapter adapter;
    public SwipeRefreshLayout refreshLayout;

    /**
     * Folder name read from the arguments in onCreateView and null until then, which is why
     * setUserVisibleHint checks it before use; scanVideoList resolves it under a fixed parent
     * directory.
     */
    public String source;

    /**
     * Stores source and mode in the argument Bundle under two keys; onCreateView and bindListeners
     * read them back with the same decode calls, so the keys here and there must change together.
     */
    public static LowSeeFragment newInstance(String source, String mode) {
        LowSeeFragment fragment = new LowSeeFragment();
        Bundle args = new Bundle();
        args.putString(StringDecoder.decode(new byte[]{}, new byte[]{}), source);
        args.putString(StringDecoder.decode(new byte[]{}, new byte[]{}), mode);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_scan_video, container, false);

        refreshLayout = view.findViewById(R.id.refreshLayout);
        refreshLayout.setColorSchemeResources(android.R.color.holo_red_light, android.R.color.holo_orange_light,
                android.R.color.holo_green_light);
        // Pull-to-refresh reruns the same scan that onResume starts.
        refreshLayout.setOnRefreshListener(() -> onRefresh());

        RecyclerView listview = view.findViewById(R.id.listview);
        LinearLayoutManager manager = new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false);
        listview.setLayoutManager(manager);

        source = getArguments().getString(StringDecoder.decode(new byte[]{}, new byte[]{}));

        String mode = getArguments().getString(StringDecoder.decode(new byte[]{}, new byte[]{}));
        adapter = new LowVideoAdapter(R.layout.item_video, videoFiles, mode);
        // Builds the mode-specific view that the adapter shows while videoFiles is empty.
        showEmptyHint(adapter, mode);
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL);
        dividerItemDecoration.setDrawable(getResources().getDrawable(R.drawable.divider, null));
        listview.addItemDecoration(dividerItemDecoration);
        listview.setAdapter(adapter);
        // The listeners are set on adapter, so this call must stay after the adapter is
        // constructed.
        bindListeners();
        return view;
    }

    /**
     * Tapping a row plays the file, tapping its download button copies it, and a long press asks
     * to delete it. For one argument value the long-press listener is replaced by a menu that
     * leads to rename; because that second setter runs last, delete is then not reachable by long
     * press.
     */
    public final void bindListeners() {
        adapter.setOnItemClickListener((adapter, view, position) -> openFile(adapter, view, position));
        adapter.setOnItemChildClickListener((adapter, view, position) -> playFile(adapter, view, position));
        adapter.setOnItemLongClickListener((adapter, view, position) -> showDeleteDialog(adapter, view, position));
        if (StringDecoder.decode(new byte[]{}, new byte[]{}).equals(getArguments().getString(StringDecoder.decode(new byte[]{}, new byte[]{})))) {
            adapter.setOnItemLongClickListener((adapter, view, position) -> showItemMenu(adapter, view, position));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rescans on every resume, so files created while the screen was away appear.
        refreshVideos();
    }

    /**
     * Any chosen entry opens the rename dialog for the pressed row; returning true tells the
     * adapter the long press was consumed.
     */
    private boolean showItemMenu(final BaseQuickAdapter adapter, final View view, final int position) {
        String[] items = {};
        new AlertDialog.Builder(getContext()).setItems(items, (dialog, which) ->  {
            showRenameDialog(videoFiles.get(position), adapter, position);
        }).show();
        return true;
    }

    /**
     * Pre-fills the field with the current name, extension included; the positive button hands the
     * edited text to renameFile.
     */
    public void showRenameDialog(File file, BaseQuickAdapter adapter, int position) {
        UiUtils.showLongToast(StringDecoder.decode(new byte[]{}, new byte[]{}));
        EditText editText = new EditText(getActivity());
        editText.setText(file.getName());
        new AlertDialog.Builder(getActivity()).setTitle(StringDecoder.decode(new byte[]{}, new byte[]{})).setView(editText).setPositiveButton(StringDecoder.decode(new byte[]{}, new byte[]{}), (dialog, which) ->  {
            renameFile(file, editText, adapter, position, dialog, which);
        }).setNegativeButton(StringDecoder.decode(new byte[]{}, new byte[]{}), null).show();
    }

    /**
     * The new name is trimmed and kept in the same folder. On success the media scanner is told
     * about the new path, the old File is swapped for the new one in videoFiles and only that row
     * is redrawn; on failure the list is left unchanged.
     */
    private void renameFile(File file, EditText editText, BaseQuickAdapter adapter, int position, DialogInterface dialog, int which) {
        File dest = new File(file.getParent(), editText.getText().toString().trim());
        if (file.renameTo(dest)) {
            UiUtils.showShortToast(StringDecoder.decode(new byte[]{}, new byte[]{}));
            scanMedia(dest.getAbsolutePath());
            Collections.replaceAll(videoFiles, file, dest);
            adapter.notifyItemChanged(position);
        } else {
            UiUtils.showShortToast(StringDecoder.decode(new byte[]{}, new byte[]{}));
        }
    }

    /**
     * Returns true so the long press is consumed; deletion itself waits for the positive button.
     */
    private boolean showDeleteDialog(final BaseQuickAdapter adapter, final View view, final int position) {
        new AlertDialog.Builder(getActivity()).setTitle(StringDecoder.decode(new byte[]{}, new byte[]{})).setMessage(StringDecoder.decode(new byte[]{}, new byte[]{})).setPositiveButton(StringDecoder.decode(new byte[]{}, new byte[]{}), (dialog, which) ->  {
            deleteItem(position, dialog, which);
        }).setNegativeButton(StringDecoder.decode(new byte[]{}, new byte[]{}), null).show();
        return true;
    }

    /**
     * Deletes the file first, then removes the row at the same position; an exception, such as a
     * stale position, is logged and leaves the list as it was.
     */
    private void deleteItem(int position, DialogInterface dialog, int which) {
        try {
            videoFiles.get(position).delete();
            adapter.remove(position);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Records an analytics event, then passes the file name as the title and the absolute path to
     * the player.
     */
    private void openFile(final BaseQuickAdapter adapter, final View view, final int position) {
        MobclickAgent.onEvent(APP.context, StringDecoder.decode(new byte[]{}, new byte[]{}));
        PlayerLauncher.playUrl(getActivity(), videoFiles.get(position).getName(), videoFiles.get(position).getAbsolutePath());
    }

    /**
     * Reached through the row's download button, which the adapter registers in convert; the file
     * at that position is copied by ScanVideoFragment.
     */
    private void playFile(final BaseQuickAdapter adapter, final View view, final int position) {
        MobclickAgent.onEvent(APP.context, StringDecoder.decode(new byte[]{}, new byte[]{}));
        ScanVideoFragment.copyToDownloads(videoFiles.get(position), getActivity());
    }

    private void onRefresh() {
        refreshVideos();
    }

    /**
     * Shows the spinner, then runs scanVideoList; the lifecycle transformer ties the subscription
     * to this fragment, so updateList is not called after it is torn down.
     */
    public final void refreshVideos() {
        refreshLayout.setRefreshing(true);
        Observable.create(emitter -> scanVideoList(emitter)).compose(RxLifecycleUtils.lifecycleTransformer(this)).subscribe(arrayList -> updateList((List<File>) arrayList), e -> e.printStackTrace());
    }

    /**
     * Refills videoFiles in place so the list object given to the adapter stays the one shown. The
     * spinner is stopped only when the adapter exists; a null list leaves both the data and the
     * spinner untouched.
     */
    private void updateList(List<File> list) throws Exception {
        if (list != null) {
            videoFiles.clear();
            videoFiles.addAll(list);
            if (adapter != null) {
                adapter.notifyDataSetChanged();
                refreshLayout.setRefreshing(false);
            }
        }
    }

    /**
     * Builds the root from a fixed parent plus source, collects matching files, sorts them and
     * emits exactly one list followed by completion.
     */
    private void scanVideoList(ObservableEmitter emitter) throws Exception {
        final List<File> videoList = new ArrayList<>();
        File root = new File(StringDecoder.decode(new byte[]{}, new byte[]{}), source);
        collectVideos(root, videoList);
        // Newest first
        Collections.sort(videoList, (lh, rq) ->  {
            // Returning 1 when lh is older puts it later, so files modified at 2000 and 1000 ms
            // end up in the order 2000, 1000; comparing explicitly avoids the int overflow that
            // subtracting the two longs could cause.
            if (lh.lastModified() < rq.lastModified()) {
                return 1;
            } else if (lh.lastModified() > rq.lastModified()) {
                return -1;
            } else {
                return 0;
            }
        });
        emitter.onNext(videoList);
        emitter.onComplete();
    }

    // Breadth-first walk; for some roots only matching sub-folders are entered
    public final void collectVideos(final File rootFile, final List<File> videos) {
        // A missing root yields an empty list rather than an error.
        if (!rootFile.exists()) {
            return;
        }
        Queue<File> queue = new LinkedList<>();
        queue.add(rootFile);
        String path = rootFile.getPath();

        // The root path decides the walk: one kind of root descends only into sub-folders that
        // pass the pattern checks in visitFilteredFile, while every other root descends into all
        // folders.
        if (path.contains(StringDecoder.decode(new byte[]{}, new byte[]{}))) {
            do {
                // listFiles is used only for its filter callback, which adds videos and queues
                // folders; the filter always answers false, so the returned array is ignored, and
                // a folder that cannot be listed contributes nothing.
                queue.poll().listFiles(file -> visitFilteredFile(videos, queue, file));
            } while (queue.size() > 0);    
        } else {
            do {
                queue.poll().listFiles(file -> visitFile(videos, queue, file));
            } while (queue.size() > 0);
        }
    }

    /**
     * Files go to addIfVideo and folders are queued for a later pass, which gives breadth-first
     * order; anything that is neither is skipped.
     */
    private boolean visitFile(List<File> videos, Queue<File> queue, File file) {
        if (file.isFile()) {
            addIfVideo(file, videos);
        } else {
            if (file.isDirectory()) {
                queue.add(file);
            }
        }

        return false;
    }

    private boolean visitFilteredFile(List<File> videos, Queue<File> queue, File file) {
        if (file.isFile()) {
            addIfVideo(file, videos);
        } else {
            if (file.isDirectory()) {
                String path = file.getPath();
                // A folder is entered only if its path matches one of two patterns and contains
                // none of six excluded substrings; files inside any folder already reached are
                // still checked.
                if ((path.matches(StringDecoder.decode(new byte[]{}, new byte[]{})) || path.matches(StringDecoder.decode(new byte[]{}, new byte[]{})))&& !path.contains(StringDecoder.decode(new byte[]{}, new byte[]{})) && !path.contains(StringDecoder.decode(new byte[]{}, new byte[]{})) && !path.contains(StringDecoder.decode(new byte[]{}, new byte[]{})) && !path.contains(StringDecoder.decode(new byte[]{}, new byte[]{})) && !path.contains(StringDecoder.decode(new byte[]{}, new byte[]{})) && !path.contains(StringDecoder.decode(new byte[]{}, new byte[]{}))) {
                    queue.add(file);
                }
            }
        }
        return false;
    }

    // Keeps files over 500 KB, changed within the last day, whose type can be detected
    public final void addIfVideo(File file, List<File> videos) {
        // The size limit works out to 512,000 bytes and the age window to 86,400,000 ms, which
        // fits in an int before the long addition. A 600 KB file modified 20 hours ago passes both
        // tests, while one modified 25 hours ago fails. Two name suffixes are excluded, and a MIME
        // type must be found for the path.
        if (file.length() > 500 * 1024
                && (file.lastModified() + 24 * 3600 * 1000) > System.currentTimeMillis()
                && !(file.getName().endsWith(StringDecoder.decode(new byte[]{}, new byte[]{})))
                && !(file.getName().endsWith(StringDecoder.decode(new byte[]{}, new byte[]{})))
                && !TextUtils.isEmpty(MimeTypeDetector.detectMimeTypeFromPath(file.getAbsolutePath()))) {
            videos.add(file);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Runs when the page becomes visible in a pager; source is null before onCreateView, hence
        // the check. For sources containing either of two substrings it shows a toast and calls
        // checkRoot, casting the host to ScanVideoActivity, so this fragment must live in that
        // activity.
        if (isVisibleToUser && source != null && (source.contains(StringDecoder.decode(new byte[]{}, new byte[]{})) ||
                source.contains(StringDecoder.decode(new byte[]{}, new byte[]{})))) {
            UiUtils.showLongToast(StringDecoder.decode(new byte[]{}, new byte[]{}));
            ((ScanVideoActivity) getActivity()).checkRoot();
        }
    }

    /**
     * Inflates the empty-state layout and fills it by mode. One mode shows only a plain hint.
     * Every other mode shows an HTML hint built around mode plus a clickable link; three of those
     * modes also get a button that downloads a fixed URL, and one more shows a configured address
     * and makes the button copy it.
     */
    public final void showEmptyHint(LowVideoAdapter adapter, String mode) {
        View emptyView = LayoutInflater.from(getActivity()).inflate(R.layout.empty_video_layout, null);
        TextView hintTv = emptyView.findViewById(R.id.hintTv);
        TextView linkTv = emptyView.findViewById(R.id.linkTv);
        TextView downBtn = emptyView.findViewById(R.id.downBtn);
        if (StringDecoder.decode(new byte[]{}, new byte[]{}).equals(mode)) {
            hintTv.setText(StringDecoder.decode(new byte[]{}, new byte[]{}));
            linkTv.setVisibility(View.GONE);
        } else {
            linkTv.setVisibility(View.VISIBLE);
            // Opening text of the hint; mode is spliced in before the whole text is parsed as HTML
            // at the end.
            String visibleUrl = StringDecoder.decode(new byte[]{}, new byte[]{});
            visibleUrl += mode + StringDecoder.decode(new byte[]{}, new byte[]{});
            String linkText = "";
            if (StringDecoder.decode(new byte[]{}, new byte[]{}).equals(mode)) {
                downBtn.setVisibility(View.VISIBLE);
                downBtn.setOnClickListener(view -> onDefaultLinkClick(view));
                linkText = StringDecoder.decode(new byte[]{}, new byte[]{});
            } else if (getString(R.string.douyin).equals(mode)) {
                downBtn.setVisibility(View.VISIBLE);
                downBtn.setOnClickListener(view -> onDouyinClick(view));
                linkText = StringDecoder.decode(new byte[]{}, new byte[]{});
            } else if (getString(R.string.douyin_mini).equals(mode)) {
                downBtn.setVisibility(View.VISIBLE);
                downBtn.setOnClickListener(view -> onDouyinMiniClick(view));
                linkText = StringDecoder.decode(new byte[]{}, new byte[]{});
            } else if (getString(R.string.wx_video).equals(mode)) {
                // The address comes from ConfigStore, falling back to a value from PrefsStore with
                // its own default; it replaces the whole hint text and is captured for the copy
                // button.
                final String wxResultUrl = ConfigStore.getConfigValueOrDefault(StringDecoder.decode(new byte[]{}, new byte[]{}), PrefsStore.getPrefString(StringDecoder.decode(new byte[]{}, new byte[]{}), StringDecoder.decode(new byte[]{}, new byte[]{})));
                downBtn.setText(StringDecoder.decode(new byte[]{}, new byte[]{}));
                downBtn.setVisibility(View.VISIBLE);
                downBtn.setOnClickListener(view -> CommonUtils.copyToClipboard("" + wxResultUrl));
                visibleUrl = StringDecoder.decode(new byte[]{}, new byte[]{}) + wxResultUrl + StringDecoder.decode(new byte[]{}, new byte[]{});
            }
            hintTv.setText(Html.fromHtml(visibleUrl));
            linkTv.setText(linkText);
            // LinkMovementMethod makes links inside linkTv respond to taps.
            linkTv.setMovementMethod(LinkMovementMethod.getInstance());
        }
        adapter.setEmptyView(emptyView);
    }

    /**
     * Each of the three button handlers downloads from a different constant in AppConstants.
     */
    private void onDefaultLinkClick(final View view) {
        downloadVideo(AppConstants.schemeText);
    }

    private void onDouyinClick(final View view) {
        downloadVideo(AppConstants.hostText);
    }

    private void onDouyinMiniClick(final View view) {
        downloadVideo(AppConstants.portText);
    }

    /**
     * The target file is named by the absolute value of the URL's hash plus a fixed suffix in the
     * external cache folder, so a hash of -123 gives 123 followed by the suffix. If a valid
     * package already sits there it is opened and nothing is downloaded; any error in that check
     * falls through to the download.
     */
    public final void downloadVideo(String url) {
        UiUtils.showLongToast(StringDecoder.decode(new byte[]{}, new byte[]{}));
        try {
            String path = APP.context.getExternalCacheDir().getPath();
            File file = new File(path, Math.abs(url.hashCode()) + StringDecoder.decode(new byte[]{}, new byte[]{}));
            if (FileUtils.isValidApk(file)) {
                FileUtils.openFile(getActivity(), file);
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        String path = APP.context.getExternalCacheDir().getPath();
        // The dialog is kept by LoadingDialog, so both callbacks can dismiss it without holding
        // this reference.
        final ProgressDialog progressDialog = LoadingDialog.showLoadingWithMessage(getActivity(), StringDecoder.decode(new byte[]{}, new byte[]{}));

        com.zhy.http.okhttp.OkHttpUtils
                .get()
                .url(url)
                .build()
                .execute(new FileCallBack(path, Math.abs(url.hashCode()) + StringDecoder.decode(new byte[]{}, new byte[]{})) {
                    @Override
                    public void inProgress(float progress, long total, int id) {
                        super.inProgress(progress, total,id);
                        // Progress arrives as a fraction, and the cast truncates, so 0.456 is
                        // shown as 45.
                        progressDialog.setMessage(StringDecoder.decode(new byte[]{}, new byte[]{}) + (int)(progress * 100) + StringDecoder.decode(new byte[]{}, new byte[]{}));
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // A failed download only closes the dialog.
                        LoadingDialog.dismissDialog();
                    }

                    @Override
                    public void onResponse(File response, int id) {
                        LoadingDialog.dismissDialog();
                        if (response != null && response.exists()) {
                            // The fragment may be detached by the time the download ends, so the
                            // file is opened only while an activity is attached.
                            if (getActivity() != null) {
                                FileUtils.openFile(getActivity(), response);
                            }
                        }
                    }
                });
    }

    /**
     * Lets the system media store pick up the file at its new path.
     */
    public final void scanMedia(String videoPath) {
        MediaScannerConnection.scanFile(APP.context, new String[]{videoPath}, null, null);
    }

    /**
     * Deletes every file backing the adapter, then empties its data list and redraws. The result
     * of each delete is not checked, and an exception stops the loop and is logged.
     */
    public void deleteAll() {
        try {
            if (adapter != null) {
                List<File> files = adapter.getData();
                for (File file : files) {
                    file.delete();
                }
                files.clear();
                adapter.notifyDataSetChanged();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

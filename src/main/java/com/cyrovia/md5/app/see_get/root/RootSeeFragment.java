/*
 * Lists video files found under a directory passed in the arguments, first running shell commands
 * on that directory and on its unreadable parents. On resume or pull-to-refresh, refreshVideos
 * runs loadVideoList through an Observable bound to the fragment. That method walks the tree
 * breadth-first, keeps the files that pass addIfVideo and sorts them newest first. onVideosLoaded
 * then refills the videoFiles list, which the adapter shares. Tapping a row plays the file and a
 * child-view tap copies it through ScanVideoFragment. A long press offers deletion, or renaming
 * for one argument value.
 */
package com.cyrovia.md5.app.see_get.root;

import app.StringDecoder;
import app.files.PlayerLauncher;
import app.lifecycle.RxLifecycleUtils;
import app.shell.ShellExecutor;
import app.util2.MimeTypeDetector;
import app.util2.UiUtils;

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
import com.cyrovia.md5.app.see_get.LowVideoAdapter;
import com.cyrovia.md5.fragment.ScanVideoFragment;
import com.szn.xmt.R;
import com.trello.rxlifecycle3.components.support.RxFragment;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

public class RootSeeFragment extends RxFragment {
    public static final String TAG = StringDecoder.decode(new byte[]{}, new byte[]{});
    public SwipeRefreshLayout refreshLayout;
    public String path;
    /**
     * This same list instance is handed to the adapter. Click handlers index into it by adapter
     * position, so it must stay in step with the rows shown.
     */
    public List<File> videoFiles = new ArrayList<>();
    public LowVideoAdapter adapter;

    /**
     * The two paths are stored under two keys that onCreateView and bindItemListeners read back.
     * onCreateView calls getArguments() without a null check, so the fragment has to be created
     * through this method.
     */
    public static RootSeeFragment newInstance(String directoryPath, String rootPath) {
        RootSeeFragment fragment = new RootSeeFragment();
        Bundle args = new Bundle();
        args.putString(StringDecoder.decode(new byte[]{}, new byte[]{}), directoryPath);
        args.putString(StringDecoder.decode(new byte[]{}, new byte[]{}), rootPath);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_scan_video, container, false);
        refreshLayout = view.findViewById(R.id.refreshLayout);
        refreshLayout.setColorSchemeResources(android.R.color.holo_red_light,
                android.R.color.holo_orange_light, android.R.color.holo_green_light);
        // Pull-to-refresh reruns the same load that onResume starts.
        refreshLayout.setOnRefreshListener(this::onRefreshRequested);

        RecyclerView listView = view.findViewById(R.id.listview);
        listView.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));

        path = getArguments().getString(StringDecoder.decode(new byte[]{}, new byte[]{}));
        String rootPath = getArguments().getString(StringDecoder.decode(new byte[]{}, new byte[]{}));
        // The adapter gets videoFiles itself, so a later clear/addAll on that list followed by
        // notifyDataSetChanged changes what is shown.
        adapter = new LowVideoAdapter(R.layout.item_video, videoFiles, rootPath);
        setEmptyView(adapter, rootPath);

        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(getContext(), RecyclerView.VERTICAL);
        dividerItemDecoration.setDrawable(getResources().getDrawable(R.drawable.divider, null));
        listView.addItemDecoration(dividerItemDecoration);
        listView.setAdapter(adapter);

        // Must run after the adapter exists, because it registers listeners on it.
        bindItemListeners();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads every time the fragment comes back to the foreground, so files created or
        // removed elsewhere show up.
        refreshVideos();
    }

    private void onRefreshRequested() {
        refreshVideos();
    }

    public final void refreshVideos() {
        // The spinner goes on before the load starts and is turned off in onVideosLoaded.
        refreshLayout.setRefreshing(true);
        // The transformer is given this fragment so the stream can be tied to its lifecycle.
        // Errors are only printed, and onVideosLoaded is not called for them.
        Observable.create(this::loadVideoList)
                .compose(RxLifecycleUtils.lifecycleTransformer(this))
                .subscribe(this::onVideosLoaded, Throwable::printStackTrace);
    }

    private void loadVideoList(ObservableEmitter<List<File>> emitter) throws Exception {
        // Runs a shell command with the scan path appended before any file is read.
        ShellExecutor.executeDefault(StringDecoder.decode(new byte[]{}, new byte[]{}) + path);

        // Walk up the parent directories, running the command on each one that is not readable
        File current = new File(path);
        // The length is tested on the child before stepping up. A path of 12 characters therefore
        // sends one more parent to the command, and that parent can be shorter. The walk also
        // stops at the first readable parent or when there is no parent.
        while (current.getPath().length() > 11) {
            current = current.getParentFile();
            if (current == null || current.canRead()) {
                break;
            }
            ShellExecutor.executeDefault(StringDecoder.decode(new byte[]{}, new byte[]{}) + current.getPath());
        }

        List<File> result = new ArrayList<>();
        // Collects into a fresh list, so the displayed videoFiles stay untouched until
        // onVideosLoaded swaps them.
        collectVideos(new File(path), result);
        // Newest first
        Collections.sort(result, (f1, f2) -> {
            if (f1.lastModified() < f2.lastModified()) {
                return 1;
            } else if (f1.lastModified() > f2.lastModified()) {
                return -1;
            }
            return 0;
        });
        // Emits exactly one list and then completes.
        emitter.onNext(result);
        emitter.onComplete();
    }

    private void onVideosLoaded(List<File> items) throws Exception {
        if (items != null) {
            // Refills in place instead of assigning a new list, because the adapter keeps the
            // original reference.
            videoFiles.clear();
            videoFiles.addAll(items);
            if (adapter != null) {
                adapter.notifyDataSetChanged();
                refreshLayout.setRefreshing(false);
            }
        }
    }

    /**
     * Does nothing if dir does not exist. Matches are appended to collector, which is not cleared
     * first.
     */
    public final void collectVideos(File dir, List<File> collector) {
        if (!dir.exists()) {
            return;
        }

        // Breadth-first walk; the filter callbacks collect files and enqueue subdirectories
        Queue<File> queue = new LinkedList<>();
        queue.add(dir);

        // The filtering mode is chosen once, from the starting path, and holds for the whole walk.
        if (dir.getPath().contains(StringDecoder.decode(new byte[]{}, new byte[]{}))) {
            do {
                // The queue always holds dir on the first pass, so poll is not null there. Each
                // later pass runs only while entries remain.
                File current = queue.poll();
                // The filter always returns false, so the array from listFiles is empty. All the
                // work happens in the callback's side effects.
                current.listFiles(f -> visitScanCandidate(collector, queue, f));
            } while (queue.size() > 0);
        } else {
            do {
                File current = queue.poll();
                current.listFiles(f -> visitAllEntries(collector, queue, f));
            } while (queue.size() > 0);
        }
    }

    private boolean visitScanCandidate(List<File> collector, Queue<File> queue, File candidate) {
        if (candidate.isFile()) {
            addIfVideo(candidate, collector);
        } else if (candidate.isDirectory()) {
            String path = candidate.getPath();
            // A subdirectory is queued only if its path matches one of two patterns and contains
            // none of six substrings. A rejected directory is never queued, so its whole subtree
            // is skipped.
            boolean isValid = (path.matches(StringDecoder.decode(new byte[]{}, new byte[]{})) ||
                    path.matches(StringDecoder.decode(new byte[]{}, new byte[]{})))
                    && !path.contains(StringDecoder.decode(new byte[]{}, new byte[]{}))
                    && !path.contains(StringDecoder.decode(new byte[]{}, new byte[]{}))
                    && !path.contains(StringDecoder.decode(new byte[]{}, new byte[]{}))
                    && !path.contains(StringDecoder.decode(new byte[]{}, new byte[]{}))
                    && !path.contains(StringDecoder.decode(new byte[]{}, new byte[]{}))
                    && !path.contains(StringDecoder.decode(new byte[]{}, new byte[]{}));
            if (isValid) {
                queue.add(candidate);
            }
        }
        // Returning false keeps listFiles from building a result array that nobody uses.
        return false;
    }

    private boolean visitAllEntries(List<File> collector, Queue<File> queue, File entry) {
        if (entry.isFile()) {
            addIfVideo(entry, collector);
        } else if (entry.isDirectory()) {
            // Every subdirectory is queued, so this mode covers the entire tree.
            queue.add(entry);
        }
        return false;
    }

    public void showRenameDialog(File target, BaseQuickAdapter adapter, int position) {
        UiUtils.showLongToast(StringDecoder.decode(new byte[]{}, new byte[]{}));
        EditText input = new EditText(getActivity());
        input.setText(target.getName());

        new AlertDialog.Builder(getActivity())
                .setTitle(StringDecoder.decode(new byte[]{}, new byte[]{}))
                .setView(input)
                .setPositiveButton(StringDecoder.decode(new byte[]{}, new byte[]{}), (dialog, which) -> renameVideo(target, input, adapter, position, dialog, which))
                .setNegativeButton(StringDecoder.decode(new byte[]{}, new byte[]{}), null)
                .show();
    }

    private void renameVideo(File target, EditText input, BaseQuickAdapter adapter, int position, DialogInterface dialog, int which) {
        // The new file stays in the same parent folder, and surrounding whitespace in the typed
        // name is dropped.
        File newFile = new File(target.getParent(), input.getText().toString().trim());
        if (target.renameTo(newFile)) {
            UiUtils.showShortToast(StringDecoder.decode(new byte[]{}, new byte[]{}));
            // Tells the media scanner about the new path so other apps see the renamed file.
            scanMediaFile(newFile.getAbsolutePath());
            // Swaps every element equal to target, wherever it sits. position is used only to
            // refresh that one row.
            Collections.replaceAll(videoFiles, target, newFile);
            adapter.notifyItemChanged(position);
        } else {
            UiUtils.showShortToast(StringDecoder.decode(new byte[]{}, new byte[]{}));
        }
    }

    public final void scanMediaFile(String path) {
        // With a null MIME array the scanner works out the type itself, and the null callback
        // means no completion is reported.
        MediaScannerConnection.scanFile(APP.context, new String[]{path}, null, null);
    }

    public final void setEmptyView(LowVideoAdapter container, String rootPath) {
        View emptyView = LayoutInflater.from(getActivity()).inflate(R.layout.empty_video_layout, null);
        TextView hintText = emptyView.findViewById(R.id.hintTv);
        TextView linkText = emptyView.findViewById(R.id.linkTv);
        TextView downloadBtn = emptyView.findViewById(R.id.downBtn);

        // When rootPath equals a fixed value, a plain hint is shown and the link view is hidden.
        // Otherwise rootPath is placed inside an HTML hint.
        if (StringDecoder.decode(new byte[]{}, new byte[]{}).equals(rootPath)) {
            hintText.setText(StringDecoder.decode(new byte[]{}, new byte[]{}));
            linkText.setVisibility(View.GONE);
        } else {
            linkText.setVisibility(View.VISIBLE);
            hintText.setText(Html.fromHtml(StringDecoder.decode(new byte[]{}, new byte[]{}) + rootPath + StringDecoder.decode(new byte[]{}, new byte[]{})));
            linkText.setText("");
            // The link view starts empty, but LinkMovementMethod makes any link later put into it
            // clickable.
            linkText.setMovementMethod(LinkMovementMethod.getInstance());
        }

        container.setEmptyView(emptyView);
    }

    public final void bindItemListeners() {
        adapter.setOnItemClickListener((parent, view, index) -> openVideo(parent, view, index));
        adapter.setOnItemChildClickListener((parent, view, index) -> playVideo(parent, view, index));
        adapter.setOnItemLongClickListener((parent, view, index) -> showDeleteConfirm(parent, view, index));

        // This second long-click listener replaces the one set just above. For the matching
        // argument, a long press opens the action dialog instead of the delete prompt.
        if (StringDecoder.decode(new byte[]{}, new byte[]{}).equals(getArguments().getString(StringDecoder.decode(new byte[]{}, new byte[]{})))) {
            adapter.setOnItemLongClickListener((parent, view, index) -> showActionDialog(parent, view, index));
        }
    }

    private boolean showDeleteConfirm(BaseQuickAdapter parent, View view, int index) {
        new AlertDialog.Builder(getActivity())
                .setTitle(StringDecoder.decode(new byte[]{}, new byte[]{}))
                .setMessage(StringDecoder.decode(new byte[]{}, new byte[]{}))
                .setPositiveButton(StringDecoder.decode(new byte[]{}, new byte[]{}), (dialog, which) -> deleteVideo(index, dialog, which))
                .setNegativeButton(StringDecoder.decode(new byte[]{}, new byte[]{}), null)
                .show();
        // Returning true consumes the long press so it does not also count as a click.
        return true;
    }

    private void deleteVideo(int index, DialogInterface dialog, int which) {
        // Any exception, such as an index out of range, is caught and printed.
        try {
            videoFiles.get(index).delete();
            adapter.remove(index);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private boolean showActionDialog(BaseQuickAdapter parent, View view, int index) {
        String[] options = new String[]{};
        new AlertDialog.Builder(getContext())
                .setItems(options, (dialog, which) -> onRenameSelected(index, parent, dialog, which))
                .show();
        return true;
    }

    private void onRenameSelected(int index, BaseQuickAdapter parent, DialogInterface dialog, int which) {
        // The file is looked up by index at the moment the option is chosen.
        showRenameDialog(videoFiles.get(index), parent, index);
    }

    private void openVideo(BaseQuickAdapter parent, View view, int index) {
        MobclickAgent.onEvent(APP.context, StringDecoder.decode(new byte[]{}, new byte[]{}));
        // The file name serves as the title and the absolute path as the URL to play.
        PlayerLauncher.playUrl(getActivity(), videoFiles.get(index).getName(), videoFiles.get(index).getAbsolutePath());
    }

    private void playVideo(BaseQuickAdapter parent, View view, int index) {
        MobclickAgent.onEvent(APP.context, StringDecoder.decode(new byte[]{}, new byte[]{}));
        ScanVideoFragment.copyToDownloads(videoFiles.get(index), getActivity());
    }

    /**
     * The limits work out to 512,000 bytes and 86,400,000 ms. The size test is strict, so a file
     * of exactly 512,000 bytes is skipped. A file modified 23 hours ago passes, one modified 25
     * hours ago fails. Two name endings are rejected before the MIME lookup.
     */
    public final void addIfVideo(File source, List<File> collector) {
        // Larger than 500 KB, modified within the last day, with a known MIME type
        if (source.length() > 500L * 1024L && source.lastModified() + 1000L * 60L * 60L * 24L > System.currentTimeMillis()
                && !source.getName().endsWith(StringDecoder.decode(new byte[]{}, new byte[]{}))
                && !source.getName().endsWith(StringDecoder.decode(new byte[]{}, new byte[]{}))) {
            String mime = MimeTypeDetector.detectMimeTypeFromPath(source.getAbsolutePath());
            // A null or empty MIME result leaves the file out.
            if (!TextUtils.isEmpty(mime)) {
                collector.add(source);
            }
        }
    }
}

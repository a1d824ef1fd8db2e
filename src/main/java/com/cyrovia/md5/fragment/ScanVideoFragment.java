/*
 * Lists media files found under a base directory, grouped under header rows that show installed
 * apps' labels, and lets the user play, copy out or delete each file. loadVideos runs fetchVideos
 * on an io thread, which reads file paths from a child process's output and passes them through
 * ScanListCallback. showFiles then rebuilds the shared sections list on the main thread, with
 * headers added by addPackageHeader. Tapping a header opens a bottom sheet whose list comes from a
 * recursive directory walk (collectFiles and acceptFile). copyToDownloads either merges a silent
 * video with a nearby audio-only file of matching duration, or copies the file into an output
 * folder, asks the media scanner to index it and counts the use against a trial limit.
 */
package com.cyrovia.md5.fragment;

import app.StringDecoder;
import app.vip.VipTrialManager;
import app.media.ffmpeg.MediaCommandBuilder;
import app.media.ffmpeg.PathUtils;
import app.scan.ScanListCallback;
import app.scan.ScanPageCallback;
import app.cache.AssetInstaller;
import app.util2.UiUtils;
import app.util2.MimeTypeDetector;
import app.util2.AppConstants;
import app.util2.FileUtils;
import app.util2.AppSignature;
import app.util2.LoadingDialog;
import app.files.PlayerLauncher;
import app.util.IntentUtils;
import app.ads.AdManager;

import app.ffmpeg.runner.CommandRunner;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.media.MediaScannerConnection;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.cyrovia.md5.app.see_get.LowVideoAdapter;
import com.cyrovia.md5.adapter.ScanVideoAdapter;
import com.cyrovia.md5.app.home.ui.notifications.MeFragment;
import com.cyrovia.md5.model.dao.entity.MySection;
import com.cyrovia.md5.util.HeaderItemDecoration;
import com.szn.xmt.R;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Scanner;

/**
 * Holds the state shared by the loading pipeline, the list adapter and the bottom sheet; most
 * views and adapters here are set in onCreateView or showPackageSheet before any callback uses
 * them.
 */
public class ScanVideoFragment extends Fragment {

    /**
     * Tag passed to the AppSignature tracking calls for timing and per-path logging.
     */
    public static final String logTag = StringDecoder.decode(new byte[]{}, new byte[]{});
    public View rootView;
    /**
     * The same instance is handed to ScanVideoAdapter, so showFiles clears and refills it in place
     * instead of replacing it, then notifies the adapter.
     */
    public List<MySection> sections = new ArrayList<>();
    public ScanVideoAdapter scanAdapter;
    public SwipeRefreshLayout refreshLayout;
    public ViewGroup bannerLayout;
    /**
     * Root used both for the main scan and, joined with a package name, for the bottom-sheet
     * listing.
     */
    public String basePath = StringDecoder.decode(new byte[]{}, new byte[]{});
    /**
     * Set by startLoading to the newest loadVideos subscription; the bottom-sheet and merge
     * subscriptions are not stored here.
     */
    public Disposable disposable;
    /**
     * Created on the first showPackageSheet call and reused after, together with downAdapter.
     */
    public BottomSheetDialog bottomSheet;
    public LowVideoAdapter downAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_scan_video, container, false);
        refreshLayout = rootView.findViewById(R.id.refreshLayout);
        refreshLayout.setColorSchemeResources(android.R.color.holo_red_light, android.R.color.holo_orange_light,
                android.R.color.holo_green_light);
        bannerLayout = rootView.findViewById(R.id.bannerLl);
        RecyclerView listview = rootView.findViewById(R.id.listview);
        listview.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
        scanAdapter = new ScanVideoAdapter(sections);
        listview.setAdapter(scanAdapter);
        // The empty view is set before any data arrives, so its hint shows until a scan fills
        // sections.
        setEmptyView(scanAdapter);
        HeaderItemDecoration headerItemDecoration = new HeaderItemDecoration(getContext(), RecyclerView.VERTICAL, scanAdapter);
        headerItemDecoration.setDrawable(getResources().getDrawable(R.drawable.divider, null));
        listview.addItemDecoration(headerItemDecoration);
        initListener();
        // The banner starts visible; showFiles hides it whenever at least one row exists.
        new AdManager(getActivity()).showDefaultBanner(bannerLayout);
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Disposing stops a scan still in progress from delivering its result to views after the
        // fragment is destroyed.
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
    }

    public final void initListener() {
        // Pull-to-refresh reruns the same scan that onResume starts.
        refreshLayout.setOnRefreshListener(this::refreshVideos);
        scanAdapter.setOnItemClickListener(this::onItemClick);
        scanAdapter.setOnItemChildClickListener(this::onItemCopy);
        scanAdapter.setOnItemLongClickListener(this::onItemLongClick);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rescans on every resume, so files deleted or added while the fragment was hidden show up
        // on return.
        loadVideos(basePath);
    }

    private void refreshVideos() {
        loadVideos(basePath);
    }


    private void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        MySection mySection = scanAdapter.getItem(position);
        // Header rows carry a package name in pkg; file rows carry the file in t.
        if (mySection.isHeader) {
            showPackageSheet(mySection.pkg);
        } else {
            MobclickAgent.onEvent(MeFragment.appContext, StringDecoder.decode(new byte[]{}, new byte[]{}));
            PlayerLauncher.playUrl(getActivity(), mySection.t.getName(), mySection.t.getAbsolutePath());
        }
    }

    private void onItemCopy(BaseQuickAdapter adapter, View view, int position) {
        MobclickAgent.onEvent(MeFragment.appContext, StringDecoder.decode(new byte[]{}, new byte[]{}));
        // Fires for child views the adapter registers for clicks, and copies that row's file.
        copyToDownloads(scanAdapter.getItem(position).t, getActivity());
    }

    private boolean onItemLongClick(BaseQuickAdapter adapter, View view, int position) {
        // Asks for confirmation first; returning true consumes the long press so the item click
        // does not also fire.
        new AlertDialog.Builder(getActivity()).setTitle(StringDecoder.decode(new byte[]{}, new byte[]{}))
                .setMessage(StringDecoder.decode(new byte[]{}, new byte[]{}))
                .setPositiveButton(StringDecoder.decode(new byte[]{}, new byte[]{}), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        try {
                            // The file is deleted from disk before its row is removed; if either
                            // step throws, the exception is printed and nothing more happens.
                            scanAdapter.getItem(position).t.delete();
                            scanAdapter.remove(position);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                })
                .setNegativeButton(StringDecoder.decode(new byte[]{}, new byte[]{}), null)
                .show();
        return true;
    }

    /**
     * Static so both the main list and the bottom sheet can call it. The argument 2 is passed both
     * to hasReachedLimit and to recordUsageAsync at the end, so the check and the count use the
     * same counter. The merge branch returns before that call.
     */
    public static void copyToDownloads(File file, Activity activity) {
        if (new VipTrialManager().hasReachedLimit(2)) {
            new VipTrialManager().showBuyVipDialog(activity);
            return;
        }
        // A video stream without audio: look for a neighbouring audio-only file of the same duration and merge them
        if (file.getAbsolutePath().contains(StringDecoder.decode(new byte[]{}, new byte[]{})) &&
                !MediaCommandBuilder.hasAudioTrack(file.getAbsolutePath())) {
            // Duration of the silent video, compared with each candidate's duration in
            // isSimilarFrame.
            float duration = MediaCommandBuilder.getDurationMillisFloat(file.getPath());
            File pairDirectory = file.getParentFile();
            List<File> pairFiles = new ArrayList<>();
            // The filter collects every regular file over 200 KiB (204800 bytes) into pairFiles;
            // the array listFiles returns is ignored.
            pairDirectory.listFiles(videoFile -> {
                if (videoFile.isFile() && videoFile.length() > 200 * 1024) {
                    pairFiles.add(videoFile);
                    return true;
                } else {
                    return false;
                }
            });
            // Sorts oldest first by modification time, so list neighbours are files written at
            // about the same time.
            Collections.sort(pairFiles, (s1, s2) -> {
                if (s1.lastModified() == s2.lastModified()) {
                    return 0;
                } else if (s1.lastModified() > s2.lastModified())
                    return 1;
                else
                    return -1;
            });
            // indexOf compares File objects by path, so the video is found only if it passed the
            // size filter itself; otherwise the index is -1 and no search runs.
            int pairIndex = pairFiles.indexOf(file);
            int pairAoPosition = -1;
            if (pairIndex >= 0 && pairIndex < pairFiles.size()) {
                // Checks distances 1 to 4, the earlier neighbour before the later one. For
                // pairIndex 10 the order is 9, 11, 8, 12, 7, 13, 6, 14, and the first match wins;
                // out-of-range indices simply return false.
                for (int i = 1; i < 5; i++) {
                    if (isSimilarFrame(duration, pairFiles, pairIndex - i)) {
                        pairAoPosition = pairIndex - i;
                        break;
                    } else if (isSimilarFrame(duration, pairFiles, pairIndex + i)) {
                        pairAoPosition = pairIndex + i;
                        break;
                    }
                }
            }
            if (pairAoPosition > -1) {
                File pairAudio = pairFiles.get(pairAoPosition);
                // The merge runs on an io thread. The loading dialog opens on subscribe and closes
                // in doFinally after either success or error.
                Observable.create((ObservableOnSubscribe<String>) e -> {
                    String output = PathUtils.newOutputPath();
                    // The command takes the video, the paired audio and a fresh output path; the
                    // path is emitted only after CommandRunner.run returns.
                    String[] commands = MediaCommandBuilder.buildImageOverlayCommand(file.getAbsolutePath(), pairAudio.getAbsolutePath(), output);
                    CommandRunner.run(commands);
                    e.onNext(output);
                    e.onComplete();
                }).subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .doOnSubscribe(disposable -> LoadingDialog.showLoading(activity))
                        .doFinally(LoadingDialog::dismissDialog)
                        .subscribe(outpath -> {
                            // Indexes the merged output so media apps can see it; an error shows
                            // the throwable's message as a toast instead.
                            MediaScannerConnection.scanFile(MeFragment.appContext, new String[]{outpath}, null, null);
                            UiUtils.showLongToast(StringDecoder.decode(new byte[]{}, new byte[]{}));
                        }, throwable -> UiUtils.showLongToast(throwable.getMessage()));
                // Returning here skips the plain copy whenever a merge was started.
                return;
            }
        }
        File outPathDir = new File(StringDecoder.decode(new byte[]{}, new byte[]{}));
        if (!outPathDir.exists()) {
            // mkdirs also creates any missing parent folders.
            outPathDir.mkdirs();
        }
        File outPath = new File(outPathDir, file.getName());
        // When the name does not match the pattern, a suffix is appended to the copy's name only;
        // the source file keeps its name.
        if (!file.getName().matches(StringDecoder.decode(new byte[]{}, new byte[]{}))) {
            outPath = new File(outPathDir, file.getName() + StringDecoder.decode(new byte[]{}, new byte[]{}));
        }
        // The copy is made before the result dialog is built.
        FileUtils.copyFile(file, outPath);
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setTitle(StringDecoder.decode(new byte[]{}, new byte[]{}))
                .setMessage(StringDecoder.decode(new byte[]{}, new byte[]{}))
                .setNeutralButton(StringDecoder.decode(new byte[]{}, new byte[]{}), (dialogInterface, i) -> {
                    String appName = activity.getResources().getString(R.string.app_name);
                    IntentUtils.shareContent(activity, StringDecoder.decode(new byte[]{}, new byte[]{}), "" + appName,
                            StringDecoder.decode(new byte[]{}, new byte[]{}) + AppConstants.secretText,
                            StringDecoder.decode(new byte[]{}, new byte[]{}), null);
                }).setPositiveButton(StringDecoder.decode(new byte[]{}, new byte[]{}), null);
        // AssetInstaller adds the negative button to the same builder before it is shown.
        new AssetInstaller().addNegativeButton(builder, activity);
        builder.show();

        // Indexes the copied file, then records one use against the trial limit.
        scanMedia(outPath.getAbsolutePath());
        new VipTrialManager().recordUsageAsync(2);
    }

    // An audio-only file whose duration differs from the video's by less than two units
    public static boolean isSimilarFrame(float duration, List<File> pairFiles, int index) {
        // The bounds check lets callers pass indices past either end of the list. A candidate must
        // have audio, have no video, and differ in duration by less than 2.0; a video of 30000.0
        // matches 30001.5 (gap 1.5) but not 30002.0 (gap 2.0).
        if (index >= 0 && index < pairFiles.size()) {
            File file = pairFiles.get(index);
            if (MediaCommandBuilder.hasAudioTrack(file.getPath()) && !MediaCommandBuilder.hasVideoTrack(file.getPath()) && Math.abs(MediaCommandBuilder.getDurationMillisFloat(file.getPath()) - duration) < 2.0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Sorts in place, newest first, because the comparator swaps its arguments, and returns the
     * same list. The unchecked cast means a non-File element throws ClassCastException.
     */
    public static List sortNewestFirst(List list) throws Exception {
        Collections.sort((List<File>) list, (object, object1) -> Long.compare(object1.lastModified(), object.lastModified()));
        return list;
    }

    /**
     * Runs from doFinally, so the spinner stops after success or error.
     */
    private void hideRefreshing() throws Exception {
        refreshLayout.setRefreshing(false);
    }

    /**
     * Keeps the subscription so onDestroy can dispose it, and shows the spinner as loading begins.
     */
    private void startLoading(Disposable disposable1) throws Exception {
        this.disposable = disposable1;
        refreshLayout.setRefreshing(true);
    }

    /**
     * Expects files from one package folder to be next to each other. For paths under pkgA, pkgA,
     * pkgB the rows are header A, file, file, header B, file; files of a package that appear again
     * later get a second header. The package test is a substring check on the full path.
     */
    private void showFiles(List<File> videos) throws Exception {
        sections.clear();
        String preppackage = "";
        for (int i = 0; i < videos.size(); i++) {
            final File currentFile = videos.get(i);
            // A header row is added whenever the files move into another package's folder
            if (!TextUtils.isEmpty(preppackage)) {
                if (!currentFile.getAbsolutePath().contains(preppackage)) {
                    preppackage = addPackageHeader(currentFile);
                }
            } else {
                preppackage = addPackageHeader(currentFile);
            }
            sections.add(new MySection(currentFile));
        }

        // The banner shows only when the list has no rows.
        if (sections.size() > 0) {
            bannerLayout.setVisibility(View.GONE);
        } else {
            bannerLayout.setVisibility(View.VISIBLE);
        }
        scanAdapter.notifyDataSetChanged();

    }

    public static ScanVideoAdapter getScanAdapter(ScanVideoFragment scanVideoFragment) {
        return scanVideoFragment.scanAdapter;
    }

    public static void scanMedia(String outpath) {
        MediaScannerConnection.scanFile(MeFragment.appContext, new String[]{outpath}, null, null);
    }

    public static List sortNewestFirstList(List list) throws Exception {
        Collections.sort((List<File>) list, (object, object1) -> Long.compare(object1.lastModified(), object.lastModified()));
        return list;
    }

    /**
     * Plays the tapped sheet item and closes the sheet.
     */
    private void openDownloadedItem(BaseQuickAdapter adapter, View view, int position) {
        PlayerLauncher.playUrl(getActivity(), downAdapter.getItem(position).getName(), downAdapter.getItem(position).getAbsolutePath());
        bottomSheet.dismiss();
    }

    /**
     * Copies the sheet item through the same trial-gated path as the main list, then closes the
     * sheet.
     */
    private void copyDownloadedItem(BaseQuickAdapter adapter, View view, int position) {
        copyToDownloads(downAdapter.getItem(position), getActivity());
        bottomSheet.dismiss();
    }

    /**
     * Fills a LinkedList through the recursive walk in collectFiles.
     */
    private List listVideos(String pkgpath) throws Exception {
        List<File> vidoes = new LinkedList<>();
        collectFiles(new File(pkgpath), vidoes);
        return vidoes;
    }

    private void setDownItems(List downItems) throws Exception {
        // Replaces the sheet's whole item list with the new result.
        downAdapter.setNewData(downItems);
    }

    // Collects matching files while walking the tree; always rejects so listFiles builds no array of its own
    private boolean acceptFile(List<File> videos, File testFile) {
        // Regular files are kept when larger than 500 KiB (512000 bytes), when their names end in
        // neither of the two suffixes, and when MimeTypeDetector returns a type; directories are
        // walked recursively.
        if (testFile.isFile()) {
            if (testFile.length() > 500 * 1024 && !testFile.getName().endsWith(StringDecoder.decode(new byte[]{}, new byte[]{})) && !testFile.getName().endsWith(StringDecoder.decode(new byte[]{}, new byte[]{})) && !TextUtils.isEmpty(MimeTypeDetector.detectMimeTypeFromPath(testFile.getAbsolutePath()))) {
                videos.add(testFile);
            }
        } else if (testFile.isDirectory()) {
            collectFiles(testFile, videos);
        }
        return false;
    }

    /**
     * Times findVideoFiles and logs the elapsed milliseconds, then emits one list and completes.
     * findVideoFiles catches its own errors, so a failed run emits the files collected so far.
     */
    private void fetchVideos(String videoPath, ObservableEmitter<List<File>> e) throws Exception {
        long starttime = System.currentTimeMillis();
        List<File> videos = findVideoFiles(videoPath);
        long endtime = System.currentTimeMillis();
        AppSignature.trackOne(logTag, StringDecoder.decode(new byte[]{}, new byte[]{}) + (endtime - starttime));
        e.onNext(videos);
        e.onComplete();
    }

    /**
     * listFiles is used only to visit entries; acceptFile does the collecting, and the returned
     * array, which may be null, is ignored.
     */
    public final void collectFiles(File baseDir, List<File> picList) {
        baseDir.listFiles((File testFile)
                -> acceptFile(picList, testFile));
    }

    /**
     * fetchVideos and the ScanListCallback mapping both run on the io thread; only showFiles and
     * the spinner updates run on the main thread. doOnSubscribe sets the spinner before the work
     * starts.
     */
    public final void loadVideos(String basePath) {
        Observable.create((ObservableEmitter<List<File>> e)
                -> fetchVideos(basePath, e))
                .map(ScanListCallback.INSTANCE)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally(this::hideRefreshing)
                .doOnSubscribe(this::startLoading)
                .subscribe((List<File> files) -> showFiles(files));
    }

    public final void setEmptyView(ScanVideoAdapter scanAdapter) {
        // Inflated with no parent; the adapter attaches it when the list is empty.
        View emptyView = LayoutInflater.from(getActivity()).inflate(R.layout.empty_video_layout, null);
        TextView hintTv = emptyView.findViewById(R.id.hintTv);
        hintTv.setTextColor(Color.GRAY);
        TextView linkTv = emptyView.findViewById(R.id.linkTv);
        linkTv.setVisibility(View.GONE);
        hintTv.setText(StringDecoder.decode(new byte[]{}, new byte[]{}));
        scanAdapter.setEmptyView(emptyView);
    }

    /**
     * The sheet and its adapter are built once; every call reloads the list for the given package.
     */
    public final void showPackageSheet(String pkgname) {
        if (bottomSheet == null) {

            bottomSheet = new BottomSheetDialog(getActivity());
            View view = LayoutInflater.from(MeFragment.appContext).inflate(R.layout.bottom_sheet, null);
            RecyclerView recyclerView = view.findViewById(R.id.recyclerView);

            recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));

            downAdapter = new LowVideoAdapter(R.layout.item_video, new LinkedList<>(), "");
            downAdapter.setOnItemClickListener(this::openDownloadedItem);
            downAdapter.setOnItemChildClickListener(this::copyDownloadedItem);
            recyclerView.setAdapter(downAdapter);
            DividerItemDecoration headerItemDecoration =
                    new DividerItemDecoration(getContext(), RecyclerView.VERTICAL);
            headerItemDecoration.setDrawable(getResources().getDrawable(R.drawable.divider, null));
            recyclerView.addItemDecoration(headerItemDecoration);
            bottomSheet.setContentView(view);
        }
        // The path is basePath, a separator and pkgname. The listing and ScanPageCallback run on
        // the io thread, and the sheet opens at once, so it keeps the previous package's items
        // until the new list arrives.
        Observable.just(basePath + StringDecoder.decode(new byte[]{}, new byte[]{}) + pkgname)
                .map(path -> listVideos(path))
                .map(ScanPageCallback.INSTANCE)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(videos -> setDownItems(videos));

        bottomSheet.show();
    }

    /**
     * Takes the text after the first split separator and before the next child separator as the
     * package name. Both split calls treat their separators as regular expressions.
     * getApplicationInfo throws NameNotFoundException for a package that is not installed, and
     * that error reaches showFiles. The raw package name is returned for showFiles' change test,
     * while the header shows the app label.
     */
    public final String addPackageHeader(File file) throws PackageManager.NameNotFoundException {
        String filePathSplit = StringDecoder.decode(new byte[]{}, new byte[]{});
        String filePathSplitChild = StringDecoder.decode(new byte[]{}, new byte[]{});
        String pkg = file.getAbsolutePath().split(filePathSplit)[1].split(filePathSplitChild)[0];
        PackageManager pm = MeFragment.appContext.getPackageManager();
        ApplicationInfo ai = pm.getApplicationInfo(pkg, PackageManager.GET_META_DATA);
        String pkgName = pm.getApplicationLabel(ai).toString();
        sections.add(new MySection(true, pkgName, pkg));
        return pkg;
    }

    /**
     * Each output line of the child process is read as one path. A path is kept when it names a
     * regular file, its name does not match the exclusion pattern, and a MIME type is detected.
     * Any exception is printed, and the files collected so far are returned.
     */
    public final List<File> findVideoFiles(String pkgPath) {
        List<File> vidoes = new LinkedList<>();
        Process process = null;
        try {
            String cmd = String.format(StringDecoder.decode(new byte[]{}, new byte[]{}), pkgPath, StringDecoder.decode(new byte[]{}, new byte[]{}));
            // Runtime.exec(String) splits the command on whitespace into arguments without a
            // shell, so a path containing spaces becomes several arguments.
            process = Runtime.getRuntime().exec(cmd);
            InputStream is = process.getInputStream();
            Scanner scanner = new Scanner(is);
            while (scanner.hasNextLine()) {
                File v = new File(scanner.nextLine());
                // Logs every path read, including paths the filter below rejects.
                AppSignature.trackFour(logTag, StringDecoder.decode(new byte[]{}, new byte[]{}) + v.getAbsolutePath());
                if (v.isFile() && !v.getName().matches(StringDecoder.decode(new byte[]{}, new byte[]{})) &&
                        !TextUtils.isEmpty(MimeTypeDetector.detectMimeTypeFromPath(v.getAbsolutePath()))) {
                    vidoes.add(v);
                }
            }
            scanner.close();
        } catch (Exception e) {
            e.printStackTrace();

        } finally {
            // Only the process's output stream is closed here; exceptions from closing it are
            // ignored.
            if (process != null) {
                try {
                    process.getInputStream().close();
                } catch (Exception ex) {
                }
            }
        }
        return vidoes;
    }
}

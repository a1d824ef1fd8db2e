/*
 * Finds video files under rootPath, groups them under per-app header rows, and lets the user play,
 * delete or export each one. On resume and on pull-to-refresh, loadFiles runs findVideos on an
 * RxJava io thread, sorts the result newest first, and hands it to buildSections on the main
 * thread, which fills the sections list that scanAdapter shows. Tapping a header opens a reusable
 * bottom sheet that walks that package's folder recursively into lowVideoAdapter. Exporting goes
 * through handleLowVideo, which is gated by a usage limit and either merges a video that has no
 * audio track with a matching audio-only file, or copies the file into an output folder. The
 * refresh spinner and the disposable are shared by startRefreshing, stopRefreshing and onDestroy.
 */
package com.cyrovia.md5.app.see_get;

import app.StringDecoder;
import app.vip.VipTrialManager;
import app.media.ffmpeg.MediaCommandBuilder;
import app.media.ffmpeg.PathUtils;
import app.cache.AssetInstaller;
import app.util2.UiUtils;
import app.util2.MimeTypeDetector;
import app.util2.AppConstants;
import app.util2.FileUtils;
import app.util2.AppSignature;
import app.util2.LoadingDialog;
import app.files.PlayerLauncher;
import app.ffmpeg.runner.CommandRunner;
import app.util.IntentUtils;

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
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.cyrovia.md5.APP;
import com.cyrovia.md5.adapter.ScanVideoAdapter;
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

public class LowScanFragment extends Fragment {
    public static final String logTag = StringDecoder.decode(new byte[]{}, new byte[]{});
    /**
     * Backing list handed to scanAdapter in onCreateView; buildSections clears and refills this
     * same instance, so the adapter sees the change only after notifyDataSetChanged.
     */
    public List<MySection> sections = new ArrayList<>();
    public SwipeRefreshLayout refreshLayout;
    /**
     * Holds only the most recent loadFiles subscription; each new load replaces it, and onDestroy
     * disposes whatever is stored here.
     */
    public Disposable disposable;
    public ScanVideoAdapter scanAdapter;
    public View rootView;
    /**
     * Directory scanned by loadFiles, and the prefix showFolderSheet joins with a package name to
     * find that package's folder.
     */
    public String rootPath = StringDecoder.decode(new byte[]{}, new byte[]{});
    public LowVideoAdapter lowVideoAdapter;
    /**
     * Created on the first showFolderSheet call and reused afterwards; shareItem and backupItem
     * dismiss it after acting on an entry.
     */
    public BottomSheetDialog bottomSheet;

    /**
     * Sorts in place with o2 compared to o1, so lastModified descends: a file modified at 2000
     * comes before one at 1000. The same list is returned, which lets it serve as an Rx map step.
     */
    public static List sortNewestFirst(List files) throws Exception {
        Collections.sort(files, (File o1, File o2) -> Long.compare(o2.lastModified(), o1.lastModified()));
        return files;
    }

    private void stopRefreshing() throws Exception {
        refreshLayout.setRefreshing(false);
    }

    private void startRefreshing(Disposable d) throws Exception {
        disposable = d;
        refreshLayout.setRefreshing(true);
    }

    /**
     * Puts a header before a file whenever its path no longer contains the previous package name.
     * Input is sorted by time, not by package, so interleaved packages get repeated headers: files
     * a (pkgA), b (pkgB), c (pkgA) become header A, a, header B, b, header A, c.
     */
    private void buildSections(List files) throws Exception {
        sections.clear();
        String lastPkg = "";
        for (Object file : files) {
            if (!TextUtils.isEmpty(lastPkg)) {
                if (!((File) file).getAbsolutePath().contains(lastPkg)) {
                    lastPkg = addAppSection((File) file);
                }
            } else {
                lastPkg = addAppSection((File) file);
            }
            sections.add(new MySection((File) file));
        }
        scanAdapter.notifyDataSetChanged();
    }

    /**
     * Plays the tapped bottom-sheet entry through PlayerLauncher, using its file name and absolute
     * path, then closes the sheet.
     */
    private void shareItem(BaseQuickAdapter adapter, View view, int position) {
        PlayerLauncher.playUrl(getActivity(), lowVideoAdapter.getItem(position).getName(), lowVideoAdapter.getItem(position).getAbsolutePath());
        bottomSheet.dismiss();
    }

    /**
     * The sheet is dismissed right away, even while a merge started by handleLowVideo is still
     * running in the background.
     */
    private void backupItem(BaseQuickAdapter adapter, View view, int position) {
        handleLowVideo(lowVideoAdapter.getItem(position), getActivity());
        bottomSheet.dismiss();
    }

    /**
     * An exception during the recursive walk is printed, and the files gathered up to that point
     * are returned, so the stream does not fail.
     */
    private List listVideoFiles(String key) throws Exception {
        List<File> names = new LinkedList<>();
        try {
            collectFiles(new File(key), names);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return names;
    }

    /**
     * Same ordering as sortNewestFirst, but a comparator failure is printed and the list comes
     * back in whatever order it was left.
     */
    public static List sortNewestFirstSafe(List files) throws Exception {
        try {
            Collections.sort(files, (File o1, File o2) -> Long.compare(o2.lastModified(), o1.lastModified()));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return files;
    }

    private void setLowVideos(List files) throws Exception {
        lowVideoAdapter.setNewData(files);
    }

    /**
     * Asks the media scanner to index one path, with no MIME type and no completion callback.
     */
    public static void scanMediaFile(String filePath) {
        String[] paths = new String[]{filePath};
        android.media.MediaScannerConnection.scanFile(APP.context, paths, null, null);
    }

    public static void handleLowVideo(File file, Activity context) {
        // Usage type 2 is checked before any work. It is recorded only at the end of the copy
        // branch; the merge branch returns before recordUsageAsync is reached.
        if (new VipTrialManager().hasReachedLimit(2)) {
            new VipTrialManager().showBuyVipDialog(context);
            return;
        }
        String source = file.getAbsolutePath();
        // The merge search runs only when the path contains a decoded marker and the file has no
        // audio track; otherwise control falls through to the plain copy.
        if (source.contains(StringDecoder.decode(new byte[]{}, new byte[]{}))) {
            if (!MediaCommandBuilder.hasAudioTrack(source)) {
                float duration = MediaCommandBuilder.getDurationMillisFloat(file.getPath());
                File dir = file.getParentFile();

                List<File> audios = new ArrayList<>();
                // listFiles is used only for its filter's side effect: every plain file in the
                // same folder that is larger than 204800 bytes is added to audios. The array it
                // returns is ignored.
                dir.listFiles((item) -> {
                    if (item.isFile() && item.length() > 204800) {
                        audios.add(item);
                        return true;
                    }
                    return false;
                });

                // Orders oldest first, so list neighbours are files written close together in
                // time.
                Collections.sort(audios, (lhs, rhs) -> {
                    if (lhs.lastModified() == rhs.lastModified()) {
                        return 0;
                    } else if (lhs.lastModified() > rhs.lastModified()) {
                        return 1;
                    } else {
                        return -1;
                    }
                });

                // look for an audio-only neighbour of similar duration to merge with this video
                int index = audios.indexOf(file);
                // indexOf gives -1 when the video itself is 204800 bytes or smaller, because it
                // was never added to audios; in that case no neighbour is searched and the copy
                // branch runs.
                int audioIndex = -1;
                if (index >= 0 && index < audios.size()) {
                    // Probes alternately before and after the video at distances 1 to 4, the
                    // earlier side first. For index 5 the order is 4, 6, 3, 7, 2, 8, 1, 9,
                    // stopping at the first match.
                    for (int offset = 1; offset < 5; offset++) {
                        if (isSimilarCandidate(duration, audios, index - offset)) {
                            audioIndex = index - offset;
                            break;
                        } else if (isSimilarCandidate(duration, audios, index + offset)) {
                            audioIndex = index + offset;
                            break;
                        }
                    }
                }
                if (audioIndex > -1) {
                    String audioPath = audios.get(audioIndex).getAbsolutePath();
                    // On the io thread this builds an output path, runs the command built from the
                    // video and audio paths synchronously, and emits that path. The loading dialog
                    // opens on subscribe and is closed in doFinally on both success and error.
                    Observable.<String>create(emitter -> {
                        String output = PathUtils.newOutputPath();
                        String[] command = MediaCommandBuilder.buildImageOverlayCommand(file.getAbsolutePath(), audioPath, output);
                        CommandRunner.execute(command);
                        emitter.onNext(output);
                        emitter.onComplete();
                    }).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                            .doOnSubscribe(d -> LoadingDialog.showLoading(context))
                            .doFinally(() -> LoadingDialog.dismissDialog()).subscribe((outputPath) -> {

                        // The merged file is registered with the media scanner before the toast,
                        // so it can show up in gallery apps.
                        String[] s = {outputPath};
                        MediaScannerConnection.scanFile(APP.context, s, null, null);
                        UiUtils.showLongToast(StringDecoder.decode(new byte[]{}, new byte[]{}));
                    }, (Throwable throwable) -> {
                        UiUtils.showLongToast(throwable.getMessage());
                    });
                    // Returning here keeps a merged video from also being copied, and skips the
                    // usage recording below.
                    return;
                }
            }
        }

        String target = StringDecoder.decode(new byte[]{}, new byte[]{});
        File outPutDir = new File(target);
        // The target folder is created on demand; the result of mkdirs is not checked, so a
        // failure surfaces only in copyFile.
        if (!outPutDir.exists()) {
            outPutDir.mkdirs();
        }
        File toFile = new File(outPutDir, file.getName());

        // When the name does not match a decoded pattern, a decoded suffix is appended to the
        // copy's name; otherwise the original name is kept.
        if (!file.getName().matches(StringDecoder.decode(new byte[]{}, new byte[]{}))) {
            toFile = new File(outPutDir, file.getName() + StringDecoder.decode(new byte[]{}, new byte[]{}));
        }
        FileUtils.copyFile(file, toFile);
        // The neutral button shares a text built from the app name and AppConstants.secretText;
        // the positive button just closes the dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(context).setTitle(StringDecoder.decode(new byte[]{}, new byte[]{}))
                .setMessage(StringDecoder.decode(new byte[]{}, new byte[]{})).setNeutralButton(StringDecoder.decode(new byte[]{}, new byte[]{}), (dialog, which) -> {
            String appName = context.getResources().getString(R.string.app_name);

            IntentUtils.shareContent(context, StringDecoder.decode(new byte[]{}, new byte[]{}), "" + appName, StringDecoder.decode(new byte[]{}, new byte[]{}) + AppConstants.secretText, StringDecoder.decode(new byte[]{}, new byte[]{}), null);
        }).setPositiveButton(StringDecoder.decode(new byte[]{}, new byte[]{}), null);

        // AssetInstaller adds the negative button to the builder, so it must run before show.
        new AssetInstaller().addNegativeButton(builder, context);
        builder.show();
        // The copy's path is scanned after the dialog is shown, not the source path.
        scanMediaFile(toFile.getAbsolutePath());

        new VipTrialManager().recordUsageAsync(2);
    }

    /**
     * An out-of-range index returns false, which lets the caller probe past both ends of the list.
     * Only files with an audio track and no video track qualify, and their duration must differ
     * from the video's by less than 2.0 in getDurationMillisFloat's units: 60000 against 60001.5
     * passes, against 60003 it fails.
     */
    public static boolean isSimilarCandidate(float duration, List<File> audios, int audioIndex) {
        if (audioIndex < 0 || audioIndex >= audios.size()) {
            return false;
        }
        File file = audios.get(audioIndex);

        if (MediaCommandBuilder.hasAudioTrack(file.getPath()) && !MediaCommandBuilder.hasVideoTrack(file.getPath())) {
            float audioDuration = MediaCommandBuilder.getDurationMillisFloat(file.getPath());
            if (Math.abs(audioDuration - duration) < 2.0f) {
                return true;
            }
        }
        return false;
    }

    private void refreshScan() {
        loadFiles(rootPath);
    }

    /**
     * Header rows open the folder sheet for their package; item rows log an analytics event and
     * play the file.
     */
    private void onScanItemClick(BaseQuickAdapter adapter, View view, int position) {
        MySection item = scanAdapter.getItem(position);

        if (item.isHeader) {
            showFolderSheet(item.pkg);
        } else {
            MobclickAgent.onEvent(APP.context, StringDecoder.decode(new byte[]{}, new byte[]{}));
            PlayerLauncher.playUrl(getActivity(), item.t.getName(), item.t.getAbsolutePath());
        }

    }

    /**
     * Logs an analytics event, then exports the row's file through handleLowVideo.
     */
    private void onScanItemAction(BaseQuickAdapter adapter, View view, int position) {
        MobclickAgent.onEvent(APP.context, StringDecoder.decode(new byte[]{}, new byte[]{}));
        handleLowVideo(scanAdapter.getItem(position).t, getActivity());
    }

    /**
     * Returning true consumes the long press, so no normal click follows. The row is removed even
     * when delete returns false; only an exception skips the removal.
     */
    private boolean onScanItemLongClick(BaseQuickAdapter adapter, View view, int position) {
        new AlertDialog.Builder(getActivity()).setTitle(StringDecoder.decode(new byte[]{}, new byte[]{}))
                .setMessage(StringDecoder.decode(new byte[]{}, new byte[]{}))
                .setPositiveButton(StringDecoder.decode(new byte[]{}, new byte[]{}), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            scanAdapter.getItem(position).t.delete();
                            scanAdapter.remove(position);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }).setNegativeButton(StringDecoder.decode(new byte[]{}, new byte[]{}), null).show();
        return true;
    }

    /**
     * Adds files larger than 500 * 1024 = 512000 bytes whose names end with neither of two decoded
     * suffixes and whose MIME type can be detected; directories are walked recursively. It always
     * returns false, so listFiles yields nothing useful and names is the real output.
     */
    private boolean acceptFile(List names, File item) {
        if (item.isFile()) {
            if (item.length() > 500 * 1024 && !item.getName().endsWith(StringDecoder.decode(new byte[]{}, new byte[]{})) && !item.getName().endsWith(StringDecoder.decode(new byte[]{}, new byte[]{})) && !TextUtils.isEmpty(MimeTypeDetector.detectMimeTypeFromPath(item.getAbsolutePath()))) {
                names.add(item);
            }
        } else if (item.isDirectory()) {
            collectFiles(item, names);
        }
        return false;
    }

    /**
     * Times findVideos, logs the elapsed milliseconds through trackOne, then emits the whole list
     * once and completes.
     */
    private void emitFiles(String key, ObservableEmitter emitter) throws Exception {
        long startTime = System.currentTimeMillis();
        List names = findVideos(key);
        long endTime = System.currentTimeMillis();
        AppSignature.trackOne(logTag, StringDecoder.decode(new byte[]{}, new byte[]{}) + (endTime - startTime));
        emitter.onNext(names);
        emitter.onComplete();
    }

    /**
     * Recursion runs through acceptFile, which calls back into this method for each subdirectory;
     * the filter collects results into names rather than into the returned array.
     */
    public final void collectFiles(File item, List<File> names) {
        item.listFiles((item1) -> {
            if (acceptFile(names, item1)) return true;
            else return false;
        });
    }

    /**
     * doOnSubscribe stores the disposable and starts the spinner, and doFinally stops it. Sorting
     * happens on the io thread, and buildSections runs on the main thread because it touches the
     * adapter.
     */
    public final void loadFiles(String key) {
        Observable.<List<File>>create(emitter -> emitFiles(key, emitter)).map(LowScanFragment::sortNewestFirst).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).doFinally(() -> stopRefreshing())
                .doOnSubscribe(d -> startRefreshing(d)).subscribe(files -> buildSections(files));
    }

    /**
     * Uses the shared empty layout with a gray hint and the link view hidden, so only the decoded
     * message shows when sections is empty.
     */
    public final void setEmptyView(ScanVideoAdapter adapter) {
        View emptyView = LayoutInflater.from(getActivity()).inflate(R.layout.empty_video_layout, null);
        TextView hintTv = emptyView.findViewById(R.id.hintTv);
        hintTv.setTextColor(Color.GRAY);

        TextView downloadBtn = emptyView.findViewById(R.id.linkTv);
        downloadBtn.setVisibility(View.GONE);

        hintTv.setText(StringDecoder.decode(new byte[]{}, new byte[]{}));
        adapter.setEmptyView(emptyView);
    }

    /**
     * The first call builds the sheet and its list; each later call only reloads data. show runs
     * at once while the listing is still loading, so the previous package's entries can appear
     * until setLowVideos replaces them.
     */
    public final void showFolderSheet(String pkg) {
        if (bottomSheet == null) {
            bottomSheet = new BottomSheetDialog(getActivity());
            View view = LayoutInflater.from(APP.context).inflate(R.layout.bottom_sheet, null);
            // setup the list
            RecyclerView list = view.findViewById(R.id.recyclerView);
            list.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
            lowVideoAdapter = new LowVideoAdapter(R.layout.item_video, new LinkedList<>(), "");
            lowVideoAdapter.setOnItemClickListener((adapter, view1, position) -> {
                shareItem(adapter, view1, position);
            });
            lowVideoAdapter.setOnItemChildClickListener((adapter, view1, position) -> {
                backupItem(adapter, view1, position);
            });
            list.setAdapter(lowVideoAdapter);
            // divider for the list
            DividerItemDecoration decoration = new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL);
            decoration.setDrawable(getResources().getDrawable(R.drawable.divider, null));
            list.addItemDecoration(decoration);
            bottomSheet.setContentView(view);
        }
        // load files and show the sheet
        Observable.just(rootPath + StringDecoder.decode(new byte[]{}, new byte[]{}) + pkg).map((key) -> listVideoFiles(key)).map(LowScanFragment::sortNewestFirstSafe).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe((files) -> setLowVideos(files), (Throwable throwable) -> {
                    UiUtils.showLongToast(throwable.getMessage());
                });
        bottomSheet.show();
    }

    /**
     * The package name is the second piece of the path split by one decoded separator, cut at the
     * first occurrence of another. The app label comes from PackageManager, which throws
     * NameNotFoundException when no installed package has that name. The returned pkg is what
     * buildSections compares against the following paths.
     */
    public final String addAppSection(File file) throws PackageManager.NameNotFoundException {
        String pkg = file.getAbsolutePath().split(StringDecoder.decode(new byte[]{}, new byte[]{}))[1]
                .split(StringDecoder.decode(new byte[]{}, new byte[]{}))[0];
        PackageManager packageManager = APP.context.getPackageManager();
        ApplicationInfo info = packageManager.getApplicationInfo(pkg, PackageManager.GET_META_DATA);
        CharSequence appName = packageManager.getApplicationLabel(info);
        sections.add(new MySection(true, appName.toString(), pkg));
        return pkg;
    }

    /**
     * Formats a decoded command template with key and a second decoded argument, splits it on
     * single spaces, so a key containing a space becomes separate arguments, and runs it through
     * Runtime.exec. Each output line is treated as one path.
     */
    public final List<File> findVideos(String key) {
        List<File> names;
        names = new LinkedList<>();

        InputStream is = null;
        try {
            String finds = String.format(StringDecoder.decode(new byte[]{}, new byte[]{}), key, StringDecoder.decode(new byte[]{}, new byte[]{}));
            String[] args = finds.split(" ");
            Process process = null;
            process = Runtime.getRuntime().exec(args);
            is = process.getInputStream();
            Scanner sc = new Scanner(is);
            while (sc.hasNextLine()) {
                String temp = sc.nextLine();
                File newFile = new File(temp);
                String path = newFile.getAbsolutePath();
                AppSignature.trackFour(logTag, StringDecoder.decode(new byte[]{}, new byte[]{}) + path);
                // A line is kept only if it names an existing regular file, its name does not
                // match a decoded pattern, and its MIME type can be detected.
                if (newFile.isFile()) {
                    if (!newFile.getName().matches(StringDecoder.decode(new byte[]{}, new byte[]{}))) {
                        if (!TextUtils.isEmpty(MimeTypeDetector.detectMimeTypeFromPath(newFile.getAbsolutePath()))) {
                            names.add(newFile);
                        }
                    }
                }
            }

            sc.close();
            return names;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (Exception e) {
                }
            }
        }
        return names;
    }

    /**
     * Needs refreshLayout and scanAdapter to exist already, which is why onCreateView calls it
     * last.
     */
    public final void initListener() {
        refreshLayout.setOnRefreshListener(() -> {
            refreshScan();
        });

        scanAdapter.setOnItemClickListener((adapter, view, position) -> {
            onScanItemClick(adapter, view, position);
        });
        scanAdapter.setOnItemChildClickListener((adapter, view, position) -> {
            onScanItemAction(adapter, view, position);
        });
        scanAdapter.setOnItemLongClickListener((adapter, view, position) -> {
            return onScanItemLongClick(adapter, view, position);
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_scan_video, container, false);
        refreshLayout = rootView.findViewById(R.id.refreshLayout);
        refreshLayout.setColorSchemeResources(android.R.color.holo_red_light, android.R.color.holo_orange_light, android.R.color.holo_green_light);

        RecyclerView listView = rootView.findViewById(R.id.listview);
        listView.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
        // The adapter wraps the sections list itself, not a copy, which is what lets buildSections
        // refill it in place.
        scanAdapter = new ScanVideoAdapter(sections);

        listView.setAdapter(scanAdapter);
        // add empty info view if list is empty
        setEmptyView(scanAdapter);

        // divider for the list
        HeaderItemDecoration decoration = new HeaderItemDecoration(getContext(), DividerItemDecoration.VERTICAL, scanAdapter);
        decoration.setDrawable(getResources().getDrawable(R.drawable.divider, null));
        listView.addItemDecoration(decoration);
        // register listener
        initListener();
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels only the last stored load, so a scan still in flight does not call buildSections
        // after destruction.
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rescans every time the fragment resumes, so files added or removed while it was hidden
        // are reflected.
        loadFiles(rootPath);
    }

}

/*
 * Coordinates hash-changing file operations between a view and FileCheckModel through RxJava
 * pipelines bound to the view's lifecycle. processPath checks that a file is writable and large
 * enough, then routes it by path pattern to showMd5Of (marker append), modifyFile (verify) or
 * rewriteFile (EXIF stamp), and each of these reports the resulting hash or a failure toast.
 * Folder work takes two calls: scanFolder fills the shared fields files, mode and summary through
 * prepareFiles and passes them to showBatchDg, and batchProcess or runBatch then applies one model
 * operation per file, reporting progress and success and fail counts. loadMd5 only reads a hash,
 * and applyJsonOps replays a stored record through AppInitializer.
 */
package app.file.ops;

import app.AppInitializer;
import app.StringDecoder;
import app.lifecycle.RxLifecycleUtils;
import app.cache.store.JsonRecordStore;
import app.mvp.BasePresenter;
import app.network.BaseObserver;
import app.util2.FileTypes;
import app.util2.FileUtils;
import app.util2.UiUtils;

import android.media.MediaScannerConnection;
import android.os.Bundle;
import android.text.TextUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.functions.Function;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import com.cyrovia.md5.APP;
import com.cyrovia.md5.app.home.ui.notifications.MeFragment;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.LinkedList;

import org.json.JSONObject;

public class Md5Presenter extends BasePresenter<FileCheckContract, BatchViewContract> {

    public static final String TAG = StringDecoder.decode(new byte[]{},new byte[]{});
    /**
     * Shared batch state: prepareFiles writes files, mode and summary inside the pipeline, and
     * scanFolder's onSuccess reads them back through the static getters rather than from the
     * emitted value.
     */
    public File[] files = null;
    /**
     * Uses the codes scanBatch understands (0 verify, 1 appendMarker, 2 stampExif); -1 asks
     * prepareFiles to infer the code from the folder contents.
     */
    public int mode;
    public String summary = "";

    public static File[] getFiles(Md5Presenter presenter) {
        return presenter.files;
    }

    public static int getMode(Md5Presenter presenter) {
        return presenter.mode;
    }

    public static String getSummary(Md5Presenter presenter) {
        return presenter.summary;
    }

    public void batchProcess(File[] folder, int mode) {
        runBatch(folder, mode);
    }

    /**
     * 批量处理文件，处理中提示进度，完成后显示结果
     */
    public void runBatch(File[] files, int mode) {
        // Both lists are filled by scanBatch and read by the observer callbacks, so their sizes
        // give progress and final counts; each processed file lands in exactly one list, so after
        // a normal completion success plus fail equals files.length.
        final LinkedList<File> success = new LinkedList<>();
        final LinkedList<File> fail = new LinkedList<>();
        Observable
                .<Integer>create(emitter -> scanBatch(files, mode, success, fail, emitter))
                .compose(RxLifecycleUtils.lifecycleTransformer(getLifecycleView()))
                .subscribe(new BaseObserver<Integer>(getView()) {
                    // Each emitted index means one more file has finished; after the third of ten
                    // files the toast is formatted with 3 and 10.
                    @Override
                    public void onSuccess(Integer index) {
                        // 执行中
                        UiUtils.showShortToast(String.format(StringDecoder.decode(new byte[]{},new byte[]{}),
                                success.size() + fail.size(), files.length));
                    }

                    @Override
                    public void onComplete() {
                        super.onComplete();
                        // 完成时执行
                        Md5Presenter.this.getView().showBatchRs(files.length, success.size(), fail.size());
                    }
                });
    }

    @Override
    public FileCheckContract createModel() {
        return new FileCheckModel();
    }

    /**
     * Runs synchronously inside Observable.create, applying the operation selected by mode to each
     * file in order and emitting the index after each one; a mode outside 0 to 2 marks every file
     * failed, and an exception from the model stops the loop and reaches the observer as an error.
     */
    private void scanBatch(File[] files, int mode, LinkedList<File> success, LinkedList<File> fail, ObservableEmitter<Integer> emitter) throws Exception {
        for (int i = 0; i < files.length; i++) {
            final File file = files[i];
            boolean valid = false;
            if (mode == 0) {
                valid = getModel().verify(file);
            } else if (mode == 1) {
                valid = getModel().appendMarker(file) > 0;
            } else if (mode == 2) {
                valid = getModel().stampExif(file);
            }
            if (valid) {
                success.add(file);
            } else {
                fail.add(file);
            }
            emitter.onNext(i);
        }
        emitter.onComplete();
    }

    public void scanFolder(String path, int mode) {
        // mode is stored before the pipeline starts because prepareFiles reads it and may replace
        // -1 with a detected code.
        Md5Presenter.this.mode = mode;
        Observable
                .<String>create(emitter -> prepareFiles(path, emitter))
                .compose(RxLifecycleUtils.bindToLifecycle(getLifecycleView()))
                .subscribe(new BaseObserver<String>(getView()) {
                    @Override
                    public void onSuccess(String s) {
                        // The emitted string is ignored; the data passed to the view comes from
                        // the fields prepareFiles has just set, and nothing is shown when files is
                        // empty.
                        if (getFiles(Md5Presenter.this) != null && getFiles(Md5Presenter.this).length > 0) {
                            Md5Presenter.this.getView().showBatchDg(getFiles(Md5Presenter.this), getMode(Md5Presenter.this), getSummary(Md5Presenter.this));
                        }
                    }

                    // Overrides without calling super, so each error from prepareFiles, which
                    // carries a decoded message, only becomes a short toast.
                    @Override
                    public void onError(Throwable error) {
                        UiUtils.showShortToast(error.getMessage());
                    }
                });
    }

    private void prepareFiles(String path, ObservableEmitter<String> emitter) throws Exception {
        final File folder = new File(path);
        if (mode == -1) {
            // Auto-detection keeps only names that do not start with a decoded prefix and do match
            // a decoded pattern, then picks the mode from the first of them alone.
            String[] list = folder.list((dir, name) -> {
                if (name.startsWith(StringDecoder.decode(new byte[]{},new byte[]{}))) return false;
                if (name.matches(StringDecoder.decode(new byte[]{},new byte[]{}))) return true;
                return false;
            });

            if (list == null || list.length == 0) {
                emitter.onError(new Throwable(StringDecoder.decode(new byte[]{},new byte[]{})));
                return;
            }

            // File type 2 maps to mode 2, type 3 to mode 1 and type 4 to mode 0; any other type
            // ends with an error and leaves mode at -1.
            int type = FileTypes.getFileType(list[0]);
            if (type == 2) {
                mode = 2;
            } else if (type == 3) {
                mode = 1;
            } else if (type == 4) {
                mode = 0;
            } else {
                emitter.onError(new Throwable(StringDecoder.decode(new byte[]{},new byte[]{})));
                return;
            }
        }
        // Each mode lists the folder with a different FileUtils filter, and summary is built from
        // decoded text, the folder name and the file count.
        if (mode == 0) {
            files = FileUtils.listFilesMatchingPattern(folder);
            if (files != null)
                summary = StringDecoder.decode(new byte[]{},new byte[]{}) + folder.getName()
                        + StringDecoder.decode(new byte[]{},new byte[]{}) + files.length + StringDecoder.decode(new byte[]{},new byte[]{});
        } else if (mode == 2) {
            files = FileUtils.listFilesMatchingName(folder);
            if (files != null)
                summary = StringDecoder.decode(new byte[]{},new byte[]{}) + folder.getName()
                        + StringDecoder.decode(new byte[]{},new byte[]{}) + files.length + StringDecoder.decode(new byte[]{},new byte[]{});
        } else if (mode == 1) {
            files = FileUtils.listFilesMatchingRegex(folder);
            if (files != null)
                summary = StringDecoder.decode(new byte[]{},new byte[]{}) + folder.getName()
                        + StringDecoder.decode(new byte[]{},new byte[]{}) + files.length + StringDecoder.decode(new byte[]{},new byte[]{});
        }
        // A null or empty listing ends with an error, so the observer's onSuccess runs only after
        // files holds at least one entry.
        if (files == null || files.length == 0) {
            emitter.onError(new Throwable(StringDecoder.decode(new byte[]{},new byte[]{})));
            return;
        }
        emitter.onNext(StringDecoder.decode(new byte[]{},new byte[]{}));
        emitter.onComplete();
    }

    public void loadMd5(String path) {
        final File file = new File(path);
        // Files that are missing or under 10 bytes only produce a toast; for example, a 9-byte
        // file never reaches the hashing step.
        if (file.exists() && file.length() >= 10) {
            // The only pipeline here that sets its schedulers itself: hashing runs on the io
            // scheduler and the result returns on the main thread; a hashing error becomes an
            // empty string, which showMd5Result turns into a toast.
            Observable.just(file)
                    .map(file1 -> FileUtils.computeFileHash(file))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .compose(RxLifecycleUtils.bindToLifecycle(getLifecycleView()))
                    .subscribe(md5 -> {
                        showMd5Result(md5);
                    }, throwable -> showMd5Result(""));
        } else {
            UiUtils.showShortToast(StringDecoder.decode(new byte[]{},new byte[]{}));
        }
    }

    private void showMd5Result(String md5) throws Exception {
        if (TextUtils.isEmpty(md5)) {
            UiUtils.showShortToast(StringDecoder.decode(new byte[]{},new byte[]{}));
        } else {
            getView().showGetMd5(md5);
        }
    }

    /**
     * rewriteFile passes the same file as both arguments, so the EXIF stamp is written first and
     * the hash read afterwards reflects the stamped bytes; the stamp's boolean result is ignored,
     * and an exception gives an empty string.
     */
    private String computeMd5(File srcFile, File tempFile) throws Exception {
        try {
            getModel().stampExif(tempFile);
            return FileUtils.computeFileHash(srcFile);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * 刷新媒体库扫描，同时展示修改后的 md5
     */
    private void notifyModified(File file, String md5) throws Exception {
        // An empty hash signals failure, both from computeMd5 and from rewriteFile's error path; a
        // real hash first triggers a media rescan of the path and is then displayed.
        if (!TextUtils.isEmpty(md5)) {
            MediaScannerConnection.scanFile(MeFragment.appContext, new String[]{file.getPath()}, null, null);
            getView().showModifyMd5(md5);
        } else {
            UiUtils.showShortToast(StringDecoder.decode(new byte[]{},new byte[]{}));
        }
    }

    /**
     * 写入 exif 后获取 md5
     */
    public final void rewriteFile(File file) {
        // Both the success branch and the error branch go through notifyModified, so a failed
        // pipeline still ends in a toast.
        Observable.just(file)
                .map(file2 -> computeMd5(file, file2))
                .compose(RxLifecycleUtils.bindToLifecycle(getLifecycleView()))
                .subscribe(md5 -> {
                    notifyModified(file, md5);
                }, throwable -> notifyModified(file, ""));
    }

    /**
     * 修改文件，计算并显示新的 md5
     */
    public final void modifyFile(File tempFile) {
        // The model call and hashing run inside map, so their outcome reaches the view only
        // through the Bundle values read in onSuccess.
        Observable.just(tempFile)
                .map(file -> buildResultBundle(tempFile, file))
                .compose(RxLifecycleUtils.bindToLifecycle(getLifecycleView()))
                .subscribe(new BaseObserver<Bundle>(getView()) {
                    @Override
                    public void onSuccess(Bundle data) {
                        // The hash is shown and the media rescan requested only when the stored
                        // verify result is true; otherwise a toast reports failure even though a
                        // hash was computed.
                        if (data.getBoolean(StringDecoder.decode(new byte[]{},new byte[]{}))) {
                            String md5 = data.getString(StringDecoder.decode(new byte[]{},new byte[]{}), "");
                            Md5Presenter.this.getView().showModifyMd5(md5);
                            MediaScannerConnection.scanFile(MeFragment.appContext, new String[]{tempFile.getPath()}, null, null);
                        } else {
                            UiUtils.showShortToast(StringDecoder.decode(new byte[]{},new byte[]{}));
                        }
                    }
                });
    }

    /**
     * 添加标记后显示文件的 md5
     */
    public final void showMd5Of(String path) {
        Observable
                .just(path)
                .map(name -> readMd5(path, name))
                .compose(RxLifecycleUtils.bindToLifecycle(getLifecycleView()))
                .subscribe(new BaseObserver<String>(getView()) {
                    @Override
                    public void onSuccess(String md5) {
                        // The result is compared with a decoded constant: a match shows a toast,
                        // and any other value is passed to the view as the new hash.
                        if (StringDecoder.decode(new byte[]{},new byte[]{}).equals(md5)) {
                            UiUtils.showShortToast(StringDecoder.decode(new byte[]{},new byte[]{}));
                        } else {
                            Md5Presenter.this.getView().showModifyMd5(md5);
                        }
                    }
                });
    }

    /**
     * 添加标记后计算文件的 md5，添加失败时返回特定字符串
     */
    private String readMd5(String path, String name) throws Exception {
        // Only -1 from appendMarker returns the decoded constant; a 0 from an exception inside
        // appendMarker still falls through to hashing, and an exception while hashing gives an
        // empty string.
        try {
            File file = new File(path);
            boolean exist = getModel().appendMarker(file) == -1;
            if (exist) return StringDecoder.decode(new byte[]{},new byte[]{});
            return FileUtils.computeFileHash(file);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * 修改文件后计算 md5，与修改结果一起放入 Bundle
     */
    private Bundle buildResultBundle(File file, File temp) throws Exception {
        Bundle bundle = new Bundle();
        // The hash is computed whether or not verify succeeded, and both values go into the
        // Bundle.
        boolean success = getModel().verify(file);
        String md5 = FileUtils.computeFileHash(file);
        bundle.putString(StringDecoder.decode(new byte[]{},new byte[]{}), md5);
        bundle.putBoolean(StringDecoder.decode(new byte[]{},new byte[]{}), success);
        return bundle;
    }

    public void applyJsonOps(String json) {
        Observable.just(json)
                .map(new Function<String, Boolean>() {
                    @Override
                    public Boolean apply(String content) throws Exception {
                        try {
                            // The json argument is used as a lookup key into JsonRecordStore, not
                            // parsed; the stored record supplies the operation type, the time
                            // value and the target path.
                            JSONObject data = new JsonRecordStore().queryJsonByKey(json);
                            int type = data.optInt(StringDecoder.decode(new byte[]{},new byte[]{}));
                            String time = data.optString(StringDecoder.decode(new byte[]{},new byte[]{}), StringDecoder.decode(new byte[]{},new byte[]{}));
                            String path = data.optString(StringDecoder.decode(new byte[]{},new byte[]{}));
                            File file = new File(path);
                            boolean success = false;
                            // Type 1 parses time and duration as longs, type 2 parses time as an
                            // int, and every other type, including a missing one read as 0, parses
                            // time as a long; a non-numeric value throws NumberFormatException,
                            // which is caught below and gives false.
                            if (type == 1) {
                                String duration = data.optString(StringDecoder.decode(new byte[]{},new byte[]{}), StringDecoder.decode(new byte[]{},new byte[]{}));
                                success = AppInitializer.applyRangeRecord(file, Long.valueOf(time), Long.valueOf(duration));
                            } else if (type == 2) {
                                success = AppInitializer.applyIntRecord(file, Integer.valueOf(time));
                            } else {
                                success = AppInitializer.applyLongRecord(file, Long.valueOf(time));
                            }
                            // The record is deleted by its stored id only after a successful
                            // apply, so a failed record stays in the store.
                            if (success) {
                                int index = data.optInt(StringDecoder.decode(new byte[]{},new byte[]{}));
                                new JsonRecordStore().clearById(index);
                            }
                            return success;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return false;
                    }
                })
                .compose(RxLifecycleUtils.bindToLifecycle(getLifecycleView()))
                .subscribe(new BaseObserver<Boolean>(getView()) {
                    @Override
                    public void onSuccess(Boolean aBoolean) {
                        UiUtils.showShortToast(aBoolean ? StringDecoder.decode(new byte[]{},new byte[]{}) : StringDecoder.decode(new byte[]{},new byte[]{}));
                        if (aBoolean) {
                            Md5Presenter.this.getView().refreshBtnStatus();
                        }
                    }
                });
    }

    public void processPath(String path) {
        File file = new File(path);
        // canWrite is also false for a path that does not exist, so missing files stop here with a
        // message.
        if (!file.canWrite()) {
            getView().showMsg("", StringDecoder.decode(new byte[]{},new byte[]{}));
            return;
        }
        // Files under 10 bytes are rejected, the same size floor that loadMd5 uses.
        if (file.length() < 10) {
            getView().showMsg("", StringDecoder.decode(new byte[]{},new byte[]{}));
            return;
        }
        // The first decoded pattern the path matches picks the operation, so their order matters
        // when a path fits more than one; unmatched paths get a long toast and return before the
        // analytics event is sent.
        if (path.matches(StringDecoder.decode(new byte[]{},new byte[]{}))) {
            showMd5Of(path);
        } else if (path.matches(StringDecoder.decode(new byte[]{},new byte[]{}))) {
            modifyFile(file);
        } else if (path.matches(StringDecoder.decode(new byte[]{},new byte[]{}))) {
            rewriteFile(file);
        } else {
            UiUtils.showLongToast(StringDecoder.decode(new byte[]{},new byte[]{}));
            return;
        }
        // 上报统计事件
        MobclickAgent.onEvent(APP.context, StringDecoder.decode(new byte[]{},new byte[]{}));
    }

}

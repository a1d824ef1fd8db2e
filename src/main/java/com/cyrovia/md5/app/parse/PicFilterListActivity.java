/*
 * Shows a list of image URLs passed in the launching intent, measures each image's byte length and
 * pixel size through Glide, and lets the user filter, sort, preview and save them to the public
 * Pictures folder. handleIntent fills allItems, which initData hands to the adapter as its backing
 * list; initView then runs loadImageSizes, whose completion refreshes the adapter. The filter
 * dialog replaces the adapter's data with filteredItems, so later sorts and bulk saves act on
 * whichever list the adapter holds. Saving copies a local file when ImageLoader returns one and
 * then asks the media scanner to index the result.
 */
package com.cyrovia.md5.app.parse;

import app.StringDecoder;
import app.model.api.MediaInfo;
import app.util2.ImageLoader;
import app.util2.FileUtils;
import app.util2.UiUtils;
import app.lifecycle.RxLifecycleUtils;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.qunxun.baselib.base.BaseActivity;
import com.cyrovia.md5.APP;
import com.cyrovia.md5.adapter.PicFilterListAdapter;
import com.szn.xmt.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.concurrent.atomic.AtomicInteger;

public class PicFilterListActivity extends BaseActivity {
    /**
     * Every item received from the intent; the adapter starts out backed by this same instance, so
     * sorting before any filter reorders it in place.
     */
    public ArrayList<MediaInfo> allItems = new ArrayList();
    /**
     * Reused across filter runs: cleared and refilled by applyFilter, then installed as the
     * adapter's data.
     */
    public ArrayList<MediaInfo> filteredItems = new ArrayList();
    public int minWidth;
    public int minHeight;
    /**
     * Minimum size in units of 1024 bytes; applyFilter multiplies it by 1024 before comparing with
     * each item's byte length.
     */
    public int minSize;
    public PicFilterListAdapter adapter;
    public RecyclerView recyclerView;

    /**
     * Path from the intent extras; when non-empty it is copied to the clipboard in handleIntent.
     */
    public String filePath;


  @Override
  public int getLayoutId(
    ) {
        return R.layout.activity_list;
    }

    @Override
    public void handleIntent(Intent intent) {
        Bundle bundle = intent.getExtras();
        // Without extras nothing is loaded and allItems stays empty.
        if (null == bundle) {
            return;
        }

        filePath = bundle.getString(StringDecoder.decode(new byte[]{}, new byte[]{}));

        if (!TextUtils.isEmpty(filePath)) {
            // A supplied path is put on the clipboard as plain text, labelled with its own hash
            // code, and a toast confirms it.
            ClipboardManager cm = (ClipboardManager) APP.context.getSystemService(StringDecoder.decode(new byte[]{}, new byte[]{}));
            ClipData mClipData = ClipData.newPlainText(filePath.hashCode() + "", filePath);
            cm.setPrimaryClip(mClipData);
            UiUtils.showShortToast(StringDecoder.decode(new byte[]{}, new byte[]{}));
        }

        // Each string in this list becomes one MediaInfo; a missing list leaves allItems empty.
        ArrayList<String> list = bundle.getStringArrayList(StringDecoder.decode(new byte[]{}, new byte[]{}));

        if (null != list) {
            for (String url : list) {
                allItems.add(new MediaInfo(url));
            }
        }
    }

    @Override
    public void initData() {
        ((Toolbar) findViewById(R.id.action_bar)).setContentInsetStartWithNavigation(0);
        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        DividerItemDecoration itemDecoration = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        itemDecoration.setDrawable(getResources().getDrawable(R.drawable.divider, null));
        recyclerView.addItemDecoration(itemDecoration);
        // Built on allItems itself rather than a copy, so entries added by handleIntent and sizes
        // filled by loadImageSizes appear after notifyDataSetChanged.
        adapter = new PicFilterListAdapter(R.layout.item_pic_filter_list, allItems);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void initListener() {
        // Tapping a row previews it; tapping a child view the adapter registers for clicks saves
        // it.
        adapter.setOnItemClickListener((adapter, view, position) -> onPreviewItemClick(adapter, view, position));
        adapter.setOnItemChildClickListener((adapter, view, position) -> onSaveItemClick(adapter, view, position));
    }

    private void onSaveItemClick(BaseQuickAdapter adapter, View view, int position) {
        // Saving runs on the io scheduler because it may copy or download; the result comes back
        // on the main thread, where a toast shows only when the emitted string equals a decoded
        // constant.
        Observable.create((ObservableOnSubscribe<String>) e -> saveImageAt(position, e))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(s -> {
                    if (StringDecoder.decode(new byte[]{}, new byte[]{}).equals(s)) {
                        UiUtils.showShortToast(StringDecoder.decode(new byte[]{}, new byte[]{}));
                    }
                });
    }

    private void onPreviewItemClick(BaseQuickAdapter adapter, View view, int position) {
        previewImage(position);
    }

    private void saveImageAt(int position, ObservableEmitter<String> e) throws Exception {
        String path = ((MediaInfo) adapter.getItem(position)).path;
        // A non-null local file is copied; null sends the save through a direct download into the
        // same destination.
        File file = ImageLoader.loadFile(path);

        File parent = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        String name = buildFileName(path);
        File des = new File(parent, name);
        // An existing file with the derived name is not overwritten; the full path's hash code
        // plus a decoded suffix names the copy instead.
        if (des.exists()) {
            des = new File(parent, path.hashCode() + StringDecoder.decode(new byte[]{}, new byte[]{}));
        }

        if (null != file) {
            FileUtils.copyFile(file, des);
        } else {
            FileUtils.downloadFile(path, des.getParent(), des.getName());
        }

        // Scanning makes the new file visible to gallery apps; no callback is passed, so the
        // emission below does not wait for the scan.
        MediaScannerConnection.scanFile(getApplicationContext(), new String[]{des.getAbsolutePath()}, null, null);
        e.onNext(StringDecoder.decode(new byte[]{}, new byte[]{}));
        e.onComplete();
    }

    public final void previewImage(int position) {
        // Observable.just with no scheduler runs the map and both consumers on the calling thread,
        // here the click handler.
        io.reactivex.Observable.just(((MediaInfo) adapter.getItem(position)).path)
                .map(new Function<String, File>() {

                    @Override
                    public File apply(String s) throws Exception {
                        File file = ImageLoader.loadFile(s);
                        if (null != file) {
                            return file;
                        }

                        // Raised when no local file is available; the error consumer below turns
                        // its message into a toast.
                        throw new Exception(StringDecoder.decode(new byte[]{}, new byte[]{}));
                    }
                })
                .compose(RxLifecycleUtils.lifecycleTransformer(PicFilterListActivity.this))
                .subscribe(new Consumer<File>() {

                    @Override
                    public void accept(File file) throws Exception {
                        showImageDialog(file);
                    }

                }, new Consumer<Throwable>() {

                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        UiUtils.showShortToast(throwable.getMessage());
                    }

                });
    }

    /**
     * Unlike saveImageAt this never downloads: when ImageLoader has no file it returns a File with
     * an empty path and writes nothing.
     */
    private File saveToGallery(MediaInfo info) throws Exception {
        String path = info.path;
        File file = ImageLoader.loadFile(path);

        if (null != file) {
            File parent = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
            String name = buildFileName(path);
            File des = new File(parent, name);
            if (des.exists()) {
                des = new File(parent, path.hashCode() + StringDecoder.decode(new byte[]{}, new byte[]{}));
            }
            FileUtils.copyFile(file, des);
            MediaScannerConnection.scanFile(getApplicationContext(), new String[]{des.getAbsolutePath()}, null, null);
            return des;
        }

        return new File("");
    }

    @NonNull
    public final String buildFileName(String path) {
        // lastIndexOf returns -1 when the separator is absent, so the +1 makes the substring start
        // at 0 and keep the whole path.
        String name = path.substring(path.lastIndexOf(StringDecoder.decode(new byte[]{}, new byte[]{})) + 1);
        if (name.contains(StringDecoder.decode(new byte[]{}, new byte[]{}))) {
            // Everything from the first occurrence of the second decoded marker onward is dropped.
            name = name.substring(0, name.indexOf(StringDecoder.decode(new byte[]{}, new byte[]{})));
        }
        if (!name.matches(StringDecoder.decode(new byte[]{}, new byte[]{}))) {
            // A name failing the decoded pattern is replaced by the path's hash code plus a
            // suffix, so it depends only on the path.
            name = path.hashCode() + StringDecoder.decode(new byte[]{}, new byte[]{});
        }
        return name.replace(StringDecoder.decode(new byte[]{}, new byte[]{}), "");
    }

    private void loadImageSizes(ObservableEmitter<File> emitter) throws Exception {
        long start = System.currentTimeMillis();
        // completes once every picture has loaded or failed
        AtomicInteger remaining = new AtomicInteger(allItems.size());
        // Each item gets its own Glide request at original size; the shared counter starts at the
        // item count and each request decrements it once, from whichever callback fires.
        for (int i = allItems.size() - 1; i >= 0; i--) {
            MediaInfo info = allItems.get(i);
            RequestBuilder<File> requestBuilder = Glide.with(this).asFile();
            requestBuilder.load(info.path);
            requestBuilder.override(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL);
            requestBuilder.listener(new RequestListener<File>() {

                        @Override
                        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<File> target, boolean isFirstResource) {
                            if (remaining.decrementAndGet() == 0) {
                                emitter.onComplete();
                            }
                            // Returning false lets Glide continue its normal failure handling; the
                            // item keeps whatever sizes it already had.
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(File resource, Object model, Target<File> target, DataSource dataSource, boolean isFirstResource) {
                            // timestamp here holds the file's length in bytes, which the size sort
                            // and the size filter read.
                            info.timestamp = resource.length();
                            BitmapFactory.Options options = new BitmapFactory.Options();
                            // inJustDecodeBounds reads only the image header, filling outWidth and
                            // outHeight without allocating pixels.
                            options.inJustDecodeBounds = true;
                            BitmapFactory.decodeFile(resource.getAbsolutePath(), options);
                            info.width = options.outWidth;
                            info.height = options.outHeight;

                            emitter.onNext(resource);

                            if (remaining.decrementAndGet() == 0) {
                                emitter.onComplete();
                            }
                            // Returning true tells Glide the listener consumed the resource, so no
                            // target receives it.
                            return true;
                        }
                    });
            requestBuilder.submit();
        }

        // submit() returns without waiting for the load, so this interval covers issuing the
        // requests rather than completing them.
        long end = System.currentTimeMillis();

        Log.e(TAG, StringDecoder.decode(new byte[]{}, new byte[]{}) + (end - start));
    }

    @Override
    public void initView() {
        // Per-file emissions are ignored; only completion, after every request has reported,
        // triggers the refresh that shows the measured sizes.
        Observable.create((ObservableOnSubscribe<File>) emitter -> loadImageSizes(emitter))
                .compose(RxLifecycleUtils.lifecycleTransformer(this))
                .subscribe(sourceUri -> {
                }, e -> e.printStackTrace(), () -> refreshAdapter());
    }

    private void refreshAdapter() throws Exception {
        adapter.notifyDataSetChanged();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_pic_filter_list, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_filter) {
            showFilterDialog();
            return true;
        } else if (item.getItemId() == R.id.action_sort_size) {
            // Sorts whichever list the adapter currently holds, largest byte length first; lengths
            // 300, 900, 500 become 900, 500, 300.
            Collections.sort(adapter.getData(), (o1, o2) -> (int) (o2.timestamp - o1.timestamp));
            adapter.notifyDataSetChanged();
            return true;
        } else if (item.getItemId() == R.id.action_down) {
            downloadAll();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public final void downloadAll() {
        // Iterates the adapter's current data, so after filtering only the filtered items are
        // saved; each passes through saveToGallery in order and one toast shows when the sequence
        // completes.
        io.reactivex.Observable.fromIterable(adapter.getData())
                .map(new Function<MediaInfo, File>() {
                    @Override
                    public File apply(MediaInfo mediaInfo) throws Exception {
                        return saveToGallery(mediaInfo);
                    }
                })
                .compose(RxLifecycleUtils.lifecycleTransformer(this))
                .doOnComplete(new Action() {
                    @Override
                    public void run() throws Exception {
                        UiUtils.showShortToast(StringDecoder.decode(new byte[]{}, new byte[]{}));
                    }
                })
                .subscribe();
    }

    


    public final void showFilterDialog() {
        View rootView = getLayoutInflater().inflate(R.layout.dialog_pic_filter, null);
        EditText sizeEt = rootView.findViewById(R.id.sizeEt);
        EditText widthEt = rootView.findViewById(R.id.widthEt);
        EditText heightEt = rootView.findViewById(R.id.heightEt);
        // Fields are prefilled with the current thresholds, so reopening the dialog shows the last
        // applied values.
        sizeEt.setText("" + minSize);
        widthEt.setText("" + minWidth);
        heightEt.setText("" + minHeight);
        new AlertDialog.Builder(this).setTitle(StringDecoder.decode(new byte[]{}, new byte[]{}))
                .setView(rootView)
                .setPositiveButton(StringDecoder.decode(new byte[]{}, new byte[]{}), (dialog, which) -> applyFilter(sizeEt, widthEt, heightEt, dialog, which)).setNegativeButton(StringDecoder.decode(new byte[]{}, new byte[]{}), (dialog, which) -> {
            // The negative button only rewrites the text fields; minSize, minWidth and minHeight
            // keep their last applied values.
            widthEt.setText(StringDecoder.decode(new byte[]{}, new byte[]{}));
            heightEt.setText(StringDecoder.decode(new byte[]{}, new byte[]{}));
            sizeEt.setText(StringDecoder.decode(new byte[]{}, new byte[]{}));
        }).show();
    }

    private void applyFilter(EditText sizeEt, EditText widthEt, EditText heightEt, DialogInterface dialog, int which) {
        // All three fields are parsed as whole numbers before any filtering happens.
        minSize = Integer.valueOf(sizeEt.getText().toString());
        minWidth = Integer.valueOf(widthEt.getText().toString());
        minHeight = Integer.valueOf(heightEt.getText().toString());

        // A negative size leaves the displayed list untouched, although the three new thresholds
        // are still stored.
        if (minSize >= 0) {
            filteredItems.clear();
            for (MediaInfo mediaInfo : allItems) {
                // Size is strict, dimensions inclusive: with minSize 50, minWidth 800 and
                // minHeight 600, an 800x600 image of 51,200 bytes is dropped while one of 51,201
                // bytes is kept.
                if (mediaInfo.timestamp > minSize * 1024 && mediaInfo.width >= minWidth && mediaInfo.height >= minHeight) {
                    filteredItems.add(mediaInfo);
                }
            }
            // Filtering always starts from allItems, so loosening a threshold brings back items an
            // earlier filter hid.
            adapter.setNewData(filteredItems);
        }
    }

    private void showImageDialog(File file) throws Exception {
        // The image path is passed as a fragment argument and the dialog uses the full-screen
        // style.
        SingleImgeFragment imgeFragment = new SingleImgeFragment();
        Bundle bundle = new Bundle();
        bundle.putString(StringDecoder.decode(new byte[]{}, new byte[]{}), file.getAbsolutePath());
        imgeFragment.setArguments(bundle);
        imgeFragment.setStyle(DialogFragment.STYLE_NORMAL, R.style.Dialog_FullScreen);
        imgeFragment.show(getSupportFragmentManager(), StringDecoder.decode(new byte[]{}, new byte[]{}));
    }

}

/*
 * Shows the cached file records stored under type 999 in a list, and lets the user restore, play,
 * delete or inspect one file, or restore or delete them all. The `files` list is shared: loadFiles
 * fills it on a background task, and the same instance backs the adapter. Restoring a file calls
 * FileUtils.invertFileHeader on its path. If that succeeds, the file is renamed without a decoded
 * suffix and, in the per-item actions, its row and RecordDao record are removed. Bulk actions run
 * as RxJava chains behind a loading dialog and finish the activity when they complete.
 */
package com.cyrovia.md5.app;

import app.StringDecoder;
import app.cache.AssetInstaller;
import app.cache.store.RecordDao;
import app.cache.store.model.CacheRecord;
import app.files.PlayerLauncher;
import app.lifecycle.RxLifecycleUtils;
import app.network.BaseObserver;
import app.util2.FileUtils;
import app.util2.LoadingDialog;
import app.util2.UiUtils;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import io.reactivex.Observable;

import com.cyrovia.md5.adapter.EncryptAdapter;
import com.cyrovia.md5.app.videoeditor.BaseActivity;
import com.szn.xmt.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class EncryptListActivity extends BaseActivity {

    private RecyclerView recyclerView;
    private EncryptAdapter adapter;

    /**
     * Backing list shared with EncryptAdapter. It must stay the same instance, because the adapter
     * only sees rows appended to this object, and only after notifyDataSetChanged.
     */
    private List<CacheRecord> files = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_encrypt_list);
        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        DividerItemDecoration itemDecoration = new DividerItemDecoration(this, RecyclerView.VERTICAL);
        itemDecoration.setDrawable(getResources().getDrawable(R.drawable.divider, null));
        recyclerView.addItemDecoration(itemDecoration);
        // This is called before the adapter is created. onPostExecute runs later on the main
        // thread, after onCreate has returned, so `adapter` is already set when it calls
        // notifyDataSetChanged.
        loadFiles();
        adapter = new EncryptAdapter(R.layout.item_encrypt_list, files);
        recyclerView.setAdapter(adapter);
        // The clicked position indexes straight into `files`, because the adapter holds the same
        // list.
        adapter.setOnItemClickListener((adapter1, view, position) -> {
            showItemMenu(position);
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_encrypt_list, menu);
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes, in one DAO call, the records whose ids the adapter returns from getMissingIds.
        // It is skipped when the adapter was never created or the id list is empty.
        if (adapter != null && adapter.getMissingIds().size() > 0) {
            new RecordDao().deleteByIds(adapter.getMissingIds());
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_unencrypt_all) {
            decryptAll();
            return true;
        } else if (item.getItemId() == R.id.action_del_all) {
            // Confirmation dialog whose labels are decoded strings. Only the negative button runs
            // deleteAll; the positive button just dismisses.
            new AlertDialog.Builder(this)
                    .setTitle(StringDecoder.decode(new byte[]{}, new byte[]{}))
                    .setMessage(StringDecoder.decode(new byte[]{}, new byte[]{}))
                    .setNegativeButton(StringDecoder.decode(new byte[]{}, new byte[]{}), (dialog, which) -> {
                        deleteAll();
                    })
                    .setPositiveButton(StringDecoder.decode(new byte[]{}, new byte[]{}), null)
                    .show();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    private void deleteAll() {
        // Deletes each listed file that exists on disk, then calls RecordDao.deleteAll. The source
        // emits no items, only completion, so onSuccess has nothing to do and onComplete shows the
        // toast and closes the screen.
        Observable.create(emitter -> {
            for (CacheRecord cacheRecord : files) {
                final File file = new File(cacheRecord.getPath());
                if (file.exists()) {
                    file.delete();
                }
            }
            new RecordDao().deleteAll();
            emitter.onComplete();
        }).compose(RxLifecycleUtils.lifecycleTransformer(this))
                .doOnSubscribe(subscription -> {
                    LoadingDialog.showLoadingWithMessage(EncryptListActivity.this, StringDecoder.decode(new byte[]{}, new byte[]{}));
                })
                .doFinally(LoadingDialog::dismissDialog)
                .subscribe(new BaseObserver<Object>(null) {
                    @Override
                    public void onSuccess(Object o) {

                    }

                    @Override
                    public void onComplete() {
                        super.onComplete();

                        UiUtils.showLongToast(StringDecoder.decode(new byte[]{}, new byte[]{}));
                        EncryptListActivity.this.finish();
                    }
                });
    }

    private void decryptAll() {
        // Each record goes through restoreFile. The records are cleared in doOnComplete, which
        // runs only after every item has been mapped. If restoreFile throws, the stream ends in
        // error, doOnComplete is skipped and the records remain.
        Observable.fromIterable(files)
                .map(EncryptListActivity::restoreFile)
                .doOnComplete(() -> {
                    new RecordDao().deleteAll();
                })
                .compose(RxLifecycleUtils.lifecycleTransformer(this))
                .doOnSubscribe(subscription -> {
                    LoadingDialog.showLoadingWithMessage(EncryptListActivity.this, StringDecoder.decode(new byte[]{}, new byte[]{}));
                })
                .doFinally(LoadingDialog::dismissDialog)
                .subscribe(new BaseObserver<Object>(null) {

                    @Override
                    public void onComplete() {
                        // Reached only after every record has been processed and the records have
                        // been cleared, and then the screen closes.
                        UiUtils.showLongToast(StringDecoder.decode(new byte[]{}, new byte[]{}));
                        EncryptListActivity.this.finish();
                    }

                    @Override
                    public void onSuccess(Object o) {
                    }
                });
    }

    private void loadFiles() {

        new AsyncTask<Void, Void, Void>() {
            @Override
            public Void doInBackground(Void... voids) {
                // Appends rather than replaces, so calling this again would add the same records
                // twice.
                List<CacheRecord> cacheRecords = new RecordDao().queryByType(999);
                files.addAll(cacheRecords);
                return null;
            }

            @Override
            public void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                adapter.notifyDataSetChanged();
            }
        }.execute();

    }

    /**
     * 菜单
     */
    private void showItemMenu(int position) {

        // `position` comes from the adapter click and indexes the shared list.
        CacheRecord cacheRecord = files.get(position);
        final String demoPath = cacheRecord.getPath();
        final File file = new File(demoPath);
        // When the file is no longer on disk, the tap does nothing and no menu opens.
        if (!file.exists()) return;
        new AlertDialog.Builder(this)
                .setItems(new String[]{}, (dialog, which) -> {

                    // `which` is the chosen item index: 0 restores, 1 restores and plays, 2
                    // deletes, 3 shows the path.
                    switch (which) {
                        case 1: {
                            //解密并播放
                            if (FileUtils.invertFileHeader(demoPath)) {
                                final String name = file.getName();
                                String newName = name;
                                if (file.getPath().endsWith(StringDecoder.decode(new byte[]{}, new byte[]{}))) {
                                    newName = name.replace(StringDecoder.decode(new byte[]{}, new byte[]{}),
                                            "");
                                }
                                final File file1 = new File(file.getParent(), newName);
                                // The row and the record are removed only when the rename
                                // succeeds. The player then receives the new file's name and
                                // absolute path.
                                boolean b = file.renameTo(file1);
                                if (b) {
                                    adapter.remove(position);
                                    new RecordDao().deleteById(cacheRecord.getType());

                                    PlayerLauncher.playUrl(EncryptListActivity.this, file1.getName(),
                                            file1.getAbsolutePath());
                                }
                            } else {
                                // Shown when invertFileHeader returns false. The file, its row and
                                // its record stay as they were.
                                UiUtils.showShortToast(StringDecoder.decode(new byte[]{}, new byte[]{}));
                            }
                        }
                        break;
                        case 0: {
                            //解密
                            if (FileUtils.invertFileHeader(demoPath)) {
                                final String name = file.getName();
                                String newName = name;
                                if (file.getPath().endsWith(StringDecoder.decode(new byte[]{}, new byte[]{}))) {
                                    newName = name.replace(StringDecoder.decode(new byte[]{}, new byte[]{}),
                                            "");
                                }
                                // Same restore steps as case 1, without starting playback.
                                boolean b = file.renameTo(new File(file.getParent(), newName));
                                if (b) {
                                    adapter.remove(position);
                                    new RecordDao().deleteById(cacheRecord.getType());
                                }
                            } else {
                                UiUtils.showShortToast(StringDecoder.decode(new byte[]{}, new byte[]{}));
                            }
                        }
                        break;
                        case 2:
                            //删除
                            file.delete();
                            adapter.remove(position);
                            new RecordDao().deleteById(cacheRecord.getType());
                            UiUtils.showShortToast(StringDecoder.decode(new byte[]{}, new byte[]{}));
                            break;
                        case 3:
                            //信息
                            showMessage(demoPath);
                            break;
                        default:
                    }

                })
                .show();

    }

    /**
     * 文件信息
     */
    private void showMessage(String filePath) {
        // AssetInstaller adds a negative button to this builder before the positive button is set
        // and the dialog is shown.
        AlertDialog.Builder builder = new AlertDialog.Builder(this)
                .setMessage(filePath);
        new AssetInstaller().addNegativeButton(builder, EncryptListActivity.this);
        builder.setPositiveButton(StringDecoder.decode(new byte[]{}, new byte[]{}), null)
                .show();

    }

    /**
     * 文件加密数据恢复
     */
    public static Object restoreFile(CacheRecord cacheRecord) throws Exception {
        // Used by decryptAll's map stage. It applies the same invert-then-rename steps as the item
        // menu and returns the record unchanged in every case, so the stream emits one item per
        // record.
        final File file = new File(cacheRecord.getPath());
        if (FileUtils.invertFileHeader(cacheRecord.getPath())) {
            final String name = file.getName();
            String newName = name;
            if (file.getPath().endsWith(StringDecoder.decode(new byte[]{}, new byte[]{}))) {
                newName = name.replace(StringDecoder.decode(new byte[]{}, new byte[]{}),
                        "");
            }
            final File file1 = new File(file.getParent(), newName);
            boolean b = file.renameTo(file1);
        }

        return cacheRecord;
    }

}

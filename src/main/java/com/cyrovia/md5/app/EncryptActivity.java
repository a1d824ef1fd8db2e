/*
 * Lets the user pick a file through a video picker, a content chooser or a file chooser.
 * processSelectedFile then runs encryptFile on it inside an Rx chain that shows a loading dialog.
 * encryptFile saves a 160x160 JPEG thumbnail into the app's pictures directory and calls
 * FileUtils.invertFileHeader on the file. It then renames the file with a decoded suffix and
 * inserts a CacheRecord through RecordDao. Results for request codes 101 and 162 both set the
 * shared selectedPath before processSelectedFile reads it. The unencrypt button uses request 102,
 * which applies invertFileHeader to the chosen file and reports the path with the suffix trimmed.
 */
package com.cyrovia.md5.app;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import app.lifecycle.RxLifecycleUtils;
import app.network.BaseObserver;
import app.util2.LoadingDialog;
import app.StringDecoder;
import app.cache.store.RecordDao;
import app.cache.store.model.CacheRecord;
import app.util2.CommonUtils;
import app.util2.FileUtils;
import app.util2.UiUtils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import io.reactivex.Observable;

import com.android.approval.file_choose.FileChooserActivity;
import com.android.approval.file_choose.FileChooserConfig;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.cyrovia.md5.base.ToolbarActivity;
import com.szn.xmt.R;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileOutputStream;

public class EncryptActivity extends ToolbarActivity {

    public static final String HINT = StringDecoder.decode(new byte[]{}, new byte[]{});
    /**
     * Static entry point that just delegates to the given activity's showMessageDialog.
     */
    public static void showResult(EncryptActivity activity, String msg) {
        activity.showMessageDialog(msg);
    }

    public TextView pathView;

    public String selectedPath;

    /**
     * Reads the field selectedPath rather than its argument, so that field must be set first. It
     * returns false when invertFileHeader reports false or any step throws.
     */
    private Boolean encryptFile(String path) throws Exception {
        try {
            File fin = new File(selectedPath);
            File parentDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
            // The thumbnail name is the absolute value of the path's hash code as a decimal
            // string, with no extension.
            File fout = new File(parentDir, Math.abs(selectedPath.hashCode()) + "");
            try {
                // submit(...).get() blocks until Glide delivers the bitmap. Memory and disk
                // caching are turned off, so the image is decoded fresh each time.
                Bitmap bitmap = Glide
                        .with(getApplicationContext())
                        .asBitmap()
                        .load(selectedPath)
                        .centerCrop()
                        .apply(RequestOptions.skipMemoryCacheOf(true).diskCacheStrategy(DiskCacheStrategy.NONE))
                        .submit(160, 160)
                        .get();
                if (bitmap != null) {
                    FileOutputStream fos = new FileOutputStream(fout);
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                    fos.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (FileUtils.invertFileHeader(selectedPath)) {
                CacheRecord cacheRecord = new CacheRecord();
                // Type 999 tags the record. The original file name is stored through setMimeType.
                cacheRecord.setType(999);
                cacheRecord.setMimeType(fin.getName());
                // The title holds the thumbnail path only when that file exists and is longer than
                // 2 bytes. Otherwise it is left unset.
                if (fout.exists() && fout.length() > 2) {
                    cacheRecord.setTitle(fout.getPath());
                }

                File encodefout = new File(fin.getParent(), fin.getName() + StringDecoder.decode(new byte[]{}, new byte[]{}));
                fin.renameTo(encodefout);

                // The record stores the renamed path, the one the list screen would work from.
                cacheRecord.setPath(encodefout.getPath());
                RecordDao recodeDao = new RecordDao();
                recodeDao.insert(cacheRecord);
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Has the Consumer<Disposable> shape that doOnSubscribe needs. The disposable itself is not
     * used.
     */
    private void showProgress(io.reactivex.disposables.Disposable disposable) throws Exception {
        LoadingDialog.showLoadingWithMessage(this, StringDecoder.decode(new byte[]{}, new byte[]{}));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_encrypt);
        pathView = findViewById(R.id.pathTv);
        findViewById(R.id.encryptBtn).setOnClickListener(v -> onEncryptClick(v));
        findViewById(R.id.unencryptBtn).setOnClickListener(v -> onUnencryptClick(v));
        findViewById(R.id.listBtn).setOnClickListener(v -> onListClick(v));
        FloatingActionButton fab = findViewById(R.id.fab);
        fab.setOnClickListener(view -> onFabClick(view));
    }

    private void onEncryptClick(View v) {
        showFileChooser();
    }

    private void onUnencryptClick(View v) {
        openFileChooser(v);
    }

    private void onListClick(View v) {
        UiUtils.startActivityOf(this, v, EncryptListActivity.class);
    }

    private void onFabClick(View view) {
        showFileChooser();
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    public void showFileChooser() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        String[] btns = new String[]{};
        builder.setItems(btns, (dialogInterface, i) -> onChooserItemClick(dialogInterface, i))
                .show();
    }

    private void onChooserItemClick(DialogInterface dialogInterface, int i) {
        // Index 0 opens the video picker and index 1 a content chooser, both with request 101.
        // Index 2 opens the filtered file chooser with request 162.
        switch (i) {
            case 0:
                //选择视频
                Intent pickIntent = new Intent(StringDecoder.decode(new byte[]{}, new byte[]{}));
                pickIntent.setDataAndType(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, StringDecoder.decode(new byte[]{}, new byte[]{}));
                startActivityForResult(pickIntent, 101);
                break;
            case 1:
                Intent intent = new Intent(StringDecoder.decode(new byte[]{}, new byte[]{}));
                intent.setType(StringDecoder.decode(new byte[]{}, new byte[]{}));
                try {
                    startActivityForResult(Intent.createChooser(intent, StringDecoder.decode(new byte[]{}, new byte[]{})), 101);
                } catch (ActivityNotFoundException ex) {
                    UiUtils.showShortToast(StringDecoder.decode(new byte[]{}, new byte[]{}));
                }
                break;
            case 2:
                FileUtils.openFileChooserWithFilter(this, 162);
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 101 && resultCode == Activity.RESULT_OK) {
            Uri selectedVideoUri = data.getData();
            String selectedVideoPath = null;
            try {
                selectedVideoPath = FileUtils.getRealPathFromUri(this, selectedVideoUri);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Falls back to the file chooser when the Uri cannot be resolved to a real path, or
            // when that path does not exist on disk.
            if (TextUtils.isEmpty(selectedVideoPath) || !(new File(selectedVideoPath).exists())) {
                FileUtils.openFileChooserWithFilter(this, 162);
            } else {
                selectedPath = selectedVideoPath;
                pathView.setText(selectedVideoPath);
                processSelectedFile();
            }
        } else if (requestCode == 162 && resultCode == Activity.RESULT_OK) {
            // The chained assignment stores the chosen path in the field that encryptFile reads,
            // and also in a local for the label.
            String path = selectedPath = FileChooserActivity.obtainResult(data).path;
            pathView.setText(path);
            processSelectedFile();
        } else if (requestCode == 102 && resultCode == Activity.RESULT_OK) {
            String path = FileChooserActivity.obtainResult(data).path;
            // The same FileUtils.invertFileHeader call used when encrypting is applied to the
            // chosen file. On success, the path from FileUtils.trimFileSuffix is shown to the
            // user.
            if (FileUtils.invertFileHeader(path)) {
                File encodefout = new File(path);
                File decodeFout = FileUtils.trimFileSuffix(encodefout);
                showMessageDialog(StringDecoder.decode(new byte[]{}, new byte[]{}) + decodeFout.getPath());
            } else {
                showMessageDialog(StringDecoder.decode(new byte[]{}, new byte[]{}));
            }
        }
    }

    public final void processSelectedFile() {
        // just emits selectedPath once, and map runs encryptFile on it. doOnSubscribe shows the
        // loading dialog, and doFinally dismisses it on success, error or disposal.
        Observable.just(selectedPath)
                .map(this::encryptFile)
                .compose(RxLifecycleUtils.lifecycleTransformer(this))
                .doOnSubscribe(this::showProgress)
                .doFinally(LoadingDialog::dismissDialog)
                .subscribe(new BaseObserver<Boolean>(null) {
                    @Override
                    public void onSuccess(Boolean result) {
                        // Chooses one of two decoded messages, depending on the Boolean returned
                        // by encryptFile.
                        if (result) {
                            showResult(EncryptActivity.this, StringDecoder.decode(new byte[]{}, new byte[]{}));
                        } else {
                            showResult(EncryptActivity.this, StringDecoder.decode(new byte[]{}, new byte[]{}));
                        }
                    }
                });
    }

    public final void showMessageDialog(String msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(msg)
                .setPositiveButton(StringDecoder.decode(new byte[]{}, new byte[]{}), null)
                .show();
    }

    public final void openFileChooser(View view) {
        FileChooserConfig config = new FileChooserConfig();
        config.mode = FileChooserConfig.Mode.Open;
        String[] displayNames = CommonUtils.emptyStringArray();
        // Two display names are joined by a decoded separator into one filter. Otherwise only the
        // first name is used.
        if (displayNames != null && displayNames.length == 2) {
            config.fileFilter = displayNames[0] + StringDecoder.decode(new byte[]{}, new byte[]{}) + displayNames[1];
        } else {
            config.fileFilter = displayNames[0];
        }
        config.title = StringDecoder.decode(new byte[]{}, new byte[]{});
        // Left empty because the chooser runs in Open mode.
        config.defaultName = "";
        config.initialPath = StringDecoder.decode(new byte[]{}, new byte[]{});
        Intent intent = FileChooserActivity.createIntent(this, config);
        // Request code 102 routes the result to the restore branch of onActivityResult.
        UiUtils.startActivityWithCode(this, view, intent, 102);
        UiUtils.showLongToast(StringDecoder.decode(new byte[]{}, new byte[]{}));
    }
}

// Stand-in for the file chooser library's FileChooserActivity (com.android.approval.file_choose,
// not served by Maven Central): browses folders from the config's start path (the external
// storage root when it has none) and returns the file the user taps.
package com.android.approval.file_choose;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import java.io.File;

public class FileChooserActivity extends BrowserActivity {

    public static Intent createIntent(Context context, FileChooserConfig config) {
        return new Intent(context, FileChooserActivity.class).putExtra(EXTRA_CONFIG, config);
    }

    public static FileChooserResult obtainResult(Intent data) {
        return new FileChooserResult(data.getStringExtra(EXTRA_RESULT));
    }

    private FileChooserConfig config() {
        FileChooserConfig config = (FileChooserConfig) getIntent().getSerializableExtra(EXTRA_CONFIG);
        return config != null ? config : new FileChooserConfig();
    }

    @Override
    String startPath() {
        return config().initialPath;
    }

    @Override
    String screenTitle() {
        return config().title;
    }

    @Override
    boolean showsFile(File file) {
        String filter = config().fileFilter;
        return TextUtils.isEmpty(filter) || file.getName().matches(filter);
    }

    @Override
    void onFileClick(File file) {
        setResult(RESULT_OK, new Intent().putExtra(EXTRA_RESULT, file.getAbsolutePath()));
        finish();
    }
}

// Stand-in for the file chooser library's FolderChooserActivity (com.android.approval.file_choose,
// not served by Maven Central): browses folders from the config's start path (the external storage
// root when it has none) and returns the folder shown when the user presses the choose button.
package com.android.approval.file_choose;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.LinearLayout;

import java.io.File;
import java.util.List;

public class FolderChooserActivity extends BrowserActivity {

    public static Intent createIntent(Context context, FolderChooserConfig config) {
        return new Intent(context, FolderChooserActivity.class).putExtra(EXTRA_CONFIG, config);
    }

    public static FolderChooserResult obtainResult(Intent data) {
        return new FolderChooserResult(data.getStringExtra(EXTRA_RESULT));
    }

    private FolderChooserConfig config() {
        FolderChooserConfig config = (FolderChooserConfig) getIntent().getSerializableExtra(EXTRA_CONFIG);
        return config != null ? config : new FolderChooserConfig();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Button choose = new Button(this);
        choose.setText("Choose this folder");
        choose.setOnClickListener(v -> {
            setResult(RESULT_OK, new Intent().putExtra(EXTRA_RESULT, current.getAbsolutePath()));
            finish();
        });
        root.addView(choose, new LinearLayout.LayoutParams(-1, -2));
    }

    @Override
    String startPath() {
        return config().folderPath;
    }

    @Override
    String screenTitle() {
        return config().title;
    }

    @Override
    boolean showsFile(File file) {
        if (!config().showFiles) {
            return false;
        }
        List<String> extensions = config().extensions;
        if (extensions == null || extensions.isEmpty()) {
            return true;
        }
        String name = file.getName().toLowerCase();
        for (String ext : extensions) {
            if (name.endsWith(ext.toLowerCase())) {
                return true;
            }
        }
        return false;
    }

    @Override
    void onFileClick(File file) {
        // Files are listed for orientation only; a folder is what this screen returns.
    }
}

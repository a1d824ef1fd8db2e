// Stand-in for the file chooser library's result (com.android.approval.file_choose, not served by
// Maven Central): the absolute path of the file picked in FileChooserActivity.
package com.android.approval.file_choose;

public class FileChooserResult {
    public final String path;

    FileChooserResult(String path) {
        this.path = path;
    }
}

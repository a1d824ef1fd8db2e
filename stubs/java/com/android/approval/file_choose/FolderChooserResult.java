// Stand-in for the file chooser library's folder result (com.android.approval.file_choose, not
// served by Maven Central): the absolute path of the folder chosen in FolderChooserActivity.
package com.android.approval.file_choose;

public class FolderChooserResult {
    public final String folderPath;

    FolderChooserResult(String folderPath) {
        this.folderPath = folderPath;
    }
}

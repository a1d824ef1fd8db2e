// Stand-in for the file chooser library's FolderChooserConfig (com.android.approval.file_choose,
// not served by Maven Central): the folder FolderChooserActivity starts in, its title, and whether
// files (with these extensions; none listed = all) are shown beside the folders.
package com.android.approval.file_choose;

import java.io.Serializable;
import java.util.List;

public class FolderChooserConfig implements Serializable {
    public List<String> extensions;
    public boolean showFiles;
    public String folderPath;
    public String title;
}

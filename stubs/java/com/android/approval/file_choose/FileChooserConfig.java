// Stand-in for the file chooser library's FileChooserConfig (com.android.approval.file_choose, not
// served by Maven Central): what FileChooserActivity shows: the folder it starts in, a title and
// a file-name filter (a regular expression; empty shows every file).
package com.android.approval.file_choose;

import java.io.Serializable;

public class FileChooserConfig implements Serializable {
    public enum Mode {
        Open
    }

    public Mode mode = Mode.Open;
    public String initialPath;
    public String title;
    /** The name a new file would get; Open mode picks an existing file, so it is not shown. */
    public String defaultName;
    public String fileFilter;
}

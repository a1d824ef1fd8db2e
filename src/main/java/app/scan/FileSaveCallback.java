/*
 * RxJava map step that holds a listener, a path string and a file captured at construction. apply
 * passes them, with the emitted string, to the listener's onDownloaded, then sends the same string
 * downstream unchanged.
 */
package app.scan;

import a.h.a.UpdateDownloader;

import io.reactivex.functions.Function;


import java.io.File;

public final class FileSaveCallback implements Function {
    public final UpdateDownloader.Listener listener;
    public final String path;
    public final File file;

    public FileSaveCallback(UpdateDownloader.Listener listener, String initial, File file) {
        this.listener = listener;
        this.path = initial;
        this.file = file;
    }

    @Override
    public final Object apply(Object obj) {
        UpdateDownloader.Listener target = this.listener;
        String path = this.path;
        File file = this.file;
        // The cast throws ClassCastException if upstream emits anything other than a String.
        String result = (String) obj;

        target.onDownloaded(path, file, result);
        return result;
    }
}

/*
 * Declares the three per-file operations that Md5Presenter calls through its model.
 */
package app.file.ops;

import app.mvp.Model;

import java.io.File;

public interface FileCheckContract extends Model {

    boolean stampExif(File file);

    int appendMarker(File file);

    boolean verify(File file);
}

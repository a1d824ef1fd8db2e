/*
 * Wraps one File for an EventBus post; the constructor sets the public field.
 */
package app.cache.result;

import java.io.File;

/**
 * EventBus payload carrying a downloaded file.
 */
public class FileHolder {
    public File file;

    public FileHolder(File file) {
        this.file = file;
    }
}

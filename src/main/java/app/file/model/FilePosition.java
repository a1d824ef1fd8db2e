/*
 * Holds one mutable integer offset, set by the constructor and publicly writable afterward.
 */
package app.file.model;

public class FilePosition {
    public int offset;

    public FilePosition(int offset) {
        this.offset = offset;
    }
}

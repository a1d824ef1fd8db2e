/*
 * A plain bean of one int and four strings, with a getter and a setter for each; a new instance
 * starts with type 0 and every string null until its setters run.
 */
package app.cache.store.model;

/**
 * A row of RecordDao's table.
 */
public class CacheRecord {
    /**
     * Zero until setType is called.
     */
    private int type;
    private String path;
    private String mimeType;
    private String title;
    private String thumbPath;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getMimeType() {
        return mimeType;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getThumbPath() {
        return thumbPath;
    }

    public void setThumbPath(String thumbPath) {
        this.thumbPath = thumbPath;
    }
}

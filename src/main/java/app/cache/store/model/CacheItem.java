/*
 * Holds the three strings that CacheStore writes and reads back; the three-argument constructor
 * takes them in the order of CacheStore's SELECT columns. mimeType has a getter but no setter, so
 * after construction only path and thumbPath can change.
 */
package app.cache.store.model;

/**
 * A downloaded short video: source url (path), local file (mimeType slot) and cover or title (thumbPath).
 */
public class CacheItem {
    private String path;
    private String mimeType;
    private String thumbPath;

    /**
     * Leaves all three fields null.
     */
    public CacheItem() {
    }

    public CacheItem(String path, String mimeType, String thumbPath) {
        this.path = path;
        this.mimeType = mimeType;
        this.thumbPath = thumbPath;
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

    public String getThumbPath() {
        return thumbPath;
    }

    public void setThumbPath(String thumbPath) {
        this.thumbPath = thumbPath;
    }
}

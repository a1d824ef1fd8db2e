/*
 * Immutable value for one castable URL; only the title, MIME type and URL have getters, and those
 * are what CastManager.setMediaItem passes on.
 */
package lib.dlna.cast.entity;

/**
 * A media URL to cast, with the title (and details) the renderer shows for it.
 */
public class MediaItem {
    private final String title;
    private final String artist;
    private final String album;
    private final long size;
    private final String mimeType;
    private final String coverUrl;
    private final String url;

    public MediaItem(String title, String artist, String album, long size, String mimeType, String coverUrl, String url) {
        this.title = title;
        this.artist = artist;
        this.album = album;
        this.size = size;
        this.mimeType = mimeType;
        this.coverUrl = coverUrl;
        this.url = url;
    }

    public String getTitle() {
        return title;
    }

    public String getMimeType() {
        return mimeType;
    }

    public String getUrl() {
        return url;
    }
}

/*
 * Holds a media path plus timestamp, width and height; the constructor sets only the path, leaving
 * the numbers zero.
 */
package app.model.api;

public class MediaInfo {
    public long timestamp;
    public int width;
    public int height;
    public String path;

    public MediaInfo(String path) {
        this.path = path;
    }
}

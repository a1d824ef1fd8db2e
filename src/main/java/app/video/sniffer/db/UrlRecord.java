/*
 * Plain holder for one row read from a UrlStore table: the page title, the address and the time in
 * milliseconds it was last added.
 */
package app.video.sniffer.db;

/**
 * 浏览器收藏、历史中的一条网址记录
 */
public class UrlRecord {
    public String title;
    public String url;
    public long time;

    public UrlRecord(String title, String url, long time) {
        this.title = title;
        this.url = url;
        this.time = time;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    public long getTime() {
        return time;
    }
}

// Stand-in for Cling's DIDL-Lite Item (org.fourthline.cling.support, not served by Maven Central):
// one media item offered to a renderer: id, title, the URL the renderer would fetch and its MIME
// type.
package org.fourthline.cling.support.model.item;

public class Item {
    private final String id;
    private final String title;
    private final String url;
    private final String mimeType;

    public Item(String id, String title, String url, String mimeType) {
        this.id = id;
        this.title = title;
        this.url = url;
        this.mimeType = mimeType;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    public String getMimeType() {
        return mimeType;
    }
}

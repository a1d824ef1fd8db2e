/*
 * Plain bean for one list entry, filled through setters and read through getters; every field
 * starts null. It is Serializable so it can be passed between screens, and the transient ad
 * reference is left out when it is.
 */
package com.cyrovia.md5.app.video;

import java.io.Serializable;

/**
 * One film of a list page (hot list, "more" list, a site's search results): title, page link,
 * cover, tag and score, and its type text. A list row that holds an ad instead of a film carries it
 * in expressAd (not saved with the entity).
 */
public class ListEntity implements Serializable {
    private String title;
    private String link;
    private String thumb;
    private String tag;
    private String score;
    private String type;
    /**
     * Typed as Object so any ad object fits. After deserialization it is null, and such a row then
     * carries neither an ad nor film fields.
     */
    public transient Object expressAd;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getThumb() {
        return thumb;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getScore() {
        return score;
    }

    public void setScore(String score) {
        this.score = score;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}

/*
 * Plain value holder for one episode; it is Serializable, so it can travel in an Intent or Bundle
 * extra.
 */
package com.cyrovia.video.model.entity;

import java.io.Serializable;

/**
 * One episode of a detail page: its title, the page link it plays from, an optional thumbnail and
 * a tag shown under it (a year or a duration).
 */
public class DetailSerieEntity implements Serializable {
    private String title;
    private String link;
    private String thumb;
    private String tag;

    public DetailSerieEntity(String title, String link) {
        this.title = title;
        this.link = link;
    }

    /**
     * thumb stays null with the two-argument constructor, and tag is set only through setTag.
     */
    public DetailSerieEntity(String title, String link, String thumb) {
        this(title, link);
        this.thumb = thumb;
    }

    public String getTitle() {
        return title;
    }

    public String getLink() {
        return link;
    }

    public String getThumb() {
        return thumb;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }
}

package com.cyrovia.md5.model.dao.entity;

import java.io.Serializable;

/**
 * One video address of a parsed short video, with the title shown for it.
 */
public class VideoInfo implements Serializable {
    private String title;
    private String link;

    public VideoInfo(String title, String link) {
        this.title = title;
        this.link = link;
    }

    public String getTitle() {
        return title;
    }

    public String getLink() {
        return link;
    }
}

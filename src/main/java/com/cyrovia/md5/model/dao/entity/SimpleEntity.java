/*
 * A title and a link, set once in the constructor with no setters. It is Serializable so lists of
 * them can travel inside ParseLiveEvent.
 */
package com.cyrovia.md5.model.dao.entity;

import java.io.Serializable;

/**
 * A titled link, e.g. one quality of a live stream.
 */
public class SimpleEntity implements Serializable {
    private String title;
    private String link;

    public SimpleEntity(String title, String link) {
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

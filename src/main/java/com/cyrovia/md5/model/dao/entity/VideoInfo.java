/*
 * Adds nothing to SimpleEntity; the separate type only marks parsed video addresses.
 */
package com.cyrovia.md5.model.dao.entity;

/**
 * One video address of a parsed short video, with the title shown for it.
 */
public class VideoInfo extends SimpleEntity {

    public VideoInfo(String title, String link) {
        super(title, link);
    }
}

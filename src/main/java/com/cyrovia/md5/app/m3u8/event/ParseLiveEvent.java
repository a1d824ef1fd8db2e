/*
 * Event carrying a found live address and its title. The two stream lists are public fields filled
 * after construction and stay null when not set.
 */
package com.cyrovia.md5.app.m3u8.event;

import com.cyrovia.md5.model.dao.entity.SimpleEntity;

import java.io.Serializable;
import java.util.List;

/**
 * Posted when a live room's address was found: the address and the room's title, with the FLV and M3U8
 * streams by quality where the page lists them.
 */
public class ParseLiveEvent implements Serializable {
    public String liveUrl;
    public String title;
    public List<SimpleEntity> flvList;
    public List<SimpleEntity> m3u8List;

    public ParseLiveEvent(String liveUrl, String title) {
        this.liveUrl = liveUrl;
        this.title = title;
    }
}

/*
 * Adds the series-only keys to the shared list fields that Gson fills; numeric keys missing from
 * the JSON stay 0 and text keys stay null.
 */
package com.cyrovia.video.model.entity;

/** An entry of a series channel's list JSON (series, variety, cartoon), read by Gson (field names are the JSON keys). */
public class IqiyiSeriesListEntity extends IqiyiListEntity {
    private long albumId;
    private long sourceId;
    private String title;
    private int latestOrder;
    private int videoCount;
    private String period;

    public long getAlbumId() {
        return albumId;
    }

    public long getSourceId() {
        return sourceId;
    }

    public String getTitle() {
        return title;
    }

    public int getLatestOrder() {
        return latestOrder;
    }

    public int getVideoCount() {
        return videoCount;
    }

    public String getPeriod() {
        return period;
    }
}

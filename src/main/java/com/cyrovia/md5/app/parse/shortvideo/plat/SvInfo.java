/*
 * Carries one parse result, posted on EventBus by the dialog fragments. statusCode starts at -1
 * and is set to 0 once a parse fills the object, so receivers can tell an empty result apart.
 * There are two forms: video (videoUrl, cover, title) and picture (isPic true, picList, musicUrl).
 */
package com.cyrovia.md5.app.parse.shortvideo.plat;

import com.cyrovia.md5.model.dao.entity.VideoInfo;

import java.io.Serializable;
import java.util.ArrayList;

public class SvInfo implements Serializable {
    /**
     * -1 means no successful parse; both fragments set 0 on success.
     */
    private int statusCode = -1;
    private String videoUrl, cover, title;
    /**
     * When true, receivers should read picList and musicUrl instead of videoUrl.
     */
    private boolean isPic = false;
    private ArrayList<String> picList;
    private String musicUrl;
    /**
     * Being Serializable, the whole object can be written out only if every VideoInfo in this list
     * is Serializable too.
     */
    private ArrayList<VideoInfo> vList;

    public ArrayList<VideoInfo> getvList() {
        return vList;
    }

    public void setvList(ArrayList<VideoInfo> vList) {
        this.vList = vList;
    }

    public ArrayList<String> getPicList() {
        return picList;
    }

    public void setPicList(ArrayList<String> picList) {
        this.picList = picList;
    }

    public boolean isPic() {
        return isPic;
    }

    public void setPic(boolean pic) {
        isPic = pic;
    }

    public String getMusicUrl() {
        return musicUrl;
    }

    public void setMusicUrl(String musicUrl) {
        this.musicUrl = musicUrl;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * This constructor leaves statusCode at -1, so a caller must still set it to 0 to mark
     * success.
     */
    public SvInfo(String title, String cover, String videoUrl) {
        this.title = title;
        this.cover = cover;
        this.videoUrl = videoUrl;
    }

    public SvInfo() {
    }

}

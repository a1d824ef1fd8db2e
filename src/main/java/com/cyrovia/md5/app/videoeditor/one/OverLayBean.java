/*
 * Serializable holder for overlay settings that OverlayBsDg fills from its controls and hands to
 * OneActivity. It stores values only through plain getters and setters and applies no checks.
 */
package com.cyrovia.md5.app.videoeditor.one;

import app.StringDecoder;

import java.io.Serializable;

public class OverLayBean implements Serializable {
    private String videoPath;
    /**
     * A fresh bean starts the video bar at 55 and the picture bar at 54 when OverlayBsDg syncs its
     * seek bars from it.
     */
    private int videoProgress =55;
    private int picProgress =54;
    private boolean isNeedPic=true;
    private String location= StringDecoder.decode(new byte[]{}, new byte[]{});
    /**
     * Padding defaults to 0, so the dialog's distance field shows 0 for a new bean.
     */
    private int padding;
    private boolean isRandom=true;

    public String getLocation() {
        return location;
    }

    public int getPadding() {
        return padding;
    }

    public int getPicProgress() {
        return picProgress;
    }

    public String getVideoPath() {
        return videoPath;
    }

    public int getVideoProgress() {
        return videoProgress;
    }

    public boolean isNeedPic() {
        return isNeedPic;
    }

    public boolean isRandom() {
        return isRandom;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public void setNeedPic(boolean needPic) {
        isNeedPic = needPic;
    }

    public void setPadding(int padding) {
        this.padding = padding;
    }

    public void setPicProgress(int picProgress) {
        this.picProgress = picProgress;
    }

    public void setRandom(boolean random) {
        isRandom = random;
    }

    public void setVideoPath(String videoPath) {
        this.videoPath = videoPath;
    }

    public void setVideoProgress(int videoProgress) {
        this.videoProgress = videoProgress;
    }
}

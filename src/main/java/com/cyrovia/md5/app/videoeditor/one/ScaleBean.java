/*
 * Serializable holder for scale-effect settings, with plain getters and setters and no validation.
 */
package com.cyrovia.md5.app.videoeditor.one;

import android.graphics.Point;

import java.io.Serializable;

public class ScaleBean implements Serializable {
    /**
     * A new bean starts looping, with ratio 1.3, scale time 3, start value 1, interval 1 and
     * location type 1. This class does not fix the units of the times.
     */
    private boolean isLoop=true;
    private float scaleRatio=1.3f;
    private int scaleTime=3;
    private int startWith=1;
    private int intervalTime=1;
    private int locationType=1;
    /**
     * The point has no default and stays null until setPoint is called, unlike the primitive
     * fields.
     */
    private Point point;

    public int getIntervalTime() {
        return intervalTime;
    }

    public int getLocationType() {
        return locationType;
    }

    public Point getPoint() {
        return point;
    }

    public float getScaleRatio() {
        return scaleRatio;
    }

    public int getScaleTime() {
        return scaleTime;
    }

    public int getStartWith() {
        return startWith;
    }

    public boolean isLoop() {
        return isLoop;
    }

    public void setIntervalTime(int intervalTime) {
        this.intervalTime = intervalTime;
    }

    public void setLocationType(int locationType) {
        this.locationType = locationType;
    }

    public void setLoop(boolean loop) {
        isLoop = loop;
    }

    public void setPoint(Point point) {
        this.point = point;
    }

    public void setScaleRatio(float scaleRatio) {
        this.scaleRatio = scaleRatio;
    }

    public void setScaleTime(int scaleTime) {
        this.scaleTime = scaleTime;
    }

    public void setStartWith(int startWith) {
        this.startWith = startWith;
    }
}

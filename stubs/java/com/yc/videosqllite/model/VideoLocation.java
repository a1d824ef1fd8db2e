// Stand-in for the YC player's VideoLocation (com.yc.videosqllite.model, not served by Maven
// Central): where playback of one URL stopped, and how long that video is (milliseconds).
package com.yc.videosqllite.model;

public class VideoLocation {
    public final String url;
    public final long position;
    public final long duration;

    public VideoLocation(String url, long position, long duration) {
        this.url = url;
        this.position = position;
        this.duration = duration;
    }
}

// Stand-in for mobile-ffmpeg's MediaInformation (com.arthenica.mobileffmpeg): ffprobe's format section
// and the file's streams. Values are ffprobe's text (duration in seconds, bit rate in bit/s).
package com.arthenica.mobileffmpeg;

import org.json.JSONObject;

import java.util.List;

public class MediaInformation {

    private final JSONObject format;
    private final List<StreamInformation> streams;

    MediaInformation(JSONObject format, List<StreamInformation> streams) {
        this.format = format;
        this.streams = streams;
    }

    public String getDuration() {
        return format.optString("duration", null);
    }

    public String getBitrate() {
        return format.optString("bit_rate", null);
    }

    public List<StreamInformation> getStreams() {
        return streams;
    }
}

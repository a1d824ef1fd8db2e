// Stand-in for mobile-ffmpeg's StreamInformation (com.arthenica.mobileffmpeg): one stream of ffprobe's
// -show_streams output.
package com.arthenica.mobileffmpeg;

import org.json.JSONObject;

public class StreamInformation {

    private final JSONObject stream;

    StreamInformation(JSONObject stream) {
        this.stream = stream;
    }

    /** "video", "audio", ... */
    public String getType() {
        return stream.optString("codec_type", null);
    }

    public String getCodec() {
        return stream.optString("codec_name", null);
    }

    public Long getWidth() {
        return stream.has("width") ? stream.optLong("width") : null;
    }

    public Long getHeight() {
        return stream.has("height") ? stream.optLong("height") : null;
    }

    /** e.g. "25/1" */
    public String getRealFrameRate() {
        return stream.optString("r_frame_rate", null);
    }

    public String getBitrate() {
        return stream.optString("bit_rate", null);
    }

    public String getSampleRate() {
        return stream.optString("sample_rate", null);
    }

    public String getChannelLayout() {
        return stream.optString("channel_layout", null);
    }
}

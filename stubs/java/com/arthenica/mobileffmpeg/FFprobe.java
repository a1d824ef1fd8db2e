// Stand-in for mobile-ffmpeg's FFprobe (com.arthenica.mobileffmpeg): runs Debian's ffprobe
// (/usr/bin/ffprobe) on the file and parses its JSON output (format and streams) into MediaInformation.
package com.arthenica.mobileffmpeg;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class FFprobe {

    /** Returns null when ffprobe cannot read the file. */
    public static MediaInformation getMediaInformation(String path) {
        try {
            // This runs an external ffprobe process, unlike mobile-ffmpeg, which runs FFprobe
            // inside the app's process through its native library.
            Process process = new ProcessBuilder("/usr/bin/ffprobe", "-v", "quiet", "-print_format", "json",
                    "-show_format", "-show_streams", path)
                    .redirectError(ProcessBuilder.Redirect.to(new File("/dev/null")))
                    .start();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            InputStream in = process.getInputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            if (process.waitFor() != 0) {
                return null;
            }
            JSONObject json = new JSONObject(out.toString("UTF-8"));
            JSONObject format = json.optJSONObject("format");
            if (format == null) {
                return null;
            }
            List<StreamInformation> streams = new ArrayList<>();
            JSONArray array = json.optJSONArray("streams");
            for (int i = 0; array != null && i < array.length(); i++) {
                streams.add(new StreamInformation(array.getJSONObject(i)));
            }
            return new MediaInformation(format, streams);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}

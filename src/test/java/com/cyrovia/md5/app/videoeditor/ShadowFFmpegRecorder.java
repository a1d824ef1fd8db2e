/*
 * Robolectric shadow for mobile-ffmpeg's static FFmpeg.execute. It appends each argument array and
 * its exit code to two static lists, then runs FFmpeg's own execute, so tests can check both the
 * command a screen built and how it ended.
 */
package com.cyrovia.md5.app.videoeditor;

import com.arthenica.mobileffmpeg.FFmpeg;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.ArrayList;
import java.util.List;

/**
 * Test helper: notes each argv a screen hands to mobile-ffmpeg, then lets the stand-in run it on Debian's
 * ffmpeg as usual. Used with {@code @Config(shadows = ShadowFFmpegRecorder.class, instrumentedPackages =
 * "com.arthenica.mobileffmpeg")}.
 */
@Implements(FFmpeg.class)
public class ShadowFFmpegRecorder {
    /**
     * Both lists are static and nothing here clears them, so they keep growing across calls; calls
     * and codes at the same index belong to the same run.
     */
    public static final List<String[]> calls = new ArrayList<>();
    public static final List<Integer> codes = new ArrayList<>();

    @Implementation
    protected static int execute(String[] arguments) {
        calls.add(arguments);
        // directlyOn skips this shadow and calls FFmpeg's own execute, so the call does not come
        // back here and recurse.
        int code = Shadow.directlyOn(FFmpeg.class, "execute", ClassParameter.from(String[].class, arguments));
        codes.add(code);
        return code;
    }
}

/*
 * Makes small media files for tests by running ffmpeg's lavfi generators into a given directory.
 * Each named helper passes only its generator and codec options to one shared launcher, which adds
 * the fixed options and the output path.
 */
package com.cyrovia.md5.app.videoeditor;

import java.io.File;

/** Test inputs made with Debian's ffmpeg: short clips, a tone, a picture. */
public final class Media {
    private Media() {}

    static File make(File dir, String name, String... args) throws Exception {
        File out = new File(dir, name);
        // Four fixed slots, the caller's options, then the output path: with 3 options argv has 8
        // slots, the options fill 4..6 and the path fills 7.
        String[] argv = new String[args.length + 5];
        argv[0] = "/usr/bin/ffmpeg";
        argv[1] = "-y";
        argv[2] = "-loglevel";
        argv[3] = "error";
        System.arraycopy(args, 0, argv, 4, args.length);
        argv[argv.length - 1] = out.getPath();
        // inheritIO sends ffmpeg's error messages to the test's own console.
        Process p = new ProcessBuilder(argv).inheritIO().start();
        // A nonzero exit or an empty or absent output both fail, since File.length() is 0 for a
        // missing file.
        if (p.waitFor() != 0 || out.length() == 0) throw new IllegalStateException("ffmpeg could not make " + name);
        return out;
    }

    /** 2 s, 160x120, 10 fps, with a 440 Hz tone. */
    static File videoWithAudio(File dir) throws Exception {
        return make(dir, "a.mp4", "-f", "lavfi", "-i", "testsrc=duration=2:size=160x120:rate=10",
                "-f", "lavfi", "-i", "sine=frequency=440:duration=2", "-c:v", "mpeg4", "-c:a", "aac", "-shortest");
    }

    /** 2 s, 96x64, 10 fps, no audio. */
    public static File videoNoAudio(File dir) throws Exception {
        return make(dir, "b.mp4", "-f", "lavfi", "-i", "testsrc2=duration=2:size=96x64:rate=10", "-c:v", "mpeg4");
    }

    static File mp3(File dir) throws Exception {
        return make(dir, "c.mp3", "-f", "lavfi", "-i", "sine=frequency=660:duration=2", "-c:a", "libmp3lame");
    }

    static File png(File dir, String name, String color) throws Exception {
        // -frames:v 1 stops after a single frame of the colour source.
        return make(dir, name, "-f", "lavfi", "-i", "color=c=" + color + ":size=64x48", "-frames:v", "1");
    }
}

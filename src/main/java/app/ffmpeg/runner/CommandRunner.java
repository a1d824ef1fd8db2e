/*
 * Static wrappers over mobile-ffmpeg: both execute overloads pass the command straight to
 * FFmpeg.execute, the run overloads only call execute, and cancel goes to FFmpeg.cancel.
 */
package app.ffmpeg.runner;

import com.arthenica.mobileffmpeg.FFmpeg;

/**
 * Runs an ffmpeg command (arguments without the program name) through mobile-ffmpeg and blocks until it
 * ends. Returns ffmpeg's exit code: 0 when it succeeded, 255 when it was cancelled.
 */
public class CommandRunner {

    public static int execute(String[] command) {
        return FFmpeg.execute(command);
    }

    public static int execute(String command) {
        return FFmpeg.execute(command);
    }

    public static int run(String[] command) {
        return execute(command);
    }

    public static int run(String command) {
        return execute(command);
    }

    /**
     * execute blocks the thread it runs on, so cancel has to be called from another thread to stop
     * a running command.
     */
    public static void cancel() {
        FFmpeg.cancel();
    }
}

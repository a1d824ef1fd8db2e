// Stand-in for mobile-ffmpeg's FFmpeg (com.arthenica.mobileffmpeg, not served by Maven Central):
// runs Debian's ffmpeg (/usr/bin/ffmpeg) as a process with the caller's arguments (which carry no
// program name), blocks until it ends and returns its exit code (255 when cancelled). While it runs,
// ffmpeg's progress output feeds Config's statistics callback with the processed time.
package com.arthenica.mobileffmpeg;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class FFmpeg {

    static final String BINARY = "/usr/bin/ffmpeg";

    private static final Set<Process> running = ConcurrentHashMap.newKeySet();
    private static final Set<Process> cancelled = ConcurrentHashMap.newKeySet();

    public static int execute(String[] arguments) {
        List<String> argv = new ArrayList<>();
        argv.add(BINARY);
        argv.add("-nostdin");
        argv.add("-progress");
        argv.add("pipe:1");
        argv.addAll(Arrays.asList(arguments));
        Process process;
        try {
            // This starts the system ffmpeg as a child process with stderr discarded, unlike
            // mobile-ffmpeg, which runs FFmpeg inside the app's own process through its native
            // library; progress here comes from parsing the -progress lines on stdout, not from a
            // native statistics callback.
            process = new ProcessBuilder(argv)
                    .redirectError(ProcessBuilder.Redirect.to(new File("/dev/null")))
                    .start();
        } catch (Exception e) {
            e.printStackTrace();
            return 1;
        }
        running.add(process);
        try {
            BufferedReader progress = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String line;
            while ((line = progress.readLine()) != null) {
                if (line.startsWith("out_time_us=")) {
                    try {
                        Config.statistics(Long.parseLong(line.substring(12).trim()) / 1000);
                    } catch (NumberFormatException ignored) {
                        // "N/A" before the first frame
                    }
                }
            }
            int code = process.waitFor();
            return cancelled.remove(process) ? 255 : code;
        } catch (Exception e) {
            process.destroy();
            return cancelled.remove(process) ? 255 : 1;
        } finally {
            running.remove(process);
        }
    }

    /** Splits the command on spaces; single or double quotes keep a part together. */
    public static int execute(String command) {
        List<String> arguments = new ArrayList<>();
        StringBuilder current = new StringBuilder();
        boolean inArgument = false;
        char quote = 0;
        for (char c : command.toCharArray()) {
            if (quote != 0) {
                if (c == quote) {
                    quote = 0;
                } else {
                    current.append(c);
                }
            } else if (c == '\'' || c == '"') {
                quote = c;
                inArgument = true;
            } else if (c == ' ') {
                if (inArgument) {
                    arguments.add(current.toString());
                    current.setLength(0);
                    inArgument = false;
                }
            } else {
                current.append(c);
                inArgument = true;
            }
        }
        if (inArgument) {
            arguments.add(current.toString());
        }
        return execute(arguments.toArray(new String[0]));
    }

    /** Stops the running command(s); their execute call returns 255. */
    public static void cancel() {
        for (Process process : running) {
            cancelled.add(process);
            process.destroy();
        }
    }
}

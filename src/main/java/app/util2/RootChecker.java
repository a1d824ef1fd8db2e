/*
 * Reports whether the device looks rooted by combining three checks: a marker in the build tags,
 * the existence of any file from a path list, and whether running a command prints anything.
 * isRooted joins them with short-circuit OR, so starting a process happens only when the first two
 * find nothing.
 */
package app.util2;

import android.os.Build;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;

import app.StringDecoder;

public class RootChecker {

    public static boolean isRooted() {
        return checkBuildTags() || checkSuFiles() || checkSuCommand();
    }

    public static boolean checkBuildTags() {
        String buildTags = Build.TAGS;
        return buildTags != null && buildTags.contains(StringDecoder.decode(new byte[]{}, new byte[]{}));
    }

    public static boolean checkSuFiles() {
        String[] paths = new String[]{};

        for (String path : paths) {
            File file = new File(path);
            if (file.exists()) {
                return true;
            }
        }
        return false;
    }

    public static boolean checkSuCommand() {
        Process process = null;
        try {
            process = Runtime.getRuntime().exec(new String[]{});
            BufferedReader in = new BufferedReader(new InputStreamReader(process.getInputStream()));
            // Any single line of output counts as rooted; an exec or read failure returns false,
            // and finally destroys the process in both cases.
            return in.readLine() != null;
        } catch (Throwable t) {
            return false;
        } finally {
            if (process != null) {
                process.destroy();
            }
        }
    }
}

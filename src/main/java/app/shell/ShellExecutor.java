/*
 * Runs one command through su -c and blocks the calling thread until it exits.
 */
package app.shell;

/**
 * Runs a shell command with root rights (the default shell of a rooted device is "su"), waits for it and
 * gives its exit code; -1 where no root shell could be started.
 */
public class ShellExecutor {

    public static int executeDefault(String command) {
        try {
            Process process = Runtime.getRuntime().exec(new String[]{"su", "-c", command});
            // Returns the command's own exit status; a failed exec and an interrupted wait both
            // end in the catch and give -1.
            return process.waitFor();
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }
}

// Stand-in for mobile-ffmpeg's Statistics (com.arthenica.mobileffmpeg): the progress of the running
// ffmpeg command, as read from its progress output.
package com.arthenica.mobileffmpeg;

public class Statistics {

    int time;

    /** Processed media time in milliseconds. */
    public int getTime() {
        return time;
    }
}

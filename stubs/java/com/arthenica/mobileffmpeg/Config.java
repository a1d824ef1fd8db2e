// Stand-in for mobile-ffmpeg's Config (com.arthenica.mobileffmpeg): holds the one global statistics
// callback that FFmpeg feeds with the processed time while a command runs.
package com.arthenica.mobileffmpeg;

public class Config {

    private static StatisticsCallback statisticsCallback;
    private static Statistics lastReceivedStatistics = new Statistics();

    public static void enableStatisticsCallback(StatisticsCallback callback) {
        statisticsCallback = callback;
    }

    public static void resetStatistics() {
        lastReceivedStatistics = new Statistics();
    }

    static void statistics(long timeMillis) {
        Statistics statistics = lastReceivedStatistics;
        // Only time is set; mobile-ffmpeg also fills frame, fps, size, bitrate, speed.
        statistics.time = (int) timeMillis;
        StatisticsCallback callback = statisticsCallback;
        if (callback != null) {
            callback.apply(statistics);
        }
    }
}

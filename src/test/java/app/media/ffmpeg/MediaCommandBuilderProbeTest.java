package app.media.ffmpeg;

import static org.junit.Assert.assertEquals;

import app.ffmpeg.runner.CommandRunner;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;

/** MediaCommandBuilder reads a clip's duration and bit rate through the ffprobe-backed FFprobe stand-in. */
public class MediaCommandBuilderProbeTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void readsDurationAndBitrateOfRealClip() {
        File clip = new File(tmp.getRoot(), "clip.mp4");
        assertEquals(0, CommandRunner.execute(new String[]{"-y", "-f", "lavfi", "-i", "testsrc=duration=2:size=160x120:rate=10",
                "-f", "lavfi", "-i", "sine=duration=2", "-c:v", "mpeg4", "-c:a", "aac", "-shortest", clip.getPath()}));

        long durationMs = MediaCommandBuilder.getDurationMillisFloat(clip.getPath());
        assertEquals(2000, durationMs, 100);
        // the callers use getDurationMillis as the bit rate (OneKeyDoneActivity: newBitRate = it * scale)
        long bitrate = MediaCommandBuilder.getDurationMillis(clip.getPath());
        assertEquals(clip.length() * 8 * 1000 / durationMs, bitrate, bitrate / 20);
    }
}

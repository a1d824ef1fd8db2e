package app.ffmpeg.runner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.arthenica.mobileffmpeg.Config;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/** CommandRunner runs Debian's ffmpeg through the mobile-ffmpeg stand-in. */
public class CommandRunnerTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void runsCommandAndReportsProgress() {
        File out = new File(tmp.getRoot(), "clip.mp4");
        AtomicInteger time = new AtomicInteger();
        Config.resetStatistics();
        Config.enableStatisticsCallback(statistics -> time.set(statistics.getTime()));
        int code = CommandRunner.execute(new String[]{"-y", "-f", "lavfi", "-i", "testsrc=duration=1:size=64x48:rate=10",
                "-c:v", "mpeg4", out.getPath()});
        assertEquals(0, code);
        assertTrue(out.length() > 0);
        assertTrue("processed time " + time.get(), time.get() >= 900);
    }

    @Test
    public void failingCommandGivesFfmpegsExitCode() {
        int code = CommandRunner.run("-y -i '" + tmp.getRoot() + "/no such.mp4' " + tmp.getRoot() + "/out.mp4");
        assertNotEquals(0, code);
        assertNotEquals(255, code);
    }

    @Test
    public void cancelFromAnotherThreadGives255() throws Exception {
        CountDownLatch started = new CountDownLatch(1);
        Config.resetStatistics();
        Config.enableStatisticsCallback(statistics -> started.countDown());
        new Thread(() -> {
            try {
                started.await(20, TimeUnit.SECONDS);
            } catch (InterruptedException ignored) {
            }
            CommandRunner.cancel();
        }).start();
        int code = CommandRunner.execute(new String[]{"-re", "-f", "lavfi", "-i", "testsrc=duration=60:size=64x48:rate=10",
                "-f", "null", "-"});
        assertEquals(255, code);
    }
}

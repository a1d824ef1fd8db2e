package app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.security.MessageDigest;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The MD5-change engine: a change alters the file's MD5, its undo brings the original bytes back. */
@RunWith(RobolectricTestRunner.class)
public class AppInitializerTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private static byte[] md5(File f) throws Exception {
        return MessageDigest.getInstance("MD5").digest(Files.readAllBytes(f.toPath()));
    }

    @Test
    public void changeThenUndoRestoresTheFile() throws Exception {
        File video = tmp.newFile("a.mp4");
        Files.write(video.toPath(), "original video bytes".getBytes());
        byte[] before = md5(video);
        long size = video.length();

        assertTrue(AppInitializer.modifyDefault(video));
        assertNotEquals(new String(before), new String(md5(video)));

        assertTrue(AppInitializer.applyLongRecord(video, size));
        assertArrayEquals(before, md5(video));
    }

    @Test
    public void rangeUndoCutsTheBlockOutAndRefusesARangePastTheEnd() throws Exception {
        File video = tmp.newFile("b.mp4");
        Files.write(video.toPath(), "headXXXXtail".getBytes());

        assertFalse(AppInitializer.applyRangeRecord(video, 8, 10));
        assertTrue(AppInitializer.applyRangeRecord(video, 4, 4));
        assertArrayEquals("headtail".getBytes(), Files.readAllBytes(video.toPath()));
    }
}

/*
 * Writes a zip whose two files sit under part/ without any entry for the part/ folder itself,
 * unpacks it with FileUtils.unzip and checks both files' contents.
 */
package app.util2;

import static org.junit.Assert.assertEquals;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** The downloaded archive is unpacked whole, also where it lists no entries for its folders. */
public class UnzipTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void filesInFoldersWithoutFolderEntriesAreUnpacked() throws Exception {
        File zip = tmp.newFile("a.zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            // Only file entries are written, so unzip has to create part/ itself before it writes
            // one.txt.
            out.putNextEntry(new ZipEntry("part/one.txt"));
            out.write("first".getBytes());
            out.putNextEntry(new ZipEntry("part/two.txt"));
            out.write("second".getBytes());
        }
        File target = tmp.newFolder("out");
        // The target folder is passed with a trailing "/".
        FileUtils.unzip(zip.getPath(), target.getPath() + "/");
        assertEquals("first", new String(Files.readAllBytes(new File(target, "part/one.txt").toPath())));
        assertEquals("second", new String(Files.readAllBytes(new File(target, "part/two.txt").toPath())));
    }
}

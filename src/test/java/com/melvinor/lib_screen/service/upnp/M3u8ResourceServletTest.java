package com.melvinor.lib_screen.service.upnp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.content.Context;

import lib.cast.core.AppHolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** The server that AppHolder.init starts (as APP.init does) serves a playlist from the app's files folder
 *  by the last segment of the request path, on the port XTActivity plays from. */
@RunWith(RobolectricTestRunner.class)
public class M3u8ResourceServletTest {

    @Test
    public void servesAFileOfTheFilesFolderAndRefusesAMissingOne() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The request below is made right after this call with no wait or retry, so the test
        // depends on the server accepting connections once init returns.
        AppHolder.init(context);
        byte[] body = "#EXTM3U\n#EXTINF:10,\nseg0.ts\n".getBytes(StandardCharsets.UTF_8);
        // The playlist is written after init, so the test passes only if the server looks in the
        // folder when each request arrives.
        try (FileOutputStream out = new FileOutputStream(new File(context.getFilesDir(), "play.m3u8"))) {
            out.write(body);
        }
        String base = "http://127.0.0.1:55612";
        HttpURLConnection ok = (HttpURLConnection) new URL(base + "/cast/any/play.m3u8").openConnection();
        assertEquals(200, ok.getResponseCode());
        ByteArrayOutputStream got = new ByteArrayOutputStream();
        try (InputStream in = ok.getInputStream()) {
            byte[] buf = new byte[4096];
            // Copies until read returns -1 (the loop also stops on 0), so the whole body is
            // compared against the bytes written above.
            for (int n; (n = in.read(buf)) > 0; ) got.write(buf, 0, n);
        }
        assertArrayEquals(body, got.toByteArray());
        // none.m3u8 was never written, so a 404 here shows that a missing file is refused and not
        // answered with an empty body.
        HttpURLConnection missing = (HttpURLConnection) new URL(base + "/cast/none.m3u8").openConnection();
        assertEquals(404, missing.getResponseCode());
    }
}

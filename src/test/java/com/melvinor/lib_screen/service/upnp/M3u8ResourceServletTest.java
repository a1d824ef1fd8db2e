package com.melvinor.lib_screen.service.upnp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.content.Context;

import lib.cast.core.AppHolder;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.nio.SelectChannelConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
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

/** J21: the cast side serves a playlist from the app's files folder by the last segment of the request path. */
@RunWith(RobolectricTestRunner.class)
public class M3u8ResourceServletTest {

    @Test
    public void servesAFileOfTheFilesFolderAndRefusesAMissingOne() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        AppHolder.init(context);
        byte[] body = "#EXTM3U\n#EXTINF:10,\nseg0.ts\n".getBytes(StandardCharsets.UTF_8);
        try (FileOutputStream out = new FileOutputStream(new File(context.getFilesDir(), "play.m3u8"))) {
            out.write(body);
        }
        Server server = new Server();
        SelectChannelConnector connector = new SelectChannelConnector();
        connector.setHost("127.0.0.1");
        connector.setPort(0);
        server.addConnector(connector);
        ServletContextHandler handler = new ServletContextHandler();
        handler.addServlet(new ServletHolder(new M3u8ResourceServlet()), "/*");
        server.setHandler(handler);
        server.start();
        try {
            String base = "http://127.0.0.1:" + connector.getLocalPort();
            HttpURLConnection ok = (HttpURLConnection) new URL(base + "/cast/any/play.m3u8").openConnection();
            assertEquals(200, ok.getResponseCode());
            ByteArrayOutputStream got = new ByteArrayOutputStream();
            try (InputStream in = ok.getInputStream()) {
                byte[] buf = new byte[4096];
                for (int n; (n = in.read(buf)) > 0; ) got.write(buf, 0, n);
            }
            assertArrayEquals(body, got.toByteArray());
            HttpURLConnection missing = (HttpURLConnection) new URL(base + "/cast/none.m3u8").openConnection();
            assertEquals(404, missing.getResponseCode());
        } finally {
            server.stop();
        }
    }
}

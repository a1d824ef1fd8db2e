/*
 * Tests HttpDownActivity against a local HTTP server running on a daemon thread. The server
 * answers each connection once, with a full 200 response or a 206 range response. The download
 * test grants permissions and registers disk stats for the download root. It then starts the task
 * and polls, idling the main looper, until the activity's saved task id becomes -1. Finally the
 * file written under PathUtils' root must equal the served bytes. A second test checks that an
 * empty link is refused with a toast.
 */
package com.cyrovia.md5.app.m3u8;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import app.media.ffmpeg.PathUtils;

import com.szn.xmt.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Plain HTTP download: HttpDownActivity over Aria's HTTP task. */
@RunWith(RobolectricTestRunner.class)
public class HttpDownTest {

    /** Serves body on 127.0.0.1 (an ephemeral port) with byte ranges, as a file server does. */
    static ServerSocket serve(byte[] body) throws Exception {
        ServerSocket server = new ServerSocket(0, 10, InetAddress.getByName("127.0.0.1"));
        // Each connection gets one response and is closed by try-with-resources. When the test
        // closes the server, accept throws and the loop ends on its isClosed check.
        Thread thread = new Thread(() -> {
            while (!server.isClosed()) {
                try (Socket socket = server.accept()) {
                    BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.ISO_8859_1));
                    String line = in.readLine();
                    // A HEAD request gets the same headers but no body, so a client can learn the
                    // length before it downloads.
                    boolean head = line != null && line.startsWith("HEAD");
                    int from = -1;
                    while ((line = in.readLine()) != null && !line.isEmpty()) {
                        // Only the open-ended form bytes=N- is matched, and any end value is
                        // ignored. For example, "Range: bytes=1000-" for a 300000-byte body gives
                        // 206, Content-Range bytes 1000-299999/300000, and Content-Length 299000.
                        Matcher m = Pattern.compile("(?i)range: bytes=(\\d+)-").matcher(line);
                        if (m.find()) {
                            from = Integer.parseInt(m.group(1));
                        }
                    }
                    // With no Range header, from stays -1, so start is clamped to 0 and the full
                    // body is sent with 200.
                    int start = Math.max(from, 0);
                    String headers = (from < 0 ? "HTTP/1.1 200 OK\r\n" : "HTTP/1.1 206 Partial Content\r\nContent-Range: bytes "
                            + start + "-" + (body.length - 1) + "/" + body.length + "\r\n")
                            + "Content-Type: video/mp4\r\nAccept-Ranges: bytes\r\nContent-Length: " + (body.length - start)
                            + "\r\nConnection: close\r\n\r\n";
                    OutputStream out = socket.getOutputStream();
                    out.write(headers.getBytes(StandardCharsets.ISO_8859_1));
                    if (!head) {
                        out.write(body, start, body.length - start);
                    }
                    out.flush();
                } catch (Exception e) {
                    // the test closed the server
                }
            }
        });
        // A daemon thread cannot keep the JVM alive if a test fails before closing the server.
        thread.setDaemon(true);
        thread.start();
        return server;
    }

    @Test
    public void downloadWritesTheServedBytes() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Registers 100000 total, free and available blocks for the download root, so StatFs
        // queries on that directory report free space.
        ShadowStatFs.registerStats(PathUtils.getRootDir(), 100_000, 100_000, 100_000);
        byte[] body = new byte[300_000];
        // A seeded Random gives the same 300000 bytes on every run.
        new Random(7).nextBytes(body);
        try (ServerSocket server = serve(body)) {
            HttpDownActivity activity = Robolectric.buildActivity(HttpDownActivity.class).setup().get();
            ((EditText) activity.findViewById(R.id.titleEt)).setText("clip");
            ((EditText) activity.findViewById(R.id.linkEt)).setText("http://127.0.0.1:" + server.getLocalPort() + "/clip.mp4");
            activity.findViewById(R.id.liveBtn).performClick();
            assertEquals(View.VISIBLE, activity.stateGroup.getVisibility());
            long end = System.currentTimeMillis() + 20_000;
            // the task id is kept until the task completes
            while (System.currentTimeMillis() < end && activity.getPreferences(0).getLong("", 0) != -1) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(50);
            }
            // The file name is the title typed above, inside PathUtils' root directory.
            assertArrayEquals(body, Files.readAllBytes(new File(PathUtils.getRootDir(), "clip").toPath()));
        }
    }

    @Test
    public void emptyLinkIsRefused() {
        HttpDownActivity activity = Robolectric.buildActivity(HttpDownActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.titleEt)).setText("clip");
        activity.findViewById(R.id.liveBtn).performClick();
        // No toast has been shown before the click in this test, so the count is exactly 1. The
        // button stays enabled because no download was started.
        assertEquals(1, ShadowToast.shownToastCount());
        assertTrue(activity.liveButton.isEnabled());
    }
}

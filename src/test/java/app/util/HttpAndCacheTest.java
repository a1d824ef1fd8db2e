/*
 * Robolectric tests of the disk page cache, the plain HTTP fetch, the file downloader and
 * DownloadTask2. The fetch and download tests start a JDK HttpServer on a free local port through
 * serve(), which gives fixed replies and records every requested path in order. The cache test
 * works only in the temporary folder. tearDown stops the server when one was started and resets
 * the RxJava plugin hooks, so the error handler one test installs does not carry into the next.
 */
package app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import app.cache.DownloadLauncher;
import app.download.DownloadResult;
import app.download.DownloadTask2;
import app.util2.FileDownloader;

import com.sun.net.httpserver.HttpServer;

import io.reactivex.plugins.RxJavaPlugins;

import okhttp3.Headers;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** The page cache, the plain fetch and the file download that the parse and download jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class HttpAndCacheTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private HttpServer server;
    /**
     * Synchronized because the server's handler adds paths on its own threads while the test
     * thread reads the list.
     */
    private final List<String> requested = Collections.synchronizedList(new ArrayList<>());

    /** /moved redirects to /target; any other path is not found. */
    private String serve() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            requested.add(path);
            // Every status gets the same kind of body, "page " plus the path, and its byte length
            // must be the length passed to sendResponseHeaders below.
            byte[] body = ("page " + path).getBytes("UTF-8");
            if (path.equals("/moved")) exchange.getResponseHeaders().add("Location", "/target");
            // /moved gives 302, /target gives 200 and anything else gives 404, so /gone.mp4 in the
            // download test is answered 404.
            exchange.sendResponseHeaders(path.equals("/moved") ? 302 : path.equals("/target") ? 200 : 404, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        // The base address has no trailing slash, so callers append paths that begin with "/".
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void tearDown() {
        // The cache test never calls serve(), so server stays null there.
        if (server != null) server.stop(0);
        RxJavaPlugins.reset();
    }

    /**
     * Puts on a daemon thread and waits at most 5000 ms, so a put that never returns fails the
     * test and names its key, instead of hanging the run or blocking the JVM's exit.
     */
    private static void putWithin5s(DiskCache cache, String key) throws InterruptedException {
        Thread put = new Thread(() -> cache.putString(key, "12345678"));
        put.setDaemon(true);
        put.start();
        put.join(5000);
        assertFalse("making room for " + key + " never ends", put.isAlive());
    }

    @Test
    public void lookupOfAMissingKeyLeavesEvictionWorking() throws Exception {
        // The assertions below rely on a limit of 10 in the second argument holding one
        // 8-character value but not two (8 + 8 = 16).
        DiskCache cache = new DiskCache(tmp.newFolder(), 10, Integer.MAX_VALUE);
        Thread.sleep(100); // the cache counts its folder's files on a thread of its own
        // The miss comes first, so later steps check that a failed lookup leaves eviction working.
        assertNull(cache.getString("missing"));
        Thread.sleep(5);
        cache.putString("a", "12345678");
        Thread.sleep(5);
        putWithin5s(cache, "b");
        // Storing b made room by dropping a.
        assertNull(cache.getString("a"));
        assertEquals("12345678", cache.getString("b"));

        // a removed entry gives its room back
        cache.remove("b");
        Thread.sleep(5);
        // After b is removed, c must fit without any further eviction hanging.
        putWithin5s(cache, "c");
        assertEquals("12345678", cache.getString("c"));
    }

    @Test
    public void fetchWithRedirectsOffStaysOnTheRedirect() throws Exception {
        String base = serve();
        HttpUtils.getWithOptions(base + "/moved", false, new Headers.Builder().build(), true);
        // Only /moved reaches the server; a followed redirect would also have recorded /target.
        assertEquals(Collections.singletonList("/moved"), requested);
    }

    @Test
    public void downloadOfAMissingFileFailsAndWritesNothing() throws Exception {
        String base = serve();
        File target = new File(tmp.getRoot(), "clip.mp4");
        // Either callback counts the latch down, so await returns false after 10 seconds only when
        // neither callback ran.
        CountDownLatch done = new CountDownLatch(1);
        // A one-element array lets the anonymous callback set a flag, because captured locals must
        // be effectively final.
        boolean[] succeeded = new boolean[1];
        FileDownloader.getInstance().download(base + "/gone.mp4", target.getPath(), new FileDownloader.DownloadCallback() {
            @Override
            public void onFailure() {
                done.countDown();
            }

            @Override
            public void onProgress(int i) {
            }

            @Override
            public void onSuccess(File file) {
                succeeded[0] = true;
                done.countDown();
            }
        });
        assertTrue(done.await(10, TimeUnit.SECONDS));
        assertFalse(succeeded[0]);
        // A failed download must leave no partial file at the target path.
        assertFalse(target.exists());
    }

    public static class Results {
        final List<DownloadResult> results = new ArrayList<>();

        @Subscribe
        public void on(DownloadResult result) {
            results.add(result);
        }
    }

    @Test
    public void quickDownloadWhoseInfoIsRefusedReportsAFailure() {
        String url = "https://v.example/s/abc123/";
        // the info service's answer, from the app's page cache (its address prefix and keys are hidden)
        DiskCache.getDiskCache(RuntimeEnvironment.getApplication()).putString(DownloadLauncher.withPrefix(url), "{\"\":404}");
        List<Throwable> undelivered = new ArrayList<>();
        // Errors RxJava cannot hand to any observer go to this handler, so the test can assert
        // that none occurred.
        RxJavaPlugins.setErrorHandler(undelivered::add);
        Results results = new Results();
        EventBus.getDefault().register(results);
        try {
            new DownloadTask2(url).run();
        } finally {
            // Unregistering in finally keeps this subscriber off the shared default bus even when
            // run() throws.
            EventBus.getDefault().unregister(results);
        }
        assertTrue(undelivered.toString(), undelivered.isEmpty());
        // The result must already be posted when run() returns, and there must be exactly one.
        assertEquals(1, results.results.size());
        assertFalse(results.results.get(0).isSuccess());
    }
}

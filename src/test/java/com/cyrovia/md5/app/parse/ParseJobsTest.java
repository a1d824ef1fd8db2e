/*
 * Robolectric tests drive the page image parser, the sniffing browser fragment, the saved-page and
 * history lists, the address bar, the image-set filter and the site tiles through their real entry
 * points, then check what each hands back. Jobs that post on the default EventBus are caught by
 * the two @Subscribe methods into the shared events list, so a test must register this instance
 * before it triggers the job. tearDown unregisters it and stops any HttpServer that serve started,
 * so no subscriber or bound port carries into the next test. Network content comes from a one-path
 * local server, or from rows and cache entries placed in the app's stores beforehand.
 */
package com.cyrovia.md5.app.parse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import app.cache.result.LabeledList;
import app.main.web.event.PlayEvent;
import app.model.api.MediaInfo;
import app.util.DiskCache;
import app.video.sniffer.db.CollectStore;
import app.video.sniffer.db.HistoryStore;

import com.cyrovia.md5.fragment.ParsePicFragment;
import com.cyrovia.xiutan.WebFragment;
import com.cyrovia.xiutan.XiuTanActivity;
import com.cyrovia.xiutan.XtCollectActivity;
import com.cyrovia.xiutan.XtHistoryActivity;
import com.cyrovia.xiutan.XtMainFragment;
import com.qunxun.baselib.utils.SPUtil;
import com.sun.net.httpserver.HttpServer;
import com.szn.xmt.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/** The page-parse, sniffing-browser and image-set jobs, fed local pages. */
@RunWith(RobolectricTestRunner.class)
public class ParseJobsTest {
    /**
     * Set by serve and stopped in tearDown; it stays null when a test starts no server, which
     * tearDown checks before stopping it.
     */
    private HttpServer server;
    /**
     * Every event caught by the handlers below, in delivery order; tests read it by index after
     * idling the main looper.
     */
    private final List<Object> events = new ArrayList<>();

    /**
     * EventBus matches on the parameter's class, and generics are erased, so a LabeledList of any
     * element type lands here.
     */
    @Subscribe
    public void onLabeledList(LabeledList<String> list) {
        events.add(list);
    }

    /**
     * The browser test reads this event to find the file that the sniffed playlist was written to.
     */
    @Subscribe
    public void onPlay(PlayEvent event) {
        events.add(event);
    }

    /**
     * Runs after each test even when the test fails, so a registration or a bound port never leaks
     * into the next test.
     */
    @After
    public void tearDown() {
        if (server != null) {
            // A delay of 0 closes the listener without waiting for open exchanges to finish.
            server.stop(0);
        }
        // Checked because not every test registers this instance.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /** A server on this machine answering one path with a body and a content type. */
    private String serve(String path, String type, String body) throws Exception {
        // Port 0 lets the system pick a free port, which is read back from getAddress below; a
        // backlog of 0 means the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // The handler answers every request on this path with the same body: the content type
        // header, a 200 status with the exact byte length, then the bytes, closing the stream to
        // end the exchange.
        server.createContext(path, exchange -> {
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Content-Type", type);
            // The length is the UTF-8 byte count rather than the string length, so a body with
            // non-ASCII text is not cut short.
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    /**
     * A minimal GET for one URL, with no headers, no redirect, no gesture and not for the main
     * frame; shouldInterceptRequest gets the URL it needs from it.
     */
    static WebResourceRequest get(String url) {
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return false; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
        };
    }

    /**
     * Copies the stream in 4 KB chunks and decodes the collected bytes as UTF-8; it does not close
     * the caller's stream.
     */
    private static String read(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        // The loop ends when read returns 0 or -1.
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toString("UTF-8");
    }

    @Test
    public void picParseCollectsTheImagesOfAPage() {
        // Registered before the fragment is shown so the LabeledList it posts is caught.
        EventBus.getDefault().register(this);
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        ParsePicFragment fragment = new ParsePicFragment();
        Bundle args = new Bundle();
        // The page address goes in under the argument key the fragment reads; the WebView's last
        // loaded URL is checked against it below.
        args.putString("", "http://127.0.0.1/gallery/page.html");
        fragment.setArguments(args);
        fragment.show(host.getSupportFragmentManager(), "pic");
        // Idling runs the pending dialog transaction so the fragment's view and WebView exist
        // before they are read.
        shadowOf(Looper.getMainLooper()).idle();

        WebView webView = fragment.webView;
        assertEquals("http://127.0.0.1/gallery/page.html", shadowOf(webView).getLastLoadedUrl());
        WebViewClient client = shadowOf(webView).getWebViewClient();
        // A script resource and an image resource with a query string are fed to the client; only
        // the image is expected in the result, at the head of the list.
        client.onLoadResource(webView, "http://127.0.0.1/static/app.js");
        client.onLoadResource(webView, "http://127.0.0.1/gallery/lazy.webp?w=300");
        // Hands the page source to the JavaScript bridge as the loaded page would; the img tags
        // carry a relative src, a root-relative src, an absolute data-src, and the first src
        // again.
        fragment.new InJavaScriptLocalObj().showSource("<html><head><title>Cats</title></head><body>"
                + "<img src='a.jpg'><img src='/img/b.png'><img data-src='http://127.0.0.1/c.gif'><img src='a.jpg'></body></html>");
        shadowOf(Looper.getMainLooper()).idle();

        // Exactly one post: the whole image set arrives in a single list.
        assertEquals(1, events.size());
        LabeledList<String> result = (LabeledList<String>) events.get(0);
        // Expected order is the loaded image first, then the tags in page order, with paths
        // resolved against the page URL (a.jpg becomes /gallery/a.jpg and /img/b.png stays at the
        // host root) and the repeated a.jpg dropped.
        assertEquals(Arrays.asList("http://127.0.0.1/gallery/lazy.webp?w=300", "http://127.0.0.1/gallery/a.jpg",
                "http://127.0.0.1/img/b.png", "http://127.0.0.1/c.gif"), result.items);
        // The label is the text of the page's title element.
        assertEquals("Cats", result.label);
    }

    @Test
    public void browserSniffsAPlaylistRequestAndRewritesItsSegments() throws Exception {
        EventBus.getDefault().register(this);
        // The playlist holds one relative and one root-relative segment, so both ways of resolving
        // a segment are checked.
        String playlist = serve("/live/index.m3u8", "application/vnd.apple.mpegurl",
                "#EXTM3U\n#EXTINF:4,\nseg0.ts\n#EXTINF:4,\n/abs/seg1.ts\n#EXT-X-ENDLIST\n");
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        WebFragment fragment = new WebFragment();
        // commitNow attaches the fragment synchronously, so its WebView and client exist on the
        // next line.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();

        WebView webView = fragment.getWebView();
        WebViewClient client = shadowOf(webView).getWebViewClient();
        // A URL that is not a playlist gets null, leaving the WebView to load it itself; nothing
        // is served at port 1.
        assertEquals(null, client.shouldInterceptRequest(webView, get("http://127.0.0.1:1/logo.png")));
        // The playlist request is fetched from the local server and answered with a rewritten
        // copy.
        WebResourceResponse response = client.shouldInterceptRequest(webView, get(playlist));
        shadowOf(Looper.getMainLooper()).idle();

        // The sniffed address is recorded once in the fragment's list.
        assertEquals(Collections.singletonList(playlist), fragment.getUrlList());
        assertNotNull(response);
        String body = read(response.getData());
        String base = playlist.substring(0, playlist.indexOf("/live/"));
        // seg0.ts is resolved against the playlist's folder, /abs/seg1.ts against the host root.
        assertTrue(body, body.contains(base + "/live/seg0.ts"));
        assertTrue(body, body.contains(base + "/abs/seg1.ts"));
        PlayEvent event = (PlayEvent) events.get(0);
        // The file named by the PlayEvent holds the same rewritten text as the response handed to
        // the WebView.
        assertEquals(body, read(new java.io.FileInputStream(event.getVideo())));
    }

    @Test
    public void collectListShowsSavedPagesAndReturnsTheTappedOne() throws InterruptedException {
        // Built on the application context, which the activity also uses, so rows added here show
        // up in its list.
        CollectStore store = new CollectStore(RuntimeEnvironment.getApplication());
        store.add("First", "http://127.0.0.1/one");
        store.add("Second", "http://127.0.0.1/two");
        assertTrue(store.isCollected("http://127.0.0.1/one"));
        // After the remove and re-add, "one" is stored after "two", yet it is still expected at
        // index 0 below.
        store.remove("http://127.0.0.1/one");
        assertFalse(store.isCollected("http://127.0.0.1/one"));
        store.add("First", "http://127.0.0.1/one");

        ActivityController<XtCollectActivity> controller = Robolectric.buildActivity(XtCollectActivity.class).setup();
        XtCollectActivity activity = controller.get();
        // the list loads on an io thread
        for (int i = 0; i < 250 && activity.items.size() < 2; i++) Thread.sleep(20);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, activity.items.size());
        assertEquals("http://127.0.0.1/one", activity.items.get(0).getUrl());

        RecyclerView list = activity.findViewById(R.id.recyclerView);
        // Measured and laid out at 480x800 so the list has a size before the click.
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        // The adapter's listener is called directly for position 1, the second saved page.
        activity.adapter.getOnItemClickListener().onItemClick(activity.adapter, list, 1);
        // The tapped page's address comes back in the result intent under the url extra.
        assertEquals("http://127.0.0.1/two", shadowOf(activity).getResultIntent().getStringExtra("url"));
    }

    @Test
    public void historyDeleteRemovesTheVisitAndKeepsTheCollectedPage() throws InterruptedException {
        // Both stores get the same page, so the test can tell which one the delete reaches.
        HistoryStore history = new HistoryStore(RuntimeEnvironment.getApplication());
        CollectStore collect = new CollectStore(RuntimeEnvironment.getApplication());
        history.add("Page", "http://127.0.0.1/page");
        collect.add("Page", "http://127.0.0.1/page");

        XtHistoryActivity activity = Robolectric.buildActivity(XtHistoryActivity.class).setup().get();
        // Same 5-second poll as the collect test, waiting for the first history row.
        for (int i = 0; i < 250 && activity.items.isEmpty(); i++) Thread.sleep(20);
        shadowOf(Looper.getMainLooper()).idle();
        // A long press on the first row opens a confirm dialog, and its positive button carries
        // out the delete.
        activity.adapter.getOnItemLongClickListener().onItemLongClick(activity.adapter, activity.recyclerView, 0);
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // HistoryStore's isCollected answers whether the visit row is still there.
        assertFalse(history.isCollected("http://127.0.0.1/page"));
        assertTrue(collect.isCollected("http://127.0.0.1/page"));
    }

    @Test
    public void addressBarGoKeyLoadsTheTypedAddress() {
        XiuTanActivity activity = Robolectric.buildActivity(XiuTanActivity.class).setup().get();
        activity.urlInput.setText("http://127.0.0.1/page");
        // Sends the keyboard's Go action to the field's editor-action listener.
        activity.urlInput.onEditorAction(EditorInfo.IME_ACTION_GO);
        shadowOf(Looper.getMainLooper()).idle();
        // The typed address is loaded unchanged in the hosted web fragment's WebView.
        assertEquals("http://127.0.0.1/page", shadowOf(activity.webFragment.getWebView()).getLastLoadedUrl());
    }

    @Test
    public void imageSetIsFilteredBySizeAndSortedLargestFirst() {
        // Three image addresses reach the filter screen as a string list extra.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PicFilterListActivity.class);
        intent.putStringArrayListExtra("", new ArrayList<>(Arrays.asList(
                "http://127.0.0.1/small.jpg", "http://127.0.0.1/big.jpg", "http://127.0.0.1/narrow.jpg")));
        PicFilterListActivity activity = Robolectric.buildActivity(PicFilterListActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // getData is the adapter's own list, so the fields set below are what sorting and
        // filtering read.
        List<MediaInfo> items = activity.adapter.getData();
        assertEquals(3, items.size());
        // what Glide measures for each picture: bytes, width, height
        long[][] sizes = {{5 * 1024, 800, 600}, {300 * 1024, 1920, 1080}, {80 * 1024, 90, 1200}};
        // In the adapter's order, the rows get 5 KB at 800x600, 300 KB at 1920x1080 and 80 KB at
        // 90x1200, with the byte count stored in the timestamp field.
        for (int i = 0; i < 3; i++) {
            items.get(i).timestamp = sizes[i][0];
            items.get(i).width = (int) sizes[i][1];
            items.get(i).height = (int) sizes[i][2];
        }

        // Sorting by size puts the 300 KB row, big.jpg, first.
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_sort_size));
        assertEquals("http://127.0.0.1/big.jpg", activity.adapter.getData().get(0).path);

        // With 10 in the size field and 100 in the width field, the 5 KB picture and the 90 px
        // wide one are expected to drop out, leaving only big.jpg.
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_filter));
        androidx.appcompat.app.AlertDialog dialog = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.sizeEt)).setText("10");
        ((EditText) dialog.findViewById(R.id.widthEt)).setText("100");
        ((EditText) dialog.findViewById(R.id.heightEt)).setText("0");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, activity.adapter.getData().size());
        assertEquals("http://127.0.0.1/big.jpg", activity.adapter.getData().get(0).path);
    }

    @Test
    public void siteTilesComeFromTheAssetOrTheSavedListAndKeywordsBecomeSearches() {
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        XtMainFragment bundled = new XtMainFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, bundled).commitNow();
        // nothing saved: the bundled asset's tiles, the four search engines' home pages
        XtMainFragment.MyAdapter tiles = (XtMainFragment.MyAdapter) bundled.siteList.getAdapter();
        assertEquals(4, tiles.getItemCount());
        // Tiles are JSON objects; the tile at position 1 is checked by its link field.
        assertEquals("https://m.sogou.com", tiles.getItem(1).optString("link"));

        // the list a fetched site page left in its textarea (the fetch itself stops at a hidden header name)
        SPUtil.put("xt_res", "[{\"name\":\"One\",\"thumb\":\"\",\"link\":\"http://127.0.0.1/one\"},"
                + "{\"name\":\"Two\",\"thumb\":\"\",\"link\":\"http://127.0.0.1/two\"}]");
        // The new fragment reads the JSON array saved under xt_res when it is created, so its two
        // entries take the place of the four default tiles.
        XtMainFragment fragment = new XtMainFragment();
        // replace removes the first fragment, so only the new one's list is counted.
        host.getSupportFragmentManager().beginTransaction().replace(android.R.id.content, fragment).commitNow();
        assertEquals(2, fragment.siteList.getAdapter().getItemCount());

        // buildSearchUrl takes the checked engine button's id and the typed text; plain words
        // become that engine's search address.
        assertEquals("https://m.sogou.com/web/searchList.jsp?keyword=cats", fragment.buildSearchUrl(R.id.rb_sogou, "cats"));
        // An id that matches no engine button, here -1, falls back to another engine's query form.
        assertEquals("https://m.baidu.com/s?word=cats", fragment.buildSearchUrl(-1, "cats"));
        // Text containing an http address yields just that address, picked out of the words around
        // it.
        assertEquals("http://127.0.0.1/one", fragment.buildSearchUrl(R.id.rb_so, "watch http://127.0.0.1/one now"));
        // A bare www host gets an https scheme instead of being searched for.
        assertEquals("https://www.example.com/x", fragment.buildSearchUrl(R.id.rb_so, "www.example.com/x"));
    }

    @Test
    public void siteListLinkToAPageWithoutAListKeepsTheTiles() {
        // the page as the app's cache holds it (a fetch stops at a hidden header name)
        String page = "http://127.0.0.1/list.json";
        // The cached body under the page's address is HTML with no JSON list in it.
        DiskCache.getDiskCache(RuntimeEnvironment.getApplication()).putString(page, "<html><body>moved</body></html>");
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        XtMainFragment fragment = new XtMainFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        // fetchAndSaveSites reads that page; with no list in it, the four default tiles stay.
        fragment.fetchAndSaveSites(page);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(4, fragment.siteList.getAdapter().getItemCount());
    }
}

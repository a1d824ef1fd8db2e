/*
 * Shows ParseVideoFragment over a bare activity and lets its lifecycle run until onResume throws;
 * by then the WebView and its client are set up. The test then feeds the client two subframe GET
 * requests and collects LabeledList events on the default EventBus. Only the m3u8 request must be
 * posted, as one event, and the dialog must be removed afterwards.
 */
package com.cyrovia.md5.app.m3u8;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.Looper;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

import app.cache.result.LabeledList;

import com.cyrovia.md5.fragment.ParseVideoFragment;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Web-sniff dialog: ParseVideoFragment stops in onResume (hidden window-service name), after its WebView is
 * set up; its WebView client then picks the video request out of a page's requests and posts it.
 */
@RunWith(RobolectricTestRunner.class)
public class ParseVideoSniffTest {
    /**
     * Filled by onLabeledList. With the default posting mode, delivery runs on the thread that
     * posts the event.
     */
    private final List<LabeledList<String>> events = new ArrayList<>();

    @Subscribe
    public void onLabeledList(LabeledList<String> list) {
        events.add(list);
    }

    @After
    public void tearDown() {
        // Unregistering keeps this instance from receiving events posted by later tests, since the
        // default EventBus is shared.
        EventBus.getDefault().unregister(this);
    }

    /**
     * A minimal subframe GET request with no headers, carrying only the URL the client inspects.
     */
    private static WebResourceRequest get(String url) {
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return false; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
        };
    }

    @Test
    public void sniffedPlaylistRequestEndsTheDialog() {
        EventBus.getDefault().register(this);
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        ParseVideoFragment fragment = ParseVideoFragment.newInstance("http://127.0.0.1:1/watch/page.html", null);
        fragment.show(host.getSupportFragmentManager(), "sniff");
        // onResume sizes the dialog from the window manager, looked up under a hidden name (null here)
        assertThrows(NullPointerException.class, () -> shadowOf(Looper.getMainLooper()).idle());

        WebView webView = fragment.webView;
        WebViewClient client = shadowOf(webView).getWebViewClient();
        // The script request is not a video, so it posts nothing. The playlist request right after
        // it is the one picked out.
        client.shouldInterceptRequest(webView, get("http://127.0.0.1:1/static/app.js"));
        client.shouldInterceptRequest(webView, get("http://127.0.0.1:1/hls/index.m3u8"));
        // Runs the posting and the dismissal queued by the client on the main looper.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, events.size());
        assertEquals(Collections.singletonList("http://127.0.0.1:1/hls/index.m3u8"), events.get(0).items);
        assertFalse(fragment.isAdded());
    }
}

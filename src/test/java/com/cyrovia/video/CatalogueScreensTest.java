/*
 * Hosts catalogue fragments in a bare AppCompatActivity and checks their tab and pager wiring.
 * host adds a fragment with commitNow and then runs the main looper, so views and posted setup
 * exist before any assertion. The long-video test serves albums from a local HttpServer whose
 * address is written into IxiguaApi.albumsUrl, then polls until the fragment's list fills.
 */
package com.cyrovia.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import app.api2.IxiguaApi;

import com.cyrovia.md5.app.video.frag.FilterFragment;
import com.cyrovia.md5.app.video.frag.QyMediaFragment;
import com.cyrovia.rr.RRFilterFragment;
import com.cyrovia.video.fragment.QyFilterFragment;
import com.cyrovia.xigua.XgFilmFragment;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

/** The catalogue's tabbed fragments open and switch pages; the long-video list shows what the API answered. */
@RunWith(RobolectricTestRunner.class)
public class CatalogueScreensTest {

    /**
     * commitNow attaches the fragment synchronously, and idle then runs whatever the fragment
     * posted while being created.
     */
    private static AppCompatActivity host(Fragment fragment) {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void catalogueHasAFilmPageAndThreeSeriesPages() {
        QyMediaFragment fragment = new QyMediaFragment();
        host(fragment);
        // Four pages. Selecting page 2 in the pager moves the tab selection with it, which shows
        // that the pager and the tabs are linked.
        assertEquals(4, fragment.viewPager.getAdapter().getCount());
        fragment.viewPager.setCurrentItem(2);
        assertEquals(2, fragment.tabLayout.getSelectedTabPosition());
    }

    @Test
    public void filterTabsSwapTheQAndRrFilters() {
        FilterFragment fragment = new FilterFragment();
        host(fragment);
        // The Q filter is present from the start, while rrFilterFragment is read only after tab 1
        // is selected.
        assertTrue(fragment.qyFilterFragment.isAdded());
        fragment.tabLayout.getTabAt(1).select();
        // Tab switches go through the child fragment manager; executePendingTransactions applies
        // them before the isAdded and isHidden checks.
        fragment.getChildFragmentManager().executePendingTransactions();
        RRFilterFragment rr = fragment.rrFilterFragment;
        assertNotNull(rr);
        assertTrue(rr.isAdded());
        assertTrue(fragment.qyFilterFragment.isHidden());
        // Going back to tab 0 hides the same rr instance and shows the Q filter again.
        fragment.tabLayout.getTabAt(0).select();
        fragment.getChildFragmentManager().executePendingTransactions();
        assertTrue(rr.isHidden());
        assertTrue(!fragment.qyFilterFragment.isHidden());
    }

    @Test
    public void longVideoListShowsTheAlbumsOfThePage() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // Only the path the fragment asks for on its first load gets two albums; any other
            // request gets an empty list, so a later page load adds nothing and the count stays at
            // 2.
            boolean first = exchange.getRequestURI().getPath().equals("/albums/301/1/18");
            byte[] body = (first ? "{data:{albumList:[{title:'One', albumId:'1', ratingScore:'8.1', coverList:[{url:''}]},"
                    + "{title:'Two', albumId:'2', ratingScore:'7.0', coverList:[{url:''}]}]}}"
                    : "{data:{albumList:[]}}").getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        try {
            IxiguaApi.albumsUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/albums/%s/%s/%s";
            XgFilmFragment fragment = new XgFilmFragment();
            host(fragment);
            // Polls up to 300 times, 10 ms apart, running the looper until the answer reaches
            // items.
            for (int i = 0; i < 300 && fragment.items.isEmpty(); i++) {
                Thread.sleep(10);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertEquals(2, fragment.adapter.getData().size());
            assertEquals("Two", fragment.adapter.getItem(1).getString("title"));
        } finally {
            // The server is stopped even when an assertion above fails.
            server.stop(0);
        }
    }
}

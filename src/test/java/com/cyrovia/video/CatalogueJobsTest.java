/*
 * Feeds the catalogue's parsing and screen code canned JSON in the shapes its sites answer. The
 * JSON is either stored in DiskCache under the exact URL the code will ask for, or served by a
 * local HttpServer whose base URL is written into a static API field. serve records each request
 * in requests so a test can check what was asked, and stopServer shuts the server down after every
 * test. waitFor runs the main looper while polling a condition, for results that do not arrive on
 * the test thread at once. The JSON uses unquoted keys and single quotes, which org.json's lenient
 * parser accepts.
 */
package com.cyrovia.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.os.Environment;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;
import org.robolectric.RuntimeEnvironment;

import app.api.VideoApi;
import app.files.PlayerLauncher;
import app.remote.api.RrUrls;
import app.remote.api.ViewIds;
import app.util.DiskCache;
import app.util.SensitiveWordFilter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.cyrovia.player.PlayerActivity;
import com.cyrovia.rr.BajieBean;
import com.cyrovia.rr.RRDetailActivity;
import com.cyrovia.taojushe.TjsSearchFrag;
import com.cyrovia.video.fragment.QiYiSearchFrag;
import com.cyrovia.video.model.entity.DetailSerieEntity;
import com.cyrovia.xigua.XgDetailActivity;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

/** The catalogue's jobs, fed the JSON shapes their sites answer (from the app's cache or a local server). */
@RunWith(RobolectricTestRunner.class)
public class CatalogueJobsTest {
    private HttpServer server;
    private final List<String> requests = new ArrayList<>();

    /** A server on this machine that answers every request with the given JSON. */
    private String serve(String json) throws Exception {
        // Port 0 lets the system pick a free port, and the returned base URL reads the port
        // actually bound.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // The path and query of each request are recorded before the answer is sent, in
            // arrival order.
            requests.add(exchange.getRequestURI().toString());
            byte[] body = json.getBytes(StandardCharsets.UTF_8);
            // The length given is the UTF-8 byte count, not the character count, so non-ASCII JSON
            // is sent whole.
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stopServer() {
        // server is null when the test never called serve.
        if (server != null) {
            server.stop(0);
        }
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // At most 300 rounds of 10 ms, about 3 s. On timeout it returns quietly and leaves the
        // failure to the caller's assertion.
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void playerTakesTheUrlListAndFallsBackToTheSecondUrl() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File good = new File(Environment.getExternalStorageDirectory(), "film.mp4");
        good.getParentFile().mkdirs();
        good.createNewFile();
        ShadowMediaMetadataRetriever.addMetadata(good.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "90000");
        String missing = new File(Environment.getExternalStorageDirectory(), "gone.mp4").getPath();

        // The list starts with a file that does not exist, so the player has to give up on it and
        // move on to the good one.
        PlayerLauncher.playUrlList(app, "Film", new ArrayList<>(Arrays.asList(missing, good.getPath())));
        Intent intent = shadowOf(app).getNextStartedActivity();
        // The launch intent resolves through the manifest to VideoActivity; the same intent is
        // then handed to PlayerActivity directly.
        assertEquals("com.cyrovia.md5.app.video.VideoActivity",
                app.getPackageManager().resolveActivity(intent, 0).activityInfo.name);

        PlayerActivity player = Robolectric.buildActivity(PlayerActivity.class, intent).setup().get();
        // Idling and polling twice gives the player time to drop the missing file and prepare the
        // second one. The URL check then shows the second entry was the one played.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        waitFor(() -> player.videoPlayer.getDuration() > 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        waitFor(() -> player.videoPlayer.getDuration() > 0);
        assertEquals(good.getPath(), player.videoPlayer.getUrl());
        assertEquals(90000, player.videoPlayer.getDuration());
    }

    @Test
    public void rrDetailListsTheBeansAndTheSitesEpisodesAndPlaysOne() throws Exception {
        // Cached under morpheusDetailUrl("42"), the id the bean carries, so the screen reads it
        // without the network. It adds episode 3 to the bean's episodes 1 and 2.
        String detail = "{status:0, result:{title:'Film', desc:'About', area:'A', plots:'Drama', year:'2020',"
                + " score:'8.73', playDateInfo:'Fri', episodes:[{episodeNo:'3', key:'https://v.example/3.m3u8'}]}}";
        DiskCache.getDiskCache(RuntimeEnvironment.getApplication())
                .putString(RrUrls.morpheusDetailUrl("42"), detail);
        BajieBean bean = new BajieBean();
        bean.setVod_id("42");
        bean.setVod_name("Film");
        // Space-separated "number$url" pairs give episodes 1 and 2.
        bean.setVod_url("1$https://v.example/1.m3u8 2$https://v.example/2.m3u8");
        Intent intent = new Intent().putExtra("entity", bean);
        RRDetailActivity activity = Robolectric.buildActivity(RRDetailActivity.class, intent).setup().get();
        RecyclerView list = activity.findViewById(ViewIds.episodeList);
        waitFor(() -> list.getAdapter() != null);

        BaseQuickAdapter adapter = (BaseQuickAdapter) list.getAdapter();
        // The bean's episodes come first, followed by the detail's episode 3.
        assertEquals(Arrays.asList("1", "2", "3"), adapter.getData());
        // A score of 8.73 is shown with one decimal and a leading space.
        assertEquals(" 8.7", ((TextView) activity.findViewById(ViewIds.rateText)).getText().toString());
        // Position 2 is episode 3. Its intent is started from the application, carries the film
        // name followed by the episode label as the title, and holds only that episode's URL.
        adapter.getOnItemClickListener().onItemClick(adapter, list, 2);
        Intent play = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals("com.cyrovia.media.play.action", play.getAction());
        assertEquals("Film 第3集", play.getStringExtra("title"));
        assertEquals(Arrays.asList("https://v.example/3.m3u8"), play.getStringArrayListExtra("urls"));
    }

    @Test
    public void qiyiSearchKeepsOnlyAlbumsOfKnownChannels() throws Exception {
        String url = "https://search.example/q?kw=film";
        // Only A is kept: B differs from it in channel form (no comma and number), and C in doc
        // type and channel.
        String json = "{docinfos:[{albumDocInfo:{videoDocType:1, channel:'电影,1', albumTitle:'A'}},"
                + "{albumDocInfo:{videoDocType:1, channel:'电影', albumTitle:'B'}},"
                + "{albumDocInfo:{videoDocType:2, channel:'电视剧,2', albumTitle:'C'}}]}";
        DiskCache.getDiskCache(RuntimeEnvironment.getApplication()).putString(url, json);
        List<JSONObject> results = new QiYiSearchFrag().parseSearchResults(url);
        assertEquals(1, results.size());
        assertEquals("A", results.get(0).getJSONObject("albumDocInfo").getString("albumTitle"));
    }

    @Test
    public void qiyiResultTapPassesTheEpisodeNamesWithoutTheTitle() throws Exception {
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        QiYiSearchFrag fragment = new QiYiSearchFrag();
        // commitNow attaches the fragment at once, so its adapter and recyclerView exist before
        // they are used.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        // The item title begins with the album title followed by "_"; the detail screen receives
        // only what comes after it.
        fragment.results.add(new JSONObject("{albumDocInfo:{albumId:'5', albumTitle:'Show (2020)', channel:'综艺,6',"
                + " videoinfos:[{itemTitle:'Show (2020)_Part 1', itemLink:'https://v.example/1'}]}}"));
        fragment.adapter.notifyDataSetChanged();
        fragment.adapter.getOnItemClickListener().onItemClick(fragment.adapter, fragment.recyclerView, 0);

        Intent detail = shadowOf(host).getNextStartedActivity();
        List<DetailSerieEntity> episodes = (List<DetailSerieEntity>) detail.getSerializableExtra("videoinfos");
        assertEquals("Part 1", episodes.get(0).getTitle());
    }

    @Test
    public void tjsSearchListsTheApisFilmsWithoutFlaggedNames() throws Exception {
        // searchUrl is a format string whose %s takes the keyword, as the recorded
        // "/search?kw=film" shows.
        VideoApi.searchUrl = serve("{data:{list:[{video_id:'7', video_name:'Good film'}, {video_id:'8', video_name:'Bad film'}]}}")
                + "/search?kw=%s";
        // With "bad" as the only flagged word, "Bad film" is still dropped, so the match ignores
        // case.
        SensitiveWordFilter.words = new String[]{"bad"};
        List<JSONObject> films = new TjsSearchFrag().parseVideoList("film");
        assertEquals(1, films.size());
        assertEquals("7", films.get(0).getString("video_id"));
        assertEquals("/search?kw=film", requests.get(0));
    }

    @Test
    public void xiguaDetailListsTheAscendingEpisodesOnce() {
        // asc_link and desc_link both hold episodes, but only the two ascending ones are listed,
        // and each link ends with its episode's id.
        String json = "{title:'Show', album_type:1, video_cover_info:{url:''}, episode_link:{asc_link:[{seq:'1', id:'111'}, {seq:'2', id:'112'}],"
                + " desc_link:[{seq:'9', id:'119'}]}}";
        XgDetailActivity activity = Robolectric.buildActivity(XgDetailActivity.class,
                new Intent().putExtra("json", json)).setup().get();
        assertEquals(2, activity.episodes.size());
        assertEquals("2", activity.episodes.get(1).getTitle());
        assertEquals("https://www.ixigua.com/112", activity.episodes.get(1).getLink());
    }
}

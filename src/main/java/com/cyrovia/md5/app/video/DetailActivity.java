/*
 * Shows the detail page of one listed video by scraping its web page: handleIntent takes the link,
 * title, thumbnail, tag and type from a ListEntity extra, initView looks up the views, and
 * initData starts requestDetail. requestDetail runs loadDetail through an Rx chain, which calls
 * parseDetailPage to fetch the HTML with HttpUtils and extract the summary, cover, episode lists
 * and info fields with Xsoup selectors that a subclass may set in parseExtras. On success
 * bindDetailViews fills the views, builds one tab per episode group and loads the cover with Glide
 * into a sharp view and a blurred one. Tapping an episode opens ParseVideoFragment, and a
 * LabeledList posted on the event bus with a single link starts playback.
 */
package com.cyrovia.md5.app.video;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import app.mvp.BasePresenter;
import app.network.BaseObserver;
import app.lifecycle.RxLifecycleUtils;
import app.StringDecoder;
import app.cache.result.LabeledList;
import app.util2.CommonUtils;
import app.util2.HttpUtils;
import app.files.PlayerLauncher;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.tabs.TabLayout;
import com.gyf.immersionbar.BarHide;
import com.qunxun.baselib.base.BaseMvpActivity;
import com.cyrovia.md5.app.video.adapter.DetailRecyclerViewAdapter;
import com.cyrovia.md5.fragment.ParseVideoFragment;
import com.cyrovia.video.model.entity.DetailSerieEntity;
import com.szn.xmt.R;

import org.greenrobot.eventbus.Subscribe;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;

import us.codecraft.xsoup.Xsoup;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.greenrobot.eventbus.ThreadMode;
import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;

/**
 * All state lives in public fields so that subclasses such as CommonDetailActivity can replace the
 * defaults in parseExtras; parseDetailPage writes the scraped values and bindDetailViews reads
 * them.
 */
public class DetailActivity extends BaseMvpActivity {

    public static final String TAG = StringDecoder.decode(new byte[0], new byte[0]);
    public String pageUrl;
    public ListEntity listEntity;
    public TextView actorView;
    public TextView directorView;
    public TextView timeView;
    public View blurView;
    public TextView typeView;
    public TextView countryView;
    public Toolbar toolbar;
    public TabLayout tabLayout;
    public String link;
    public String title;
    public String score;
    public String summary = StringDecoder.decode(new byte[0], new byte[0]);
    public String directors = StringDecoder.decode(new byte[0], new byte[0]);
    public String actors = StringDecoder.decode(new byte[0], new byte[0]);
    public String type = "";
    public String year = "";
    public String country = "";
    public String tag = "";
    /**
     * Episodes currently shown; parseSeries and the tab listener only clear and refill this list
     * and never reassign it, and this same object is handed to the adapter in initRecyclerView.
     */
    public ArrayList<DetailSerieEntity> series = new ArrayList<>();
    /**
     * Divisor applied to the cover before blurring: with the default 8, an 800x1200 bitmap becomes
     * 100x150.
     */
    public int thumbScale = 8;
    public String thumbUrl = "";
    public DetailRecyclerViewAdapter adapter;
    public String baseUrl;
    public String summarySelector = StringDecoder.decode(new byte[0], new byte[0]);
    public String coverSelector = StringDecoder.decode(new byte[0], new byte[0]);
    public String seriesSelector = StringDecoder.decode(new byte[0], new byte[0]);
    public String seriesListSelector = "";
    public int selectedTabIndex = 0;
    /**
     * Ordered info-field selectors: up to five are read by position, and longer lists are read as
     * label/value pairs (see parseDetailPage).
     */
    public List<String> episodeSelectors = Arrays.asList();
    public String sourceUrl;
    public ImageView thumbView;
    /**
     * Insertion order matters: groups go in in page order, under keys made of a prefix and a
     * 1-based group index, and onTabSelected looks groups up by the tab label.
     */
    public LinkedHashMap<String, ArrayList<DetailSerieEntity>> seriesGroups = new LinkedHashMap<>();
    /**
     * The collapsing layout gets a blank title so that only the titleTv text shows the title; the
     * navigation icon closes the activity.
     */
    private void setupToolbar() {
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(this::onBackClick);
        CollapsingToolbarLayout collapsingToolbarLayout = findViewById(R.id.collapsing_toolbar);
        collapsingToolbarLayout.setTitle(" ");
    }

    /**
     * Static accessors that the anonymous Glide target and tab listener below use to reach this
     * activity's fields.
     */
    public static ImageView getThumbView(DetailActivity detailActivity) {
        return detailActivity.thumbView;
    }

    public static int getThumbScale(DetailActivity detailActivity) {
        return detailActivity.thumbScale;
    }

    public static View getBlurView(DetailActivity detailActivity) {
        return detailActivity.blurView;
    }

    public static LinkedHashMap getSeriesGroups(DetailActivity detailActivity) {
        return detailActivity.seriesGroups;
    }

    public static ArrayList getSeries(DetailActivity detailActivity) {
        return detailActivity.series;
    }

    public static DetailRecyclerViewAdapter getAdapter(DetailActivity detailActivity) {
        return detailActivity.adapter;
    }

    /**
     * Position indexes the adapter's current data, which is the series list of the selected tab.
     */
    private void onItemClick(BaseQuickAdapter baseQuickAdapter, View view, int position) {
        DetailSerieEntity detailSerieEntity = adapter.getItem(position);
        showParseFragment(position, detailSerieEntity.getLink());
    }

    private void onBackClick(View view) {
        finish();
    }

    /**
     * The argument is the placeholder from requestDetail, and the empty return only carries the
     * chain on to onSuccess. Because parseDetailPage catches its own exceptions, onSuccess runs
     * and binds the views even when the fetch or the parse failed.
     */
    private String loadDetail(String url) throws Exception {
        parseDetailPage();
        return "";
    }

    /**
     * Fetches pageUrl and fills summary, thumbUrl, series, seriesGroups and the five info fields
     * from it. Each Xsoup selector yields a string or null, and a null leaves the field at its
     * earlier value.
     */
    public final void parseDetailPage() {
        try {
            // Must run first: the subclass hook sets baseUrl and every selector used below. In
            // this class it does nothing, so the field defaults apply.
            parseExtras();
            String html = HttpUtils.fetchString(pageUrl, true);
            // baseUrl becomes the document base, which lets collectEpisodes resolve relative links
            // with absUrl.
            Document doc = Jsoup.parse(html, this.baseUrl);
            this.summary = Xsoup.select(doc, this.summarySelector).get();
            String src = Xsoup.select(doc, this.coverSelector).get();
            // A cover src replaces the list thumbnail only when it is non-empty and starts with
            // the StringDecoder prefix; otherwise the thumbUrl from handleIntent stays.
            if (!TextUtils.isEmpty(src) && src.startsWith(StringDecoder.decode(new byte[0], new byte[0]))) {
                thumbUrl = src;
            }
            parseSeries(doc);
            if (episodeSelectors != null) {
                // Positional mode maps index 0 to actors, 1 to directors, 2 to year, 3 to type and
                // 4 to country; with three selectors, only actors, directors and year are set.
                if (episodeSelectors.size() <= 5) {
                    for (int i = 0; i < episodeSelectors.size(); i++) {
                        String text = Xsoup.select(doc, episodeSelectors.get(i)).get();
                        if (text != null) {
                            switch (i) {
                                case 0:
                                    actors = text;
                                    break;
                                case 1:
                                    directors = text;
                                    break;
                                case 2:
                                    year = text;
                                    break;
                                case 3:
                                    type = text;
                                    break;
                                case 4:
                                    country = text;
                                    break;
                            }
                        }
                    }
                } else {
                    // Selectors come in pairs: an even index holds the label, the following odd index its value
                    StringBuilder sb = new StringBuilder();
                    // With six selectors, the pairs (0,1), (2,3) and (4,5) fill actors, directors
                    // and year as label, separator and value. Odd indexes past 9 are built but
                    // stored nowhere.
                    for (int i = 0; i < episodeSelectors.size(); i++) {
                        String text = Xsoup.select(doc, episodeSelectors.get(i)).get();
                        if (text != null) {
                            if (i % 2 == 0) {
                                sb = new StringBuilder();
                                // The label is cleaned by removing every match of a StringDecoder
                                // regex before the separator is appended.
                                sb.append(text.replaceAll(StringDecoder.decode(new byte[0], new byte[0]), ""));
                                sb.append(StringDecoder.decode(new byte[0], new byte[0]));
                            } else {
                                sb.append(text);
                                switch (i) {
                                    case 1:
                                        actors = sb.toString();
                                        break;
                                    case 3:
                                        directors = sb.toString();
                                        break;
                                    case 5:
                                        year = sb.toString();
                                        break;
                                    case 7:
                                        type = sb.toString();
                                        break;
                                    case 9:
                                        country = sb.toString();
                                        break;
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Any failure stops the parse at that step; fields already set keep their values and
            // the rest keep their defaults.
            e.printStackTrace();
        }
    }

    /**
     * Builds episode groups only when seriesListSelector is set and matches more than one element;
     * each group's episodes are found by rewriting seriesSelector relative to that element.
     */
    public final void parseSeries(Document doc) {
        if (!TextUtils.isEmpty(seriesListSelector)) {
            Elements groups = Xsoup.select(doc, seriesListSelector).getElements();
            if (groups != null && groups.size() > 1) {
                for (int i = 0; i < groups.size(); i++) {
                    Element group = (Element) groups.get(i);
                    ArrayList<DetailSerieEntity> list = new ArrayList<>();
                    // Replacing the list selector inside seriesSelector with a StringDecoder
                    // string turns the absolute selector into one that is evaluated against the
                    // group element.
                    collectEpisodes(Xsoup.select(group, seriesSelector.replace(seriesListSelector, StringDecoder.decode(new byte[0], new byte[0]))).getElements(), list);
                    if (list.size() > 0) {
                        // Empty groups are skipped but the index still counts, so keys can jump:
                        // groups 1 and 3 when the second one is empty.
                        seriesGroups.put(StringDecoder.decode(new byte[0], new byte[0]) + (i + 1), list);
                    }
                }
            }
        }
        // With fewer than two non-empty groups, episodes are collected flat from the whole
        // document, and a single stored group stays in seriesGroups but gets no tabs. Otherwise
        // series starts as the group stored under a StringDecoder key.
        if (seriesGroups.size() > 1) {
            series.clear();
            series.addAll(seriesGroups.get(StringDecoder.decode(new byte[0], new byte[0])));
        } else {
            collectEpisodes(Xsoup.select(doc, seriesSelector).getElements(), series);
        }
    }

    /**
     * Opens ParseVideoFragment as a dialog for the episode link, under a StringDecoder fragment
     * tag.
     */
    public final void showParseFragment(int position, String link) {
        ParseVideoFragment parseVideoFragment = ParseVideoFragment.newInstance(link, null);
        parseVideoFragment.show(getSupportFragmentManager(), StringDecoder.decode(new byte[0], new byte[0]));
    }

    /**
     * Runs after the scrape and needs the views looked up in initView. It fills the header texts,
     * hides each empty info field, then builds the tabs and loads the cover.
     */
    public void bindDetailViews() {
        ((TextView) findViewById(R.id.titleTv)).setText(title);
        if (!TextUtils.isEmpty(score)) {
            // A score is appended to the title as HTML between a StringDecoder prefix and suffix,
            // after two spaces, and is also shown on its own in scoreTv.
            Spanned scoreSpanned = Html.fromHtml(StringDecoder.decode(new byte[0], new byte[0]) + score + StringDecoder.decode(new byte[0], new byte[0]));
            TextView textView = findViewById(R.id.titleTv);
            textView.append("  ");
            textView.append(scoreSpanned);
            ((TextView) findViewById(R.id.scoreTv)).setText(" " + score);
        }
        // Each info view is hidden with GONE when its value is empty or null.
        if (TextUtils.isEmpty(actors)) {
            actorView.setVisibility(View.GONE);
        } else {
            actorView.setText("" + actors);
        }
        if (TextUtils.isEmpty(directors)) {
            directorView.setVisibility(View.GONE);
        } else {
            directorView.setText("" + directors);
        }
        if (TextUtils.isEmpty(year)) {
            timeView.setVisibility(View.GONE);
        } else {
            timeView.setText("" + year);
        }
        if (TextUtils.isEmpty(type)) {
            typeView.setVisibility(View.GONE);
        } else {
            typeView.setText("" + type);
        }
        if (TextUtils.isEmpty(country)) {
            countryView.setVisibility(View.GONE);
        } else {
            countryView.setText("" + country);
        }
        if (!TextUtils.isEmpty(summary)) {
            ((TextView) findViewById(R.id.summeryTv)).setText(Html.fromHtml(summary));
        }
        setupTabs();
        // Glide loads the cover as a bitmap. The callback shows it sharp in thumbView and sets a
        // downscaled copy, blurred with radius 25, as blurView's background.
        Glide.with(this).asBitmap().load(thumbUrl).into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                try {
                    getThumbView(DetailActivity.this).setImageBitmap(resource);
                    // Integer division gives a zero size for images narrower or shorter than
                    // thumbScale pixels, which makes createScaledBitmap throw; the catch below
                    // keeps the sharp image that was already set.
                    Bitmap blurBitmap = CommonUtils.blurBitmap(Bitmap.createScaledBitmap(resource,
                            resource.getWidth() / getThumbScale(DetailActivity.this),
                            resource.getHeight() / getThumbScale(DetailActivity.this), false), 25);
                    getBlurView(DetailActivity.this).setBackgroundDrawable(new BitmapDrawable(blurBitmap));
                } catch (Throwable t) {
                    t.printStackTrace();
                }
            }
        });
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_detail;
    }

    @Override
    public boolean useEventBus() {
        // Required for the @Subscribe method showPlaySelect to receive events.
        return true;
    }

    @Override
    public BasePresenter createPresenter() {
        return null;
    }

    @Override
    public void handleIntent(Intent intent) {
        // Reads the ListEntity from the activity's own intent rather than from the parameter;
        // without it, the link, base URL and header fields stay unset.
        listEntity = (ListEntity) getIntent().getSerializableExtra(StringDecoder.decode(new byte[0], new byte[0]));
        if (listEntity != null) {
            link = listEntity.getLink();
            pageUrl = link;
            // baseUrl is the link up to the first StringDecoder separator found from index 10 on,
            // so matches in the first ten characters are ignored; a link without one makes
            // substring throw.
            int spIndex = link.indexOf(StringDecoder.decode(new byte[0], new byte[0]), 10);
            baseUrl = link.substring(0, spIndex);
            title = listEntity.getTitle();
            tag = listEntity.getTag();
            thumbUrl = listEntity.getThumb();
            // The fourth info-field selector in parseDetailPage may later replace type.
            type = listEntity.getType();
        }
    }

    @Override
    public void initView() {
        setupToolbar();
        com.gyf.immersionbar.ImmersionBar.with(this)
                .fullScreen(true)
                .hideBar(BarHide.FLAG_HIDE_STATUS_BAR)
                .init();
        this.actorView = findViewById(R.id.zhuyanTv);
        this.directorView = findViewById(R.id.daoyanTv);
        this.timeView = findViewById(R.id.timeTv);
        this.typeView = findViewById(R.id.typeTv);
        this.countryView = findViewById(R.id.countryTv);
        this.thumbView = findViewById(R.id.thumb);
        this.blurView = findViewById(R.id.blurLayout);
        this.tabLayout = findViewById(R.id.pageTab);
    }

    @Override
    public void initListener() {

    }

    @Override
    public void initData() {
        // Starts the scrape; bindDetailViews runs when it completes.
        requestDetail();
    }

    /**
     * Appends one entity per element and never clears the list. The link is an element attribute
     * resolved to an absolute URL against the document base, and a text that matches a
     * StringDecoder pattern loses its first and last character, so a five-character text keeps its
     * middle three. An element that throws is skipped.
     */
    public final void collectEpisodes(Elements elements, ArrayList<DetailSerieEntity> list) {
        if (elements != null) {
            for (Element element : elements) {
                try {
                    String href = element.absUrl(StringDecoder.decode(new byte[0], new byte[0]));
                    String text = element.text();
                    if (text.matches(StringDecoder.decode(new byte[0], new byte[0]))) {
                        text = text.substring(1, text.length() - 1);
                    }
                    list.add(new DetailSerieEntity(text, href));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Adds tabs only when there are at least two groups. The tab listener fetches a group by the
     * tab's text, so tab labels must equal the seriesGroups keys.
     */
    public final void setupTabs() {
        int tabIndex = 0;
        if (seriesGroups.size() > 1) {
            // Clearing first keeps repeated calls from stacking listeners.
            this.tabLayout.clearOnTabSelectedListeners();
            while (tabIndex < seriesGroups.size()) {
                TabLayout tabLayout = this.tabLayout;
                TabLayout.Tab newTab = tabLayout.newTab();
                String str = StringDecoder.decode(new byte[0], new byte[0]);
                tabIndex++;
                // Labels are the StringDecoder prefix plus 1..n, because the counter is
                // incremented before use.
                tabLayout.addTab(newTab.setText(str + tabIndex));
            }
            this.tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                @Override
                public void onTabSelected(TabLayout.Tab tab) {
                    // The visible list is swapped in place, and the adapter redraws with load
                    // animation 5 replayed for every item, since isFirstOnly is false.
                    ArrayList<DetailSerieEntity> episodes = (ArrayList) getSeriesGroups((DetailActivity) DetailActivity.this).get(tab.getText());
                    getSeries((DetailActivity) DetailActivity.this).clear();
                    getSeries((DetailActivity) DetailActivity.this).addAll(episodes);
                    ((DetailRecyclerViewAdapter) getAdapter(DetailActivity.this)).isFirstOnly(false);
                    ((DetailRecyclerViewAdapter) getAdapter(DetailActivity.this)).openLoadAnimation(5);
                    ((DetailRecyclerViewAdapter) getAdapter(DetailActivity.this)).notifyDataSetChanged();
                }

                @Override
                public void onTabUnselected(TabLayout.Tab tab) {
                }

                @Override
                public void onTabReselected(TabLayout.Tab tab) {
                }
            });
        }
        GridView gridView = findViewById(R.id.grid);
        // The status text comes from tag: one marker shows a fixed text, and either of two others
        // runs a regex over the tag.
        if (!TextUtils.isEmpty(tag)) {
            TextView statusTv = findViewById(R.id.statusTv);
            if (tag.contains(StringDecoder.decode(new byte[0], new byte[0]))) {
                statusTv.setText(StringDecoder.decode(new byte[0], new byte[0]));
                statusTv.setVisibility(View.VISIBLE);
            } else if (tag.contains(StringDecoder.decode(new byte[0], new byte[0])) || tag.contains(StringDecoder.decode(new byte[0], new byte[0]))) {
                Matcher m = Pattern.compile(StringDecoder.decode(new byte[0], new byte[0])).matcher(tag);
                String group = "";
                // The first match's group 1 is kept, and each later match formats it with its own
                // group 1, so matches A, B and C leave the text formatted from A and C.
                while (m.find()) {
                    if (TextUtils.isEmpty(group)) {
                        group = m.group(1);
                    } else {
                        statusTv.setText(String.format(StringDecoder.decode(new byte[0], new byte[0]), new Object[]{group, m.group(1)}));
                        statusTv.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
        // Episodes show in the RecyclerView, so the GridView stays hidden.
        gridView.setVisibility(View.GONE);
        initRecyclerView();
        // A preferred tab is selected only when grouping is on and the index lies between 1 and
        // the last tab; selecting it fires onTabSelected, which swaps series to that group.
        if (this.tabLayout.getTabCount() > this.selectedTabIndex && seriesGroups.size() > 1 && this.selectedTabIndex > 0) {
            this.tabLayout.getTabAt(this.selectedTabIndex).select();
        }
    }

    public final void initRecyclerView() {
        RecyclerView recyclerView = findViewById(R.id.gridView);
        recyclerView.setVisibility(View.VISIBLE);
        // One row, laid out horizontally (orientation 0 is HORIZONTAL), so episodes scroll
        // sideways.
        recyclerView.setLayoutManager(new StaggeredGridLayoutManager(1, 0));
        // The adapter is built on series, the same object that the tab listener later refills.
        adapter = new DetailRecyclerViewAdapter(series);
        adapter.setOnItemClickListener(this::onItemClick);
        recyclerView.setAdapter(adapter);
    }

    /**
     * 显示播放选择
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void showPlaySelect(LabeledList<String> entity) {
        ArrayList<String> arrayList = entity.items;
        // Playback starts only when exactly one link arrives; an empty list or one with several
        // links is ignored here.
        if (arrayList != null && arrayList.size() > 0 && entity.items.size() == 1) {
            String playLink = entity.items.get(0);
            PlayerLauncher.playUrl(DetailActivity.this, title, playLink);
        }
    }

    /**
     * A single empty string enters the chain only to trigger loadDetail, and BaseObserver passes
     * the result on to onSuccess.
     */
    public final void requestDetail() {
        io.reactivex.Observable.just("")
                .map(s -> loadDetail(s))
                .compose(RxLifecycleUtils.lifecycleTransformer(this))
                .subscribe(new BaseObserver<String>(this) {
                    @Override
                    public void onSuccess(String s) {
                        bindDetailViews();
                    }
                });
    }

    /**
     * Hook run at the start of parseDetailPage; subclasses override it to set baseUrl and the
     * selectors, and this empty default keeps the field defaults.
     */
    public void parseExtras() {

    }
}

/*
 * Shows the stored parsed entries for one source keyword, letting the user switch keywords with a
 * spinner, filter with a search box, page through results and open an entry. loadInitial settles
 * currentSource, then loads the first page and the keyword list on an IO thread and builds the
 * list adapter and spinner on the main thread. currentSource and currentPage are shared state read
 * by queryPage, so spinner picks, refreshes and load-more all act on whichever source was set
 * last. The clear menu items delete stored data and close the screen.
 */
package com.cyrovia.md5.app.parse;

import app.StringDecoder;
import app.video.parse.ParseDialogHelper;
import app.model.api.UrlInfo;
import app.cache.store.SearchHistoryStore;
import app.cache.store.RecordStore;
import app.util2.UiUtils;
import app.util2.CommonUtils;
import app.util2.AppConstants;
import app.files.PlayerLauncher;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuItemCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.android.schedulers.AndroidSchedulers;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.qunxun.baselib.utils.SPUtil;
import com.cyrovia.md5.APP;
import com.cyrovia.md5.base.ToolbarActivity;
import com.szn.xmt.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * 管理已解析内容
 */
public class ParseRsActivity extends ToolbarActivity {
    /**
     * Keyword whose entries are listed and deleted; set by loadInitial from a preference, by
     * loadSource's fallback, or by a spinner selection.
     */
    public String currentSource;
    /**
     * One-based page index for queryPage; reset to 1 on every fresh load and pre-incremented by
     * loadMore.
     */
    public int currentPage = 1;
    public RecyclerView recyclerView;
    /**
     * Replaced by each setupAdapter call, so showResults and loadMore work on whichever instance
     * was built last.
     */
    public BaseQuickAdapter<UrlInfo, BaseViewHolder> adapter;
    public SearchView searchView;
    public static final String defaultText = StringDecoder.decode(new byte[]{}, new byte[]{});
    public final SimpleDateFormat dateFormat = new SimpleDateFormat(
            StringDecoder.decode(new byte[]{}, new byte[]{})
    );
    /**
     * Filled on an IO thread by loadSourceNames; spinner positions index straight into this list.
     */
    public List<String> sourceNames = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_parse_rs);

        initTitle(String.valueOf(getTitle()));
        recyclerView = findViewById(R.id.recyclerView);
        // The layout manager has to be set before setupAdapter attaches an adapter, or the list
        // lays out nothing.
        recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        DividerItemDecoration itemDecoration = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        itemDecoration.setDrawable(getResources().getDrawable(R.drawable.divider, null));
        recyclerView.addItemDecoration(itemDecoration);
        // Starts both background loads; the adapter field stays null until the first page arrives.
        loadInitial();
    }

    /**
     * Filters with the keyword read from the preference and trimmed by truncateAfterMarker, not
     * with currentSource, then hands the matches to showResults on the main thread.
     */
    public final void searchKeyword(String newText) {
        Observable.create((ObservableEmitter<List<UrlInfo>> e) -> {
            String keyword = (String) SPUtil.get(StringDecoder.decode(new byte[]{}, new byte[]{}), "");
            keyword = CommonUtils.truncateAfterMarker(keyword);
            List<UrlInfo> list = new SearchHistoryStore().queryByKeyAndType(
                    keyword, newText);
            e.onNext(list);
            e.onComplete();
        })
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindToLifecycle())
                .subscribe(
                        this::showResults
                );
    }

    /**
     * Replaces the visible rows with the search result, toasts when nothing matched, and turns off
     * paging.
     */
    private void showResults(List<UrlInfo> list) throws Exception {
        adapter.setNewData(list);
        if (list.size() == 0) {
            UiUtils.showShortToast(StringDecoder.decode(new byte[]{}, new byte[]{}));
        }
        // Search results are not paged, so loadMore must not append pages of currentSource below a
        // filtered list.
        adapter.setEnableLoadMore(false);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_parse_rs, menu);
        final MenuItem menuItem = menu.findItem(R.id.action_search);
        searchView = (SearchView) MenuItemCompat.getActionView(menuItem);
        searchView.setQueryHint(StringDecoder.decode(new byte[]{}, new byte[]{}));
        searchView.setIconified(true);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                searchKeyword(query);
                // Returning false lets SearchView run its default submit handling after the query
                // starts.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Each change of text runs a new query; clearing the box reloads the unfiltered
                // first page instead.
                if (TextUtils.isEmpty(newText)) {
                    loadInitial();
                } else {
                    searchKeyword(newText);
                }
                return true;
            }
        });

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_clear:
                // Entries for the current source are removed from both stores before the screen
                // closes, so the list never shows deleted rows.
                new SearchHistoryStore().deleteKeyword(currentSource);
                new RecordStore().deleteByKey(currentSource);
                finish();
                break;
            // Empties both stores entirely, whatever source is selected.
            case R.id.action_clear_all:
                new SearchHistoryStore().clear();
                new RecordStore().clear();
                finish();
                break;
        }
        // Other items, such as the toolbar's home button, still get the base class handling.
        return super.onOptionsItemSelected(item);
    }

    public final void loadInitial() {
        // The preference is read only when no source is set yet, so a keyword picked in the
        // spinner survives a reload after the search is cleared.
        if (TextUtils.isEmpty(currentSource)) {
            String text = (String) SPUtil.get(StringDecoder.decode(new byte[]{}, new byte[]{}), "");
            currentSource = CommonUtils.truncateAfterMarker(text);
        }
        // A fresh load always restarts at the first page, whatever loadMore reached before.
        currentPage = 1;
        Observable.create(this::loadSource)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindToLifecycle())
                .subscribe(
                        this::onSourceListLoaded
                );
        // Runs independently of the list load above; the two can finish in either order.
        Observable.create(this::loadSourceNames)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindToLifecycle())
                .subscribe(
                        this::onSourceNamesLoaded
                );
    }

    private void onSourceListLoaded(List<UrlInfo> list) throws Exception {
        setupAdapter(list);
    }

    private void loadSource(ObservableEmitter<List<UrlInfo>> emitter) throws Exception {
        // fall back to the first stored keyword when no source is known yet
        if (TextUtils.isEmpty(currentSource)) {
            List<String> keywords = new SearchHistoryStore()
                    .getAllKeywords();
            if (keywords.size() > 0) {
                currentSource = keywords.get(0);
            }
        }
        // Emits an empty page if no keyword exists at all, since currentSource then stays unset.
        emitter.onNext(queryPage(currentPage));
        emitter.onComplete();
    }

    private void onSourceNamesLoaded(List<String> list) throws Exception {
        // The emitted list is ignored; setupSpinner reads sourceNames, which loadSourceNames
        // filled before emitting.
        setupSpinner();
    }

    private void loadSourceNames(ObservableEmitter<List<String>> emitter) throws Exception {
        List<String> list = new SearchHistoryStore().getAllKeywords();
        // Clearing first keeps repeated loads from duplicating names.
        sourceNames.clear();
        sourceNames.addAll(list);
        emitter.onNext(list);
        emitter.onComplete();
    }

    /**
     * Builds a new adapter over the given list, showing each entry's url field in one text row,
     * and wires clicks, the empty view and paging to it.
     */
    public final void setupAdapter(List<UrlInfo> list) {
        adapter =
                new BaseQuickAdapter<UrlInfo, BaseViewHolder>(android.R.layout.simple_list_item_1, list) {
                    @Override
                    public void convert(BaseViewHolder baseViewHolder, UrlInfo urlInfo) {
                        baseViewHolder.setText(android.R.id.text1, urlInfo.url);
                    }
                };
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener((quickAdapter, view, i) -> onItemClick(quickAdapter, view, i));
        adapter.setEmptyView(R.layout.layout_empty_list, recyclerView);
        // Load-more requests call loadMore, which reads currentSource and currentPage at that
        // moment.
        adapter.setOnLoadMoreListener(this::loadMore, recyclerView);
    }

    public final void setupSpinner() {
        if (sourceNames == null) {
            return;
        }
        Spinner spinner = findViewById(R.id.spinner);
        List<String> displayNames = new ArrayList<>();
        // strip decorations from the stored keywords for display
        for (String name : sourceNames) {
            // Three replaceAll calls clean only the displayed copy; sourceNames keeps the raw
            // keyword that queries need, and both lists share the same order, so spinner position
            // i still maps back.
            String cleanName = name.replaceAll(StringDecoder.decode(new byte[]{}, new byte[]{}), "").replaceAll(StringDecoder.decode(new byte[]{}, new byte[]{}), "").replaceAll(StringDecoder.decode(new byte[]{}, new byte[]{}), "");
            displayNames.add(cleanName);
        }
        final ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
                R.layout.item_spinner, android.R.id.text1, displayNames);
        spinner.setAdapter(adapter);
        adapter.setDropDownViewResource(R.layout.item_dropdown_spinner);
        // The starting position comes from this activity's private preferences and defaults to 0,
        // the first keyword.
        spinner.setSelection(getPreferences(MODE_PRIVATE).getInt(StringDecoder.decode(new byte[]{}, new byte[]{}), 0));
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Page and source are reset before the query so it reads the newly picked keyword
                // from page 1.
                currentPage = 1;
                currentSource = sourceNames.get(i);
                Observable.create(this::loadSelectedList)
                        .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .compose(bindToLifecycle())
                        .subscribe(this::onSelectedListLoaded);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }

            private void onSelectedListLoaded(List<UrlInfo> list) throws Exception {
                setupAdapter(list);
            }

            private void loadSelectedList(ObservableEmitter<List<UrlInfo>> emitter) throws Exception {
                emitter.onNext(queryPage(currentPage));
                emitter.onComplete();
            }


        });

    }

    /**
     * Tests the entry's name against three patterns in turn. The first match wins, and a name
     * matching none does nothing. Every failure is only logged, except a missing handler activity,
     * which gets a toast and a fallback intent.
     */
    private void onItemClick(BaseQuickAdapter quickAdapter, View view, int position) {
        // The tested value is the entry's name, while the list rows show its url field.
        String url = adapter.getItem(position).getName();
        if (url.matches(StringDecoder.decode(new byte[]{}, new byte[]{}))) {
            // Concatenating "" passes the string "null" rather than null when the entry has no
            // URL.
            PlayerLauncher.playUrl(APP.context,
                    adapter.getItem(position).getUrl() + "", url);
        } else if (url.matches(StringDecoder.decode(new byte[]{}, new byte[]{}))) {
            try {
                Intent intent = new Intent(StringDecoder.decode(new byte[]{}, new byte[]{}));
                intent.setData(Uri.parse(url));
                startActivity(intent);
            } catch (android.content.ActivityNotFoundException e) {
                e.printStackTrace();
                UiUtils.showLongToast(StringDecoder.decode(new byte[]{}, new byte[]{}));
                Intent intent = new Intent(StringDecoder.decode(new byte[]{}, new byte[]{}));
                // With no handler for the entry's own URI, the fallback intent opens
                // AppConstants.titleText instead.
                intent.setData(Uri.parse(AppConstants.titleText));
                startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (url.matches(StringDecoder.decode(new byte[]{}, new byte[]{}))) {
            try {
                Intent intent = new Intent(StringDecoder.decode(new byte[]{}, new byte[]{}));
                intent.setData(Uri.parse(url));
                startActivity(intent);
            } catch (android.content.ActivityNotFoundException e) {
                e.printStackTrace();
                UiUtils.showLongToast(StringDecoder.decode(new byte[]{}, new byte[]{}));
              // The fallback here uses a fixed decoded address instead of the entry's name.
              Uri webpage = Uri.parse(StringDecoder.decode(new byte[]{}, new byte[]{}));

                Intent webIntent = new Intent(StringDecoder.decode(new byte[]{}, new byte[]{}), webpage);
                startActivity(webIntent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void loadMore() {
        // Pre-increment: after page 1 is shown, the first request fetches page 2, and the counter
        // still advances when that page comes back empty.
        List<UrlInfo> list = queryPage(++currentPage);
        if (list != null && list.size() > 0) {
            adapter.addData(list);
            // a full page means more entries may follow
            if (list.size() == 100) {
                adapter.loadMoreComplete();
            } else {
                adapter.loadMoreEnd();
            }
        } else {
            adapter.loadMoreEnd();
        }

    }

    /**
     * Fetches one page of up to 100 entries for currentSource. Only pages of more than 6 entries
     * (7 or more) have their affixes stripped. The entries are changed in place, so rows already
     * shown are unaffected.
     */
    public final List<UrlInfo> queryPage(int page) {
        List<UrlInfo> list = new SearchHistoryStore().searchPage(currentSource, page, 100);
        // remove affixes shared by the entries and record each one found
        if (list.size() > 6) {
            ParseDialogHelper pDHelper = new ParseDialogHelper();
            String[] affixes = pDHelper.extractTitleAffixes(list);
            for (String affix : affixes) {
                if (!TextUtils.isEmpty(affix)) {
                    for (UrlInfo urlInfo : list) {
                        // String.replace removes every literal occurrence of the affix, not a
                        // pattern, and only from the url field.
                        urlInfo.setUrl(urlInfo.getUrl().replace(affix, ""));
                    }
                    // Runs once for each non-empty affix and each page fetched, so reloading a
                    // page records the same affix again.
                    new SearchHistoryStore().bumpUsage(affix);
                }
            }
        }
        return list;


    }
}

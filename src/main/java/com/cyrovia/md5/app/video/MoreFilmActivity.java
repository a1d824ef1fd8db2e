/*
 * Shows a three-column grid of film entries parsed from a JSON array string passed in the
 * launching intent, and opens a parsing dialog for the tapped entry. handleIntent stores the JSON
 * text and a title, initView builds the grid with an empty adapter, initData fills that adapter
 * from the JSON, and initListener wires taps to openFilm. initView has to run before initData and
 * initListener because both use adapter. The options menu offers a jump to SearchActivity.
 */
package com.cyrovia.md5.app.video;

import app.mvp.BasePresenter;
import app.util.DisplayUtils;
import app.StringDecoder;
import app.util2.AppConstants;

import android.content.Intent;
import android.graphics.Color;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.qunxun.baselib.base.BaseMvpActivity;
import com.qunxun.baselib.utils.GridItemDecoration;
import com.cyrovia.md5.app.video.adapter.MoreFilmAdapter;
import com.cyrovia.video.fragment.MainSiteParseFrag;
import com.szn.xmt.R;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MoreFilmActivity extends BaseMvpActivity {
    public RecyclerView recyclerView;
    public MoreFilmAdapter adapter;
    /**
     * Raw JSON array text from the intent; initData parses it into entries and does not keep the
     * parsed form here.
     */
    public String listJson;
    /**
     * Starts as the intent's title and is overwritten with each tapped entry's title in openFilm.
     */
    public String title;

    @Override
    public void handleIntent(Intent intent) {
        listJson = intent.getStringExtra(StringDecoder.decode(new byte[]{}, new byte[]{}));
        title = intent.getStringExtra(StringDecoder.decode(new byte[]{}, new byte[]{}));
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_list;
    }

    /**
     * The adapter argument from the click callback is ignored; the entry is read from the
     * activity's own adapter at the clicked position, and its link and title go to a new
     * MainSiteParseFrag shown as a dialog fragment.
     */
    private void openFilm(BaseQuickAdapter adapter, View view, int position) {
        ListEntity entity = this.adapter.getItem(position);
        title = entity.getTitle();
        MainSiteParseFrag.newInstance(entity.getLink(), AppConstants.emptyText, title).show(getSupportFragmentManager(), StringDecoder.decode(new byte[]{}, new byte[]{}));
    }

    @Override
    public BasePresenter createPresenter() {
        return null;

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.res_list, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_search) {
            Intent intent = new Intent(this, SearchActivity.class);
            startActivity(intent);
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void initView() {
        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setBackgroundColor(Color.WHITE);
        // Three cells per row; each entry takes one cell because no span size lookup is set.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 3);
        recyclerView.setLayoutManager(gridLayoutManager);

        // The same 6 dp, converted to pixels, is used for horizontal spacing, vertical spacing and
        // divider height, and setIncludeEdge also puts it around the outer edges.
        int space = DisplayUtils.dpToPx(this, 6.0F);
        GridItemDecoration gridItemDecoration = new GridItemDecoration.GridBuilder(this)
                .color(android.R.color.transparent)
                .setSpacing(space, space).setDividerHeight(space)
                .setSkipFirstRow(false).setIncludeEdge(true).build();
        recyclerView.addItemDecoration(gridItemDecoration);
        // Starts empty so the grid exists before initData supplies the parsed entries.
        adapter = new MoreFilmAdapter(new LinkedList<ListEntity>());
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void initData() {
        // Any parse failure, including missing or malformed listJson, lands in the catch and
        // leaves the adapter with its empty list, since setNewData runs only after every element
        // has been read.
        try {
            JSONArray jsoArray = new JSONArray(listJson);
            List<ListEntity> list = new LinkedList<>();
            for (int i = 0; i < jsoArray.length(); i++) {
                JSONObject e = jsoArray.getJSONObject(i);
                ListEntity eEntity = new ListEntity();
                // The thumbnail and the link get the same treatment: when the value starts with
                // one decoded string, a second decoded string is put in front of it, and any other
                // value is stored unchanged.
                String thumb = e.optString(StringDecoder.decode(new byte[]{}, new byte[]{}));
                if (thumb != null && thumb.startsWith(StringDecoder.decode(new byte[]{}, new byte[]{}))) {
                    thumb = StringDecoder.decode(new byte[]{}, new byte[]{}) + thumb;
                }
                eEntity.setThumb(thumb);
                eEntity.setTitle(e.optString(StringDecoder.decode(new byte[]{}, new byte[]{})));
                eEntity.setTag(e.optString(StringDecoder.decode(new byte[]{}, new byte[]{})));
                String link = e.optString(StringDecoder.decode(new byte[]{}, new byte[]{}));
                if (link != null && link.startsWith(StringDecoder.decode(new byte[]{}, new byte[]{}))) {
                    link = StringDecoder.decode(new byte[]{}, new byte[]{}) + link;
                }
                eEntity.setLink(link);
                // Entries keep the order of the JSON array.
                list.add(eEntity);
            }
            // Replaces the adapter's empty list with the whole parsed list in one step.
            adapter.setNewData(list);
        } catch (Exception ee) {
            ee.printStackTrace();
        }

    }

    @Override
    public void initListener() {
        adapter.setOnItemClickListener(this::openFilm);

    }
}

package com.cyrovia.md5.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.placeholder.EmptyStub;

import com.cyrovia.md5.app.hxad.GameGridAdapter;
import com.cyrovia.md5.app.see_get.LowVideoAdapter;
import com.cyrovia.md5.app.hxad.HxGameSection;
import com.szn.xmt.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/** The app's list adapters on the BaseRecyclerViewAdapterHelper stand-in, shown in a RecyclerView as their screens use them. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class QuickAdaptersTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private Activity activity;
    private RecyclerView list;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        list = new RecyclerView(activity);
        activity.setContentView(list, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    private View row(int adapterPosition) {
        shadowOf(Looper.getMainLooper()).idle();
        return list.findViewHolderForAdapterPosition(adapterPosition).itemView;
    }

    @Test
    public void animationListBindsRowsAndAClickMovesTheSelection() {
        // as SelectAnimActivity: a grid of animation names, the clicked one becomes the checked one
        SelectAnimAdapter adapter = new SelectAnimAdapter(new ArrayList<>(Arrays.asList("Fade", "Slide", "Zoom")));
        adapter.setSelectedPosition(0);
        list.setLayoutManager(new GridLayoutManager(activity, 3));
        list.setAdapter(adapter);
        adapter.setOnItemClickListener((quickAdapter, view, position) -> adapter.setSelectedPosition(position));

        assertEquals("Slide", ((TextView) row(1).findViewById(R.id.nameTv)).getText().toString());
        assertTrue(((CheckBox) row(0).findViewById(R.id.checkbox)).isChecked());
        row(2).performClick();
        assertTrue(((CheckBox) row(2).findViewById(R.id.checkbox)).isChecked());
        assertFalse(((CheckBox) row(0).findViewById(R.id.checkbox)).isChecked());
    }

    @Test
    public void sectionGridBindsHeadersFullWidthBesideHeaderAndFooterViews() {
        // as AppsFragment: section grid of 3 columns with a footer and a header view; clicks give the data position
        List<HxGameSection> sections = new ArrayList<>(Arrays.asList(
                new HxGameSection(true, "Games"), new HxGameSection(new EmptyStub()), new HxGameSection(true, "Tools")));
        GameGridAdapter adapter = new GameGridAdapter(sections);
        GridLayoutManager grid = new GridLayoutManager(activity, 3);
        list.setLayoutManager(grid);
        list.setAdapter(adapter);
        adapter.addFooterView(new TextView(activity));
        adapter.addHeaderView(new TextView(activity));
        List<Integer> clicked = new ArrayList<>();
        adapter.setOnItemClickListener((quickAdapter, view, position) -> clicked.add(position));

        assertEquals(1, adapter.getHeaderLayoutCount());
        assertEquals(5, adapter.getItemCount());
        assertEquals("Games", ((TextView) row(1).findViewById(R.id.typeNameTv)).getText().toString());
        assertEquals("Tools", ((TextView) row(3).findViewById(R.id.typeNameTv)).getText().toString());
        assertEquals(3, grid.getSpanSizeLookup().getSpanSize(3));
        assertEquals(1, grid.getSpanSizeLookup().getSpanSize(2));
        row(3).performClick();
        assertEquals(Arrays.asList(2), clicked);
        assertTrue(adapter.getItem(clicked.get(0)).isHeader);
    }

    @Test
    public void emptyViewThenPagesAskedForUntilTheLastOne() {
        // as ParseRsActivity: empty view until data comes, then the end of the list asks for the next page
        SimpleTwoAdapter adapter = new SimpleTwoAdapter(new ArrayList<>());
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.setAdapter(adapter);
        TextView empty = new TextView(activity);
        adapter.setEmptyView(empty);
        assertSame(empty, ((ViewGroup) row(0)).getChildAt(0));
        assertEquals(1, adapter.getItemCount());

        AtomicInteger pagesAsked = new AtomicInteger();
        adapter.setOnLoadMoreListener(pagesAsked::incrementAndGet, list);
        adapter.setNewData(new ArrayList<>(Arrays.asList("a", "b")));
        row(0);
        assertEquals(1, pagesAsked.get());
        adapter.addData(Arrays.asList("c"));
        adapter.loadMoreComplete();
        assertEquals("c", ((TextView) row(2).findViewById(R.id.text1)).getText().toString());
        assertEquals(2, pagesAsked.get());
        adapter.loadMoreEnd();
        row(0);
        adapter.notifyDataSetChanged();
        row(0);
        assertEquals(2, pagesAsked.get());
    }

    @Test
    public void videoRowsRouteChildAndLongClicksAndARowCanBeRemoved() throws Exception {
        // as LowSeeFragment: the row's button is a child click, a long press deletes the row with remove(position)
        File a = tmp.newFile("a.mp4");
        File b = tmp.newFile("b.mp4");
        LowVideoAdapter adapter = new LowVideoAdapter(R.layout.item_video, new ArrayList<>(Arrays.asList(a, b)), "all");
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.setAdapter(adapter);
        List<String> events = new ArrayList<>();
        adapter.setOnItemChildClickListener((quickAdapter, view, position) -> events.add("child " + position));
        adapter.setOnItemLongClickListener((quickAdapter, view, position) -> {
            events.add("long " + position);
            quickAdapter.remove(position);
            return true;
        });

        row(1).findViewById(R.id.downBtn).performClick();
        row(0).performLongClick();
        assertEquals(Arrays.asList("child 1", "long 0"), events);
        assertEquals(Arrays.asList(b), adapter.getData());
        row(0);
        assertEquals(1, list.getChildCount());
    }
}

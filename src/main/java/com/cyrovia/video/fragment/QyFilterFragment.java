/*
 * Shows a three-column grid of videos filtered by category, area and type, loaded one page at a
 * time, with the three horizontal filter rows placed in a header above the grid. initView builds
 * the grid and header, and parseFilterJson fills the area and type rows from the filterJson entry
 * at categoryPosition. Any filter click sets pageIndex back to 1 and calls loadData, which reads
 * each row's selected position and runs IqiyiSeriesParser inside an Observable bound to the
 * fragment lifecycle. Load-more increments pageIndex first. Page 1 results replace the grid
 * contents, and later pages are appended.
 */
package com.cyrovia.video.fragment;

import app.lifecycle.RxLifecycleUtils;
import app.mvp.BasePresenter;
import app.network.BaseObserver;
import app.util.DisplayUtils;
import app.res.LayoutIds;
import app.res.ViewIds;
import app.source.parser.IqiyiSeriesParser;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.qunxun.baselib.base.BaseFragment;
import com.qunxun.baselib.utils.GridItemDecoration;
import com.cyrovia.video.adapter.BajieListAdapter;
import com.cyrovia.video.adapter.FilterAdapter;
import com.cyrovia.rr.BajieBean;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 爱奇艺筛选页面Fragment
 * 功能：支持按分类、地区、类型筛选，分页加载
 */
public class QyFilterFragment extends BaseFragment {

    // ==================== 数据字段 ====================
    public static String[] areaNames = { "全部", "美剧", "韩剧", "日剧", "英剧", "国产剧" };
    /**
     * Both this array and areaNames are static, so each parseFilterJson call replaces them for
     * every instance of the class; these initial values only hold until the first parse.
     */
    public static String[] typeNames = { "全部", "剧情", "喜剧", "动作", "爱情", "犯罪", "战争", "恐怖" };

    /**
     * The filter rows sit in the header inflated by initView, not in the fragment layout; loadData
     * casts their adapters to FilterAdapter, so it needs initView to have run.
     */
    public RecyclerView areaView;    // 地区筛选列表
    public RecyclerView typeView;    // 类型筛选列表
    public RecyclerView gridView;    // 视频网格列表
    public RecyclerView categoryView; // 分类列表（电影/电视剧/动漫/综艺）
    public BajieListAdapter adapter;
    /**
     * Handed to BajieListAdapter in initView; it is cleared when page 1 arrives, before the new
     * data is set.
     */
    public List<BajieBean> dataList = new ArrayList<>();

    // 筛选配置（分类及其地区、类型选项）
    public String filterJson = "[{'name':'电影','id':'1','area':[{'name':'全部','id':''},{'name':'华语','id':'1'},{'name':'香港','id':'28997'},{'name':'美国','id':'2'},{'name':'欧洲','id':'3'},{'name':'韩国','id':'4'},{'name':'日本','id':'308'},{'name':'泰国','id':'1115'},{'name':'印度','id':'28999'}],'type':[{'name':'全部','id':''},{'name':'喜剧','id':'8'},{'name':'爱情','id':'6'},{'name':'动作','id':'11'},{'name':'枪战','id':'131'},{'name':'犯罪','id':'291'},{'name':'惊悚','id':'128'},{'name':'恐怖','id':'10'},{'name':'动画','id':'12'},{'name':'家庭','id':'27356'},{'name':'奇幻','id':'1284'},{'name':'魔幻','id':'129'},{'name':'科幻','id':'9'},{'name':'战争','id':'7'},{'name':'青春','id':'130'},{'name':'悬疑','id':'289'}]},{'name':'剧集','id':'2','area':[{'name':'全部','id':''},{'name':'内地','id':'15'},{'name':'港剧','id':'16'},{'name':'韩剧','id':'17'},{'name':'美剧','id':'18'},{'name':'日剧','id':'309'},{'name':'泰剧','id':'1114'},{'name':'台湾地区','id':'1117'},{'name':'英剧','id':'28916'}],'type':[{'name':'全部','id':''},{'name':'古装','id':'24'},{'name':'喜剧','id':'135'},{'name':'言情','id':'20'},{'name':'武侠','id':'23'},{'name':'偶像','id':'30'},{'name':'家庭','id':'1654'},{'name':'青春','id':1653},{'name':'都市','id':24064},{'name':'喜剧','id':135},{'name':'战争','id':27916},{'name':'军旅','id':1655},{'name':'谍战','id':290},{'name':'悬疑','id':32},{'name':'罪案','id':149},{'name':'穿越','id':148},{'name':'宫廷','id':139},{'name':'历史','id':21},{'name':'神话','id':145},{'name':'科幻','id':34},{'name':'年代','id':27},{'name':'农村','id':29},{'name':'商战','id':140},{'name':'剧情','id':24063},{'name':'奇幻','id':27881},{'name':'网剧','id':24065}]},{'name':'动漫','id':'4','area':[{'name':'全部','id':''},{'name':'日本','id':38},{'name':'中国大陆','id':37},{'name':'韩国','id':1106},{'name':'欧美','id':30218},{'name':'其它','id':40}],'type':[{'name':'全部','id':''},{'name':'搞笑','id':30230},{'name':'热血','id':30232},{'name':'催泪','id':30233},{'name':'治愈','id':30234},{'name':'励志','id':30237},{'name':'机战','id':30241},{'name':'恋爱','id':30243},{'name':'科幻','id':30245},{'name':'奇幻','id':30247},{'name':'推理','id':30248},{'name':'校园','id':30249},{'name':'日常','id':30252},{'name':'历史','id':30254},{'name':'美食','id':30255},{'name':'职场','id':30256},{'name':'偶像','id':30258},{'name':'泡面','id':30265},{'name':'冒险','id':30267},{'name':'竞技','id':30268},{'name':'合家欢','id':30270},{'name':'武侠','id':32792},{'name':'玄幻','id':32793}]},{'name':'综艺','id':'6','area':[{'name':'全部','id':''},{'name':'内地','id':151},{'name':'港台','id':152},{'name':'韩国','id':33306},{'name':'欧美','id':154}],'type':[{'name':'全部','id':''},{'name':'音乐','id':33163},{'name':'舞蹈','id':33172},{'name':'文化','id':33173},{'name':'美食','id':33182},{'name':'伦理','id':33184},{'name':'相亲','id':33193},{'name':'纪实','id':33195},{'name':'生活','id':33196},{'name':'亲子','id':33197},{'name':'少儿','id':33198},{'name':'财经','id':33199},{'name':'健康','id':33200},{'name':'时尚','id':33203},{'name':'旅游','id':33205},{'name':'教育','id':33206},{'name':'其它','id':33220},{'name':'爱情','id':33316},{'name':'搞笑','id':33317},{'name':'益智','id':33318},{'name':'职场','id':33319},{'name':'语言','id':33530},{'name':'辩论','id':33531}]}]";
    /**
     * A position in this row is used as the index into the filterJson array, so label order has to
     * follow the order of the JSON entries.
     */
    public String[] categoryNames = { "电影", "电视剧", "动漫", "综艺" };
    /**
     * fetchData reads this field when the Observable runs rather than capturing it, so it sees any
     * increment made just before loadData.
     */
    public int pageIndex = 1;       // 当前页码
    public int categoryPosition = 0; // 当前选中的分类索引

    // ==================== 数据加载 ====================

    /**
     * 按筛选条件和当前页码解析视频列表并发射结果
     */
    private void fetchData(int categoryPos, int areaPos, int typePos, ObservableEmitter emitter)
            throws Exception {
        IqiyiSeriesParser seriesParser = new IqiyiSeriesParser();
        // The parser gets row positions rather than ids, together with the whole filterJson, and
        // resolves the positions itself; an exception thrown here reaches the emitter as an error
        // instead of a result.
        List<BajieBean> result = seriesParser.parseSeriesList(categoryPos, areaPos, typePos, pageIndex, filterJson);
        emitter.onNext(result);
        emitter.onComplete();
    }

    /**
     * 加载视频列表数据
     */
    public final void loadData() {
        // 获取用户选择的筛选条件
        int categoryPos = ((FilterAdapter) categoryView.getAdapter()).getSelectedPosition();
        // Positions are read at call time, so a load started by a click uses the selection that
        // the click handler has just set.
        int areaPos = ((FilterAdapter) areaView.getAdapter()).getSelectedPosition();
        int typePos = ((FilterAdapter) typeView.getAdapter()).getSelectedPosition();

        Observable
                .<List<BajieBean>>create(emitter -> fetchData(categoryPos, areaPos, typePos, emitter))
                .compose(RxLifecycleUtils.lifecycleTransformer(this))
                .subscribe(new BaseObserver<List<BajieBean>>(null) {
                    @Override
                    public void onSuccess(List<BajieBean> data) {
                        // A null result returns early, leaving the load-more state untouched.
                        if (data == null) {
                            return;
                        }
                        // For example, after two load-more events pageIndex is 3, so the result is
                        // appended; any filter click sets it back to 1 and replaces the list.
                        if (pageIndex == 1) {
                            dataList.clear();
                            adapter.setNewData(data);
                        } else {
                            adapter.addData(data);
                        }

                        // 根据返回数据量设置空视图和加载更多状态
                        if (data.size() == 0) {
                            adapter.setEmptyView(LayoutIds.emptyView, gridView);
                            adapter.loadMoreEnd();
                        } else {
                            adapter.loadMoreComplete();
                        }
                    }
                });
    }

    /**
     * 加载下一页
     */
    private void loadNextPage() {
        // Incremented before loadData so that fetchData asks for the following page.
        pageIndex++;
        loadData();
    }

    // ==================== 事件处理 ====================

    /**
     * 分类筛选项点击事件：切换分类后重建地区和类型筛选栏并重新加载
     */
    private void onAreaSelected(FilterAdapter filterAdapter, BaseQuickAdapter<?, ?> adapter, View view, int position) {
        // Wired to the category row. Its order matters: categoryPosition must change before
        // parseFilterJson rebuilds the area and type rows with selection 0, and both must happen
        // before loadData reads those rows. For example, clicking position 2 selects the third
        // filterJson entry.
        filterAdapter.setSelectedPosition(position);
        filterAdapter.notifyDataSetChanged();

        categoryPosition = position;
        parseFilterJson();
        pageIndex = 1;
        loadData();
    }

    /**
     * 地区/类型筛选项点击事件
     */
    private void onTypeSelected(FilterAdapter filterAdapter, BaseQuickAdapter<?, ?> adapter, View view, int position) {
        // Wired to the area and type rows; it changes only the clicked row and leaves the other
        // row's selection as it was.
        filterAdapter.setSelectedPosition(position);
        filterAdapter.notifyDataSetChanged();
        pageIndex = 1;
        loadData();
    }

    /**
     * 视频列表项点击事件
     */
    private void onItemClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
        // Uses the adapter field rather than the listener's parameter, which shadows it here.
        BajieBean bean = this.adapter.getItem(position);
        Intent intent = new Intent("com.cyrovia.video.iqiyi.detail");
        // The action string is resolved only within this app's own package.
        intent.setPackage(getActivity().getPackageName());
        intent.putExtra("entity", bean);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        startActivity(intent);
    }

    // ==================== 初始化 ====================

    @Override
    public int getLayoutId() {
        return LayoutIds.fragmentQyFilter;
    }

    @Override
    public void initView() {
        // 初始化视频网格列表
        gridView = mRootView.findViewById(ViewIds.videoRecyclerView);
        // Three columns per row.
        gridView.setLayoutManager(new GridLayoutManager(getActivity(), 3));

        // 网格分隔线
        int spacing = DisplayUtils.dpToPx(getActivity(), 4.0F);
        // The spacing is 4dp converted to pixels and applied both ways, with the first row
        // skipped; that row is the filter header added in initView.
        GridItemDecoration decoration = new GridItemDecoration.GridBuilder(getActivity())
                .color(android.R.color.transparent)
                .setSpacing(spacing, spacing)
                .setDividerHeight(spacing)
                .setSkipFirstRow(true)
                .setIncludeEdge(true)
                .build();
        gridView.addItemDecoration(decoration);

        // 设置Adapter
        adapter = new BajieListAdapter(dataList);
        // Keeps the header visible while the empty view is shown, so the filters stay usable after
        // a filter returns no results.
        adapter.setHeaderFooterEmpty(true, false);
        gridView.setAdapter(adapter);

        // 初始化筛选栏头部
        View headerView = LayoutInflater.from(getActivity()).inflate(LayoutIds.headerQyFilter, null);
        categoryView = headerView.findViewById(ViewIds.categoryRecyclerView);
        areaView = headerView.findViewById(ViewIds.areaRecyclerView);
        typeView = headerView.findViewById(ViewIds.typeRecyclerView);

        // 初始化筛选项
        parseFilterJson();
        setupFilterRow(categoryView, categoryNames);
        adapter.addHeaderView(headerView);
    }

    /**
     * 解析筛选JSON配置
     */
    public final void parseFilterJson() {
        try {
            // The whole string is parsed again on every call; Android's JSONTokener accepts the
            // single-quoted strings used in filterJson.
            JSONArray arr = new JSONArray(filterJson);
            // A categoryPosition outside the array, or a missing area or type array, throws and
            // ends up in the catch below.
            JSONObject obj = arr.getJSONObject(categoryPosition);
            JSONArray areaArr = obj.optJSONArray("area");
            areaNames = new String[areaArr.length()];
            for (int i = 0; i < areaArr.length(); i++) {
                // Only the names are taken for display; a missing name becomes an empty string.
                areaNames[i] = areaArr.getJSONObject(i).optString("name");
            }
            JSONArray typeArr = obj.optJSONArray("type");
            typeNames = new String[typeArr.length()];
            for (int i = 0; i < typeArr.length(); i++) {
                typeNames[i] = typeArr.getJSONObject(i).optString("name");
            }
            // A new adapter is built for each row every time, so selections fall back to index 0
            // and new click listeners replace the old ones.
            setupFilterRowWithSelection(areaView, areaNames, 0);
            setupFilterRowWithSelection(typeView, typeNames, 0);
        } catch (Exception e) {
            // If parsing fails, the rows keep their previous adapters and names.
            e.printStackTrace();
        }
    }

    @Override
    public void initData() {
        // Loads the first page using whatever the rows currently have selected.
        loadData();
    }

    @Override
    public void initListener() {
        // Load-more events go through loadNextPage so that the page number advances before the
        // request.
        adapter.setOnLoadMoreListener(() -> loadNextPage(), gridView);
        adapter.setOnItemClickListener(this::onItemClick);
    }

    // ==================== 筛选栏设置 ====================

    /**
     * 设置分类筛选栏（无初始选中项）
     */
    public final void setupFilterRow(RecyclerView recyclerView, String[] items) {
        // A horizontal single-line row; the category row gets no explicit selected position, so
        // its initial selection is whatever FilterAdapter starts with.
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        // Arrays.asList wraps the array without copying it, and the resulting list is fixed-size.
        List<String> data = Arrays.asList(items);
        FilterAdapter filterAdapter = new FilterAdapter(data);
        recyclerView.setAdapter(filterAdapter);
        // Clicks in this row go to onAreaSelected, which changes the category and rebuilds the
        // other two rows.
        filterAdapter.setOnItemClickListener((adapter, view, position) ->
                onAreaSelected(filterAdapter, adapter, view, position));
    }

    /**
     * 设置地区/类型筛选栏（带初始选中项）
     */
    public final void setupFilterRowWithSelection(RecyclerView recyclerView, String[] items, int selectedPos) {
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        List<String> data = Arrays.asList(items);
        FilterAdapter filterAdapter = new FilterAdapter(data);
        // The selection is set before the adapter is attached, so the first bind already shows it.
        filterAdapter.setSelectedPosition(selectedPos);
        recyclerView.setAdapter(filterAdapter);
        filterAdapter.setOnItemClickListener((adapter, view, position) ->
                onTypeSelected(filterAdapter, adapter, view, position));
    }

    // ==================== Presenter相关（未使用）====================

    @Override
    public BasePresenter createPresenter() {
        // No presenter is created for this fragment.
        return null;
    }

    @Override
    public void showMsg(String msg, String msgType) {
        // 未使用
    }

    @Override
    public boolean useEventBus() {
        // This fragment does not register for events.
        return false;
    }
}

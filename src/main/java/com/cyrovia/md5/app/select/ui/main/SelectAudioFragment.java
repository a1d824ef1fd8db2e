/*
 * Lists audio files from the device's external MediaStore and lets the user tick them, while the
 * hosting SelectMediaActivity owns the selection state. initView sets up a vertical divided list.
 * initData runs loadAudios inside an Observable tied to the fragment lifecycle; loadAudios turns
 * each media row into a JSONObject and, when a filter argument is set, keeps only paths that match
 * a pattern built from it. The resulting list goes to setupAdapter. A click forwards the path to
 * the activity's handleSelect and redraws the row only when that call returns true.
 */
package com.cyrovia.md5.app.select.ui.main;

import app.mvp.BasePresenter;
import app.StringDecoder;

import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.qunxun.baselib.base.BaseFragment;
import com.cyrovia.md5.APP;
import com.cyrovia.md5.app.select.SelectMediaActivity;
import com.szn.xmt.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class SelectAudioFragment extends BaseFragment {


    /**
     * newInstance stores the filter under this Bundle key and onCreate reads it back under the
     * same key, so both must use this constant.
     */
    public static final String ARG_FILTER = StringDecoder.decode(new byte[]{}, new byte[]{});

    public static final String EXTRA_LABEL = StringDecoder.decode(new byte[]{}, new byte[]{});

    /**
     * A regex fragment appended to a decoded prefix and matched against each audio path. Null or
     * empty keeps every row.
     */
    public String filter;

    public RecyclerView recyclerView;


    public BaseQuickAdapter<JSONObject, BaseViewHolder> adapter;

    /**
     * The filter travels in the arguments Bundle rather than a constructor, so the fragment system
     * can recreate the fragment with the same filter.
     */
    public static SelectAudioFragment newInstance(String filter) {
        SelectAudioFragment fragment = new SelectAudioFragment();
        Bundle args = new Bundle();
        args.putString(ARG_FILTER, filter);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are null when the fragment was built without newInstance; filter then stays
        // null and loadAudios keeps every row.
        if (getArguments() != null) {
            filter = getArguments().getString(ARG_FILTER);
        }
    }


    @Override
    public void initView() {
        recyclerView = mRootView.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        DividerItemDecoration decor = new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL);
        decor.setDrawable(getResources().getDrawable(R.drawable.divider, null));
        recyclerView.addItemDecoration(decor);

    }

    @Override
    public void initData() {

        // No scheduler is applied, so the MediaStore query runs on the thread that calls initData.
        // bindToLifecycle ends the subscription in step with the fragment lifecycle. The cast is
        // needed because the emitter is raw.
        Observable.create(emitter -> loadAudios(emitter)).compose(this.bindToLifecycle()).subscribe(list -> showAudios((List<JSONObject>) list));
    }

    @Override
    public void initListener() {

    }

    private void loadAudios(ObservableEmitter emitter) throws Exception {

        List<JSONObject> videoList = new ArrayList<>();

        //Cursor是可以把数据库中的数据变成一个类似于存储空间一样的东西，可以抽象为这样的东西
        //query对应是sql select语句
        Cursor cursor = APP.context.getContentResolver()
                .query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                        null, null, null, null);
        // ContentResolver.query can return null; the loop is then skipped and an empty list is
        // emitted.
        if (cursor != null) {
            while (cursor.moveToNext()) {
                JSONObject jsonObject = new JSONObject();

                // The column name is decoded at runtime; getColumnIndex returns -1 if the query
                // result lacks that column.
                String path = cursor.getString(cursor.getColumnIndex(StringDecoder.decode(new byte[]{}, new byte[]{})));
                // String.matches needs the whole path to match, and the filter is inserted
                // verbatim, so characters such as '.' in it act as regex metacharacters.
                if (!TextUtils.isEmpty(filter) && !path.matches(StringDecoder.decode(new byte[]{}, new byte[]{}) + filter)) {
                    continue;
                }

                String id = String.valueOf(cursor.getInt(cursor.getColumnIndex(StringDecoder.decode(new byte[]{}, new byte[]{}))));
                String name = cursor.getString(cursor.getColumnIndex(StringDecoder.decode(new byte[]{}, new byte[]{})));

                String album = cursor.getString(cursor.getColumnIndex(StringDecoder.decode(new byte[]{}, new byte[]{})));

                String mime_type = cursor.getString(cursor.getColumnIndex(StringDecoder.decode(new byte[]{}, new byte[]{})));

                jsonObject.put(StringDecoder.decode(new byte[]{}, new byte[]{}), id);
                jsonObject.put(StringDecoder.decode(new byte[]{}, new byte[]{}), path);
                jsonObject.put(StringDecoder.decode(new byte[]{}, new byte[]{}), name);
                jsonObject.put(StringDecoder.decode(new byte[]{}, new byte[]{}), album);
                jsonObject.put(StringDecoder.decode(new byte[]{}, new byte[]{}), mime_type);

                // With no filter, each row is kept.
                if (TextUtils.isEmpty(filter)) {
                    videoList.add(jsonObject);
                    continue;
                }
                // Rows that reach this check already passed the identical test above, so it always
                // succeeds.
                if (path.matches(StringDecoder.decode(new byte[]{}, new byte[]{}) + filter)) {
                    videoList.add(jsonObject);
                }

            }
            cursor.close();
        }

        // The whole result is delivered as one list, followed by completion.
        emitter.onNext(videoList);
        emitter.onComplete();

    }

    private void showAudios(List<JSONObject> audios) throws Exception {
        setupAdapter(audios);
    }

    /**
     * Each call builds a new adapter over the given list and replaces any previous adapter on the
     * RecyclerView.
     */
    public final void setupAdapter(List<JSONObject> audios) {
        adapter = new BaseQuickAdapter<JSONObject, BaseViewHolder>(R.layout.item_select_audio, audios) {
            @Override
            public void convert(BaseViewHolder helper, JSONObject item) {

                try {
                    String path = item.optString(StringDecoder.decode(new byte[]{}, new byte[]{}));
                    // The shown name is the text after the last decoded separator. When the
                    // separator is absent, lastIndexOf gives -1, so substring(0) keeps the whole
                    // path.
                    String name = path.substring(path.lastIndexOf(StringDecoder.decode(new byte[]{}, new byte[]{})) + 1);

                    helper.setText(R.id.nameTv, name);

                    // Each bind reads the selection from the activity, so a rebound row reflects
                    // choices made in any tab.
                    boolean checked = isFragmentItemSelected(path);
                    CheckBox checkView = helper.getView(R.id.check_view);
                    checkView.setChecked(checked);


                } catch (Exception e) {
                    e.printStackTrace();
                    // If any step above throws, the row falls back to showing a stored JSON field
                    // as its name.
                    helper.setText(R.id.nameTv, item.optString(StringDecoder.decode(new byte[]{}, new byte[]{})));
                }
            }
        };
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener((clickedAdapter, view, position) -> onItemClick(clickedAdapter, view, position));
    }


    private void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        JSONObject item = this.adapter.getItem(position);
        // The row is redrawn only when the activity reports that the selection changed; selectItem
        // returns false outside a SelectMediaActivity.
        if (selectItem(item.optString(StringDecoder.decode(new byte[]{}, new byte[]{})))) {
            this.adapter.notifyItemChanged(position);
        }
    }

    public final boolean isFragmentItemSelected(String path) {
        // Outside a SelectMediaActivity host, no path counts as selected.
        if (getActivity() instanceof SelectMediaActivity) {
            return ((SelectMediaActivity) getActivity()).getSelectList().contains(path);
        }
        return false;
    }

    public final boolean selectItem(String path) {
        if (getActivity() instanceof SelectMediaActivity) {
            return ((SelectMediaActivity) getActivity()).handleSelect(path);
        }
        return false;
    }


    @Override
    public int getLayoutId() {
        return R.layout.activity_list;
    }

    @Override
    public boolean useEventBus() {
        return false;
    }

    @Override
    public BasePresenter createPresenter() {
        return null;
    }
}

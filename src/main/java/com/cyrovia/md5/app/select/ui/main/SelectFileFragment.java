/*
 * Browses the file system with a stack of File objects and passes picked file paths to the hosting
 * SelectMediaActivity. With the stack empty, the list shows a single fixed root entry. Tapping a
 * directory pushes it and loadDirectory lists its non-hidden children. goBack pops one level and
 * reloads, and returns false at the top so the caller can handle back itself. Each listing is
 * sorted directories-first and bound to a fresh adapter; checkboxes appear on files only and
 * mirror the activity's selection list.
 */
package com.cyrovia.md5.app.select.ui.main;

import app.mvp.BasePresenter;
import app.StringDecoder;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.qunxun.baselib.base.BaseFragment;
import com.cyrovia.md5.app.select.SelectMediaActivity;
import com.szn.xmt.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Stack;

public class SelectFileFragment extends BaseFragment {


    public static final String ARG_TYPE = StringDecoder.decode(new byte[]{}, new byte[]{});

    public static final String ARG_PATH = StringDecoder.decode(new byte[]{}, new byte[]{});

    public String path;

    /**
     * The top of the stack is the directory being shown; an empty stack means the root entry view.
     * Stack size equals the depth below that entry.
     */
    public Stack<File> pathStack = new Stack<>();

    public RecyclerView recyclerView;


    public BaseQuickAdapter<File, BaseViewHolder> adapter;

    /**
     * The index is stored as an int under ARG_TYPE.
     */
    public static SelectFileFragment newInstance(int index) {
        SelectFileFragment fragment = new SelectFileFragment();
        Bundle args = new Bundle();

        args.putInt(ARG_TYPE, index);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            path = getArguments().getString(StringDecoder.decode(new byte[]{}, new byte[]{}));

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

        // The stack starts empty, so the root entry is listed directly without going through
        // loadDirectory. The fixed-size list from Arrays.asList can still be sorted, because
        // sorting only sets elements in place.
        setupAdapter(Arrays.asList(listChildren(null)));
    }

    @Override
    public void initListener() {

    }

    /**
     * For example, a stack of [root, A] is popped to [root] and root's children are reloaded. An
     * empty stack returns false and leaves the view unchanged.
     */
    public boolean goBack() {

        if (pathStack.empty()) return false;

        pathStack.pop();
        loadDirectory();
        return true;
    }

    public final void selectFile(String path) {
        if (getActivity() instanceof SelectMediaActivity) {
            ((SelectMediaActivity) getActivity()).handleSelect(path);
        }
    }

    private void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        File file = this.adapter.getItem(position);
        // Directories navigate deeper; anything else toggles selection.
        if (file.isDirectory()) {
            pathStack.push(file);
            loadDirectory();
        } else {
            selectFile(file.getAbsolutePath());
            // The row is redrawn whatever handleSelect returned; convert then rereads the
            // activity's selection list.
            this.adapter.notifyItemChanged(position);
        }
    }

    public final void loadDirectory() {
        // No scheduler is applied, so listing runs synchronously on the caller's thread, and the
        // subscription is bound to the fragment lifecycle.
        Observable.create(emitter -> loadFiles(emitter)).compose(this.bindToLifecycle()).subscribe(list -> showFiles((List<File>) list));
    }

    private void loadFiles(ObservableEmitter emitter) throws Exception {

        File[] files = null;
        if (pathStack.size() == 0) {
            files = listChildren(null);
        } else {
            File peek = pathStack.peek();
            files = listChildren(peek);
        }
        // File.listFiles returns null for an unreadable path or a non-directory; an empty list is
        // then shown instead of failing.
        if (files == null) {
            emitter.onNext(new ArrayList<>());
        } else {
            emitter.onNext(Arrays.asList(files));
        }
        emitter.onComplete();

    }

    private void showFiles(List<File> files) throws Exception {
        setupAdapter(files);
    }

    public final void setupAdapter(List<File> list) {

        // Directories first, then files, each by name ignoring case
        Collections.sort(list, (o1, o2) -> {
            // Same-kind entries compare by lower-cased name. For example, "b" and "A" compare as
            // "b" vs "a", so "A" comes first.
            if ((o1.isDirectory() && o2.isDirectory()) || (o1.isFile() && o2.isFile())) {
                return o1.getName().toLowerCase().compareTo(o2.getName().toLowerCase());
            }
            // A directory before a file sorts first; the remaining mixed case returns 1.
            if (o1.isDirectory() && o2.isFile()) return -1;
            return 1;
        });

        adapter = new BaseQuickAdapter<File, BaseViewHolder>(R.layout.item_select_file, list) {
            @Override
            public void convert(BaseViewHolder helper, File item) {

                try {
                    CheckBox checkView = helper.getView(R.id.check_view);
                    TextView nameTv = helper.getView(R.id.nameTv);
                    nameTv.setText(item.getName());
                    // At the root level, the row shows a decoded label instead of the root file's
                    // name.
                    if (pathStack.size() == 0) {
                        nameTv.setText(StringDecoder.decode(new byte[]{}, new byte[]{}));
                    }
                    // Only files get a checkbox, since tapping a folder navigates rather than
                    // selects.
                    if (item.isFile()) {
                        helper.setImageResource(R.id.thumb, R.drawable.filechooser_file);
                        boolean selected = isSelectedIn(item.getAbsolutePath());
                        checkView.setChecked(selected);
                        checkView.setVisibility(View.VISIBLE);
                    } else {
                        helper.setImageResource(R.id.thumb, R.drawable.filechooser_folder);
                        checkView.setVisibility(View.GONE);
                    }


                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener((clickedAdapter, view, position) -> onItemClick(clickedAdapter, view, position));
    }

    public final boolean isSelectedIn(String absolutePath) {

        if (getActivity() instanceof SelectMediaActivity) {
            return ((SelectMediaActivity) getActivity()).getSelectList().contains(absolutePath);
        }
        return false;

    }

    /**
     * The peek argument is only read when the stack is non-empty, so callers may pass null at the
     * root.
     */
    public final File[] listChildren(File peek) {

        // With nothing on the stack, a single fixed root entry is listed
        if (pathStack.size() == 0) {
            // Tapping this entry pushes it only if File.isDirectory is true for its path;
            // otherwise onItemClick treats it as a file.
            return new File[]{new File(StringDecoder.decode(new byte[]{}, new byte[]{}))};

        } else {
            // Hidden entries are filtered out. The result may be null, which loadFiles turns into
            // an empty list.
            File[] files = peek.listFiles(pathname -> !pathname.isHidden());

            return files;
        }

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

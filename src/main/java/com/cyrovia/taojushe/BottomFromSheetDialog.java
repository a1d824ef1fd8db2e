/*
 * Bottom sheet that lists the video sources in a four-column grid. The caller puts the source
 * array, as a JSON string, and the current source name into the fragment arguments. onCreateDialog
 * parses them, builds the list and fills it. A tap sends the chosen source back to
 * TjsDetailActivity.changeFrom and dismisses the sheet.
 */
package com.cyrovia.taojushe;

import app.modules.api.ApiViewIds;
import app.modules.api.LayoutIds;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BottomFromSheetDialog extends BottomSheetDialogFragment {

    public JSONArray sourceArray;
    public String srcName;
    public View contentView;
    public RecyclerView recyclerView;
    /**
     * Backing list handed to TjsFromAdapter; initData appends the parsed sources into it.
     */
    public List<JSONObject> items = new ArrayList<>();
    public TjsFromAdapter adapter;

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        BottomSheetDialog dialog = (BottomSheetDialog) super.onCreateDialog(savedInstanceState);
        contentView = View.inflate(getContext(), LayoutIds.layoutDetail, null);

        dialog.setContentView(contentView);
        DisplayMetrics dm = getResources().getDisplayMetrics();
        // The sheet is sized to 60% of the screen height, so a 2000 px tall display gives a 1200
        // px sheet.
        int height = (int) (dm.heightPixels * 0.6);

        ViewGroup.LayoutParams params = dialog.findViewById(ApiViewIds.bottomSheetId).getLayoutParams();
        params.height = height;

        // Order matters: readArguments must fill sourceArray before initData reads it, and
        // initRecyclerView must create the adapter before initListeners and initData use it.
        readArguments();
        initRecyclerView(contentView);
        initListeners(contentView);
        initData();
        return dialog;
    }

    private void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        JSONObject item = this.adapter.getItem(position);
        String sourceId = item.optString("source_id");
        String sourceName = item.optString("name");
        // Stays empty when the source has no videos array. In that case the chain below throws,
        // and the exception is caught and logged.
        String chapterId = "";
        try {
            chapterId = item.optJSONArray("videos").optJSONObject(0).optString("chapter_id");
        } catch (Exception e) {
            e.printStackTrace();
        }
        Activity activity = getActivity();
        // The cast assumes the sheet is always shown from TjsDetailActivity; with no attached
        // activity the choice is dropped and the sheet still closes.
        if (activity != null) {
            ((TjsDetailActivity) activity).changeFrom(sourceId, sourceName, chapterId);
        }
        dismiss();
    }

    public final void readArguments() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            String sourceStr = bundle.getString("json");
            srcName = bundle.getString("srcName");
            try {
                // If the string does not parse, sourceArray stays null and initData adds nothing,
                // so the grid is empty.
                sourceArray = new JSONArray(sourceStr);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public final void initListeners(View source) {
        View close = source.findViewById(ApiViewIds.closeId);
        close.setOnClickListener((v) -> dismiss());

        adapter.setOnItemClickListener(this::onItemClick);
    }

    public final void initRecyclerView(View contentView) {
        recyclerView = contentView.findViewById(ApiViewIds.recyclerId);
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 4);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new TjsFromAdapter(items);
        recyclerView.setAdapter(adapter);
    }

    public final void initData() {
        if (sourceArray != null) {
            for (int i = 0; i < sourceArray.length(); i++) {
                JSONObject object = sourceArray.optJSONObject(i);
                items.add(object);
            }

            // The name given by the caller marks which cell TjsFromAdapter draws as selected.
            adapter.setSelectedName(srcName);
            adapter.notifyDataSetChanged();
        }

    }

}

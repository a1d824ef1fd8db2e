/*
 * Shows a four-column grid of entries read from a JSON array, each with a title and a rounded
 * thumbnail, and opens MediaWebActivity with two fields of the tapped entry. The array text comes
 * from SPUtil storage, falling back to a bundled asset when the stored text is empty or under
 * eight characters. loadPojieList runs from initData and needs recyclerView, which initView
 * assigns, so initView must run first; initView also shows a banner through AdManager.
 */
package com.cyrovia.md5.app.parse;

import app.StringDecoder;
import app.util.DisplayUtils;
import app.ads.AdManager;
import app.mvp.BasePresenter;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.qunxun.baselib.base.BaseFragment;
import com.qunxun.baselib.utils.SPUtil;
import com.cyrovia.md5.APP;
import com.szn.xmt.R;

import java.io.InputStream;
import java.util.LinkedList;
import java.util.List;
import java.util.Scanner;

import org.json.JSONArray;
import org.json.JSONObject;

public class PoJieFragment extends BaseFragment {
    public RecyclerView recyclerView;

    @Override
    public boolean useEventBus() {
        return false;
    }


  @Override
  public void initData() {
       loadPojieList();
    }

    @Override
   public void initListener() {

    }

    @Override
   public int getLayoutId() {
        return R.layout.fragment_po_jie;
    }

    @Override
    public void initView() {
        recyclerView = mRootView.findViewById(R.id.pojieRv);
        // banner

        new AdManager(getActivity()).showBanner(mRootView.findViewById(R.id.bannerLl));
    }

    @Override
    public BasePresenter createPresenter() {
        return null;
    }

    public final void loadPojieList() {
        try {
            String str = (String) SPUtil.get(StringDecoder.decode(new byte[]{-98, -112, -102, -97, -96, -104, -121, -108}, new byte[]{}), "");

            // Stored text under eight characters counts as absent and the asset is read instead;
            // its lines are joined without separators, which the JSON parser tolerates.
            if (TextUtils.isEmpty(str) || str.length() < 8) {
                InputStream inputStream = getActivity().getAssets().open(StringDecoder.decode(new byte[]{}, new byte[]{}));
                StringBuilder sb = new StringBuilder();
                Scanner scanner = new Scanner(inputStream);

                while (scanner.hasNextLine()) {
                    String line = scanner.nextLine();
                    sb.append(line);
                }
                scanner.close();
                str = sb.toString();
            }

            GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 4);
            recyclerView.setLayoutManager(layoutManager);
            JSONArray jsonArray = new JSONArray(str);
            List<JSONObject> data = new LinkedList<>();
            for (int i = 0; i < jsonArray.length(); i++) {
                // optJSONObject yields null for entries that are not objects, and such nulls go
                // into the list unchanged.
                data.add(jsonArray.optJSONObject(i));
            }
            final PojieAdapter adapter = new PojieAdapter(data);
            recyclerView.setAdapter(adapter);
            // The outer adapter is passed along so the handler reads the typed JSONObject for the
            // tapped position.
            adapter.setOnItemClickListener((adapter1, view, position) -> onPojieItemClick(adapter, adapter1, view, position));

        } catch (Exception e) {
            // Any failure, such as an unreadable asset or malformed JSON, is only printed and no
            // adapter is set.
            e.printStackTrace();
        }


    }

    private void onPojieItemClick(PojieAdapter adapter, BaseQuickAdapter adapter1, View view, int position) {
        JSONObject jsonObject = adapter.getItem(position);
        Intent intent = new Intent(getActivity(), MediaWebActivity.class);
        // Both extras use optString, which yields an empty string when the entry lacks the key.
        intent.putExtra(StringDecoder.decode(new byte[]{}, new byte[]{}), jsonObject.optString(StringDecoder.decode(new byte[]{}, new byte[]{})));
        intent.putExtra(StringDecoder.decode(new byte[]{}, new byte[]{}), jsonObject.optString(StringDecoder.decode(new byte[]{}, new byte[]{})));
        startActivity(intent);
    }

    public class PojieAdapter extends BaseQuickAdapter<JSONObject, BaseViewHolder> {

        public PojieAdapter(List<JSONObject> data) {
            super(R.layout.item_home_pojie, data);
        }

        @Override
        public void convert(BaseViewHolder helper, JSONObject item) {
            helper.setText(R.id.titleTv, item.optString(StringDecoder.decode(new byte[]{}, new byte[]{})));

            ImageView thumb = helper.getView(R.id.thumb);
            // Corner radius is 4 dp converted to pixels for the current display.
            RequestOptions options = RequestOptions.bitmapTransform(new RoundedCorners(DisplayUtils.dpToPx(APP.context, 4)));
            Glide.with(APP.context).load(item.optString(StringDecoder.decode(new byte[]{}, new byte[]{}))).apply(options).into(thumb);
        }
    }
}

/*
 * Search results screen that, once the base setup finishes, runs a search straight away using the
 * keyword held by the hosting SearchActivity. If there is no keyword it does nothing more. The
 * onResultsReady override is empty.
 */
package com.cyrovia.md5.app.video.frag;

import app.model.StringHolder;

import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.cyrovia.md5.app.video.SearchActivity;
import com.cyrovia.video.adapter.QySearchAdapter;
import com.cyrovia.video.fragment.QiYiSearchFrag;

public class QySearchFrag extends QiYiSearchFrag {

    @Override
    public void onResultsReady(QySearchAdapter qySearchAdapter) {
    }

    @Override
    public void initData() {
        super.initData();
        String key = getSearchKeyword();
        // An empty or missing keyword skips the search.
        if (!TextUtils.isEmpty(key)) {
            search(new StringHolder(key));
        }
    }

    /**
     * Returns an empty string if the host is not a SearchActivity, if its key is empty, or if
     * reading it throws.
     */
    public final String getSearchKeyword(){
        try {
            FragmentActivity activity = getActivity();
            if (activity instanceof SearchActivity) {
                String key = ((SearchActivity) activity).getSearchKey();
                if (!TextUtils.isEmpty(key)) {
                    return key;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();

        }
        return "";
    }
}

/*
 * Supplies the search keyword to RRAppFragment by reading it from the hosting SearchActivity, and
 * returns an empty string when there is none.
 */
package com.cyrovia.md5.app.video.frag;

import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.cyrovia.md5.app.video.SearchActivity;
import com.cyrovia.rr.app.RRAppFragment;

public class RrSearchFrag extends RRAppFragment {

    @Override
    public String getKeyword() {
        // Returns "" when the host is not a SearchActivity, when its key is empty, or when the
        // lookup throws, so callers never receive null from this method.
        try {
            FragmentActivity activity = getActivity();
            if (activity instanceof SearchActivity){
                String searchKey = ((SearchActivity) activity).getSearchKey();
                if (!TextUtils.isEmpty(searchKey)){
                    return searchKey;
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return "";
    }


}

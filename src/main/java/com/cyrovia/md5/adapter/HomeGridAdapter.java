/*
 * Renders a home-screen grid from a list of strings, where each string is either a feature tile
 * key or a JSON advertisement. The constructor installs a multi-type delegate that sorts each
 * string by a decoded prefix. It then maps type 0 to the tile layout and type 1 to the ad layout,
 * and convert switches on that same view type. Tiles are matched against a chain of decoded keys
 * to pick an icon and two captions. Ad items are parsed as JSON for an image URL and an alpha
 * value, then loaded with Glide.
 */
package com.cyrovia.md5.adapter;

import app.StringDecoder;
import app.util2.ImageLoader;
import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.util.MultiTypeDelegate;

import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.cyrovia.md5.APP;
import com.szn.xmt.R;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class HomeGridAdapter extends BaseQuickAdapter<String, BaseViewHolder> {
    public HomeGridAdapter(@Nullable List<String> data) {
        super(R.layout.item_home_grid,data);
        // The delegate has to be installed before registerItemType is called on it, because
        // getMultiTypeDelegate returns this same instance. Null or empty strings skip the prefix
        // test and are always type 0.
        setMultiTypeDelegate(new MultiTypeDelegate<String>() {
            @Override
            public int getItemType(String s) {
                if (!TextUtils.isEmpty(s) && s.startsWith(StringDecoder.decode(new byte[]{}, new byte[]{}))) {
                    return 1;
                }
                return 0;
            }
        });
        // Both types returned by getItemType are given a layout here, so every item has a layout
        // to inflate.
        getMultiTypeDelegate().registerItemType(0,R.layout.item_home_grid).registerItemType(1,R.layout.item_ad);
    }

    @Override
    public void convert(BaseViewHolder helper, String item) {
        String argName;
        // The type was set by the delegate above, so strings with the decoded prefix reach the
        // JSON branch and all other strings reach the tile branch.
        switch (helper.getItemViewType()){
            case 0:
                ImageView img = helper.getView(R.id.img);
                TextView tv1 = helper.getView(R.id.text);
                TextView tv2 = helper.getView(R.id.text2);
                argName = StringDecoder.decode(new byte[]{}, new byte[]{});
                // Keys are tried in order and the first equal one wins. A string that matches no
                // key sets neither the icon nor the texts, so the views keep what they already
                // showed.
                if (argName.equals(item)){
                    img.setImageResource(R.drawable.ic_content_cut);
                    tv1.setText(StringDecoder.decode(new byte[]{},
                            new byte[]{}));
                    tv2.setText(StringDecoder.decode(new byte[]{}, new byte[]{}));
                }else if (StringDecoder.decode(new byte[]{}, new byte[]{})
                        .equals(item)){
                    img.setImageResource(R.drawable.ic_slow_motion_video);
                    tv1.setText(StringDecoder.decode(new byte[]{}, new byte[]{}));
                    tv2.setText(StringDecoder.decode(new byte[]{}, new byte[]{}));
                }else if (StringDecoder.decode(new byte[]{}, new byte[]{})
                        .equals(item)){
                    img.setImageResource(R.mipmap.ic_down);
                    tv1.setText(StringDecoder.decode(new byte[]{},
                            new byte[]{}));
                    tv2.setText(StringDecoder.decode(new byte[]{}, new byte[]{}));
                }else if (StringDecoder.decode(new byte[]{}, new byte[]{})
                        .equals(item)){
                    img.setImageResource(R.drawable.ic_settings_ethernet);
                    tv1.setText(StringDecoder.decode(new byte[]{},
                            new byte[]{}));
                    tv2.setText(StringDecoder.decode(new byte[]{}, new byte[]{}));
                }else if (StringDecoder.decode(new byte[]{}, new byte[]{})
                        .equals(item)){
                    img.setImageResource(R.drawable.ic_alt_route);
                    tv1.setText(StringDecoder.decode(new byte[]{}, new byte[]{}));
                    tv2.setText(StringDecoder.decode(new byte[]{}, new byte[]{}));
                }else if (StringDecoder.decode(new byte[]{}, new byte[]{})
                        .equals(item)){
                    img.setImageResource(R.drawable.ic_edit);
                    tv1.setText(StringDecoder.decode(new byte[]{},
                            new byte[]{}));
                    tv2.setText(StringDecoder.decode(new byte[]{}, new byte[]{}));
                }else if (StringDecoder.decode(new byte[]{}, new byte[]{})
                        .equals(item)){
                    // This reuses the slow-motion icon of an earlier branch, so only the two
                    // captions tell these tiles apart.
                    img.setImageResource(R.drawable.ic_slow_motion_video);
                    tv1.setText(StringDecoder.decode(new byte[]{},
                            new byte[]{}));
                    tv2.setText(StringDecoder.decode(new byte[]{}, new byte[]{}));
                }else if (StringDecoder.decode(new byte[]{}, new byte[]{})
                        .equals(item)){
                    img.setImageResource(R.drawable.ic_filter_tilt_shift_modify);
                    tv1.setText(StringDecoder.decode(new byte[]{}, new byte[]{}));
                    tv2.setText(StringDecoder.decode(new byte[]{}, new byte[]{}));
                }else if (StringDecoder.decode(new byte[]{}, new byte[]{})
                        .equals(item)){
                    img.setImageResource(R.drawable.ic_link_black_parse);
                    // In this branch and the next two, the title comes from a string resource,
                    // while the subtitle still comes from a decoded literal.
                    tv1.setText(R.string.parse_video);
                    tv2.setText(StringDecoder.decode(new byte[]{},
                            new byte[]{}));
                }else if (StringDecoder.decode(new byte[]{}, new byte[]{})
                        .equals(item)){
                    img.setImageResource(R.mipmap.ic_down);
                    tv1.setText(R.string.m3u8_down);
                    tv2.setText(StringDecoder.decode(new byte[]{}, new byte[]{}));
                }else if (StringDecoder.decode(new byte[]{}, new byte[]{})
                        .equals(item)){
                    img.setImageResource(R.mipmap.ic_dlna);
                    tv1.setText(StringDecoder.decode(new byte[]{}, new byte[]{}));
                    tv2.setText(StringDecoder.decode(new byte[]{}, new byte[]{}));
                }else if (StringDecoder.decode(new byte[]{}, new byte[]{})
                        .equals(item)){
                    img.setImageResource(R.drawable.ic_video_call);
                    tv1.setText(R.string.record_screen);
                    tv2.setText(StringDecoder.decode(new byte[]{}, new byte[]{}));
                }
                break;
            case 1:
                try{
                    // The ad string is parsed again on every bind. Malformed JSON is caught below
                    // and only logged, so the ad image is left as it was.
                    JSONObject json=new JSONObject(item);
                    final String imgUrl=json.optString(StringDecoder.decode(new byte[]{},
                            new byte[]{}),"");
                    // When the key is absent, the alpha defaults to 142 of 255 for setImageAlpha,
                    // which is about 56% opaque (142 / 255 ≈ 0.557).
                    int opacity=json.optInt(StringDecoder.decode(new byte[]{}, new byte[]{}),142);
                    ImageView adIv=helper.getView(R.id.adIv);
                    // 设置透明度
                    adIv.setImageAlpha(opacity);
                    // URLs that contain the decoded marker are passed through
                    // ImageLoader.getGlideUrl before loading. Other URLs are given to Glide as
                    // plain strings.
                    if (imgUrl.contains(StringDecoder.decode(new byte[]{}, new byte[]{}))){
                        Glide.with(APP.context).load(ImageLoader.getGlideUrl(imgUrl)).into(adIv);
                    }else{
                        Glide.with(APP.context).load(imgUrl).into(adIv);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
        }
    }
}

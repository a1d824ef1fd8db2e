package app.core.base.feature.parse.shortvideo.platform;

import app.StringDecoder;

import androidx.fragment.app.DialogFragment;

import com.cyrovia.md5.app.parse.shortvideo.plat.DyFragment;
import com.cyrovia.md5.app.parse.shortvideo.plat.HuoShanFragment;
import com.cyrovia.md5.app.parse.shortvideo.plat.KsFragment;
import com.cyrovia.md5.app.parse.shortvideo.plat.TikFragment;
import com.cyrovia.md5.app.parse.shortvideo.plat.XgFragment;

public class VideoFragmentFactory {
    public static DialogFragment createFragment(String url) {
        if (url.contains(StringDecoder.decode(new byte[]{}, new byte[]{}))) {
            return HuoShanFragment.newInstance(url);
        } else if (url.contains(StringDecoder.decode(new byte[]{}, new byte[]{}))) {
            return DyFragment.newInstance(url);
        } else if (url.contains(StringDecoder.decode(new byte[]{}, new byte[]{}))
                ||
                url.contains(StringDecoder.decode(new byte[]{}, new byte[]{}))) {
            return KsFragment.newInstance(url);
        } else if (url.contains(StringDecoder.decode(new byte[]{}, new byte[]{}))) {
            return XgFragment.newInstance(url);
        } else if (url.contains(StringDecoder.decode(new byte[]{}, new byte[]{}))) {
            return TikFragment.newInstance(url);
        } else {
            return null;
        }
    }
}

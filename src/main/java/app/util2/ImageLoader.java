/*
 * Builds Glide URLs, adding request headers for URLs that match a given prefix and marker. It also
 * downloads an image into Glide's cache, blocking until the file is ready.
 */
package app.util2;

import app.StringDecoder;

import android.text.TextUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.LazyHeaders;
import com.bumptech.glide.request.target.Target;
import com.cyrovia.md5.APP;

import java.io.File;
import java.util.concurrent.Future;

/**
 * 图片下载
 */
public class ImageLoader {

    public static GlideUrl getGlideUrl(String url) {
        if(TextUtils.isEmpty(url)) return null;

        // Only URLs that both start with the prefix and contain the marker get the three extra
        // headers; the first header carries the full URL itself as its value.
        if (url.startsWith(StringDecoder.decode(new byte[]{}, new byte[]{}))
            && url.contains(StringDecoder.decode(new byte[]{}, new byte[]{}))) {
            return new GlideUrl(url, new LazyHeaders.Builder()
                .addHeader(StringDecoder.decode(new byte[]{}, new byte[]{}), url)
                .addHeader(StringDecoder.decode(new byte[]{}, new byte[]{}),
                StringDecoder.decode(new byte[]{}, new byte[]{}))
                .addHeader(StringDecoder.decode(new byte[]{}, new byte[]{}),
                StringDecoder.decode(new byte[]{}, new byte[]{}))
                .build());
        }
        return new GlideUrl(url);
    }

    public static File loadFile(String url) {
        try {
            Future future;
            if (url.contains(StringDecoder.decode(new byte[]{}, new byte[]{}))) {
                GlideUrl glideUrl = getGlideUrl(url);
                // Both branches request the original size, so Glide stores the source file without
                // resizing.
                future = Glide.with(APP.context).downloadOnly().load(glideUrl).submit(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL);
            } else {
                future = Glide.with(APP.context).downloadOnly().load
                (url).submit(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL);
            }

            // get blocks the calling thread until the download finishes; any failure, including
            // interruption, returns null.
            return (File) future.get();


        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }
}

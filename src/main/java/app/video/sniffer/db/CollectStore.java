/*
 * A UrlStore kept in its own file, xt_collect.db, table collect.
 */
package app.video.sniffer.db;

import android.content.Context;

/**
 * 浏览器Collect记录
 */
public class CollectStore extends UrlStore {

    public CollectStore(Context context) {
        super(context, "xt_collect.db", "collect");
    }
}

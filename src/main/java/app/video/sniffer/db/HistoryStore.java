/*
 * A UrlStore kept in its own file, xt_history.db, table history.
 */
package app.video.sniffer.db;

import android.content.Context;

/**
 * 浏览器History记录
 */
public class HistoryStore extends UrlStore {

    public HistoryStore(Context context) {
        super(context, "xt_history.db", "history");
    }
}

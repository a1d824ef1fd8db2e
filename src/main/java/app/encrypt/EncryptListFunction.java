/*
 * Rx mapping function that casts each item to a CacheRecord, passes it to
 * EncryptListActivity.restoreFile for its side effect, and returns the same record unchanged.
 */
package app.encrypt;

import app.cache.store.model.CacheRecord;

import io.reactivex.functions.Function;

import com.cyrovia.md5.app.EncryptListActivity;

public final class EncryptListFunction implements Function {
    public static final EncryptListFunction INSTANCE = new EncryptListFunction();

    @Override
    public final Object apply(Object o) throws Exception {
        CacheRecord realmResults = (CacheRecord) o;
        EncryptListActivity.restoreFile(realmResults);
        return realmResults;
    }
}

/*
 * Does the same for raw lists: the singleton applies ScanVideoFragment.sortNewestFirstList and
 * passes the same list on.
 */
package app.scan;

import io.reactivex.functions.Function;

import com.cyrovia.md5.fragment.ScanVideoFragment;

import java.util.List;

public final class ScanPageCallback implements Function<List, List> {

    public static final ScanPageCallback INSTANCE = new ScanPageCallback();

    @Override
    public final List apply(List obj) throws Exception {
        List newFiles = (List) obj;
        // Uses the raw List type, so element types are not checked here.
        ScanVideoFragment.sortNewestFirstList(newFiles);
        return newFiles;
    }
}

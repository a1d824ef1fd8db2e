/*
 * Shared, stateless RxJava function that passes an emitted file list to
 * ScanVideoFragment.sortNewestFirst and re-emits the same list object.
 */
package app.scan;

import io.reactivex.functions.Function;

import com.cyrovia.md5.fragment.ScanVideoFragment;

import java.util.List;

public final class ScanListCallback implements Function<List<java.io.File>, List<java.io.File>> {

    public static final ScanListCallback INSTANCE = new ScanListCallback();

    @Override
    public final List<java.io.File> apply(List<java.io.File> obj) throws Exception {
        List videoFileListWithSize = (List) obj;
        // The same reference is returned, so whatever order sortNewestFirst leaves in it is what
        // goes downstream.
        ScanVideoFragment.sortNewestFirst(videoFileListWithSize);
        return videoFileListWithSize;
    }
}

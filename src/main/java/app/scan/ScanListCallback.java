package app.scan;

import io.reactivex.functions.Function;

import com.cyrovia.md5.fragment.ScanVideoFragment;

import java.util.List;

public final class ScanListCallback implements Function {

    public static final ScanListCallback INSTANCE = new ScanListCallback();

    @Override
    public final Object apply(Object obj) throws Exception {
        List videoFileListWithSize = (List) obj;
        ScanVideoFragment.sortNewestFirst(videoFileListWithSize);
        return videoFileListWithSize;
    }
}

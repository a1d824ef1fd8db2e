package app.scan;

import b.a.u.g_2;

import com.cyrovia.md5.fragment.ScanVideoFragment;

import java.util.List;

public final class ScanListCallback implements g_2 {

    public static final ScanListCallback INSTANCE = new ScanListCallback();

    @Override
    public final Object apply(Object obj) throws Exception {
        List videoFileListWithSize = (List) obj;
        ScanVideoFragment.sortNewestFirst(videoFileListWithSize);
        return videoFileListWithSize;
    }
}

package app.scan;

import b.a.u.g_2;

import com.cyrovia.md5.fragment.ScanVideoFragment;

import java.util.List;

public final class ScanPageCallback implements g_2 {

    public static final ScanPageCallback INSTANCE = new ScanPageCallback();

    @Override
    public final Object apply(Object obj) throws Exception {
        List newFiles = (List) obj;
        ScanVideoFragment.sortNewestFirstList(newFiles);
        return newFiles;
    }
}

package app.core.base.feature.scan;

import io.reactivex.functions.Function;

import com.cyrovia.md5.app.see_get.LowScanFragment;

import java.util.List;

public final class LowScanListB implements Function {
    public static final LowScanListB instance
            = new LowScanListB();

    @Override
    public final Object apply(Object item) throws Exception {
        List fileInfos = (List) item;
        LowScanFragment.sortNewestFirst(fileInfos);
        return fileInfos;
    }
}

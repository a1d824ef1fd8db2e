package app.core.base.feature.scan;

import io.reactivex.functions.Function;

import com.cyrovia.md5.app.see_get.LowScanFragment;

import java.util.List;

public final class LowScanListQ implements Function {
    public static final LowScanListQ instance
            = new LowScanListQ();

    @Override
    public final Object apply(Object item) throws Exception {
        List fileInfos = (List) item;
        LowScanFragment.sortNewestFirstSafe(fileInfos);
        return fileInfos;
    }
}

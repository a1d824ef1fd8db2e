package app.core.base.feature.scan.root;

import io.reactivex.functions.Function;

import com.cyrovia.md5.app.see_get.root.RootScanFragment;

import java.util.List;

public final class RootScanListP implements Function {
    public static final RootScanListP instance
            = new RootScanListP();

    @Override
    public final Object apply(Object item) throws Exception {
        List fileInfos = (List) item;
        RootScanFragment.sortByLastModifiedDesc(fileInfos);
        return fileInfos;
    }
}

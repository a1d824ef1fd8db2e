package app.core.base.feature.scan.root;

import io.reactivex.functions.Function;

import com.cyrovia.md5.app.see_get.root.RootScanFragment;

import java.util.List;

public final class RootScanListB implements Function {
    public static final RootScanListB instance
            = new RootScanListB();

    @Override
    public final Object apply(Object item) throws Exception {
        List fileInfos = (List) item;
        RootScanFragment.sortByLastModified(fileInfos);
        return fileInfos;
    }
}

package app.core.base.feature.scan.root;

import b.a.u.g_2;

import com.cyrovia.md5.app.see_get.root.RootScanFragment;

import java.util.List;

public final class RootScanListP implements g_2 {
    public static final RootScanListP instance
            = new RootScanListP();

    @Override
    public final Object apply(Object item) throws Exception {
        List fileInfos = (List) item;
        RootScanFragment.sortByLastModifiedDesc(fileInfos);
        return fileInfos;
    }
}

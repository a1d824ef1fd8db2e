package app.core.base.feature.editor;

import android.os.Bundle;

import io.reactivex.functions.Function;

import com.cyrovia.md5.app.videoeditor.AvSplitActivity;

public final class AvSplitBundleConsumer implements Function<Bundle, Bundle> {
    public final AvSplitActivity activity;
    public final String path;

    public AvSplitBundleConsumer(AvSplitActivity activity, String path) {
        this.activity = activity;
        this.path = path;
    }

    @Override
    public final Bundle apply(Bundle item) {
        Bundle bundle = (Bundle) item;
        activity.splitSafely(path, bundle);
        return bundle;
    }
}

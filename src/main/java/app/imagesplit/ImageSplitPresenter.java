/*
 * Runs the image split on the model and binds the subscription to the view's lifecycle. On a
 * non-empty result it shows a message and passes the new files to the media scanner so other apps
 * can find them.
 */
package app.imagesplit;

import app.mvp.BasePresenter;
import app.network.BaseObserver;
import app.StringDecoder;

import android.media.MediaScannerConnection;

import app.lifecycle.RxLifecycleUtils;
import com.cyrovia.md5.APP;

import java.util.List;

public class ImageSplitPresenter extends BasePresenter<ImageSplitService, ImageSplitView> {

    public static final String SCAN_DIR = StringDecoder.decode(new byte[]{}, new byte[]{});

    @Override
    public ImageSplitService createModel() {
        return new ImageSplitModelImpl();
    }

    public void splitAndScan(String inputPath, int count, int sliceRow) {
        this.getModel().splitImage(inputPath, count, sliceRow)
                .compose(RxLifecycleUtils.lifecycleTransformer(this.getLifecycleView()))
                .subscribe(new BaseObserver<List<String>>(this.getView()) {
                    @Override
                    public void showError(String code, String msg, boolean isNetError) {
                        ImageSplitPresenter.this.getView().showMsg(code, msg);
                    }

                    @Override
                    public void onSuccess(List<String> value) {
                        // The model reports split failures as an empty list rather than as an
                        // error, so such a result shows nothing here; showError only sees errors
                        // raised outside the split itself.
                        if (value != null && value.size() > 0) {
                            ImageSplitPresenter.this.getView().showMsg("", StringDecoder.decode(new byte[]{}, new byte[]{}));
                            MediaScannerConnection.scanFile(APP.context, value.toArray(new String[value.size()]),
                                    null, null);
                        }
                    }
                });
    }
}

/*
 * Marker view for the image split screen; adds nothing to MvpView.
 */
package app.imagesplit;

import app.mvp.MvpView;

public interface ImageSplitView extends MvpView {
}

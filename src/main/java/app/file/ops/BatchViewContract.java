/*
 * View callbacks the presenter calls to show a read or changed hash, batch totals, a prepared file
 * list with mode and summary, and button refreshes.
 */
package app.file.ops;

import app.mvp.MvpView;

import java.io.File;

public interface BatchViewContract extends MvpView {
    void showGetMd5(String md5);

    void showModifyMd5(String md5);

    void showBatchRs(int total, int success, int fail);

    void refreshBtnStatus();

    void showBatchDg(File[] files, int mode, String summary);
}

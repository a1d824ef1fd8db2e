package app.mvp;

/**
 * View 接口
 *
 */
public interface MvpView {
    /**
     * 展示错误信息
     *
     * @param errorCode 错误码
     * @param errorMsg 错误信息
     */
    void showMsg(String errorCode, String errorMsg);

    /**
     * 展示加载框
     */
    void showLoading();

    /**
     * 隐藏加载框
     */
    void hideLoading();
}

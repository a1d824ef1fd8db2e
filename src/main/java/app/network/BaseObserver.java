package app.network;

import app.mvp.MvpView;
import app.util2.UiUtils;
import app.StringDecoder;

import android.accounts.NetworkErrorException;
import android.text.TextUtils;
import android.util.Log;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import com.qunxun.baselib.app.BaseApplication;
import com.qunxun.baselib.net.ServerException;

import java.net.ConnectException;
import java.net.UnknownHostException;
import java.util.concurrent.TimeoutException;

import retrofit2.HttpException;

public abstract class BaseObserver<T> implements Observer<T> {
    /**
     * TAG
     */
    public final static String logTag = StringDecoder.decode(new byte[]{}, new byte[]{});

    /**
     * 关联的View
     */
    public MvpView view;
    /**
     * 显示界面加载框的标记
     */
    public boolean showLoadingFlag = true;

    public BaseObserver(MvpView view) {
        this.view = view;
    }

    public BaseObserver(MvpView view, boolean showLoadingFlag) {
        this.view = view;
        this.showLoadingFlag = showLoadingFlag;
    }

    @Override
    public void onSubscribe(Disposable d) {
        if (showLoadingFlag) {
            showLoadingIfNeeded();
        }
    }

    @Override
    public void onNext(T t) {
        if (showLoadingFlag) {
            showLoadingIfNeeded();
        }
        if (t != null) {
            onSuccess(t);
            return;
        }
        showError(StringDecoder.decode(new byte[]{}, new byte[]{}), "", false);
    }

    @Override
    public void onError(Throwable e) {
        Log.e(logTag, StringDecoder.decode(new byte[]{}, new byte[]{}) + e.getMessage());
        e.printStackTrace();

        if (showLoadingFlag) {
            hideLoadingIfNeeded();
        }
        if (e instanceof ConnectException || e instanceof TimeoutException || e instanceof HttpException
                || e instanceof NetworkErrorException || e instanceof UnknownHostException) {
            showError("", ServerException.handleException(e).getMessage(), true);
        } else {
            showError("", ServerException.handleException(e).getMessage(), false);
        }
    }

    @Override
    public void onComplete() {
        if (showLoadingFlag) {
            hideLoadingIfNeeded();
        }
    }

    /**
     * 请求成功回调
     *
     * @param data 成功返回数据
     */
    public abstract void onSuccess(T data);

    /**
     * 展示错误信息
     *
     * @param errorCode 错误码
     * @param errorMsg 错误信息
     */
    public void showError(String errorCode, String errorMsg, boolean isNetError) {
        if (!TextUtils.isEmpty(errorMsg)) {
            UiUtils.showToast(BaseApplication.mContext, errorMsg);
        }
    }

    /**
     * 展示加载框
     */
    public final void showLoadingIfNeeded() {
        if (view != null) {
            view.showLoading();
        }
    }

    /**
     * 隐藏加载框
     */
    public final void hideLoadingIfNeeded() {
        if (view != null) {
            view.hideLoading();
        }
    }
}

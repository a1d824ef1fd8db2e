/*
 * Adds a presenter and the MvpView callbacks to BaseActivity: it shows error messages as toasts,
 * routes loading state to LoadingDialog, and runs the hooks with initView before initData.
 */
package com.qunxun.baselib.base;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import app.mvp.BasePresenter;
import app.mvp.MvpView;
import app.util2.LoadingDialog;

/**
 * {@link BaseActivity} with a presenter: {@link #createPresenter()} is called and the presenter attached to this
 * view before the hooks run (handleIntent, initView, initData, initListener), and detached when the screen is
 * destroyed.
 */
public abstract class BaseMvpActivity<P extends BasePresenter> extends BaseActivity implements MvpView {

    public P presenter;

    public P createPresenter() {
        return null;
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        // Created and attached before super.onCreate, because that call runs the hooks, which may
        // already use the presenter.
        presenter = createPresenter();
        if (presenter != null) {
            presenter.attachView(this);
        }
        super.onCreate(savedInstanceState);
    }

    /** Its subclasses bind their views in initView and fill them in initData. */
    @Override
    protected void runHooks() {
        handleIntent(getIntent());
        initView();
        initData();
        initListener();
    }

    @Override
    public void showMsg(String errorCode, String errorMsg) {
        // Empty messages are not shown; the error code is not used here.
        if (!TextUtils.isEmpty(errorMsg)) {
            Toast.makeText(this, errorMsg, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void showLoading() {
        LoadingDialog.showLoading(this);
    }

    @Override
    public void hideLoading() {
        LoadingDialog.dismissDialog();
    }

    @Override
    protected void onDestroy() {
        if (presenter != null) {
            // Detached before super.onDestroy unregisters this activity from EventBus.
            presenter.detachView();
        }
        super.onDestroy();
    }
}

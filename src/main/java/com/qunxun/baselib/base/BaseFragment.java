/*
 * Runs the fragment view lifecycle for MVP screens: onCreateView inflates the layout into
 * mRootView, onViewCreated creates and attaches the presenter and optionally registers with
 * EventBus before the hooks run, and onDestroyView undoes both. The MvpView callbacks show error
 * messages as short toasts and route the loading state to LoadingDialog.
 */
package com.qunxun.baselib.base;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.mvp.BasePresenter;
import app.mvp.MvpView;
import app.util2.LoadingDialog;

import com.trello.rxlifecycle3.components.support.RxFragment;

import org.greenrobot.eventbus.EventBus;

/**
 * Fragment base of the app's base library: inflates {@link #getLayoutId()} into {@link #mRootView}, attaches the
 * presenter of {@link #createPresenter()}, registers with EventBus when {@link #useEventBus()} says so, then runs
 * the hooks in this order: initView, initData, initListener.
 */
public abstract class BaseFragment<P extends BasePresenter> extends RxFragment implements MvpView {

    public final String TAG = getClass().getSimpleName();
    public View mRootView;
    public P mPresenter;

    public abstract int getLayoutId();

    public P createPresenter() {
        return null;
    }

    public void initData() {
    }

    public void initView() {
    }

    public void initListener() {
    }

    public boolean useEventBus() {
        return false;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        mRootView = inflater.inflate(getLayoutId(), container, false);
        return mRootView;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Created on every onViewCreated, so a fragment that comes back from the back stack gets a
        // fresh presenter attached to the same fragment.
        mPresenter = createPresenter();
        if (mPresenter != null) {
            // Attached before the hooks, so initView and initData can already call the presenter.
            mPresenter.attachView(this);
        }
        if (useEventBus() && !EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        initView();
        initData();
        initListener();
    }

    public void startActivity(Class<?> cls) {
        startActivity(cls, null);
    }

    public void startActivity(Class<?> cls, Bundle bundle) {
        Intent intent = new Intent(getActivity(), cls);
        if (bundle != null) intent.putExtras(bundle);
        startActivity(intent);
    }

    public void startActivityForResult(Class<?> cls, int requestCode) {
        startActivityForResult(cls, null, requestCode);
    }

    public void startActivityForResult(Class<?> cls, Bundle bundle, int requestCode) {
        Intent intent = new Intent(getActivity(), cls);
        if (bundle != null) intent.putExtras(bundle);
        startActivityForResult(intent, requestCode);
    }

    @Override
    public void showMsg(String errorCode, String errorMsg) {
        // Empty messages are dropped, and so is any message while the fragment has no activity.
        if (!TextUtils.isEmpty(errorMsg) && getActivity() != null) {
            Toast.makeText(getActivity(), errorMsg, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void showLoading() {
        LoadingDialog.showLoading(getActivity());
    }

    @Override
    public void hideLoading() {
        LoadingDialog.dismissDialog();
    }

    @Override
    public void onDestroyView() {
        // Undone in onDestroyView rather than onDestroy, pairing it with the registration and
        // attach done in onViewCreated.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        if (mPresenter != null) {
            mPresenter.detachView();
        }
        super.onDestroyView();
    }
}

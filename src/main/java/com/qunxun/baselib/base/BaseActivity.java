/*
 * Gives screens a fixed onCreate sequence: the optional full-screen flag, the layout from
 * getLayoutId, optional EventBus registration, then runHooks, which subclasses may reorder. It
 * also adds title and back-arrow handling, plus start helpers that put an optional Bundle into the
 * Intent; onDestroy unregisters from EventBus whenever this instance is registered.
 */
package com.qunxun.baselib.base;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.WindowManager;

import androidx.appcompat.app.ActionBar;

import com.trello.rxlifecycle3.components.support.RxAppCompatActivity;

import org.greenrobot.eventbus.EventBus;

/**
 * Activity base of the app's base library. onCreate sets the content layout, registers with EventBus when
 * {@link #useEventBus()} says so, then runs the hooks ({@link #runHooks()}).
 */
public abstract class BaseActivity extends RxAppCompatActivity {

    public final String TAG = getClass().getSimpleName();

    public abstract int getLayoutId();

    public void handleIntent(Intent intent) {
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

    public boolean isFullScreen() {
        return false;
    }

    /** Whether the action bar shows the back arrow that closes the screen. */
    public boolean isOptionEnabled() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (isFullScreen()) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        setContentView(getLayoutId());
        // EventBus throws when the same subscriber registers twice, and also when its class has no
        // @Subscribe methods, so only subclasses with such methods should return true from
        // useEventBus.
        if (useEventBus() && !EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        runHooks();
    }

    /** The setup hooks, in the order the subclasses of this base need: their initData binds the views initView fills. */
    protected void runHooks() {
        // handleIntent runs first so the other hooks can use what it reads from the Intent.
        handleIntent(getIntent());
        initData();
        initView();
        initListener();
    }

    public void initTitle(String title) {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar == null) return;
        actionBar.setTitle(title);
        // Pairs with onOptionsItemSelected: the arrow is shown and handled only when
        // isOptionEnabled is true; without an action bar, not even the title is set.
        actionBar.setDisplayHomeAsUpEnabled(isOptionEnabled());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home && isOptionEnabled()) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public void startActivity(Class<?> cls) {
        startActivity(cls, null);
    }

    public void startActivity(Class<?> cls, Bundle bundle) {
        Intent intent = new Intent(this, cls);
        if (bundle != null) intent.putExtras(bundle);
        startActivity(intent);
    }

    public void startActivityForResult(Class<?> cls, int requestCode) {
        startActivityForResult(cls, null, requestCode);
    }

    public void startActivityForResult(Class<?> cls, Bundle bundle, int requestCode) {
        Intent intent = new Intent(this, cls);
        if (bundle != null) intent.putExtras(bundle);
        startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onDestroy() {
        // Checked regardless of useEventBus, so a subclass that registered itself elsewhere is
        // also unregistered.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
    }
}

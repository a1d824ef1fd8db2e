/*
 * Lets the user paste or type a share link, keeps a 1080p checkbox in step with a stored
 * preference, and on the parse button sends the link to one of two batch result screens.
 * onParseClick runs a fixed chain of gates and stops at the first one that fails: VIP status,
 * non-empty trimmed input, cleanup of text with CJK characters or spaces, a required prefix, and
 * the home navigation's last tab. A link matching the first substring goes straight to
 * BatchRsKsActivity. A link matching the second is first resolved through its redirect inside an
 * Rx Observable, and one extracted piece of it then opens BatchRsDyActivity. initView must bind
 * the views before initListener uses the checkbox and the input field.
 */
package com.cyrovia.md5.app.parse.shortvideo.frag;

import app.StringDecoder;
import app.ads.AdManager;
import app.lifecycle.RxLifecycleUtils;
import app.mvp.BasePresenter;
import app.util2.CjkUtils;
import app.util2.HttpUtils;
import app.util2.UiUtils;
import app.vip.VipTrialManager;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;

import io.reactivex.Observable;

import com.google.android.material.navigation.NavigationBarView;
import com.qunxun.baselib.base.BaseFragment;
import com.qunxun.baselib.utils.SPUtil;
import com.cyrovia.md5.app.home.HomeActivity;
import com.cyrovia.md5.app.home.ui.home.HomeFragment;
import com.cyrovia.md5.app.parse.shortvideo.BatchRsDyActivity;
import com.cyrovia.md5.app.parse.shortvideo.BatchRsKsActivity;
import com.szn.xmt.R;
import com.umeng.analytics.MobclickAgent;

public class BatchParseFragment extends BaseFragment {
    public EditText urlInput;
    public CheckBox hd1080pCheck;
    /**
     * Holds the cleaned link; the Rx lambda in onParseClick reads this field when it runs later.
     */
    public String url;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_batch_parse;
    }

    @Override
    public BasePresenter createPresenter() {
        return null;
    }

    @Override
    public void initView() {
        urlInput = mRootView.findViewById(R.id.batchEt);
        hd1080pCheck = mRootView.findViewById(R.id.is1080pCb);
        ViewGroup bannerContainer = mRootView.findViewById(R.id.bannerLl);
        new AdManager(getActivity())
                .showImageAd(bannerContainer, StringDecoder.decode(new byte[]{}, new byte[]{}));
    }

    @Override
    public void initData() {

    }

    @Override
    public boolean useEventBus() {
        return false;
    }

    @Override
    public void initListener() {
        mRootView.findViewById(R.id.batchPasteBtn).setOnClickListener(v ->
                SingleParseFragment.pasteFromClipboard(urlInput));
        mRootView.findViewById(R.id.batchParse2Btn).setOnClickListener(v -> onParseClick(v));
        // The checkbox is restored from the stored flag, false when none is saved, before its
        // listener is attached, so this restore does not write the value straight back.
        boolean isHd1080p = (boolean) SPUtil.get(StringDecoder.decode(new byte[]{}, new byte[]{}), false);
        hd1080pCheck.setChecked(isHd1080p);
        hd1080pCheck.setOnCheckedChangeListener((buttonView, checked) ->
                SPUtil.put(
                        StringDecoder.decode(new byte[]{}, new byte[]{}), checked));
    }

    public final void onParseClick(View view) {
        VipTrialManager manager = new VipTrialManager();
        if (!manager.isVip()) {
            HomeFragment.showVipDialog(getActivity());
            return;
        }
        url = urlInput.getText().toString().trim();
        if (TextUtils.isEmpty(url)) {
            UiUtils.showShortToast(StringDecoder.decode(new byte[]{}, new byte[]{}));
            return;
        }
        // Input holding CJK characters or a space is replaced by the first match that
        // CjkUtils.extractFirstMatch finds in it, and the prefix check below then runs on that
        // result.
        if (CjkUtils.containsCjk(url) || url.contains(" ")) {
            url = CjkUtils.extractFirstMatch(url);
        }
        if (!url.startsWith(StringDecoder.decode(new byte[]{}, new byte[]{}))) {
            UiUtils.showShortToast(StringDecoder.decode(new byte[]{}, new byte[]{}));
            return;
        }

        // Parsing only goes on while the last navigation tab is the notifications tab
        NavigationBarView navView = HomeActivity.navView;
        // When HomeActivity.navView is null the tab check is skipped and parsing goes on.
        if (null != navView) {
            Menu menu = navView.getMenu();
            int navSize = menu.size();
            MenuItem menuItem = menu.getItem(navSize - 1);
            if (menuItem.getItemId() != R.id.navigation_notifications) {
                return;
            }
        }
        // The analytics event is logged only once every gate above has passed.
        MobclickAgent.onEvent(getActivity(), StringDecoder.decode(new byte[]{}, new byte[]{}));
        // Only batchParse2Btn is handled; it is the one view that initListener wires to this
        // method.
        switch (view.getId()) {
            case R.id.batchParse2Btn:
                // The first substring is tested first, so a link holding both substrings goes to
                // BatchRsKsActivity.
                if (url.contains(StringDecoder.decode(new byte[]{}, new byte[]{}))) {
                    Bundle b = new Bundle();
                    b.putString(StringDecoder.decode(new byte[]{}, new byte[]{}), url);
                    startActivity(BatchRsKsActivity.class, b);
                } else if (url.contains(StringDecoder.decode(new byte[]{}, new byte[]{}))) {
                    Observable.<String>create(e -> {
                        String url2 = HttpUtils.resolveRedirect(url);
                        // The redirected URL is cut at the first occurrence of one decoded marker,
                        // and part keeps what follows the last occurrence of another decoded
                        // string in that prefix; the emitted value is a decoded prefix plus part.
                        // Any exception here, from the redirect lookup or a substring call,
                        // reaches the error handler, which shows its message as a long toast.
                        String url_1 = url2.substring(0, url2.indexOf(StringDecoder.decode(new byte[]{}, new byte[]{})));
                        String part = url_1.substring(url_1.lastIndexOf(StringDecoder.decode(new byte[]{}, new byte[]{})) + 1);
                        e.onNext(StringDecoder.decode(new byte[]{}, new byte[]{}) + part);
                        e.onComplete();
                    })
                            .compose(RxLifecycleUtils.lifecycleTransformer(this))
                            .subscribe(s -> {
                                Bundle b = new Bundle();
                                b.putString(StringDecoder.decode(new byte[]{}, new byte[]{}), s);
                                startActivity(BatchRsDyActivity.class, b);
                            }, throwable -> UiUtils.showLongToast(throwable.getMessage()));
                } else {
                    // A link matching neither substring gets a toast and no screen opens.
                    UiUtils.showLongToast(StringDecoder.decode(new byte[]{}, new byte[]{}));
                    return;
                }
                break;
        }
    }


}

/*
 * Hosts a link-parsing screen. The user types or pastes a link, picks a type with the radio group,
 * and taps a button that opens the matching child dialog fragment with the cleaned link. Results
 * come back through the event bus: showParseRs hands a LabeledList to showParseResult, which opens
 * either a picture list activity or a custom result dialog, and open offers to share a
 * FileHolder's file. The parseType field is set by the radio listener and steers onClick,
 * showParseResult and parseVip. A separate path in parseVip checks membership or a remaining ad
 * count before opening a video dialog.
 */
package com.cyrovia.md5.app.parse;

import app.mvp.BasePresenter;
import app.StringDecoder;
import app.vip.VipTrialManager;
import app.video.parse.ParseDialogHelper;
import app.cache.result.FileHolder;
import app.cache.result.LabeledList;
import app.base.core.util.TextWatcherAdapter;
import app.util2.CjkUtils;
import app.util2.UiUtils;
import app.util2.UrlUtils;
import app.ads.AdManager;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;

import com.google.android.material.navigation.NavigationBarView;
import com.qunxun.baselib.base.BaseFragment;
import com.cyrovia.md5.APP;
import com.cyrovia.md5.app.buyvip.BuyVipActivity;
import com.cyrovia.md5.app.home.HomeActivity;
import com.cyrovia.md5.app.hxad.RewardVideoActivity;
import com.cyrovia.md5.fragment.ParseAudioFragment;
import com.cyrovia.md5.fragment.ParsePicFragment;
import com.cyrovia.md5.fragment.ParseVideoFragment;
import com.cyrovia.xigua.ParseXgFrag;
import com.szn.xmt.R;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ParseFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Set to the host activity in initView and used for toasts and analytics events.
     */
    public Context context;
    /**
     * The three view fields are looked up in initView and must be assigned before initListener
     * attaches listeners to them.
     */
    public EditText linkEditText;
    public Button vipParseButton;
    public RadioGroup radioGroup;
    /**
     * 解析类型：图集、音频、视频
     */
    public String parseType = StringDecoder.decode(new byte[]{}, new byte[]{});
    public static final String TAG = StringDecoder.decode(new byte[]{}, new byte[]{});
    /**
     * Cleared in onClick and parseVip once the link passes their prefix checks.
     */
    public ArrayList<String> resultUrls = new ArrayList<>();

    @Override
    public int getLayoutId() {
        return R.layout.fragment_parse;
    }

    @Override
    public void initData() {
        // When the host activity was started with a link extra, the link is put in the box and the
        // parse button is clicked in code, so onClick runs the same validation and dispatch as a
        // user tap. This relies on initListener having already attached the click listener.
        Intent i = getActivity().getIntent();
        String url = i.getStringExtra(StringDecoder.decode(new byte[]{}, new byte[]{}));
        if (url != null) {
            linkEditText.setText(url);
            mRootView.findViewById(R.id.parseBtn).performClick();
        }
    }

    /**
     * Delegates entirely to UrlUtils.isUrlPattern; the text watcher calls it on every edit.
     */
    public final boolean isValidUrl(String url) {
        return UrlUtils.isUrlPattern(url);
    }


    @Override
    public void initListener() {
        // The plain parse button routes to onClick through this fragment's OnClickListener, while
        // the VIP and paste buttons use method references.
        mRootView.findViewById(R.id.parseBtn).setOnClickListener(this);
        mRootView.findViewById(R.id.vipParseBtn).setOnClickListener(this::parseVip);
        mRootView.findViewById(R.id.pasteBtn).setOnClickListener(v -> pasteLink());
        // 监听输入框文本变化
        linkEditText.addTextChangedListener(new TextWatcherAdapter() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                super.onTextChanged(s, start, before, count);
                // Re-checked on each edit, so the VIP button is enabled only while the current box
                // text passes isValidUrl.
                if (isValidUrl(s.toString())) {
                    vipParseButton.setEnabled(true);
                } else {
                    vipParseButton.setEnabled(false);
                }
            }
        });
        radioGroup.setOnCheckedChangeListener(this::onParseTypeChanged);
    }

    /**
     * Keeps parseType and the VIP button's visibility in step with the radio choice, and only the
     * videoRb branch shows the button. Selecting videoRb makes it visible again even after
     * initView hid it for APP.isHuawei. An unknown checkedId leaves both unchanged.
     */
    private void onParseTypeChanged(RadioGroup group, int checkedId) {
        if (checkedId == R.id.picRb) {
            parseType = StringDecoder.decode(new byte[]{}, new byte[]{});
            vipParseButton.setVisibility(View.GONE);
        } else if (checkedId == R.id.audioRb) {
            parseType = StringDecoder.decode(new byte[]{}, new byte[]{});
            vipParseButton.setVisibility(View.GONE);
        } else if (checkedId == R.id.videoRb) {
            parseType = StringDecoder.decode(new byte[]{}, new byte[]{});
            vipParseButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public BasePresenter createPresenter() {
        return null;
    }

    @Override
    public void initView() {
        context = getActivity();
        linkEditText = mRootView.findViewById(R.id.linkEt);
        radioGroup = mRootView.findViewById(R.id.radioGroup);
        vipParseButton = mRootView.findViewById(R.id.vipParseBtn);
        // A banner ad is requested into bannerLl each time initView runs.
        loadBanner();
        if (APP.isHuawei) {
            vipParseButton.setVisibility(View.GONE);
        }
    }

    public final void loadBanner() {
        final ViewGroup bannerLl = mRootView.findViewById(R.id.bannerLl);
        // A new AdManager bound to the current activity is created on every call.
        AdManager adManager = new AdManager(getActivity());
        adManager.showBannerAd(bannerLl);
    }

    @Override
    public void onClick(View v) {
        // An empty or whitespace-only box only shows a toast.
        final String link = linkEditText.getText().toString().trim();
        if (TextUtils.isEmpty(link)) {
            UiUtils.showToast(context, StringDecoder.decode(new byte[]{}, new byte[]{}));
            return;
        }
        String tempLink = link; // 待处理的URL文本
        // 移除文本部分，只保留可能的URL
        if (CjkUtils.containsCjk(link) || link.contains(" ")) {
            tempLink = CjkUtils.extractFirstMatch(link);
        }
        // The raw or extracted text must start with a decoded prefix, or a short toast is shown
        // and nothing opens.
        if (!tempLink.startsWith(StringDecoder.decode(new byte[]{}, new byte[]{}))) {
            UiUtils.showShortToast(StringDecoder.decode(new byte[]{}, new byte[]{}));
            return;
        }
        resultUrls.clear();
        // When the home activity's static navView exists, parsing continues only if its last menu
        // item is navigation_notifications. A null navView skips this check.
        final NavigationBarView bottomNavigation = HomeActivity.navView;
        if (bottomNavigation != null) {
            final Menu menu = bottomNavigation.getMenu();
            if (menu.getItem(menu.size() - 1).getItemId() != R.id.navigation_notifications) {
                return;
            }
        }
        // The analytics event is logged before dispatch, so it counts attempts, not successful
        // parses.
        MobclickAgent.onEvent(context, StringDecoder.decode(new byte[]{}, new byte[]{}));
        // Dispatch by parseType. Each branch hands the cleaned link to a child dialog fragment,
        // and if parseType matches none of the three constants nothing is shown.
        if (parseType.equals(StringDecoder.decode(new byte[]{}, new byte[]{}))) { // 图集
            ParsePicFragment fragment = new ParsePicFragment();
            Bundle bundle = new Bundle();
            bundle.putString(StringDecoder.decode(new byte[]{}, new byte[]{}), tempLink);
            fragment.setArguments(bundle);
            fragment.show(getChildFragmentManager(), StringDecoder.decode(new byte[]{}, new byte[]{}));
        } else if (parseType.equals(StringDecoder.decode(new byte[]{}, new byte[]{}))) { // 音频
            ParseAudioFragment fragment = new ParseAudioFragment();
            Bundle bundle = new Bundle();
            bundle.putString(StringDecoder.decode(new byte[]{}, new byte[]{}), tempLink);
            fragment.setArguments(bundle);
            fragment.show(getChildFragmentManager(), StringDecoder.decode(new byte[]{}, new byte[]{}));
        } else if (parseType.equals(StringDecoder.decode(new byte[]{}, new byte[]{}))) { // 视频
            // Within the video branch, links containing a decoded marker go to ParseXgFrag with an
            // empty second argument, and all others go to ParseVideoFragment with null.
            if (tempLink.contains(StringDecoder.decode(new byte[]{}, new byte[]{}))) {
                ParseXgFrag.newInstance(tempLink, "").show(getChildFragmentManager(), StringDecoder.decode(new byte[]{}, new byte[]{}));
            } else {
                final ParseVideoFragment fragment = ParseVideoFragment.newInstance(tempLink, null);
                fragment.show(getChildFragmentManager(), StringDecoder.decode(new byte[]{}, new byte[]{}));
            }
        }
    }

    /**
     * Runs on the main thread for each FileHolder posted on the event bus. The dialog cannot be
     * dismissed by touching outside it. Its positive button shares the file, and its negative
     * button only closes the dialog.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void open(final FileHolder param) {
        new AlertDialog.Builder(getActivity())
                .setTitle(StringDecoder.decode(new byte[]{}, new byte[]{}))
                .setMessage(StringDecoder.decode(new byte[]{}, new byte[]{}))
                .setPositiveButton(StringDecoder.decode(new byte[]{}, new byte[]{}), (dialog, which) -> shareFile(param, dialog, which))
                .setNegativeButton(StringDecoder.decode(new byte[]{}, new byte[]{}), null).show()
                .setCanceledOnTouchOutside(false);

    }

    /**
     * Points the intent at the file through FileProvider, using an authority of the package name
     * plus a decoded suffix, and grants read permission so the chosen app can open the content
     * URI. FileProvider.getUriForFile throws IllegalArgumentException when the file is outside the
     * provider's configured paths.
     */
    private void shareFile(FileHolder param, DialogInterface dialog, int which) {
        final Intent share = new Intent(StringDecoder.decode(new byte[]{}, new byte[]{}));
        share.setData(FileProvider.getUriForFile(getActivity(), getActivity().getPackageName() + StringDecoder.decode(new byte[]{}, new byte[]{}), param.file));
        share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(Intent.createChooser(share, StringDecoder.decode(new byte[]{}, new byte[]{})));
    }

    public final void pasteLink() {
        final ClipboardManager clipboard = (ClipboardManager) getActivity()
                .getSystemService(StringDecoder.decode(new byte[]{}, new byte[]{}));
        try {
            // Reads the first clip item's text. A missing clip or null text throws, and the catch
            // below turns that into an error toast.
            String pasteText = clipboard.getPrimaryClip().getItemAt(0).getText().toString();
            String regex = StringDecoder.decode(new byte[]{}, new byte[]{});
            Pattern pattern = Pattern.compile(regex);
            Matcher matcher = pattern.matcher(pasteText);
            // When the decoded regex matches, only the first matched span is kept; otherwise the
            // whole clipboard text goes into the box. setText fires the text watcher, so the VIP
            // button state updates too.
            if (matcher.find()) {
                pasteText = matcher.group();
            }
            linkEditText.setText(pasteText);
        } catch (Exception e) {
            e.printStackTrace();
            UiUtils.showToast(getActivity(), StringDecoder.decode(new byte[]{}, new byte[]{}));
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void showParseRs(final LabeledList rs) {
        showParseResult(rs.items, rs.label);
    }

    /**
     * 显示解析结果fragment dialog
     */
    public final void showParseResult(ArrayList<String> urlList, String bgUrl) {
        // 图集
        if (parseType.equals(StringDecoder.decode(new byte[]{}, new byte[]{}))) {
            // When parseType equals a decoded constant, the list goes to PicFilterListActivity
            // without the empty or single-item checks below, with bgUrl under its own key.
            Bundle bundle = new Bundle();
            bundle.putString(StringDecoder.decode(new byte[]{}, new byte[]{}), bgUrl);
            bundle.putStringArrayList(StringDecoder.decode(new byte[]{}, new byte[]{}), urlList);
            startActivity(PicFilterListActivity.class, bundle);
            return;
        }
        // 其他
        if (urlList.size() == 0) {
            // For the other types, an empty list only shows a toast.
            UiUtils.showShortToast(StringDecoder.decode(new byte[]{}, new byte[]{}));
            return;
        }
        // A single result containing a decoded marker, or a bgUrl equal to a decoded constant, is
        // treated as a failed parse and stops with a toast.
        if (urlList.size() == 1 && (urlList.get(0).contains(StringDecoder.decode(new byte[]{}, new byte[]{})) || StringDecoder.decode(new byte[]{}, new byte[]{}).equals(bgUrl))) {
            UiUtils.showShortToast(StringDecoder.decode(new byte[]{}, new byte[]{}));
            return;
        }
        // Normalises bgUrl before it reaches the dialog. A null or empty value, or one containing
        // either decoded marker, is replaced with a decoded default.
        if (!TextUtils.isEmpty(bgUrl)) {
            if (bgUrl.contains(StringDecoder.decode(new byte[]{}, new byte[]{})) ||
                    bgUrl.contains(StringDecoder.decode(new byte[]{}, new byte[]{}))) {
                bgUrl = StringDecoder.decode(new byte[]{}, new byte[]{});
            }
        } else {
            bgUrl = StringDecoder.decode(new byte[]{}, new byte[]{});
        }
        // CustomFragmentDialog receives the list, the normalised bgUrl, and a boolean that is true
        // when parseType equals a decoded constant.
        CustomFragmentDialog dialog = new CustomFragmentDialog();
        Bundle bundle = new Bundle();
        bundle.putStringArrayList(StringDecoder.decode(new byte[]{}, new byte[]{}), urlList);
        bundle.putString(StringDecoder.decode(new byte[]{}, new byte[]{}), bgUrl);
        bundle.putBoolean(StringDecoder.decode(new byte[]{}, new byte[]{}), parseType.equals(StringDecoder.decode(new byte[]{}, new byte[]{})));
        dialog.setArguments(bundle);
        dialog.show(getChildFragmentManager(), StringDecoder.decode(new byte[]{}, new byte[]{}));
    }

    /**
     * Unlike onClick, this checks only that the raw trimmed text starts with a decoded prefix. It
     * does not extract a link from surrounding text or look at the bottom navigation.
     */
    public final void parseVip(View view) {
        final String link = linkEditText.getText().toString().trim();
        if (TextUtils.isEmpty(link)) {
            UiUtils.showShortToast(StringDecoder.decode(new byte[]{}, new byte[]{}));
            return;
        }
        if (!link.startsWith(StringDecoder.decode(new byte[]{}, new byte[]{}))) {
            UiUtils.showShortToast(StringDecoder.decode(new byte[]{}, new byte[]{}));
            return;
        }
        // Non-members need a count above zero from AdManager.getCount. At zero or below, a dialog
        // offers a reward video or a VIP purchase and parsing stops. Example: with count 1, a
        // non-member passes this check and the next block calls decrementCount.
        final int count = AdManager.getCount();
        if (!new VipTrialManager().isVip() && count <= 0) {
            new AlertDialog.Builder(getActivity())
                    .setTitle(StringDecoder.decode(new byte[]{}, new byte[]{}))
                    .setMessage(StringDecoder.decode(new byte[]{}, new byte[]{}))
                    .setNeutralButton(StringDecoder.decode(new byte[]{}, new byte[]{}), null)
                    .setNegativeButton(StringDecoder.decode(new byte[]{}, new byte[]{}), this::openRewardVideo)
                    .setPositiveButton(StringDecoder.decode(new byte[]{}, new byte[]{}), this::openBuyVip).show();
            return;
        }
        // Membership is checked again with a new VipTrialManager, and members never call
        // decrementCount.
        if (!new VipTrialManager().isVip()) {
            AdManager.decrementCount();
            UiUtils.showShortToast(StringDecoder.decode(new byte[]{}, new byte[]{}));
        }
        resultUrls.clear();
        MobclickAgent.onEvent(context, StringDecoder.decode(new byte[]{}, new byte[]{}));
        // ParseDialogHelper opens a video dialog only when parseType matches this decoded
        // constant. For any other value, the count was already decremented and the event logged,
        // but nothing opens.
        if (parseType.equals(StringDecoder.decode(new byte[]{}, new byte[]{}))) {
            new ParseDialogHelper().showVideoDialog(link, getChildFragmentManager());
        }
    }

    /**
     * Ignores the dialog and button index and just starts RewardVideoActivity.
     */
    private void openRewardVideo(DialogInterface dialog, int which) {
        startActivity(RewardVideoActivity.class);
    }

    /**
     * Ignores the dialog and button index and just starts BuyVipActivity.
     */
    private void openBuyVip(DialogInterface dialog, int which) {
        startActivity(BuyVipActivity.class);
    }

    @Override
    public boolean useEventBus() {
        return true;
    }
}

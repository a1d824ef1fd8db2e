/*
 * Collects a stream link and an output title, then hands them to DownM3u8Service as a download
 * job. initView fills both fields from the hosting activity's intent extras, and initListener
 * wires the parse and paste buttons plus two buttons that switch to the live or HTTP download
 * screens. onClick checks the link, derives a title when none is given, and appends a timestamp
 * when a file with that name already exists under PathUtils.getRootDir(). It then starts the
 * service, clears both fields and hides the keyboard.
 */
package com.cyrovia.md5.app.m3u8;

import app.StringDecoder;
import app.media.ffmpeg.PathUtils;
import app.util2.UiUtils;
import app.ads.AdManager;
import app.util2.CommonUtils;
import app.mvp.BasePresenter;

import android.content.ClipboardManager;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.qunxun.baselib.base.BaseFragment;
import com.cyrovia.md5.APP;
import com.cyrovia.md5.app.m3u8.live.LiveDownActivity;
import com.szn.xmt.R;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public class TaskFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Both fields are assigned in initView; pasteLink and onClick dereference them, so they rely
     * on initView having run first.
     */
    public EditText mLinkEt, mTitleEt;
    public final static String TAG = StringDecoder.decode(new byte[]{}, new byte[]{});

    @Override
    public int getLayoutId() {
        return R.layout.activity_m3u8_down;
    }

    @Override
    public BasePresenter createPresenter() {
        return null;
    }

    @Override
    public boolean useEventBus() {
        return false;
    }

    @Override
    public void initView() {
        mLinkEt = (EditText) mRootView.findViewById(R.id.linkEt);
        mTitleEt = (EditText) mRootView.findViewById(R.id.titleEt);
        Intent intent = getActivity().getIntent();
        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            String title = bundle.getString(StringDecoder.decode(new byte[]{}, new byte[]{}));
            String link = bundle.getString(StringDecoder.decode(new byte[]{}, new byte[]{}));
            if (!TextUtils.isEmpty(title)) {
                // The title loses every match of the decoded pattern before it is shown, while the
                // link is shown unchanged.
                title = title.replaceAll(StringDecoder.decode(new byte[]{}, new byte[]{}), "");
                mTitleEt.setText(title);
            }

            if (!TextUtils.isEmpty(link)) {
                mLinkEt.setText(link);
            }
        }
        AdManager adManager = new AdManager(getActivity());
        adManager.showBanner((ViewGroup) mRootView.findViewById(R.id.bannerLl));
    }

    @Override
    public void initData() {
        AdManager adManager = new AdManager(getActivity());
        adManager.showBanner((ViewGroup) mRootView.findViewById(R.id.bannerLl));
    }

    @Override
    public void initListener() {
        mRootView.findViewById(R.id.parseBtn).setOnClickListener(this);
        mRootView.findViewById(R.id.pasteBtn).setOnClickListener(view-> pasteLink());
        // Both screen switches finish the hosting activity, so going back from the new screen does
        // not return here.
        mRootView.findViewById(R.id.liveBtn).setOnClickListener(view->{startActivity(LiveDownActivity.class);getActivity().finish();});
        mRootView.findViewById(R.id.httpBtn).setOnClickListener(view->{startActivity(HttpDownActivity.class);getActivity().finish();});
    }

    //粘贴地址
    public final void pasteLink() {
        ClipboardManager clipboardManager = (ClipboardManager) getActivity().getSystemService(StringDecoder.decode(new byte[]{}, new byte[]{}));
        try {
            // A missing clip or a non-text item makes this chain throw; the catch below shows a
            // toast and leaves the link field as it was.
            String text = clipboardManager.getPrimaryClip().getItemAt(0).getText().toString();
            String pattern = StringDecoder.decode(new byte[]{}, new byte[]{});
            java.util.regex.Pattern p = java.util.regex.Pattern.compile(pattern);
            java.util.regex.Matcher m = p.matcher(text);
            // Only the first match is kept; with no match the whole clipboard text goes into the
            // field.
            boolean result = m.find();
            if (result) {
                text = m.group();
            }
            mLinkEt.setText(text);
        } catch (Exception e) {
            e.printStackTrace();
            UiUtils.showShortToast(StringDecoder.decode(new byte[]{}, new byte[]{}));
        }
    }

    @Override
    public void onClick(View view) {
        String url = mLinkEt.getText().toString().trim();
        String title = mTitleEt.getText().toString().replaceAll(StringDecoder.decode(new byte[]{}, new byte[]{}), "");
        if (TextUtils.isEmpty(url)) {
            UiUtils.showShortToast(StringDecoder.decode(new byte[]{}, new byte[]{}));
            return;
        } else if (!url.startsWith(StringDecoder.decode(new byte[]{}, new byte[]{})) && !new File(url).exists()) {
            UiUtils.showShortToast(StringDecoder.decode(new byte[]{}, new byte[]{}));
            return;
        }
        // A prefixed link that fails the decoded pattern only gets a long toast, and submission
        // still continues.
        if (url.startsWith(StringDecoder.decode(new byte[]{}, new byte[]{})) && !url.matches(StringDecoder.decode(new byte[]{}, new byte[]{}))) {
            UiUtils.showLongToast(StringDecoder.decode(new byte[]{}, new byte[]{}));
        }
        try {
            if (title.isEmpty()) {
                // If the separator is absent, indexOf gives -1 and the +1 turns it into
                // substring(0), so the whole link becomes the title.
                title = url.substring(url.indexOf(StringDecoder.decode(new byte[]{}, new byte[]{})) + 1);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        title = title.replaceAll(StringDecoder.decode(new byte[]{}, new byte[]{}), StringDecoder.decode(new byte[]{}, new byte[]{}));
        String filePath = PathUtils.getRootDir();
        // The existence check uses the title plus a decoded suffix in the root directory; on a
        // clash the timestamp keeps the new job's name distinct.
        File livingFile = new File(filePath, title + StringDecoder.decode(new byte[]{}, new byte[]{}));
        SimpleDateFormat df = new SimpleDateFormat(StringDecoder.decode(new byte[]{}, new byte[]{}));
        if (livingFile.exists()) {
            title = title + StringDecoder.decode(new byte[]{}, new byte[]{}) + df.format(new Date(System.currentTimeMillis()));
            UiUtils.showShortToast(StringDecoder.decode(new byte[]{}, new byte[]{}));
        }
        MobclickAgent.onEvent(APP.context, StringDecoder.decode(new byte[]{}, new byte[]{}));
        Intent intent = new Intent(getActivity(), DownM3u8Service.class);
        intent.putExtra(StringDecoder.decode(new byte[]{}, new byte[]{}), url);
        intent.putExtra(StringDecoder.decode(new byte[]{}, new byte[]{}), title);
        intent.putExtra(StringDecoder.decode(new byte[]{}, new byte[]{}), "");
        // From Android O on, a background start must go through startForegroundService, and the
        // service is then required to call startForeground promptly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            getActivity().startForegroundService(intent);
        } else {
            getActivity().startService(intent);
        }
        // Clearing the fields means a second tap hits the empty-link toast instead of queuing the
        // same job again.
        mLinkEt.setText("");
        mTitleEt.setText("");
        CommonUtils.hideKeyboard(getActivity());
    }
}

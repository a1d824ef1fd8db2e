/*
 * Fragment where a link to a live room is pasted and sent to a parser. The paste button takes the
 * first clipboard item, keeps the first match of a decoded URL pattern and places it in the input.
 * The parse button cleans the text and, depending on which decoded marker it contains, shows
 * ParseKsLiveFrag, ParseDyLiveFrag or the general ParseLiveFragment as a child dialog. Results
 * return as ParseLiveEvent on EventBus, and open forwards them to FrameActivity. A banner ad fills
 * bannerLl when the view is built.
 */
package com.cyrovia.md5.app.live;

import app.mvp.BasePresenter;
import app.StringDecoder;
import app.util2.CjkUtils;
import app.util2.UiUtils;
import app.ads.AdManager;

import android.content.ClipboardManager;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.qunxun.baselib.base.BaseFragment;
import com.cyrovia.md5.app.FrameActivity;
import com.cyrovia.md5.app.m3u8.event.ParseLiveEvent;
import com.cyrovia.md5.fragment.ParseLiveFragment;
import com.cyrovia.md5.model.dao.entity.SimpleEntity;
import com.szn.xmt.R;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class LiveRoomFragment extends BaseFragment {
    /**
     * Argument key read in onCreate to fill initialLink.
     */
    public static final String ARG_URL_KEY = StringDecoder.decode(new byte[]{}, new byte[]{});
    public EditText linkInput;
    public String initialLink;

    @Override
    public BasePresenter createPresenter() {
        return null;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_live_room;
    }

    @Override
    public boolean useEventBus() {
        return true;
    }

    @Override
    public void initView() {
        linkInput = mRootView.findViewById(R.id.linkEt);
        ViewGroup fl = mRootView.findViewById(R.id.bannerLl);
        new AdManager(getActivity()).showDefaultBanner(fl);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // initialLink stays null when the fragment has no arguments.
            initialLink = getArguments().getString(ARG_URL_KEY);
        }
    }

    /**
     * ThreadMode.MAIN delivers the event on the UI thread whichever thread posted it, so the
     * activity can be started here; the whole event goes into the Bundle as a Serializable.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void open(ParseLiveEvent event) {
        Bundle bundle = new Bundle();
        bundle.putSerializable(StringDecoder.decode(new byte[]{}, new byte[]{}), event);
        bundle.putString(StringDecoder.decode(new byte[]{}, new byte[]{}), StringDecoder.decode(new byte[]{}, new byte[]{}));
        bundle.putString(StringDecoder.decode(new byte[]{}, new byte[]{}), StringDecoder.decode(new byte[]{}, new byte[]{}));
        startActivity(FrameActivity.class, bundle);
        List<SimpleEntity> cdnList = event.flvList;
        if (cdnList != null) {
            int size = cdnList.size();
        }
    }

    @Override
    public void initListener() {
        LiveRoomFragment f = this;
        mRootView.findViewById(R.id.liveBtn).setOnClickListener(v -> {
            f.parseLink(v);
        });
        mRootView.findViewById(R.id.pasteBtn).setOnClickListener(v -> {
            pasteFromClipboard();
        });
    }

    public final void pasteFromClipboard() {
        ClipboardManager clipboardManager = (ClipboardManager)
                getActivity().getSystemService(StringDecoder.decode(new byte[]{}, new byte[]{}));
        try {
            // Throws when the clipboard is empty or its first item has no text; the catch prints
            // the error and shows a toast, leaving the input unchanged.
            String clip = clipboardManager.getPrimaryClip().getItemAt(0).getText().toString();
            String urlPattern = StringDecoder.decode(new byte[]{}, new byte[]{});
            Pattern pattern = Pattern.compile(urlPattern);
            Matcher matcher = pattern.matcher(clip);
            // Without a match the whole clip text goes into the input; with a match only the first
            // matching part does.
            if (matcher.find()) {
                clip = matcher.group();
            }
            linkInput.setText(clip);
        } catch (Exception e) {
            e.printStackTrace();
            UiUtils.showShortToast(StringDecoder.decode(new byte[]{}, new byte[]{}));
        }
    }

    // Picks the parser dialog that matches the pasted link
    public final void parseLink(View view) {
        String inputContent = linkInput.getText().toString();
        // Text with CJK characters or a space is treated as shared text and cut down to its first
        // match; a plain link passes through unchanged.
        if (CjkUtils.containsCjk(inputContent) || inputContent.contains(" ")) {
            inputContent = CjkUtils.extractFirstMatch(inputContent);
        }
        // The checks run in order, so text holding both markers goes to the first parser, and text
        // matching neither goes to the general parser.
        if (inputContent.contains(StringDecoder.decode(new byte[]{}, new byte[]{}))) {
            ParseKsLiveFrag fragment = ParseKsLiveFrag.newInstance(inputContent);
            fragment.show(getChildFragmentManager(), StringDecoder.decode(new byte[]{}, new byte[]{}));
        } else if (inputContent.contains(StringDecoder.decode(new byte[]{}, new byte[]{}))) {
            ParseDyLiveFrag fragment = ParseDyLiveFrag.newInstance(inputContent);
            fragment.show(getChildFragmentManager(), StringDecoder.decode(new byte[]{}, new byte[]{}));
        } else {
            ParseLiveFragment liveFragment = ParseLiveFragment.newInstance(inputContent);
            liveFragment.show(getChildFragmentManager(), StringDecoder.decode(new byte[]{}, new byte[]{}));
        }
    }

    @Override
    public void initData() {

    }
}

/*
 * Lets the user pick a stream entry for a live event and hands the chosen link and title to a
 * DownloadGate. newInstance puts the ParseLiveEvent into the arguments bundle, and onCreate reads
 * it back into liveEvent. initView must look up the views before initData and initListener use
 * them. initData fills the entry radio group from the FLV list and hides the format buttons whose
 * list is empty. The format and entry listeners keep selectedEntry up to date, and onLiveClick
 * reads it.
 */
package com.cyrovia.md5.app.live;

import app.ads.AdManager;
import app.download.ui.DownloadGate;
import app.mvp.BasePresenter;
import app.StringDecoder;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.qunxun.baselib.base.BaseFragment;
import com.qunxun.baselib.utils.SPUtil;
import com.cyrovia.md5.app.m3u8.event.ParseLiveEvent;
import com.cyrovia.md5.model.dao.entity.SimpleEntity;
import com.szn.xmt.R;

import java.util.List;

public class LiveRsFragment extends BaseFragment {

    public ParseLiveEvent liveEvent;
    public RadioGroup formatGroup;
    public RadioGroup entryGroup;
    public EditText linkInput;
    public static final String EVENT_ARG_KEY = StringDecoder.decode(new byte[]{}, new byte[]{});
    /**
     * Stays null until a radio check sets it; onLiveClick fills it in if it is still null when
     * clicked.
     */
    public SimpleEntity selectedEntry;
    public Button liveButton;
    public View liveButtonView;

    /**
     * The event is stored as a Serializable in the arguments, so the fragment can be rebuilt from
     * its arguments alone.
     */
    public static LiveRsFragment newInstance(ParseLiveEvent event) {
        LiveRsFragment parseLiveFragment = new LiveRsFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable(EVENT_ARG_KEY, event);
        parseLiveFragment.setArguments(bundle);
        return parseLiveFragment;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_live_rs;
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
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            liveEvent = (ParseLiveEvent) getArguments().getSerializable(EVENT_ARG_KEY);
        }
    }

    @Override
    public void initData() {
        // The stored int defaults to -1, and only 1, 2 or 3 change the button label; any other
        // value keeps the layout's text.
        int recent = (int) SPUtil.get(StringDecoder.decode(new byte[]{}, new byte[]{}), -1);
        if (recent == 1) {
            liveButton.setText(StringDecoder.decode(new byte[]{}, new byte[]{}));
        } else if (recent == 2) {
            liveButton.setText(StringDecoder.decode(new byte[]{}, new byte[]{}));
        } else if (recent == 3) {
            liveButton.setText(StringDecoder.decode(new byte[]{}, new byte[]{}));
        }
        List<SimpleEntity> flvList = liveEvent.flvList;
        // When the FLV list is not empty it is shown first, with its first entry checked.
        if (flvList != null && flvList.size() != 0) {
            fillEntries(flvList);
        } else {
            // No FLV entries to choose from: start right away, and offer no FLV format
            liveButtonView.performClick();
            mRootView.findViewById(R.id.flvRb).setVisibility(View.GONE);
        }
        List<SimpleEntity> m3u8List = liveEvent.m3u8List;
        // Hiding the M3U8 option leaves FLV as the only format the user can switch to.
        if (m3u8List == null || m3u8List.size() == 0) {
            mRootView.findViewById(R.id.m3u8Rb).setVisibility(View.GONE);
        }
    }

    @Override
    public void initView() {
        linkInput = mRootView.findViewById(R.id.linkEt);
        formatGroup = mRootView.findViewById(R.id.formatRg);
        entryGroup = mRootView.findViewById(R.id.radioGroup);
        liveButton = mRootView.findViewById(R.id.liveBtn);
        liveButtonView = mRootView.findViewById(R.id.liveBtn);
        ViewGroup adViewGroup = mRootView.findViewById(R.id.bannerLl);
        AdManager adManager = new  AdManager(getActivity());
        adManager.showBannerAd(adViewGroup);
    }

    @Override
    public void initListener() {
        liveButtonView.setOnClickListener(this::onLiveClick);
        formatGroup.setOnCheckedChangeListener(this::onFormatChanged);
        entryGroup.setOnCheckedChangeListener(this::onEntryChecked);
    }

    /**
     * Switching format rebuilds the buttons and selects entry 0 of the new list, which matches the
     * button that fillEntries checks.
     */
    private void onFormatChanged(RadioGroup group, int checkedId) {
        if (checkedId == R.id.flvRb) {
            fillEntries(liveEvent.flvList);
            selectedEntry = liveEvent.flvList.get(0);
        } else {
            fillEntries(liveEvent.m3u8List);
            selectedEntry = liveEvent.m3u8List.get(0);
        }
    }

    public final void fillEntries(List<SimpleEntity> list) {
        // Clears the old buttons first, so switching format replaces the list instead of adding to
        // it.
        entryGroup.removeAllViews();
        for (int i = 0; i < list.size(); i++) {
            SimpleEntity entry = list.get(i);
            RadioButton radioButton = new RadioButton(getActivity());
            radioButton.setText(entry.getTitle());
            radioButton.setTag(entry);
            // Each id is the entry's index, so a list of three gets ids 0, 1 and 2, and
            // onEntryChecked finds the button by that id within the group.
            radioButton.setId(i);
            if (i == 0) {
                // If the check listener is already attached, checking button 0 sets selectedEntry
                // to the first entry.
                radioButton.setChecked(true);
            } else {
                radioButton.setChecked(false);
            }
            RadioGroup.LayoutParams layoutParams = new RadioGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            entryGroup.addView(radioButton, layoutParams);
        }
    }

    private void onEntryChecked(RadioGroup group, int checkedId) {
        try {
            // Skips the lookup when the group has no buttons; the catch logs any failed lookup or
            // cast and leaves selectedEntry unchanged.
            if (group.getChildCount() > 0) {
                selectedEntry = (SimpleEntity) ((RadioButton) group.findViewById(checkedId)).getTag();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final boolean onLiveClick(View v) {
        // Fall back to the first FLV entry, or to the event's own URL
        if (selectedEntry == null) {
            if (liveEvent.flvList != null && liveEvent.flvList.size() > 0) {
                selectedEntry = liveEvent.flvList.get(0);
            } else {
                // Without FLV entries, a new entry is built from the event's own title and
                // liveUrl.
                selectedEntry = new SimpleEntity(liveEvent.title, liveEvent.liveUrl);
            }
        }
        String link = selectedEntry.getLink();
        String title = selectedEntry.getTitle();
        Log.d(StringDecoder.decode(new byte[]{}, new byte[]{}), StringDecoder.decode(new byte[]{}, new byte[]{}) + link);
        DownloadGate downloadGate = new DownloadGate();
        downloadGate.open(getActivity(), link, title);
        // The OnClickListener method reference ignores this return value.
        return true;
    }

}

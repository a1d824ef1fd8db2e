/*
 * Fragment whose three cards each open an editing screen: downCv and seeCv open
 * VideoEditorFrameActivity and parseCv opens RandomConnactActivity2. Each click builds a DemoInfo
 * from one string resource, passed as both of its first two arguments, plus two false flags. It
 * attaches the DemoInfo to the Intent under a decoded extra key and starts the activity. The
 * fragment uses no presenter or event bus, and initView and initData are empty, so all of its
 * behavior is set up in initListener.
 */
package com.cyrovia.md5.app.hunj;

import app.mvp.BasePresenter;
import app.StringDecoder;

import android.content.Intent;
import android.view.View;

import com.qunxun.baselib.base.BaseFragment;
import com.cyrovia.md5.app.videoeditor.DemoInfo;
import com.cyrovia.md5.app.videoeditor.RandomConnactActivity2;
import com.cyrovia.md5.app.videoeditor.VideoEditorFrameActivity;
import com.szn.xmt.R;

public class HunjMainFrag extends BaseFragment {
    @Override
    public BasePresenter createPresenter() {
        return null;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_hunj_main;
    }

    @Override
    public boolean useEventBus() {
        return false;
    }

    @Override
    public void initView() {

    }

    @Override
    public void initListener() {
        // The two editor cards open the same activity and differ only in the string resource
        // handed to DemoInfo.
        mRootView.findViewById(R.id.downCv).setOnClickListener(view -> {
            Intent intent = new Intent(getActivity(), VideoEditorFrameActivity.class);
            DemoInfo demoInfo = new DemoInfo(
                    R.string.auto_split,
                    R.string.auto_split,
                    false,
                    false);
            // All three cards use the same key, so every receiving screen finds its DemoInfo under
            // one name.
            intent.putExtra(StringDecoder.decode(new byte[]{}, new byte[]{}), demoInfo);
            startActivity(intent);
        });
        mRootView.findViewById(R.id.seeCv).setOnClickListener(view -> {
            Intent intent = new Intent(getActivity(), VideoEditorFrameActivity.class);
            DemoInfo demoInfo = new DemoInfo(
                    R.string.same_split,
                    R.string.same_split,
                    false,
                    false);
            intent.putExtra(StringDecoder.decode(new byte[]{}, new byte[]{}), demoInfo);
            startActivity(intent);
        });
        mRootView.findViewById(R.id.parseCv).setOnClickListener(view -> {
            Intent intent = new Intent(getActivity(), RandomConnactActivity2.class);
            DemoInfo demoInfo = new DemoInfo(
                    R.string.random_merge,
                    R.string.random_merge,
                    false,
                    false);
            intent.putExtra(StringDecoder.decode(new byte[]{}, new byte[]{}), demoInfo);
            startActivity(intent);
        });

    }

    @Override
    public void initData() {

    }
}

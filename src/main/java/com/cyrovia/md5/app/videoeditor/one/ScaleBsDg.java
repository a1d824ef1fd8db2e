/*
 * Shows a bottom sheet for editing a ScaleBean's zoom settings (ratio, unit time, interval, loop,
 * start choice and zoom location) and hands the edited bean to the hosting OneActivity.
 * newInstance puts the bean and an image path into the fragment arguments, and onCreateView reads
 * them back, binds the views and preselects the location before any listeners exist. It then calls
 * initListener before initData. Choosing the third location option opens SltPointActivity with
 * request code 203, and onActivityResult stores the returned coordinates as the bean's point.
 */
package com.cyrovia.md5.app.videoeditor.one;

import app.StringDecoder;
import app.util2.UiUtils;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioGroup;

import androidx.annotation.Nullable;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.cyrovia.md5.app.videoeditor.OneActivity;
import com.szn.xmt.R;

public class ScaleBsDg extends BottomSheetDialogFragment {
    public EditText ratioEt;
    public EditText unitTimeEt;
    public EditText intervalEt;
    public RadioGroup radioGroup;
    public RadioGroup locationRg;
    public CheckBox loopCb;

    /**
     * Unpacked from the arguments in onCreateView; the radio listeners change it as soon as a
     * choice is made, not only when OK is pressed.
     */
    public ScaleBean scaleBean;
    public View rootView;
    public String imagePath;
    /**
     * Assigned only when the host activity is a OneActivity; otherwise it stays null.
     */
    public OneActivity activity;

    /**
     * The daRb button maps to 1, and every other checked id maps to 2; the OK handler repeats this
     * mapping.
     */
    private void onStartWithChecked(RadioGroup group, int checkedId) {
        if (checkedId == R.id.daRb) {
            scaleBean.setStartWith(1);
        } else {
            scaleBean.setStartWith(2);
        }
    }

    /**
     * Maps to 1 for random center, 2 for center, and 3 for anything else, and the last case also
     * starts the point picker.
     */
    private void onLocationChecked(RadioGroup group, int checkedId) {
        if (checkedId == R.id.randomCenterRb) {
            scaleBean.setLocationType(1);
        } else if (checkedId == R.id.centerRb) {
            scaleBean.setLocationType(2);
        } else {
            scaleBean.setLocationType(3);
            // let the user pick the scaling point on the image
            Intent intent = new Intent(getActivity(), SltPointActivity.class);
            intent.putExtra(StringDecoder.decode(new byte[]{}, new byte[]{}), imagePath);
            intent.putExtra(StringDecoder.decode(new byte[]{}, new byte[]{}),
                    StringDecoder.decode(new byte[]{},
                    new byte[]{}));
            // Starting the activity from the fragment sends the result to this fragment's
            // onActivityResult, which matches on the same code 203.
            startActivityForResult(intent, 203);
        }
    }

    public static ScaleBsDg newInstance(ScaleBean scaleBean, String imagePath) {
        Bundle bundle = new Bundle();
        bundle.putSerializable(StringDecoder.decode(new byte[]{}, new byte[]{}), scaleBean);
        bundle.putString(StringDecoder.decode(new byte[]{}, new byte[]{}), imagePath);
        ScaleBsDg fragment = new ScaleBsDg();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Runs after initListener, so the check call here also fires onStartWithChecked, which writes
     * the same start value back to the bean.
     */
    public final void initData() {
        if (scaleBean.getStartWith() == 1) {
            radioGroup.check(R.id.daRb);
        } else {
            radioGroup.check(R.id.xiaoRb);
        }
        unitTimeEt.setText(scaleBean.getScaleTime() + "");
    }

    public final void initListener() {
        radioGroup.setOnCheckedChangeListener((group, checkedId) -> {
            onStartWithChecked(group, checkedId);
        });
        locationRg.setOnCheckedChangeListener((group, checkedId) -> {
            onLocationChecked(group, checkedId);
        });

        rootView.findViewById(R.id.bt_ok).setOnClickListener(v -> {
            String radio = ratioEt.getText().toString();
            String unitTime = unitTimeEt.getText().toString();
            String intervalTime = intervalEt.getText().toString();
            Float aFloat = Float.valueOf(radio);
            // Accepts ratios in (1, 2]: 1.0 is rejected, while 1.5 and 2.0 pass; 2.01 is rejected.
            if (aFloat <= 1.0f || aFloat > 2) {
                UiUtils.showShortToast(StringDecoder.decode(new byte[]{}, new byte[]{}));
                return;
            }
            Integer unitTimeInt = Integer.valueOf(unitTime);
            if (unitTimeInt < 1) {
                UiUtils.showShortToast(StringDecoder.decode(new byte[]{}, new byte[]{}));
                return;
            }
            // The text-field values reach the bean only after both checks pass, so a rejected
            // entry leaves ratio, time, interval and loop unchanged.
            scaleBean.setScaleRatio(aFloat);
            scaleBean.setScaleTime(unitTimeInt);
            scaleBean.setIntervalTime(Integer.valueOf(intervalTime));
            scaleBean.setLoop(loopCb.isChecked());
            // The start choice is read again from the group so that the bean matches the visible
            // selection at confirm time.
            if (radioGroup.getCheckedRadioButtonId() == R.id.daRb) {
                scaleBean.setStartWith(1);
            } else {
                scaleBean.setStartWith(2);
            }
            // The same bean instance is handed back; the point and location type set earlier
            // travel with it.
            activity.setScaleBean(scaleBean);
            dismiss();
        });

        rootView.findViewById(R.id.bt_cancel).setOnClickListener(v -> {
            dismiss();
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d(StringDecoder.decode(new byte[]{}, new byte[]{}),
                StringDecoder.decode(new byte[]{}, new byte[]{}) + requestCode
                + StringDecoder.decode(new byte[]{}, new byte[]{}) + resultCode
                + StringDecoder.decode(new byte[]{}, new byte[]{}) + data
                + StringDecoder.decode(new byte[]{}, new byte[]{}));
        // 设置点
        if (resultCode == Activity.RESULT_OK && requestCode == 203) {
            // The picker returns the coordinates as strings, which are parsed into a Point here;
            // the location type is already 3 from the radio listener.
            String x = data.getStringExtra(StringDecoder.decode(new byte[]{}, new byte[]{}));
            String y = data.getStringExtra(StringDecoder.decode(new byte[]{}, new byte[]{}));
            Point point = new Point();
            point.set(Integer.valueOf(x), Integer.valueOf(y));
            scaleBean.setPoint(point);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.dialog_one_scale, container, false);
        if (getActivity() instanceof OneActivity) {
            activity = (OneActivity) getActivity();
        }
        scaleBean = (ScaleBean) getArguments().getSerializable(StringDecoder.decode(new byte[]{}, new byte[]{}));
        imagePath = getArguments().getString(StringDecoder.decode(new byte[]{}, new byte[]{}));

        ratioEt = rootView.findViewById(R.id.radioEt);
        unitTimeEt = rootView.findViewById(R.id.unitTimeEt);
        intervalEt = rootView.findViewById(R.id.intervalEt);
        radioGroup = rootView.findViewById(R.id.radioGroup);
        locationRg = rootView.findViewById(R.id.locationRg);
        loopCb = rootView.findViewById(R.id.loopCb);

        // Shows the ratio in float form, so 1.5 appears as "1.5", and the cursor is placed after
        // the text.
        ratioEt.setText(scaleBean.getScaleRatio() + "");
        ratioEt.setSelection(ratioEt.getText().length());


        // Checking the location here, before initListener attaches the listener, keeps a saved
        // type of 3 from launching the picker when the dialog opens.
        int locationType = scaleBean.getLocationType();
        if (locationType == 1) {
            locationRg.check(R.id.randomCenterRb);
        } else if (locationType == 2) {
            locationRg.check(R.id.centerRb);
        } else {
            locationRg.check(R.id.sltRb);
        }

        initListener();
        initData();
        return rootView;
    }
}

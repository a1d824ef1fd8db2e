/*
 * Bottom-sheet dialog that edits an OverLayBean supplied by the caller and shares it with the host
 * OneActivity. The constructor inflates the layout and finds the controls. It then installs
 * listeners and copies the bean's progress values and padding into the controls. Choosing the
 * select-video radio button opens a Matisse picker whose result goes to the activity under request
 * code 323. OK writes the controls back into the same bean instance, and Cancel leaves the bean
 * untouched.
 */
package com.cyrovia.md5.app.videoeditor.one;

import app.StringDecoder;
import app.main.core.util.listener.SeekBarListener;
import com.zhihu.matisse.Matisse;
import com.zhihu.matisse.engine.impl.GlideEngine;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.cyrovia.md5.app.videoeditor.OneActivity;
import com.szn.xmt.R;
import com.zhihu.matisse.MimeType;

public class OverlayBsDg extends BottomSheetDialog {
    public final View contentView;
    public OneActivity activity;
    public RadioGroup videoRadioGroup;
    public OverLayBean overlayBean;
    public SeekBar alphaSeekBar;
    public TextView videoValueText;
    public SeekBar picAlphaSeekBar;
    public TextView picValueText;
    public RadioGroup locationRadioGroup;
    public EditText distanceInput;
    public CheckBox picNeedCb;

    public OverlayBsDg(@NonNull Context context, OverLayBean overlayBean) {
        super(context);
        if(context instanceof OneActivity){
            activity = (OneActivity) context;
        }
        contentView = getLayoutInflater().inflate(R.layout.dialog_one_overlay, null);
        setContentView(contentView);

        // The field holds the caller's object, not a copy, so the setters called by OK change that
        // object directly.
        this.overlayBean = overlayBean;
        videoRadioGroup = contentView.findViewById(R.id.videoRb);
        locationRadioGroup = contentView.findViewById(R.id.locationRb);
        alphaSeekBar = contentView.findViewById(R.id.alphaSb);
        picAlphaSeekBar = contentView.findViewById(R.id.picAlphaSb);
        videoValueText = contentView.findViewById(R.id.videoValTv);
        picValueText = contentView.findViewById(R.id.picValTv);
        picNeedCb = contentView.findViewById(R.id.picNeedCb);

        distanceInput = contentView.findViewById(R.id.distEt);
        // Listeners are attached before syncSeekBars, so the label listeners can react when the
        // initial progress values are applied.
        setupListeners();
        syncSeekBars();
    }
    public final void syncSeekBars() {
        picAlphaSeekBar.setProgress(overlayBean.getPicProgress());
        alphaSeekBar.setProgress(overlayBean.getVideoProgress());
        // The radio groups and the check box are not set from the bean here. Only the two bars and
        // the distance field reflect its current values.
        distanceInput.setText(overlayBean.getPadding() + "");
    }
    public final void setupListeners() {
        videoRadioGroup.setOnCheckedChangeListener(this::onSelectVideoRadioChecked);
        picAlphaSeekBar.setOnSeekBarChangeListener(new SeekBarListener(){

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Keeps the text before the first space as the label and replaces the rest. For
                // example, with "Alpha 54" and progress 72, split[0] is "Alpha", and the new text
                // is that, then the fixed separator, then 72. If the text has no space, split[0]
                // is the whole text and the number is appended to it.
                String[] split = picValueText.getText().toString().split(" ");
                picValueText.setText(split[0]+StringDecoder.decode(new byte[]{}, new byte[]{})+progress);
            }
        });
        alphaSeekBar.setOnSeekBarChangeListener(new SeekBarListener(){
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                super.onStopTrackingTouch(seekBar);
                String[] split = videoValueText.getText().toString().split(" ");
                // Applies the same label rewrite as the picture bar, here to the video label.
                videoValueText.setText(split[0]+StringDecoder.decode(new byte[]{}, new byte[]{})+progress);
            }
        });
        contentView.findViewById(R.id.bt_ok).setOnClickListener(this::onOkClicked);
        contentView.findViewById(R.id.bt_cancel).setOnClickListener(this::onCancelClicked);
    }

    private void onSelectVideoRadioChecked(RadioGroup group, int checkedId) {
        // Only the select-video button triggers an action. Other buttons in the group, such as the
        // random one, do nothing until OK reads the group.
        switch (checkedId){
            case R.id.selectVideoRb:
                // Opens a single-selection picker over all media types with capture disabled. The
                // result goes to the activity's result handling under request code 323, and
                // nothing in this dialog reads the chosen file.
                Matisse.from(activity)
                            .choose(MimeType.ofAll(), false)
                            .countable(false)
                            .capture(false)
                            .maxSelectable(1)
                            .spanCount(1)
                            .thumbnailScale(0.85f)
                            .imageEngine(new GlideEngine())
                            .forResult(323);
                break;
        }
    }

    private void onOkClicked(View v){
        overlayBean.setVideoProgress(alphaSeekBar.getProgress());
        overlayBean.setPicProgress(picAlphaSeekBar.getProgress());
        overlayBean.setNeedPic(picNeedCb.isChecked());
        // Random is true only when randomRb is the checked button. Any other choice, or none
        // checked (id -1), sets it to false.
        if (videoRadioGroup.getCheckedRadioButtonId() == R.id.randomRb) {
            overlayBean.setRandom(true);
        } else {
            overlayBean.setRandom(false);
        }
        // The bean is passed by reference, so the location and padding written after this line
        // land in the same object the activity was given.
        activity.setOverlayBean(overlayBean);

        // Each location button maps to its own fixed string. If no button is checked, no case
        // matches and the bean keeps its previous location.
        switch (locationRadioGroup.getCheckedRadioButtonId()){
            case R.id.leftBotRb:
                overlayBean.setLocation(StringDecoder.decode(new byte[]{}, new byte[]{}));
                break;
            case R.id.centerRb:
                overlayBean.setLocation(StringDecoder.decode(new byte[]{}, new byte[]{}));
                break;
            case R.id.leftMidRb:
                overlayBean.setLocation(StringDecoder.decode(new byte[]{}, new byte[]{}));
                break;
            case R.id.leftTopRb:
                overlayBean.setLocation(StringDecoder.decode(new byte[]{}, new byte[]{}));
                break;
            case R.id.rightBotRb:
                overlayBean.setLocation(StringDecoder.decode(new byte[]{}, new byte[]{}));
                break;
            case R.id.rightMidRb:
                overlayBean.setLocation(StringDecoder.decode(new byte[]{}, new byte[]{}));
                break;
            case R.id.rightTopRb:
                overlayBean.setLocation(StringDecoder.decode(new byte[]{}, new byte[]{}));
                break;

        }
        String s=distanceInput.getText().toString();
        // The distance text is parsed as an int. A value such as 12 is stored as it is, with no
        // range check.
        int padding=Integer.valueOf(s);
        overlayBean.setPadding(padding);
        dismiss();
    }

    private void onCancelClicked(View v){
        dismiss();
    }

}

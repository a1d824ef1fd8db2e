/*
 * Bottom-sheet dialog that edits, through a seek bar, an integer noise amount kept by the host
 * OneActivity. The bar starts at the activity's value. Its listener writes each progress into a
 * text view after a fixed prefix string. OK passes the bar's final progress straight to the
 * activity, with no mapping as in the brightness dialog.
 */
package com.cyrovia.md5.app.videoeditor.one;

import app.StringDecoder;
import app.main.core.util.listener.SeekBarListener;

import android.content.Context;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.cyrovia.md5.app.videoeditor.OneActivity;
import com.szn.xmt.R;

public class NoiseBsDg extends BottomSheetDialog {
    public final View contentView;
    public OneActivity activity;
    public SeekBar noiseSeekBar;
    public TextView valueText;
    public NoiseBsDg(@NonNull Context context) {
        super(context);
        if(context instanceof OneActivity){
            activity = (OneActivity) context;
        }
        contentView = getLayoutInflater().inflate(R.layout.dialog_one_noise, null);
        noiseSeekBar = contentView.findViewById(R.id.seekBar);
        valueText = contentView.findViewById(R.id.curVTv);
        int noiseRatio = activity.getNoiseRatio();
        // The stored int is used directly as the progress. SeekBar clamps any value outside its
        // range, so an out-of-range stored value would be written back clamped if OK is pressed.
        noiseSeekBar.setProgress(noiseRatio);
        setContentView(contentView);
        setupListeners();
    }

    public final void setupListeners() {
        noiseSeekBar.setOnSeekBarChangeListener(new SeekBarListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                valueText.setText(StringDecoder.decode(new byte[]{}, new byte[]{})+progress);
            }
        });
        contentView.findViewById(R.id.bt_ok).setOnClickListener(this::onOkClicked);
        contentView.findViewById(R.id.bt_cancel).setOnClickListener(this::onCancelClicked);
    }

    private void onOkClicked(View v){
        // Reads the bar itself rather than the label, so the saved value matches the slider even
        // when no change event has fired.
        int progress = noiseSeekBar.getProgress();
        activity.setNoiseRatio(progress);
        dismiss();
    }

    private void onCancelClicked(View v){
        dismiss();
    }
}

/*
 * Shows a bottom-sheet dialog with a seek bar for the brightness ratio held by the host
 * OneActivity. The constructor reads the current ratio and maps it onto the bar. The change
 * listener keeps a text view showing the ratio that the bar position maps back to. OK writes that
 * ratio to the activity and dismisses, while Cancel only dismisses.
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

import java.text.DecimalFormat;

public class BrightBsDg extends BottomSheetDialog {
    public final View contentView;
    public OneActivity activity;
    public SeekBar brightSeekBar;
    public TextView valueText;
    public BrightBsDg(@NonNull Context context) {
        super(context);
        if(context instanceof OneActivity){
            activity = (OneActivity) context;
        }
        contentView = getLayoutInflater().inflate(R.layout.dialog_one_bright, null);
        brightSeekBar = contentView.findViewById(R.id.seekBar);
        valueText = contentView.findViewById(R.id.curVTv);
        // Example: a ratio of 0.2 gives (0.2 + 1) * 50 = 60. The int cast drops any fraction, so
        // 0.215 gives 60.75 and also lands on 60.
        float brightRatio = activity.getBrightRatio();
        // ratio -1..1 is shown as progress 0..100
        brightSeekBar.setProgress((int) ((brightRatio + 1) * 50));
        setContentView(contentView);
        setupListeners();
    }

    public final void setupListeners() {
        brightSeekBar.setOnSeekBarChangeListener(new SeekBarListener() {

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                DecimalFormat decimalFormat=new DecimalFormat(StringDecoder.decode(new byte[]{}, new byte[]{}));
                // Reverses the constructor's mapping: progress 60 gives (60 - 50) / 50f = 0.2,
                // progress 0 gives -1 and progress 100 gives 1. The format pattern built above
                // controls how many digits appear in the label.
                String p=decimalFormat.format((float)((progress-50)/50f));
                valueText.setText(StringDecoder.decode(new byte[]{}, new byte[]{})+p);
            }

        });
        contentView.findViewById(R.id.bt_ok).setOnClickListener(this::onOkClicked);
        contentView.findViewById(R.id.bt_cancel).setOnClickListener(this::onCancelClicked);
    }

    private void onOkClicked(View view) {
        // Uses the same progress-to-ratio mapping as the label, so progress 75 stores 0.5. The
        // float goes through a String and back, so the activity receives whatever Float.valueOf
        // parses from that text.
        String b=String.valueOf((float)((brightSeekBar.getProgress()-50)/50f));
        activity.setBrightRatio(Float.valueOf(b));
        dismiss();
    }

    private void onCancelClicked(View view) {
        dismiss();
    }
}

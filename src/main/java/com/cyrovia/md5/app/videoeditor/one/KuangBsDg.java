/*
 * Bottom-sheet dialog that edits the float ratio the host OneActivity returns from getKuangRatio.
 * The field is prefilled from the activity. OK checks the parsed value and stores it, and Cancel
 * just dismisses.
 */
package com.cyrovia.md5.app.videoeditor.one;

import app.StringDecoder;
import app.util2.UiUtils;

import android.content.Context;
import android.view.View;
import android.widget.EditText;

import androidx.annotation.NonNull;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.cyrovia.md5.app.videoeditor.OneActivity;
import com.szn.xmt.R;

public class KuangBsDg extends BottomSheetDialog {
    public final View contentView;
    public OneActivity activity;
    public final EditText ratioInput;

    public KuangBsDg(@NonNull Context context) {
        super(context);
        if(context instanceof OneActivity){
            activity = (OneActivity) context;
        }
        contentView = getLayoutInflater().inflate(R.layout.dialog_one_kuang, null);
        ratioInput = contentView.findViewById(R.id.radioEt);
        ratioInput.setText(activity.getKuangRatio()+"");
        ratioInput.setSelection(ratioInput.getText().length());
        setContentView(contentView);
        setupListeners();
    }

    public final void setupListeners() {
        contentView.findViewById(R.id.bt_ok).setOnClickListener(this::onOkClicked);
        contentView.findViewById(R.id.bt_cancel).setOnClickListener(this::onCancelClicked);
    }

    private void onOkClicked(View v){
        Float aFloat = Float.valueOf(ratioInput.getText().toString());
        // Only values below 1 are accepted: 0.99 is stored, while 1 or 1.5 show a toast and keep
        // the dialog open without changing the activity. No lower bound is checked.
        if(aFloat>=1){
            UiUtils.showShortToast(StringDecoder.decode(new byte[]{}, new byte[]{}));
            return;
        }
        activity.setKuangRatio(aFloat);
        dismiss();
    }

    private void onCancelClicked(View v){
        dismiss();
    }
}

/*
 * Bottom-sheet dialog for two OneActivity settings: an integer frame ratio and a black-frame flag.
 * The constructor copies both values into an input field and a check box. OK validates the
 * integer, then writes the ratio before the flag and dismisses, while Cancel only dismisses.
 */
package com.cyrovia.md5.app.videoeditor.one;

import app.StringDecoder;
import app.util2.UiUtils;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import androidx.annotation.NonNull;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.cyrovia.md5.app.videoeditor.OneActivity;
import com.szn.xmt.R;

public class DelFrameBsDg extends BottomSheetDialog {
    public final View contentView;
    public OneActivity activity;
    public final EditText ratioInput;
    public CheckBox blackFrameCb;

    public DelFrameBsDg(@NonNull Context context) {
        super(context);
        if(context instanceof OneActivity){
            activity = (OneActivity) context;
        }
        contentView = getLayoutInflater().inflate(R.layout.dialog_del_frame, null);
        blackFrameCb = contentView.findViewById(R.id.blackCb);
        ratioInput = contentView.findViewById(R.id.radioEt);
        ratioInput.setText(activity.getDelFrameRatio()+"");
        blackFrameCb.setChecked(activity.isBlackFrame());
        ratioInput.setSelection(ratioInput.getText().length());
        setContentView(contentView);
        setupListeners();
    }

    public final void setupListeners() {
        contentView.findViewById(R.id.bt_ok).setOnClickListener(this::onOkClicked);
        contentView.findViewById(R.id.bt_cancel).setOnClickListener(this::onCancelClicked);
    }

    private void onOkClicked(View v){
        // The field is parsed as an int. Values below 1, such as 0 or -3, show a toast and return
        // early, which leaves the dialog open and changes neither setting.
        int  value= Integer.valueOf(ratioInput.getText().toString());
        if(value<1){
            UiUtils.showShortToast(StringDecoder.decode(new byte[]{}, new byte[]{}));
            return;
        }
        activity.setDelFrameRatio(value);
        // The flag is saved only on the same path as a valid ratio, so a rejected ratio also
        // discards any change to the check box.
        activity.setBlackFrame(blackFrameCb.isChecked());
        dismiss();
    }

    private void onCancelClicked(View v){
        dismiss();
    }
}

/*
 * Bottom-sheet dialog that edits the cut duration stored on the host OneActivity. The constructor
 * fills a text field with the current value. OK parses the field as a float and stores it, and
 * Cancel dismisses without changes.
 */
package com.cyrovia.md5.app.videoeditor.one;

import android.content.Context;
import android.view.View;
import android.widget.EditText;

import androidx.annotation.NonNull;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.cyrovia.md5.app.videoeditor.OneActivity;
import com.szn.xmt.R;

public class CutBsDg extends BottomSheetDialog {
    public final View contentView;
    public final EditText cutDurInput;
    public OneActivity activity;

    public CutBsDg(@NonNull Context context) {
        super(context);
        if(context instanceof OneActivity){
            activity = (OneActivity) context;
        }
        contentView = getLayoutInflater().inflate(R.layout.dialog_one_cut, null);
        cutDurInput = contentView.findViewById(R.id.radioEt);
        cutDurInput.setText(activity.getCutDur()+"");
        // Places the cursor after the prefilled number, so typing continues at its end.
        cutDurInput.setSelection(cutDurInput.getText().length());
        setContentView(contentView);
        setupListeners();
    }

    public final void setupListeners() {
        contentView.findViewById(R.id.bt_ok).setOnClickListener(this::onOkClicked);
        contentView.findViewById(R.id.bt_cancel).setOnClickListener(this::onCancelClicked);
    }

    private void onOkClicked(View v){
        String s=cutDurInput.getText().toString();
        // Stores whatever float the text parses to. Unlike the ratio dialogs beside it, this
        // dialog checks no bounds.
        activity.setCutDur(Float.valueOf(s));
        dismiss();
    }

    private void onCancelClicked(View v){
        dismiss();
    }
}

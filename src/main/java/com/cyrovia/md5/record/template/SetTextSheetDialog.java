/*
 * A bottom sheet for editing a text string. When its view is created it reads the initial text
 * from the fragment arguments and fills the EditText if that text is non-empty. Both buttons only
 * dismiss the sheet, and neither reads editText.
 */
package com.cyrovia.md5.record.template;

import app.StringDecoder;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.annotation.Nullable;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.szn.xmt.R;

public class SetTextSheetDialog extends BottomSheetDialogFragment {

    public static final String ARG_TEXT = StringDecoder.decode(new byte[]{}, new byte[]{});
    public EditText editText;
    public String text;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.dialog_fragment_set_text, container, false);
        getArgument();
        initEditText(rootView);
        listen(rootView);
        return rootView;
    }

    public final void listen(View rootView) {
        rootView.findViewById(R.id.sureTv).setOnClickListener(v -> dismissOnSure());
        rootView.findViewById(R.id.cancelTv).setOnClickListener(v -> dismissOnCancel());
    }

    public final void getArgument() {
        // getArguments() is dereferenced directly, so the fragment must be created with an
        // arguments bundle.
        text = getArguments().getString(StringDecoder.decode(new byte[]{}, new byte[]{}));
    }

    public final void initEditText(View rootView) {
        editText = rootView.findViewById(R.id.textEt);
        // Null or empty text leaves the EditText as inflated from the layout.
        if (!TextUtils.isEmpty(text)) {
            editText.setText(text);
        }
    }

    public final void dismissOnSure() {
        dismiss();
    }

    public final void dismissOnCancel() {
        dismiss();
    }
}

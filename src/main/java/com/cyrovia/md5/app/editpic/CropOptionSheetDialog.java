/*
 * Bottom sheet that collects an optional output width and height, then passes the picked image to
 * an external crop activity through an implicit intent. onCreateView reads imagePath from the
 * arguments, binds the views and wires the buttons. The confirm button calls startCrop, which
 * validates the input, creates a new output path and calls launchCropIntent, and that starts the
 * activity with request code 223. onActivityResult then checks that the file at outputPath exists,
 * scans it, closes the sheet and shows a toast, so outputPath is state that startCrop and the
 * result callback share. The switch decides whether the typed size is sent and toggles the
 * children of radioLl.
 */
package com.cyrovia.md5.app.editpic;

import app.StringDecoder;
import app.media.ffmpeg.PathUtils;
import app.util2.UiUtils;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Switch;

import androidx.annotation.Nullable;
import androidx.core.content.FileProvider;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.cyrovia.md5.APP;
import com.szn.xmt.R;

import java.io.File;

public class CropOptionSheetDialog extends BottomSheetDialogFragment {
    public static final String TAG = StringDecoder.decode(new byte[]{}, new byte[]{});

    public String imagePath;
    public String outputPath;
    public EditText widthEt;
    public EditText heightEt;
    public Switch switchTb;
    public LinearLayout radioLl;

    /**
     * 开启裁剪的Intent
     */
    public void launchCropIntent(Uri fromFile, int w, int h, final String mOutPath) {
        Intent intent = new Intent(StringDecoder.decode(new byte[]{}, new byte[]{}));
        // The grant flags let the receiving activity read and write the content URI that
        // FileProvider produced.
        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        intent.setDataAndType(fromFile, StringDecoder.decode(new byte[]{}, new byte[]{}));
        intent.putExtra(StringDecoder.decode(new byte[]{}, new byte[]{}), StringDecoder.decode(new byte[]{}, new byte[]{}));
        // The size extras are only added when both values are positive. When the switch is off,
        // startCrop passes 0 and 0, so no size extras are sent.
        if (w > 0 && h > 0) {
            intent.putExtra(StringDecoder.decode(new byte[]{}, new byte[]{}), w);
            intent.putExtra(StringDecoder.decode(new byte[]{}, new byte[]{}), h);
            // For the device manufacturer whose name is decoded here, and only when a square size
            // is asked for, two more fixed values are added under decoded keys.
            if (Build.MANUFACTURER.equals(StringDecoder.decode(new byte[]{}, new byte[]{})) && w == h) {
                intent.putExtra(StringDecoder.decode(new byte[]{}, new byte[]{}), 9998);
                intent.putExtra(StringDecoder.decode(new byte[]{}, new byte[]{}), 9999);
            }
        }

        // The output is a plain file URI built from mOutPath, so the crop result lands at the same
        // path that onActivityResult checks later.
        final Uri out = Uri.fromFile(new File(mOutPath));
        intent.putExtra(StringDecoder.decode(new byte[]{}, new byte[]{}), out);
        intent.putExtra(StringDecoder.decode(new byte[]{}, new byte[]{}), Bitmap.CompressFormat.JPEG.toString());
        // Request code 223 must match the check in onActivityResult.
        startActivityForResult(intent, 223);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_fragment_crop_option, container, false);
        readArguments();
        bindViews(view);
        bindListeners(view);
        return view;
    }

    public final void readArguments() {
        // Requires arguments to be set; if getArguments() returns null, this line throws.
        imagePath = getArguments().getString(StringDecoder.decode(new byte[]{}, new byte[]{}));
    }

    public final void bindViews(View view) {
        widthEt = view.findViewById(R.id.widthEt);
        heightEt = view.findViewById(R.id.heightEt);
        switchTb = view.findViewById(R.id.switchTb);
        radioLl = view.findViewById(R.id.radioLl);
    }

    public final void bindListeners(View view) {
        view.findViewById(R.id.sureTv).setOnClickListener((v) -> startCrop());
        view.findViewById(R.id.cancelTv).setOnClickListener((v) -> closeDialog());
        switchTb.setOnCheckedChangeListener((buttonView, isChecked) -> {
            setOptionsEnabled(buttonView, isChecked);
        });
    }

    public final void closeDialog() {
        dismiss();
    }

    public final void startCrop() {
        if (switchTb.isChecked()) {
            final int w;
            final int h;
            try {
                // Integer.valueOf throws NumberFormatException for empty text, for text such as
                // "12a", and for values outside the int range such as "99999999999". Each of these
                // shows a toast and launches nothing.
                w = Integer.valueOf(widthEt.getText().toString());
                h = Integer.valueOf(heightEt.getText().toString());
            } catch (NumberFormatException ex) {
                UiUtils.showShortToast(StringDecoder.decode(new byte[]{}, new byte[]{}));
                return;
            }
            // Zero and negative sizes are rejected, e.g. width 300 with height 0.
            if (h <= 0 || w <= 0) {
                UiUtils.showShortToast(StringDecoder.decode(new byte[]{}, new byte[]{}));
                return;
            }
            // The authority is the package name plus a decoded suffix, and it has to match a
            // FileProvider the app declares, or getUriForFile throws.
            Uri inputUri = FileProvider.getUriForFile(APP.context, APP.context.getPackageName() + StringDecoder.decode(new byte[]{}, new byte[]{}), new File(imagePath));
            // The path is stored in the field so that onActivityResult can still find it after the
            // crop activity returns.
            outputPath = PathUtils.newVideoPath();
            launchCropIntent(inputUri, w, h, outputPath);
        } else {
            Uri inputUri = FileProvider.getUriForFile(APP.context, APP.context.getPackageName() + StringDecoder.decode(new byte[]{}, new byte[]{}), new File(imagePath));
            outputPath = PathUtils.newVideoPath();
            launchCropIntent(inputUri, 0, 0, outputPath);
        }
    }

    /**
     * 设置选项是否启用
     */
    private void setOptionsEnabled(CompoundButton buttonView, boolean isChecked) {
        // Every child of radioLl follows the switch state.
        for (int i = 0; i < radioLl.getChildCount(); i++) {
            radioLl.getChildAt(i).setEnabled(isChecked);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled crop fails the RESULT_OK check, so the sheet stays open.
        if (requestCode == 223 && resultCode == Activity.RESULT_OK) {
            // If the crop activity reports success but no file was written, nothing happens and
            // the sheet stays open.
            if (new File(outputPath).exists()) {
                MediaScannerConnection.scanFile(getActivity(), new String[]{outputPath}, null, null);
                dismiss();
                UiUtils.showLongToast(StringDecoder.decode(new byte[]{}, new byte[]{}));
            }
        }
    }
}

/*
 * Shows a dialog that previews an image at an opacity the user picks, and on submit saves a copy
 * of the image at that opacity as a PNG. The seek bar drives both results: the preview changes the
 * ImageView alpha, and the saved file has the alpha byte of every pixel rewritten. Saving runs
 * inside an Observable on the io scheduler, and the file is delivered on the main thread, where
 * the media scanner is told about it and the dialog closes. onCreateView reads imagePath from the
 * arguments and binds the views before initListener runs, because the listeners use the bound
 * views.
 */
package com.cyrovia.md5.app.editpic;

import com.bumptech.glide.Glide;
import app.StringDecoder;
import app.util2.UiUtils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.SeekBar;

import androidx.fragment.app.DialogFragment;

import io.reactivex.Observable;
import io.reactivex.Emitter;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import com.cyrovia.md5.APP;
import com.szn.xmt.R;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

public class AlphaFragment extends DialogFragment {
    public static final String TAG = StringDecoder.decode(new byte[]{}, new byte[]{});
    public String imagePath;
    public View rootView;
    public SeekBar seekBar;
    public ImageView imageView;

    /**
     * Static accessor that the anonymous seek bar listener uses to reach the preview view of the
     * enclosing fragment.
     */
    public static ImageView getImageView(AlphaFragment TheDialog) {
        return TheDialog.imageView;
    }

    public final void initListener() {
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                float max = progress;
                // Progress is treated as a percentage and scaled to 0–255 in float math, so 50
                // gives 255*50/100 = 127.5, truncated to 127. Only the preview's alpha changes; no
                // bitmap is touched here.
                int alpha = (int) (255f * max / 100);
                AlphaFragment.getImageView(AlphaFragment.this).setImageAlpha(alpha);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        rootView.findViewById(R.id.submitBtn).setOnClickListener(view -> {
            // Disabling the button stops a second save from starting while one is running. Nothing
            // here enables it again, even after an error toast.
            view.setEnabled(false);
            // The save runs on the io scheduler, and both the success and the error callbacks run
            // on the main thread, so they can touch the UI.
            Observable.<File>create(emitter -> saveAlphaImage(emitter)).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(file -> onImageSaved(file), e -> UiUtils.showLongToast(e.getMessage()));
        });
    }

    /**
     * Returns a new ARGB_8888 bitmap with the same size as the source. The alpha argument is a
     * percentage, not a 0–255 value.
     */
    public static Bitmap applyAlpha(Bitmap bitmap, int alpha) {
        //申请内存
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        // Integer math, so 50 becomes 50*255/100 = 12750/100 = 127.
        alpha = alpha * 255 / 100;//百分比换算为 0-255 的 alpha 值
        //循环每个像素点，设置 aplha 值
        for (int i = 0; i < pixels.length; i++) {
            // Because & binds tighter than |, the low 24 RGB bits are kept and the top byte is
            // replaced. With alpha 127, 0xFF336699 becomes 0x7F336699. Any earlier transparency is
            // overwritten rather than scaled.
            pixels[i] = pixels[i] & 0x00FFFFFF | (alpha << 24);
        }
        return Bitmap.createBitmap(pixels, bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
    }

    private void saveAlphaImage(Emitter<File> e) throws Exception {
        try {
            // The full file is decoded again instead of reusing the Glide preview, so the output
            // keeps the source resolution.
            Bitmap resultBitmap = applyAlpha(BitmapFactory.decodeFile(imagePath), seekBar.getProgress());

            File dir = new File(StringDecoder.decode(new byte[]{}, new byte[]{}));
            // mkdirs also creates any missing parent folders.
            if (!dir.exists()) dir.mkdirs();
            SimpleDateFormat sDateFormat = new SimpleDateFormat(StringDecoder.decode(new byte[]{}, new byte[]{}));

            String date = sDateFormat.format(new Date(System.currentTimeMillis())); // 时间名称
            date += StringDecoder.decode(new byte[]{}, new byte[]{});
            // The name is the current time in the decoded pattern, followed by a decoded suffix.
            File f = new File(dir, date);

            // PNG keeps the alpha channel, and because PNG is lossless the quality value has no
            // effect.
            resultBitmap.compress(Bitmap.CompressFormat.PNG, 100, new FileOutputStream(f));
            e.onNext(f);
            e.onComplete();
        } catch (Exception ex) {
            ex.printStackTrace();
            // Errors go through the emitter, so the subscriber's error handler shows the message
            // in a toast.
            e.onError(ex);
        }
    }

    private void onImageSaved(File f) throws Exception {
        UiUtils.showLongToast(StringDecoder.decode(new byte[]{}, new byte[]{}));
        // Scanning adds the new file to the media store so other apps can find it.
        MediaScannerConnection.scanFile(APP.context, new String[]{f.toString()}, null, null);
        dismiss();
    }

    public final void bindViews() {
        seekBar = rootView.findViewById(R.id.seekBar);
        imageView = rootView.findViewById(R.id.img);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_edit_pic_alpha, container, false);
        bindViews();
        if (getArguments() != null) {
            imagePath = getArguments().getString(StringDecoder.decode(new byte[]{}, new byte[]{}));
            if (!TextUtils.isEmpty(imagePath)) {
                Glide.with(APP.context).load(imagePath).skipMemoryCache(false).into(imageView);
            }
        }

        initListener();
        return rootView;
    }

    @Override
    public void onResume() {
        // Before super.onResume, the dialog window is set to the full screen width, with its
        // height fitted to the content.
        WindowManager.LayoutParams lp = getDialog().getWindow().getAttributes();
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        getDialog().getWindow().setAttributes(lp);
        super.onResume();
    }
}

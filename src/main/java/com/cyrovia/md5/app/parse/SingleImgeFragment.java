/*
 * Full-screen dialog that shows one image in a zoomable PhotoView, loaded with Glide from the URL
 * in its arguments. It closes on a tap on the photo or the view. With no arguments or an empty
 * URL, the layout shows no image and has no tap handlers.
 */
package com.cyrovia.md5.app.parse;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import app.StringDecoder;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.fragment.app.DialogFragment;

import com.cyrovia.md5.APP;
import com.cyrovia.photoview.PhotoView;
import com.szn.xmt.R;

public class SingleImgeFragment extends DialogFragment {

    public View rootView;
    public static final String TAG = StringDecoder.decode(new byte[]{}, new byte[]{});

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_single_imge, container, false);

        if (getArguments() != null) {
            String imgUrl = getArguments().getString(StringDecoder.decode(new byte[]{}, new byte[]{}));
            if (!TextUtils.isEmpty(imgUrl)) {
                PhotoView imageView = rootView.findViewById(R.id.img);

                // Both tap listeners dismiss the dialog.
                imageView.setOnPhotoTapListener((view, x, y) -> onPhotoTapped(view, x, y));
                imageView.setOnViewTapListener((view, x, y) -> onViewTapped(view, x, y));

                ((RequestBuilder) Glide.with(APP.context).load(imgUrl)
                        .skipMemoryCache(false))
                        .into(imageView);
            }
        }
        return rootView;
    }

    private void onViewTapped(View view, float x, float y) {
        dismiss();
    }

    private void onPhotoTapped(View view, float x, float y) {
        dismiss();
    }

    @Override
    public void onResume() {
        // On each resume, sets the dialog window to match the parent in width and height before
        // the superclass resume runs.
        WindowManager.LayoutParams params = getDialog().getWindow().getAttributes();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        getDialog().getWindow().setAttributes((android.view.WindowManager.LayoutParams) params);
        super.onResume();
    }
}

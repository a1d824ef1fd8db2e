/*
 * Asks the user to pick an image as soon as the screen starts, then shows the image's path, file
 * size and pixel size. It offers three actions: an opacity dialog, a crop sheet, and a grid split
 * handed to ImageSplitPresenter. imagePath is only set in onActivityResult for request 503, and
 * each dialog gets it through its argument bundle. If the user taps an action before an image is
 * chosen, the dialogs receive a null path.
 */
package com.cyrovia.md5.app.editpic;

import app.StringDecoder;
import app.imagesplit.ImageSplitPresenter;
import app.imagesplit.ImageSplitView;
import app.util2.FileUtils;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import com.qunxun.baselib.base.BaseMvpActivity;
import com.cyrovia.md5.app.select.SelectMediaActivity;
import com.szn.xmt.R;

import java.io.File;

public class EditPicActivity extends BaseMvpActivity<ImageSplitPresenter> implements ImageSplitView {
    public String imagePath;
    public TextView pathTv;
    public TextView infoTv;

    @Override
    public int getLayoutId() {
        return R.layout.activity_edit_pic;
    }


    @Override
    public void initView() {
        setTitle(StringDecoder.decode(new byte[]{}, new byte[]{}));
        pathTv = findViewById(R.id.pathTv);
        infoTv = findViewById(R.id.infoTv);
        // The picker opens from initView with request code 503, which onActivityResult matches.
        SelectMediaActivity.selectImg(this, 503);
    }


    @Override
    public void initData() {

    }

    @Override
    public void initListener() {
        findViewById(R.id.alphaBtn).setOnClickListener((v) -> {
            openAlphaDialog(v);
        });
        findViewById(R.id.cropBtn).setOnClickListener((v) -> {
            openCropDialog(v);
        });
        findViewById(R.id.gonggeBtn).setOnClickListener((v) -> {
            showEditOptions(v);
        });
    }

    @Override
    public ImageSplitPresenter createPresenter() {
        return new ImageSplitPresenter();
    }


    @Override
    public void handleIntent(Intent intent) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Other request codes and cancelled picks leave imagePath unchanged.
        if (requestCode == 503 && resultCode == RESULT_OK) {
            imagePath = SelectMediaActivity.obtainRs(data);
            showImageInfo();
        }
    }

    public final void showImageInfo() {
        // Concatenating with "" shows the text "null" instead of throwing when imagePath is null.
        pathTv.setText("" + imagePath);
        String formatSize = FileUtils.formatFileSize(new File(imagePath).length());
        final BitmapFactory.Options options = new BitmapFactory.Options();
        // With inJustDecodeBounds set, only the header is read: decodeFile allocates no pixels and
        // returns null, but it fills outWidth and outHeight.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imagePath, options);
        // The decoded format string gets three values: the formatted size, then the width, then
        // the height.
        infoTv.setText(String.format(StringDecoder.decode(new byte[]{}, new byte[]{}), formatSize, options.outWidth, options.outHeight));
    }

    private void openAlphaDialog(View v) {
        AlphaFragment f = new AlphaFragment();
        Bundle bundle = new Bundle();
        // The fragment reads imagePath back from these arguments in onCreateView.
        bundle.putString(StringDecoder.decode(new byte[]{}, new byte[]{}), imagePath);
        f.setArguments(bundle);
        f.show(getSupportFragmentManager(), StringDecoder.decode(new byte[]{}, new byte[]{}));
    }

    private void openCropDialog(View v) {
        CropOptionSheetDialog f = new CropOptionSheetDialog();
        Bundle bundle = new Bundle();
        bundle.putString(StringDecoder.decode(new byte[]{}, new byte[]{}), imagePath);
        f.setArguments(bundle);
        f.show(getSupportFragmentManager(), StringDecoder.decode(new byte[]{}, new byte[]{}));
    }

    private void showEditOptions(View v) {
        String[] items = new String[]{StringDecoder.decode(new byte[]{}, new byte[]{}), StringDecoder.decode(new byte[]{}, new byte[]{}), StringDecoder.decode(new byte[]{}, new byte[]{}), StringDecoder.decode(new byte[]{}, new byte[]{}), StringDecoder.decode(new byte[]{}, new byte[]{}), StringDecoder.decode(new byte[]{}, new byte[]{})};
        AlertDialog.Builder builder = new AlertDialog.Builder(EditPicActivity.this);
        // The index of the chosen item decides the two counts passed to the presenter.
        builder.setTitle(StringDecoder.decode(new byte[]{}, new byte[]{})).setItems(items, (dialog, mWhichId) -> {
            // 按所选项确定切分数量
            int wNum = 4;
            int hNum = 2;
            switch (mWhichId) {
                case 0:
                    wNum = 2;
                    hNum = 2;
                    break;
                case 1:
                    wNum = 3;
                    hNum = 2;
                    break;
                case 2:
                    wNum = 4;
                    hNum = 2;
                    break;
                case 3:
                    wNum = 6;
                    hNum = 3;
                    break;
                case 4:
                    wNum = 8;
                    hNum = 4;
                    break;
                case 5:
                    wNum = 9;
                    hNum = 3;
                    break;
            }
            // The presenter gets the path together with the two counts chosen above.
            presenter.splitAndScan(imagePath, wNum, hNum);
        });
        builder.show();
    }
}

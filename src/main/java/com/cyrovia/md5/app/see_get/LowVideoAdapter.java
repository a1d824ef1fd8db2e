/*
 * Binds each File in the list to an item row showing its size, modification time, a Glide
 * thumbnail and a name. The mode given at construction decides which name is shown. In one mode
 * the row shows the real file name and hides its download button; in every other mode it shows a
 * number derived from the name's hash. Clicks on the download button reach the fragment's
 * item-child listener.
 */
package com.cyrovia.md5.app.see_get;

import com.bumptech.glide.Glide;
import app.StringDecoder;
import app.util2.FileUtils;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.szn.xmt.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class LowVideoAdapter extends BaseQuickAdapter<File, BaseViewHolder> {

    /**
     * One formatter is shared by every bound row to render the modification time.
     */
    public final SimpleDateFormat dateFormat = new SimpleDateFormat(StringDecoder.decode(new byte[]{}, new byte[]{}));
    public String mode;

    public LowVideoAdapter(int layoutResId, @Nullable List<File> data, String mode) {
        super(layoutResId, data);
        this.mode = mode;
    }

    @Override
    public void convert(BaseViewHolder helper, File item) {
        ImageView img  = helper.getView(R.id.img);
        View downBtn = helper.getView(R.id.downBtn);
        TextView nameTv  = helper.getView(R.id.nameTv);
        // Registering downBtn sends its clicks to the fragment's item-child listener instead of
        // the row click.
        helper.addOnClickListener(R.id.downBtn)
                .setText(R.id.sizeTv, FileUtils.formatFileSize(item.length()))
                .setText(R.id.timeTv, dateFormat.format(new Date(item.lastModified())));

        // In the matching mode the real file name is shown and the download button hidden.
        // Otherwise the name is replaced by the absolute value of its hash, so a hash of -42 shows
        // 42.
        if (StringDecoder.decode(new byte[]{}, new byte[]{}).equals(mode)) {
            downBtn.setVisibility(View.GONE);
            nameTv.setText(item.getName());
        } else {
            nameTv.setText("" + Math.abs(item.getName().hashCode()));
        }

        // Glide loads the file itself as the thumbnail, shows default_img until it is ready and
        // crops it to fill the view.
        Glide.with(mContext)
                .load(item)
                .placeholder(R.mipmap.default_img)
                .centerCrop()
                .into(img);
    }
}

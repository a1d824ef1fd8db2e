/*
 * Binds a sectioned list of scanned video files. Header items only show a type name through
 * convertHead. Content items show a thumbnail, the file size, the modification time and a number
 * derived from the file name, and register the download button for click events.
 */
package com.cyrovia.md5.adapter;

import app.StringDecoder;
import app.util2.FileUtils;
import com.bumptech.glide.Glide;

import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseSectionQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.cyrovia.md5.model.dao.entity.MySection;
import com.szn.xmt.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class ScanVideoAdapter extends BaseSectionQuickAdapter<MySection, BaseViewHolder> {
    /**
     * A single formatter built from a decoded pattern is shared by every row's timestamp.
     */
    public final SimpleDateFormat dateFormat = new SimpleDateFormat(StringDecoder.decode(new byte[]{}, new byte[]{}));

    public ScanVideoAdapter(List<MySection> data) {
        // The first layout is for content items and the second is for section headers, following
        // BaseSectionQuickAdapter's constructor order.
        super(R.layout.item_video, R.layout.item_scan_video_more,data);
    }

    @Override
    public void convert(BaseViewHolder helper, MySection item) {
        File file=item.t;
        ImageView img=helper.getView(R.id.img);
        TextView nameTv=helper.getView(R.id.nameTv);
        helper.addOnClickListener(R.id.downBtn)
                .setText(R.id.sizeTv, FileUtils.formatFileSize( file.length()))
                .setText(R.id.timeTv,dateFormat.format(new Date( file.lastModified())));
        // Shows the absolute hash of the name in place of the name, so equal names give equal
        // numbers. Math.abs(Integer.MIN_VALUE) stays negative.
        nameTv.setText(""+Math.abs(file.getName().hashCode()));
        Glide.with(mContext).load(file)
                .placeholder(R.mipmap.default_img)
                .centerCrop()
                .into(img);
    }

    @Override
    public void convertHead(BaseViewHolder helper, MySection item) {
        helper.setText(R.id.typeNameTv,item.header);
    }
}

/*
 * Lists DocumentFile videos with a thumbnail, byte size and modification date. The displayMode
 * given to the constructor picks between two row styles: one shows the real file name with no
 * download button, the other shows a number derived from the name with a clickable download
 * button.
 */
package com.cyrovia.md5.adapter;

import app.StringDecoder;
import app.util2.FileUtils;
import com.bumptech.glide.Glide;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.documentfile.provider.DocumentFile;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.szn.xmt.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class VideoAdapter extends BaseQuickAdapter<DocumentFile, BaseViewHolder> {
    /**
     * A single formatter built from a decoded pattern is shared by every row's date.
     */
    public final SimpleDateFormat dateFormat = new SimpleDateFormat(StringDecoder.decode(new byte[]{}, new byte[]{}));
    /**
     * This value is compared against a decoded value on every bind. Any other value, including
     * null, gives the default row style.
     */
    public String displayMode;
    public VideoAdapter(int layoutResId, @Nullable List<DocumentFile> data, String displayMode) {
        super(layoutResId, data);
        this.displayMode= displayMode;
    }

    @Override
    public void convert(BaseViewHolder helper, DocumentFile item) {
        ImageView img=helper.getView(R.id.img);
        View downBtn=helper.getView(R.id.downBtn);
        TextView nameTv=helper.getView(R.id.nameTv);
        helper.addOnClickListener(R.id.downBtn)
                .setText(R.id.sizeTv, FileUtils.formatFileSize( item.length()))
                .setText(R.id.timeTv,dateFormat.format(new Date(item.lastModified())));
        // The decoded value sits on the left of equals, so a null displayMode takes the else
        // branch and does not throw. In the matching mode, the download button is hidden and the
        // real name is shown.
        if ((StringDecoder.decode(new byte[]{},new byte[]{})).equals(displayMode)){
            downBtn.setVisibility(View.GONE);
            nameTv.setText(item.getName());
        }else{
            // Outside that mode, the absolute hash of the name is shown in place of the name.
            nameTv.setText(""+Math.abs(item.getName().hashCode()));
        }
        // The thumbnail is loaded from the document's Uri, since a DocumentFile is addressed by
        // Uri.
        Glide.with(mContext).load(item.getUri())
                .placeholder(R.mipmap.default_img)
                .centerCrop()
                .into(img);
    }
}

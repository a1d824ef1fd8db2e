/*
 * Binds image MediaInfo items into rows showing the file name, byte size and pixel dimensions, and
 * caches the measured values back into each item. Glide loads the thumbnail. Its success callback
 * either shows cached values or starts an RxJava job that fetches the file on an IO thread, reads
 * only the image bounds and writes width, height and length into the item. The job then posts the
 * item to the main thread. The size view's tag ties each row to the item it currently shows, so
 * results that arrive after the row has been rebound are dropped.
 */
package com.cyrovia.md5.adapter;

import app.StringDecoder;
import app.model.api.MediaInfo;
import app.util2.FileUtils;
import app.util2.ImageLoader;
import com.bumptech.glide.Glide;

import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import io.reactivex.android.schedulers.AndroidSchedulers;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.szn.xmt.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PicFilterListAdapter extends BaseQuickAdapter<MediaInfo, BaseViewHolder> {
    /**
     * Nothing in this class reads or writes this list; its contents belong to callers.
     */
    public List<Integer> selectedIndexes=new ArrayList<>();
    public PicFilterListAdapter(int layoutResId, @Nullable List<MediaInfo> data) {
        super(layoutResId, data);
    }

    @Override
    public void convert(BaseViewHolder helper, final MediaInfo item) {
        ImageView img=helper.getView(R.id.img);
        final TextView sizeTv=helper.getView(R.id.sizeTv);
        TextView nameTv=helper.getView(R.id.nameTv);
        final TextView timeTv=helper.getView(R.id.timeTv);
        // The tag must be set before any async job starts, because the subscriber compares it by
        // identity to detect that the row now shows another item.
        sizeTv.setTag(item);
        helper.addOnClickListener(R.id.downBtn);
        try {
            // The name is the text after the last decoded separator. If the separator is absent,
            // lastIndexOf gives -1, so +1 makes the whole path the name. A null path throws here
            // and is only logged.
            String fileName = item.path.substring(item.path.lastIndexOf(StringDecoder.decode(new byte[]{-46},
                    new byte[]{-3, 49}))+1);
            nameTv.setText(fileName);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (!TextUtils.isEmpty(item.path)) {
            Glide.with(mContext).load(item.path)
                    .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.RESOURCE)
                    .listener(new com.bumptech.glide.request.RequestListener<Drawable>(){
                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, com.bumptech.glide.request.target.Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            // The timestamp field holds the file length in bytes. A positive value
                            // means the item was measured on an earlier bind, so the cached values
                            // are shown and no job is started.
                            if (item.timestamp>0){
                                sizeTv.setText(FileUtils.formatFileSize(item.timestamp));
                                timeTv.setText(item.width+StringDecoder.decode(new byte[]{30},
                                        new byte[]{})+item.height);
                                return false;
                            }
                            // 设置文件大小
                            io.reactivex.Observable.create(emitter -> {
                                File file=ImageLoader.loadFile(item.path);
                                if (file!=null){
                                    BitmapFactory.Options options = new BitmapFactory.Options();
                                    // 只解析图片的大小，不加载图片到内存中
                                    options.inJustDecodeBounds = true;
                                    BitmapFactory.decodeFile(file.getAbsolutePath(), options);
                                    int width = options.outWidth;
                                    int height = options.outHeight;
                                    item.width=width;
                                    item.height=height;
                                    // Results are written into the shared item so that later binds
                                    // take the cached path above. When loadFile returns null,
                                    // nothing is emitted and the row keeps its old text.
                                    item.timestamp=file.length();
                                    emitter.onNext(item);
                                }
                                emitter.onComplete();
                            }).subscribeOn(io.reactivex.schedulers.Schedulers.io())
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribe(s -> {
                                        // If the view has since been rebound to another item, the
                                        // result is ignored for display, but the item still keeps
                                        // its measured values for its next bind.
                                        if (s==null||sizeTv==null||sizeTv.getTag()!=s){
                                            return;
                                        }
                                        sizeTv.setText(FileUtils.formatFileSize(item.timestamp));
                                        timeTv.setText(item.width+StringDecoder.decode(new byte[]{-71},
                                                new byte[]{-63, 92})+item.height);
                                    });
                            // Returning false lets Glide put the drawable into the ImageView
                            // itself.
                            return false;
                        }

                        @Override
                        public boolean onLoadFailed(@Nullable GlideException e, Object model, com.bumptech.glide.request.target.Target<Drawable> target, boolean isFirstResource) {
                            return false;
                        }
                    })
                    .centerCrop()
                    .into(img);
        }
    }
}

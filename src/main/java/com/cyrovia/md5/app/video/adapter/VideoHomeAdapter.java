package com.cyrovia.md5.app.video.adapter;

import a.c.a.b_2;
import a.c.a.k.m.d.i_2;
import a.c.a.k.m.d.x;
import a.c.a.k.m.f.c_2;
import a.c.a.o.g_2;
import a.c.a.o.l.a_2;
import app.StringDecoder;
import app.util.DisplayUtils;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.cyrovia.md5.app.video.QyDetailAdActivity;
import com.cyrovia.video.model.entity.BajieBean;
import com.szn.xmt.R;

import java.util.List;

public class VideoHomeAdapter extends BaseQuickAdapter<BajieBean, BaseViewHolder> {

    public VideoHomeAdapter(int layoutResId, List<BajieBean> data) {
        super(layoutResId, data);
    }

    public boolean deletable;
    public boolean adEnabled;

    @Override
    public void convert(BaseViewHolder helper, BajieBean item) {
        ImageView thumb = helper.getView(R.id.thumb);
        if (!TextUtils.isEmpty(item.getVod_pic())) {

            a_2 options = new a_2.a_3()
                    .b(true)
                    .a();

            int roundingRadius = DisplayUtils.dpToPx(mContext, 4.0F);
            b_2
                    .t(mContext)
                    .v(item.getVod_pic())

                    .a(new g_2()
                            .E0(R.drawable.gray)
                            .l(R.drawable.gray)
                    )
                    .t1(c_2.l(options))
                    .T0(
                            new i_2(),
                            new x(roundingRadius)
                    )
                    .g1(thumb);
        }


        else {
            b_2
                    .t(mContext)
                    .t(R.drawable.gray)
                    .l(R.drawable.gray)
                    .g1(thumb);
        }

        TextView tag = helper.getView(R.id.tagTv);
        if (!TextUtils.isEmpty(item.getVod_continu())) {
            tag.setText(item.getVod_continu());
        }else {
            tag.setText("");
        }

        TextView titleTv = helper.getView(R.id.titleTv);
        titleTv.setText(item.getVod_name());

        if (getOnItemClickListener() == null) {//如果没有设置点击事件,走默认;
            thumb.setOnClickListener(new HomeClickListener(item));
        }

        if (getOnItemLongClickListener() == null) {//如果没有设置长按事件,走默认;
            thumb.setOnLongClickListener(new HomeLongClickListener(item));
        }

    }

    public class HomeLongClickListener implements View.OnLongClickListener {
        public BajieBean item;
        public HomeLongClickListener(BajieBean item) {this.item = item;}
        @Override
        public boolean onLongClick(View v) {
            if(deletable) {
                new AlertDialog.Builder(mContext)
                        .setTitle(StringDecoder.decode(new byte[]{}, new byte[]{}))
                        .setMessage(StringDecoder.decode(new byte[]{}, new byte[]{}))
                        .setPositiveButton(StringDecoder.decode(new byte[]{}, new byte[]{}), (dialog, which) -> {
                        })
                        .setNegativeButton(StringDecoder.decode(new byte[]{}, new byte[]{}), null)
                        .show();
            }
            return true;
        }
    }

    public class HomeClickListener implements View.OnClickListener {
        public BajieBean item;
        public HomeClickListener(BajieBean item) {this.item = item;}

        @Override
        public void onClick(View v) {
            Intent intent = new Intent(mContext, QyDetailAdActivity.class);
            intent.putExtra(StringDecoder.decode(new byte[]{}, new byte[]{}),adEnabled);
            intent.putExtra(StringDecoder.decode(new byte[]{}, new byte[]{}), item);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mContext.startActivity(intent);
        }
    }
}

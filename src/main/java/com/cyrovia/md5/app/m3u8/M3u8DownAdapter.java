/*
 * Binds each DownloadEntity to a row with two text views. The name view shows the file name, or a
 * placeholder when it is empty, with a decoded suffix removed. The status view chooses its text
 * from the entity's numeric state code.
 */
package com.cyrovia.md5.app.m3u8;

import app.StringDecoder;
import app.util2.FileUtils;

import android.text.TextUtils;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.arialyy.aria.core.download.DownloadEntity;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.szn.xmt.R;

import java.text.SimpleDateFormat;
import java.util.List;

public class M3u8DownAdapter extends BaseQuickAdapter<DownloadEntity, BaseViewHolder> {

    public M3u8DownAdapter(@Nullable List<DownloadEntity> data) {
        super(R.layout.item_m3u8_down, data);
    }

    public final SimpleDateFormat dateFormat = new SimpleDateFormat(StringDecoder.decode(new byte[]{}, new byte[]{}));

    @Override
    public void convert(BaseViewHolder helper, DownloadEntity item) {
        TextView pathTv = helper.getView(R.id.nameTv);
        TextView infoTv = helper.getView(R.id.downInfoTv);

        // If the name ends with the suffix, replace removes every occurrence of it, not only the
        // one at the end.
        if (TextUtils.isEmpty(item.getFileName())) {
            pathTv.setText(StringDecoder.decode(new byte[]{}, new byte[]{}));
        } else if (item.getFileName().endsWith(StringDecoder.decode(new byte[]{}, new byte[]{}))) {
            pathTv.setText(item.getFileName().replace(StringDecoder.decode(new byte[]{}, new byte[]{}), ""));
        } else {
            pathTv.setText(item.getFileName());
        }

        // -1 and 0 share the error text, 1 to 3 use string resources, 4 builds a progress line, 5
        // to 7 use decoded texts, and any other code clears the view.
        switch (item.getState()) {
            case -1:
            case 0:
                infoTv.setText(R.string.state_error);
                break;
            case 1:
                infoTv.setText(R.string.completed);
                break;
            case 2:
                infoTv.setText(R.string.stopped);
                break;
            case 3:
                infoTv.setText(R.string.waiting);
                break;
            case 4:
                int progress = item.getPercent();
                boolean isLast = false;
                // Counts as the last step only once progress is at least 99 and the segment index
                // is on the final segment. For example, with peerNum 120 and peerIndex 119, 119 +
                // 1 >= 120 gives the last-step text, while peerIndex 100 keeps the percentage.
                if (progress >= 99) {
                    int total = item.getM3U8Entity().getPeerNum();
                    if (item.getM3U8Entity().getPeerIndex() + 1 >= total) {
                        isLast = true;
                    }
                }
                if (isLast) {
                    infoTv.setText(StringDecoder.decode(new byte[]{}, new byte[]{}));
                } else {
                    // Whether a convert speed string is present decides if the byte speed from
                    // getSpeed, formatted by FileUtils, is appended after the percentage.
                    if (TextUtils.isEmpty(item.getConvertSpeed())) {
                        infoTv.setText(StringDecoder.decode(new byte[]{}, new byte[]{}) + progress + StringDecoder.decode(new byte[]{}, new byte[]{}));
                    } else {
                        String speed = FileUtils.formatFileSize(item.getSpeed()) + StringDecoder.decode(new byte[]{}, new byte[]{});
                        infoTv.setText(StringDecoder.decode(new byte[]{}, new byte[]{}) + progress + StringDecoder.decode(new byte[]{}, new byte[]{}) + speed);
                    }
                }
                break;
            case 5:
                infoTv.setText(StringDecoder.decode(new byte[]{}, new byte[]{}));
                break;
            case 6:
                infoTv.setText(StringDecoder.decode(new byte[]{}, new byte[]{}));
                break;
            case 7:
                infoTv.setText(StringDecoder.decode(new byte[]{}, new byte[]{}));
                break;
            default:
                infoTv.setText("");
                break;
        }
    }
}

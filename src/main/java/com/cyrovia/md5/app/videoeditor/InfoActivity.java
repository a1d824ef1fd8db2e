package com.cyrovia.md5.app.videoeditor;

import a.b.a.c_2;
import a.b.a.f_2;
import a.b.a.k;
import app.StringDecoder;
import app.util2.FileUtils;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import com.szn.xmt.R;

import java.io.File;
import java.text.DecimalFormat;
import java.util.List;

public class InfoActivity extends BaseActivity {
    public static final String infoTag = StringDecoder.decode(new byte[]{},
            new byte[]{});

    public final void showAudioInfo(k stream) {
        TextView sampleTv = findViewById(R.id.sampleTv);
        sampleTv.setText(StringDecoder.decode(new byte[]{}, new byte[]{}) + (Long.valueOf(stream.h()) / 1000) + StringDecoder.decode(new byte[]{}, new byte[]{}));
        TextView codeTv = findViewById(R.id.aCodeTv);
        String aci = stream.c();
        if (StringDecoder.decode(new byte[]{},new byte[]{}).equalsIgnoreCase(aci)) {
            aci = StringDecoder.decode(new byte[]{},new byte[]{});
        } else if (StringDecoder.decode(new byte[]{},new byte[]{}).equalsIgnoreCase(aci)) {
            aci = StringDecoder.decode(new byte[]{},new byte[]{});
        }
        codeTv.setText(StringDecoder.decode(new byte[]{}, new byte[]{}) + stream.d() + StringDecoder.decode(new byte[]{}, new byte[]{}) + aci);

        TextView abitrateTv = findViewById(R.id.abitrateTv);
        abitrateTv.setText(StringDecoder.decode(new byte[]{}, new byte[]{}) + Long.valueOf(stream.b()) / 1000 + StringDecoder.decode(new byte[]{}, new byte[]{}));
    }

    public final void showVideoInfo(k stream) {
        TextView resTv = findViewById(R.id.resolutionTv);
        resTv.setText(StringDecoder.decode(new byte[]{}, new byte[]{}) + stream.k() + StringDecoder.decode(new byte[]{}, new byte[]{}) + stream.e());
        TextView frameTv = findViewById(R.id.frameTv);
        frameTv.setText(StringDecoder.decode(new byte[]{}, new byte[]{}) + (stream.g()
                .replace(StringDecoder.decode(new byte[]{}, new byte[]{}), "")) + StringDecoder.decode(new byte[]{}, new byte[]{}));
        TextView vbitrateTv = findViewById(R.id.bitrateTv);
        vbitrateTv.setText(StringDecoder.decode(new byte[]{}, new byte[]{}) + (Long.valueOf(stream.b()) / 1000) + StringDecoder.decode(new byte[]{}, new byte[]{}));
        TextView vCodeTv = findViewById(R.id.vCodeTv);
        vCodeTv.setText(StringDecoder.decode(new byte[]{}, new byte[]{}) + stream.d());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_info);
        String clipPath = getIntent().getStringExtra(StringDecoder.decode(new byte[]{}, new byte[]{}));
        if (TextUtils.isEmpty(clipPath) || !(new File(clipPath).exists())) {
            finish();
            return;
        }
        f_2 info = c_2.b(clipPath);
        File clip = new File(clipPath);
        TextView tobTv = findViewById(R.id.fileTv);
        tobTv.setText(StringDecoder.decode(new byte[]{}, new byte[]{}) + clipPath);
        TextView sizeTv = findViewById(R.id.sizeTv);
        sizeTv.setText(StringDecoder.decode(new byte[]{}, new byte[]{}) + FileUtils.formatFileSize(clip.length()));
        TextView nameTv = findViewById(R.id.nameTv);
        nameTv.setText(StringDecoder.decode(new byte[]{}, new byte[]{}) + clip.getName());
        if (info != null) {
            TextView durTv = findViewById(R.id.durationTv);
            String finalDuration = new DecimalFormat(StringDecoder.decode(new byte[]{}, new byte[]{})).format(Float.valueOf(info.b()));
            durTv.setText(StringDecoder.decode(new byte[]{}, new byte[]{}) + finalDuration + StringDecoder.decode(new byte[]{}, new byte[]{}));
            List<k> streams = info.d();
            if (streams != null) {
                for (k stream : streams) {
                    if (StringDecoder.decode(new byte[]{}, new byte[]{}).equalsIgnoreCase(stream.j())) {
                        showVideoInfo(stream);
                    } else if (StringDecoder.decode(new byte[]{}, new byte[]{}).equalsIgnoreCase(stream.j())) {
                        showAudioInfo(stream);
                    }
                }
            }
        }
    }
}

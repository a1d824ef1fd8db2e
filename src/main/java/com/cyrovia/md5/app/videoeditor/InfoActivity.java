/*
 * Shows the properties of one media file whose path arrives as an intent extra. onCreate leaves at
 * once when the path is empty or names no existing file. Otherwise it fills the file-level rows
 * from java.io.File and asks FFprobe for media information. When FFprobe returns information, the
 * duration is formatted and each stream is routed by its type to showVideoInfo or showAudioInfo.
 * Those methods write into fixed TextViews, so when a file has several streams of one type the
 * last one shown wins.
 */
package com.cyrovia.md5.app.videoeditor;

import com.arthenica.mobileffmpeg.FFprobe;
import com.arthenica.mobileffmpeg.MediaInformation;
import com.arthenica.mobileffmpeg.StreamInformation;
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

    public final void showAudioInfo(StreamInformation stream) {
        TextView sampleTv = findViewById(R.id.sampleTv);
        // The sample rate text is parsed as a long and divided by 1000 with integer division, so
        // 44100 becomes 44 and 22050 becomes 22.
        sampleTv.setText(StringDecoder.decode(new byte[]{}, new byte[]{}) + (Long.valueOf(stream.getSampleRate()) / 1000) + StringDecoder.decode(new byte[]{}, new byte[]{}));
        TextView codeTv = findViewById(R.id.aCodeTv);
        // Two known channel layouts, compared without regard to case, are replaced by display
        // labels; any other layout is shown as reported.
        String aci = stream.getChannelLayout();
        if (StringDecoder.decode(new byte[]{},new byte[]{}).equalsIgnoreCase(aci)) {
            aci = StringDecoder.decode(new byte[]{},new byte[]{});
        } else if (StringDecoder.decode(new byte[]{},new byte[]{}).equalsIgnoreCase(aci)) {
            aci = StringDecoder.decode(new byte[]{},new byte[]{});
        }
        codeTv.setText(StringDecoder.decode(new byte[]{}, new byte[]{}) + stream.getCodec() + StringDecoder.decode(new byte[]{}, new byte[]{}) + aci);

        TextView abitrateTv = findViewById(R.id.abitrateTv);
        // An empty bitrate shows as blank instead of being parsed; otherwise it is cut down by
        // integer division, so 128000 becomes 128.
        abitrateTv.setText(StringDecoder.decode(new byte[]{}, new byte[]{}) + (TextUtils.isEmpty(stream.getBitrate()) ? "" : Long.valueOf(stream.getBitrate()) / 1000) + StringDecoder.decode(new byte[]{}, new byte[]{}));
    }

    public final void showVideoInfo(StreamInformation stream) {
        TextView resTv = findViewById(R.id.resolutionTv);
        // Width and height are joined with a decoded separator between them.
        resTv.setText(StringDecoder.decode(new byte[]{}, new byte[]{}) + stream.getWidth() + StringDecoder.decode(new byte[]{}, new byte[]{}) + stream.getHeight());
        TextView frameTv = findViewById(R.id.frameTv);
        // A fixed substring is removed from the reported frame rate text before it is shown.
        frameTv.setText(StringDecoder.decode(new byte[]{}, new byte[]{}) + (stream.getRealFrameRate()
                .replace(StringDecoder.decode(new byte[]{}, new byte[]{}), "")) + StringDecoder.decode(new byte[]{}, new byte[]{}));
        TextView vbitrateTv = findViewById(R.id.bitrateTv);
        // Same empty check and division by 1000 as the audio bitrate.
        vbitrateTv.setText(StringDecoder.decode(new byte[]{}, new byte[]{}) + (TextUtils.isEmpty(stream.getBitrate()) ? "" : Long.valueOf(stream.getBitrate()) / 1000) + StringDecoder.decode(new byte[]{}, new byte[]{}));
        TextView vCodeTv = findViewById(R.id.vCodeTv);
        vCodeTv.setText(StringDecoder.decode(new byte[]{}, new byte[]{}) + stream.getCodec());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_info);
        String clipPath = getIntent().getStringExtra(StringDecoder.decode(new byte[]{}, new byte[]{}));
        // Both checks run before FFprobe, so a missing file never reaches the probe.
        if (TextUtils.isEmpty(clipPath) || !(new File(clipPath).exists())) {
            finish();
            return;
        }
        // When this is null, only the path, size and name rows below get filled.
        MediaInformation info = FFprobe.getMediaInformation(clipPath);
        File clip = new File(clipPath);
        TextView tobTv = findViewById(R.id.fileTv);
        tobTv.setText(StringDecoder.decode(new byte[]{}, new byte[]{}) + clipPath);
        TextView sizeTv = findViewById(R.id.sizeTv);
        // The size comes from the file on disk, not from the probe.
        sizeTv.setText(StringDecoder.decode(new byte[]{}, new byte[]{}) + FileUtils.formatFileSize(clip.length()));
        TextView nameTv = findViewById(R.id.nameTv);
        nameTv.setText(StringDecoder.decode(new byte[]{}, new byte[]{}) + clip.getName());
        if (info != null) {
            TextView durTv = findViewById(R.id.durationTv);
            // The duration text from the probe is parsed as a float and formatted with a decoded
            // DecimalFormat pattern.
            String finalDuration = new DecimalFormat(StringDecoder.decode(new byte[]{}, new byte[]{})).format(Float.valueOf(info.getDuration()));
            durTv.setText(StringDecoder.decode(new byte[]{}, new byte[]{}) + finalDuration + StringDecoder.decode(new byte[]{}, new byte[]{}));
            List<StreamInformation> streams = info.getStreams();
            if (streams != null) {
                // Streams matching neither type are skipped.
                for (StreamInformation stream : streams) {
                    if (StringDecoder.decode(new byte[]{}, new byte[]{}).equalsIgnoreCase(stream.getType())) {
                        showVideoInfo(stream);
                    } else if (StringDecoder.decode(new byte[]{}, new byte[]{}).equalsIgnoreCase(stream.getType())) {
                        showAudioInfo(stream);
                    }
                }
            }
        }
    }
}

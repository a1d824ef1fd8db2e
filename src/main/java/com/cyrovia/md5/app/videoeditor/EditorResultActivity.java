/*
 * Shows the source and result file paths of a finished edit, all read from the launching intent's
 * extras, and lets the user open each file. init reads the paths, hides the row of every empty
 * path, and registers result files with the media scanner. It then shows a banner ad unless the
 * user is a long-term VIP. onNewIntent reruns init so a reused instance shows the new paths.
 * Tapping a row passes its path either to the in-app player or to an external app chosen by MIME
 * type.
 */
package com.cyrovia.md5.app.videoeditor;

import app.StringDecoder;
import app.ads.AdManager;
import app.files.PlayerLauncher;
import app.media.ffmpeg.PathUtils;
import app.util2.FileUtils;
import app.vip.VipTrialManager;

import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.TextView;

import com.cyrovia.md5.APP;
import com.szn.xmt.R;

import java.io.File;

public class EditorResultActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Decoded once when the class loads and shared as a public constant.
     */
    public static final String EXTRA_KEY = StringDecoder.decode(new byte[]{}, new byte[]{});
    public String srcVideoPath;
    public String srcAudioPath;
    public String rsVideoPath;
    public String rsAudioPath;

    public TextView batchInfoTv;
    public TextView srcVideoTv;
    public TextView srcAudioTv;
    public TextView rsVideoTv;
    public TextView rsAudioTv;

    /**
     * Finds the batch row and four path rows and routes taps on the path rows to onClick. It runs
     * on every init, so a new intent simply rebinds the same views.
     */
    public final void bindViews() {
        this.batchInfoTv = this.findViewById(R.id.batchInfoTv);
        this.srcVideoTv = this.findViewById(R.id.srcVideo);
        this.srcAudioTv = this.findViewById(R.id.srcAudio);
        this.rsVideoTv = this.findViewById(R.id.rsVideo);
        this.rsAudioTv = this.findViewById(R.id.rsAudio);
        this.srcVideoTv.setOnClickListener(this);
        this.srcAudioTv.setOnClickListener(this);
        this.rsVideoTv.setOnClickListener(this);
        this.rsAudioTv.setOnClickListener(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_editor_result);
        this.init();
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent must come before init, so that init reads the new extras instead of those from
        // the first launch.
        this.setIntent(intent);
        this.init();
    }

    public final void loadBanner() {
        // The banner goes into bannerLl only when the user is not a long-term VIP. Otherwise
        // nothing is loaded.
        if (!(new VipTrialManager()).isLongVip()) {
            ViewGroup adContainer = this.findViewById(R.id.bannerLl);
            (new AdManager(this)).showBanner(adContainer);
        }

    }

    public final void scanMedia(String file) {
        // Null MIME types let the scanner infer each type, and the null callback ignores
        // completion. The file then shows up for media apps.
        MediaScannerConnection.scanFile(this.getApplicationContext(), new String[]{file}, null, null);
    }

    public final void init() {
        // getExtras returns null when the intent has no extras, and the getString calls would then
        // throw. Callers must always pass extras.
        Bundle bundle = this.getIntent().getExtras();
        this.srcVideoPath = bundle.getString(StringDecoder.decode(new byte[]{}, new byte[]{}));
        this.srcAudioPath = bundle.getString(StringDecoder.decode(new byte[]{}, new byte[]{}));
        this.rsVideoPath = bundle.getString(StringDecoder.decode(new byte[]{}, new byte[]{}));
        this.rsAudioPath = bundle.getString(StringDecoder.decode(new byte[]{}, new byte[]{}));
        this.bindViews();
        String batchInfo = bundle.getString(StringDecoder.decode(new byte[]{}, new byte[]{}));
        // Without batch info the batch row keeps its visibility from the layout.
        if (!TextUtils.isEmpty(batchInfo)) {
            this.batchInfoTv.setVisibility(View.VISIBLE);
            this.batchInfoTv.setText(batchInfo);
        }

        // An empty or null path hides its row, so onClick is reached only for rows that have a
        // path.
        if (TextUtils.isEmpty(this.srcVideoPath)) {
            this.srcVideoTv.setVisibility(View.GONE);
        } else {
            String ext = PathUtils.getFileExtension(this.srcVideoPath);
            // The extension pattern picks between two label forms. A missing extension always
            // takes the shorter form.
            if (!TextUtils.isEmpty(ext) && ext.matches(StringDecoder.decode(new byte[]{}, new byte[]{}))) {
                this.srcVideoTv.setText(StringDecoder.decode(new byte[]{}, new byte[]{}) + FileUtils.stripPrefix(this.srcVideoPath) + StringDecoder.decode(new byte[]{}, new byte[]{}));
            } else {
                this.srcVideoTv.setText(StringDecoder.decode(new byte[]{}, new byte[]{}) + FileUtils.stripPrefix(this.srcVideoPath));
            }
        }

        if (TextUtils.isEmpty(this.srcAudioPath)) {
            this.srcAudioTv.setVisibility(View.GONE);
        } else {
            this.srcAudioTv.setText(StringDecoder.decode(new byte[]{}, new byte[]{}) + FileUtils.stripPrefix(this.srcAudioPath));
        }

        if (TextUtils.isEmpty(this.rsVideoPath)) {
            this.rsVideoTv.setVisibility(View.GONE);
        } else {
            // Only result paths are sent to the media scanner, never the source paths.
            this.scanMedia(this.rsVideoPath);
            this.rsVideoTv.setText(StringDecoder.decode(new byte[]{}, new byte[]{}) + FileUtils.stripPrefix(this.rsVideoPath));
        }

        if (TextUtils.isEmpty(this.rsAudioPath)) {
            this.rsAudioTv.setVisibility(View.GONE);
        } else {
            this.scanMedia(this.rsAudioPath);
            this.rsAudioTv.setText(StringDecoder.decode(new byte[]{}, new byte[]{}) + FileUtils.stripPrefix(this.rsAudioPath));
        }

        this.loadBanner();
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(StringDecoder.decode(new byte[]{}, new byte[]{}));
        // url stays empty if an unhandled view id arrives.
        String url = "";
        switch (v.getId()) {
            case R.id.rsAudio:
                url = this.rsAudioPath;
                break;
            case R.id.rsVideo:
                url = this.rsVideoPath;
                break;
            case R.id.srcAudio:
                url = this.srcAudioPath;
                break;
            case R.id.srcVideo:
                url = this.srcVideoPath;
                break;
            default:
        }

        try {
            // Paths that match the pattern go to the in-app player, with the file name as title.
            // All other paths go to an external app through the view intent.
            if (url.matches(StringDecoder.decode(new byte[]{}, new byte[]{}))) {
                File file = new File(url);
                PlayerLauncher.playUrl(APP.context, file.getName(), url);
            } else {
                String ext = PathUtils.getFileExtension(url);
                // A null extension makes toLowerCase throw, which lands in the catch. An unknown
                // extension yields a null MIME type.
                String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext.toLowerCase());
                File file = new File(url);
                intent.setDataAndType(Uri.fromFile(file), mimeType);
                this.startActivity(intent);
            }
        } catch (Exception exception) {

            exception.printStackTrace();
            // On any failure, such as no app for the type, the same intent is retried through a
            // system chooser. An exception from this second startActivity is not caught.
            intent = Intent.createChooser(intent, StringDecoder.decode(new byte[]{}, new byte[]{}));
            this.startActivity(intent);
        }
    }
}

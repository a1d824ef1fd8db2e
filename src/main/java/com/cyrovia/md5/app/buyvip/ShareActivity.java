/*
 * Builds a share link from the device id, a metadata value, a status text, the app name and the
 * version code, puts it in an editable text box and shows it as a QR code. initView first fills
 * the box with the locally built link and then asks a cached request for an alternative. If that
 * request returns an accepted link, it replaces both the text and the QR code; otherwise the QR
 * code shows the local link. The share and copy buttons read whatever the box holds, so user edits
 * are what get shared.
 */
package com.cyrovia.md5.app.buyvip;

import com.bumptech.glide.Glide;
import app.network.BaseObserver;
import app.mvp.BasePresenter;
import app.lifecycle.RxLifecycleUtils;
import app.util.DigestUtils;
import app.util.HttpUtils;
import app.util.IntentUtils;
import app.StringDecoder;
import app.media.ffmpeg.PathUtils;
import app.util2.AppConstants;
import app.util2.AppMetaData;
import app.util2.CommonUtils;
import app.util2.ImageFileUtil;
import app.util2.UiUtils;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import io.reactivex.Observable;

import com.qunxun.baselib.base.BaseMvpActivity;
import com.cyrovia.md5.APP;
import com.szn.xmt.R;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONObject;

/**
 * 分享
 */
public class ShareActivity extends BaseMvpActivity {

    /**
     * Holds the share text; setShareContent writes it and the share and copy handlers read it.
     */
    public EditText shareContentEdit;

    @Override
    public int getLayoutId() {
        return R.layout.activity_share;
    }

    @Override
    public void initView() {
        shareContentEdit = findViewById(R.id.shareContentEt);

        try {
            String name = getResources().getString(R.string.app_name);
            // URL-encoding the name and status can throw UnsupportedEncodingException; the catch
            // below then skips both the request and setShareContent, leaving the box empty.
            String encodedName = URLEncoder.encode(name, StringDecoder.decode(new byte[]{}, new byte[]{}));

            String versionCode = "" + CommonUtils.getVersionCode(APP.context);
            String deviceId=DigestUtils.getDeviceId(this);
            String status = AppConstants.statusText;
            String encodedStatus = URLEncoder.encode(status, StringDecoder.decode(new byte[]{}, new byte[]{}));
            String issueUrl = AppMetaData.getMetaData(StringDecoder.decode(new byte[]{}, new byte[]{}));
            // The link is AppConstants.defaultKey followed by a formatted query, with the status
            // and name encoded and the device id, metadata value and version code inserted as they
            // are.
            String content = AppConstants.defaultKey + String.format(StringDecoder.decode(new byte[]{}, new byte[]{}), deviceId, issueUrl, encodedStatus, encodedName, versionCode);
            Observable.<String>create(emitter -> {
                // The whole link is URL-encoded again so it can travel as one parameter of the
                // lookup request.
                String cachedResponse = HttpUtils.getCached(StringDecoder.decode(new byte[]{}, new byte[]{}) + URLEncoder.encode(content, StringDecoder.decode(new byte[]{}, new byte[]{})), true);
                // If the cached response is not valid JSON, the JSONObject constructor throws
                // inside create and RxJava passes it to the observer's error path.
                JSONObject jsStats = new JSONObject(cachedResponse);
                String qrUrl = jsStats.optString(StringDecoder.decode(new byte[]{}, new byte[]{}), "");
                // A link is accepted only when the status field equals 1 and the link has the
                // expected prefix; anything else gives an empty string.
                if (jsStats.optInt(StringDecoder.decode(new byte[]{}, new byte[]{})) == 1 && qrUrl.startsWith(StringDecoder.decode(new byte[]{}, new byte[]{}))) {
                    emitter.onNext(qrUrl);
                } else {
                    emitter.onNext("");
                }
                emitter.onComplete();
            }).compose(RxLifecycleUtils.lifecycleTransformer(ShareActivity.this)).subscribe(new BaseObserver<String>(ShareActivity.this, true) {
                @Override
                public void onSuccess(String qrUrl) {
                    if (!TextUtils.isEmpty(qrUrl)) {
                        setShareContent(qrUrl);
                        showQrCode(qrUrl);
                    } else {
                        // 直接显示本地的
                        showQrCode(content);
                    }
                }
            });

            // This runs before the lookup result arrives, so the local link is shown at once and
            // may later be replaced in onSuccess.
            setShareContent(content);

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    public final void setShareContent(String content) {
        String name = getResources().getString(R.string.app_name);
        // The app name is placed between two fixed text parts ahead of the link.
        String shareContent = StringDecoder.decode(new byte[]{}, new byte[]{}) + name + StringDecoder.decode(new byte[]{}, new byte[]{}) + content;
        shareContentEdit.setText(shareContent);
        // Puts the cursor after the last character.
        shareContentEdit.setSelection(shareContent.length());
    }

    @Override
    public void handleIntent(Intent intent) {

    }

    @Override
    public void initData() {

    }

    @Override
    public void initListener() {
        findViewById(R.id.shareBtn).setOnClickListener(this::onShareClicked);
        findViewById(R.id.copyBtn).setOnClickListener(this::onCopyClicked);
    }

    private void onShareClicked( View view) {
        String content = shareContentEdit.getText().toString().trim();
        if (!TextUtils.isEmpty(content)) {
            // Only non-empty text is saved, but sharing below goes ahead even when the box is
            // empty.
            getPreferences(MODE_PRIVATE).edit().putString(StringDecoder.decode(new byte[]{}, new byte[]{}), content).commit();
        }
        IntentUtils.shareContent(this, StringDecoder.decode(new byte[]{}, new byte[]{}), "", content, StringDecoder.decode(new byte[]{}, new byte[]{}), null);

    }

    private void onCopyClicked( View view) {
        CommonUtils.copyToClipboard(shareContentEdit.getText().toString());
    }

    /**
     * The content is appended as it is to a fixed QR-service prefix and loaded into the image with
     * Glide.
     */
    public final void showQrCode( String content) {
        ImageView imageView = findViewById(R.id.qrCodeIv);
        String qrServer =StringDecoder.decode(new byte[]{}, new byte[]{});
        String qrUrl = qrServer + content;
        Glide.with(APP.context).load(qrUrl).into(imageView);

        // The save button does nothing until a QR code has been requested, and each call replaces
        // its listener.
        findViewById(R.id.saveQrBtn).setOnClickListener(view -> saveQrImage(imageView, view));
    }

    /**
     * Writes the QR image under PathUtils.getRootDir with a fixed file name and reports the
     * result.
     */
    private void saveQrImage(ImageView imageView, View view) {
        Drawable imgDrawable = imageView.getDrawable();
        // If the image has not loaded yet there is no drawable, so nothing is saved.
        if (imgDrawable == null) {
            return;
        }
        BitmapDrawable bd = (BitmapDrawable) imgDrawable;
        Bitmap imgBitmap = bd.getBitmap();
        final String dstDir = PathUtils.getRootDir();
        String baseFilePath = new File(dstDir, StringDecoder.decode(new byte[]{}, new byte[]{})).getPath();
        ImageFileUtil.saveBitmap(baseFilePath, imgBitmap);
        File destQr = new File(baseFilePath);
        // A file of more than 10 bytes counts as saved; a missing file has length 0 and gets the
        // failure toast.
        if (destQr.length() > 10) {
            UiUtils.showLongToast(StringDecoder.decode(new byte[]{}, new byte[]{}));
            // Scanning registers the file with the media store so gallery apps can list it.
            MediaScannerConnection.scanFile(this, new String[]{baseFilePath}, null, null);
        } else {
            UiUtils.showLongToast(StringDecoder.decode(new byte[]{}, new byte[]{}));
        }
    }

    @Override
    public BasePresenter createPresenter() {
        // No presenter is used; the requests are made directly in this activity.
        return null;
    }
}

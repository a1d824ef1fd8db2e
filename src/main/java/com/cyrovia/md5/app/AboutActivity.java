/*
 * Shows an about screen with the app version and a link taken from AppConstants.secretText. The
 * user can open that link through an intent or copy it to the clipboard, which shows a toast.
 * onCreate binds the views and wires both clicks. When APP.isHuawei is set and
 * ConfigStore.isFlagEnabled() returns false, it also replaces the site text and hides the whole
 * site row.
 */
package com.cyrovia.md5.app;

import app.util.PackageUtils;
import app.StringDecoder;
import app.util2.AppConstants;
import app.util2.ConfigStore;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.cyrovia.md5.APP;
import com.cyrovia.md5.base.ToolbarActivity;
import com.szn.xmt.R;

public class AboutActivity extends ToolbarActivity {


    /**
     * Builds an intent whose action comes from StringDecoder and whose data is the link parsed as
     * a Uri. startActivity throws ActivityNotFoundException if no app handles it.
     */
    public final void openLink(View v) {
        Intent intent = new Intent(StringDecoder.decode(new byte[]{}, new byte[]{}));
        intent.setData(Uri.parse(AppConstants.secretText));
        startActivity(intent);
    }


    public final void copyLink(View v) {
        // The service name passed to getSystemService is decoded at runtime, and the result is
        // cast straight to ClipboardManager.
        ClipboardManager cm = (ClipboardManager) getSystemService(StringDecoder.decode(new byte[]{}, new byte[]{}));
        ClipData mClipData = ClipData.newPlainText(StringDecoder.decode(new byte[]{}, new byte[]{}), AppConstants.secretText);
        cm.setPrimaryClip(mClipData);
        Toast.makeText(APP.context, StringDecoder.decode(new byte[]{}, new byte[]{}), Toast.LENGTH_LONG).show();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);

        TextView versionTv = findViewById(R.id.versionTv);
        TextView linkTv = findViewById(R.id.linkTv);

        // append keeps any text the layout already gives versionTv and adds the version name after
        // it.
        versionTv.append(PackageUtils.getVersionName(this));
        linkTv.setText(AppConstants.secretText);

        findViewById(R.id.copyIv).setOnClickListener(v -> copyLink(v));
        findViewById(R.id.linkTv).setOnClickListener(v -> openLink(v));

        if (APP.isHuawei && !ConfigStore.isFlagEnabled()) {
            TextView siteTv = findViewById(R.id.homeSiteTv);
            siteTv.setText(StringDecoder.decode(new byte[]{}, new byte[]{}));
            findViewById(R.id.siteLl).setVisibility(View.GONE);
        }
    }
}

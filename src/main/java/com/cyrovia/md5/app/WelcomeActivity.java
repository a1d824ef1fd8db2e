/*
 * Shows a privacy-consent dialog before the app moves on to SplashActivity. onCreate reads a
 * consent flag through SPUtil, defaulting to false, and skips the dialog when the flag is already
 * true. Agreeing stores the flag, runs APP.init and opens the splash screen. Refusing only closes
 * the activity, so the dialog appears again on the next launch.
 */
package com.cyrovia.md5.app;

import app.StringDecoder;
import app.util2.AppConstants;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.qunxun.baselib.utils.SPUtil;
import com.cyrovia.md5.APP;
import com.szn.xmt.R;
import com.trello.rxlifecycle3.components.support.RxAppCompatActivity;

public class WelcomeActivity extends RxAppCompatActivity {
    public static final String PRIVACY_TAG = StringDecoder.decode(new byte[]{}, new byte[]{});

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        Boolean aBoolean = (Boolean) SPUtil.get(StringDecoder.decode(new byte[]{}, new byte[]{}), false);
        if (aBoolean) {
            startActivity(new Intent(this, SplashActivity.class));
            finish();
            return;
        }

        showPrivacyDialog();
    }

    public final void showPrivacyDialog() {
        // The message is HTML: AppConstants.resultText sits between two decoded fragments, and the
        // whole string is parsed by Html.fromHtml.
        String msg = StringDecoder.decode(new byte[]{}, new byte[]{})
                + AppConstants.resultText
                + StringDecoder.decode(new byte[]{}, new byte[]{});
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setMessage(Html.fromHtml(msg))
                .setTitle(StringDecoder.decode(new byte[]{}, new byte[]{}))
                .setPositiveButton(StringDecoder.decode(new byte[]{}, new byte[]{}), this::onAgreeClicked)
                .setNegativeButton(StringDecoder.decode(new byte[]{}, new byte[]{}), this::onRefuseClicked)
                .show();

        // The message TextView exists only after show(), so it is looked up afterwards.
        // LinkMovementMethod makes the links in the HTML clickable.
        TextView textView = dialog.findViewById(android.R.id.message);
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        // Neither a touch outside nor Back dismisses the dialog, so only the two buttons close it.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
    }

    private void onAgreeClicked(DialogInterface dialogInterface, int i) {
        SPUtil.put(StringDecoder.decode(new byte[]{}, new byte[]{}), true);
        // APP.init runs only after consent has been stored and before the splash screen starts.
        APP.init();
        startActivity(new Intent(this, SplashActivity.class));
        finish();
    }

    private void onRefuseClicked(DialogInterface dialog, int which) {
        finish();
    }
}

/*
 * Shows the settings layout under an action bar title with a back arrow. Tapping a row opens
 * AboutActivity or IntroActivity.
 */
package com.cyrovia.md5;

import android.content.Intent;
import android.os.Bundle;

import com.cyrovia.md5.app.AboutActivity;
import com.cyrovia.md5.base.ToolbarActivity;
import com.szn.xmt.R;

/**
 * Settings page of the "me" tab: the entries that lead to the app's about page and its introduction.
 */
public class SettingActivity extends ToolbarActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        initTitle(getString(R.string.setting_title));
        // Each tap starts a new activity on top, and this screen stays beneath it in the back
        // stack.
        findViewById(R.id.aboutRl).setOnClickListener(v -> startActivity(new Intent(this, AboutActivity.class)));
        findViewById(R.id.introRl).setOnClickListener(v -> startActivity(new Intent(this, IntroActivity.class)));
    }
}

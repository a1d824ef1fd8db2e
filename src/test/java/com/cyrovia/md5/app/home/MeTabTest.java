/*
 * Hosts MeFragment in a bare AppCompatActivity and clicks its rows, checking each started intent's
 * target class. The settings intent is then used to build SettingActivity, whose about and intro
 * rows are checked the same way. The package's signatures are set before the fragment is added,
 * because the tab reads the signing certificate.
 */
package com.cyrovia.md5.app.home;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.Signature;

import androidx.appcompat.app.AppCompatActivity;

import com.cyrovia.md5.SettingActivity;
import com.cyrovia.md5.WebviewActivity;
import com.cyrovia.md5.app.AboutActivity;
import com.cyrovia.md5.IntroActivity;
import com.cyrovia.md5.app.home.ui.notifications.MeFragment;
import com.szn.xmt.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** The "me" tab: settings lead to the about and intro pages; help opens the in-app browser. */
@RunWith(RobolectricTestRunner.class)
public class MeTabTest {

    @Test
    public void settingsAndHelpOpenTheirPages() {
        // the tab checks the app's signing certificate: the test's package gets one
        Context app = RuntimeEnvironment.getApplication();
        // Replaces the signatures on the package info that Robolectric's package manager returns
        // for this app. The hex value is just fixed certificate bytes for the check to read.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                new Signature[]{new Signature("30820122")};
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // The theme is applied before the fragment is added, so the fragment's views inflate under
        // the app theme.
        host.setTheme(R.style.AppTheme);
        MeFragment me = new MeFragment();
        // commitNow attaches the fragment synchronously, so getView below is not null.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, me).commitNow();
        ShadowLooper.idleMainLooper();

        me.getView().findViewById(R.id.settingRl).performClick();
        Intent settings = shadowOf(host).getNextStartedActivity();
        assertEquals(SettingActivity.class.getName(), settings.getComponent().getClassName());

        // SettingActivity is built from the captured intent, so it starts with exactly the extras
        // the tab sent.
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class, settings).setup().get();
        setting.findViewById(R.id.aboutRl).performClick();
        assertEquals(AboutActivity.class.getName(), shadowOf(setting).getNextStartedActivity().getComponent().getClassName());
        setting.findViewById(R.id.introRl).performClick();
        assertEquals(IntroActivity.class.getName(), shadowOf(setting).getNextStartedActivity().getComponent().getClassName());

        // getNextStartedActivity removes the intent it returns. That is why the help intent is the
        // next one on the host even though settings was clicked first.
        me.getView().findViewById(R.id.helpRl).performClick();
        Intent help = shadowOf(host).getNextStartedActivity();
        assertEquals(WebviewActivity.class.getName(), help.getComponent().getClassName());
    }
}

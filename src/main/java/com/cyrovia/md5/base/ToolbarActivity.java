/*
 * When getSupportActionBar returns null, because the theme has no action bar or none has been set
 * yet, initTitle only sets the window title and no back arrow appears. The home item finishes the
 * activity, and every other menu item goes to the superclass.
 */
package com.cyrovia.md5.base;

import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;

import com.trello.rxlifecycle3.components.support.RxAppCompatActivity;

/**
 * Base of the app's plain tool screens (about, intro, file hider, scan screens): an AppCompat activity that is
 * also an rxlifecycle LifecycleProvider (subclasses pass themselves to RxLifecycleUtils). Subclasses set their
 * own content view in onCreate; initTitle puts the title on the action bar with the back arrow, which closes
 * the screen.
 */
public class ToolbarActivity extends RxAppCompatActivity {

    public void initTitle(String title) {
        setTitle(title);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            // Returning true marks the home tap as handled, so it is not passed on.
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}

package com.cyrovia.md5.app.videoeditor;

import com.trello.rxlifecycle3.components.support.RxAppCompatActivity;

/**
 * Base of the editor and record screens: a plain AppCompat activity that is also an rxlifecycle
 * LifecycleProvider (subclasses pass themselves to RxLifecycleUtils); subclasses set their own
 * content view and title in onCreate.
 */
public class BaseActivity extends RxAppCompatActivity {
}

/*
 * Displays the ToolbarActivity layout with a PlaceholderFragment, created from two decoded string
 * arguments, placed into R.id.frame.
 */
package com.cyrovia.md5.app;

import app.StringDecoder;

import android.os.Bundle;

import com.cyrovia.md5.PlaceholderFragment;
import com.cyrovia.md5.base.ToolbarActivity;
import com.szn.xmt.R;

public class MyDownActivity extends ToolbarActivity {
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_my_down);
    PlaceholderFragment fragment =PlaceholderFragment.newInstance(StringDecoder.decode(new byte[]{}, new byte[]{}),StringDecoder.decode(new byte[]{}, new byte[]{}));
    // replace clears any fragment already in the frame before this one is added.
    getSupportFragmentManager().beginTransaction().replace(R.id.frame,fragment).commit();
  }
}

/*
 * Lets the user place the rsButton view at the left, center or right of its ConstraintLayout
 * parent with a pixel margin, and keeps the choice in SharedPreferences. onCreate reads the saved
 * gravity and margin, hooks the radio group to updateLayout and the margin field to a TextWatcher,
 * then checks the saved radio button so the saved layout is applied. Every change goes into one
 * shared editor, and within this class only the done menu item commits it.
 */
package com.cyrovia.md5.record;

import app.StringDecoder;
import app.util2.UiUtils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.cyrovia.md5.app.videoeditor.BaseActivity;
import com.szn.xmt.R;

public class StyleActivity extends BaseActivity{
    public EditText valueEdit;
    public TextView rsButton;
    public TextView hintView;
    /**
     * Used only to choose which radio button onCreate checks; it is read from prefs there and
     * never written back by this class.
     */
    public int gravity = Gravity.CENTER;
    public int margin = 20;

    public SharedPreferences prefs;
    public SharedPreferences.Editor prefsEditor;

    /**
     * Static accessors that take the activity explicitly; the anonymous TextWatcher in onCreate
     * reads and writes the fields through them.
     */
    public static SharedPreferences.Editor getPrefsEditor(StyleActivity a) {
        return a.prefsEditor;
    }

    public static int getMargin(StyleActivity a) {
        return a.margin;
    }

    public static int setMargin(StyleActivity a, int margin) {
        a.margin = margin;
        return margin;
    }

    public static TextView getRsButton(StyleActivity a) {
        return a.rsButton;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_style);
        setTitle(StringDecoder.decode(new byte[]{}, new byte[]{}));
        prefs = getSharedPreferences(StringDecoder.decode(new byte[]{}, new byte[]{}), Context.MODE_PRIVATE);
        // One editor lives for the whole activity, so gravity and margin changes pile up in it
        // until commit.
        prefsEditor = prefs.edit();
        // When a key is absent, the defaults are CENTER and 20 pixels.
        gravity = prefs.getInt(StringDecoder.decode(new byte[]{}, new byte[]{}), Gravity.CENTER);
        margin = prefs.getInt(StringDecoder.decode(new byte[]{}, new byte[]{}), 20);
        rsButton = findViewById(R.id.rsBtn);
        hintView = findViewById(R.id.hintTv);
        valueEdit = findViewById(R.id.valueEt);
        RadioGroup rg = findViewById(R.id.radioGroup);
        // The listener is attached before rg.check so that checking the saved button fires
        // updateLayout and lays out the button. A stored value other than the three handled below
        // leaves the group as inflated.
        rg.setOnCheckedChangeListener((group, checkedId) -> updateLayout(group, checkedId));
        switch (gravity) {
            case Gravity.LEFT:
                rg.check(R.id.leftRb);
                break;
            case Gravity.RIGHT:
                rg.check(R.id.rightRb);
                break;
            case Gravity.CENTER:
                rg.check(R.id.midRb);
                break;
            default:
        }
        valueEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Only trimmed text matching the decoded pattern is parsed; other text shows a
                // toast and leaves margin and layout untouched.
                if (s.toString().trim().matches(StringDecoder.decode(new byte[]{}, new byte[]{}))) {
                    int margin = Integer.valueOf(s.toString().trim());
                    setMargin(StyleActivity.this, margin);
                    // This is only queued in the shared editor and is lost unless the done item
                    // commits it.
                    getPrefsEditor(StyleActivity.this).putInt(StringDecoder.decode(new byte[]{}, new byte[]{}), getMargin(StyleActivity.this));
                    ConstraintLayout.LayoutParams lp = (ConstraintLayout.LayoutParams) getRsButton(StyleActivity.this).getLayoutParams();
                    // Right checked anchors the button to the parent's right edge with
                    // rightMargin; any other state anchors it left with leftMargin. For example,
                    // typing 35 with right checked sets rightMargin 35 and unsets the left
                    // constraint.
                    if (rg.getCheckedRadioButtonId() == R.id.rightRb) {
                        lp.rightMargin = getMargin(StyleActivity.this);
                        lp.leftToLeft = ConstraintLayout.LayoutParams.UNSET;
                        lp.rightToRight = ConstraintLayout.LayoutParams.PARENT_ID;
                    } else {
                        lp.leftMargin = getMargin(StyleActivity.this);
                        lp.rightToRight = ConstraintLayout.LayoutParams.UNSET;
                        lp.leftToLeft = ConstraintLayout.LayoutParams.PARENT_ID;
                    }
                    // Reassigning the params requests a relayout so the new constraints take
                    // effect.
                    getRsButton(StyleActivity.this).setLayoutParams(lp);
                } else {
                    UiUtils.showLongToast(StringDecoder.decode(new byte[]{}, new byte[]{}));
                }
            }
        });
    }

    /*動態生成layout根據gravity*/
    private void updateLayout(RadioGroup group, int checkedId) {
        // The button's own params object is changed in place and reapplied at the end.
        ConstraintLayout.LayoutParams lp = (ConstraintLayout.LayoutParams) rsButton.getLayoutParams();
        switch (checkedId) {
            case R.id.leftRb:
                prefsEditor.putInt(StringDecoder.decode(new byte[]{}, new byte[]{}), Gravity.LEFT);
                hintView.setVisibility(View.VISIBLE);
                hintView.setText(StringDecoder.decode(new byte[]{}, new byte[]{}));
                valueEdit.setVisibility(View.VISIBLE);
                // setText fires the TextWatcher, which stores the margin again and reapplies the
                // same side, because the checked id has already changed.
                valueEdit.setText("" + margin);
                lp.leftMargin = margin;
                lp.rightToRight = ConstraintLayout.LayoutParams.UNSET;
                lp.leftToLeft = ConstraintLayout.LayoutParams.PARENT_ID;
                break;
            case R.id.midRb:
                prefsEditor.putInt(StringDecoder.decode(new byte[]{}, new byte[]{}), Gravity.CENTER);
                hintView.setVisibility(View.GONE);
                valueEdit.setVisibility(View.GONE);
                // Center clears both margins and anchors both sides to the parent, so the button
                // sits centered; the margin field is hidden but keeps its text.
                lp.leftMargin = 0;
                lp.rightMargin = 0;
                lp.leftToLeft = ConstraintLayout.LayoutParams.PARENT_ID;
                lp.rightToRight = ConstraintLayout.LayoutParams.PARENT_ID;
                break;
            // Mirrors the left case on the opposite edge. It unsets the left constraint so that
            // only the right anchor positions the button.
            case R.id.rightRb:
                prefsEditor.putInt(StringDecoder.decode(new byte[]{}, new byte[]{}), Gravity.RIGHT);
                hintView.setVisibility(View.VISIBLE);
                hintView.setText(StringDecoder.decode(new byte[]{}, new byte[]{}));
                valueEdit.setVisibility(View.VISIBLE);
                valueEdit.setText("" + margin);
                lp.rightMargin = margin;
                lp.leftToLeft = ConstraintLayout.LayoutParams.UNSET;
                lp.rightToRight = ConstraintLayout.LayoutParams.PARENT_ID;
                break;
            default:
        }
        rsButton.setLayoutParams(lp);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The toast shows after leaving. No commit happens on this path, so queued changes are not
        // written.
        UiUtils.showLongToast(StringDecoder.decode(new byte[]{}, new byte[]{}));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_done, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_done) {
            // commit writes the queued gravity and margin synchronously before the activity
            // closes.
            prefsEditor.commit();
            finish();
        }else if(id == android.R.id.home){
            // The toolbar home button takes the same path as back, so it also leaves without
            // committing.
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }
}

/*
 * Lets the user edit a text style (size, colour, bold, line and letter spacing) against a live
 * preview and hands the edited StyleEntity back as the activity result. onCreate runs loadStyle,
 * initViews, initListener and showStyle in that order: style must exist before the views are
 * filled, and listeners are attached before showStyle sets the controls, so some of those setters
 * fire the listeners and write values back into style. Size and colour are kept in fields and
 * copied into style only in onBackPressed, while bold and spacing go straight into style. The
 * result is set on back, which the home button also reaches.
 */
package com.cyrovia.md5.record;

import app.StringDecoder;
import app.base.core.util.TextWatcherAdapter;
import app.text.style.TextStyleApplier;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.cyrovia.md5.adapter.GridColorAdapter;
import com.cyrovia.md5.app.videoeditor.BaseActivity;
import com.szn.xmt.R;

import java.text.DecimalFormat;
import java.util.Arrays;

public class FontSetActivity extends BaseActivity implements BaseQuickAdapter.OnItemClickListener
{
    public static final String styleExtraKey = StringDecoder.decode(new byte[]{}, new byte[]{});
    /**
     * Size in pixels, since it is always applied with COMPLEX_UNIT_PX; loadStyle replaces 20 with
     * the incoming style's size.
     */
    public int fontSize = 20;
    public String fontColor = StringDecoder.decode(new byte[]{}, new byte[]{});
    public String title = StringDecoder.decode(new byte[]{}, new byte[]{});
    public String[] colors = {};
    public TextView lineSpaceValue;
    public TextView letterSpaceValue;
    public GridColorAdapter colorAdapter;
    public RecyclerView colorList;
    public EditText demoText;
    public SeekBar lineSpaceSeekBar;
    public SeekBar letterSpaceSeekBar;
    public EditText colorEdit;
    public CheckBox boldCheckBox;
    public StyleEntity style;

    /**
     * Created with the activity so onBackPressed only has to add the style extra.
     */
    public Intent resultIntent = new Intent();

    @Override public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_font_set);
        loadStyle();
        initViews();

        initListener();
        showStyle();
    }

    public final void loadStyle()
    {
        // A missing extra yields a fresh StyleEntity, so the rest of the class can assume style is
        // non-null.
        style = (StyleEntity) getIntent().getSerializableExtra(StringDecoder.decode(new byte[]{}, new byte[]{}));
        if (style == null)
            style = new StyleEntity();
        fontSize = this.style.getFontSize();
        fontColor = style.getFontColor();

        // The default title is kept unless the incoming style has a non-empty one.
        if (!TextUtils.isEmpty(style.getTitle()))
            title = style.getTitle();

    }

    public final void initViews()
    {
        setTitle(StringDecoder.decode(new byte[]{}, new byte[]{}));

        colorEdit = findViewById(R.id.colorEt);
        boldCheckBox = findViewById(R.id.checkbox);
        demoText = findViewById(R.id.demoTv);

        letterSpaceSeekBar = findViewById(R.id.fontSeekBar);
        lineSpaceSeekBar = findViewById(R.id.lineSeekBar);
        lineSpaceValue = findViewById(R.id.lineSpaceValueTv);
        letterSpaceValue = findViewById(R.id.fontSpaceValueTv);
        colorList = findViewById(R.id.recyclerView);

        // The colour grid is laid out six cells per row.
        colorList.setLayoutManager(new GridLayoutManager(this, 6));
        colorAdapter = new GridColorAdapter(R.layout.item_grid_color, Arrays.asList(colors));
        colorAdapter.setOnItemClickListener(this);
        colorList.setAdapter(colorAdapter);
    }

    public final void initListener()
    {
        // These buttons change only fontSize and the preview; the style gets the size on back.
        findViewById(R.id.addSizeBtn).setOnClickListener(v -> increaseFontSize(v));
        findViewById(R.id.reduceSizeBtn).setOnClickListener(v -> decreaseFontSize(v));
        boldCheckBox.setOnCheckedChangeListener((buttonView, isChecked) -> onBoldChanged(buttonView, isChecked));
        colorEdit.addTextChangedListener(new TextWatcherAdapter()
        {
            @Override public void afterTextChanged(Editable s)
            {
                String colorStr = s.toString().trim();
                // A colour is applied only when the trimmed text matches the decoded pattern, so
                // half-typed input leaves the previous colour; Color.parseColor throws
                // IllegalArgumentException on text it cannot parse, so the pattern must accept
                // only forms it understands.
                if (colorStr.matches(StringDecoder.decode(new byte[]{}, new byte[]{})))
                {
                    demoText.setTextColor(Color.parseColor(colorStr));
                    fontColor = colorStr;
                }
            }
        });
        lineSpaceSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
        {
            @Override public void onStopTrackingTouch(SeekBar seekBar)
            {
                // Progress is divided by 30 and used as the line-spacing multiplier with the
                // current extra kept, e.g. progress 45 gives 1.5; this happens only when the thumb
                // is released, not while dragging.
                float rate = seekBar.getProgress() * 1.0f / 30;
                DecimalFormat format = new DecimalFormat(StringDecoder.decode(new byte[]{}, new byte[]{}));
                lineSpaceValue.setText(format.format(rate));
                demoText.setLineSpacing(demoText.getLineSpacingExtra(), rate);
                style.setLineSpace(rate);
            }

            @Override public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
            {

            }

            @Override public void onStartTrackingTouch(SeekBar seekBar)
            {

            }
        });
        letterSpaceSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
        {
            @Override public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
            {
                // Progress over 100 is the letter spacing in ems, e.g. progress 5 gives 0.05;
                // unlike line spacing it updates on every change, including setProgress calls from
                // code.
                float rate = progress * 1.0f / 100;
                letterSpaceValue.setText("" + new DecimalFormat(StringDecoder.decode(new byte[]{}, new byte[]{}))
                        .format(rate));
                demoText.setLetterSpacing(rate);
                style.setLetterSpace(rate);
            }

            @Override public void onStartTrackingTouch(SeekBar seekBar)
            {

            }

            @Override public void onStopTrackingTouch(SeekBar seekBar)
            {

            }
        });
    }

    public final void showStyle()
    {
        // Applies the whole style to the preview first; the lines after it only sync the controls.
        TextStyleApplier.applyStyle(demoText, style);

        // bold
        boldCheckBox.setChecked(style.isBold());

        // color
        colorEdit.setText(style.getFontColor());

        // line space
        float lineSpace = style.getLineSpace();
        // Inverse of the division by 30, truncated by the int cast: 1.51 gives 45.3, so 45. The
        // line-space listener reacts only to touch release, so this call does not touch style.
        lineSpaceSeekBar.setProgress((int) (lineSpace * 30));
        lineSpaceValue.setText("" + new DecimalFormat(StringDecoder.decode(new byte[]{}, new byte[]{}))
                .format(lineSpace));

        // letter space
        float letterSpace = style.getLetterSpace();
        letterSpaceValue.setText("" + new DecimalFormat(StringDecoder.decode(new byte[]{}, new byte[]{}))
                .format(letterSpace));
        // When the progress changes, this fires onProgressChanged, which rewrites the label and
        // the style from progress over 100: 0.057 gives progress 5, and 0.05 is stored.
        letterSpaceSeekBar.setProgress((int) (letterSpace * 100));
    }

    private void increaseFontSize(View v)
    {
        // Each tap adds 2 px and resizes the preview at once.
        fontSize += 2;
        demoText.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
    }

    private void decreaseFontSize(View v)
    {
        // Each tap takes off 2 px, the mirror of increaseFontSize.
        fontSize -= 2;
        demoText.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
    }

    private void onBoldChanged(CompoundButton buttonView, boolean isChecked)
    {
        // Bold is written straight into style, unlike size and colour.
        style.setBold(isChecked);
        if (isChecked)
            demoText.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        else
            demoText.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
    }

    @Override public boolean onOptionsItemSelected(MenuItem item)
    {
        int id = item.getItemId();
        switch (id)
        {
            // The action-bar up arrow goes through onBackPressed so the same result is returned.
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override public void onBackPressed()
    {
        // The preview's trimmed text becomes the title, so surrounding spaces are dropped.
        title = demoText.getText().toString().trim();
        style.setTitle(title);
        style.setFontColor(fontColor);
        style.setFontSize(fontSize);
        resultIntent.putExtra(StringDecoder.decode(new byte[]{}, new byte[]{}), style);
        // setResult must come before super.onBackPressed, which finishes the activity.
        setResult(RESULT_OK, resultIntent);
        super.onBackPressed();
    }

    @Override public void onItemClick(BaseQuickAdapter adapter, View view, int position)
    {
        fontColor = colors[position];
        demoText.setTextColor(Color.parseColor(fontColor));
        // Setting the text also runs the text watcher, which sets the same colour again when it
        // matches the pattern.
        colorEdit.setText(fontColor);
        colorAdapter.setSelectedPosition(position);
    }
}

/*
 * Lets the user build a list of text entries, style each one on a separate screen, pick an
 * optional background image, and then hand everything to RecordAnimalActivity. initView binds the
 * views and wires every button, so it must run after setContentView. Two request codes link the
 * launched screens to onActivityResult: 123 for editing the entry at selectedPosition, and 162 for
 * the single-image picker. The adapter and this activity share styleList, so every change to it is
 * followed by a notify call. onGoClick reuses the launch intent as the outgoing intent, which
 * forwards any extras it arrived with plus the background path written by setBackgroundImage.
 */
package com.cyrovia.md5.record;

import com.bumptech.glide.Glide;
import app.StringDecoder;
import com.zhihu.matisse.Matisse;
import com.zhihu.matisse.engine.impl.GlideEngine;
import app.network.BaseObserver;
import app.lifecycle.RxLifecycleUtils;
import app.util2.UiUtils;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import io.reactivex.Observable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.cyrovia.md5.APP;
import com.cyrovia.md5.adapter.AddTextAdapter;
import com.cyrovia.md5.app.videoeditor.BaseActivity;
import com.szn.xmt.R;
import com.umeng.analytics.MobclickAgent;
import com.zhihu.matisse.MimeType;

import java.util.ArrayList;
import java.util.concurrent.ExecutionException;

public class RecordAnimalSetActivity extends BaseActivity {
    public static final String TAG = StringDecoder.decode(new byte[]{}, new byte[]{});

    public RecyclerView recyclerView;

    public AddTextAdapter adapter;
    /**
     * Passed to AddTextAdapter as the same instance, so changes here show up in the list only
     * after notifyDataSetChanged or notifyItemChanged.
     */
    public ArrayList<StyleEntity> styleList = new ArrayList<>();
    /**
     * Set on every child click, before the button is identified; onActivityResult uses it for
     * request 123 to find which entry to replace.
     */
    public int selectedPosition;
    public EditText editText;
    public CheckBox recordAudioCb;
    public CheckBox autoSwitchCb;
    /**
     * Holds the latest non-null intent returned for request code 123.
     */
    public Intent resultIntent;

    /**
     * The delete button removes entry i and redraws the whole list. The set button opens
     * FontSetActivity with entry i as an extra and request code 123, so the edited entry comes
     * back through onActivityResult.
     */
    private void onItemChildClick(BaseQuickAdapter quickAdapter, View view, int i) {
        this.selectedPosition = i;
        if (view.getId() == R.id.delBtn) {
            this.styleList.remove(i);
            this.adapter.notifyDataSetChanged();
        } else if (view.getId() == R.id.setBtn) {
            Intent intent = new Intent(this, FontSetActivity.class);
            intent.putExtra(StringDecoder.decode(new byte[]{}, new byte[]{}), this.styleList.get(i));
            UiUtils.startActivityWithCode(this, view, intent, 123);
        }
    }

    private void onAddClick(View view) {
        // Trimmed text is used, so input made only of spaces counts as empty and shows a toast
        // instead of adding an entry.
        String obj = this.editText.getText().toString().trim();
        if (TextUtils.isEmpty(obj)) {
            UiUtils.showLongToast(StringDecoder.decode(new byte[]{}, new byte[]{}));
            return;
        }
        StyleEntity styleEntity = new StyleEntity(obj);
        // getTextSize returns pixels as a float, and the cast truncates it; for example, 42.7 px
        // is stored as 42.
        styleEntity.setFontSize((int) this.editText.getTextSize());
        this.styleList.add(styleEntity);
        this.adapter.notifyDataSetChanged();
        // Clearing the field after adding keeps a second tap from adding the same text again.
        this.editText.setText("");
    }

    private void onSelectBgClick(View view) {
        // Opens the picker for one image with result code 162; onActivityResult takes the first
        // returned path.
        Matisse.from(this).choose(MimeType.ofImage(), false).countable(true).capture(false).maxSelectable(1).restrictOrientation(1).thumbnailScale(0.85f).imageEngine(new GlideEngine()).forResult(162);
    }

    private void onGoClick(View view) {
        MobclickAgent.onEvent(getApplicationContext(), StringDecoder.decode(new byte[]{}, new byte[]{}));
        // The intent that started this activity is modified and retargeted rather than replaced,
        // so its existing extras and the background path travel on to RecordAnimalActivity.
        Intent intent = getIntent();
        intent.putExtra(StringDecoder.decode(new byte[]{}, new byte[]{}), this.recordAudioCb.isChecked());
        intent.putExtra(StringDecoder.decode(new byte[]{}, new byte[]{}), this.autoSwitchCb.isChecked());
        intent.putExtra(StringDecoder.decode(new byte[]{}, new byte[]{}), this.styleList);
        intent.setClass(this, RecordAnimalActivity.class);
        UiUtils.startIntent(this, view, intent);
    }

    /** Loads the picked image off the main thread and uses it as the root background. */
    public final void setBackgroundImage(String str) {
        // The path is stored on the launch intent so that onGoClick forwards it with the other
        // settings.
        getIntent().putExtra(StringDecoder.decode(new byte[]{}, new byte[]{}), str);
        View findViewById = findViewById(R.id.root);
        // The root's current size is captured here and passed to Glide as the target size, so the
        // bitmap is decoded for the view's dimensions.
        final int height = findViewById.getHeight();
        final int width = findViewById.getWidth();
        Observable.just(str).map(path -> {
            try {
                return (Bitmap) Glide.with(APP.context).asBitmap().load(path).submit(width, height).get();
            } catch (InterruptedException e) {
                e.printStackTrace();
            } catch (ExecutionException e) {
                e.printStackTrace();
            }
            return null;
        }).compose(RxLifecycleUtils.lifecycleTransformer(this)).subscribe(new BaseObserver<Bitmap>(null) {

            @Override
            public void onSuccess(Bitmap bitmap) {
                if (bitmap != null) {
                    // The BitmapDrawable is built with the activity's resources, so the bitmap is
                    // scaled for the screen density.
                    findViewById.setBackground(new BitmapDrawable(RecordAnimalSetActivity.this.getResources(), bitmap));
                }
            }
        });
    }

    public final void initView() {
        this.recyclerView = findViewById(R.id.recyclerView);
        // 1 is the vertical orientation, matching the vertical LinearLayoutManager below.
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(this, 1);
        Drawable drawable = getResources().getDrawable(R.drawable.divider, null);
        dividerItemDecoration.setDrawable(drawable);
        this.recyclerView.addItemDecoration(dividerItemDecoration);
        this.recyclerView.setLayoutManager(new LinearLayoutManager(this, 1, false));
        this.adapter = new AddTextAdapter(R.layout.item_add_text, this.styleList);
        this.adapter.setOnItemChildClickListener((quickAdapter, view, i) -> onItemChildClick(quickAdapter, view, i));
        this.recyclerView.setAdapter(this.adapter);
        findViewById(R.id.addBtn).setOnClickListener(new View.OnClickListener() {

            public final void onClick(View view) {
                RecordAnimalSetActivity.this.onAddClick(view);
            }
        });
        findViewById(R.id.selectBgBtn).setOnClickListener(new View.OnClickListener() {

            public final void onClick(View view) {
                RecordAnimalSetActivity.this.onSelectBgClick(view);
            }
        });
        findViewById(R.id.goBtn).setOnClickListener(new View.OnClickListener() {

            public final void onClick(View view) {
                RecordAnimalSetActivity.this.onGoClick(view);
            }
        });
        // StyleActivity is started without a request code, so nothing it does comes back through
        // onActivityResult.
        findViewById(R.id.styleBtn).setOnClickListener(new View.OnClickListener() {

            public void onClick(View view) {
                Intent intent = new Intent(RecordAnimalSetActivity.this, StyleActivity.class);
                UiUtils.startIntent(RecordAnimalSetActivity.this, view, intent);
            }
        });
        this.recordAudioCb = findViewById(R.id.isRecordAudioCb);
        this.autoSwitchCb = findViewById(R.id.isAutoSwitchCb);
        this.autoSwitchCb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            // Only unchecking shows a toast; checking the box is silent.
            public void onCheckedChanged(CompoundButton compoundButton, boolean z) {
                if (!z) {
                    UiUtils.showLongToast(StringDecoder.decode(new byte[]{}, new byte[]{}));
                }
            }
        });
        this.editText = findViewById(R.id.editText);
    }

    /**
     * For request 162 a path is used only when the result code is -1 (RESULT_OK). Request 123
     * ignores the result code and returns early only on a null intent. Otherwise it swaps the
     * entry at selectedPosition for the returned one and redraws just that row.
     */
    @Override
    public void onActivityResult(int i, int i2, Intent intent) {
        super.onActivityResult(i, i2, intent);
        if (i == 162) {
            if (i2 == -1) {
                setBackgroundImage((String) Matisse.obtainPathResult(intent).get(0));
            }
        } else if (i == 123) {
            if (intent == null) {
                return;
            }
            this.resultIntent = intent;
            this.styleList.set(this.selectedPosition, (StyleEntity) intent.getSerializableExtra(StringDecoder.decode(new byte[]{}, new byte[]{})));
            this.adapter.notifyItemChanged(this.selectedPosition);
        }
    }

    /**
     * The layout must be set before initView, because initView looks up views by id.
     */
    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_record_animal_set);
        initView();
    }
}

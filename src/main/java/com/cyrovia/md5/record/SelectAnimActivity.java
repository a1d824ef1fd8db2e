/*
 * Lists entrance animations in a three-column grid and previews the tapped one on an
 * EnterAnimLayout drawn over a background image. The done menu returns the selected position to
 * the caller. Whether the intent carries an image path (hasInitialAnim) shapes both the list and
 * the click handling. With a path, the first name is dropped and list positions go straight to
 * RecordPicActivity.getAnim. Without one, position 0 stays and shows a dialog, and later positions
 * are shifted down by one. In both cases animNames[k] previews getAnim(k - 1).
 */
package com.cyrovia.md5.record;

import com.bumptech.glide.Glide;
import app.StringDecoder;
import app.cache.AssetInstaller;
import app.util2.UiUtils;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.cyrovia.md5.adapter.SelectAnimAdapter;
import com.cyrovia.md5.app.videoeditor.BaseActivity;
import com.cyrovia.md5.record.anim.EnterAnimLayout;
import com.szn.xmt.R;

import java.util.ArrayList;

public class SelectAnimActivity extends BaseActivity {
    public EnterAnimLayout animLayout;

    /**
     * The source of the list entries. addAnimNames copies each one into animList, skipping index 0
     * when an image path was given.
     */
    public String[] animNames = new String[]{
    };

    public ArrayList<String> animList = new ArrayList<>();
    public SelectAnimAdapter animAdapter;
    /**
     * A position in animList's own indexing, not in animNames. It is written back unchanged on
     * done.
     */
    public int selectedPosition = 0;
    public boolean hasInitialAnim = false;
    public ImageView bgImage;
    public RecyclerView recyclerView;

    /**
     * The tap is recorded and highlighted before anything else, so it counts even when a dialog is
     * shown instead of a preview.
     */
    private void onAnimItemClick(BaseQuickAdapter adapter, View view, int position) {
        selectedPosition = position;
        animAdapter.setSelectedPosition(position);
        if (hasInitialAnim) {
            RecordPicActivity.getAnim(position, animLayout).start(1500L);
        }
        else {
            if (position == 0) {
                // Position 0 without a background image opens a dialog. Its positive button only
                // dismisses, and AssetInstaller adds the negative button.
                AlertDialog.Builder builder = new AlertDialog.Builder(this).setTitle(StringDecoder.decode(new byte[]{}, new byte[]{}))
                        .setMessage(StringDecoder.decode(new byte[]{}, new byte[]{}))
                        .setPositiveButton(StringDecoder.decode(new byte[]{}, new byte[]{}), null);
                AssetInstaller installer = new AssetInstaller();
                installer.addNegativeButton(builder, this);
                builder.show();
                return;
            }

            // Index 0 of the list is the extra entry, so position p previews animation p - 1;
            // tapping position 3 previews getAnim(2).
            RecordPicActivity.getAnim(position - 1, animLayout).start(1500L);
        }
    }

    @Override
    public void onBackPressed() {
        // Back finishes without setResult, so the caller receives RESULT_CANCELED.
        super.onBackPressed();
        UiUtils.showLongToast(StringDecoder.decode(new byte[]{}, new byte[]{}));
    }

    /**
     * Appends to animList without clearing it, so a second call would duplicate the entries.
     * onCreate calls it once.
     */
    public final void addAnimNames(boolean hasInitialAnim) {
        for (int i = 0; i < animNames.length; i++) {
            if (hasInitialAnim && i == 0) {
                continue;
            }
            animList.add(animNames[i]);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_anim);

        // A missing or empty path switches the screen into the mode where position 0 opens a
        // dialog.
        String imgPath = getIntent().getStringExtra(StringDecoder.decode(new byte[]{}, new byte[]{}));

        hasInitialAnim = !TextUtils.isEmpty(imgPath);
        if (hasInitialAnim) {
            setTitle(StringDecoder.decode(new byte[]{}, new byte[]{}));
        }
        else {
            setTitle(StringDecoder.decode(new byte[]{}, new byte[]{}));
        }

        addAnimNames(hasInitialAnim);
        // The starting selection comes from the intent, 0 when absent. It is given to the adapter
        // before the adapter is attached.
        selectedPosition = getIntent().getIntExtra(StringDecoder.decode(new byte[]{}, new byte[]{}), 0);

        animLayout = findViewById(R.id.frame);
        bgImage = findViewById(R.id.bgIv);
        Glide.with(this).load(imgPath).into(bgImage);

        recyclerView = findViewById(R.id.recyclerView);

        GridLayoutManager manager = new GridLayoutManager(this, 3);
        recyclerView.setLayoutManager(manager);
        DividerItemDecoration divider = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        divider.setDrawable(getResources().getDrawable(R.drawable.divider, null));
        animAdapter = new SelectAnimAdapter(animList);
        animAdapter.setSelectedPosition(selectedPosition);
        recyclerView.setAdapter(animAdapter);

        animAdapter.setOnItemClickListener((adapter, view, position) -> onAnimItemClick(adapter, view, position));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_done, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Done puts selectedPosition into the launching intent and returns that intent with
        // RESULT_OK.
        if (id == R.id.action_done) {
            Intent i = getIntent();
            i.putExtra(StringDecoder.decode(new byte[]{}, new byte[]{}), selectedPosition);
            setResult(RESULT_OK, i);
            finish();
        }
        else if (id == android.R.id.home) {
            // Home goes through onBackPressed, so it shows the same toast and gives the same
            // cancelled result.
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }
}

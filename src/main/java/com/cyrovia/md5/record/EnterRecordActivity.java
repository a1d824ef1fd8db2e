/*
 * Shows a vertical list of nine labels decoded through StringDecoder and sends each tapped row to
 * a screen or a dialog. onCreate first asks for startup permissions, then builds the list and
 * routes clicks to onRecordItemClick. The row's index in dataList is the only link between a label
 * and its target, so the order of the adds and the switch cases must match. Row 2 opens a dialog
 * whose buttons can open NiHongActivity or copy a decoded text to the clipboard.
 */
package com.cyrovia.md5.record;

import app.StringDecoder;
import app.util2.CommonUtils;
import app.util2.UiUtils;
import com.tbruyelle.rxpermissions2.Permission;
import com.tbruyelle.rxpermissions2.RxPermissions;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.cyrovia.md5.adapter.RecordAdapter;
import com.cyrovia.md5.app.videoeditor.BaseActivity;
import com.cyrovia.md5.record.ks.KsListActivity;
import com.cyrovia.md5.record.template.NiHongActivity;
import com.szn.xmt.R;

import java.util.ArrayList;

public class EnterRecordActivity extends BaseActivity
{
    public RecyclerView recyclerView;

    @Override public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_enter_record);

        // The permission answer arrives through an RxJava subscription, so the list below is built
        // whatever the user answers.
        requestStartupPermissions();

        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));

        DividerItemDecoration divider = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        // A null theme resolves the drawable without applying theme attributes.
        divider.setDrawable(getResources().getDrawable(R.drawable.divider, null));
        recyclerView.addItemDecoration(divider);

        // the first two entries switch their labels after a fixed point in time
        boolean tmpFlag = System.currentTimeMillis() > 1683401018000L;

        // Index i in this list is the position handled in onRecordItemClick, so inserting or
        // removing an entry shifts the target of every later row.
        ArrayList<String> dataList = new ArrayList<>();
        // tmpFlag is read from the wall clock once per onCreate, so changing the device clock
        // changes which label shows, and an open screen keeps its choice.
        dataList.add(tmpFlag ? StringDecoder.decode(new byte[]{}, new byte[]{})
                : StringDecoder.decode(new byte[]{}, new byte[]{}));
        dataList.add(tmpFlag ? StringDecoder.decode(new byte[]{}, new byte[]{})
                : StringDecoder.decode(new byte[]{}, new byte[]{}));
        dataList.add(StringDecoder.decode(new byte[]{}, new byte[]{}));
        dataList.add(StringDecoder.decode(new byte[]{}, new byte[]{}));
        dataList.add(StringDecoder.decode(new byte[]{}, new byte[]{}));
        dataList.add(StringDecoder.decode(new byte[]{}, new byte[]{}));
        dataList.add(StringDecoder.decode(new byte[]{}, new byte[]{}));
        dataList.add(StringDecoder.decode(new byte[]{}, new byte[]{}));
        dataList.add(StringDecoder.decode(new byte[]{}, new byte[]{}));
        RecordAdapter adapter = new RecordAdapter(R.layout.item_record_main, dataList);
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener((adapter1, view, position) ->
        {
            onRecordItemClick(adapter1, view, position);
        });
    }

    /**
     * Positions outside 0 to 8 match no case and do nothing; the targets for rows 0 and 1 do not
     * depend on tmpFlag, only their labels do.
     */
    private void onRecordItemClick(BaseQuickAdapter adapter1, View view, int position)
    {

        switch (position)
        {
            case 0: // 获取抖音的
                UiUtils.startActivityOf(this, view, DyParamActivity.class);
                break;
            case 1: // 获取快手的
                UiUtils.startActivityOf(this, view, KsListActivity.class);
                break;
            case 2:
                // Row 2 does not navigate directly; the dialog's buttons decide what happens.
                showOptionsDialog();
                break;
            case 3:
            case 4:
                UiUtils.startActivityOf(this, view, RecordVideoIntroActivity.class);
                break;
            case 5:
                UiUtils.startActivityOf(this, view, RecordAnimalSetActivity.class);
                break;
            case 6:
                UiUtils.startActivityOf(this, view, RecordPicSetActivity.class);
                break;
            case 7:
                UiUtils.startActivityOf(this, view, Record4Activity.class);
                break;
            case 8:
                UiUtils.startActivityOf(this, view, RecordScreenActivity.class);
                break;
        }
    }

    /**
     * Asks only when the single checked permission is not granted and the stored flag is false;
     * requestEach then emits one Permission per requested name into handleAgreement. Because
     * handleAgreement stores the flag after any answer, a denial is not asked again on later
     * launches.
     */
    public final void requestStartupPermissions()
    {
        RxPermissions permHelper = new RxPermissions(this);

        // getPreferences uses a file private to this activity class, so the flag is not shared
        // with other screens.
        boolean alreadyRequested = getPreferences(MODE_PRIVATE)
                .getBoolean(StringDecoder.decode(new byte[]{}, new byte[]{}), false);
        boolean granted = permHelper.isGranted(StringDecoder.decode(new byte[]{}, new byte[]{}));
        if (!granted && !alreadyRequested)
            permHelper.requestEach(StringDecoder.decode(new byte[]{}, new byte[]{}),
                    StringDecoder.decode(new byte[]{}, new byte[]{})).subscribe(perm -> handleAgreement(perm));
    }

    /**
     * Runs once per emitted permission; the declared Exception fits RxJava 2's Consumer, whose
     * accept may throw.
     */
    private void handleAgreement(Permission result) throws Exception
    {
        if (result.name.equals(StringDecoder.decode(new byte[]{}, new byte[]{})) && !result.granted)
            UiUtils.showLongToast(StringDecoder.decode(new byte[]{}, new byte[]{}));
        // commit writes synchronously and its boolean result is ignored here.
        getPreferences(MODE_PRIVATE).edit()
                .putBoolean(StringDecoder.decode(new byte[]{}, new byte[]{}), true).commit();
    }

    /**
     * The negative button has a null listener, so it only dismisses the dialog.
     */
    public final void showOptionsDialog()
    {
        new AlertDialog.Builder(this)
                .setTitle(StringDecoder.decode(new byte[]{}, new byte[]{}))
                .setMessage(StringDecoder.decode(new byte[]{}, new byte[]{}))
                .setPositiveButton(StringDecoder.decode(new byte[]{}, new byte[]{}), (dialog1, which) ->
                        openNiHongActivity(dialog1, which))
                .setNeutralButton(StringDecoder.decode(new byte[]{}, new byte[]{}), (dialog12, which) ->
                    CommonUtils.copyToClipboard(StringDecoder.decode(new byte[]{}, new byte[]{})))
                .setNegativeButton(StringDecoder.decode(new byte[]{}, new byte[]{}), null).show();
    }

    /**
     * Both parameters are unused; the signature only mirrors DialogInterface.OnClickListener for
     * the dialog lambda.
     */
    private void openNiHongActivity(DialogInterface dialog1, int which)
    { startActivity(new Intent(this, NiHongActivity.class)); }
}

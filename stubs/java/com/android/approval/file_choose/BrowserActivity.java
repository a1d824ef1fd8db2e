// Part of the stand-in for the file chooser library (com.android.approval.file_choose, not served
// by Maven Central): the folder browser both chooser screens share. It lists the parent entry, the
// sub-folders and (where the screen shows them) the files of the current folder.
package com.android.approval.file_choose;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

abstract class BrowserActivity extends Activity {
    static final String EXTRA_CONFIG = "file_choose.config";
    static final String EXTRA_RESULT = "file_choose.result";

    File current;
    LinearLayout root;
    private TextView pathView;
    private final List<File> entries = new ArrayList<>();
    private ArrayAdapter<File> adapter;

    abstract String startPath();

    abstract String screenTitle();

    /** Whether this file (not a folder) is listed. */
    abstract boolean showsFile(File file);

    abstract void onFileClick(File file);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!TextUtils.isEmpty(screenTitle())) {
            setTitle(screenTitle());
        }
        root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        pathView = new TextView(this);
        pathView.setTextColor(Color.DKGRAY);
        pathView.setPadding(16, 16, 16, 16);
        root.addView(pathView, new LinearLayout.LayoutParams(-1, -2));
        ListView list = new ListView(this);
        adapter = new ArrayAdapter<File>(this, android.R.layout.simple_list_item_1, entries) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView view = (TextView) super.getView(position, convertView, parent);
                File file = entries.get(position);
                boolean up = current.getParentFile() != null && file.equals(current.getParentFile()) && position == 0;
                view.setText(up ? ".." : file.isDirectory() ? file.getName() + "/" : file.getName());
                view.setTextColor(file.isDirectory() ? Color.rgb(0x15, 0x65, 0xC0) : Color.BLACK);
                return view;
            }
        };
        list.setAdapter(adapter);
        list.setOnItemClickListener(this::onEntryClick);
        root.addView(list, new LinearLayout.LayoutParams(-1, 0, 1));
        setContentView(root);
        String start = startPath();
        File dir = TextUtils.isEmpty(start) ? null : new File(start);
        if (dir == null || !dir.isDirectory()) {
            dir = Environment.getExternalStorageDirectory();
        }
        open(dir);
    }

    void open(File dir) {
        current = dir;
        pathView.setText(dir.getAbsolutePath());
        entries.clear();
        if (dir.getParentFile() != null) {
            entries.add(dir.getParentFile());
        }
        File[] children = dir.listFiles();
        if (children != null) {
            Arrays.sort(children, (a, b) -> a.isDirectory() != b.isDirectory()
                    ? (a.isDirectory() ? -1 : 1) : a.getName().compareToIgnoreCase(b.getName()));
            for (File child : children) {
                if (child.isDirectory() || showsFile(child)) {
                    entries.add(child);
                }
            }
        }
        adapter.notifyDataSetChanged();
    }

    private void onEntryClick(AdapterView<?> parent, View view, int position, long id) {
        File file = entries.get(position);
        if (file.isDirectory()) {
            open(file);
        } else {
            onFileClick(file);
        }
    }
}

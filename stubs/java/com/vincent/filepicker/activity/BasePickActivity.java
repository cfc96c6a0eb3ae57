// Stand-in for the com.vincent.filepicker library (no Maven artifact here): the shared simple
// picker. It lists the files with the wanted endings found under external storage (newest first),
// lets the user tick up to "MaxNumber" of them and hands the ticked ones to pickDone().
package com.vincent.filepicker.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Environment;
import android.util.SparseBooleanArray;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.vincent.filepicker.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public abstract class BasePickActivity extends Activity {
    private static final int MAX_DEPTH = 6;
    private static final int MAX_FILES = 500;
    private final List<File> files = new ArrayList<>();
    private ListView listView;
    private int maxNumber;

    /** Lower-case endings without the dot; empty means any. */
    protected abstract List<String> endings();

    protected abstract String title();

    protected abstract void pickDone(List<File> chosen);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.vw_filepicker_activity);
        maxNumber = Math.max(1, getIntent().getIntExtra("MaxNumber", 9));
        ((TextView) findViewById(R.id.vw_filepicker_title)).setText(title());
        findViewById(R.id.iv_back).setOnClickListener(v -> finish());
        listView = findViewById(R.id.vw_filepicker_list);
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        listView.setEmptyView(findViewById(R.id.vw_filepicker_empty));
        listView.setOnItemClickListener((parent, view, position, id) -> {
            if (listView.getCheckedItemCount() > maxNumber) {
                listView.setItemChecked(position, false);
                Toast.makeText(this, getString(R.string.vw_filepicker_max, maxNumber), Toast.LENGTH_SHORT).show();
            }
        });
        findViewById(R.id.vw_filepicker_done).setOnClickListener(v -> {
            List<File> chosen = new ArrayList<>();
            SparseBooleanArray checked = listView.getCheckedItemPositions();
            for (int i = 0; i < files.size(); i++) {
                if (checked.get(i)) chosen.add(files.get(i));
            }
            if (chosen.isEmpty()) {
                setResult(RESULT_CANCELED);
            } else {
                pickDone(chosen);
            }
            finish();
        });
        final List<String> endings = endings();
        new Thread(() -> {
            final List<File> found = new ArrayList<>();
            scan(Environment.getExternalStorageDirectory(), endings, found, 0);
            Collections.sort(found, (a, b) -> Long.compare(b.lastModified(), a.lastModified()));
            runOnUiThread(() -> show(found));
        }).start();
    }

    private void show(List<File> found) {
        files.clear();
        files.addAll(found);
        List<String> names = new ArrayList<>();
        for (File f : files) names.add(f.getName());
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_multiple_choice, names));
    }

    /**
     * The walk goes at most six folder levels deep and stops at 500 files, skipping hidden names
     * and the top-level Android folder. The library asks the media store for its files instead, so
     * files past these limits, which it would list, are not offered here.
     */
    private static void scan(File dir, List<String> endings, List<File> out, int depth) {
        File[] children = dir == null ? null : dir.listFiles();
        if (children == null) return;
        for (File f : children) {
            if (out.size() >= MAX_FILES) return;
            if (f.getName().startsWith(".")) continue;
            if (f.isDirectory()) {
                if (depth < MAX_DEPTH && !(depth == 0 && f.getName().equals("Android"))) scan(f, endings, out, depth + 1);
            } else if (f.length() > 0 && matches(f.getName(), endings)) {
                out.add(f);
            }
        }
    }

    private static boolean matches(String name, List<String> endings) {
        if (endings.isEmpty()) return true;
        int dot = name.lastIndexOf('.');
        return dot >= 0 && endings.contains(name.substring(dot + 1).toLowerCase(Locale.ROOT));
    }

    /** The name without its extension, as the picker hands it out. */
    protected static String baseName(File f) {
        String n = f.getName();
        int dot = n.lastIndexOf('.');
        return dot > 0 ? n.substring(0, dot) : n;
    }
}

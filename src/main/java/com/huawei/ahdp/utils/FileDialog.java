package com.huawei.ahdp.utils;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * File picker started for a result (SSLHelpActivity's certificate import). It lists the folders
 * and files of one folder, starting at the external storage root; ".." goes up, a folder opens,
 * and a file ends the screen with RESULT_OK and its path in the RESULT_FILE extra.
 */
public class FileDialog extends ListActivity {
    private static final String RESULT_FILE = "RESULT_FILE";

    private static final String PARENT = "..";

    private final List<File> entries = new ArrayList<File>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showDir(Environment.getExternalStorageDirectory());
    }

    private void showDir(File dir) {
        setTitle(dir.getAbsolutePath());
        entries.clear();
        List<String> names = new ArrayList<String>();
        File parent = dir.getParentFile();
        if (parent != null) {
            entries.add(parent);
            names.add(PARENT);
        }
        File[] files = dir.listFiles();
        if (files != null) {
            Arrays.sort(files);
            for (File file : files) {
                entries.add(file);
                names.add(file.isDirectory() ? file.getName() + "/" : file.getName());
            }
        }
        setListAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        File file = entries.get(position);
        if (file.isDirectory()) {
            showDir(file);
            return;
        }
        Intent data = new Intent();
        data.putExtra(RESULT_FILE, file.getAbsolutePath());
        setResult(RESULT_OK, data);
        finish();
    }
}

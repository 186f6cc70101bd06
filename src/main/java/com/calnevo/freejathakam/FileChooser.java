/*
 * An activity that lists one folder at a time, starting at external storage. Tapping a folder
 * lists it through show(). The static currentDir is how the caller learns the chosen folder,
 * because finish() returns RESULT_OK without a data Intent.
 */
package com.calnevo.freejathakam;

import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Walks the folders under external storage; picking LSMELITE_DATA_BACKUP.dat sets currentDir to
 * its folder and returns RESULT_OK.
 */
public class FileChooser extends AppCompatActivity {
    /**
     * Static so the caller can read it after the result arrives. It also changes while the user
     * browses, so it only names the chosen folder after RESULT_OK.
     */
    public static File currentDir;
    private ListView listView;
    private ArrayList<String> entries = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        listView = new ListView(this);
        setContentView(listView);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                String name = entries.get(position);
                // ".." resolves to the parent of the folder on screen; any other entry is a child
                // of that folder.
                File picked = name.equals("..") ? currentDir.getParentFile() : new File(currentDir, name);
                if (picked.isDirectory()) {
                    show(picked);
                } else if (name.equals("LSMELITE_DATA_BACKUP.dat")) {
                    setResult(RESULT_OK);
                    finish();
                }
            }
        });
        show(Environment.getExternalStorageDirectory());
    }

    private void show(File dir) {
        currentDir = dir;
        setTitle(dir.getAbsolutePath());
        entries.clear();
        // ".." is offered only below the filesystem root, where getParentFile() is non-null.
        if (dir.getParentFile() != null) {
            entries.add("..");
        }
        // list() returns null for a folder that can't be read, and such a folder then shows only
        // the ".." entry.
        String[] names = dir.list();
        if (names != null) {
            Arrays.sort(names);
            entries.addAll(Arrays.asList(names));
        }
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, entries));
    }
}

package com.daldarel.multiwii.helpers;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Lists the files ending in the extra "extension" (without the dot) in the folder given by the
 * extra "path". A tap returns RESULT_OK with the file's name (not its path) in the extra "fileName".
 */
public class FilePickerActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String extension = "." + getIntent().getStringExtra("extension");
        final List<String> names = new ArrayList<>();
        File[] files = new File(getIntent().getStringExtra("path")).listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isFile() && file.getName().endsWith(extension)) names.add(file.getName());
            }
        }
        Collections.sort(names);

        ListView listView = new ListView(this);
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                setResult(RESULT_OK, new Intent().putExtra("fileName", names.get(position)));
                finish();
            }
        });
        setContentView(listView);
    }
}

/*
 * Stand-in for com.yancy.imageselector (the image picker library, which is not served): the picker screen. It
 * lists the image files on the device's storage, newest first, with the config's loader, and returns the one
 * tapped as "select_result".
 */
package com.yancy.imageselector;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ImageSelectorActivity extends ListActivity {
    private final List<File> images = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final ImageConfig config = ImageSelector.config;
        getWindow().setStatusBarColor(config.steepToolBarColor);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        TextView title = new TextView(this);
        title.setText("Pictures");
        title.setTextSize(18);
        title.setPadding(32, 32, 32, 32);
        title.setBackgroundColor(config.titleBgColor);
        title.setTextColor(config.titleTextColor);
        root.addView(title);
        ListView list = new ListView(this);
        list.setId(android.R.id.list);
        root.addView(list);
        setContentView(root);

        find(Environment.getExternalStorageDirectory());
        Collections.sort(images, (a, b) -> Long.compare(b.lastModified(), a.lastModified()));
        setListAdapter(new ArrayAdapter<File>(this, 0, images) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                LinearLayout row = new LinearLayout(getContext());
                ImageView thumb = new ImageView(getContext());
                row.addView(thumb, new LinearLayout.LayoutParams(160, 160));
                TextView name = new TextView(getContext());
                name.setText(getItem(position).getName());
                name.setPadding(32, 0, 0, 0);
                row.addView(name);
                config.loader.displayImage(getContext(), getItem(position).getPath(), thumb);
                return row;
            }
        });
    }

    private void find(File dir) {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            String name = file.getName().toLowerCase();
            if (file.isDirectory()) {
                find(file);
            } else if (name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png")) {
                images.add(file);
            }
        }
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        ArrayList<String> result = new ArrayList<>();
        result.add(images.get(position).getPath());
        setResult(RESULT_OK, new Intent().putStringArrayListExtra("select_result", result));
        finish();
    }
}

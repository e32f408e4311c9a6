package com.quaranor.slideshow.maker;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.quaranor.slideshow.maker.View.EmptyRecyclerView;
import com.quaranor.slideshow.maker.adapter.MyWorkAdaper;
import com.quaranor.slideshow.maker.util.FileUtil;
import com.quaranor.slideshow.maker.util.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

/**
 * My Creation: the saved videos of APP_DIRECTORY, newest first.
 */
public class MyWorkActivity extends AppCompatActivity {
    public static Activity myWorkActivity;
    ActionBar actionBar;
    TextView txt_actionTitle;
    private EmptyRecyclerView rvVideos;
    // "home" when opened from the home screen, "start" when the player closed the home screen.
    String page;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_work);
        myWorkActivity = this;
        page = getIntent().getStringExtra("page");
        rvVideos = findViewById(R.id.rvVideos);
        rvVideos.setLayoutManager(new LinearLayoutManager(this));
        rvVideos.setEmptyView(findViewById(R.id.list_empty));
        setUpActionBar();
    }

    private void setUpActionBar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        txt_actionTitle = findViewById(R.id.toolbar_title);
        txt_actionTitle.setText("My Creation");
        txt_actionTitle.setTextColor(Color.WHITE);
        Utils.setFont(this, txt_actionTitle);
        setSupportActionBar(toolbar);
        actionBar = getSupportActionBar();
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayHomeAsUpEnabled(true);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Read again on each return, so a video deleted in the player is gone from the list.
        rvVideos.setAdapter(new MyWorkAdaper(this, getVideoList()));
    }

    /**
     * The .mp4 files of APP_DIRECTORY (not the joined audio), newest first.
     */
    private ArrayList<String> getVideoList() {
        ArrayList<String> list = new ArrayList<>();
        File[] files = FileUtil.APP_DIRECTORY.listFiles();
        if (files == null) {
            return list;
        }
        Arrays.sort(files, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                return Long.compare(b.lastModified(), a.lastModified());
            }
        });
        for (File file : files) {
            if (file.isFile() && file.getName().endsWith(".mp4")) {
                list.add(file.getAbsolutePath());
            }
        }
        return list;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            BackScreen();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        BackScreen();
    }

    /**
     * The home screen was closed when the player opened this one with "start": open it again.
     */
    private void BackScreen() {
        if ("start".equals(page)) {
            startActivity(new Intent(this, HomeActivity.class));
        }
        finish();
    }
}

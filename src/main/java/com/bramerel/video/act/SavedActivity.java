/*
 * Reads the saved-videos folder once, when the screen is created. The files are sorted by
 * last-modified time with the newest first, turned into VideoItem rows that hold the path, name
 * and byte size, and handed to SavedVideoAdapter. The EmptyRecyclerView shows the no-videos text
 * when there are no rows.
 */
package com.bramerel.video.act;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.bramerel.video.view.EmptyRecyclerView;
import com.renvifen.anniversaryvideomaker.photoslideshow.R;

import app.adapters.SavedVideoAdapter;
import models.VideoItem;
import storage.FileStorage;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

/**
 * My creations: the videos in the saved-videos folder, newest first. A row opens ShareActivity on
 * its file; the row's menu deletes or shares it. With no videos the empty text shows instead.
 */
public class SavedActivity extends AppCompatActivity {
    public EmptyRecyclerView videoList;
    public ArrayList<VideoItem> videos = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.saved_compat);
        // listFiles returns null when the folder is missing or cannot be read; the list then stays
        // empty and the empty text shows.
        File[] files = FileStorage.getVideoDirectory(this).listFiles();
        if (files != null) {
            Arrays.sort(files, new Comparator<File>() {
                @Override
                public int compare(File a, File b) {
                    // Comparing b before a gives descending order, so a file modified at 2000
                    // sorts ahead of one modified at 1000.
                    return Long.compare(b.lastModified(), a.lastModified());
                }
            });
            for (File file : files) {
                // Subfolders are skipped, so only plain files become rows.
                if (file.isFile()) {
                    VideoItem item = new VideoItem();
                    item.path = file.getAbsolutePath();
                    item.title = file.getName();
                    item.size = file.length();
                    videos.add(item);
                }
            }
        }
        videoList = findViewById(R.id.rv_saved);
        videoList.setLayoutManager(new LinearLayoutManager(this));
        // The empty view is set before the adapter, and setAdapter checks the count again, so an
        // empty list hides the RecyclerView at once.
        videoList.setEmptyView(findViewById(R.id.txt_no_saved));
        videoList.setAdapter(new SavedVideoAdapter(this, videos));
    }
}

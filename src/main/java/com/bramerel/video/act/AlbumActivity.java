package com.bramerel.video.act;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapters.AlbumImageAdapter;
import app.adapters.FolderAdapter;
import app.adapters.ItemClickCallback;
import app.adapters.SelectedFolderAdapter;
import media.GalleryItem;

import com.renvifen.anniversaryvideomaker.photoslideshow.InitLoaders;
import com.renvifen.anniversaryvideomaker.photoslideshow.R;

/**
 * The slideshow's photo picker: the photo folders, the photos of the open folder (a tap adds one,
 * its badge counts how often) and the chosen photos. Done goes on to VideoActivity; opened from a
 * preview ("extra_from_preview") it is in edit mode and hands back RESULT_OK instead, the chosen
 * photos being InitLoaders.images itself.
 */
public class AlbumActivity extends AppCompatActivity {
    public boolean isEditMode;
    public InitLoaders loaders;
    public FolderAdapter folderAdapter;
    public SelectedFolderAdapter imageAdapter;
    public AlbumImageAdapter selectedAdapter;
    public RecyclerView selectedList;
    public TextView countText;

    /**
     * Drops every chosen photo and its count badge.
     */
    public static void clearSelection() {
        // Badges are reset one by one because the items live on in the scanned folders after the
        // list is cleared.
        for (GalleryItem item : InitLoaders.instance.images) {
            item.selectCount = 0;
        }
        InitLoaders.instance.images.clear();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.album_compat);
        // The chosen photos are the singleton's list, so every screen that reads
        // InitLoaders.images sees changes made here.
        loaders = InitLoaders.instance;
        // After the preview's "Go Back" the preview is finished, so done starts a new one as from
        // Home.
        isEditMode = getIntent().hasExtra("extra_from_preview") && !InitLoaders.backToAlbum;
        // Cleared at once so the flag affects only this one opening.
        InitLoaders.backToAlbum = false;
        // The gallery is scanned again unless chosen photos still point at the items of the last
        // scan (their badges live there).
        if (loaders.imagesByBucket == null || loaders.images.isEmpty()) {
            loaders.loadImages();
        }

        folderAdapter = new FolderAdapter(this);
        imageAdapter = new SelectedFolderAdapter(this);
        selectedAdapter = new AlbumImageAdapter(this);
        selectedAdapter.imagesOnly = true;

        RecyclerView folderList = findViewById(R.id.gv_album_folders);
        folderList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        folderList.setAdapter(folderAdapter);
        RecyclerView imageGrid = findViewById(R.id.gv_album_images);
        imageGrid.setLayoutManager(new GridLayoutManager(this, 3));
        imageGrid.setAdapter(imageAdapter);
        selectedList = findViewById(R.id.gv_album_selected);
        selectedList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        selectedList.setAdapter(selectedAdapter);
        countText = findViewById(R.id.txt_album_count);
        // Called before any tap, so photos kept from before are counted at once.
        updateCount();

        folderAdapter.callback = new FolderChangeListener();
        imageAdapter.callback = new ImageAddListener();
        selectedAdapter.callback = new ImageRemoveListener();
        findViewById(R.id.btn_album_done).setOnClickListener(new DoneClickListener());
    }

    public void updateCount() {
        // The adapters do not update this label; every add and remove must call this.
        countText.setText("Chosen photos: " + loaders.images.size());
    }

    /**
     * Needs two photos at least, for one transition.
     */
    public void done() {
        if (loaders.images.size() < 2) {
            Toast.makeText(this, "Please select at least 2 images.", Toast.LENGTH_SHORT).show();
            return;
        }
        if (isEditMode) {
            // The preview shares the list itself, so the result carries no data.
            setResult(RESULT_OK);
        } else {
            startActivity(new Intent(this, VideoActivity.class));
        }
        finish();
    }

    @Override
    public void onBackPressed() {
        if (isEditMode) {
            // The preview's photos were changed in place, so it has to look at them again.
            setResult(RESULT_OK);
        } else {
            // Leaving from Home drops the choice; the empty list also makes the next opening scan
            // the gallery again.
            clearSelection();
        }
        finish();
    }

    public class FolderChangeListener implements ItemClickCallback<Object> {
        public void onItemClick(View view, Object item) {
            // Redraws the photo grid for the tapped folder.
            imageAdapter.notifyDataSetChanged();
        }
    }

    public class ImageAddListener implements ItemClickCallback<Object> {
        public void onItemClick(View view, Object item) {
            selectedAdapter.notifyDataSetChanged();
            // Brings the last chosen photo into view; the list is not empty right after an add.
            selectedList.scrollToPosition(loaders.images.size() - 1);
            updateCount();
        }
    }

    public class ImageRemoveListener implements ItemClickCallback<Object> {
        public void onItemClick(View view, Object item) {
            // The removed photo's badge goes down.
            imageAdapter.notifyDataSetChanged();
            updateCount();
        }
    }

    public class DoneClickListener implements View.OnClickListener {
        public void onClick(View view) {
            done();
        }
    }
}

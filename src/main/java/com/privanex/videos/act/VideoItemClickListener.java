/*
 * Opens the ShowVideoActivity preview for one tapped grid item by copying its VideoItem fields
 * into the shared InitLoaders instance and then starting the activity. onClick does this at once,
 * or, when AdManager.handleInterstitialClick returns true, it stores a ClickDismissCallback in
 * AdManager.pendingCallback, whose onDismissed calls openVideoPreview.
 */
package com.privanex.videos.act;

import android.content.Intent;
import android.view.View;

import com.renvifen.anniversaryvideomaker.photoslideshow.InitLoaders;

import ads.AdManager;

import storage.FileStorage;

import app.ads.VideoItem;

public class VideoItemClickListener implements View.OnClickListener {
    public final VideoItem item;
    public final VideoListActivity.VideoListAdapter adapter;

    public VideoItemClickListener(VideoListActivity.VideoListAdapter adapter, VideoItem item) {
        this.adapter = adapter;
        this.item = item;
    }

    @Override
    public void onClick(View view) {
        try {
            // Any exception here is printed and the tap does nothing, including one from
            // openVideoPreview when it runs directly.
            if (AdManager.handleInterstitialClick()) {
                AdManager.pendingCallback = new ClickDismissCallback(this);
            } else {
                openVideoPreview();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void openVideoPreview() {
        // The template travels only through these shared loader fields, and the Intent below
        // carries no extras, so every field must be set before the activity starts.
        InitLoaders.templateDownloadDir = adapter.videoDirectory;
        adapter.activity.loaders.templatesFolderName = FileStorage.magicFolder;
        adapter.activity.loaders.templateVideoLink = item.videoLink;
        adapter.activity.loaders.templateZipLink = item.filterZip;
        // Integer.valueOf throws NumberFormatException for a non-numeric "PhotoNumber"; when
        // called from onClick the catch logs it, and nothing opens.
        adapter.activity.loaders.templatePhotoCount = Integer.valueOf(item.photoNumber);
        adapter.activity.loaders.templateSize = item.size;
        adapter.activity.loaders.templateSong = item.song;
        adapter.activity.loaders.templateAlbum = item.album;
        adapter.activity.loaders.templateArtist = item.artist;
        adapter.activity.loaders.templateUploadBy = item.uploadBy;
        adapter.activity.loaders.templateCreditBy = item.creditBy;
        adapter.activity.loaders.templateDescription = item.description;
        Intent photoVideoIntent = new Intent(adapter.activity, ShowVideoActivity.class);
        // The start goes through the activity's logging helper, which skips a null intent.
        VideoListActivity.startActivityWithLogging(adapter.activity, photoVideoIntent);
    }
}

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
            // With an interstitial ready, the preview opens from ClickDismissCallback after
            // dismissal; otherwise it opens straight away.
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
        // The item's JSON fields are copied into the shared InitLoaders instance before the start,
        // so ShowVideoActivity reads them from there rather than from intent extras.
        InitLoaders.templateDownloadDir = adapter.videoDirectory;
        adapter.activity.vaa.templatesFolderName = FileStorage.magicFolder;
        adapter.activity.vaa.templateVideoLink = item.videoLink;
        adapter.activity.vaa.templateZipLink = item.filterZip;
        // Integer.valueOf throws NumberFormatException for a non-numeric "PhotoNumber"; when
        // called from onClick the catch logs it, and nothing opens.
        adapter.activity.vaa.templatePhotoCount = Integer.valueOf(item.photoNumber);
        adapter.activity.vaa.templateSize = item.size;
        adapter.activity.vaa.templateSong = item.song;
        adapter.activity.vaa.templateAlbum = item.album;
        adapter.activity.vaa.templateArtist = item.artist;
        adapter.activity.vaa.templateUploadBy = item.uploadBy;
        adapter.activity.vaa.templateCreditBy = item.creditBy;
        adapter.activity.vaa.templateDescription = item.description;
        Intent photoVideoIntent = new Intent(adapter.activity, ShowVideoActivity.class);
        VideoListActivity.safedk_Activity_startActivity_9d898b58165fa4ba0e12c3900a2b8533(adapter.activity, photoVideoIntent);
    }
}

/*
 * Appends the next page of up to ten video entries from the activity's JSON array to its item list
 * on the activity's behalf. It first drops the list's last element, then works out the index range
 * from the remaining size and parses each JSON object into a VideoItem. It clears hasMorePages
 * once the page reaches the array's end, and it re-enables paging only while more remain.
 */
package com.privanex.videos.act;

import app.ads.VideoItem;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MoreVideosLoader implements Runnable {
    public final VideoListActivity.ActivityPagingListener owner;

    public MoreVideosLoader(VideoListActivity.ActivityPagingListener owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        List<VideoItem> videoItems = this.owner.activity.videoItems;
        // The list must not be empty here, or remove throws; the size read after this removal is
        // the first JSON index to load.
        videoItems.remove(videoItems.size() - 1);
        // After removal the size equals the removed element's old position, so it is the right
        // index to report to the adapter.
        this.owner.activity.adapter.notifyItemRemoved(this.owner.activity.videoItems.size());
        int start = this.owner.activity.videoItems.size();
        // Example: 20 items remain and the array holds 25, so start is 20 and end is 29. Since 25
        // < 30 the else branch clamps end to 24, loads five entries and stops paging.
        int end = (start + 10) - 1;
        if (this.owner.activity.applications.length() >= end + 1) {
            // An exact fit also ends paging: with 20 entries and start 10, end is 19 and end + 1
            // equals the length.
            if (end + 1 == this.owner.activity.applications.length()) {
                this.owner.activity.hasMorePages = false;
            }
        } else {
            this.owner.activity.hasMorePages = false;
            end = this.owner.activity.applications.length() - 1;
        }
        int i = start;
        while (i <= end) {
            JSONObject entry = null;
            // A failed lookup leaves entry null, and the next block then throws a
            // NullPointerException that is not caught.
            try {
                entry = this.owner.activity.applications.getJSONObject(i);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            VideoItem videoItem = new VideoItem();
            // A missing key throws at that field, leaving it and every later field unset, yet the
            // partly filled item is still added below.
            try {
                videoItem.imageUrl = entry.getString("Show_Image");
                entry.getString("Filter_Name");
                videoItem.filterZip = entry.getString("Filter_Zip");
                videoItem.videoLink = entry.getString("VideoLink");
                videoItem.photoNumber = entry.getString("PhotoNumber");
                videoItem.size = entry.getString("Size");
                videoItem.song = entry.getString("Song");
                videoItem.artist = entry.getString("Artist");
                videoItem.album = entry.getString("Album");
                videoItem.creditBy = entry.getString("Creditby");
                videoItem.uploadBy = entry.getString("Uploadby");
                videoItem.description = entry.getString("Description");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            this.owner.activity.videoItems.add(videoItem);
            i++;
        }
        // The adapter is refreshed for every page; only while more pages remain is the loading
        // flag cleared.
        this.owner.activity.adapter.notifyDataSetChanged();
        if (this.owner.activity.hasMorePages) {
            this.owner.activity.adapter.isLoading = false;
        }
    }
}

/*
 * Makes a tapped bucket current. When AdManager.handleInterstitialClick returns true, the change
 * is stored in AdManager.pendingCallback and runs in its onDismissed; otherwise it runs at once.
 * Either way it sets currentBucketId, passes the view and the bucket's first item to the adapter's
 * callback if one is set, and refreshes every row so only the new bucket shows checked. Any
 * exception is swallowed.
 */
package app.adapters;

import android.view.View;

import ads.AdManager;
import ads.InterstitialCallback;
import media.GalleryItem;

public class FolderClickListener implements View.OnClickListener {
    public final FolderAdapter adapter;
    public final String bucketId;
    public final GalleryItem item;

    public FolderClickListener(
            FolderAdapter adapter,
            String bucketId,
            GalleryItem item) {
        this.adapter = adapter;
        this.bucketId = bucketId;
        this.item = item;
    }

    @Override
    public void onClick(View view) {
        try {
            if (AdManager.handleInterstitialClick()) {
                // The anonymous callback captures this tap's view, bucketId and item, and uses
                // them later when the interstitial is dismissed.
                AdManager.pendingCallback = new InterstitialCallback(0) {
                    @Override
                    public void onDismissed() {
                        adapter.loaders.currentBucketId = bucketId;
                        if (adapter.callback != null) {
                            adapter.callback.onItemClick(view, item);
                        }
                        adapter.notifyDataSetChanged();
                    }
                };
            } else {
                this.adapter.loaders.currentBucketId = this.bucketId;
                if (this.adapter.callback != null) {
                    this.adapter.callback.onItemClick(view, this.item);
                }
                this.adapter.notifyDataSetChanged();
            }
        } catch (Exception unused) {
        }
    }
}

/*
 * Handles a click on a saved-video row by sharing that row's video, either at once or after an
 * interstitial is dismissed.
 */
package app.adapters;

import android.view.View;

import ads.AdManager;
import ads.InterstitialCallback;

public class ShareClickListener implements View.OnClickListener {
    public final SavedVideoAdapter adapter;
    public final int position;

    public ShareClickListener(SavedVideoAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onClick(View view) {
        try {
            // When this returns true, the share is deferred to onDismissed of pendingCallback.
            // Otherwise it runs at once. Any exception is logged.
            if(AdManager.handleInterstitialClick()) {
                // Assigning replaces any callback stored earlier; selectedPosition is set inside
                // onDismissed, just before startShare reads it, so the shared row is this
                // listener's.
                AdManager.pendingCallback = new InterstitialCallback(0) {
                    @Override
                    public void onDismissed() {
                        adapter.selectedPosition = position;
                        SavedVideoAdapter.startShare(adapter);
                    }
                };
            } else {
                adapter.selectedPosition = this.position;
                SavedVideoAdapter.startShare(adapter);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

/*
 * Applies a photo theme when its row is tapped. It runs at once or, when
 * AdManager.handleInterstitialClick returns true, from the onDismissed of an InterstitialCallback
 * stored in AdManager.pendingCallback. activity.applyTheme(key) runs unless key already equals
 * loaders.selectedFilter. Unless key is "store", both the old and the new selected rows are then
 * refreshed, selectedPosition moves to the tapped row, and FileStorage commits an edit for the
 * activity. Any exception is swallowed.
 */
package app.adapters;

import android.view.View;

import ads.AdManager;
import ads.InterstitialCallback;
import storage.FileStorage;

public class PhotoThemeClickListener implements View.OnClickListener {
    public final PhotoThemeAdapter adapter;
    public final String key;
    public final int position;

    public PhotoThemeClickListener(
            PhotoThemeAdapter adapter,
            String key,
            int position) {
        this.adapter = adapter;
        this.key = key;
        this.position = position;
    }


    @Override
    public void onClick(View view) {
        try {
            if (AdManager.handleInterstitialClick()) {
                AdManager.pendingCallback = new InterstitialCallback(0) {
                    @Override
                    public void onDismissed() {

                        // The theme in use is not applied again; the store key applies the theme
                        // but keeps the selected position as it was.
                        if (!key.equals(adapter.activity.loaders.selectedFilter)) {
                            adapter.activity.applyTheme(key);
                            if (key != "store") {
                                // The old row must be refreshed before selectedPosition is
                                // overwritten, or its index is lost. Moving from row 2 to row 5
                                // refreshes 2 and 5 and leaves 5 stored.
                                adapter.notifyItemChanged(adapter.selectedPosition);
                                adapter.notifyItemChanged(position);
                                adapter.selectedPosition = position;
                                FileStorage.commit(FileStorage.edit(adapter.activity));
                            }
                        }
                    }
                };
            } else {
                // This branch repeats the deferred steps above, at tap time.
                if (!key.equals(this.adapter.activity.loaders.selectedFilter)) {
                    this.adapter.activity.applyTheme(key);
                    if (key != "store") {
                        this.adapter.notifyItemChanged(this.adapter.selectedPosition);
                        this.adapter.notifyItemChanged(position);
                        this.adapter.selectedPosition = position;
                        FileStorage.commit(FileStorage.edit(this.adapter.activity));
                    }
                }
            }
        } catch (Exception unused) {

        }
    }
}

/*
 * Handles a tap on a theme row. applySelection runs at once or, when
 * AdManager.handleInterstitialClick returns true, from the onDismissed of a stored interstitial
 * callback. If the key differs from selectedFilter, "store" opens ThemeActivity and clears
 * AdSettings.storePending. "none" turns the overlay off and clears its image. Other keys turn
 * their image subfolder into a list of frame paths, start a bitmap load into an OverlayTarget,
 * reset overlayIndex and turn the overlay on. Every key but "store" then becomes selectedFilter,
 * the old and new rows refresh, and FileStorage commits an edit.
 */
package app.adapters;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import ads.AdManager;
import ads.InterstitialCallback;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.RequestBuilder;
import com.bramerel.video.act.VideoActivity;
import com.bramerel.video.store.ThemeActivity;
import com.safedk.android.utils.Logger;
import ads.AdSettings;
import com.bumptech.glide.signature.MediaStoreSignature;
import storage.FileStorage;

import java.io.File;
import java.util.ArrayList;

public class ThemeOptionClickListener implements View.OnClickListener {
    public final ThemeOptionAdapter adapter;
    public final String key;
    public final int position;

    public ThemeOptionClickListener(ThemeOptionAdapter adapter, String key, int position) {
        this.adapter = adapter;
        this.key = key;
        this.position = position;
    }

    /**
     * Does nothing for a null intent; the log line is written before that check, on every call.
     */
    public static void safeStartActivity(Activity activity, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) {
            return;
        }
        activity.startActivity(intent);
    }

    @Override
    public void onClick(View view) {
        try {
            if (AdManager.handleInterstitialClick()) {
                AdManager.pendingCallback = new InterstitialCallback(0) {
                    @Override
                    public void onDismissed() {
                        applySelection();
                    }
                };
            } else {
                applySelection();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void applySelection() {
        String selectedKey = key;
        VideoActivity activity = this.adapter.activity;
        if (selectedKey != activity.appState.selectedFilter) {
            if (selectedKey == "store") {
                safeStartActivity(activity, new Intent(activity, ThemeActivity.class));
                // storePending ends false whether or not it was set.
                if (AdSettings.storePending) {
                    AdSettings.storePending = false;
                }
            } else {
                if (selectedKey == "none") {
                    activity.overlayEnabled = Boolean.FALSE;
                    // Turning the overlay off also clears the overlay view's image, so no old
                    // frame stays on screen.
                    activity.overlayView.setImageDrawable(null);
                } else {
                    // The key already ends with "/", so ".../themeA/" gives the folder
                    // ".../themeA/image".
                    String imageFolder = selectedKey + "image";
                    activity.overlayPaths = new ArrayList<>();
                    File[] frameFiles = new File(imageFolder).listFiles();
                    // listFiles returns null when the folder is missing, and length then throws;
                    // the catch in onClick logs it.
                    if (frameFiles.length != 0) {
                        // Paths are built by index, not from the listed names, one per listed
                        // file: 3 files give d0.png, d1.png and d2.png.
                        for (int i = 0; i < frameFiles.length; i++) {
                            activity.overlayPaths.add(imageFolder + "/d" + i + ".png");
                        }
                        // Loads the path at index 5 as a bitmap. The MediaStoreSignature takes the
                        // current time as its date, so each request gets a new cache key instead
                        // of reusing an earlier decode. DATA caches only the source file data on
                        // disk.
                        RequestBuilder frameRequest = activity.glideUriManager.asBitmap()
                                .load(Uri.fromFile(new File(activity.overlayPaths.get(5))))
                                .signature(new MediaStoreSignature("image/*", System.currentTimeMillis(), 0))
                                .diskCacheStrategy(DiskCacheStrategy.DATA);
                        frameRequest.into(activity.new OverlayTarget());
                        activity.overlayIndex = 0;
                        activity.overlayEnabled = Boolean.TRUE;
                    }
                }
                // The "store" key never becomes selectedFilter, so the previously chosen row stays
                // checked.
                activity.appState.selectedFilter = selectedKey;
            }
            if (this.key != "store") {
                // The old row is refreshed before selectedPosition is overwritten, so both the old
                // and the new checkbox are redrawn.
                this.adapter.notifyItemChanged(this.adapter.selectedPosition);
                this.adapter.notifyItemChanged(this.position);
                this.adapter.selectedPosition = this.position;
                FileStorage.commit(FileStorage.edit(this.adapter.activity));
            }
        }
    }
}

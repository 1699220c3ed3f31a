package com.bramerel.video.act;

import android.view.View;

import ads.AdManager;
import ads.InterstitialCallback;

import com.bramerel.video.store.Theme;

/**
 * Switches to the theme at the given list position, waiting until an ad that is on screen has
 * closed.
 */
public class ItemClickListener implements View.OnClickListener {

    @Override
    public void onClick(View view) {
        try {
            // while an ad is on screen the change is applied once it closes
            if (AdManager.handleInterstitialClick()) {
                AdManager.pendingCallback = new InterstitialCallback(0) {

                    @Override
                    public void onDismissed() {
                        // Compared by reference, so picking the theme already in use starts no
                        // ThemeApplyTask.
                        Theme theme = adapter.activity.themes.get(position);
                        if (theme != adapter.activity.appState.theme) {
                            // themeIndex must be set before ThemeApplyTask starts, so the task sees the
                            // new position.
                            adapter.activity.themeIndex = position;
                            adapter.activity.new ThemeApplyTask().execute(new Void[0]);
                        }
                    }
                };
            }
            else
            {
                Theme theme = adapter.activity.themes.get(position);
                if (theme != adapter.activity.appState.theme) {
                    adapter.activity.themeIndex = position;
                    adapter.activity.new ThemeApplyTask().execute(new Void[0]);
                }
            }

        } catch (Exception ex) {
        }
    }

    public final VideoActivity.ThemeAdapter adapter;
    public final int position;

    public ItemClickListener(VideoActivity.ThemeAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }
}

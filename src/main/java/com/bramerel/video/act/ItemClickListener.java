package com.bramerel.video.act;

import android.view.View;

/**
 * Switches to the theme at the given list position, waiting until an ad that is on screen has
 * closed.
 */
public class ItemClickListener implements View.OnClickListener {

    @Override
    public void onClick(View view) {
        final VideoActivity.ThemeAdapter adapter = owner;
        try {
            // while an ad is on screen the change is applied once it closes
            if (AppState.AdManager.tryShowAd()) {
                AppState.AdManager.onAdClosed = new AppState.ActionTask(0) {

                    @Override
                    public void execute() {
                        // Compared by reference, so picking the theme already in use starts no
                        // ThemeTask.
                        Object theme = adapter.activity.themes.get(position);
                        if (theme != adapter.activity.appState.theme) {
                            // themeIndex must be set before ThemeTask starts, so the task sees the
                            // new position.
                            adapter.activity.themeIndex = position;
                            adapter.activity.new ThemeTask().execute(new Void[0]);
                        }
                    }
                };
            }
            else
            {
                Object theme = adapter.activity.themes.get(position);
                if (theme != adapter.activity.appState.theme) {
                    adapter.activity.themeIndex = position;
                    adapter.activity.new ThemeTask().execute(new Void[0]);
                }
            }

        } catch (Exception ex) {
        }
    }

    public final VideoActivity.ThemeAdapter owner;
    public final int position;

    public ItemClickListener(VideoActivity.ThemeAdapter themeAdapter, int i) {
        this.owner = themeAdapter;
        this.position = i;
    }
}

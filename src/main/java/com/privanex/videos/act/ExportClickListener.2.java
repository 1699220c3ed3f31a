package com.privanex.videos.act;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.safedk.android.utils.Logger;

import ads.AdManager;

import storage.FileStorage;

import java.io.File;
import java.net.URL;
import java.net.URLConnection;

public class ExportClickListener implements View.OnClickListener {

    public final ShowVideoActivity activity;

    public ExportClickListener(ShowVideoActivity activity) {
        this.activity = activity;
    }

    public final void downloadOrOpenTheme() {
        try {
            URL url = new URL(activity.settings.outputPath);
            URLConnection connection = url.openConnection();
            connection.connect();
            String themePath = FileStorage.getRootDir(activity) + activity.settings.transitionName + File.separator + ShowVideoActivity.getFileNameFromUrl(url).replace(".zip", "");
            activity.settings.filterName = themePath;
            File dir = new File(themePath);
            if (!dir.exists()) {
                activity.new ThemeDownloadTask().execute(activity.settings.outputPath);
            } else {
                Intent intent = new Intent(activity, PhotosActivity.class);
                startActivityWithLogging(activity, intent);
                activity.finish();
            }
        } catch (Exception e) {
        }
    }

    public static void startActivityWithLogging(Activity activity, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) {
            return;
        }
        activity.startActivity(intent);
    }

    @Override
    public void onClick(View view) {
        try {
            if (AdManager.isAdReady()) {
                AdManager.pendingCallback = new ExportBackCallback(this);
            } else {
                downloadOrOpenTheme();
            }
        } catch (Exception e) {
        }
    }
}

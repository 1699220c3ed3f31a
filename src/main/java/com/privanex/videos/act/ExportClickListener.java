/*
 * Picks its work by which activity field is set: the preview screen runs downloadOrOpenTheme and
 * the picker runs startExport. onClick first calls AdManager.handleInterstitialClick. When that
 * returns true, the work is left as a callback in AdManager.pendingCallback instead of running
 * now. startExport reads state the picker built earlier (the slot lists, config, loaders and
 * audioFile) and writes outputPath and clipSeconds back to it. The argument array it builds goes
 * to RxFFmpegInvoke with an ExportProgressSubscriber bound to the picker.
 */
package com.privanex.videos.act;

import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;

import app.ads.AdInitListener;
import app.ads.AdLoaderHelper;
import app.ads.ExportProgressSubscriber;
import app.ads.PhotosNativeAdLoadedListener;
import app.ads.AdFailedListener;

import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.nativead.NativeAdOptions;
import com.renvifen.anniversaryvideomaker.photoslideshow.R;

import com.renvifen.anniversaryvideomaker.photoslideshow.InitLoaders;

import banner.BannerAdLoader;

import ads.AdManager;
import ads.AdUnitIds;
import ads.AdSettings;

import io.microshow.rxffmpeg.RxFFmpegInvoke;

import java.io.File;
import java.net.URL;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

import storage.FileStorage;

/**
 * Starts the export after an interstitial closes when one is ready, otherwise at once. Built with
 * a ShowVideoActivity instead, it is that screen's "use this template" button: it downloads the
 * template or opens PhotosActivity when the template is already unzipped.
 */
public class ExportClickListener implements View.OnClickListener {

    /**
     * Set only by the PhotosActivity constructor. startExport and SelectAllToastRunnable read it,
     * so they need this form of the listener.
     */
    public final PhotosActivity activity;

    /**
     * Set only by the ShowVideoActivity constructor. Exactly one of the two fields is non-null,
     * and onClick tests this one to choose the path.
     */
    public final ShowVideoActivity showActivity;

    public ExportClickListener(PhotosActivity activity) {
        this.activity = activity;
        this.showActivity = null;
    }

    public ExportClickListener(ShowVideoActivity activity) {
        this.activity = null;
        this.showActivity = activity;
    }

    /**
     * Works out the local folder for the template zip. It starts the download or, when that folder
     * already exists, opens the picker and closes the preview screen. Any exception is swallowed
     * and then nothing happens.
     */
    public final void downloadOrOpenTheme() {
        try {
            URL url = new URL(showActivity.settings.templateZipLink);
            URLConnection connection = url.openConnection();
            // connect() runs before the folder check. If the link can't be reached it throws here,
            // and neither branch runs, even for a template already on disk.
            connection.connect();
            // The folder name is the URL's file name with every ".zip" removed. A link ending in
            // "rose.zip" maps to root + templatesFolderName + separator + "rose".
            String themePath = FileStorage.getRootDir(showActivity) + showActivity.settings.templatesFolderName + File.separator + ShowVideoActivity.getFileNameFromUrl(url).replace(".zip", "");
            // Stored before the branch, so the download task and the picker opened below both see
            // the same folder.
            showActivity.settings.templateDir = themePath;
            File dir = new File(themePath);
            if (!dir.exists()) {
                showActivity.new ThemeDownloadTask().execute(showActivity.settings.templateZipLink);
            } else {
                Intent intent = new Intent(showActivity, PhotosActivity.class);
                ShowVideoActivity.startActivityWithLogging(showActivity, intent);
                // Finishing the preview removes it from the back stack once the picker has been
                // started.
                showActivity.finish();
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onClick(View view) {
        try {
            // When this returns true, the work is parked in pendingCallback instead of running
            // here. The preview screen gets an ExportBackCallback and the picker an
            // ExportCallback, whose onDismissed calls startExport.
            if (AdManager.handleInterstitialClick()) {
                AdManager.pendingCallback = showActivity != null ? new ExportBackCallback(this) : new ExportCallback(this);
            } else if (showActivity != null) {
                downloadOrOpenTheme();
            } else {
                startExport();
            }
        }
        catch (Exception e) {
        }
    }

    /**
     * Builds and launches the ffmpeg export from the picker's state. Every slot must be filled,
     * then the dialog and ad are shown. The arguments go in a fixed order: images, template
     * inputs, optional audio, the a, b, c and d groups, the header flag, then the output path.
     */
    public final void startExport() {
        Boolean allSelected = true;

        for (int i = 0; i < PhotosActivity.selectedPaths.size(); i++) {
            // An empty string marks a slot with no cropped photo yet. The first such index is kept
            // in firstEmptyIndex unless one is already recorded.
            if (PhotosActivity.selectedPaths.get(i) == "") {

                if (activity.firstEmptyIndex == null) {
                    activity.firstEmptyIndex = i;
                }

                allSelected = false;
            }
        }

        if (allSelected) {
            activity.lottieView.playAnimation();

            activity.exportDialog.show();

            // Without a network no ad is requested and the dialog placeholder stays empty; the
            // export itself still runs.
            if (InitLoaders.isNetworkAvailable(activity.getApplicationContext())) {

                FrameLayout adContainer = activity.exportDialog.findViewById(R.id.fl_adplaceholder);

                // With ads enabled, a muted native ad is loaded into the dialog placeholder, with
                // AdInitListener and AdFailedListener bound to the picker. Otherwise a banner goes
                // into the same placeholder.
                if (AdSettings.isAdEnabled(activity)) {

                    MobileAds.initialize(activity, new AdInitListener(
                            activity));

                    AdLoader.Builder builder = new AdLoader.Builder(activity, AdUnitIds.getNativeAdId(activity));

                    builder.forNativeAd(new PhotosNativeAdLoadedListener(activity, adContainer));

                    VideoOptions videoOptions = new VideoOptions.Builder().setStartMuted(true).build();

                    NativeAdOptions adOptions = new NativeAdOptions.Builder().setVideoOptions(videoOptions).build();

                    builder.withNativeAdOptions(adOptions);
                    AdLoader adLoader = builder.withAdListener(new AdFailedListener(
                            activity)).build();

                    AdLoaderHelper.loadAdRequest(adLoader);

                } else {
                    BannerAdLoader.load(activity, adContainer);
                }
            }

            File outputDir = FileStorage.getVideoDirectory(activity);
            FileStorage.ensureDirectory(outputDir.getAbsolutePath());
            // Locale.ENGLISH keeps the month abbreviation in English on any device. The name is
            // "MagicVideo_" followed by year, month abbreviation, day, hour, minute and second
            // joined by underscores, ending in ".mp4".
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy_MMM_dd_HH_mm_ss", Locale.ENGLISH);
            activity.outputPath = new File(outputDir, "MagicVideo" + "_" + dateFormat.format(new Date()) + ".mp4").getAbsolutePath();
            ArrayList<String> commands = new ArrayList<>();
            commands.add("ffmpeg");
            try {
                // Each entry of images pairs with imagePaths at the same index: its prefix
                // arguments, then that path, then its postfix arguments. If imagePaths is shorter
                // than images, get throws and the catch below closes the dialog.
                JSONArray images = activity.config.getJSONArray("images");

                for (int i = 0; i < images.length(); i++) {
                    JSONObject image = images.getJSONObject(i);
                    JSONArray prefix = image.getJSONArray("prefix");
                    if (prefix.length() > 0) {
                        for (int z = 0; z < prefix.length(); z++) {
                            commands.add(prefix.getString(z));
                        }
                    }


                    commands.add(PhotosActivity.imagePaths.get(i));

                    JSONArray postfix = image.getJSONArray("postfix");
                    if (postfix.length() > 0) {
                        for (int z = 0; z < postfix.length(); z++) {
                            commands.add(postfix.getString(z));
                        }

                    }
                }

                JSONArray initialInputs = activity.config.getJSONArray("initial_inputs");
                for (int i = 0; i < initialInputs.length(); i++) {
                    JSONObject input = initialInputs.getJSONObject(i);
                    JSONArray prefix = input.getJSONArray("prefix");
                    if (prefix.length() > 0) {
                        for (int z = 0; z < prefix.length(); z++) {
                            commands.add(prefix.getString(z));
                        }
                    }

                    // Template inputs resolve against loaders.templateDir by their name field, so
                    // they come after the user photos in input order.
                    commands.add("" + activity.loaders.templateDir + File.separator + input.getString("name"));

                    JSONArray postfix = input.getJSONArray("postfix");
                    if (postfix.length() > 0) {
                        for (int z = 0; z < postfix.length(); z++) {
                            commands.add(postfix.getString(z));
                        }
                    }
                }


                // The audio input is added only after an audio result set isSongAttached in
                // onActivityResult. The bundled copy made in onCreate leaves the flag false, so it
                // is not added.
                if(activity.loaders.isSongAttached) {

                    commands.add("-i");
                    commands.add(activity.audioFile.getAbsolutePath());

                }

                // The a and b groups are only token-mapped and appended in order; an empty group
                // adds nothing.
                JSONArray a = activity.config.getJSONArray("a");
                if (a.length() > 0) {
                    for (int z = 0; z < a.length(); z++) {
                        commands.add(activity.mapFilterTokens(a.getString(z)));
                    }
                }

                JSONArray b = activity.config.getJSONArray("b");
                if (b.length() > 0) {
                    for (int z = 0; z < b.length(); z++) {
                        commands.add(activity.mapFilterTokens(b.getString(z)));
                    }
                }


                // the entry right after index 3 is skipped
                JSONArray c = activity.config.getJSONArray("c");
                // With a song attached, every occurrence of c[3] in each entry is replaced by c[4]
                // before mapping, so c[3] itself goes in as c[4]'s text. In that case c needs at
                // least five entries or getString throws into the catch. Because z also steps past
                // 4, a six-entry c adds indices 0, 1, 2, 3 and 5.
                if (c.length() > 0) {
                    for (int z = 0; z < c.length(); z++) {
                        if(activity.loaders.isSongAttached) {
                            String entry = c.getString(z);
                            String searchToken = c.getString(3);
                            String replacement = c.getString(4);
                            commands.add(activity.mapFilterTokens(entry.replace(searchToken, replacement)));
                            if(z == 3){
                                z++;
                            }
                        }
                        else {
                            commands.add(activity.mapFilterTokens(c.getString(z)));
                            if(z == 3){
                                z++;
                            }
                        }
                    }
                }

                // Each d entry is mapped and added, and clipSeconds is parsed again from d[1] on
                // every pass. A one-entry d or a non-numeric d[1] throws and closes the dialog.
                JSONArray d = activity.config.getJSONArray("d");
                if (d.length() > 0) {
                    for (int z = 0; z < d.length(); z++) {
                        commands.add(activity.mapFilterTokens(d.getString(z)));
                        activity.clipSeconds = Integer.valueOf(activity.mapFilterTokens(d.getString(1)));
                    }
                }

                // These flags sit just before the output path, so ffmpeg applies them to that
                // output file.
                commands.add("-flags");
                commands.add("+global_header");
                commands.add(activity.outputPath);
                String[] commandsArray = commands.toArray(new String[0]);
                // Each entry is one argument, so a path with a space stays whole.
                RxFFmpegInvoke.getInstance().runCommandRxJava(commandsArray).subscribe(new ExportProgressSubscriber(activity));


            } catch (Throwable e) {
                // Any JSON, index or parse failure while building the arguments ends here. The
                // non-cancelable dialog is dismissed and no ffmpeg run starts.
                activity.exportDialog.dismiss();
            }

        } else {

            try {
                // Posted with runOnUiThread so the toast is shown on the main thread whichever
                // thread called startExport.
                activity.runOnUiThread(new SelectAllToastRunnable(this));
            } catch (Exception e) {

            }
        }


    }


}

/*
 * Saves the user's slideshow as an MP4 in two ffmpeg passes while a looping animation plays and an
 * ad fills the placeholder. onCreate first writes a concat list that repeats the chosen song and
 * joins it into one audio file. That pass's success callback then writes a concat list of frame
 * paths and runs the video pass, using one of three command forms depending on whether a song and
 * a filter are set. Both passes feed one progress bar: audio fills 0 to 5 and video fills 5 to
 * 100. On success the output is scanned, the shared InitLoaders state is reset and ShareActivity
 * is opened; either failure shows a toast and finishes.
 */
package com.bramerel.video.act;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.airbnb.lottie.LottieAnimationView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.VideoController;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.renvifen.anniversaryvideomaker.photoslideshow.InitLoaders;
import com.renvifen.anniversaryvideomaker.photoslideshow.R;

import app.ads.AdBodyBinder;
import app.ads.AdCallToActionBinder;
import app.ads.AdLoaderHelper;
import app.ads.AdvertiserBinder;
import app.ads.AdvertiserTextBinder;
import app.ads.MediaContentBinder;
import app.ads.HeadlineBinder;
import app.ads.IconBinder;
import app.ads.NativeAdBinder;
import app.ads.PriceViewBinder;
import app.ads.PrimaryAdViewBinder;
import app.ads.SecondaryAdViewBinder;
import app.ads.StarRatingBinder;
import app.ads.StoreViewBinder;

import banner.BannerAdLoader;
import ads.AdUnitIds;
import ads.AdSettings;
import storage.FileStorage;
import ffmpeg.FfmpegCallback;
import ffmpeg.FfmpegExecutor;
import callbacks.ProgressRunnable;
import app.ads.PhotosLifecycleCallback;
import navigation.IntentLauncher;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Fields hold state shared between onCreate and the asynchronous ffmpeg callbacks: paths, the
 * built command, the expected length, and the current native ad, which onDestroy releases.
 */
public class ExportActivity extends Activity {
    public LottieAnimationView lottieView;
    public NativeAd nativeAd;
    public InitLoaders initLoaders;
    public File audioFile, audioListFile;
    /**
     * Expected video length in seconds, used both for the -t trim and, scaled, as the executor's
     * expected duration.
     */
    public float videoDuration;
    public String ffmpegCommand, outputPath;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Reads the shared static instance that carries the images, frame paths, song, filter and
        // seconds per image used throughout the export.
        this.initLoaders = InitLoaders.instance;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.export_compat);
        ((Toolbar) findViewById(R.id.app_name1)).setTitle("Saving Video File...");
        // Ad setup is wrapped so that any exception there is only printed and the export below
        // still runs.
        try {
                FrameLayout adContainer = findViewById(R.id.fl_adplaceholder);

                // With no network the placeholder is collapsed to zero height and no ad of either
                // kind is requested.
                if (InitLoaders.isNetworkAvailable(getApplicationContext())) {
                    if (AdSettings.isAdEnabled(this)) {
                        // The initialization listener does nothing, and loadNativeAd is called
                        // straight after without waiting for it to complete.
                        MobileAds.initialize(this, new OnInitializationCompleteListener() {
                            @Override
                            public void onInitializationComplete(InitializationStatus initializationStatus) { }
                        });
                        loadNativeAd(adContainer);
                    } else {
                        BannerAdLoader.load(this, adContainer);
                    }
                } else {
                    findViewById(R.id.fl_adplaceholder).getLayoutParams().height = 0;
                }
        } catch (Exception e) {
            e.printStackTrace();
        }

        lottieView = findViewById(R.id.lottie_data_no);
        lottieView.setAnimation(R.raw.anim_save_file);
        lottieView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        lottieView.setVisibility(View.VISIBLE);

        //Loop and auto play
        lottieView.playAnimation();
        // The infinite repeat keeps the animation running until the activity finishes at the end
        // of either pass.
        lottieView.setRepeatCount(ValueAnimator.INFINITE);
        // The directory must exist before ffmpeg writes to the path built on the next line.
        FileStorage.ensureDirectory(FileStorage.getVideoDirectory(this).getAbsolutePath());
        // Locale.ENGLISH keeps the month abbreviation in the file name the same whatever the
        // device language is.
        outputPath = new File(FileStorage.getVideoDirectory(this).getAbsolutePath(), "PhotoVideo_" + new SimpleDateFormat("yyyy_MMM_dd_HH_mm_ss", Locale.ENGLISH).format(new Date()) + ".mp4").getAbsolutePath();

        // Values below are in seconds; the ffmpeg executor's expected duration is passed in
        // microseconds (durationUs). For example, 2.0 seconds per image with 10 images gives 2.0 * 10 - 1 =
        // 19.0 s and durationUs = 19,000,000.
        videoDuration = initLoaders.secondsPerImage * initLoaders.images.size() - 1.0f;
        // Both files are deleted before the loop because the list is written in append mode;
        // without this, lines from an earlier export would remain in the list.
        audioListFile = new File(FileStorage.getWorkDir(ExportActivity.this), "audio.txt");
        audioFile = new File(FileStorage.getAudioDir(ExportActivity.this), "audio.mp3");
        audioFile.delete();
        audioListFile.delete();
        int i = 0;
        // Repeat the audio track in the concat list until it covers the whole video
        while (initLoaders.song != null) {
            String line = String.format("file '%s'", initLoaders.song.path);
            // The work directory is recreated on each pass if it is missing, and listFile is the
            // same file as audioListFile.
            if (!FileStorage.getWorkDir(ExportActivity.this).exists()) {
                FileStorage.getWorkDir(ExportActivity.this).mkdirs();
            }
            File listFile = new File(FileStorage.getWorkDir(ExportActivity.this), "audio.txt");
            if (!listFile.exists()) {
                try {
                    listFile.createNewFile();
                } catch (IOException ie) {
                    ie.printStackTrace();
                }
            }
            try {
                // true to set append to file flag
                BufferedWriter buf = new BufferedWriter(new FileWriter(listFile, true));
                buf.append(line);
                buf.newLine();
                buf.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
                // The check runs after each write, so the track is listed i + 1 times. For a 19 s
                // video and a 5000 ms track, lines are written for i = 0..4: five copies, 25 s of
                // audio. The video command's -t trims the excess. The i >= 101 cap bounds the list
                // at 102 lines, even if duration is 0 and would never cover the video.
                if (videoDuration * 1000 <= initLoaders.song.duration * i || i >= 101) {
                    break;
                }
                i++;
            }
                // The concat demuxer reads the list, -safe 0 allows absolute paths in it, and -c
                // copy joins the copies without re-encoding.
                String audioCommand = "-f concat -safe 0 -i " + audioListFile.getAbsolutePath() + " -c copy -preset ultrafast -ac 2 " + audioFile.getAbsolutePath();
                long durationUs = (long) (videoDuration * 1000000.0f);
                // This callback is the second stage: its onSuccess builds and starts the video
                // pass, so the video command never runs before the joined audio file exists.
                FfmpegCallback audioJoined = new FfmpegCallback() {
                    @Override
                    public void onSuccess() {
                        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(audioFile)));
                        // video.txt is deleted first for the same reason as audio.txt: lines below
                        // are appended.
                        new File(FileStorage.getWorkDir(ExportActivity.this), "video.txt").delete();
                        int i = 0;
                        // Appends one list line per frame path, then at i == size builds the
                        // command and returns. With an empty framePaths it goes straight to the
                        // command branch without writing video.txt.
                        while (true) {
                            if (i >= initLoaders.framePaths.size()) {
                                File listFileVideo = new File(FileStorage.getWorkDir(ExportActivity.this), "video.txt");
                                if (initLoaders.song == null) {
                                    // No audio input
                                    ffmpegCommand = "-r " + (30.0f / initLoaders.secondsPerImage) + " -f concat -safe 0 -i " + listFileVideo.getAbsolutePath() + " -r 30 -c:v libx264 -preset ultrafast -pix_fmt yuv420p " + outputPath;
                                } else {
                                    // The filter check sits inside the song branch, so with no
                                    // song the selected filter is not applied.
                                    if (!initLoaders.selectedFilter.equals("none")) {
                                        // selectedFilter is used as a path prefix; d%d.png is an
                                        // ffmpeg numbered image sequence, which -loop 1 repeats
                                        // for the whole video.
                                        String overlayFrames = initLoaders.selectedFilter + "/image/d%d.png";
                                        // Three inputs are used here: frames, overlay and audio.
                                        // overlay=0:0 puts the second input at the top-left of the
                                        // first. Unlike the other forms, the output rate is also
                                        // 30 / secondsPerImage rather than 30.
                                        ffmpegCommand = "-r " + (30.0f / initLoaders.secondsPerImage) + " -f concat -safe 0 -i " + listFileVideo.getAbsolutePath() + " -loop 1 -i " + overlayFrames + " -i " + audioFile.getAbsolutePath() + " -filter_complex overlay=0:0 -strict experimental -r " + (30.0f / initLoaders.secondsPerImage) + " -t " + videoDuration + " -c:v libx264 -preset ultrafast -pix_fmt yuv420p -ac 2 " + outputPath;
                                    } else {
                                        ffmpegCommand = "-r " + (30.0f / initLoaders.secondsPerImage) + " -f concat -safe 0 -i " + listFileVideo.getAbsolutePath() + " -i " + audioFile.getAbsolutePath() + " -strict experimental -r 30 -t " + videoDuration + " -c:v libx264 -preset ultrafast -pix_fmt yuv420p -ac 2 " + outputPath;
                                    }
                                }
                                // The video pass gets the same durationUs that was passed to the
                                // audio pass.
                                FfmpegExecutor.execute(ffmpegCommand, durationUs, new FfmpegCallback() {
                                    @Override
                                    public void onSuccess() {
                                        // Starts a media scan of the finished file so that it
                                        // appears to other apps.
                                        new MediaScanConnector(getApplicationContext(), new File(outputPath));
                                        // The shared state is reset so that the next export starts
                                        // with no images and no filter; this runs only on success.
                                        initLoaders.clearImages();
                                        FileStorage.clearTempFiles(ExportActivity.this);
                                        initLoaders.selectedFilter = "none";
                                        Intent shareIntent = new Intent(ExportActivity.this, ShareActivity.class);
                                        shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        shareIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                        // The output path is passed as EXTRA_TEXT.
                                        shareIntent.putExtra(Intent.EXTRA_TEXT, outputPath);
                                        IntentLauncher.launch(lottieView, shareIntent);
                                        // Finishing after the launch removes the export screen
                                        // from the back stack.
                                        finish();
                                    }

                                    @Override
                                    public void onProgress(float fraction) {
                                        // The video stage maps its fraction onto 5..100 so the bar
                                        // continues from where the audio stage stopped. For
                                        // example, fraction 0.5 gives 5 + (int) (50 * 95 / 100) =
                                        // 5 + 47 = 52.
                                        int percent = 5 + ((int) (((int) (fraction * 100.0f)) * 95.0f / 100.0f));
                                        // runOnUiThread posts the update to the main thread,
                                        // whichever thread the executor calls back on.
                                        runOnUiThread(new ProgressRunnable(ExportActivity.this, percent));
                                    }

                                    @Override
                                    public void onFailure() {
                                        try {
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    Toast.makeText(ExportActivity.this, "Device Does not Support. Please Try Again", Toast.LENGTH_LONG).show();
                                                }
                                            });
                                        } catch (Exception unused) {
                                        }
                                        // Unlike onSuccess, a failure leaves the InitLoaders state
                                        // and the temp files as they were.
                                        finish();
                                    }
                                });
                                return;
                            }
                            String line = String.format("file '%s'", initLoaders.framePaths.get(i));
                            if (!FileStorage.getWorkDir(ExportActivity.this).exists()) {
                                FileStorage.getWorkDir(ExportActivity.this).mkdirs();
                            }
                            File listFile = new File(FileStorage.getWorkDir(ExportActivity.this), "video.txt");
                            if (!listFile.exists()) {
                                try {
                                    listFile.createNewFile();
                                } catch (IOException ie) {
                                    ie.printStackTrace();
                                }
                            }
                            try {
                                // true to set append to file flag
                                BufferedWriter buf = new BufferedWriter(new FileWriter(listFile, true));
                                buf.append(line);
                                buf.newLine();
                                buf.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            i++;
                        }
                    }

                    @Override
                    public void onProgress(float fraction) {
                        // The audio stage fills only the first 5 percent of the bar. For example,
                        // fraction 0.5 gives (int) (50 * 5 / 100) = 2.
                        int percent = (int) (((int) (fraction * 100.0f)) * 5.0f / 100.0f);
                        // Posted to the main thread for the same reason as in the video stage.
                        runOnUiThread(new ProgressRunnable(ExportActivity.this, percent));
                    }

                    @Override
                    public void onFailure() {
                        try {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(ExportActivity.this, "Device Does not Support. Please Try Again", Toast.LENGTH_LONG).show();
                                }
                            });
                        } catch (Exception unused) {
                        }
                        // An audio failure ends the export, so the video pass never starts.
                        finish();
                    }
                };
                // Without a song there is nothing to join: the video stage runs on its own.
                if (initLoaders.song == null) {
                    audioJoined.onSuccess();
                } else {
                    FfmpegExecutor.execute(audioCommand, durationUs, audioJoined);
                }
        }


    /**
     * Creates a request for a native ad.
     */
    public final void loadNativeAd(final FrameLayout adContainer) {

        // Called each time an ad arrives: it fills a freshly inflated ad view and swaps it into
        // the placeholder.
        NativeAd.OnNativeAdLoadedListener loadedListener = new NativeAd.OnNativeAdLoadedListener() {

            @Override
            public void onNativeAdLoaded(NativeAd nativeAd) {
                // An ad that arrives while the activity is going away is destroyed at once and not
                // shown, since onDestroy may already have run and would not release it.
                if (isDestroyed() || isFinishing() || isChangingConfigurations()) {
                    nativeAd.destroy();
                    return;
                }
                // If one exists, destroy native ad
                // as it is replaced by the new one.
                if (ExportActivity.this.nativeAd != null) {
                    ExportActivity.this.nativeAd.destroy();
                }
                // Assign native ad object to this.nativeAd
                // so it can be destroyed in Activity.onDestroy().
                ExportActivity.this.nativeAd = nativeAd;
                NativeAdView adView =
                        (NativeAdView) getLayoutInflater().inflate(R.layout.ad_unified_300, null);
                // The getters used below (getBodyView and the others) read child views from
                // adView, so these id bindings must run before them.
                PrimaryAdViewBinder.bindPrimaryViews(adView, adView.findViewById(R.id.ad_media),
                        R.id.ad_headline, R.id.ad_body, R.id.ad_call_to_action);
                SecondaryAdViewBinder.bindSecondaryViews(adView, R.id.ad_app_icon, R.id.ad_price,
                        R.id.ad_stars, R.id.ad_store);
                // The null check is on the value returned by the chained media, headline and
                // advertiser binders, not on nativeAd.getBody(); a null result hides the body
                // view.
                if (MediaContentBinder.bindMediaContent(nativeAd,
                        HeadlineBinder.bindHeadline(nativeAd,
                                (TextView) AdvertiserBinder.bindAdvertiserView(adView, R.id.ad_advertiser), adView)) == null) {
                    // INVISIBLE keeps the view's space in the layout, while the missing icon below
                    // uses GONE and gives its space up.
                    adView.getBodyView().setVisibility(View.INVISIBLE);
                } else {
                    ((TextView) AdBodyBinder.bindBody(adView, View.VISIBLE)).setText(nativeAd.getBody());
                }
                if (nativeAd.getCallToAction() == null) {
                    adView.getCallToActionView().setVisibility(View.INVISIBLE);
                } else {
                    ((Button) AdCallToActionBinder.bindCallToAction(adView, View.VISIBLE)).setText(nativeAd.getCallToAction());
                }
                if (nativeAd.getIcon() == null) {
                    adView.getIconView().setVisibility(View.GONE);
                } else {

                    IconBinder.bindIcon(nativeAd, (ImageView) adView.getIconView(), adView, View.VISIBLE);
                }

                if (nativeAd.getPrice() == null) {
                    adView.getPriceView().setVisibility(View.INVISIBLE);
                } else {
                    ((TextView) PriceViewBinder.bindPriceView(adView, View.VISIBLE)).setText(nativeAd.getPrice());
                }

                if (nativeAd.getStore() == null) {
                    adView.getStoreView().setVisibility(View.INVISIBLE);
                } else {
                    ((TextView) StoreViewBinder.bindStoreView(adView, View.VISIBLE)).setText(nativeAd.getStore());
                }

                if (nativeAd.getStarRating() == null) {
                    adView.getStarRatingView().setVisibility(View.INVISIBLE);
                } else {
                    StarRatingBinder.bindStarRating(nativeAd, (RatingBar) adView.getStarRatingView(), adView, View.VISIBLE);
                }

                if (nativeAd.getAdvertiser() == null) {
                    adView.getAdvertiserView().setVisibility(View.INVISIBLE);
                } else {
                    AdvertiserTextBinder.bindAdvertiserText(nativeAd, (TextView) adView.getAdvertiserView(), adView, View.VISIBLE);
                }
                // Attaches the ad to its view; lifecycle callbacks are added only when the ad
                // carries video.
                VideoController videoController = NativeAdBinder.bindNativeAd(adView, nativeAd);
                if (videoController.hasVideoContent()) {
                    videoController.setVideoLifecycleCallbacks(new PhotosLifecycleCallback(ExportActivity.this));
                }
                // Clearing first means a new ad, or a banner from an earlier fallback, is replaced
                // rather than stacked.
                adContainer.removeAllViews();
                adContainer.addView(adView);

            }
        };
        // Video ads start muted.
        VideoOptions videoOptions = new VideoOptions.Builder()
                .setStartMuted(true)
                .build();
        // The ad unit id comes from AdUnitIds for this context.
        AdLoader.Builder builder = new AdLoader.Builder(this, AdUnitIds.getNativeAdId(this));
        builder.forNativeAd(loadedListener);
        NativeAdOptions adOptions = new NativeAdOptions.Builder()
                .setVideoOptions(videoOptions)
                .build();
        builder.withNativeAdOptions(adOptions);
        AdLoader adLoader = builder.withAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                // On failure a banner is loaded into the same placeholder, looked up again by id.
                BannerAdLoader.load(ExportActivity.this, findViewById(R.id.fl_adplaceholder));
            }
        }).build();
        // The request itself is sent by AdLoaderHelper.
        AdLoaderHelper.loadAdRequest(adLoader);
    }

    @Override
    public void onBackPressed() {
        try {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(ExportActivity.this, "Please wait...until video saved to memory", Toast.LENGTH_LONG).show();
                }
            });
        } catch (Exception unused) {
        }
    }

    /**
     * Connects on construction, scans the file once the connection is up, and disconnects when the
     * scan completes.
     */
    public final class MediaScanConnector implements MediaScannerConnection.MediaScannerConnectionClient {
        public String filePath;
        public MediaScannerConnection scannerConnection;

        public MediaScanConnector(Context context, File file) {
            this.filePath = file.getAbsolutePath();
            this.scannerConnection = new MediaScannerConnection(context, this);
            this.scannerConnection.connect();
        }

        @Override
        public void onMediaScannerConnected() {
            // A null MIME type leaves the scanner to work out the type from the file extension.
            this.scannerConnection.scanFile(this.filePath, null);
        }

        @Override
        public void onScanCompleted(String path, Uri uri) {
            this.scannerConnection.disconnect();
        }
    }

    /** Called when leaving the activity. */
    @Override
    public void onDestroy() {
        // Releases the last ad kept by the load listener; ads that arrive after the activity
        // started finishing were destroyed there.
        if (nativeAd != null) {
            nativeAd.destroy();
        }
        super.onDestroy();
    }
}

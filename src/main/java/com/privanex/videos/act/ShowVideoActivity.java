/*
 * Shows a template preview video in a looping ExoPlayer and lets the user share that video or
 * download the template as a theme. onCreate wires the views, the ad slot and a full-screen export
 * dialog, and reads the template link and size from the shared InitLoaders instance. onStart
 * builds a new player for each visible period; onPause stops it and onStop releases it. Both
 * AsyncTasks show the export dialog and stop playback before fetching a URL in the background,
 * reporting progress against the template size. The share task then opens a share chooser, and the
 * theme task unzips the download and moves on to PhotosActivity.
 */
package com.privanex.videos.act;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.VideoController;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.nativead.MediaView;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.safedk.android.utils.Logger;
import com.renvifen.anniversaryvideomaker.photoslideshow.InitLoaders;
import com.renvifen.anniversaryvideomaker.photoslideshow.R;

import ads.AdManager;
import ads.AdUnitIds;
import ads.InterstitialCallback;
import ads.AdSettings;

import banner.BannerAdLoader;

import com.bramerel.video.store.ThemeActivity;

import app.ads.AdBodyBinder;
import app.ads.AdLoadListener;
import app.ads.AdLoaderHelper;
import app.ads.AdvertiserBinder;
import app.ads.AdvertiserTextBinder;
import app.ads.MediaContentBinder;
import app.ads.AdCallToActionBinder;
import app.ads.HeadlineBinder;
import app.ads.IconBinder;
import app.ads.LottieCompositionListener;
import app.ads.NativeAdBinder;
import app.ads.NativeAdLoadedListener;
import app.ads.PriceViewBinder;
import app.ads.PrimaryAdViewBinder;
import app.ads.SecondaryAdViewBinder;
import app.ads.ShowVideoLifecycleCallback;
import app.ads.ShowVideoPlayerListener;
import app.ads.StarRatingBinder;
import app.ads.StoreViewBinder;

import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;

import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;

import com.google.android.exoplayer2.util.Util;

import storage.FileStorage;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;

public class ShowVideoActivity extends Activity {

    public CheckBox watermarkCheckBox, musicCheckBox, optionCheckBox;
    /**
     * Set by ShareVideoTask on its background thread and read in its onPostExecute; null after a
     * failed download, which makes onPostExecute skip sharing.
     */
    public File videoFile;
    public ImageView backIcon;
    public TextView titleView, subtitleView, statusView, detailView, footerView, messageView, hintView;
    public ProgressBar progressBar;
    public Dialog loadingDialog;
    public LottieAnimationView animationView;
    /**
     * Full-screen, non-cancelable popup shown while either task runs; only the tasks'
     * onPostExecute dismiss it.
     */
    public Dialog exportDialog;
    public FrameLayout adPlaceholder;
    public ImageView exportButton;
    public RelativeLayout dummyLayout;
    public ImageView shareIcon;
    public SimpleExoPlayer player;
    /**
     * Kept so a newer ad can destroy the older one and onDestroy can free it.
     */
    public NativeAd nativeAd;
    public NativeAd secondNativeAd;
    public PlayerView playerView;
    public Uri videoUri;
    /**
     * Copied from the shared settings in onCreate and parsed into videoUri on every onStart.
     */
    public String videoUrlText = "";
    public InitLoaders settings;
    public String defaultCategory = "Other";

    static {
        new DefaultBandwidthMeter();
    }

    /**
     * The pattern gives year, English month abbreviation, day, hour, minute and second, joined by
     * underscores. Two saves within the same second get the same name, and the share task then
     * deletes the older file first.
     */
    public static String buildVideoFileName(ShowVideoActivity activity) {
        return "MagicLove_" + new SimpleDateFormat("yyyy_MMM_dd_HH_mm_ss", Locale.ENGLISH).format(new Date()) + ".mp4";
    }

    /**
     * Called when the activity is first created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.show_video_compat);
        getWindow().setFormat(
                PixelFormat.UNKNOWN);

        // Ad setup failures are swallowed so the dialog, player and button wiring below still run.
        try {
            dummyLayout = findViewById(R.id.relDummy);
            dummyLayout.setVisibility(View.GONE);
            exportButton = findViewById(R.id.export_magic_videp);
            FrameLayout adContainer = findViewById(R.id.ad_view_container);
            // With no network the ad container's height is set to 0, collapsing the slot. With
            // network, ads enabled loads a native ad and disabled falls back to a banner.
            if (InitLoaders.isNetworkAvailable(getApplicationContext())) {
                if (AdSettings.isAdEnabled(this)) {
                    MobileAds.initialize(this, new OnInitializationCompleteListener() {
                        @Override
                        public void onInitializationComplete(InitializationStatus initializationStatus) {
                        }
                    });
                    loadNativeAd(adContainer);
                } else {
                    BannerAdLoader.load(this, adContainer);
                }

            } else {
                adContainer.getLayoutParams().height = 0;
            }
        } catch (Exception e) {

        }

        // Not cancelable, so back cannot close it mid-download; each task's onPostExecute
        // dismisses it and hides dummyLayout again.
        exportDialog = new Dialog(this, android.R.style.Theme_Material_Light_NoActionBar_Fullscreen);
        exportDialog.setContentView(R.layout.export_popup);
        exportDialog.setCancelable(false);
        animationView = exportDialog.findViewById(R.id.lottie_data_no);
        animationView.enableMergePathsForKitKatAndAbove(true);
        animationView.setAnimation(R.raw.anim_downloading);
        animationView.addLottieOnCompositionLoadedListener(new LottieCompositionListener(this));
        animationView.loop(true);
        messageView = exportDialog.findViewById(R.id.save_value_message);

        // The link read here is what onStart plays and what the share button downloads;
        // templateSize from the same object is the divisor for download progress.
        settings = InitLoaders.instance;
        videoUrlText = settings.templateVideoLink;

        ImageView backIcon = findViewById(R.id.back_views);
        backIcon.setOnClickListener(new BackClickListener());

        playerView = findViewById(R.id.exo_player_video_detail);
        progressBar = findViewById(R.id.progressBar_exoplayer);

        getWindow().setFormat(
                PixelFormat.UNKNOWN);

        findViewById(R.id.imgCreateVideo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Downloads the template video itself and shares the saved copy once the task
                // finishes.
                new ShareVideoTask().execute(settings.templateVideoLink);
            }
        });
        // ExportClickListener's downloadOrOpenTheme is also what ExportBackCallback runs after an
        // interstitial closes.
        exportButton.setOnClickListener(new ExportClickListener(this));
        findViewById(R.id.information_views).setOnClickListener(new InformationClickListener(this));
    }

    @Override
    public void onPause() {
        super.onPause();
        // Playback is stopped here but the player is only released in onStop.
        try {
            player.setPlayWhenReady(false);
            player.stop();
        } catch (Exception e) {
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        videoUri = Uri.parse(videoUrlText);
        // A fresh player each time, paired with release in onStop, so this URI is the only item in
        // the new playlist.
        player = new SimpleExoPlayer.Builder(ShowVideoActivity.this).build();
        Util.getUserAgent(this, "Lovely");
        playerView.setPlayer(player);
        player.addMediaItems(Integer.MAX_VALUE, Collections.singletonList(MediaItem.fromUri(videoUri)));
        player.setPlayWhenReady(true);
        // Starts at position 0 of the first item, and REPEAT_MODE_ALL loops the preview forever.
        player.seekTo(0, 0);
        player.setRepeatMode(Player.REPEAT_MODE_ALL);
        // Controls are enabled but start hidden until the user taps the video.
        playerView.hideController();
        playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIT);
        playerView.setUseController(true);
        player.prepare();
        player.addListener(new ShowVideoPlayerListener(this));
    }

    /**
     * Returns the last path segment: a path of "/themes/rose.zip" gives "rose.zip". A path with no
     * '/' gives lastIndexOf -1, so substring(0) returns the whole path.
     */
    public static String getFileNameFromUrl(URL url) {
        String urlString = url.getPath();
        return urlString.substring(urlString.lastIndexOf('/') + 1);
    }

    /**
     * Builds a native-ad request whose ad fills adContainer; if loading fails, a banner is loaded
     * into the same container instead. Video in the ad starts muted.
     */
    public final void loadNativeAd(FrameLayout adContainer) {
        AdLoader.Builder builder = new AdLoader.Builder(this, AdUnitIds.getNativeAdId(this));
        builder.forNativeAd(
                new NativeAd.OnNativeAdLoadedListener() {
                    // OnLoadedListener implementation.
                    @Override
                    public void onNativeAdLoaded(NativeAd nativeAd) {
                        // Discard the ad if the activity is going away.
                        if (isDestroyed() || isFinishing() || isChangingConfigurations()) {
                            nativeAd.destroy();
                            return;
                        }

                        // Destroys the ad already shown before keeping the new one, so only one
                        // native ad is held in this field at a time.
                        if (ShowVideoActivity.this.nativeAd != null) {
                            ShowVideoActivity.this.nativeAd.destroy();

                        }

                        ShowVideoActivity.this.nativeAd = nativeAd;
                        // Inflated with no parent because it is attached to adContainer at the end
                        // of this listener.
                        NativeAdView adView = (NativeAdView) getLayoutInflater().inflate(R.layout.ad_unified_banner_120dp, null);

                        // Locate the view that will hold the media.
                        MediaView mediaView = adView.findViewById(R.id.ad_media);

                        // Set other ad assets.
                        PrimaryAdViewBinder.bindPrimaryViews(adView, mediaView, R.id.ad_headline, R.id.ad_body, R.id.ad_call_to_action);


                        SecondaryAdViewBinder.bindSecondaryViews(adView, R.id.ad_app_icon, R.id.ad_price, R.id.ad_stars, R.id.ad_store);

                        TextView advertiserView = (TextView) AdvertiserBinder.bindAdvertiserView(adView, R.id.ad_advertiser);

                        // If the binder chain returns null, the body view is hidden; otherwise the
                        // body text is set. Missing assets below are made INVISIBLE, keeping their
                        // layout space, except the icon, which is GONE.
                        if (MediaContentBinder.bindMediaContent(nativeAd, HeadlineBinder.bindHeadline(nativeAd, advertiserView, adView)) == null) {
                            adView.getBodyView().setVisibility(View.INVISIBLE);
                        } else {
                            ((TextView) AdBodyBinder.bindBody(adView, 0)).setText(nativeAd.getBody());
                        }

                        if (nativeAd.getCallToAction() == null) {
                            adView.getCallToActionView().setVisibility(View.INVISIBLE);
                        } else {
                            ((Button) AdCallToActionBinder.bindCallToAction(adView, 0)).setText(nativeAd.getCallToAction());
                        }

                        if (nativeAd.getIcon() == null) {
                            adView.getIconView().setVisibility(View.GONE);
                        } else {
                            ImageView view = (ImageView) adView.getIconView();
                            IconBinder.bindIcon(nativeAd, view, adView, 0);
                        }

                        if (nativeAd.getPrice() == null) {
                            adView.getPriceView().setVisibility(View.INVISIBLE);
                        } else {
                            ((TextView) PriceViewBinder.bindPriceView(adView, 0)).setText(nativeAd.getPrice());
                        }

                        if (nativeAd.getStore() == null) {
                            adView.getStoreView().setVisibility(View.INVISIBLE);
                        } else {
                            ((TextView) StoreViewBinder.bindStoreView(adView, 0)).setText(nativeAd.getStore());

                        }

                        if (nativeAd.getStarRating() == null) {
                            adView.getStarRatingView().setVisibility(View.INVISIBLE);
                        } else {
                            StarRatingBinder.bindStarRating(nativeAd, (RatingBar) adView.getStarRatingView(), adView, 0);
                        }

                        if (nativeAd.getAdvertiser() == null) {
                            adView.getAdvertiserView().setVisibility(View.INVISIBLE);
                        } else {
                            AdvertiserTextBinder.bindAdvertiserText(nativeAd, (TextView) adView.getAdvertiserView(), adView, 0);

                        }

                        VideoController videoController = NativeAdBinder.bindNativeAd(adView, nativeAd);
                        // Lifecycle callbacks are attached only when the ad carries video content.
                        if (videoController.hasVideoContent()) {
                            videoController.setVideoLifecycleCallbacks(new ShowVideoLifecycleCallback(ShowVideoActivity.this));
                        }

                        // Clearing first keeps a single ad view in the container even when an ad
                        // is replaced.
                        adContainer.removeAllViews();
                        adContainer.addView(adView);
                    }


                });

        VideoOptions videoOptions =
                new VideoOptions.Builder().setStartMuted(true).build();

        NativeAdOptions adOptions =
                new NativeAdOptions.Builder().setVideoOptions(videoOptions).build();

        builder.withNativeAdOptions(adOptions);

        AdLoader adLoader = builder.withAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                // The container is looked up again by id, and the banner takes the native ad's
                // place there.
                FrameLayout adPlaceholder = findViewById(R.id.ad_view_container);
                BannerAdLoader.load(ShowVideoActivity.this, adPlaceholder);

            }
        }).build();

        AdLoaderHelper.loadAdRequest(adLoader);


    }



    /**
     * Starts the looping animation, shows the dialog and, with network, fills the dialog's
     * placeholder with a native ad or, when ads are disabled, a banner. dummyLayout is made
     * visible whether or not an ad loads.
     */
    public void showExportDialog() {
        animationView.playAnimation();
        exportDialog.show();
        if (InitLoaders.isNetworkAvailable(getApplicationContext())) {
            adPlaceholder = exportDialog.findViewById(R.id.fl_adplaceholder);
            if (AdSettings.isAdEnabled(this)) {
                MobileAds.initialize(this, new OnInitializationCompleteListener() {
                    @Override
                    public void onInitializationComplete(InitializationStatus initializationStatus) {
                    }
                });

                AdLoader.Builder builder = new AdLoader.Builder(ShowVideoActivity.this, AdUnitIds.getNativeAdId(ShowVideoActivity.this));
                builder.forNativeAd(new NativeAdLoadedListener(ShowVideoActivity.this, adPlaceholder));

                VideoOptions videoOptions =
                        new VideoOptions.Builder().setStartMuted(true).build();

                NativeAdOptions adOptions =
                        new NativeAdOptions.Builder().setVideoOptions(videoOptions).build();

                builder.withNativeAdOptions(adOptions);

                // AdLoadListener handles load failures for this dialog ad.
                AdLoader adLoader = builder.withAdListener(new AdLoadListener(ShowVideoActivity.this)).build();
                AdLoaderHelper.loadAdRequest(adLoader);
            } else {
                BannerAdLoader.load(ShowVideoActivity.this, adPlaceholder = exportDialog.findViewById(R.id.fl_adplaceholder));
            }
        }
        dummyLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Lets the deferred callback reach Activity.onBackPressed directly; calling the override
     * instead would run the interstitial check again.
     */
    private void callSuperBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.animation_start2, R.anim.animation_exit2);
    }

    @Override
    @SuppressLint("NewApi")
    public void onBackPressed() {
        try {

            // When this returns true, leaving is deferred: the stored callback performs the back
            // navigation once the interstitial is dismissed. Otherwise the activity closes at once
            // with the same transition.
            if (AdManager.handleInterstitialClick()) {
                AdManager.pendingCallback = new InterstitialCallback(0) {
                    @Override
                    public void onDismissed() {
                        callSuperBackPressed();
                    }
                };
            } else {
                super.onBackPressed();
                overridePendingTransition(R.anim.animation_start2, R.anim.animation_exit2);
            }
        } catch (Exception e) {

        }
    }

    /**
     * A null intent is ignored instead of being passed to startActivity.
     */
    public static void startActivityWithLogging(Activity activity, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) {
            return;
        }
        activity.startActivity(intent);
    }

    public class BackClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {

            onBackPressed();
        }

    }

    /**
     * Adds one saved file to the media store: the constructor connects, the scan starts once
     * connected, and the connection closes when the scan completes.
     */
    public final class MediaScanner implements
            MediaScannerConnection.MediaScannerConnectionClient {
        public MediaScannerConnection connection;
        public String path;

        public MediaScanner(Context context, File file)

        {
            path = file.getAbsolutePath();
            connection = new MediaScannerConnection(context, this);
            connection.connect();
        }

        @Override
        public void onMediaScannerConnected() {
            connection.scanFile(this.path, null);

        }

        @Override
        public void onScanCompleted(String path, Uri uri) {
            connection.disconnect();
        }
    }

    /**
     * Downloads the URL given as the first argument into the app's download folder under a
     * timestamped name, then shares that file.
     */
    public class ShareVideoTask extends AsyncTask<String, String, String> {

        public URL url;

        /**
         * Runs on the UI thread before the download, so the dialog is up and the preview silent
         * while bytes are fetched.
         */
        @Override
        public void onPreExecute() {
            super.onPreExecute();
            try {
                messageView.setText(getResources().getString(R.string.share_msg));
                showExportDialog();
                if (player != null) {
                    player.setPlayWhenReady(false);
                    player.stop();
                }
            } catch (Exception e) {
            }
        }

        @Override
        public String doInBackground(String... urls) {
            int count;
            try {
                url = new URL(urls[0]);
                URLConnection connection = url.openConnection();
                connection.connect();
                // download the file
                InputStream input = new BufferedInputStream(url.openStream(), 8192);
                // mkdirs also creates any missing parent folders of the download directory.
                if (!FileStorage.getDownloadDir(ShowVideoActivity.this).exists()) {
                    FileStorage.getDownloadDir(ShowVideoActivity.this).mkdirs();
                }
                videoFile = new File(FileStorage.getDownloadDir(ShowVideoActivity.this).getAbsolutePath() + "/" + buildVideoFileName(ShowVideoActivity.this));

                if (videoFile.isFile())
                    videoFile.delete();

                // Output stream
                OutputStream output = new FileOutputStream(videoFile);

                // Data is copied in 1024-byte chunks from a stream buffered at 8192 bytes.
                byte data[] = new byte[1024];
                long total = 0;
                try {
                    count = input.read(data);
                } catch (IOException e) {
                    e.printStackTrace();
                    throw e;
                }
                while (count != -1) {
                    total += count;
                    // publishing the progress....
                    publishProgress("" + (int) ((total * 100) / Long.parseLong(settings.templateSize)));
                    // writing data to file
                    try {
                        output.write(data, 0, count);
                    } catch (IOException e) {
                        e.printStackTrace();
                        throw e;
                    }
                    try {
                        count = input.read(data);
                    } catch (IOException e) {
                        e.printStackTrace();
                        throw e;
                    }

                }

                // flushing output and closing streams
                try {
                    // Closing happens only after the loop reaches end of stream; an exception
                    // thrown earlier skips this block and goes straight to the outer catch.
                    output.flush();
                    output.close();
                    input.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }

            }

            catch (Exception e)

            {
                // A failed download has no file to share.
                videoFile = null;
            }

            return null;

        }

        @Override
        public void onProgressUpdate(String... progress) {
            try {
                if (progress[0].equals("apply..99")) {
                }
            } catch (Exception e) {
            }
        }

        @Override
        public void onPostExecute(String result) {

            try {
                // The dialog is dismissed before the null check, so a failed download still closes
                // it.
                if (exportDialog.isShowing()) {
                    exportDialog.dismiss();
                    dummyLayout.setVisibility(View.GONE);
                }
                if (videoFile == null) {
                    return;
                }
                // Scanning makes the saved video visible to gallery apps.
                new MediaScanner(getApplicationContext(), videoFile);

                Uri uri = ShareRectActivity.getVideoUri(ShowVideoActivity.this, videoFile);
                Intent shareVideo = new Intent(Intent.ACTION_SEND);
                shareVideo.setType("video/mp4");
                shareVideo.putExtra(Intent.EXTRA_STREAM, uri);
                // The attached text names the app and its store page, built from the package name.
                shareVideo.putExtra(Intent.EXTRA_TEXT, "Anniversary Video Maker : \n" + "https://play.google.com/store/apps/details?id=" + getPackageName());
                startActivityWithLogging(ShowVideoActivity.this, Intent.createChooser(shareVideo, "Share Video"));
                onRestart();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Downloads a theme zip into InitLoaders.templateDownloadDir under the URL's file name,
     * unpacks it into the templates folder, then opens PhotosActivity and finishes this activity.
     */
    public class ThemeDownloadTask extends AsyncTask<String, String, String> {

        public URL url;

        @Override

        public void onPreExecute() {

            super.onPreExecute();

            try {

                messageView.setText(getResources().getString(R.string.dwn_msg));
                showExportDialog();

                if (player != null) {
                    player.setPlayWhenReady(false);
                    player.stop();
                }
            } catch (Exception e) {
            }

        }

        @Override
        public String doInBackground(String... urls) {
            int count;
            try {
                url = new URL(urls[0]);
                URLConnection connection = url.openConnection();
                connection.connect();

                // download the file
                InputStream input = new BufferedInputStream(url.openStream(), 8192);

                // An existing file with the same name is removed first so the new download
                // replaces it.
                File file = new File(InitLoaders.templateDownloadDir + "/" + getFileNameFromUrl(url));

                if (file.isFile())
                    file.delete();

                // The theme folder name is the zip name without ".zip": "rose.zip" becomes "rose".
                File themeDir = new File(InitLoaders.templateDownloadDir + "/" + getFileNameFromUrl(url).replace(".zip", ""));

                if (themeDir.isDirectory())
                    themeDir.delete();

                // Output stream
                OutputStream output = new FileOutputStream(file);

                byte data[] = new byte[1024];
                long total = 0;
                try {
                    count = input.read(data);
                } catch (IOException e) {
                    e.printStackTrace();
                    throw e;
                }
                while (count != -1) {
                    total += count;
                    // publishing the progress....
                    publishProgress("" + (int) ((total * 100) / Long.parseLong(settings.templateSize)));
                    // writing data to file
                    try {
                        output.write(data, 0, count);
                    } catch (IOException e) {
                        e.printStackTrace();
                        throw e;
                    }
                    try {
                        count = input.read(data);
                    } catch (IOException e) {
                        e.printStackTrace();
                        throw e;
                    }

                }

                // flushing output and closing streams
                try {
                    output.flush();
                    output.close();
                    input.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }

            }

            catch (Exception e)

            {
                // A failed download leaves no partial zip to unzip as the template.
                if (url != null) new File(InitLoaders.templateDownloadDir + "/" + getFileNameFromUrl(url)).delete();
            }

            return null;

        }

        @Override
        public void onProgressUpdate(String... progress) {
            // setting progress percentage

            try {
                if (progress[0].equals("apply..99")) {
                }
            } catch (Exception e) {
            }
            // Shows the published percentage, for example "Downloading Theme : 50%".
            messageView.setText("Downloading Theme : " + progress[0] + "%");
        }

        @Override
        public void onPostExecute(String result) {

            Intent intent = null;
            try {
                // destName is the downloaded zip. themePath is the root dir plus
                // templatesFolderName plus the bare theme name, for example
                // ".../<templatesFolderName>/rose".
                String destName = InitLoaders.templateDownloadDir + "/" + getFileNameFromUrl(url);
                String themePath = FileStorage.getRootDir(ShowVideoActivity.this) + settings.templatesFolderName + File.separator + getFileNameFromUrl(url).replace(".zip", "");
                File dir = new File(themePath);

                // The folder is created only when a zip was actually downloaded and the folder is
                // not already there.
                if (dir.exists() == false && new File(destName).isFile()) {
                    dir.mkdirs();
                }

                ThemeActivity.unzip(new File(destName), dir);
                // The zip is deleted after unpacking; an IOException or Error from unzipping skips
                // this and is swallowed.
                new File(destName).delete();
            } catch (IOException | Error e) {
            } finally {

                // The finally block runs on success and on failure alike, so the dialog always
                // closes and the user always moves on to PhotosActivity.
                if (exportDialog.isShowing()) {
                    exportDialog.dismiss();
                    dummyLayout.setVisibility(View.GONE);
                }
                intent = new Intent(ShowVideoActivity.this, PhotosActivity.class);
                startActivityWithLogging(ShowVideoActivity.this, intent);
                // Finishing removes this screen from the back stack once PhotosActivity starts.
                finish();
            }
        }
    }



    @Override
    public void onStop() {
        super.onStop();
        if (player != null) {
            // Pairs with the player built in onStart.
            player.release();
        }

    }

    @Override
    public void onDestroy() {

        try {
            // Frees whichever native ads are still held before the activity goes away.
            if (nativeAd != null) {
                nativeAd.destroy();
            }

            if (secondNativeAd != null) {
                secondNativeAd.destroy();
            }

        } catch (Exception e) {

        }

        super.onDestroy();
    }

    @Override
    public void onNewIntent(Intent intent) {


        super.onNewIntent(intent);
        // Frees the current player's resources when a new intent reaches this running activity.
        player.release();

    }




}

/*
 * Plays back a finished video, passed by path in the launching intent's EXTRA_TEXT, and offers
 * ways to share it. MyVideoView reports play and pause through the PlayPauseListener methods.
 * These start or stop a 100 ms Handler loop (progressUpdater) that copies the playback position
 * into the seek bar and the two time labels. The completion listener ends that loop, and the
 * completed flag keeps it from reposting. Share buttons either build an ACTION_SEND chooser at
 * once or, when an interstitial is shown first, store the same work in AdManager.pendingCallback.
 * A native ad, or a banner fallback, fills the ad placeholder.
 */
package com.bramerel.video.act;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;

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
import com.bramerel.video.view.MyVideoView;
import com.safedk.android.utils.Logger;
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
import ads.AdManager;
import ads.AdUnitIds;
import ads.InterstitialCallback;
import ads.AdSettings;
import app.ads.PhotosLifecycleCallback;
import banner.BannerAdLoader;
import helpers.Counters;
import navigation.IntentLauncher;
import rating.RateDialog;
import utils.MyUtils;

import java.io.File;

public class ShareActivity extends AppCompatActivity implements MyVideoView.PlayPauseListener, View.OnClickListener, SeekBar.OnSeekBarChangeListener {
    /**
     * Set when playback reaches the end and cleared when play is pressed. While it is true,
     * ProgressUpdater stops reposting itself.
     */
    public boolean completed;
    public TextView currentTimeText;
    /**
     * Last position read from the video view. ProgressUpdater copies it into the seek bar on each
     * tick.
     */
    public int currentPosition;
    public TextView durationText;
    /**
     * Created during construction on the activity's thread, so every runnable posted here runs on
     * the main looper and may touch views.
     */
    public Handler handler = new Handler();
    /**
     * Grows by 100 on each ProgressUpdater tick, so it counts loop time rather than the playback
     * position. Seeking and pausing never reset it.
     */
    public Long elapsedMs = 0L;
    public ImageView playButton;
    /**
     * The native ad currently shown. It is kept so it can be destroyed when a newer ad replaces it
     * or when the activity is destroyed.
     */
    public NativeAd nativeAd;
    public SeekBar seekBar;
    /**
     * Prefix of shareText. onCreate appends the store listing address built from this app's
     * package name.
     */
    public String shareMessage = "Download this application from google play...\n";
    public String shareText;
    public Toolbar toolbar;
    public File videoFile;
    public String videoPath;
    public MyVideoView videoView;
    /**
     * A single shared instance, so every removeCallbacks call cancels the same pending tick.
     */
    public Runnable progressUpdater = new ProgressUpdater();

    /**
     * Attached to the fade-out started in onVideoPlay. The button stays visible while it fades,
     * then is set INVISIBLE when the animation ends.
     */
    public class PlayButtonHideListener implements Animation.AnimationListener {
        public PlayButtonHideListener() {
        }

        @Override
        public void onAnimationStart(Animation animation) {
            playButton.setVisibility(View.VISIBLE);
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            playButton.setVisibility(View.INVISIBLE);
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }
    }

    /**
     * Attached to the fade-in from onVideoPause. Making the button VISIBLE at the start undoes the
     * INVISIBLE state left by the fade-out.
     */
    public class PlayButtonShowListener implements Animation.AnimationListener {
        public PlayButtonShowListener() {
        }

        @Override
        public void onAnimationStart(Animation animation) {
            playButton.setVisibility(View.VISIBLE);
        }

        @Override
        public void onAnimationEnd(Animation animation) {
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }
    }

    public class CompletionListener implements MediaPlayer.OnCompletionListener {
        public CompletionListener() {
        }

        /**
         * Ends the progress loop at the end of playback. Both labels then show the full duration,
         * so the elapsed label matches the total instead of the last sampled tick.
         */
        @Override
        public void onCompletion(MediaPlayer mediaPlayer) {
            completed = true;
            handler.removeCallbacks(progressUpdater);
            currentTimeText.setText(MyUtils.formatTime(mediaPlayer.getDuration()));
            durationText.setText(MyUtils.formatTime(mediaPlayer.getDuration()));
        }
    }

    public class PreparedListener implements MediaPlayer.OnPreparedListener {

        @Override
        public void onPrepared(MediaPlayer mediaPlayer) {
            // Seeks to 100 before anything plays. The seek bar's max is set to the duration, so
            // bar progress and seek targets share the player's position units.
            mediaPlayer.seekTo(100);

            seekBar.setMax(mediaPlayer.getDuration());
            currentTimeText.setText(MyUtils.formatTime(mediaPlayer.getCurrentPosition()));
            durationText.setText(MyUtils.formatTime(mediaPlayer.getDuration()));
        }
    }

    public class ProgressUpdater implements Runnable {
        public ProgressUpdater() {
        }

        @Override
        @TargetApi(Build.VERSION_CODES.HONEYCOMB)
        public void run() {
            if (!completed) {
                currentPosition = videoView.getCurrentPosition();
                elapsedMs = elapsedMs + 100L;

                currentTimeText.setText(MyUtils.formatTime(videoView.getCurrentPosition()));
                durationText.setText(MyUtils.formatTime(videoView.getDuration()));
                seekBar.setProgress(currentPosition);
                handler.postDelayed(this, 100);
            }
        }
    }

    /**
     * Shares the video straight to one app if that package is installed, otherwise shows a warning
     * naming appName.
     */
    @SuppressLint({"ShowToast"})
    public void shareToPackage(String packageName, String appName) {
        // getPackageInfo throws when the package is not installed, so the flag becomes true only
        // when the lookup succeeds.
        PackageManager pm = getPackageManager();
        boolean appInstalled = false;
        try {
            pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            appInstalled = true;
        } catch (Exception e) {
            appInstalled = false;
        }
        if (appInstalled) {
            Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
            shareIntent.setType("video/*");
            shareIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Share : ");
            shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareText);
            // setPackage limits the send to that one app, even though a chooser still wraps it.
            shareIntent.setPackage(packageName);
            // The video goes out as a content URI from the FileProvider whose authority is in the
            // string resource. The file must lie under a path that provider exposes, or
            // getUriForFile throws.
            shareIntent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(ShareActivity.this, ShareActivity.this.getString(R.string.file_provider_authority), videoFile));
            startActivitySafely(this, Intent.createChooser(shareIntent, "Share via"));
        } else {
            // When the app is missing, a warning dialog opens whose single OK button only
            // dismisses it.
            android.app.AlertDialog.Builder alertDialogBuilder = new android.app.AlertDialog.Builder(this, android.R.style.Theme_DeviceDefault_Light_Dialog);
            alertDialogBuilder.setTitle("Warning");
            alertDialogBuilder
                    .setMessage(appName + " App not found")
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                        }
                    });
            alertDialogBuilder.create().show();
        }
    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.M)
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.share_square_compat);
        toolbar = findViewById(R.id.app_name1);
        setSupportActionBar(toolbar);

        try {
            shareText = shareMessage+"https://play.google.com/store/apps/details?id=" + getPackageName();

            final FrameLayout frameLayout = findViewById(R.id.fl_adplaceholder);
            // Online, a native ad loads if the ad setting is on, and a banner otherwise. Offline,
            // the placeholder's height is set to 0 so it takes no space.
            if (InitLoaders.isNetworkAvailable(getApplicationContext())) {
                if (AdSettings.isAdEnabled(this)) {
                    MobileAds.initialize(this, new OnInitializationCompleteListener() {
                        @Override
                        public void onInitializationComplete(InitializationStatus initializationStatus) {
                        }
                    });
                    loadNativeAd(frameLayout);
                } else {
                    BannerAdLoader.load(this, frameLayout);
                }
            } else {
                FrameLayout adPlaceholder = findViewById(R.id.fl_adplaceholder);
                adPlaceholder.getLayoutParams().height = 0;
            }
        } catch (Exception e) {
        }

        videoView = findViewById(R.id.video_view_1);
        currentTimeText = findViewById(R.id.txt_share_1);
        durationText = findViewById(R.id.txt_share_2);
        playButton = findViewById(R.id.player_btn1);
        seekBar = findViewById(R.id.seekbar_share1);

        // PhotoExportCallback puts the path here. It must be non-null, since the File constructor
        // throws on null, and it backs both playback and the shared file.
        videoPath = getIntent().getStringExtra(Intent.EXTRA_TEXT);
        videoFile = new File(videoPath);
        videoView.setVideoPath(videoPath);
        getSupportActionBar().setHomeButtonEnabled(true);
        // Play and pause events from the view arrive at onVideoPlay and onVideoPause below.
        videoView.setOnPlayPauseListener(this);
        videoView.setOnPreparedListener(new PreparedListener());

        // The wrapper view, the video itself and the play button all toggle playback through one
        // shared case in onClick.
        findViewById(R.id.viewItem4).setOnClickListener(this);

        findViewById(R.id.share_facebook).setOnClickListener(this);
        findViewById(R.id.share_whatsapp).setOnClickListener(this);
        findViewById(R.id.share_instagram).setOnClickListener(this);
        findViewById(R.id.share_all).setOnClickListener(this);
        videoView.setOnClickListener(this);
        playButton.setOnClickListener(this);
        seekBar.setOnSeekBarChangeListener(this);
        videoView.setOnCompletionListener(new CompletionListener());
        try {

            // rateCount is a static counter shared by every instance, and the rating prompt
            // appears only while its incremented value is at most 2.
            Counters.rateCount++;

            if (Counters.rateCount <= 2) {
                RateDialog.show(this, "RATE ME", "Did you enjoy the anniversary video maker ?", "SUBMIT", "Close", "Thanks for the feedback", Color.parseColor("#f37b9c"), RATE_AUTO_HIDE_TIME_IN_SECONDS);
            }

        } catch (Exception e) {
        }
    }
    /**
     * Passed as the last argument of RateDialog.show.
     */
    private static final int RATE_AUTO_HIDE_TIME_IN_SECONDS = 5;

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        bundle.putCharSequence("", getSupportActionBar() != null ? (String) getSupportActionBar().getTitle() : getString(R.string.app_name));
        super.onSaveInstanceState(bundle);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // The home press is consumed here without navigating.
        return menuItem.getItemId() == android.R.id.home ? true : super.onOptionsItemSelected(menuItem);
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        handler.removeCallbacks(progressUpdater);
        currentPosition = (int) (((double) seekBar.getProgress()) / 100.0d * (videoView.getDuration() / 1000));
        currentPosition *= 1000;
        videoView.seekTo(seekBar.getProgress());
        if (videoView.isPlaying()) {
            restartProgressUpdates();
        }
    }

    /**
     * Playback started: the progress loop runs and the play button fades out.
     */
    @Override
    public void onVideoPlay() {
        restartProgressUpdates();
        AlphaAnimation fadeOut = new AlphaAnimation(1.0f, 0.0f);
        fadeOut.setDuration(500);
        fadeOut.setFillAfter(true);
        fadeOut.setAnimationListener(new PlayButtonHideListener());
        playButton.startAnimation(fadeOut);
    }

    /**
     * Playback paused: the progress loop stops and the play button fades back in.
     */
    @Override
    public void onVideoPause() {
        // Removing the pending tick freezes the labels and the seek bar at their last values.
        handler.removeCallbacks(progressUpdater);
        AlphaAnimation fadeIn = new AlphaAnimation(0.0f, 1.0f);
        fadeIn.setDuration(500);
        fadeIn.setFillAfter(true);
        fadeIn.setAnimationListener(new PlayButtonShowListener());
        playButton.startAnimation(fadeIn);
    }

    /**
     * Removes any pending progressUpdater before posting it again 100 ms later. At most one tick
     * chain is then queued, however often play or seek calls this.
     */
    public void restartProgressUpdates() {
        try {
            handler.removeCallbacks(progressUpdater);
        } catch (Exception e) {
            e.printStackTrace();
        }
        handler.postDelayed(progressUpdater, 100);
    }

    @Override
    public void onBackPressed() {
        try {
            // When an interstitial shows, leaving is deferred to its close callback; otherwise it
            // happens now. Both paths return to SavedActivity with CLEAR_TOP.
            if (AdManager.handleInterstitialClick()) {
                // This callback runs when the interstitial closes. ShareActivity.super reaches the
                // activity's own back handling from inside the anonymous class.
                AdManager.pendingCallback = new InterstitialCallback(0) {
                    @Override
                    public void onDismissed() {
                        ShareActivity.super.onBackPressed();
                        Intent savedIntent = new Intent(ShareActivity.this, SavedActivity.class);
                        savedIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        savedIntent.putExtra("EXTRA_FROM_VIDEO", true);
                        IntentLauncher.launch(ShareActivity.this.toolbar, savedIntent);
                    }
                };
            } else {
                super.onBackPressed();
                Intent intent = new Intent(this, SavedActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("EXTRA_FROM_VIDEO", true);
                IntentLauncher.launch(this.toolbar, intent);
            }
        } catch (Exception exception) {
            return;
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // No break here: this case and the next fall through to the play toggle.
            case R.id.viewItem4:

            case R.id.video_view_1:

            case R.id.player_btn1:
                if (videoView.isPlaying()) {
                    videoView.pause();
                    return;
                } else {
                    // Clearing completed lets ProgressUpdater repost again when a finished video
                    // is started over.
                    videoView.start();
                    completed = false;
                    return;
                }
            case R.id.share_facebook:
                try {
                    if (AdManager.handleInterstitialClick()) {
                        AdManager.pendingCallback = new InterstitialCallback(0) {
                            @Override
                            public void onDismissed() {
                                shareToPackage("com.facebook.katana", "Facebook");
                            }
                        };
                        return;
                    }
                    shareToPackage("com.facebook.katana", "Facebook");
                } catch (Exception exception) {
                }
                return;
            case R.id.share_instagram:
                try {
                    if (AdManager.handleInterstitialClick()) {
                        AdManager.pendingCallback = new InterstitialCallback(0) {
                            @Override
                            public void onDismissed() {
                                shareToPackage("com.instagram.android", "Instagram");
                            }
                        };
                        return;
                    }
                    shareToPackage("com.instagram.android", "Instagram");
                } catch (Exception exception) {
                }
                return;
            case R.id.share_whatsapp:
                try {
                    if (AdManager.handleInterstitialClick()) {
                        AdManager.pendingCallback = new InterstitialCallback(0) {
                            @Override
                            public void onDismissed() {
                                shareToPackage("com.whatsapp", "Whatsapp");
                            }
                        };
                        return;
                    }
                    shareToPackage("com.whatsapp", "Whatsapp");
                } catch (Exception exception) {
                }
                return;
            case R.id.share_all:
                try {
                    if (AdManager.handleInterstitialClick()) {
                        AdManager.pendingCallback = new InterstitialCallback(0) {
                            @Override
                            public void onDismissed() {
                                Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                                shareIntent.setType("video/*");
                                shareIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Share : ");
                                shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareText);
                                shareIntent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(ShareActivity.this, ShareActivity.this.getString(R.string.file_provider_authority), videoFile));
                                startActivitySafely(ShareActivity.this, Intent.createChooser(shareIntent, "Share via"));
                            }
                        };
                        return;
                    }
                    Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                    shareIntent.setType("video/*");
                    shareIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Share : ");
                    shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareText);
                    shareIntent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(ShareActivity.this, ShareActivity.this.getString(R.string.file_provider_authority), videoFile));
                    startActivitySafely(this, Intent.createChooser(shareIntent, "Share via"));

                } catch (Exception exception) {
                }
                return;
            default:
                return;
        }
    }

    /**
     * Requests one native ad using the native ad unit id, with video ads starting muted. On
     * success it replaces the placeholder's content; on failure a banner is loaded into the same
     * placeholder.
     */
    public final void loadNativeAd(final FrameLayout frameLayout) {
        AdLoader.Builder builder = new AdLoader.Builder(this, AdUnitIds.getNativeAdId(this));

        builder.forNativeAd(new NativeAd.OnNativeAdLoadedListener() {

            @Override
            public void onNativeAdLoaded(NativeAd nativeAd) {
                // An ad that arrives after the screen has started finishing or being recreated is
                // destroyed unused, since nothing would display it.
                if (isDestroyed() || isFinishing() || isChangingConfigurations()) {
                    nativeAd.destroy();
                    return;
                }
                // Only one native ad is held at a time, so the previous one is destroyed before
                // the field is overwritten.
                if (ShareActivity.this.nativeAd != null) {
                    ShareActivity.this.nativeAd.destroy();
                }
                ShareActivity.this.nativeAd = nativeAd;
                NativeAdView adView = (NativeAdView) getLayoutInflater().inflate(R.layout.ad_unified_banner_120dp, null);
                VideoController videoController = populateUnifiedNativeBannerAdView(nativeAd, adView);

                // Only ads with video content get lifecycle callbacks; image-only ads skip this
                // step.
                if (videoController.hasVideoContent()) {
                    videoController.setVideoLifecycleCallbacks(new PhotosLifecycleCallback(ShareActivity.this));
                }
                // removeAllViews keeps the placeholder at a single child even when ads load more
                // than once.
                frameLayout.removeAllViews();
                frameLayout.addView(adView);
            }

            // Binds the ad's assets to the inflated view. Each optional asset that is null hides
            // its view: the icon with GONE, the others with INVISIBLE so their layout space is
            // kept. Otherwise the view is shown and filled. The result of bindNativeAd is what the
            // caller uses as the VideoController.
            private VideoController populateUnifiedNativeBannerAdView(NativeAd nativeAd, NativeAdView nativeAdView) {
                PrimaryAdViewBinder.bindPrimaryViews(nativeAdView, nativeAdView.findViewById(R.id.ad_media), R.id.ad_headline, R.id.ad_body, R.id.ad_call_to_action);
                SecondaryAdViewBinder.bindSecondaryViews(nativeAdView, R.id.ad_app_icon, R.id.ad_price, R.id.ad_stars, R.id.ad_store);
                // The body view is hidden when this chained binder call returns null. Any other
                // result shows the body with the ad's body text.
                if (MediaContentBinder.bindMediaContent(nativeAd, HeadlineBinder.bindHeadline(nativeAd, (TextView) AdvertiserBinder.bindAdvertiserView(nativeAdView, R.id.ad_advertiser), nativeAdView)) == null) {
                    nativeAdView.getBodyView().setVisibility(View.INVISIBLE);
                } else {
                    ((TextView) AdBodyBinder.bindBody(nativeAdView, View.VISIBLE)).setText(nativeAd.getBody());
                }
                if (nativeAd.getCallToAction() == null) {
                    nativeAdView.getCallToActionView().setVisibility(View.INVISIBLE);
                } else {
                    ((Button) AdCallToActionBinder.bindCallToAction(nativeAdView, View.VISIBLE)).setText(nativeAd.getCallToAction());
                }
                if (nativeAd.getIcon() == null) {
                    nativeAdView.getIconView().setVisibility(View.GONE);
                } else {
                    IconBinder.bindIcon(nativeAd, (ImageView) nativeAdView.getIconView(), nativeAdView, View.VISIBLE);
                }
                if (nativeAd.getPrice() == null) {
                    nativeAdView.getPriceView().setVisibility(View.INVISIBLE);
                } else {
                    ((TextView) PriceViewBinder.bindPriceView(nativeAdView, View.VISIBLE)).setText(nativeAd.getPrice());
                }
                if (nativeAd.getStore() == null) {
                    nativeAdView.getStoreView().setVisibility(View.INVISIBLE);
                } else {
                    ((TextView) StoreViewBinder.bindStoreView(nativeAdView, View.VISIBLE)).setText(nativeAd.getStore());
                }
                if (nativeAd.getStarRating() == null) {
                    nativeAdView.getStarRatingView().setVisibility(View.INVISIBLE);
                } else {
                    StarRatingBinder.bindStarRating(nativeAd, (RatingBar) nativeAdView.getStarRatingView(), nativeAdView, View.VISIBLE);
                }
                if (nativeAd.getAdvertiser() == null) {
                    nativeAdView.getAdvertiserView().setVisibility(View.INVISIBLE);
                } else {
                    AdvertiserTextBinder.bindAdvertiserText(nativeAd, (TextView) nativeAdView.getAdvertiserView(), nativeAdView, View.VISIBLE);
                }
                return NativeAdBinder.bindNativeAd(nativeAdView, nativeAd);
            }
        });
        builder.withNativeAdOptions(new NativeAdOptions.Builder().setVideoOptions(new VideoOptions.Builder().setStartMuted(true).build()).build());
        AdLoaderHelper.loadAdRequest(builder.withAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                // The fallback banner goes into the same placeholder, looked up again by id.
                BannerAdLoader.load(ShareActivity.this, findViewById(R.id.fl_adplaceholder));
            }
        }).build());
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // Stopping the loop when a drag starts keeps ticks from moving the thumb while the user
        // holds it.
        handler.removeCallbacks(progressUpdater);

    }

    @Override
    public void onDestroy() {
        try {
            if (nativeAd != null) {
                nativeAd.destroy();
            }
        } catch (Exception e) {
        }
        videoView.stopPlayback();
        handler.removeCallbacks(progressUpdater);
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Leaving the screen pauses the video, and returning does not restart it; the user must
        // tap play again.
        videoView.pause();
    }

    @Override
    public void onResume() {
        InitLoaders.logMemoryUsage();
        super.onResume();
    }

    /**
     * Both onCreateView overrides pass their arguments unchanged to the base class.
     */
    @Override
    public View onCreateView(View parent, String name, Context context, AttributeSet attrs) {
        return super.onCreateView(parent, name, context, attrs);
    }

    @Override
    public View onCreateView(String name, Context context, AttributeSet attrs) {
        return super.onCreateView(name, context, attrs);
    }

    /**
     * Starts the intent unless it is null, after logging a fixed trace line. The share paths call
     * it with chooser intents.
     */
    public static void startActivitySafely(Activity activity, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) {
            return;
        }
        activity.startActivity(intent);
    }
}

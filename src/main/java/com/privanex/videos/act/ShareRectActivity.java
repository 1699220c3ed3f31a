/*
 * Plays one finished video on a loop and lets the user share it, either to one chosen app or
 * through the system chooser, with an ad slot above. onCreate reads the video path from the
 * launching intent and starts a media scan of it. It also wires the buttons and fills the ad
 * container with a native ad, a banner fallback, or nothing when offline. The player lives between
 * onStart and onStop: onStart resolves a content URI for the file and builds a new player, and
 * onStop releases it. Back, share and app-share actions first ask AdManager whether an
 * interstitial is shown. If so, the action is stored as AdManager's pending callback to run on
 * dismissal; otherwise it runs at once.
 */
package com.privanex.videos.act;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.media.MediaScannerConnection;
import android.media.MediaScannerConnection.MediaScannerConnectionClient;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.AttributeSet;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.FileProvider;

import app.ads.AdCallToActionBinder;
import app.ads.AdBodyBinder;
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
import app.ads.ShareRectLifecycleCallback;
import app.ads.ShareRectPlayerListener;
import app.ads.StarRatingBinder;
import app.ads.StoreViewBinder;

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

import banner.BannerAdLoader;

import ads.AdManager;
import ads.AdUnitIds;
import ads.InterstitialCallback;
import ads.AdSettings;

import navigation.IntentLauncher;

import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;

import rating.RateDialog;

import stats.LaunchCounter;

import java.io.File;
import java.util.Collections;
import java.util.Objects;

import com.google.android.exoplayer2.util.Util;

import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;

public class ShareRectActivity extends Activity implements OnClickListener {
    static {
        // A DefaultBandwidthMeter is built and dropped when the class loads; nothing keeps a
        // reference to it.
        new DefaultBandwidthMeter();
    }

    /**
     * The native ad currently on screen; a replacement destroys the previous one, and onDestroy
     * destroys the last.
     */
    public NativeAd nativeAd;
    public PlayerView playerView;
    /**
     * Created anew in each onStart and released in onStop; onPause only stops it.
     */
    public SimpleExoPlayer player;
    public ProgressBar progressBar;
    /**
     * Prefix of shareText; onCreate appends the store listing URL for this package.
     */
    public String shareMessage = "Download this application from google play...\n";
    public String shareText;
    /**
     * Built from videoPath in onCreate; used both for the FileProvider share URI and for
     * getVideoUri.
     */
    public File videoFile;
    public String videoPath;
    public Uri videoUri;
    /**
     * The shared InitLoaders instance; its isPremium flag picks where back navigation goes.
     */
    public InitLoaders loaders;


    /**
     * Checks that the target package is installed: getPackageInfo throws when it is not, and the
     * catch turns that into false. If it is installed, sends a video SEND intent limited to that
     * package, with the share text and a FileProvider URI, wrapped in a chooser. If not, shows a
     * dialog saying the named app was not found.
     */
    @SuppressLint({"ShowToast"})
    public void shareToApp(String appPackageName, String appName) {
        boolean exists;
        try {
            getPackageManager().getPackageInfo(appPackageName, PackageManager.GET_ACTIVITIES);
            exists = true;
        } catch (Exception e) {
            exists = false;
        }
        if (exists) {
            Intent shareIntent = new Intent("android.intent.action.SEND");
            shareIntent.setType("video/*");
            shareIntent.putExtra("android.intent.extra.SUBJECT", "Share : ");
            shareIntent.putExtra("android.intent.extra.TEXT", this.shareText);
            shareIntent.setPackage(appPackageName);
            // getUriForFile uses the authority from the file_provider_authority string and throws
            // if the file lies outside the provider's configured paths. Such an exception reaches
            // the caller's catch in onClick.
            shareIntent.putExtra("android.intent.extra.STREAM", FileProvider.getUriForFile(this, getString(R.string.file_provider_authority), this.videoFile));
            startActivityWithLogging(this, Intent.createChooser(shareIntent, "Share via"));
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this, android.R.style.Theme_DeviceDefault_Light_Dialog);
        builder.setTitle("Warning");
        builder.setMessage(appName + " App not found");
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });
        builder.show();
    }

    /**
     * Premium users go to ShareBackActivity and others go to VideoListActivity, both with
     * FLAG_ACTIVITY_CLEAR_TOP, and this activity then finishes. super.onBackPressed is never
     * called, and any exception is swallowed, so a failure leaves the user on this screen.
     */
    public void onBackPressed() {
        try {
            // A true result means an interstitial takes over, so navigation is deferred to
            // onDismissed; a false result navigates at once.
            if (AdManager.handleInterstitialClick()) {
                AdManager.pendingCallback = new InterstitialCallback(0) {
                    public void onDismissed() {
                        Intent intent;
                        if (ShareRectActivity.this.loaders.isPremium) {
                            intent = new Intent(ShareRectActivity.this, ShareBackActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            IntentLauncher.launch(ShareRectActivity.this.playerView, intent);
                            ShareRectActivity.this.finish();
                            return;
                        }
                        intent = new Intent(ShareRectActivity.this, VideoListActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        IntentLauncher.launch(ShareRectActivity.this.playerView, intent);
                        ShareRectActivity.this.finish();
                        // Only the non-premium path sets a custom transition, both here and in the
                        // immediate branch below.
                        ShareRectActivity.this.overridePendingTransition(R.anim.animation_start2, R.anim.animation_exit2);
                    }
                };
            } else if (this.loaders.isPremium) {
                Intent intent = new Intent(this, ShareBackActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                IntentLauncher.launch(this.playerView, intent);
                finish();
            } else {
                Intent intent = new Intent(this, VideoListActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                IntentLauncher.launch(this.playerView, intent);
                finish();
                overridePendingTransition(R.anim.animation_start2, R.anim.animation_exit2);
            }
        } catch (Exception e) {
        }
    }

    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.share_rect_compat);
        try {
            // shareText is shareMessage followed by the store listing URL built from
            // getPackageName.
            this.shareText = this.shareMessage + "https://play.google.com/store/apps/details?id=" + getPackageName();
            FrameLayout adContainerView = findViewById(R.id.ad_view_container);
            // Offline devices get no ad request; the container's height is set to 0 so it takes no
            // space.
            if (InitLoaders.isNetworkAvailable(getApplicationContext())) {
                // The native ad is tried when ads are enabled; otherwise a banner is loaded in the
                // same container.
                if (AdSettings.isAdEnabled(this)) {
                    // The completion listener is empty, and loadNativeAd is called right away
                    // without waiting for initialization to finish.
                    MobileAds.initialize(this,
                        new OnInitializationCompleteListener() {
                            public void onInitializationComplete(InitializationStatus initializationStatus) {
                            }
                        });
                    loadNativeAd(adContainerView);
                } else {
                    BannerAdLoader.load(this, adContainerView);
                }
            } else {
                findViewById(R.id.ad_view_container).getLayoutParams().height = 0;
            }
        } catch (Exception ignored) {
        }
        this.loaders = InitLoaders.instance;
        // Precondition: the launching intent must carry the video path in EXTRA_TEXT, because new
        // File rejects a null path.
        this.videoPath = getIntent().getStringExtra("android.intent.extra.TEXT");
        this.videoFile = new File(this.videoPath);
        // The scan client connects in its own constructor and runs on its own; no reference to it
        // is kept.
        new MediaScanClient(getApplicationContext(), new File(this.videoPath));
        this.playerView = findViewById(R.id.exo_player_video_detail);
        this.progressBar = findViewById(R.id.progressBar_exoplayer);
        getWindow().setFormat(PixelFormat.UNKNOWN);
        findViewById(R.id.player_fb).setOnClickListener(this);
        findViewById(R.id.player_whatsapp).setOnClickListener(this);
        findViewById(R.id.player_instagram).setOnClickListener(this);
        findViewById(R.id.player_share).setOnClickListener(this);
        // Unlike onBackPressed, this button always goes to VideoListActivity, with no interstitial
        // check and no premium branch.
        findViewById(R.id.share_back).setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(ShareRectActivity.this, VideoListActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                IntentLauncher.launch(ShareRectActivity.this.playerView, intent);
                ShareRectActivity.this.finish();
            }
        });
        try {
            // The rating dialog is offered only on the first visit while the process lives.
            if (++LaunchCounter.launchCount <= 1) {
                RateDialog.show(this, "RATE ME", "Did you enjoy the anniversary video maker ?", "SUBMIT", "Close", "Thanks for the feedback", Color.parseColor("#f37b9c"), 5);
            }
        } catch (Exception e) {
        }

    }

    /**
     * Stops playback but keeps the player; the try swallows errors so the pause is never
     * interrupted.
     */
    public void onPause() {
        super.onPause();
        try {
            this.player.setPlayWhenReady(false);
            this.player.stop();
        } catch (Exception e) {
        }
    }

    /**
     * A new player is needed here because onStop released the previous one.
     */
    public void onStart() {
        super.onStart();
        // Returns null when the file has no MediaStore row and does not exist on disk.
        this.videoUri = getVideoUri(getApplicationContext(), this.videoFile);
        this.player = new SimpleExoPlayer.Builder(this).build();
        Util.getUserAgent(this, "Lovely");
        this.playerView.setPlayer(this.player);
        SimpleExoPlayer videoPlayer = this.player;
        MediaItem mediaItem = MediaItem.fromUri(this.videoUri);
        Objects.requireNonNull(videoPlayer);
        // The index is past the end of the new, empty playlist, so the single item is appended.
        videoPlayer.addMediaItems(Integer.MAX_VALUE, Collections.singletonList(mediaItem));
        this.player.setPlayWhenReady(true);
        // Window 0, position 0 means playback starts from the beginning each time the activity
        // starts.
        this.player.seekTo(0, 0L);
        // REPEAT_MODE_ALL loops the single video.
        this.player.setRepeatMode(Player.REPEAT_MODE_ALL);
        this.playerView.hideController();
        this.playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIT);
        this.playerView.setUseController(true);
        // prepare comes after the media item and options are set, so the first load already uses
        // them.
        this.player.prepare();
        this.player.addListener(new ShareRectPlayerListener(this));
    }

    /**
     * Looks up the MediaStore row whose _data equals the exact absolute path. If one is found, it
     * returns the external video base URI with that _id appended, e.g. id 42 gives
     * .../video/media/42. If not, and the file exists, it inserts a row holding only _data and
     * returns the new row's URI. Otherwise it returns null. The cursor is closed in every branch
     * where it is non-null.
     */
    public static Uri getVideoUri(Context context, File videoFile) {
        String path = videoFile.getAbsolutePath();
        Cursor cursor = context.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, new String[]{"_id"}, "_data=? ", new String[]{path}, null);
        Uri uri;
        if (cursor != null && cursor.moveToFirst()) {
            int videoId = cursor.getInt(cursor.getColumnIndex("_id"));
            uri = Uri.withAppendedPath(Uri.parse("content://media/external/video/media"), "" + videoId);
        } else if (videoFile.exists()) {
            ContentValues values = new ContentValues();
            values.put("_data", path);
            uri = context.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
        } else {
            uri = null;
        }
        if (cursor != null) {
            cursor.close();
        }
        return uri;
    }

    public final void loadNativeAd(final FrameLayout adContainerView) {
        AdLoader.Builder builder = new AdLoader.Builder(this, AdUnitIds.getNativeAdId(this));

        builder.forNativeAd(new NativeAd.OnNativeAdLoadedListener() {
            @Override
            public void onNativeAdLoaded(NativeAd nativeAd) {
                // An ad that arrives after the activity is finishing, destroyed or being recreated
                // is destroyed at once instead of being attached.
                if (isDestroyed() || isFinishing() || isChangingConfigurations()) {
                    nativeAd.destroy();
                    return;
                }

                // Destroying the previous ad before replacing the field keeps at most one live
                // native ad per activity.
                if (ShareRectActivity.this.nativeAd != null) {
                    ShareRectActivity.this.nativeAd.destroy();
                }
                ShareRectActivity.this.nativeAd = nativeAd;

                // Inflated without a parent; it is attached to the container at the end of this
                // callback.
                NativeAdView adView = (NativeAdView) getLayoutInflater()
                        .inflate(R.layout.ad_unified_banner_120dp, null);

                PrimaryAdViewBinder.bindPrimaryViews(adView,
                        (MediaView) adView.findViewById(R.id.ad_media),
                        R.id.ad_headline,
                        R.id.ad_body,
                        R.id.ad_call_to_action);

                SecondaryAdViewBinder.bindSecondaryViews(adView,
                        R.id.ad_app_icon,
                        R.id.ad_price,
                        R.id.ad_stars,
                        R.id.ad_store);

                TextView advertiserView = (TextView) AdvertiserBinder.bindAdvertiserView(adView, R.id.ad_advertiser);
                // The body text is shown only when the chained headline and media-content binders
                // return non-null; otherwise the body view is hidden.
                if (MediaContentBinder.bindMediaContent(nativeAd, HeadlineBinder.bindHeadline(nativeAd, advertiserView, adView)) == null) {
                    adView.getBodyView().setVisibility(View.INVISIBLE);
                } else {
                    ((TextView) AdBodyBinder.bindBody(adView, 0)).setText(nativeAd.getBody());
                }

                // Each optional asset below follows the same rule: a null asset hides its view,
                // and a present one is bound. INVISIBLE keeps the layout space; only the icon uses
                // GONE, which removes it from the layout.
                if (nativeAd.getCallToAction() == null) {
                    adView.getCallToActionView().setVisibility(View.INVISIBLE);
                } else {
                    ((Button) AdCallToActionBinder.bindCallToAction(adView, 0)).setText(nativeAd.getCallToAction());
                }

                if (nativeAd.getIcon() == null) {
                    adView.getIconView().setVisibility(View.GONE);
                } else {
                    IconBinder.bindIcon(nativeAd, (ImageView) adView.getIconView(), adView, 0);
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

                // Binding the ad to its view returns the ad's VideoController; lifecycle callbacks
                // are registered only when the ad has video.
                VideoController videoController = NativeAdBinder.bindNativeAd(adView, nativeAd);

                if (videoController.hasVideoContent()) {
                    videoController.setVideoLifecycleCallbacks(new ShareRectLifecycleCallback(ShareRectActivity.this));
                }

                // Clearing first means a reload or a banner fallback never stacks views in the
                // container.
                adContainerView.removeAllViews();
                adContainerView.addView(adView);
            }

        });

        // Video ads start muted.
        VideoOptions videoOptions = new VideoOptions.Builder()
                .setStartMuted(true)
                .build();

        NativeAdOptions adOptions = new NativeAdOptions.Builder()
                .setVideoOptions(videoOptions)
                .build();

        builder.withNativeAdOptions(adOptions);

        // On load failure, a banner is loaded into the same container instead.
        AdListener adListener = new AdListener() {
            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                FrameLayout adContainer = findViewById(R.id.ad_view_container);
                BannerAdLoader.load(ShareRectActivity.this, adContainer);

            }
        };
        builder.withAdListener(adListener);

        AdLoaderHelper.loadAdRequest(builder.build());
    }

    /**
     * The three app-specific buttons pass a package name and a display name to shareToApp. The
     * general share button builds the same SEND intent without a package limit, so every matching
     * app is offered. Exceptions inside each case are swallowed.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.player_fb:
                try {
                    if (AdManager.handleInterstitialClick()) {
                        AdManager.pendingCallback = new InterstitialCallback(0) {
                            public void onDismissed() {
                                shareToApp("com.facebook.katana", "facebook");
                            }
                        };
                    } else {
                        shareToApp("com.facebook.katana", "facebook");
                    }
                } catch (Exception e) {
                }
                return;
            case R.id.player_instagram:
                try {
                    if (AdManager.handleInterstitialClick()) {
                        AdManager.pendingCallback = new InterstitialCallback(0) {
                            public void onDismissed() {
                                shareToApp("com.instagram.android", "instagram");
                            }
                        };
                    } else {
                        shareToApp("com.instagram.android", "instagram");
                    }
                } catch (Exception e) {
                }
                return;
            case R.id.player_share:
                try {
                    if (AdManager.handleInterstitialClick()) {
                        AdManager.pendingCallback = new InterstitialCallback(0) {
                            public void onDismissed() {
                                Intent shareIntent = new Intent("android.intent.action.SEND");
                                shareIntent.setType("video/*");
                                shareIntent.putExtra("android.intent.extra.SUBJECT", "Share : ");
                                shareIntent.putExtra("android.intent.extra.TEXT", ShareRectActivity.this.shareText);
                                shareIntent.putExtra("android.intent.extra.STREAM", FileProvider.getUriForFile(ShareRectActivity.this, ShareRectActivity.this.getString(R.string.file_provider_authority), ShareRectActivity.this.videoFile));
                                ShareRectActivity.startActivityWithLogging(ShareRectActivity.this, Intent.createChooser(shareIntent, "Share via"));
                            }
                        };
                        // The share is handed to the pending callback, so returning here stops it
                        // from also running at once.
                        return;
                    }
                    Intent shareIntent = new Intent("android.intent.action.SEND");
                    shareIntent.setType("video/*");
                    shareIntent.putExtra("android.intent.extra.SUBJECT", "Share : ");
                    shareIntent.putExtra("android.intent.extra.TEXT", this.shareText);
                    shareIntent.putExtra("android.intent.extra.STREAM", FileProvider.getUriForFile(this, getString(R.string.file_provider_authority), this.videoFile));
                    startActivityWithLogging(this, Intent.createChooser(shareIntent, "Share via"));
                    return;
                } catch (Exception e) {
                    return;
                }
            case R.id.player_whatsapp:
                try {
                    if (AdManager.handleInterstitialClick()) {
                        AdManager.pendingCallback = new InterstitialCallback(0) {
                            public void onDismissed() {
                                shareToApp("com.whatsapp", "whatsapp");
                            }
                        };
                    } else {
                        shareToApp("com.whatsapp", "whatsapp");
                    }
                } catch (Exception e) {
                }
                return;
            default:
                return;
        }
    }

    public View onCreateView(View parent, String name, Context context, AttributeSet attrs) {
        return super.onCreateView(parent, name, context, attrs);
    }

    public View onCreateView(String name, Context context, AttributeSet attrs) {
        return super.onCreateView(name, context, attrs);
    }

    /**
     * The native ad is destroyed before super.onDestroy; errors are ignored so teardown always
     * continues.
     */
    public void onDestroy() {
        try {
            if (this.nativeAd != null) {
                this.nativeAd.destroy();
            }

        } catch (Exception ignored) {
        }
        super.onDestroy();
    }

    /**
     * Releases the current player; a new one is built only in onStart.
     */
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        this.player.release();
    }

    public void onResume() {
        InitLoaders.logMemoryUsage();
        super.onResume();
    }

    /**
     * Releasing here frees the decoder while the activity is hidden; the null check covers a stop
     * that comes before any onStart.
     */
    public void onStop() {
        super.onStop();
        SimpleExoPlayer videoPlayer = this.player;
        if (videoPlayer != null) {
            videoPlayer.release();
        }
    }

    /**
     * Writes a fixed debug line through the imported Logger, then starts the activity only when
     * the intent is non-null.
     */
    public static void startActivityWithLogging(Activity activity, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivity(Landroid/content/Intent;)V");
        if (intent != null) {
            activity.startActivity(intent);
        }
    }

    /**
     * Calls run in order: connect in the constructor, then onMediaScannerConnected scans the path,
     * then onScanCompleted disconnects. A null MIME type lets the scanner infer the type from the
     * file.
     */
    public final class MediaScanClient implements MediaScannerConnectionClient {
        public String path;
        public MediaScannerConnection scanner;

        public MediaScanClient(Context context, File videoFile) {
            this.path = videoFile.getAbsolutePath();
            this.scanner = new MediaScannerConnection(context, this);
            this.scanner.connect();
        }

        public void onMediaScannerConnected() {
            this.scanner.scanFile(this.path, null);
        }

        public void onScanCompleted(String path, Uri uri) {
            this.scanner.disconnect();
        }
    }
}

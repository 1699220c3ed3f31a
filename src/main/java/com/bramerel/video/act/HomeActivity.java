/*
 * Runs the home screen. Its buttons open the album, a gallery pick followed by a square crop, a
 * video list, saved items, a store search, a rating dialog and a privacy page. Each
 * storage-dependent action first passes a permission check, then either runs at once or waits
 * until an interstitial is dismissed, depending on AdManager.handleInterstitialClick. Before the
 * photo and album actions run, the bundled theme archive must be unpacked into the theme folder,
 * which ThemeExtractTask does behind a progress dialog. pendingActionId tells that task which
 * action to resume. onActivityResult chains the gallery pick into UCrop and then into
 * PhotoActivity. A native ad or a fallback banner fills the placeholder when the network is up.
 */
package com.bramerel.video.act;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.AttributeSet;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.privanex.videos.act.ShareBackActivity;
import com.privanex.videos.act.VideoListActivity;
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
import com.nabinbhandari.android.permissions.Permissions;
import com.renvifen.anniversaryvideomaker.photoslideshow.InitLoaders;
import com.renvifen.anniversaryvideomaker.photoslideshow.R;
import com.yalantis.ucrop.UCrop;

import ads.AdManager;
import ads.AdUnitIds;
import ads.InterstitialCallback;
import ads.AdSettings;
import app.ads.AdBodyBinder;
import app.ads.AdCallToActionBinder;
import app.ads.AdLoaderHelper;
import app.ads.AdvertiserBinder;
import app.ads.AdvertiserTextBinder;
import app.ads.MediaContentBinder;
import app.ads.HeadlineBinder;
import app.ads.IconBinder;
import app.ads.NativeAdBinder;
import app.ads.PhotosLifecycleCallback;
import app.ads.PriceViewBinder;
import app.ads.PrimaryAdViewBinder;
import app.ads.SecondaryAdViewBinder;
import app.ads.StarRatingBinder;
import app.ads.StoreViewBinder;
import banner.BannerAdLoader;
import helpers.InitialPermissionHandler;
import rating.RateDialog;
import storage.FileStorage;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class HomeActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Passed to every Permissions.check call in this class: once on creation with
     * InitialPermissionHandler, and again before each storage-dependent button action.
     */
    public String[] storagePermissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
    /**
     * Static, so the values outlive this activity instance. They are assigned just before
     * VideoListActivity starts and this screen finishes.
     */
    public static String currentTitle;
    public static String currentFilePath;
    public String croppedImagePath;

    /**
     * Holds the view id of the button that asked for theme extraction.
     * ThemeExtractTask.onPostExecute reads it to resume that action. It is set before the task
     * starts on every click path.
     */
    public int pendingActionId;

    public ProgressDialog progressDialog;

    /**
     * Set in onCreate from FileStorage.getThemeFolder. All checks for theme6/thumb.png and all
     * archive copies resolve against it, so it must be set before any click or result handling.
     */
    public String appDirPath;

    public ImageView homeImageView;
    /**
     * The decoded prefix is joined with a fixed relative path. The same expression runs again in
     * onCreate, so the field is recomputed each time the activity is created.
     */
    public static String anniversaryJsonPath = ShareBackActivity.decryptString("gBkKTIYVBfifNrTaktQBVA0tad0evIUNRJUnTYqNYlE=") + "Anniversary_Magic/anniversary.json";
    public NativeAd nativeAd;

    /**
     * Runs extractAnimTheme off the main thread while progress dialog 0 blocks the screen, then
     * resumes the pending action on the main thread. The string argument passed to execute is
     * never read.
     */
    public class ThemeExtractTask extends AsyncTask<String, Void, String> {

        public void onPreExecute() {
            super.onPreExecute();
            // showDialog(0) goes through onCreateDialog, which builds the non-cancelable progress
            // dialog. dismissDialog(0) in onPostExecute must use the same id.
            showDialog(0);
        }

        public String doInBackground(String... strings) {
            HomeActivity.this.extractAnimTheme();
            return null;
        }

        public void onPostExecute(String s) {
            dismissDialog(0);
            // Only the album and photo-pick ids lead anywhere after extraction. Any other value of
            // pendingActionId leaves the user on the home screen with the theme unpacked. The
            // photo-pick id reopens the gallery with request code 1008, so onActivityResult starts
            // the crop again.
            int actionId = HomeActivity.this.pendingActionId;
            if (actionId == R.id.slash_photo_video_rel) {
                HomeActivity.openAlbum(HomeActivity.this);
            } else if (actionId == R.id.slash_photo_rel) {
                HomeActivity.this.startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), 1008);
            }
        }
    }

    /**
     * Only id 0 is supported and any other id yields null. The dialog is stored in progressDialog
     * and shown here before being returned to the framework.
     */
    @SuppressLint("InlinedApi")
    public Dialog onCreateDialog(int id) {
        if (id != 0) {
            return null;
        }
        this.progressDialog = new ProgressDialog(this, android.R.style.Theme_DeviceDefault_Light_Dialog);
        this.progressDialog.setMessage("Please wait...");
        this.progressDialog.setIndeterminate(false);
        // Because the dialog can't be cancelled, the user waits until ThemeExtractTask dismisses
        // it in onPostExecute.
        this.progressDialog.setCancelable(false);
        this.progressDialog.show();
        return this.progressDialog;
    }

    /**
     * Attached to the negative button, which is labelled "Yes" in the exit dialog. It sets
     * exitFlag, cancels notification 1001 and finishes the activity.
     */
    public class YesListener implements DialogInterface.OnClickListener {

        public void onClick(DialogInterface dialog, int which) {
            InitLoaders.exitFlag = true;
            ((NotificationManager) HomeActivity.this.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(1001);
            HomeActivity.this.finish();
        }
    }

    /**
     * Attached to the positive button, which is labelled "No". It sets the same flag and cancels
     * the same notification as YesListener but leaves the activity open.
     */
    public class NoListener implements DialogInterface.OnClickListener {

        public void onClick(DialogInterface dialog, int which) {
            InitLoaders.exitFlag = true;
            ((NotificationManager) HomeActivity.this.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(1001);
        }
    }

    /**
     * Static and given the activity explicitly, so ThemeExtractTask and the click callbacks can
     * call it with HomeActivity.this.
     */
    public static void openAlbum(HomeActivity activity) {
        // exitFlag is cleared and the chosen song is dropped before the album opens.
        InitLoaders.exitFlag = false;
        InitLoaders.instance.setSong(null);
        activity.startActivity(new Intent(activity, AlbumActivity.class));
    }

    /**
     * Copies every asset under animtheme whose name contains ".zip" into appDirPath, then unpacks
     * only theme6.zip into appDirPath/theme6. For example, animtheme/theme6.zip becomes
     * appDirPath/theme6.zip, is extracted, and is then deleted by unzip. Other copied archives
     * stay in place. Any IOException is printed and swallowed, so onPostExecute still resumes the
     * action.
     */
    private void extractAnimTheme() {
        try {
            File themeDir = new File(this.appDirPath);
            if (!themeDir.exists()) {
                themeDir.mkdirs();
            }
            AssetManager assets = getApplicationContext().getAssets();
            for (String assetName : assets.list("animtheme")) {
                // indexOf is a substring test, so a name such as x.zip.part also matches.
                if (assetName.indexOf(".zip") != -1) {
                    byte[] zipBytes;
                    try (InputStream inputStream = assets.open("animtheme/" + assetName)) {
                        // The whole asset is read into one array sized by available() before it is
                        // written out.
                        zipBytes = new byte[inputStream.available()];
                        new DataInputStream(inputStream).readFully(zipBytes);
                    }
                    try (FileOutputStream fileOutputStream = new FileOutputStream(this.appDirPath + "/" + assetName)) {
                        fileOutputStream.write(zipBytes);
                    }
                }
            }
            // Unpacking this archive is what produces theme6/thumb.png, the file the click and
            // result handlers check to decide whether extraction is still needed.
            HomeActivity.unzip(new File(this.appDirPath + "/theme6.zip"), new File(this.appDirPath + "/theme6"));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    // Extracts the archive into the target folder and deletes the archive afterwards.
    public static void unzip(File zipFile, File targetDir) throws IOException {
        // The stream is closed in the outer finally, which also deletes the archive, so the
        // archive is removed whether extraction ends normally or by an exception.
        ZipInputStream zipStream = new ZipInputStream(new BufferedInputStream(new FileInputStream(zipFile)));
        try {
            // A single 8 KB buffer is reused for every entry. Each copy loop writes only the bytes
            // actually read.
            byte[] buffer = new byte[8192];
            while (true) {
                ZipEntry entry = zipStream.getNextEntry();
                // A null entry marks the end of the archive. Returning here still runs the finally
                // block.
                if (entry == null) {
                    return;
                }
                // Entry names are resolved relative to targetDir. For example, an entry named
                // img/a.png becomes targetDir/img/a.png, and targetDir/img is created first.
                File file = new File(targetDir, entry.getName());
                File dir;
                if (entry.isDirectory()) {
                    dir = file;
                } else {
                    dir = file.getParentFile();
                }
                // Creates either the directory entry itself or the parent of a file entry. If it
                // is missing and can't be made, the exception ends extraction and the archive is
                // still deleted.
                if (!dir.isDirectory() && !dir.mkdirs()) {
                    throw new FileNotFoundException("Failed to ensure directory: " + dir.getAbsolutePath());
                }
                if (entry.isDirectory()) {
                    continue;
                }
                // Each file entry is written through its own stream, closed in finally even if a
                // write fails. read on a ZipInputStream returns -1 at the end of the current entry
                // only.
                FileOutputStream outputStream = new FileOutputStream(file);
                try {
                    while (true) {
                        int read = zipStream.read(buffer);
                        if (read == -1) {
                            break;
                        }
                        outputStream.write(buffer, 0, read);
                    }
                } finally {
                    outputStream.close();
                }
            }
        } finally {
            zipStream.close();
            // Deletion is attempted only when the archive path is a regular file.
            if (zipFile.isFile()) {
                zipFile.delete();
            }
        }
    }

    /**
     * Handles two stages. Request code 1008 is the gallery pick, which starts a 1:1 UCrop. Any
     * other non-cancelled result with a UCrop output is the finished crop, whose path is stored
     * and passed to PhotoActivity.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Uri resultUri;
        super.onActivityResult(requestCode, resultCode, data);
        // Set to TRUE for every result, including cancelled ones, before any branching. onCreate
        // resets it to FALSE.
        InitLoaders.resultReceived = Boolean.TRUE;
        // A cancelled pick or crop does nothing. Request code 1008 is the gallery pick, which starts
        // a square crop. Any other result carrying a UCrop output is treated as the finished crop.
        if (resultCode != RESULT_CANCELED) {
            if (requestCode == 1008 && resultCode == RESULT_OK && data != null) {
                Uri uri = data.getData();

                // The crop always writes to CropImage.jpg in the cache directory, so each crop
                // overwrites the previous one.
                File uCropCacheDir = getCacheDir();

                UCrop.Options options = new UCrop.Options();
                // Forces a square crop of at most 480 by 480 pixels, saved as JPEG through the
                // options applied on the next lines.
                UCrop uCrop = UCrop.of(uri, Uri.fromFile(new File(uCropCacheDir, "CropImage.jpg"))).withAspectRatio(1.0f, 1.0f).withMaxResultSize(480, 480);
                options.setCompressionFormat(Bitmap.CompressFormat.JPEG);
                uCrop.withOptions(options).start(this);
            } else if (data != null && (resultUri = UCrop.getOutput(data)) != null) {
                // Looks up the DATA column for the crop URI. If the resolver returns no cursor,
                // the path is taken straight from the URI, for example the CropImage.jpg path in
                // the cache directory.
                Cursor cursor = getContentResolver().query(resultUri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null);
                String path = null;
                if (cursor == null) {
                    path = resultUri.getPath();
                } else {
                    cursor.moveToFirst();
                    path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA));
                    cursor.close();
                }
                this.croppedImagePath = path;
                // If the theme is already unpacked, PhotoActivity opens with the cropped path
                // under the extra key strIMagePath. Otherwise extraction runs instead, and
                // PhotoActivity is not started on this result.
                if (new File(this.appDirPath + "/theme6/thumb.png").isFile()) {
                    Intent intent = new Intent(this, PhotoActivity.class);
                    intent.putExtra("strIMagePath", this.croppedImagePath);
                    startActivity(intent);
                    return;
                }
                new ThemeExtractTask().execute(new String[]{""});
            }
        }
    }

    /**
     * Sets up a full-screen layout, ad configuration, the theme folder path, permission handling,
     * the button listeners and the ad placeholder, in that order.
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to come before setContentView, or the platform throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.home_compat);

        try {
            // Cleared on each creation. onActivityResult sets it again.
            InitLoaders.resultReceived = Boolean.FALSE;
            // The ad config is created only once per process and reused by later activities. Any
            // failure during ad setup is rethrown, which stops onCreate.
            if (AdSettings.instance == null) {
                AdSettings.instance = new AdSettings(this);
            }
            // AdManager keeps this activity in a static field. The instance created here is the
            // one later used for interstitial handling.
            AdManager.activity = this;
            AdManager.initAds(this);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }

        // Must be set before any button can run, because every theme check builds paths from it.
        this.appDirPath = FileStorage.getThemeFolder(this).getAbsolutePath();
        // Asks for storage permissions as soon as the screen opens. The result goes to
        // InitialPermissionHandler.
        Permissions.check(this, this.storagePermissions, null, null, new InitialPermissionHandler(this));
        findViewById(R.id.slash_photo_rel).setOnClickListener(this);
        findViewById(R.id.slash_photo_video_rel).setOnClickListener(this);
        findViewById(R.id.slash_magic_rel).setOnClickListener(this);
        findViewById(R.id.relRight1).setOnClickListener(this);
        findViewById(R.id.relRight2).setOnClickListener(this);
        findViewById(R.id.relRight3).setOnClickListener(this);
        // Any exception from opening the privacy page, such as no app to handle the link, is
        // printed and ignored.
        findViewById(R.id.Privacy_Policy).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://policy.example/privacy/")));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        try {
            this.homeImageView = findViewById(R.id.imgHomeImage);
            // Ads are set up only when the network is available. In that case the home image is
            // collapsed to zero height to make room for the placeholder. When ads are enabled,
            // MobileAds is initialised and a native ad requested. Otherwise a banner is loaded
            // into the same frame.
            if (InitLoaders.isNetworkAvailable(getApplicationContext())) {
                this.homeImageView.getLayoutParams().height = 0;
                FrameLayout frameLayout = findViewById(R.id.fl_adplaceholder);
                if (AdSettings.isAdEnabled(this)) {
                    MobileAds.initialize(this, new OnInitializationCompleteListener() {
                        public void onInitializationComplete(InitializationStatus initializationStatus) {
                        }
                    });
                    loadNativeAd(frameLayout);
                } else {
                    BannerAdLoader.load(this, frameLayout);
                }
            }
            // Any exception anywhere in this block, including the ad setup above, is swallowed, so
            // the screen still opens without an ad.
            anniversaryJsonPath = ShareBackActivity.decryptString("gBkKTIYVBfifNrTaktQBVA0tad0evIUNRJUnTYqNYlE=") + "Anniversary_Magic/anniversary.json";
        } catch (Exception ignored) {
        }
    }

    /**
     * Requests one native ad. On success it replaces any earlier ad, binds each asset into the
     * ad_unified_300 layout and puts that view in the container. On failure it loads a banner into
     * fl_adplaceholder instead.
     */
    public final void loadNativeAd(FrameLayout adContainer) {
        AdLoader.Builder builder = new AdLoader.Builder(this, AdUnitIds.getNativeAdId(this));
        builder.forNativeAd(new NativeAd.OnNativeAdLoadedListener() {
            public void onNativeAdLoaded(NativeAd loadedAd) {
                // An ad that arrives after the activity has started closing or is being recreated
                // is destroyed at once and never shown.
                if (isDestroyed() || isFinishing() || isChangingConfigurations()) {
                    loadedAd.destroy();
                    return;
                }
                // Only one native ad is held at a time. The previous one is destroyed before the
                // field is overwritten, and onDestroy destroys the last one.
                if (nativeAd != null) {
                    nativeAd.destroy();
                }
                nativeAd = loadedAd;
                NativeAdView adView = (NativeAdView) getLayoutInflater().inflate(R.layout.ad_unified_300, null);
                PrimaryAdViewBinder.bindPrimaryViews(adView,
                        adView.findViewById(R.id.ad_media),
                        R.id.ad_headline,
                        R.id.ad_body,
                        R.id.ad_call_to_action);
                SecondaryAdViewBinder.bindSecondaryViews(
                        adView,
                        R.id.ad_app_icon,
                        R.id.ad_price,
                        R.id.ad_stars,
                        R.id.ad_store);
                TextView adAdvertiserView = (TextView) AdvertiserBinder.bindAdvertiserView(adView, R.id.ad_advertiser);

                // The body view is hidden when the nested media and headline bind call returns
                // null. Otherwise the body is made visible and filled with the ad's body text.
                if (MediaContentBinder.bindMediaContent(
                        loadedAd,
                        HeadlineBinder.bindHeadline(
                                loadedAd,
                                adAdvertiserView,
                                adView)) == null) {
                    adView.getBodyView().setVisibility(View.INVISIBLE);
                } else {
                    ((TextView) AdBodyBinder.bindBody(adView, View.VISIBLE)).setText(loadedAd.getBody());
                }
                // Missing optional assets are set INVISIBLE, which keeps their layout space. Only
                // the icon uses GONE and collapses its space.
                if (loadedAd.getCallToAction() == null) {
                    adView.getCallToActionView().setVisibility(View.INVISIBLE);
                } else {
                    ((Button) AdCallToActionBinder.bindCallToAction(adView, View.VISIBLE)).setText(loadedAd.getCallToAction());
                }
                if (loadedAd.getIcon() == null) {
                    adView.getIconView().setVisibility(View.GONE);
                } else {
                    IconBinder.bindIcon(
                            loadedAd,
                            (ImageView) adView.getIconView(),
                            adView,
                            View.VISIBLE);
                }
                if (loadedAd.getPrice() == null) {
                    adView.getPriceView().setVisibility(View.INVISIBLE);
                } else {
                    ((TextView) PriceViewBinder.bindPriceView(adView, View.VISIBLE)).setText(loadedAd.getPrice());
                }
                if (loadedAd.getStore() == null) {
                    adView.getStoreView().setVisibility(View.INVISIBLE);
                } else {
                    ((TextView) StoreViewBinder.bindStoreView(adView, View.VISIBLE)).setText(loadedAd.getStore());
                }
                if (loadedAd.getStarRating() == null) {
                    adView.getStarRatingView().setVisibility(View.INVISIBLE);
                } else {
                    StarRatingBinder.bindStarRating(
                            loadedAd,
                            (RatingBar) adView.getStarRatingView(),
                            adView,
                            View.VISIBLE);
                }
                if (loadedAd.getAdvertiser() == null) {
                    adView.getAdvertiserView().setVisibility(View.INVISIBLE);
                } else {
                    AdvertiserTextBinder.bindAdvertiserText(
                            loadedAd,
                            (TextView) adView.getAdvertiserView(),
                            adView,
                            View.VISIBLE);
                }
                // Video lifecycle callbacks are attached only when the bound ad actually has video
                // content.
                VideoController videoController = NativeAdBinder.bindNativeAd(adView, loadedAd);
                if (videoController.hasVideoContent()) {
                    videoController.setVideoLifecycleCallbacks(new PhotosLifecycleCallback(HomeActivity.this));
                }
                // Clearing the container first keeps exactly one ad view in it, replacing a
                // placeholder, banner or earlier native ad.
                adContainer.removeAllViews();
                adContainer.addView(adView);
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
        AdLoaderHelper.loadAdRequest(
                builder.withAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(LoadAdError errorCode) {
                        // The banner fallback looks the placeholder up again by id rather than
                        // using the adContainer parameter.
                        FrameLayout frameLayout = findViewById(R.id.fl_adplaceholder);
                        BannerAdLoader.load(HomeActivity.this, frameLayout);
                    }
                }).build()
        );
    }

    /**
     * Pressing back never closes the activity directly. It only shows the exit confirmation,
     * either now or after an interstitial is dismissed. Any exception while showing the dialog is
     * ignored.
     */
    @SuppressLint("InlinedApi")
    public void onBackPressed() {
        try {
            if (AdManager.handleInterstitialClick()) {
                // The exit dialog is shown once the ad is closed
                AdManager.pendingCallback = new InterstitialCallback(0) {
                    @Override
                    public void onDismissed() {
                        try {
                            new AlertDialog.Builder(HomeActivity.this, android.R.style.Theme_DeviceDefault_Light_Dialog).setMessage("Are you sure you want to exit application ?").setPositiveButton("No", new NoListener()).setNegativeButton("Yes", new YesListener()).create().show();
                        } catch (Exception ignored) {
                        }
                    }
                };
                return;
            }
            // Note the swapped roles: the positive button reads "No" and keeps the app open, while
            // the negative button reads "Yes" and finishes it.
            new AlertDialog.Builder(this, android.R.style.Theme_DeviceDefault_Light_Dialog).setMessage("Are you sure you want to exit application ?").setPositiveButton("No", new NoListener()).setNegativeButton("Yes", new YesListener()).create().show();
        } catch (Exception ignored) {
        }
    }

    /**
     * Each storage-dependent action runs inside an InterstitialCallback(1) given to
     * Permissions.check, so it starts only from onGranted. Inside, if handleInterstitialClick
     * returns true, the same steps are stored in AdManager.pendingCallback and run from
     * onDismissed. Otherwise they run at once.
     */
    @RequiresApi(api = 23)
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.relRight3:
                try {
                    // The store search opens only when the network is available. Otherwise a toast
                    // is shown. Any exception from starting the activity is ignored.
                    if (InitLoaders.isNetworkAvailable(getApplicationContext())) {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=pub:Sample+Publisher")));
                    } else {
                        Toast.makeText(getApplicationContext(), "Please check your data connection...", Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    return;
                }
                return;
            case R.id.slash_photo_rel:
                InterstitialCallback interstitialCallback = new InterstitialCallback(1) {
                    @Override
                    public void onGranted() {
                        try {
                            // When an interstitial is being handled, the action is deferred into
                            // pendingCallback and this callback returns without acting.
                            if (AdManager.handleInterstitialClick()) {
                                AdManager.pendingCallback = new InterstitialCallback(0) {
                                    @Override
                                    public void onDismissed() {
                                        // pendingActionId is set before the theme check so that,
                                        // if extraction is needed, onPostExecute reopens the
                                        // gallery picker.
                                        pendingActionId = R.id.slash_photo_rel;
                                        if (new File(appDirPath + "/theme6/thumb.png").isFile()) {
                                            Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                                            HomeActivity.this.startActivityForResult(intent, 1008);
                                            return;
                                        }
                                        new ThemeExtractTask().execute(new String[]{""});
                                    }
                                };
                                return;
                            }
                            // These steps repeat the deferred branch above. A change to one path
                            // must be made in the other too.
                            pendingActionId = R.id.slash_photo_rel;
                            if (new File(appDirPath + "/theme6/thumb.png").isFile()) {
                                Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                                HomeActivity.this.startActivityForResult(intent, 1008);
                                return;
                            }
                            new ThemeExtractTask().execute(new String[]{""});
                        } catch (Exception ignored) {
                        }
                    }
                };
                // If permission is not granted, onGranted never runs and the click has no effect.
                Permissions.check(this, this.storagePermissions, null, null, interstitialCallback);
                return;
            case R.id.slash_photo_video_rel:

                Permissions.check(this, this.storagePermissions, null, null, new InterstitialCallback(1) {
                    @Override
                    public void onGranted() {
                        try {
                            if (AdManager.handleInterstitialClick()) {
                                AdManager.pendingCallback = new InterstitialCallback(0) {
                                    @Override
                                    public void onDismissed() {
                                        // Records the album action before the theme check, so
                                        // ThemeExtractTask can call openAlbum when it finishes.
                                        pendingActionId = R.id.slash_photo_video_rel;
                                        if (new File(appDirPath + "/theme6/thumb.png").isFile()) {
                                            HomeActivity.openAlbum(HomeActivity.this);
                                            return;
                                        }
                                        new ThemeExtractTask().execute(new String[]{""});
                                    }
                                };
                                return;
                            }
                            pendingActionId = R.id.slash_photo_video_rel;
                            if (new File(appDirPath + "/theme6/thumb.png").isFile()) {
                                HomeActivity.openAlbum(HomeActivity.this);
                                return;
                            }
                            new ThemeExtractTask().execute(new String[]{""});
                        } catch (Exception ignored) {
                        }
                    }
                });
                return;
            case R.id.slash_magic_rel:

                // Opens the video list for the magic folder without any theme check. The same
                // steps appear in both the deferred and the immediate branch.
                Permissions.check(this, this.storagePermissions, null, null, new InterstitialCallback(1) {
                    @Override
                    public void onGranted() {
                        try {
                            if (AdManager.handleInterstitialClick()) {
                                AdManager.pendingCallback = new InterstitialCallback(0) {
                                    @Override
                                    public void onDismissed() {

                                        // The static FileStorage fields and currentTitle and
                                        // currentFilePath are all assigned before
                                        // VideoListActivity is started.
                                        FileStorage.selectedFolder = FileStorage.magicFolder;
                                        FileStorage.currentDir = new File(FileStorage.getRootDir(HomeActivity.this), FileStorage.magicFolder);
                                        currentTitle = "Anniversary Magic Video";
                                        currentFilePath = anniversaryJsonPath;

                                        Intent intent = new Intent(HomeActivity.this, VideoListActivity.class);

                                        // The second setFlags call replaces the first, so only
                                        // FLAG_ACTIVITY_CLEAR_TOP is in effect.
                                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                        HomeActivity.this.startActivity(intent);
                                        // The home screen finishes after launching the list.
                                        HomeActivity.this.finish();
                                    }
                                };
                                return;
                            }

                            FileStorage.selectedFolder = FileStorage.magicFolder;
                            FileStorage.currentDir = new File(FileStorage.getRootDir(HomeActivity.this), FileStorage.magicFolder);
                            currentTitle = "Anniversary Magic Video";
                            currentFilePath = anniversaryJsonPath;

                            Intent intent = new Intent(HomeActivity.this, VideoListActivity.class);

                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            HomeActivity.this.startActivity(intent);
                            HomeActivity.this.finish();
                        } catch (Exception ignored) {
                        }
                    }
                });
                return;
            case R.id.relRight1:
                // Opens SavedActivity after the permission and interstitial steps. It does not
                // finish this screen.
                Permissions.check(this, this.storagePermissions, null, null, new InterstitialCallback(1) {
                    @Override
                    public void onGranted() {
                        try {
                            if (AdManager.handleInterstitialClick()) {
                                AdManager.pendingCallback = new InterstitialCallback(0) {
                                    @Override
                                    public void onDismissed() {
                                        HomeActivity.this.startActivity(new Intent(HomeActivity.this, SavedActivity.class));
                                    }
                                };
                                return;
                            }
                            HomeActivity.this.startActivity(new Intent(HomeActivity.this, SavedActivity.class));
                        } catch (Exception ignored) {
                        }
                    }
                });
                return;
            case R.id.relRight2:
                try {
                    // The rating dialog uses a pink accent color and closes itself 5 seconds after
                    // a submit.
                    RateDialog.show(this, "RATE ME", "Did you enjoy the anniversary video maker ?", "SUBMIT", "Close", "Thanks for the feedback", Color.parseColor("#f37b9c"), 5);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return;
            // Any other view id falls through and does nothing.
            default:
        }
    }

    /**
     * Both onCreateView overrides only delegate to the superclass and change no behavior.
     */
    public View onCreateView(View parent, String name, Context context, AttributeSet attrs) {
        return super.onCreateView(parent, name, context, attrs);
    }

    public View onCreateView(String name, Context context, AttributeSet attrs) {
        return super.onCreateView(name, context, attrs);
    }

    /**
     * Destroys the held native ad and ignores any exception from doing so, so super.onDestroy
     * always runs.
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

    public void onResume() {
        // logMemoryUsage is called on every resume, before the superclass method.
        InitLoaders.logMemoryUsage();
        super.onResume();
    }
}

/*
 * Holds process-wide state and startup code for the app. onCreate stores the application in static
 * fields and writes ad unit names and switches into the "HomeAd" preferences. initSdks then reads
 * the app-open unit from there, starts the mobile ads SDK and creates the AppOpenManager.
 * loadImages reads gallery images from MediaStore into per-bucket lists that getImagesForBucket
 * serves, while instance fields hold the current slideshow settings such as selected images, song,
 * theme, frame paths, template details and output size.
 */
package com.renvifen.anniversaryvideomaker.photoslideshow;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Debug;
import android.provider.MediaStore;

import androidx.multidex.MultiDex;
import androidx.multidex.MultiDexApplication;
import androidx.preference.PreferenceManager;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.bramerel.video.store.Theme;
import com.safedk.android.internal.DexBridge;
import com.safedk.android.utils.Logger;

import media.AudioSource;
import media.GalleryItem;

import ads.AdSettings;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class InitLoaders extends MultiDexApplication {

    /**
     * AppOpenManager.onStart reads this and neither shows nor loads an app-open ad while it is
     * true; onCreate and SplashActivity's ad callbacks set it back to false.
     */
    public static Boolean adLoadingFlag = false;
    /**
     * Ordered chosen items; removeImageAt deletes by adapter position and clearImages empties the
     * list.
     */
    public final ArrayList<GalleryItem> images = new ArrayList<>();
    @SuppressLint("StaticFieldLeak")
    public static Context context;
    public static boolean isPaused = false;
    @SuppressLint("StaticFieldLeak")
    public static InitLoaders instance, application;

    public static String templateDownloadDir = "";
    public static boolean hasPendingImport  = false;
    public static String chosenThemeFolder = null;
    public static boolean stopRendering = false;
    public static boolean exitFlag = false;
    public static Boolean resultReceived = false;
    public static Boolean resumeFlag = false;
    public static boolean backToAlbum = false;
    public boolean isCacheValid = false;
    public AudioSource song;
    public boolean isSongAttached = false;
    public int firstChangedIndex = Integer.MAX_VALUE;
    public Theme theme = Theme.Shine;
    public ArrayList<String> framePaths = new ArrayList<>();
    public String selectedFilter = "none";
    public String effectImagePath = "none";

    public float sizeFactor = 8;

    public Boolean isPremium = false;

    public float secondsPerImage = 2;
    public String currentBucketId = "";

    /**
     * Bucket ids in the order first met while scanning newest-first, so the bucket holding the
     * most recent photo comes first.
     */
    public ArrayList<String> bucketIds;
    /**
     * Maps a bucket id to its images, newest first; it is null before loadImages runs and briefly
     * inside clearImages.
     */
    public HashMap<String, ArrayList<GalleryItem>> imagesByBucket;
    public int templatePhotoCount = 1;

    /**
     * 540 by 960 gives a portrait 9:16 frame (540 / 960 = 0.5625 = 9 / 16).
     */
    public int videoWidth = 540;
    public int videoHeight = 960;

    public String templateVideoLink = "";

    public String templateZipLink = "";
    public String templateSize = "";
    public String templateSong = "";
    public String templateArtist = "";
    public String templateAlbum = "";
    public String templateCreditBy = "";
    public String templateUploadBy = "";
    public String templateDescription = "";
    public String templateDir = "";
    public String templatesFolderName = "";

    /**
     * Empties the selection and frame paths and drops the bucket map, then rescans the gallery so
     * bucketIds and imagesByBucket are rebuilt.
     */
    public void clearImages() {
        framePaths.clear();
        imagesByBucket = null;

        images.clear();
        System.gc();
            loadImages();
    }

    @SuppressLint("Range")
    public void loadImages() {
        // Both collections are rebuilt from scratch on each call, so repeated scans do not
        // duplicate entries.
        bucketIds = new ArrayList<>();
        imagesByBucket = new HashMap<>();

        String[] projection = {
                MediaStore.Images.Media.DATA,
                MediaStore.Images.Media._ID,
                MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
                MediaStore.Images.Media.BUCKET_ID,
                MediaStore.Images.Media.DATE_TAKEN
        };
        // Newest photo first; this order carries into every bucket list and into bucketIds.
        String sortOrder = MediaStore.Images.Media.DATE_TAKEN + " DESC";

        Cursor cursor = getContentResolver().query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                projection,
                null,
                null,
                sortOrder
        );

        int bucketNameColumn = -1, bucketIdColumn = -1;

        // An empty result skips the loop, leaving both collections empty and currentBucketId
        // unchanged.
        if (cursor.moveToFirst()) {
            bucketNameColumn = cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME);
            bucketIdColumn = cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_ID);
            // This is taken from the newest row before the .gif check, so the default bucket is
            // the one with the most recent image even when that image is a .gif skipped below.
            currentBucketId = cursor.getString(bucketIdColumn);

            do {
                GalleryItem item = new GalleryItem();
                item.path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
                // Inside a do-while, continue jumps to the moveToNext condition, so GIF rows are
                // skipped without ending the scan.
                if (item.path.endsWith(".gif")) continue;

                String bucketName = cursor.getString(bucketNameColumn);
                String bucketId = cursor.getString(bucketIdColumn);

                // contains is a linear search that keeps ids unique and in first-seen order.
                if (!bucketIds.contains(bucketId)) bucketIds.add(bucketId);

                ArrayList<GalleryItem> items = imagesByBucket.get(bucketId);
                if (items == null) items = new ArrayList<>();

                item.bucketName = bucketName;
                items.add(item);

                // Storing the list is needed when it was just created; for an existing list this
                // re-stores the same reference.
                imagesByBucket.put(bucketId, items);
            } while (cursor.moveToNext());
        }
        cursor.close();
    }

    /**
     * This never returns null: an unknown id gives a new empty list that is not stored in the map.
     * imagesByBucket must already have been built by loadImages.
     */
    public ArrayList<GalleryItem> getImagesForBucket(String bucketId) {
        ArrayList<GalleryItem> items = imagesByBucket.get(bucketId);
        if (items == null) items = new ArrayList<>();

        return items;
    }

    @Override
    public void attachBaseContext(Context base) {
        // super.attachBaseContext must run first so the base context exists before MultiDex
        // installs the extra dex files.
        super.attachBaseContext(base);
        MultiDex.install(this);
        android.support.multidex.MultiDex.install(this);
    }

    public String getCurrentTheme() {
        // Falls back to the name of Theme.Shine when no theme was saved.
        return getSharedPreferences("theme", Context.MODE_PRIVATE).getString("current_theme", Theme.Shine.toString());
    }


    public void removeImageAt(int adapterPosition) {
        // Positions at or past the end are ignored; for a valid position the removed item's
        // selectCount drops by one.
        if (adapterPosition < images.size()) {
            images.remove(adapterPosition).selectCount--;
        }
    }


    public void setSong(AudioSource song) {
        // A new song always starts as not attached.
        this.isSongAttached = false;
        this.song = song;
    }

    @Override
    public void onCreate() {
        Logger.d("SafeDK|SafeDK: App> Lcom/renvifen/anniversaryvideomaker/photoslideshow/InitLoaders;->onCreate()V");
        DexBridge.appClassOnCreateBefore(this);
        super.onCreate();
        context = this;
        // application is the handle initSdks and AppOpenManager use; it must be set before initSdks
        // runs.
        application = this;

        // Any exception in preference setup or initSdks is swallowed, so the first-launch stamp
        // and instance below are still set.
        try {
            adLoadingFlag = false;
            if (AdSettings.instance == null) {
                AdSettings.instance = new AdSettings(this);
            }

            // Every start overwrites these "HomeAd" entries with fixed values, so earlier stored
            // values do not survive a restart.
            AdSettings.prefs = application.getSharedPreferences("HomeAd", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = AdSettings.prefs.edit();
            editor.putBoolean("AD_ON_OFF", true);
            editor.commit();

            AdSettings.prefs = application.getSharedPreferences("HomeAd", Context.MODE_PRIVATE);
            SharedPreferences.Editor targetEditor = AdSettings.prefs.edit();
            targetEditor.putBoolean("setTarget",false );
            targetEditor.commit();

            final String networkCode= "YOUR_NETWORK_CODES";
            AdSettings.mode = 4;

            editor = AdSettings.prefs.edit();
            // Each unit name is built as "/" + networkCode + "/" + a package-based suffix and
            // committed synchronously, so initSdks can read it right away.
            editor.putString("InterstitialAd_1", "/"+networkCode+"/com.renvifen.anniversaryvideomaker.photoslideshow_Interstitial");
            editor.commit();
            editor = AdSettings.prefs.edit();
            editor.putString("InterstitialAd_2", "/"+networkCode+"/com.renvifen.anniversaryvideomaker.photoslideshow_Interstitial");
            editor.commit();
            editor = AdSettings.prefs.edit();
            editor.putString("InterstitialAd_3", "/"+networkCode+"/com.renvifen.anniversaryvideomaker.photoslideshow_Interstitial");
            editor.commit();

            editor = AdSettings.prefs.edit();
            editor.putString("NativeAd_1", "/"+networkCode+"/com.renvifen.anniversaryvideomaker.photoslideshow_Native");
            editor.commit();
            editor = AdSettings.prefs.edit();
            editor.putString("NativeAd_2", "/"+networkCode+"/com.renvifen.anniversaryvideomaker.photoslideshow_Native");
            editor.commit();

            editor = AdSettings.prefs.edit();
            editor.putString("BannerAd1", "ca-app-pub-3940256099942544/6300978111");
            editor.commit();
            editor = AdSettings.prefs.edit();
            editor.putString("BannerAd2", "ca-app-pub-3940256099942544/6300978111");
            editor.commit();

            editor = AdSettings.prefs.edit();
            editor.putString("AppOpenAd", "/"+networkCode+"/com.renvifen.anniversaryvideomaker.photoslideshow_AppOpen");
            editor.commit();

            editor = AdSettings.prefs.edit();
            editor.putString("setKey", "0");
            editor.commit();

            editor = AdSettings.prefs.edit();
            editor.putString("setKey1", "0");
            editor.commit();

            editor = AdSettings.prefs.edit();
            editor.putString("nativeads1", "0");
            editor.commit();

            // This runs after the "AppOpenAd" key is committed, so initSdks reads the value
            // written here rather than the resource default.
            initSdks();
        } catch (Exception ignored) {
        }

        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // Written only once, so it keeps the time of the very first launch across later starts.
        if (!prefs.contains("FIRST_LAUNCH")) {
            prefs.edit().putLong("FIRST_LAUNCH", (new Date()).getTime()).apply();
        }

        instance = this;
        getApplicationContext().getSharedPreferences("Data", Context.MODE_PRIVATE);

    }

    public static void initSdks() {

        SplashActivity.launchState = 1;
        AdSettings.prefs = application.getSharedPreferences("HomeAd", Context.MODE_PRIVATE);
        // The resource string is used only when "AppOpenAd" is missing from the preferences.
        AppOpenManager.adUnitId = AdSettings.prefs != null ? AdSettings.prefs.getString("AppOpenAd", application.getResources().getString(R.string.AppOpenAd)) : "";

        // The completion listener is empty, so nothing waits for initialization to finish.
        MobileAds.initialize(application, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });

        // The constructor registers the manager with the application and the process lifecycle,
        // which keep it reachable without a field here.
        new AppOpenManager(application);
    }

    public static boolean isServiceRunning(Context context, Class<?> serviceClass) {
        // Matches by fully qualified class name against every running service the system reports,
        // up to Integer.MAX_VALUE entries.
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }


    public static boolean isNetworkAvailable(Context context) {
        boolean result = false;

        // On API 23 and later, the active network must have a validated internet capability; older
        // versions accept a connected or connecting network. result stays false when neither
        // holds.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            Network activeNetwork = cm.getActiveNetwork();
            NetworkCapabilities networkCapabilities = cm.getNetworkCapabilities(activeNetwork);
            if (networkCapabilities != null && networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)) {
                result = true;
            }
        } else {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
            if (activeNetwork != null && activeNetwork.isConnectedOrConnecting()) {
                result = true;
            }
        }

        return result;
    }

    public static void logMemoryUsage() {
        final double nativeAllocatedMb = Double.valueOf(Debug.getNativeHeapAllocatedSize()) / Double.valueOf(1024 * 1024);
        final double nativeHeapSize = Double.valueOf(Debug.getNativeHeapSize());
        final double nativeHeapFree = Double.valueOf(Debug.getNativeHeapFreeSize());

        DecimalFormat df = new DecimalFormat();
        df.setMaximumFractionDigits(2);
        df.setMinimumFractionDigits(2);

    }
}

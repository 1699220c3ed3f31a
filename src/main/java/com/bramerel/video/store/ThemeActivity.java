/*
 * Shows a grid of downloadable themes and installs the one the user picks. On create, when the
 * network is up, LoadThemesTask fetches a JSON catalogue and fills the shared lists in MediaUtils,
 * which ThemeAdapter then shows. A row whose theme folder already holds thumb.png is chosen
 * directly and the screen finishes; otherwise DownloadThemeTask saves the zip into themeDir behind
 * a full-screen dialog that also hosts an ad, then unzip extracts it and the grid is refreshed.
 * The lists in MediaUtils are parallel: index i in each describes the same theme, and every row
 * and click reads them by position.
 */
package com.bramerel.video.store;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieComposition;
import com.airbnb.lottie.LottieOnCompositionLoadedListener;
import com.airbnb.lottie.RenderMode;
import com.bumptech.glide.Glide;
import com.privanex.videos.act.ShareBackActivity;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.VideoController;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.nativead.MediaView;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.naver.android.helloyako.imagecrop.ScrollableGridView;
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
import app.ads.PrimaryAdViewBinder;
import app.ads.PriceViewBinder;
import app.ads.SecondaryAdViewBinder;
import app.ads.StarRatingBinder;
import app.ads.StoreViewBinder;

import app.media.MediaUtils;

import app.ads.AdInitListener;
import app.ads.LottieCompositionListener;
import app.ads.PhotosLifecycleCallback;
import app.media.SharedState;

import banner.BannerAdLoader;

import ads.AdManager;
import ads.AdUnitIds;
import ads.InterstitialCallback;
import ads.AdSettings;

import storage.FileStorage;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class
    ThemeActivity extends AppCompatActivity {

  /**
   * Bound to the action bar in onCreate; its title is saved and restored across recreation.
   */
  public Toolbar toolbar;
  /**
   * Size string of the theme last clicked, copied from sizeList in handleItemClick and used by
   * DownloadThemeTask as the expected byte count when computing download percent.
   */
  public String totalSize;
  public static final int DEFAULT_POSITION = 0;
  public ScrollableGridView themeGrid;
  /**
   * Absolute path of the theme folder; each theme lives in a subfolder here named after its entry,
   * holding thumb.png once installed.
   */
  public String themeDir;
  public TextView noMessageText, downloadMessage;
  public RelativeLayout noDataLayout;
  public LottieAnimationView noDataAnimation, downloadAnimation;
  /**
   * Rebuilt over MediaUtils.imageList each time the catalogue is bound, so its item count always
   * matches that shared list.
   */
  public ThemeAdapter themeAdapter;
  /**
   * Built once in onCreate, not cancelable by the user; shown before a download and dismissed when
   * it ends or in onDestroy.
   */
  public Dialog downloadDialog;
  /**
   * The native ad currently shown; this activity destroys it when a newer one replaces it and in
   * onDestroy.
   */
  public NativeAd nativeAd;

  @Override public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.store_compat);
    toolbar = findViewById(R.id.app_name1);
    setSupportActionBar(toolbar);

    String title;

    // On a fresh start the title comes from resources; after recreation it is the one
    // onSaveInstanceState stored under the same key.
    if (savedInstanceState == null) {
      title = getResources().getString(R.string.themes_msg);

      if (getSupportActionBar() != null) {
        getSupportActionBar().setTitle(title);
      }
    } else {
      title = (String) savedInstanceState.getCharSequence("");

      if (getSupportActionBar() != null) {
        getSupportActionBar().setTitle(title);
      }
    }

    // Both folders are made with mkdir, which creates only the last path level, so their parent
    // folders must already exist.
    File cacheDir = new File(FileStorage.getCacheDirectory(this).getAbsolutePath());

    if (!cacheDir.exists()) {
      cacheDir.mkdir();
    }
    themeDir = FileStorage.getThemeFolder(this).getAbsolutePath();
    File themeFolder = new File(themeDir);

    if (!themeFolder.exists()) {
      themeFolder.mkdir();
    }

    try {
      // The catalogue is only fetched with a network; without one the lists keep whatever they
      // held and the no-data view stays up. The thread policy set first permits disk and network
      // calls on the UI thread.
      if (InitLoaders.isNetworkAvailable(getApplicationContext())) {
        StrictMode.ThreadPolicy policy =
            new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);

        new LoadThemesTask().execute();
      }
    } catch (Exception e) {
    }

    noDataLayout = findViewById(R.id.preview_no_data);
    noDataAnimation = findViewById(R.id.lottie_data_no);
    noMessageText = findViewById(R.id.no_message_txt);
    noDataAnimation.enableMergePathsForKitKatAndAbove(true);
    noDataAnimation.setAnimation(R.raw.anim_no_data);
    noDataAnimation.addLottieOnCompositionLoadedListener(new LottieOnCompositionLoadedListener() {
      @Override public void onCompositionLoaded(LottieComposition composition) {
        noDataAnimation.setRenderMode(RenderMode.SOFTWARE);
      }
    });
    noDataAnimation.loop(true);
    noDataAnimation.playAnimation();

    // The no-network message is visible only when there is no connection; the no-data animation
    // plays either way until a row is drawn.
    try {
      if (InitLoaders.isNetworkAvailable(getApplicationContext())) {
        noMessageText.setVisibility(View.GONE);
      } else {
        noMessageText.setVisibility(View.VISIBLE);
      }
    } catch (Exception e) {
    }

    // The dialog's layout holds the download animation, the progress text and the ad placeholder
    // used by loadNativeAd and BannerAdLoader.
    downloadDialog = new Dialog(ThemeActivity.this,
        android.R.style.Theme_Material_Light_NoActionBar_Fullscreen);
    downloadDialog.setContentView(R.layout.export_popup);
    downloadDialog.setCancelable(false);
    downloadAnimation = downloadDialog.findViewById(R.id.lottie_data_no);
    downloadAnimation.enableMergePathsForKitKatAndAbove(true);
    downloadAnimation.setAnimation(R.raw.anim_downloading);
    downloadAnimation.addLottieOnCompositionLoadedListener(
        new LottieCompositionListener(downloadAnimation));
    downloadAnimation.loop(true);
    downloadMessage = downloadDialog.findViewById(R.id.save_value_message);
  }

  /**
   * Stores the current action bar title, or the app name when there is no action bar, so onCreate
   * can restore it.
   */
  @Override public void onSaveInstanceState(Bundle outState) {
    CharSequence title;

    if (getSupportActionBar() != null) {
      title = (String) getSupportActionBar().getTitle();
    } else {
      title = getString(R.string.app_name);
    }

    outState.putCharSequence("", title);
    super.onSaveInstanceState(outState);
  }

  /**
   * Returns the last path segment of the URL: a path "/themes/rose.zip" gives "rose.zip", and a
   * path ending in "/" gives an empty name.
   */
  public static String getUrlFileName(URL url) {
    String filePath = url.getPath();
    filePath = filePath.substring(filePath.lastIndexOf('/') + 1);
    return filePath;
  }

  /**
   * Extracts every entry of the archive under targetDirectory, making folders as needed, and
   * always deletes the archive afterwards, whether extraction succeeded or threw.
   */
  public static void unzip(File zipFile, File targetDirectory) throws IOException {
    ZipInputStream zipStream = new ZipInputStream(new BufferedInputStream(new FileInputStream(zipFile)));
    try {
      ZipEntry entry;
      int count;
      byte[] buffer = new byte[8192];
      // The trailing separator keeps the prefix check exact: with target "/t/Rose/", a file
      // "/t/Rose2/a.png" becomes "/t/Rose2/a.png/" and does not match.
      String targetPath = targetDirectory.getCanonicalPath() + File.separator;
      while ((entry = zipStream.getNextEntry()) != null) {
        File file = new File(targetDirectory, entry.getName());
        // Skip entries that would be written outside the target directory
        if (!(file.getCanonicalPath() + File.separator).startsWith(targetPath)) continue;
        // A directory entry needs itself created, a file entry its parent; failing to create
        // either aborts the whole extraction with FileNotFoundException.
        File dir = entry.isDirectory() ? file : file.getParentFile();
        if (!dir.isDirectory() && !dir.mkdirs()) {
          throw new FileNotFoundException("Failed to ensure directory: " + dir.getAbsolutePath());
        }
        // Directory entries have no data, so after their folder exists the loop moves to the next
        // entry.
        if (entry.isDirectory()) continue;
        FileOutputStream outputStream = new FileOutputStream(file);
        try {
          while ((count = zipStream.read(buffer)) != -1) {
            outputStream.write(buffer, 0, count);
          }
        } finally {
          outputStream.close();
        }
      }
    } finally {
      zipStream.close();
      // The archive is removed even when extraction failed, so a later attempt must download it
      // again.
      if (zipFile.isFile()) {
        zipFile.delete();
      }
    }
  }

  /**
   * Requests one native ad with video starting muted and shows it in adContainer, replacing what
   * it held; if loading fails, a banner goes into the download dialog's placeholder instead.
   */
  public final void loadNativeAd(final FrameLayout adContainer) {
    AdLoader.Builder builder =
        new AdLoader.Builder(ThemeActivity.this, AdUnitIds.getNativeAdId(ThemeActivity.this));
    builder.forNativeAd(new NativeAd.OnNativeAdLoadedListener() {
      @Override public void onNativeAdLoaded(NativeAd nativeAd) {
        // An ad arriving after the screen began to close is destroyed at once and never shown.
        if (isDestroyed() || isFinishing() || isChangingConfigurations()) {
          nativeAd.destroy();
          return;
        }

        // Only one native ad is kept: the previous one is destroyed before the new one takes its
        // place.
        if (ThemeActivity.this.nativeAd != null) {
          ThemeActivity.this.nativeAd.destroy();
        }
        ThemeActivity.this.nativeAd = nativeAd;
        NativeAdView adView = (NativeAdView) getLayoutInflater().inflate(R.layout.ad_unified_300, null);
        populateNativeAdView(nativeAd, adView);
        adContainer.removeAllViews();
        adContainer.addView(adView);
      }
    });

    final VideoOptions videoOptions = new VideoOptions.Builder().setStartMuted(true).build();

    final NativeAdOptions adOptions =
        new NativeAdOptions.Builder().setVideoOptions(videoOptions).build();

    builder.withNativeAdOptions(adOptions);
    AdLoader adLoader = builder.withAdListener(new AdListener() {
      @Override public void onAdFailedToLoad(LoadAdError loadAdError) {
        FrameLayout adPlaceholder = downloadDialog.findViewById(R.id.fl_adplaceholder);
        BannerAdLoader.load(ThemeActivity.this, adPlaceholder);
      }
    }).build();
    AdLoaderHelper.loadAdRequest(adLoader);
  }

  /**
   * Binds the ad's assets into the inflated view; each optional asset that is present is set and
   * made visible, and each absent one is hidden, with INVISIBLE keeping the layout's space and
   * GONE (used for the icon) freeing it.
   */
  private void populateNativeAdView(NativeAd nativeAd, NativeAdView adView) {
    MediaView mediaView = adView.findViewById(R.id.ad_media);
    PrimaryAdViewBinder.bindPrimaryViews(adView, mediaView, R.id.ad_headline, R.id.ad_body,
        R.id.ad_call_to_action);
    SecondaryAdViewBinder.bindSecondaryViews(adView, R.id.ad_app_icon, R.id.ad_price,
        R.id.ad_stars, R.id.ad_store);
    final TextView headlineView = (TextView) AdvertiserBinder.bindAdvertiserView(adView, R.id.ad_advertiser);
    final MediaView boundMediaView = HeadlineBinder.bindHeadline(nativeAd, headlineView, adView);
    final Object body = MediaContentBinder.bindMediaContent(nativeAd, boundMediaView);

    // The body is shown only when the media binder returned a value; otherwise the body view is
    // hidden.
    if (body != null) {
      final TextView bodyView = (TextView) AdBodyBinder.bindBody(adView, View.VISIBLE);
      bodyView.setText(nativeAd.getBody());
    } else {
      adView.getBodyView().setVisibility(View.INVISIBLE);
    }

    final boolean hasCallToAction = nativeAd.getCallToAction() != null;

    if (hasCallToAction) {
      final Button callToActionView = (Button) AdCallToActionBinder.bindCallToAction(adView, View.VISIBLE);
      callToActionView.setText(nativeAd.getCallToAction());
    } else {
      adView.getCallToActionView().setVisibility(View.INVISIBLE);
    }

    if (nativeAd.getIcon() == null) {
      adView.getIconView().setVisibility(View.GONE);
    } else {
      final ImageView iconView = (ImageView) adView.getIconView();
      IconBinder.bindIcon(nativeAd, iconView, adView, View.VISIBLE);
    }

    final boolean hasPrice = nativeAd.getPrice() != null;

    if (hasPrice) {
      final TextView priceView = (TextView) PriceViewBinder.bindPriceView(adView, View.VISIBLE);
      priceView.setText(nativeAd.getPrice());
    } else {
      adView.getPriceView().setVisibility(View.INVISIBLE);
    }

    final boolean hasStore = nativeAd.getStore() != null;

    if (hasStore) {
      final TextView storeView = (TextView) StoreViewBinder.bindStoreView(adView, View.VISIBLE);
      storeView.setText(nativeAd.getStore());
    } else {
      adView.getStoreView().setVisibility(View.INVISIBLE);
    }

    final boolean hasStarRating = nativeAd.getStarRating() != null;

    if (hasStarRating) {
      final RatingBar starRatingView = (RatingBar) adView.getStarRatingView();
      StarRatingBinder.bindStarRating(nativeAd, starRatingView, adView, View.VISIBLE);
    } else {
      adView.getStarRatingView().setVisibility(View.INVISIBLE);
    }

    final boolean hasAdvertiser = nativeAd.getAdvertiser() != null;

    if (hasAdvertiser) {
      final TextView advertiserView = (TextView) adView.getAdvertiserView();
      AdvertiserTextBinder.bindAdvertiserText(nativeAd, advertiserView, adView, View.VISIBLE);
    } else {
      adView.getAdvertiserView().setVisibility(View.INVISIBLE);
    }

    // Registers the ad with the view and returns its video controller; lifecycle callbacks are
    // attached only when the ad carries video.
    final VideoController videoController = NativeAdBinder.bindNativeAd(adView, nativeAd);

    if (videoController.hasVideoContent()) {
      videoController.setVideoLifecycleCallbacks(new PhotosLifecycleCallback(ThemeActivity.this));
    }
  }

  @Override public void onDestroy() {
    super.onDestroy();
    // A download still running when the screen goes (a rotation, say) leaves its dialog showing,
    // so the dialog goes with the screen.
    if (downloadDialog != null && downloadDialog.isShowing()) {
      downloadDialog.dismiss();
    }
    try {
      if (nativeAd != null) {
        nativeAd.destroy();
      }
    } catch (Exception e) {
    }
  }

  /**
   * The home button is consumed here with no further action; other items go to the default
   * handling.
   */
  @Override public boolean onOptionsItemSelected(@NonNull MenuItem item) {
    switch (item.getItemId()) {
      case android.R.id.home:
        return true;
    }
    return super.onOptionsItemSelected(item);
  }

  /**
   * On returning to this screen, the grid is rebound to the shared image list, but only if it was
   * bound before and the list is not empty.
   */
  @Override public void onRestart() {
    super.onRestart();
    if (themeGrid != null) {
      if (MediaUtils.imageList.size() != 0) {
        try {
          themeGrid = findViewById(R.id.gv_online_theme);
          themeAdapter = new ThemeAdapter(MediaUtils.imageList);
          themeGrid.setAdapter(themeAdapter);
          themeGrid.invalidate();
        } catch (Exception e) {
        }
      }
    }
  }

  /**
   * Downloads the catalogue, keeps its raw text and parsed object in SharedState, and rebuilds the
   * five MediaUtils lists from its "Applications" array; onPostExecute then binds the grid on the
   * UI thread.
   */
  public class LoadThemesTask extends AsyncTask<String, String, String> {
    public JSONArray applications = null;

    @Override public String doInBackground(String... args) {
      String catalogueUrl =
          ShareBackActivity.decryptString("gBkKTIYVBfifNrTaktQBVA0tad0evIUNRJUnTYqNYlE=");
      catalogueUrl += "Anniversary_Theme/anniversary_theme.json";

      String result = "";
      StringBuilder builder = new StringBuilder();
      HttpURLConnection urlConnection = null;

      try {
        URL url = new URL(catalogueUrl);
        urlConnection = (HttpURLConnection) url.openConnection();
        InputStream in = new BufferedInputStream(urlConnection.getInputStream());
        BufferedReader reader = new BufferedReader(new InputStreamReader(in));
        String line;
        while ((line = reader.readLine()) != null) {
          builder.append(line);
        }
        reader.close();
      } catch (Exception e) {
        e.printStackTrace();
      } finally {
        // If the address is not valid or openConnection throws, there is no connection to close:
        // the lists stay empty and the store shows its empty state.
        if (urlConnection != null) {
          urlConnection.disconnect();
        }
      }

      result = builder.toString();
      // The text is stored even when the request failed, in which case it is empty.
      SharedState.lastCatalogueText = result;

      // cachedJson is only assigned when parsing succeeds, so on bad or empty text it keeps its
      // previous value, and that earlier catalogue is used below.
      try {
        SharedState.cachedJson = new JSONObject(SharedState.lastCatalogueText);
      } catch (JSONException e) {

      }

      // All five lists are replaced with new empty ones before parsing, so a failed or absent
      // catalogue leaves an empty grid rather than stale rows.
      JSONObject jsonObject = SharedState.cachedJson;
      MediaUtils.isFreeList = new ArrayList<>();
      MediaUtils.imageList = new ArrayList<>();
      MediaUtils.nameList = new ArrayList<>();
      MediaUtils.zipList = new ArrayList<>();
      MediaUtils.sizeList = new ArrayList<>();

      try {

        // Themes are read in array order; a missing key throws and stops the loop there, keeping
        // the themes already read.
        if (jsonObject != null) {
          // Getting Array of Applications
          applications = jsonObject.getJSONArray("Applications");

          // looping through All Applications
          for (int i = 0; i < applications.length(); i++) {
            JSONObject theme = applications.getJSONObject(i);

            // Storing each json item in variable
            MediaUtils.isFreeList.add(theme.getString("Is_Free"));
            MediaUtils.imageList.add(theme.getString("Show_Image"));
            MediaUtils.nameList.add(theme.getString("Filter_Name"));
            MediaUtils.sizeList.add(theme.getString("Size"));
            MediaUtils.zipList.add(theme.getString("Filter_Zip"));
          }
        }
      } catch (JSONException e) {
        e.printStackTrace();
      }
      return null;
    }

    @Override public void onPreExecute() {
    }

    /**
     * Runs on the UI thread, so it is where the grid gets a new adapter over the freshly built
     * image list.
     */
    @Override public void onPostExecute(String result) {
      try {
        themeAdapter = new ThemeAdapter(MediaUtils.imageList);
        themeGrid = findViewById(R.id.gv_online_theme);
        themeGrid.setAdapter(themeAdapter);
        themeGrid.invalidate();
      } catch (Exception e) {
      }

      try {
        if (InitLoaders.isNetworkAvailable(getApplicationContext())) {
          StrictMode.ThreadPolicy policy =
              new StrictMode.ThreadPolicy.Builder().permitAll().build();
          StrictMode.setThreadPolicy(policy);
        }
      } catch (Exception e) {
      }
    }
  }

  /**
   * Draws one row per catalogue image and turns a tap into either choosing an installed theme or
   * downloading it; it reads the other MediaUtils lists by the same position.
   */
  public class ThemeAdapter extends BaseAdapter {
    public ArrayList<String> themes;

    public ThemeAdapter(ArrayList<String> imageUrls) {
      themes = imageUrls;
    }

    @Override public int getCount() {
      return themes.size();
    }

    @Override public Object getItem(int position) {
      return null;
    }

    @Override public long getItemId(int position) {
      return 0;
    }

    /**
     * A new row is inflated on every call, so convertView is never reused.
     */
    @SuppressLint({ "ViewHolder", "InflateParams" })
    @Override public View getView(final int position, View convertView, ViewGroup parent) {
      View row = convertView;

      try {
        // Any non-empty list hides the no-data view and stops its animation from looping.
        if (themes.size() > 0) {
          for (int k = 0; k < themes.size(); k++) {
            noDataAnimation.loop(false);
            noDataLayout.setVisibility(View.GONE);
          }
        }

        LayoutInflater inflater = (LayoutInflater) ThemeActivity.this.getSystemService(
            Context.LAYOUT_INFLATER_SERVICE);

        row = inflater.inflate(R.layout.dwn_item, null);
        ImageView imageView = row.findViewById(R.id.itemImg6);

        imageView.setClipToOutline(true);
        final TextView actionText = row.findViewById(R.id.itemTxt3);

        actionText.setTextColor(getResources().getColor(R.color.white_color));
        // Whether the theme is installed is decided by thumb.png in the folder named after its
        // Filter_Name: present gives "Use", absent gives "Download" for an Is_Free value of "Free"
        // (any case) and "Get Now" otherwise.
        File thumbFile = new File(
            ThemeActivity.this.themeDir + "/" + MediaUtils.nameList.get(position) + "/thumb.png");
        String actionLabel;

        if (thumbFile.isFile()) {
          actionText.setBackgroundColor(Color.parseColor("#4CAF50"));
          actionLabel = "Use";
        } else {
          if (MediaUtils.isFreeList.get(position).equalsIgnoreCase("Free")) {
            actionText.setBackgroundColor(Color.parseColor("#f37b9c"));
            actionLabel = "Download";
          } else {
            actionText.setBackgroundColor(Color.parseColor("#f37b9c"));
            actionLabel = "Get Now";
          }
        }

        actionText.setText(actionLabel);
        Glide.with(ThemeActivity.this)
            .load(MediaUtils.imageList.get(position))
            .placeholder(R.drawable.iv_loader)
            .into(imageView);

        row.setTag(position);
        row.setOnClickListener(new View.OnClickListener() {
          @Override public void onClick(final View view) {
            try {
              // When AdManager.handleInterstitialClick returns true, the click is deferred into
              // pendingCallback and handled only when onDismissed is called; otherwise it is
              // handled at once.
              if (AdManager.handleInterstitialClick()) {
                AdManager.pendingCallback = new InterstitialCallback(0) {
                  @Override public void onDismissed() {
                    handleItemClick(position, view);
                  }
                };
              } else {
                handleItemClick(position, view);
              }
            } catch (Exception e) {
            }
          }
        });

        return row;
      } catch (Exception e) {
        return row;
      }
    }

    /**
     * Acts on a tapped row: an installed theme is handed over through InitLoaders and the screen
     * finishes; a free theme is downloaded; any other is downloaded only if the package named by
     * its Is_Free value is installed, and nothing happens if it is not.
     */
    private void handleItemClick(int position, View view) {
      // The tag is the boxed row position, and an Integer's hash code is its own value, so a tag
      // of 3 gives index 3.
      int selectedIndex = view.getTag().hashCode();
      totalSize = MediaUtils.sizeList.get(selectedIndex).toString();
      File thumbFile = new File(
          themeDir + "/" + MediaUtils.nameList.get(selectedIndex) + "/thumb.png");

      // With themeDir "/d/Theme" and name "Rose", chosenThemeFolder becomes "/d/Theme/Rose/" and
      // hasPendingImport is set for the code that reads them after this screen closes.
      if (thumbFile.isFile()) {
        try {
          File themeFolder = new File(
              themeDir + "/" + MediaUtils.nameList.get(selectedIndex));
          InitLoaders.chosenThemeFolder = themeFolder.getAbsolutePath().toString() + "/";
          InitLoaders.hasPendingImport = true;
          ThemeActivity.this.finish();
        } catch (Exception e) {
        }
      } else {
        String appId = MediaUtils.isFreeList.get(selectedIndex).toString();

        if (appId.equalsIgnoreCase("Free")) {
          new DownloadThemeTask().execute(MediaUtils.zipList.get(selectedIndex).toString());
        } else {
          PackageManager pm = ThemeActivity.this.getPackageManager();
          boolean packageInstalled;
          try {
            pm.getPackageInfo(appId, PackageManager.GET_ACTIVITIES);
            packageInstalled = true;
          } catch (PackageManager.NameNotFoundException e) {
            packageInstalled = false;
          }

          if (packageInstalled) {
            new DownloadThemeTask().execute(MediaUtils.zipList.get(selectedIndex).toString());
          }
        }
      }
    }
  }

  /**
   * Downloads one theme zip into themeDir while the dialog shows progress, then extracts it on the
   * UI thread and refreshes the grid; it relies on totalSize having been set by the click that
   * started it.
   */
  public class DownloadThemeTask extends AsyncTask<String, String, String> {

    public URL zipUrl;

    @Override public void onPreExecute() {
      super.onPreExecute();
      downloadAnimation.playAnimation();

      try {
        if (InitLoaders.isNetworkAvailable(getApplicationContext())) {
          // The ad shown in the dialog is a native ad when ads are enabled, after initialising the
          // ads SDK, and a banner otherwise; neither is requested without a network.
          FrameLayout adPlaceholder = downloadDialog.findViewById(R.id.fl_adplaceholder);
          if (AdSettings.isAdEnabled(ThemeActivity.this)) {
            MobileAds.initialize(ThemeActivity.this, new AdInitListener(ThemeActivity.this));
            loadNativeAd(adPlaceholder);
          } else {
            BannerAdLoader.load(ThemeActivity.this, adPlaceholder);
          }
        }
      } catch (Exception e) {
      }

      // The dialog is shown in every case, with or without an ad.
      downloadDialog.show();
    }

    @Override public String doInBackground(String... urls) {
      InputStream input = null;
      OutputStream output = null;
      File zipFile = null;
      try {
        // zipUrl is also read in onPostExecute to find the archive and its extraction folder.
        zipUrl = new URL(urls[0]);
        zipUrl.openConnection().connect();
        int count;

        // input stream to read file - with 8k buffer
        input = new BufferedInputStream(zipUrl.openStream(), 8192);
        // downloadDir is a shared static that onPostExecute reads back to locate the saved zip.
        AdSettings.downloadDir = themeDir;
        zipFile = new File(AdSettings.downloadDir + "/" + getUrlFileName(zipUrl));

        // A zip left from an earlier attempt is removed so the new download starts from an empty
        // file.
        if (zipFile.isFile()) {
          zipFile.delete();
        }
        // The extraction folder is the zip name without ".zip", so "Rose.zip" gives "Rose"; the
        // row turns to "Use" only if this matches the theme's Filter_Name. File.delete removes a
        // directory only when it is empty, so a filled folder stays and is extracted over.
        File themeFolder = new File(
            AdSettings.downloadDir + "/" + getUrlFileName(zipUrl).replace(".zip", ""));
        if (themeFolder.isDirectory()) {
          themeFolder.delete();
        }
        // Output stream to write file
        output = new FileOutputStream(zipFile);

        byte data[] = new byte[1024];

        long total = 0;

        while (true) {
          try {
            // A read error, such as a dropped connection, ends the download through the outer
            // catch. The loop otherwise stops when the stream reports end of data.
            if ((count = input.read(data)) == -1) break;
          } catch (IOException e) {
            e.printStackTrace();
            throw e;
          }
          total += count;

          // writing data to file
          try {
            // The percentage uses the Size string from the JSON as the total byte count. With Size
            // "2000000" and 500000 bytes read, this reports 25. A Size that is not a number, or is
            // zero, throws, and the outer catch ends the download as failed.
            publishProgress("" + (int) ((total * 100) / Long.parseLong(totalSize)));
            output.write(data, 0, count);
          } catch (IOException e) {
            e.printStackTrace();
            throw e;
          }
        }

        // Closing here follows a complete download; a close error is only logged and the zip is
        // kept.
        try {
          // flushing output
          output.flush();
          // closing streams
          output.close();
          input.close();
        } catch (IOException e) {
          e.printStackTrace();
        }
      } catch (Exception e) {
        // A failed download releases its streams and leaves no zip, so onPostExecute extracts
        // nothing and the row still offers the download.
        try {
          if (output != null) output.close();
          if (input != null) input.close();
        } catch (IOException closeError) {
        }
        if (zipFile != null) zipFile.delete();
      }
      return null;
    }

    /**
     * Puts the latest percent from doInBackground into the dialog text, such as "Downloading Theme
     * : 25%".
     */
    @Override public void onProgressUpdate(String... progress) {
      try {
        progress[0].equals("apply..99");
      } catch (Exception e) {
      }
      downloadMessage.setText("Downloading Theme : " + progress[0] + "%");
    }

    /**
     * After extraction, or its failure, the adapter is notified so rows re-check their thumb.png,
     * and the dialog is closed if it is still showing.
     */
    @Override public void onPostExecute(String result) {

      try {
        // Extraction runs on the UI thread after the download. Because unzip deletes the archive,
        // each download is extracted only once; after a failed download there is no archive, and
        // unzip throws FileNotFoundException.
        unzip(new File(AdSettings.downloadDir + "/" + getUrlFileName(zipUrl)),
            new File(AdSettings.downloadDir
                + "/"
                + getUrlFileName(zipUrl).replace(".zip", "")));
      } catch (IOException e) {
        e.printStackTrace();
      }

      // The grid is refreshed after the unzip, so the row just downloaded finds its thumb.png.
      themeAdapter.notifyDataSetChanged();
      themeGrid.invalidateViews();

      if (downloadDialog.isShowing()) {
        downloadDialog.dismiss();
      }
    }
  }
}

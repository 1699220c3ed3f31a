/*
 * Shows a two-column grid of video templates fetched as JSON from HomeActivity.currentFilePath,
 * plus a native ad or banner in ad_view_container. onCreate prepares folders and the no-data
 * animation, then starts ApplicationsLoadTask, which downloads the catalogue off the main thread,
 * shuffles it and turns up to ten entries into VideoItems. onPostExecute calls setupRecyclerView
 * only if any item was built. VideoListAdapter binds each item to a thumbnail whose click goes
 * through VideoItemClickListener, and a null entry in videoItems stands for a full-width loader
 * row added when scrolling nears the end. Both back navigation and item opening may wait for an
 * interstitial's dismiss callback before the next activity starts.
 */
package com.privanex.videos.act;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieComposition;
import com.airbnb.lottie.LottieOnCompositionLoadedListener;
import com.airbnb.lottie.RenderMode;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.VideoController;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.nativead.MediaView;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.bramerel.video.act.HomeActivity;
import com.safedk.android.utils.Logger;
import com.renvifen.anniversaryvideomaker.photoslideshow.InitLoaders;
import com.renvifen.anniversaryvideomaker.photoslideshow.R;

import banner.BannerAdLoader;

import ads.AdManager;
import ads.AdSettings;
import ads.AdUnitIds;
import ads.InterstitialCallback;

import storage.FileStorage;

import app.ads.AdBodyBinder;
import app.ads.AdCallToActionBinder;
import app.ads.AdLoaderHelper;
import app.ads.AdvertiserBinder;
import app.ads.AdvertiserTextBinder;
import app.ads.MediaContentBinder;
import app.ads.GridSpacingDecoration;
import app.ads.HeadlineBinder;
import app.ads.IconBinder;
import app.ads.NativeAdBinder;
import app.ads.NoInternetToast;
import app.ads.PaginationListener;
import app.ads.PrimaryAdViewBinder;
import app.ads.PriceViewBinder;
import app.ads.SecondaryAdViewBinder;
import app.ads.StarRatingBinder;
import app.ads.StoreViewBinder;
import app.ads.VideoItem;
import app.ads.VideoListVideoEndCallback;

import app.media.SharedState;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VideoListActivity extends Activity {


    /**
     * Set in onCreate and read by the composition listener and setupRecyclerView; being static,
     * they refer to the views of the most recently created instance.
     */
    public static TextView noMessageText;
    public static LottieAnimationView noDataAnimation;

    /**
     * Null until setupRecyclerView runs after a successful load; the span lookup and the scroll
     * listener read it.
     */
    public VideoListAdapter adapter;


    /**
     * Starts at 6, but doInBackground replaces it with the catalogue length capped at 10 before
     * building items, so it bounds how many VideoItems are created.
     */
    public int displayCount = 6;

    /**
     * The "Applications" array from the last download, shuffled in place.
     */
    public JSONArray applications = null;

    /**
     * Grid model: each non-null entry is one template, and a null entry is the loader row, view
     * type 1.
     */
    public List<VideoItem> videoItems = new ArrayList<>();

    /**
     * Absolute path of the cache folder, set in onCreate and copied into the adapter on every
     * bind.
     */
    public static String videoDirectory;



    public ImageView backButton;
    public RecyclerView recyclerView;
    /**
     * Display width in pixels, used in onBindViewHolder to size each thumbnail cell.
     */
    public int screenWidth;

    /**
     * Shared InitLoaders instance whose template fields VideoItemClickListener fills before
     * opening ShowVideoActivity.
     */
    public InitLoaders loaders;

    public Boolean hasMorePages = true;

    // Currently shown native ad, destroyed in onDestroy
    public NativeAd nativeAd;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.export_video_compat);
        loaders = InitLoaders.instance;

        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        screenWidth = displayMetrics.widthPixels;

        RelativeLayout relativeLayout = findViewById(R.id.preview_no_data);
        noDataAnimation = findViewById(R.id.lottie_data_no);
        noMessageText = findViewById(R.id.no_message_txt);

        noDataAnimation.enableMergePathsForKitKatAndAbove(true);
        noDataAnimation.setAnimation(R.raw.anim_no_data);
        noDataAnimation.addLottieOnCompositionLoadedListener(new LottieOnCompositionLoadedListener() {
            @Override
            public void onCompositionLoaded(LottieComposition composition) {
                noDataAnimation.setRenderMode(RenderMode.SOFTWARE);
            }
        });
        // The animation keeps looping until setupRecyclerView hides it, so it stays on screen
        // whenever no items load.
        noDataAnimation.loop(true);
        noDataAnimation.playAnimation();

        try {
            // The offline message shows only when no network is found at start-up; an exception
            // leaves its visibility as the layout set it.
            if (InitLoaders.isNetworkAvailable(getApplicationContext())) {
                noMessageText.setVisibility(View.GONE);
            } else {
                noMessageText.setVisibility(View.VISIBLE);
            }
        } catch (Exception ignored) {
        }


        backButton=findViewById(R.id.img_back_preview);

        final TextView title = findViewById(R.id.preview_name);
        StringBuilder titleBuilder = new StringBuilder();
        titleBuilder.append(HomeActivity.currentTitle);
        title.setText(titleBuilder.toString());

        // The root and cache folders are created when absent, before videoDirectory is published
        // for the adapter.
        File createDir = new File(FileStorage.getRootDir(this));

        if (!createDir.exists()) {
            createDir.mkdirs();
        }
        videoDirectory = FileStorage.getCacheDirectory(this).getAbsolutePath();
        File file = new File(videoDirectory);
        if (!file.exists()) {
            file.mkdirs();
        }
        // The catalogue address is whatever HomeActivity last stored; when offline only a toast is
        // posted and the grid is never built.
        String url = HomeActivity.currentFilePath;
        try {
            if (InitLoaders.isNetworkAvailable(getApplicationContext())) {
                StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().permitAll().build());
                ApplicationsLoadTask applicationsLoadTask = new ApplicationsLoadTask(url);
                applicationsLoadTask.execute(new String[0]);
            } else {
                runOnUiThread(new NoInternetToast(this));
            }
        } catch (Exception ignored) {
        }

        try {
            FrameLayout adContainer = findViewById(R.id.ad_view_container);

            // With network, a native ad loads when AdSettings enables it, otherwise a banner;
            // without network the container's layout height is set to 0 so it takes no space.
            if (InitLoaders.isNetworkAvailable(getApplicationContext())) {
                if (AdSettings.isAdEnabled(this)) {
                    // Initialization starts with an empty completion listener, and loadNativeAd is
                    // called right away without waiting for it.
                    com.google.android.gms.ads.MobileAds.initialize(this, new com.google.android.gms.ads.initialization.OnInitializationCompleteListener() {
                        @Override
                        public void onInitializationComplete(com.google.android.gms.ads.initialization.InitializationStatus initializationStatus) {
                        }
                    });
                    loadNativeAd(adContainer);
                } else {
                    BannerAdLoader.load(this, adContainer);
                }
            } else {
                FrameLayout container = findViewById(R.id.ad_view_container);
                android.view.ViewGroup.LayoutParams layoutParams = container.getLayoutParams();
                layoutParams.height = 0;

            }

            // The back button listener is set inside the same try, so if anything earlier in this
            // block throws, the button gets no listener.
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });

        } catch (Exception ignored) {
        }
    }

    /**
     * Builds the grid once items exist: a GridLayoutManager with two spans, spacing, then the
     * adapter. Any exception is swallowed and leaves the grid unbuilt.
     */
    public void setupRecyclerView(){
        try {

            recyclerView = findViewById(R.id.gv_preview);

            final GridLayoutManager layoutManager = new GridLayoutManager(getApplicationContext() , 2 , RecyclerView.VERTICAL , false);

            layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int pos) {

                    // Types 0 and 2 fill one of the two columns, and any other type, such as the
                    // loader row (1), spans the full width. For videoItems [a, b, null], positions
                    // 0 and 1 share a row and position 2 takes a row alone.
                    switch (adapter.getItemViewType(pos)){
                        case 0:
                        case 2:
                            return 1;
                        default:
                            return 2;
                    }
                }
            });

            int spacingInPixels = (int) getResources().getDimension(R.dimen._10sdp);
            recyclerView.addItemDecoration(new GridSpacingDecoration(2, spacingInPixels, true));

            // The layout manager must be attached before new VideoListAdapter(), because that
            // constructor reads it back from recyclerView for its scroll listener.
            recyclerView.setLayoutManager(layoutManager);
            adapter = new VideoListAdapter();
            recyclerView.setAdapter(adapter);

            noDataAnimation.setVisibility(View.GONE);

            // Set only after the adapter exists; until then the scroll check finds no listener and
            // adds no loader row.
            adapter.loadMoreListener = new ActivityPagingListener();
        }
        catch (Exception e){

        }
    }

    /**
     * Loads the next page of the catalogue into the grid, a second after the loader row appeared.
     */
    public class ActivityPagingListener implements PaginationListener {
        public final VideoListActivity activity = VideoListActivity.this;

        @Override
        public void onLoadMore() {
            // MoreVideosLoader receives this listener, whose activity field reaches the outer
            // activity. It runs 1000 ms later on the looper of the thread calling onLoadMore,
            // which is the main thread when called from onScrolled.
            new Handler().postDelayed(new MoreVideosLoader(this), 1000);
        }
    }

    /**
     * Downloads the catalogue on a background thread and fills videoItems. The String result is
     * always null, and onPostExecute relies only on the side effects.
     */
    public class ApplicationsLoadTask extends AsyncTask<String, String, String> {
        public String url;

        @Override
        public void onPreExecute() {
        }

        public ApplicationsLoadTask(String url) {
            this.url = url;
        }

        public String doInBackground(String... params) {
            try {
                String address = this.url;
                StringBuilder response = new StringBuilder();
                HttpURLConnection connection = null;
                try {
                    // The body is read line by line and joined with no separators. An Exception
                    // while connecting or reading is printed, and whatever was read up to that
                    // point is kept.
                    connection = (HttpURLConnection) new URL("" + address).openConnection();
                    BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(new BufferedInputStream(connection.getInputStream())));
                    while (true) {
                        String readLine = bufferedReader.readLine();
                        if (readLine == null) {
                            break;
                        }
                        response.append(readLine);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } catch (Throwable th) {
                    // A Throwable other than an Exception disconnects first and then rethrows.
                    if (connection != null) connection.disconnect();
                    throw th;
                }
                // This line runs after an ordinary Exception as well; a failed URL or
                // openConnection leaves connection null, and an empty body follows.
                if (connection != null) connection.disconnect();
                // The raw body and parsed object go into SharedState statics. If parsing fails,
                // cachedJson is cleared, so no catalogue loaded earlier is shown in its place.
                SharedState.lastCatalogueText = response.toString();
                try {
                    SharedState.cachedJson = new JSONObject(SharedState.lastCatalogueText);
                } catch (JSONException ignored) {
                    SharedState.cachedJson = null;
                }
                if (SharedState.cachedJson != null) {
                    // getJSONArray throws JSONException when "Applications" is missing; the outer
                    // catch then returns null, and onPostExecute builds no grid.
                    applications = SharedState.cachedJson.getJSONArray("Applications");
                    // shuffled is the same JSONArray object as applications, so the swaps reorder
                    // it in place. This is a Fisher–Yates shuffle: for length 3, i=2 swaps
                    // position 2 with a random index from 0 to 2, i=1 swaps position 1 with 0 or
                    // 1, and i=0 swaps with itself.
                    JSONArray shuffled = applications;
                    Random random = new Random();
                    for (int i = shuffled.length() - 1; i >= 0; i--) {
                        int randomPosition = random.nextInt(i + 1);
                        Object temp = shuffled.get(randomPosition);
                        shuffled.put(randomPosition, shuffled.get(i));
                        shuffled.put(i, temp);
                    }
                    applications = shuffled;
                    // At most ten entries are shown: 25 entries give displayCount 10, 4 entries
                    // give 4, and an empty array gives 0 and builds no items.
                    if (applications.length() >= 10) {
                        displayCount = 10;
                    } else {
                        displayCount = applications.length();
                    }
                    int index = 0;
                    while (index < displayCount) {
                        // Each required key makes getString throw JSONException when it is absent.
                        // Items added before the failing entry stay in videoItems and are still
                        // shown.
                        JSONObject object = applications.getJSONObject(index);
                        VideoItem videoItem = new VideoItem();
                        videoItem.imageUrl = object.getString("Show_Image");
                        // The value is discarded, but getString still throws when "Filter_Name" is
                        // absent, which ends the loop like any other missing key.
                        object.getString("Filter_Name");
                        videoItem.videoLink = object.getString("VideoLink");
                        videoItem.size = object.getString("Size");
                        videoItem.filterZip = object.getString("Filter_Zip");
                        videoItem.photoNumber = object.getString("PhotoNumber");
                        videoItem.song = object.getString("Song");
                        videoItem.artist = object.getString("Artist");
                        videoItem.album = object.getString("Album");
                        videoItem.creditBy = object.getString("Creditby");
                        videoItem.uploadBy = object.getString("Uploadby");
                        videoItem.description = object.getString("Description");
                        videoItems.add(videoItem);
                        index++;
                    }
                    return null;
                }
                return null;
            } catch (JSONException e) {
                e.printStackTrace();
                return null;
            }
        }

        public void onPostExecute(String result) {
            try {
                // Nothing loaded: no grid, and the no-data animation stays.
                if (!videoItems.isEmpty()) setupRecyclerView();
            }
            catch (Exception e){

            }
        }
    }

    /**
     * Requests one native ad for frameLayout. On success it replaces the container's contents with
     * a bound NativeAdView; on failure it falls back to BannerAdLoader.
     */
    public final void loadNativeAd(FrameLayout frameLayout) {
        AdLoader.Builder builder = new AdLoader.Builder(this, AdUnitIds.getNativeAdId(this));
        builder.forNativeAd(new NativeAd.OnNativeAdLoadedListener() {
            @Override
            public void onNativeAdLoaded(NativeAd nativeAd) {
                // An ad that arrives while the activity is going away is destroyed at once and
                // never shown.
                if (isDestroyed() || isFinishing() || isChangingConfigurations()) {
                    nativeAd.destroy();
                    return;
                }

                // Only one native ad is held: the previous one is destroyed before the new one
                // takes the field, and onDestroy destroys the last.
                if (VideoListActivity.this.nativeAd != null) {
                    VideoListActivity.this.nativeAd.destroy();
                }
                VideoListActivity.this.nativeAd = nativeAd;

                LayoutInflater inflater = getLayoutInflater();
                NativeAdView adView = (NativeAdView) inflater.inflate(R.layout.ad_unified_banner_120dp, null);
                PrimaryAdViewBinder.bindPrimaryViews(adView, (MediaView) adView.findViewById(R.id.ad_media),
                        R.id.ad_headline, R.id.ad_body, R.id.ad_call_to_action);
                SecondaryAdViewBinder.bindSecondaryViews(adView, R.id.ad_app_icon, R.id.ad_price, R.id.ad_stars, R.id.ad_store);

                // The body view is hidden when the MediaContentBinder call returns null; otherwise
                // it shows the ad's body text.
                if (MediaContentBinder.bindMediaContent(nativeAd, HeadlineBinder.bindHeadline(nativeAd,
                        (TextView) AdvertiserBinder.bindAdvertiserView(adView, R.id.ad_advertiser), adView)) == null) {
                    adView.getBodyView().setVisibility(View.INVISIBLE);
                } else {
                    ((TextView) AdBodyBinder.bindBody(adView, 0)).setText(nativeAd.getBody());
                }

                // Missing optional assets are hidden. INVISIBLE keeps their layout space, while
                // the icon uses GONE and collapses.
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

                // Only ads with video content get lifecycle callbacks, built around this activity.
                VideoController videoController = NativeAdBinder.bindNativeAd(adView, nativeAd);
                if (videoController.hasVideoContent()) {
                    videoController.setVideoLifecycleCallbacks(new VideoListVideoEndCallback(VideoListActivity.this));
                }

                // The container is cleared first, so the new ad view replaces whatever it held.
                frameLayout.removeAllViews();
                frameLayout.addView(adView);
            }
        });

        // Video ads start muted.
        VideoOptions videoOptions = new VideoOptions.Builder()
                .setStartMuted(true)
                .build();
        builder.withNativeAdOptions(new NativeAdOptions.Builder().setVideoOptions(videoOptions).build());

        AdLoader adLoader = builder.withAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                // On failure the container is looked up by id again instead of using frameLayout;
                // from onCreate both refer to ad_view_container.
                FrameLayout adContainer = findViewById(R.id.ad_view_container);
                BannerAdLoader.load(VideoListActivity.this, adContainer);
            }
        }).build();
        AdLoaderHelper.loadAdRequest(adLoader);
    }

    /**
     * Returns to HomeActivity: CLEAR_TOP removes activities above an existing HomeActivity in the
     * task. The method then finishes this activity and plays the exit transition. Exceptions are
     * swallowed, so a failure leaves the user on this screen.
     */
    @Override
    public void onBackPressed() {
        try {
            if (AdManager.handleInterstitialClick()) {
                // When an interstitial is shown, the navigation home is deferred to its dismiss
                // callback.
                AdManager.pendingCallback = new InterstitialCallback(0) {
                    @Override
                    public void onDismissed() {
                        Intent intent = new Intent(VideoListActivity.this, HomeActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivityWithLogging(VideoListActivity.this, intent);
                        finish();
                        overridePendingTransition(R.anim.animation_start2, R.anim.animation_exit2);
                    }
                };
            } else {
                Intent intent = new Intent(this, HomeActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivityWithLogging(this, intent);
                finish();
                overridePendingTransition(R.anim.animation_start2, R.anim.animation_exit2);
            }
        } catch (Exception e) {
        }
    }


    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        // The held native ad is released before the superclass teardown.
        if (nativeAd != null) {
            nativeAd.destroy();
        }
        super.onDestroy();
    }


    /**
     * Backs the grid with videoItems. A scroll listener attached in the constructor appends a null
     * loader entry and calls loadMoreListener when the end of the list comes near.
     */
    public class VideoListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        // Outer activity, used by VideoItemClickListener
        final VideoListActivity activity = VideoListActivity.this;

        /**
         * Distance from the end that triggers loading: with 10 items, a last visible index of 5
         * gives 10 <= 5 + 5.
         */
        public int visibleThreshold = 5;

        /**
         * Both are refreshed on every scroll event before the threshold check.
         */
        public int lastVisibleItem, totalItemCount;
        /**
         * Set once a load is triggered, and no further trigger happens while it is true.
         */
        public boolean isLoading;
        public PaginationListener loadMoreListener;

        public int getItemCount() {

            // The null check guards only the list reference; null entries still count as
            // positions, shown as loader rows.
            return videoItems == null ? 0 : videoItems.size();
        }

        public int getItemViewType(int position) {
            // A null entry is the loader row (type 1), and every item is type 0.
            return videoItems.get(position) == null ? 1 : 0;
        }



        /**
         * Inflates category_item for type 0 and loader_item for type 1.
         */
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            if (viewType == 0) {
                View itemView = LayoutInflater.from(VideoListActivity.this).inflate(R.layout.category_item, parent, false);
                return new VideoItemViewHolder(itemView);
            } else if (viewType == 1) {
                View itemView = LayoutInflater.from(VideoListActivity.this).inflate(R.layout.loader_item, parent, false);
                return new LoaderViewHolder(itemView);
            }

            return null;
        }

        public String videoDirectory;


        public VideoListAdapter() {
            // recyclerView must already hold a LinearLayoutManager when this runs, and
            // GridLayoutManager is one.
            final LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @SuppressLint("WrongConstant")
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    totalItemCount = linearLayoutManager.getItemCount();
                    lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();
                    // Near the end of the list: show a loading row and drop it again after a second
                    if (!isLoading && totalItemCount <= lastVisibleItem + visibleThreshold){
                        if(loadMoreListener!=null) {
                            // The null entry is appended and announced with notifyItemInserted
                            // before onLoadMore runs, so the loader row appears at the last
                            // position first.
                            videoItems.add(null);
                            // adapter here is the activity's field, assigned by setupRecyclerView
                            // once this constructor returns and so set before any scroll event
                            // arrives.
                            adapter.notifyItemInserted(videoItems.size() - 1);

                            loadMoreListener.onLoadMore();

                        }
                        isLoading = true;
                    }
                }
            });
        }

        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

            if (holder instanceof VideoItemViewHolder) {

                final VideoItem currentItem = videoItems.get(position);
                final VideoItemViewHolder itemHolder = (VideoItemViewHolder) holder;

                // The folder onCreate made; openVideoPreview later hands this field on as
                // InitLoaders.templateDownloadDir.
                videoDirectory = VideoListActivity.videoDirectory;
                // The folder is created again if it was removed after onCreate.
                File videoDirectoryPath = new File(videoDirectory);
                if (!videoDirectoryPath.exists()) {
                    videoDirectoryPath.mkdirs();
                }


                int actualWidth = (int) getResources().getDimension(R.dimen._145sdp);
                int actualHeight = (int) getResources().getDimension(R.dimen._263sdp);

                // Each cell is screenWidth / 2.3 wide, truncated, and keeps the aspect ratio of
                // the two dimens. For a 1080 px screen the width is 469, and if the dimens
                // resolved to 145 and 263 px, the height is 469 * 263 / 145 = 850 after integer
                // division.
                Double ratio = screenWidth / 2.3;

                int newWidth = ratio.intValue();
                int newHeight = (actualHeight * newWidth) / actualWidth;

                // The sizes are written into progressContainer's existing layout params, not the
                // thumbnail's.
                itemHolder.progressContainer.getLayoutParams().width = newWidth;

                itemHolder.progressContainer.getLayoutParams().height = newHeight;


                // Both callbacks return false, so Glide still places the drawable into the
                // thumbnail itself. The spinner is hidden on success and stays visible on failure.
                Glide.with(VideoListActivity.this).setDefaultRequestOptions(new RequestOptions()).load(currentItem.imageUrl).listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onResourceReady(Drawable drawable, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        itemHolder.loadingBar.setVisibility(View.GONE);
                        return false;
                    }

                    @Override
                    public boolean onLoadFailed(@Nullable GlideException glideException, Object model, Target<Drawable> target, boolean isFirstResource) {
                        itemHolder.loadingBar.setVisibility(View.VISIBLE);
                        return false;
                    }
                }).into(itemHolder.thumbnail);

                // A new listener is made on every bind, so a click opens the item now bound at
                // this position.
                itemHolder.thumbnail.setOnClickListener(new VideoItemClickListener(this, currentItem));
            } else if (holder instanceof LoaderViewHolder) {
                ((LoaderViewHolder) holder).progressBar.setIndeterminate(true);
            }
        }
    }

    /**
     * Holds the thumbnail, its spinner and the container that onBindViewHolder resizes.
     */
    public static class VideoItemViewHolder extends RecyclerView.ViewHolder {
        public ProgressBar loadingBar;
        public ImageView thumbnail;
        public RelativeLayout progressContainer;

        public VideoItemViewHolder(View itemView) {
            super(itemView);
            thumbnail = itemView.findViewById(R.id.itemImg8);
            loadingBar = itemView.findViewById(R.id.progressbar2);
            progressContainer = itemView.findViewById(R.id.relative_progress);
        }
    }

    public static class LoaderViewHolder extends RecyclerView.ViewHolder {
        public ProgressBar progressBar;

        public LoaderViewHolder(View view) {
            super(view);
            progressBar = view.findViewById(R.id.progress_bar1);
        }
    }

    /**
     * Logs a fixed message through Logger before each start, and a null intent is logged but
     * starts nothing. onBackPressed and VideoItemClickListener both start activities through this
     * helper.
     */
    public static void startActivityWithLogging(Activity receiver, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) {
            return;
        }
        receiver.startActivity(intent);
    }
}

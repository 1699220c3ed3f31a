/*
 * Runs the slideshow preview screen: a tick loop in PlaybackController walks position through the
 * frame paths that My1Service adds to the shared InitLoaders state. Each frame, and an overlay
 * image when one is enabled, is loaded with Glide while a looping MediaPlayer plays the song. The
 * seek bar counts frames: its maximum is (images − 1) × My1Service.FRAMES, and its secondary
 * progress is the number of frames rendered so far, so playback never passes what exists. The
 * buttons, the duration sheet, the theme list and the draggable photo strip change the shared
 * state and then start My1Service again with the current theme name. Results from the song, album
 * and re-edit screens come back through onActivityResult under request codes 101, 102 and 103.
 */
package com.bramerel.video.act;

import ads.splash.DismissClickListener;
import helpers.ThemeFileThread;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import ads.AdManager;
import ads.InterstitialCallback;
import app.adapters.ItemClickCallback;
import app.adapters.SelectedImagesAdapter;
import app.adapters.ThemeOptionAdapter;
import storage.FileStorage;
import media.AudioSource;
import media.GalleryItem;
import app.ads.RecyclerUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.transition.Transition;
import com.bumptech.glide.signature.MediaStoreSignature;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.bramerel.video.service.My1Service;
import com.bramerel.video.store.Theme;
import com.renvifen.anniversaryvideomaker.photoslideshow.InitLoaders;
import com.renvifen.anniversaryvideomaker.photoslideshow.R;

import com.bumptech.glide.request.target.SimpleTarget;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

/**
 * Listens to its own buttons and to the seek bar. The fields are public, and the nested listeners,
 * adapters and threads read and write them through VideoActivity.this.
 */
public class VideoActivity extends AppCompatActivity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {
    public Toolbar toolbar;
    public BottomSheetBehavior<View> sheetBehavior;
    /**
     * ThemeApplyTask reads themes.get(themeIndex) as the theme to switch to, so the index must be
     * valid for themes.
     */
    public int themeIndex;
    /**
     * Filled with every Theme constant by the ThemeAdapter constructor, so it stays null until
     * onCreate builds that adapter.
     */
    public ArrayList<Theme> themes;
    public ImageView frameView, overlayView;
    public InitLoaders appState;
    public ThemeAdapter themeAdapter;
    public ProgressDialog loadingDialog;
    /**
     * Index of the next frame to show, and also the seek bar progress. It counts frames, not
     * seconds: position / FRAMES × speed gives the elapsed seconds.
     */
    public int position = 0;
    /**
     * Index of the next overlay image. It wraps to 0 when it reaches overlayPaths.size().
     */
    public int overlayIndex = 0;
    public RecyclerView photoStrip, designGrid, onlineGrid;
    /**
     * True while the user drags the seek bar. updatePlayback then leaves the progress alone, and
     * onProgressChanged clamps the drag and seeks the music.
     */
    public boolean seeking = false;
    public LinearLayout buttonBar;
    public MediaPlayer player;
    public RecyclerView durationGrid;
    public SeekBar seekBar;
    public TextView totalTimeText, currentTimeText;
    /**
     * Copy of images taken just before the album screen opens. On result 102 it is compared with
     * appState.images to tell whether the selection changed.
     */
    public ArrayList<GalleryItem> previousImages = new ArrayList<>();
    /**
     * Built only in onRestart from the chosen theme folder, and read only while overlayEnabled is
     * true.
     */
    public List<String> overlayPaths;
    /**
     * glideManager loads rendered frames and glideUriManager loads overlay files. Both are rebuilt
     * after a failed tick and after a theme change.
     */
    public RequestManager glideManager;
    public RequestManager glideUriManager;
    public SelectedImagesAdapter imageAdapter;
    public ArrayList<GalleryItem> images;
    public LayoutInflater inflater;
    /**
     * Turned on in onRestart once overlayPaths holds the imported images. OverlayTarget also
     * checks it before showing a bitmap.
     */
    public Boolean overlayEnabled = Boolean.FALSE;
    public ThemeOptionAdapter onlineAdapter;
    /**
     * Seconds per photo offered in the duration sheet, one row for each entry, seven in all.
     */
    public Float[] speedOptions = new Float[]{1f, 1.5f, 2f, 2.5f, 3f, 3.5f, 4f};
    public View playerControls;
    /**
     * Built during construction on the UI thread, so the ticks posted to it also run on the UI
     * thread.
     */
    public Handler handler = new Handler();
    /**
     * Seconds each photo is shown. It also sets the tick delay, speed × 50 ms, so 2.0 gives a tick
     * every 100 ms.
     */
    public float speed = 2.0f;
    /**
     * Static, so it outlives the instance that built it; each onCreate replaces it. It is never
     * shown here, only dismissed when showing, and exportVideo refuses to leave while it shows.
     */
    public static ProgressDialog busyDialog;
    /**
     * Lets the user reorder the photo strip by dragging. Each move reorders the adapter, and the
     * drop starts rendering again.
     */
    public ItemTouchHelper.Callback touchCallback = new ItemTouchHelper.Callback() {
        @Override
        public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        }

        public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            // Items can be dragged in all four directions; swiping is not enabled.
            return ItemTouchHelper.Callback.makeFlag(ItemTouchHelper.ACTION_STATE_DRAG, ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.START | ItemTouchHelper.END);
        }

        public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
            // Returning true lets ItemTouchHelper go on to onMoved, where the list is actually
            // reordered.
            return true;
        }

        // The adapter moves the item by the holders' current adapter positions, while from and to
        // give the indexes used for firstChangedIndex.
        public void onMoved(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, int from, RecyclerView.ViewHolder target, int to, int x, int y) {

            VideoActivity.this.imageAdapter.moveItem(viewHolder.getAdapterPosition(), target.getAdapterPosition());
            // The lowest index touched by a drag is kept in firstChangedIndex, so it only ever shrinks;
            // moving item 4 to slot 1 sets it to at most 1.
            VideoActivity.this.appState.firstChangedIndex = Math.min(VideoActivity.this.appState.firstChangedIndex, Math.min(from, to));
        }

        @Override
        public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        }

        @Override
        public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            super.clearView(recyclerView, viewHolder);
            // The drag is over: the frames of the moved photos are made again.
            VideoActivity.this.renderAgain();
        }
    };

    /**
     * The single controller for this screen. Its paused flag also tells onClick whether a tap on
     * the player resumes or pauses.
     */
    public PlaybackController playback = new PlaybackController();

    /**
     * Drives the preview with a self-reposting tick. While paused is true run() stops reposting;
     * while it is false each tick schedules the next one.
     */
    public class PlaybackController implements Runnable {
        /**
         * Read by run() before it reposts, and by onClick to choose between play and pause.
         */
        public boolean paused;

        public PlaybackController() {
            paused = false;
        }

        /**
         * One tick shows one frame through updatePlayback. At speed 2.0 the next tick comes
         * Math.round(2.0 × 50) = 100 ms later; at 3.5 it is 175 ms.
         */
        public void run() {
            VideoActivity.this.updatePlayback();
            if (!this.paused) {
                VideoActivity.this.handler.postDelayed(this, Math.round(VideoActivity.this.speed * 50.0f));
            }
        }

        public void pause() {
            // Setting paused first stops the tick loop at its next run, before the controls fade
            // in.
            this.paused = true;
            if (VideoActivity.this.player != null && VideoActivity.this.player.isPlaying()) {
                VideoActivity.this.player.pause();
            }
            // Fill-after keeps the controls fully opaque once the 500 ms fade ends. FadeInListener
            // makes them visible as the fade starts.
            AlphaAnimation fadeIn = new AlphaAnimation(0.0f, 1.0f);
            fadeIn.setDuration(500);
            fadeIn.setFillAfter(true);
            VideoActivity.this.playerControls.startAnimation(fadeIn);
            fadeIn.setAnimationListener(new FadeInListener());
        }

        public void play() {
            this.paused = false;
            if (VideoActivity.this.player != null && !VideoActivity.this.player.isPlaying()) {
                VideoActivity.this.player.start();
            }
            // A tick still pending is dropped first, so only one run of this loop is ever pending.
            VideoActivity.this.handler.removeCallbacks(this);
            VideoActivity.this.handler.postDelayed(this, Math.round(VideoActivity.this.speed * 50.0f));
            // FadeOutListener hides the controls with INVISIBLE when the fade ends, so they keep
            // their place in the layout.
            AlphaAnimation fadeOut = new AlphaAnimation(1.0f, 0.0f);
            fadeOut.setDuration(500);
            fadeOut.setFillAfter(true);
            fadeOut.setAnimationListener(new FadeOutListener());
            VideoActivity.this.playerControls.startAnimation(fadeOut);
            // When the button bar was hidden, showing it again marks the cache as stale and, if the
            // service is already running, sends it the current theme again.
            if (VideoActivity.this.buttonBar.getVisibility() != View.VISIBLE) {
                VideoActivity.this.buttonBar.setVisibility(View.VISIBLE);
                VideoActivity.this.appState.isCacheValid = false;
                if (My1Service.running) {
                    Intent intent = new Intent(VideoActivity.this.getApplicationContext(), My1Service.class);
                    intent.putExtra("selected_theme", VideoActivity.this.appState.getCurrentTheme());
                    VideoActivity.this.startService(intent);
                }
            }
            // Starting playback also closes the duration sheet if it is open.
            if (VideoActivity.this.sheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED)
                VideoActivity.this.sheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
        }

        /**
         * Rewinds to the first frame and rebuilds the player from the current audio source. The
         * preview is paused first so no tick runs while position is reset.
         */
        public void restart() throws IOException {
            pause();
            VideoActivity.this.position = 0;
            VideoActivity.this.overlayIndex = 0;
            if (VideoActivity.this.player != null) {
                // The stopped player is not released here. preparePlayer resets and releases it
                // before it builds a new one, but only when appState.song is set.
                VideoActivity.this.player.stop();
            }
            VideoActivity.this.preparePlayer();
            // The bar goes back to 0 because position was just reset. restart leaves the preview
            // paused, and only a later play() starts it again.
            VideoActivity.this.seekBar.setProgress(VideoActivity.this.position);
        }
    }


    /**
     * Sets up the shared state and starts My1Service before the layout exists, then wires the
     * views and adapters, starts playback and prepares the busy dialog.
     */
    public void onCreate(Bundle savedInstanceState) {
        appState = InitLoaders.instance;
        // The theme saved under "current_theme" is the one in use, also after a new launch.
        appState.theme = Theme.valueOf(appState.getCurrentTheme());
        // Frames from an earlier session are dropped. The secondary progress then starts at 0, and
        // the preview waits until the service writes new frames.
        appState.framePaths.clear();
        InitLoaders.stopRendering = false;
        Intent intent = new Intent(getApplicationContext(), My1Service.class);
        intent.putExtra("selected_theme", appState.getCurrentTheme());
        startService(intent);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.video_compat);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // With this false, the branch further down starts AudioCopyThread, which plays the theme's
        // own music.
        this.appState.isSongAttached = false;
        this.toolbar = findViewById(R.id.app_name1);
        setSupportActionBar(this.toolbar);
        // On a fresh start the title is fixed. After recreation it comes back from
        // "actionBarTitle", which onSaveInstanceState writes.
        if (savedInstanceState == null) {
            String title = "Anniversary Video Maker";
            if (getSupportActionBar() != null) {
                getSupportActionBar().setTitle(title);
            }
        } else {
            String title = (String) savedInstanceState.getCharSequence("actionBarTitle");
            if (getSupportActionBar() != null) {
                getSupportActionBar().setTitle(title);
            }
        }


        this.frameView = findViewById(R.id.player_img1);
        this.seekBar = findViewById(R.id.seek_duration);
        this.totalTimeText = findViewById(R.id.txt_duration2);
        this.currentTimeText = findViewById(R.id.txt_duration1);
        this.buttonBar = findViewById(R.id.lin_main_button2);
        this.playerControls = findViewById(R.id.player_btn1);
        this.overlayView = findViewById(R.id.player_img2);
        this.photoStrip = findViewById(R.id.gv_theme1);
        this.designGrid = findViewById(R.id.gv_design);
        this.onlineGrid = findViewById(R.id.gv_online);
        this.durationGrid = findViewById(R.id.duration_gv);
        getSupportActionBar().setHomeButtonEnabled(true);
        // The preview speed starts from the shared seconds-per-image value, which also chooses the
        // checked row in the duration sheet.
        this.speed = appState.secondsPerImage;
        this.inflater = LayoutInflater.from(this);
        glideManager = Glide.with(this);
        glideUriManager = Glide.with(this);
        appState = InitLoaders.instance;
        images = appState.images;
        // images must hold at least one photo, because get(0) below reads the first. With 5 photos
        // the bar runs from 0 to 4 × FRAMES.
        this.seekBar.setMax((this.images.size() - 1) * My1Service.FRAMES);
        // The total is (images − 1) × speed seconds, truncated. For example, 5 photos at 2.0 s
        // give 8 s, shown as 00:08, and 40 photos at 2.0 s give 78 s, shown as 01:18.
        int totalSeconds = (int) ((images.size() - 1) * speed);
        this.totalTimeText.setText(String.format("%02d:%02d", totalSeconds / 60, totalSeconds % 60));
        themeAdapter = new ThemeAdapter(this);

        // The photo strip scrolls sideways. The design and online theme lists are single-row
        // horizontal grids.
        LinearLayoutManager stripLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        this.designGrid.setLayoutManager(new GridLayoutManager(this, 1, LinearLayoutManager.HORIZONTAL, false));
        RecyclerUtils.setDefaultAnimator(this.designGrid);
        this.designGrid.setAdapter(this.themeAdapter);

        this.imageAdapter = new SelectedImagesAdapter(this);
        this.photoStrip.setLayoutManager(stripLayoutManager);
        RecyclerUtils.setDefaultAnimator(this.photoStrip);
        this.photoStrip.setAdapter(imageAdapter);
        // Attaching the helper enables the drag rules of touchCallback on the photo strip.
        new ItemTouchHelper(this.touchCallback).attachToRecyclerView(this.photoStrip);

        // The duration list has a fixed size: one row for each entry of speedOptions.
        this.durationGrid.setHasFixedSize(true);
        this.durationGrid.setLayoutManager(new LinearLayoutManager(this));
        this.durationGrid.setAdapter(new DurationAdapter());

        onlineAdapter = new ThemeOptionAdapter(this);
        this.onlineGrid.setLayoutManager(new GridLayoutManager(this, 1, LinearLayoutManager.HORIZONTAL, false));
        RecyclerUtils.setDefaultAnimator(this.onlineGrid);
        this.onlineGrid.setAdapter(onlineAdapter);
        onlineAdapter.notifyDataSetChanged();


        // The first chosen photo is shown straight away, before any rendered frame exists.
        glideManager.load(appState.images.get(0).path).into(this.frameView);
        if (overlayEnabled) {
            glideUriManager.load(Uri.fromFile(new File(this.overlayPaths.get(0).toString()))).into(this.overlayView);
        }
        this.sheetBehavior = BottomSheetBehavior.from( findViewById(R.id.duration_linear));
        // The callback list is cleared and then set to this single callback, so the sheet reports
        // to VideoSheetCallback only.
        sheetBehavior.setBottomSheetCallback(new VideoSheetCallback(this));

        // AudioCopyThread ends by posting AudioReadyRunnable, which prepares the player and calls
        // play() again. Because play() first removes any pending tick, repeated calls still leave
        // one tick loop.
        if (this.appState.isSongAttached) {
            this.playback.play();
        } else {
            new AudioCopyThread().start();
        }
        this.playback.play();
        findViewById(R.id.btn_add_pic).setOnClickListener(this);
        findViewById(R.id.player_view2).setOnClickListener(this);
        seekBar.setOnSeekBarChangeListener(this);
        findViewById(R.id.btn_add_music).setOnClickListener(this);
        findViewById(R.id.btn_time).setOnClickListener(this);
        findViewById(R.id.btn_back).setOnClickListener(this);
        findViewById(R.id.btn_swap_pic).setOnClickListener(this);

        // Removing a photo from the strip shrinks the seek bar to the new count and starts
        // rendering again.
        imageAdapter.callback = new PhotoRemovedListener();
        try {
            BottomSheetBehavior<View> bottomSheetBehavior = this.sheetBehavior;
            if (bottomSheetBehavior != null) {
                bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
            }
            // The dialog is built and configured here but not shown.
            busyDialog = new ProgressDialog(this, android.R.style.Theme_DeviceDefault_Light_Dialog);
            busyDialog.setMessage("Please wait...");

            busyDialog.setIndeterminate(false);
            busyDialog.setCancelable(false);
        } catch (Exception e) {

        }
    }

    /**
     * Only "Go Back" acts; "Stay Here" just lets the dialog close.
     */
    public final void confirmGoBack() {
        new AlertDialog.Builder(this, android.R.style.Theme_DeviceDefault_Light_Dialog).setMessage("Are you sure go back ?").setPositiveButton("Stay Here", new StayHereListener()).setNegativeButton("Go Back", new GoBackListener()).create().show();
    }

    /**
     * Pausing stops the tick loop and the music. The player is kept, so a later play() can go on
     * from where it was.
     */
    @Override
    public void onPause() {
        super.onPause();
        this.playback.pause();
        if (this.player != null && this.player.isPlaying()) {
            this.player.pause();
        }
    }

    @Override
    public void onDestroy() {
        // The music player, only paused when the screen leaves, is released with the screen.
        if (this.player != null) {
            this.player.release();
            this.player = null;
        }
        super.onDestroy();
    }

    /**
     * The shared options menu is inflated, and its remove entry is taken out for this screen.
     */
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_option3, menu);
        menu.removeItem(R.id.item_menu_remove);
        return super.onCreateOptionsMenu(menu);
    }


    /**
     * When AdManager.handleInterstitialClick() returns true, the export waits until the ad calls
     * onDismissed on pendingCallback; otherwise it runs at once. The music, duration, back and
     * go-back actions follow the same pattern.
     */
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        if (menuItem.getItemId() == R.id.item_menu_save) {
            try {
                if (AdManager.handleInterstitialClick()) {
                    AdManager.pendingCallback = new InterstitialCallback(0) {
                        @Override
                        public void onDismissed() {
                            exportVideo();
                        }
                    };
                } else {
                    exportVideo();
                }
            } catch (Exception e) {

            }
        }
        return super.onOptionsItemSelected(menuItem);
    }

    /**
     * Runs when the screen comes back from another activity. It rebuilds the online theme list
     * and, if an import is pending, builds the overlay list from the chosen theme folder.
     */
    public void onRestart() {
        try {
            if (this.onlineGrid != null) {
                this.onlineGrid = findViewById(R.id.gv_online);
            }
            onlineAdapter = new ThemeOptionAdapter(this);
            this.onlineGrid.setLayoutManager(new GridLayoutManager(this, 1, LinearLayoutManager.HORIZONTAL, false));
            this.onlineGrid.setItemAnimator(new DefaultItemAnimator());
            this.onlineGrid.setAdapter(onlineAdapter);
        } catch (Exception e) {

        }
        try {
            // The flag is cleared first, so a pending import is handled once, even when loading it
            // fails below.
            if (InitLoaders.hasPendingImport) {
                InitLoaders.hasPendingImport = false;
                if (InitLoaders.chosenThemeFolder != null) {
                    // "image" is joined to the folder path with no separator added. The overlay
                    // names d0.png, d1.png and so on are built from the file count, not taken from
                    // the listed names.
                    String framesDir = InitLoaders.chosenThemeFolder + "image";
                    overlayPaths = new ArrayList<>();
                    // For a missing folder listFiles returns null and the loop throws. The catch
                    // below then leaves the overlay as it was.
                    File[] frameFiles = new File(framesDir).listFiles();
                    for (int i = 0; i < frameFiles.length; i++) {
                        overlayPaths.add(framesDir + "/d" + i + ".png");
                    }
                    RequestBuilder<Bitmap> glideRequest = glideUriManager.asBitmap();
                    // The sixth overlay path is loaded once as the first image shown. A folder
                    // with fewer than six files throws here, before overlayEnabled is set.
                    glideRequest = glideRequest.load(Uri.fromFile(new File(overlayPaths.get(5).toString())));
                    // A signature built from the current time gives each request a new cache key.
                    // A file rewritten under the same name is then read again instead of coming
                    // from Glide's cache.
                    glideRequest = glideRequest.signature(new MediaStoreSignature("image/*", System.currentTimeMillis(), 0));
                    glideRequest = glideRequest.diskCacheStrategy(DiskCacheStrategy.DATA);

                    glideRequest.into(new VideoActivity.OverlayTarget());
                    // Overlay cycling starts over from the first image at the next tick.
                    overlayIndex = 0;
                    overlayEnabled = true;
                    appState.selectedFilter = InitLoaders.chosenThemeFolder;
                }
            }
        } catch (Exception e) {

        }
        super.onRestart();
    }

    /**
     * Saves the toolbar title under "actionBarTitle", falling back to the app name when there is
     * no action bar; onCreate reads it back.
     */
    public void onSaveInstanceState( Bundle outState) {
        outState.putCharSequence("actionBarTitle", getSupportActionBar() != null ? (String) getSupportActionBar().getTitle() : getString(R.string.app_name));
        super.onSaveInstanceState(outState);
    }

    /**
     * Both onCreateView overrides only pass the call on to the superclass.
     */
    @Override
    public View onCreateView(String name, Context context,  AttributeSet attrs) {
        return super.onCreateView(name, context, attrs);
    }

    @Override
    public View onCreateView(View parent, String name, Context context,  AttributeSet attrs) {
        return super.onCreateView(parent, name, context, attrs);
    }


    /**
     * Both branches run the same steps; the ad branch only delays them until the interstitial is
     * dismissed.
     */
    public class GoBackListener implements DialogInterface.OnClickListener {
        GoBackListener() {
        }

        public void onClick(DialogInterface dialog, int which) {
            try {
                if (AdManager.handleInterstitialClick()) {
                    AdManager.pendingCallback = new InterstitialCallback(0) {
                        @Override
                        public void onDismissed() {
                            // Before AlbumActivity opens, rendering is told to stop, the
                            // notification with id 1001 is cancelled, the cache is marked valid
                            // and the current photos are saved into previousImages.
                            InitLoaders.backToAlbum = true;
                            AlbumActivity.clearSelection();
                            InitLoaders.stopRendering = true;
                            ((NotificationManager) VideoActivity.this.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(1001);
                            InitLoaders.stopRendering = true;
                            VideoActivity.this.appState.isCacheValid = true;
                            VideoActivity.this.previousImages.clear();
                            VideoActivity.this.previousImages.addAll(VideoActivity.this.images);
                            Intent intent = new Intent(VideoActivity.this, AlbumActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
                            intent.putExtra("extra_from_preview", true);
                            VideoActivity.this.startActivityForResult(intent, 102);
                            // finish() follows at once, so this screen closes and the album screen
                            // takes its place.
                            VideoActivity.this.finish();
                        }
                    };
                } else {
                    InitLoaders.backToAlbum = true;
                    AlbumActivity.clearSelection();
                    InitLoaders.stopRendering = true;
                    ((NotificationManager) VideoActivity.this.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(1001);
                    InitLoaders.stopRendering = true;
                    VideoActivity.this.appState.isCacheValid = true;
                    VideoActivity.this.previousImages.clear();
                    VideoActivity.this.previousImages.addAll(VideoActivity.this.images);
                    Intent intent = new Intent(VideoActivity.this, AlbumActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
                    intent.putExtra("extra_from_preview", true);
                    VideoActivity.this.startActivityForResult(intent, 102);
                    VideoActivity.this.finish();
                }
            } catch (Exception e) {

            }
        }
    }

    /**
     * Does nothing; the dialog closes on its own after the click.
     */
    public class StayHereListener implements DialogInterface.OnClickListener {
        StayHereListener() {
        }

        public void onClick(DialogInterface dialog, int which) {
        }
    }


    /**
     * The removed item itself is not used; only the new size of images matters.
     */
    public class PhotoRemovedListener implements ItemClickCallback<Object> {
        public void onItemClick(View view, Object removedImage) {
            // The bar is resized to the new count; with 4 photos left it runs from 0 to 3 ×
            // FRAMES.
            VideoActivity.this.seekBar.setMax((VideoActivity.this.images.size() - 1) * My1Service.FRAMES);
            VideoActivity.this.renderAgain();
        }
    }

    /**
     * After a photo of the strip was moved or removed, My1Service makes the frames again from
     * firstChangedIndex on; the frames before it are kept.
     */
    public void renderAgain() {
        // stopRendering is cleared before the start intent, so a stop asked for earlier does not
        // block the new run.
        InitLoaders.stopRendering = false;
        Intent intent = new Intent(getApplicationContext(), My1Service.class);
        intent.putExtra("selected_theme", appState.getCurrentTheme());
        startService(intent);
    }


    /**
     * One tick: at the end of the bar it rewinds; once frames flow it dismisses the busy dialog;
     * at the edge of the rendered frames it waits; otherwise it loads frame position and the next
     * overlay, advances, and updates both clocks.
     */
    public final synchronized void updatePlayback() {
        try {
            // At the end of the bar the preview rewinds through restart(), which pauses. run()
            // sees paused and does not repost, so the loop stops until play() is called again.
            if (this.position >= this.seekBar.getMax()) {
                this.position = 0;
                this.overlayIndex = 0;
                this.playback.restart();
                return;
            }
            // busyDialog must exist here. Once position has moved past 0, frames are arriving, so
            // the busy dialog goes away and the music starts if it was waiting.
            if (this.position > 0 && busyDialog.isShowing()) {
                busyDialog.dismiss();
                if (this.player != null && !this.player.isPlaying()) {
                    this.player.start();
                }
            }
            // The secondary progress shows how many frames the service has written so far.
            this.seekBar.setSecondaryProgress(appState.framePaths.size());
            // The tick waits while the progress has caught up with the rendered frames; for
            // example, with 30 frames ready and progress 30 it returns without loading. With no
            // frames yet it also returns here, before the modulo below could divide by zero.
            if (this.seekBar.getProgress() >= this.seekBar.getSecondaryProgress()) {
                return;
            }
            // Keeps position inside the frame list; for example, position 33 with 30 frames loads
            // frame 3.
            this.position %= appState.framePaths.size();
            RequestBuilder<Bitmap> request = this.glideManager.asBitmap();
            request = request.load(appState.framePaths.get(this.position));
            request = request.signature(new MediaStoreSignature("image/*", System.currentTimeMillis(), 0));
            DiskCacheStrategy cacheMode = DiskCacheStrategy.DATA;
            request = request.diskCacheStrategy(cacheMode);
            request.into(new FrameTarget());
            this.position = this.position + 1;
            // Overlays cycle on their own counter. It wraps after the last path, so an overlay
            // list shorter than the frame list repeats.
            if (this.overlayEnabled) {
                this.overlayIndex %= this.overlayPaths.size();
                RequestBuilder<Bitmap> overlayRequest = this.glideUriManager.asBitmap();
                overlayRequest = overlayRequest.load(Uri.fromFile(new File(this.overlayPaths.get(this.overlayIndex).toString())));
                overlayRequest = overlayRequest.signature(new MediaStoreSignature("image/*", System.currentTimeMillis(), 0));
                overlayRequest = overlayRequest.diskCacheStrategy(cacheMode);
                overlayRequest.into(new OverlayTarget());
                this.overlayIndex = this.overlayIndex + 1;
                if (this.overlayIndex == this.overlayPaths.size()) {
                    this.overlayIndex = 0;
                }
            }
            // While the user drags, the bar is left where the finger puts it.
            if (!this.seeking) {
                this.seekBar.setProgress(this.position);
            }
            // Seconds are position / FRAMES × speed, truncated. For example, position 2 × FRAMES
            // at speed 2.5 gives 5 s, shown as 00:05.
            int currentTime = (int) (((float) this.position / My1Service.FRAMES) * this.speed);
            int minutes = currentTime / 60;
            currentTime %= 60;
            this.currentTimeText.setText(String.format("%02d:%02d", minutes, currentTime));
            int totalTime = (int) ((this.images.size() - 1) * this.speed);
            this.totalTimeText.setText(String.format("%02d:%02d", totalTime / 60, totalTime % 60));
        } catch (Exception e) {
            this.glideManager = Glide.with(this);
            this.glideUriManager = Glide.with(this);
        }
    }

    /**
     * Glide requires clearDiskCache to run off the main thread, so it gets a thread of its own.
     */
    public class CacheClearThread extends Thread {
        CacheClearThread() {
        }

        public void run() {
            Glide.get(VideoActivity.this).clearDiskCache();
        }
    }

    /**
     * Puts each loaded frame bitmap straight into the main preview image.
     */
    public class FrameTarget extends SimpleTarget<Bitmap> {
        FrameTarget() {
        }

        @Override
        public void onResourceReady(@NonNull Bitmap resource,
                                  @Nullable Transition<? super Bitmap> transition) {
            VideoActivity.this.frameView.setImageBitmap(resource);
        }
    }

    /**
     * Target for overlay bitmaps, drawn into the second image view above the frame.
     */
    public class OverlayTarget extends SimpleTarget<Bitmap> {
        public OverlayTarget() {
        }

        @Override
        public void onResourceReady(@NonNull Bitmap resource,
                                  @Nullable Transition<? super Bitmap> transition) {
            // A frame asked for before "none" turned the overlay off is not shown.
            if (VideoActivity.this.overlayEnabled) {
                VideoActivity.this.overlayView.setImageBitmap(resource);
            }
        }
    }


    /**
     * Set at the start of a drag and cleared at its end. In between, onProgressChanged treats
     * changes as user seeks.
     */
    public void onStartTrackingTouch(SeekBar seek) {
        this.seeking = true;
    }

    public void onStopTrackingTouch(SeekBar seek) {
        this.seeking = false;
    }

    /**
     * Every progress change moves position, including the ones updatePlayback makes itself. Only
     * during a drag is the value clamped, a frame loaded and the music moved.
     */
    public void onProgressChanged(SeekBar seek, int progress, boolean fromUser) {
        this.position = progress;
        if (this.seeking) {
            // A drag past the rendered frames snaps back; for example, with 40 frames ready,
            // dragging to 55 sets the progress to 40.
            seek.setProgress(Math.min(progress, seek.getSecondaryProgress()));
            updatePlayback();
            if (this.player != null) {
                try {
                    // Frames are turned into milliseconds with position / FRAMES × speed × 1000,
                    // then wrapped by the song's length. For example, 3 × FRAMES at speed 2.0 is
                    // 6000 ms, so a 5000 ms song seeks to 1000 ms.
                    this.player.seekTo(((int) (((float) this.position) / My1Service.FRAMES * this.speed * 1000f)) % this.player.getDuration());
                } catch (IllegalStateException ise) {
                    ise.printStackTrace();
                }
            }
        }
    }

    /**
     * Each handled button returns right after its action. An id not listed falls to the empty
     * default.
     */
    public void onClick(View view) {
        Intent intent;
        switch (view.getId()) {
            // Opens the song picker under request 101; its result rebuilds the player in
            // onActivityResult.
            case R.id.btn_add_music:
                try {
                    if (AdManager.handleInterstitialClick()) {
                        AdManager.pendingCallback = new InterstitialCallback(0) {
                            @Override
                            public void onDismissed() {
                                if (busyDialog.isShowing()) {
                                    busyDialog.dismiss();
                                }
                                VideoActivity.this.startActivityForResult(new Intent(VideoActivity.this, SongActivity.class), 101);
                            }
                        };
                    } else {
                        if (busyDialog.isShowing()) {
                            busyDialog.dismiss();
                        }
                        VideoActivity.this.startActivityForResult(new Intent(VideoActivity.this, SongActivity.class), 101);
                    }
                } catch (Exception e) {

                }
                return;
            case R.id.btn_time:
                try {
                    if (AdManager.handleInterstitialClick()) {
                        AdManager.pendingCallback = new InterstitialCallback(0) {
                            @Override
                            public void onDismissed() {
                                sheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                            }
                        };
                    } else {
                        sheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                    }
                } catch (Exception e) {

                }
                return;
            // The current photos are copied so result 102 can tell whether the album changed them;
            // rendering is asked to stop while the album is open.
            case R.id.btn_add_pic:
                if (busyDialog.isShowing()) {
                    busyDialog.dismiss();
                }
                InitLoaders.stopRendering = true;
                VideoActivity.this.appState.isCacheValid = true;
                VideoActivity.this.previousImages.clear();
                VideoActivity.this.previousImages.addAll(VideoActivity.this.images);
                intent = new Intent(VideoActivity.this, AlbumActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
                intent.putExtra("extra_from_preview", true);
                VideoActivity.this.startActivityForResult(intent, 102);
                return;
            // Pauses the preview and opens the re-edit screen under request 103. That result
            // rewinds and starts rendering again from scratch.
            case R.id.btn_swap_pic:
                if (busyDialog.isShowing()) {
                    busyDialog.dismiss();
                }
                appState.isCacheValid = true;

                this.playback.pause();
                intent = new Intent(this, ReEditActivity.class).putExtra("extra_from_preview", true);
                startActivityForResult(intent, 103);
                return;
            case R.id.btn_back:
                onBackPressed();
                return;
            // A tap on the player toggles between playing and paused.
            case R.id.player_view2:
                if (this.playback.paused) {
                    this.playback.play();
                    return;
                } else {
                    this.playback.pause();
                    return;
                }
            default:
        }
    }

    /**
     * Back works in steps: first it closes an open sheet, else it shows a hidden button bar again,
     * else it asks before leaving. super.onBackPressed is not called here, so leaving goes through
     * confirmGoBack.
     */
    public void onBackPressed() {
        try {
            if (AdManager.handleInterstitialClick()) {
                AdManager.pendingCallback = new InterstitialCallback(0) {
                    @Override
                    public void onDismissed() {
                        if (VideoActivity.this.sheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
                            VideoActivity.this.sheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
                            return;
                        }
                        if (VideoActivity.this.buttonBar.getVisibility() != View.VISIBLE) {
                            VideoActivity.this.buttonBar.setVisibility(View.VISIBLE);
                            VideoActivity.this.appState.isCacheValid = false;
                        } else {
                            VideoActivity.this.confirmGoBack();
                        }
                    }
                };
            } else {
                if (this.sheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
                    this.sheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
                    return;
                }
                if (this.buttonBar.getVisibility() != View.VISIBLE) {
                    this.buttonBar.setVisibility(View.VISIBLE);
                    this.appState.isCacheValid = false;
                } else {
                    confirmGoBack();
                }

            }
        } catch (Exception e) {

        }
    }

    /**
     * Does nothing when no song is set, and leaves any existing player as it is. Otherwise the old
     * player is reset and released, and a new one is built from the song path.
     */
    public final void preparePlayer() throws IOException {
        Uri uri;
        AudioSource audio = this.appState.song;
        if (audio != null) {
            // The old instance is released before it is replaced, so the new MediaPlayer is the
            // only one this screen holds.
            if (this.player != null) {
                this.player.reset();
                this.player.release();
            }
            uri = Uri.parse(audio.path);
            // MediaPlayer.create returns null when the file cannot be prepared; the preview then
            // runs without sound.
            this.player = MediaPlayer.create(this, uri);
            if (this.player != null) {
                // Looping lets a song shorter than the slideshow keep playing, which the seek in
                // onProgressChanged also depends on when it wraps by getDuration().
                this.player.setLooping(true);
            }
        }
    }

    /**
     * isCacheValid is cleared for every result, before the request code is looked at.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        this.appState.isCacheValid = false;
        // Any result but RESULT_OK just closes the sheet.
        if (resultCode != RESULT_OK) {
            try {
                this.sheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
            } catch (Exception e) {

            }
        }
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                // Song chosen: the song is marked attached, the preview rewinds, the player is
                // built for appState.song, the sheet closes and playback resumes.
                case 101:
                    this.appState.isSongAttached = true;
                    this.position = 0;
                    this.overlayIndex = 0;
                    try {
                        preparePlayer();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    try {
                        this.sheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
                        this.playback.play();
                        break;
                    } catch (Exception e) {

                    }
                    break;
                // Returning from the album screen after the photo choice may have changed.
                case 102:
                    boolean isNeedUpdate = false;
                    // The selection counts as changed when it has another number of items than
                    // before, or when any path differs at the same index.
                    if (this.previousImages.size() != this.appState.images.size()) {
                        isNeedUpdate = true;
                    }
                    if (!isNeedUpdate) {
                        for (int i = 0; i < this.previousImages.size(); i++) {
                            // Both lists have the same length here, so the same index is read in
                            // each.
                            if (!this.previousImages.get(i).path.equals(this.appState.images.get(i).path)) {
                                isNeedUpdate = true;
                                break;
                            }
                        }
                    }
                    // A changed selection sets stopRendering. The service is then stopped, the
                    // preview rewinds, and ServiceRestartRunnable starts the service again 1 s
                    // later.
                    if (isNeedUpdate) {
                        InitLoaders.stopRendering = true;
                    }
                    // An unchanged selection restarts rendering only when the service still runs,
                    // with the frames cleared and firstChangedIndex set to Integer.MAX_VALUE,
                    // since no photo moved.
                    if (!isNeedUpdate) {
                        if (My1Service.running) {
                            InitLoaders.stopRendering = false;
                            this.appState.framePaths.clear();
                            this.appState.firstChangedIndex = Integer.MAX_VALUE;
                            Intent intent = new Intent(getApplicationContext(), My1Service.class);
                            intent.putExtra("selected_theme", appState.getCurrentTheme());
                            startService(intent);
                            this.overlayIndex = 0;
                            this.seekBar.setProgress(0);
                        }
                    } else {
                        // The one-second delay before the restart gives the stopped service time
                        // to end before a new start with a cleared frame list.
                        stopService(new Intent(getApplicationContext(), My1Service.class));
                        try {
                            this.playback.restart();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        this.seekBar.postDelayed(new ServiceRestartRunnable(), 1000);
                    }
                    int totalTime = (int) ((this.images.size() - 1) * this.speed);
                    this.images = this.appState.images;
                    this.seekBar.setMax((this.images.size() - 1) * My1Service.FRAMES);
                    this.totalTimeText.setText(String.format("%02d:%02d", totalTime / 60, totalTime % 60));
                    this.imageAdapter.notifyDataSetChanged();
                    return;
                // Returning from the re-edit screen: the preview always rewinds, and rendering
                // restarts under the condition below.
                case 103:
                    try {
                        this.playback.restart();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    // Rendering restarts when the running flag is set or when the system lists no
                    // running My1Service.
                    if (My1Service.running || !InitLoaders.isServiceRunning(appState, My1Service.class)) {
                        InitLoaders.stopRendering = false;
                        this.appState.framePaths.clear();
                        this.appState.firstChangedIndex = Integer.MAX_VALUE;
                        Intent intent = new Intent(getApplicationContext(), My1Service.class);
                        intent.putExtra("selected_theme", appState.getCurrentTheme());
                        startService(intent);
                    }
                    // The bar and the clock start over from the beginning with the edited photo
                    // list.
                    this.position = 0;
                    this.overlayIndex = 0;
                    this.seekBar.setProgress(0);
                    int totalTime2 = (int) ((this.appState.images.size() - 1) * this.speed);
                    this.images = this.appState.images;
                    this.seekBar.setMax((this.appState.images.size() - 1) * My1Service.FRAMES);
                    this.totalTimeText.setText(String.format("%02d:%02d", totalTime2 / 60, totalTime2 % 60));
                    this.imageAdapter.notifyDataSetChanged();
                    break;
                default:
                    break;
            }

        }
    }

    /**
     * Switches to themes[themeIndex]: it shows a loading dialog, saves the choice, and then
     * restarts playback and rendering on the UI thread.
     */
    public class ThemeApplyTask extends AsyncTask<Void, Void, Void> {
        @SuppressLint("ShowToast")
        public void onPostExecute(Void result) {
            super.onPostExecute(result);
            if (VideoActivity.this.loadingDialog != null) {
                VideoActivity.this.loadingDialog.dismiss();
            }
        }

        /**
         * The dialog ignores taps outside it; onPostExecute dismisses it when the background step
         * returns.
         */
        public void onPreExecute() {
            super.onPreExecute();
            VideoActivity.this.loadingDialog = new ProgressDialog(VideoActivity.this, android.R.style.Theme_DeviceDefault_Light_Dialog);
            VideoActivity.this.loadingDialog.setMessage("Please wait...Photo animation loading");
            VideoActivity.this.loadingDialog.setCanceledOnTouchOutside(false);
            VideoActivity.this.loadingDialog.setIndeterminate(false);
            VideoActivity.this.loadingDialog.show();
        }

        /**
         * Runs in the background, but all UI work is posted to the UI thread inside it.
         */
        public Void doInBackground(Void... voids) {
            VideoActivity activity = VideoActivity.this;
            // ThemeFileThread gets the name of the theme being left, read before appState.theme is
            // replaced below.
            String themeName = activity.appState.theme.toString();
            new ThemeFileThread(activity, themeName).start();
            VideoActivity.this.appState.framePaths.clear();
            VideoActivity.this.appState.theme = VideoActivity.this.themes.get(VideoActivity.this.themeIndex);
            InitLoaders app = VideoActivity.this.appState;
            themeName = app.theme.toString();
            // commit() writes synchronously, which is acceptable here because this runs in the
            // background.
            SharedPreferences.Editor preferencesEditor = app.getSharedPreferences("theme", Context.MODE_PRIVATE).edit();
            preferencesEditor.putString("current_theme", themeName);
            preferencesEditor.commit();
            // The player, the animations and the sheet belong to the UI thread.
            VideoActivity.this.runOnUiThread(new Runnable() { public void run() {
            try {
                InitLoaders.stopRendering = false;
                VideoActivity.this.appState.framePaths.clear();
                // The pending tick is removed before the restart, so none runs against the cleared
                // frame list.
                VideoActivity.this.handler.removeCallbacks(VideoActivity.this.playback);
                VideoActivity.this.playback.restart();
                // Temp files are cleared before AudioCopyThread writes temp.mp3 again for the new
                // theme.
                new CacheClearThread().start();

                FileStorage.clearTempFiles(VideoActivity.this);
                // The managers are rebuilt on the application context for the loads that follow
                // the switch.
                VideoActivity.this.glideManager = Glide.with(VideoActivity.this.getApplicationContext());
                VideoActivity.this.glideUriManager = Glide.with(VideoActivity.this.getApplicationContext());
                if (VideoActivity.this.appState.isSongAttached) {
                    VideoActivity.this.playback.play();
                } else {
                    VideoActivity.this.new AudioCopyThread().start();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The service is started with the new theme name even when the steps above failed.
            Intent intent = new Intent(VideoActivity.this.appState, My1Service.class);
            intent.putExtra("selected_theme", VideoActivity.this.appState.getCurrentTheme());
            VideoActivity.this.appState.startService(intent);
            }});
            return null;
        }
    }

    /**
     * Runs on the UI thread after AudioCopyThread, whether or not the copy worked. It builds the
     * player from appState.song and starts playback.
     */
    public class AudioReadyRunnable implements Runnable {
        AudioReadyRunnable() {
        }

        public void run() {
            try {
                VideoActivity.this.preparePlayer();
            } catch (IOException e) {
                e.printStackTrace();
            }
            VideoActivity.this.playback.play();
        }
    }

    /**
     * Copies the current theme's raw audio to temp.mp3 in the temp folder, reads its length with a
     * throwaway MediaPlayer, and stores it as appState.song.
     */
    public class AudioCopyThread extends Thread {
        AudioCopyThread() {
        }

        public void run() {
            File copy;
            Theme theme = VideoActivity.this.appState.theme;
            try {
                // mkdirs makes the temp folder if it is missing, so the file below can be created.
                FileStorage.getTempDir(VideoActivity.this).mkdirs();
                copy = new File(FileStorage.getTempDir(VideoActivity.this), "temp" + ".mp3");
                // An old temp.mp3 is deleted first, so the copy starts from an empty file.
                if (copy.exists()) {
                    FileStorage.deleteRecursive(copy);
                }

                InputStream in = VideoActivity.this.getResources().openRawResource(theme.rawResId());
                FileOutputStream out = new FileOutputStream(copy);
                byte[] buff = new byte[1024];
                while (true) {
                    // Copies in 1024-byte chunks. read gives -1 at the end of the stream, which
                    // closes both streams and ends the copy.
                    int read = in.read(buff);
                    if (read > 0) {
                        out.write(buff, 0, read);
                    } else {
                        in.close();
                        out.close();
                        MediaPlayer tempPlayer = new MediaPlayer();
                        tempPlayer.setDataSource(copy.getAbsolutePath());
                        tempPlayer.setAudioAttributes(new AudioAttributes.Builder().setContentType(
                                AudioAttributes.CONTENT_TYPE_MOVIE).build());
                        // prepare() is synchronous, so the duration can be read right after it.
                        tempPlayer.prepare();
                        AudioSource audio = new AudioSource();
                        audio.path = copy.getAbsolutePath();
                        audio.duration = tempPlayer.getDuration();
                        tempPlayer.release();
                        // isSongAttached stays false, which marks this as the theme's own music
                        // rather than a song picked on the song screen.
                        VideoActivity.this.appState.isSongAttached = false;
                        VideoActivity.this.appState.song = audio;
                        break;
                    }
                }
            } catch (Exception e) {
            }
            // Posted even when the copy failed. preparePlayer then uses whatever song was set
            // before, or none.
            VideoActivity.this.runOnUiThread(new AudioReadyRunnable());
        }
    }


    /**
     * Posted 1 s after stopService for result 102. It starts the service afresh with no frames and
     * no changed index.
     */
    public class ServiceRestartRunnable implements Runnable {
        ServiceRestartRunnable() {
        }

        public void run() {
            InitLoaders.stopRendering = false;
            VideoActivity.this.appState.framePaths.clear();
            VideoActivity.this.appState.firstChangedIndex = Integer.MAX_VALUE;
            Intent intent = new Intent(VideoActivity.this.getApplicationContext(), My1Service.class);
            intent.putExtra("selected_theme", VideoActivity.this.appState.getCurrentTheme());
            VideoActivity.this.startService(intent);
        }
    }

    /**
     * One row for each entry of speedOptions.
     */
    public class DurationAdapter extends RecyclerView.Adapter<DurationViewHolder> {
        public final VideoActivity activity = VideoActivity.this;

        public void onBindViewHolder(DurationViewHolder holder, int position) {
            // Each row shows one value of speedOptions.
            float speed = VideoActivity.this.speedOptions[position];
            // "%.1f" shows 1.5 as "1.5 Second" and 2 as "2.0 Second".
            holder.label.setText(String.format("%.1f Second", speed));
            holder.label.setTextColor(Color.BLACK);
            // The checked row is the one exactly equal to speed. If speed came from a value not in
            // speedOptions, no row is checked.
            holder.label.setChecked(speed == VideoActivity.this.speed);
            holder.label.setOnClickListener(new SpeedClickListener(this, speed));
        }

        public DurationViewHolder onCreateViewHolder( ViewGroup viewGroup, int viewType) {
            // Each row uses the song1_item layout, and DurationViewHolder reads its text view by
            // android.R.id.text1.
            return new DurationViewHolder( VideoActivity.this.inflater.inflate(R.layout.song1_item, viewGroup, false));
        }

        public int getItemCount() {
            return VideoActivity.this.speedOptions.length;
        }
    }

    /**
     * Holds the one checkable text line of a duration row.
     */
    public class DurationViewHolder extends RecyclerView.ViewHolder {
        public CheckedTextView label;

        public DurationViewHolder( View itemView) {
            super(itemView);
            this.label = itemView.findViewById(android.R.id.text1);
        }
    }


    /**
     * Lists every theme with its thumbnail and title. A click on a row's image area goes to
     * ItemClickListener with that row's position.
     */
    public class ThemeAdapter extends RecyclerView.Adapter<ThemeAdapter.ThemeViewHolder> {
        public LayoutInflater inflater;
        public VideoActivity activity;

        public class ThemeViewHolder extends RecyclerView.ViewHolder {
            public ImageView thumbnail;
            public TextView titleText;
            public View container;
            public View root;

            public ThemeViewHolder( View itemView) {
                super(itemView);
                this.thumbnail = itemView.findViewById(R.id.itemImg5);
                this.titleText = itemView.findViewById(R.id.txtItem5);
                this.container = itemView.findViewById(R.id.viewImg6);
                root = itemView;
            }
        }

        public ThemeAdapter( VideoActivity activity) {
            // Theme.values() follows declaration order, so the rows and themes line up by index.
            VideoActivity.this.themes = new ArrayList<>(Arrays.asList(Theme.values()));
            this.inflater = LayoutInflater.from(activity);
            this.activity = activity;
        }

        public ThemeViewHolder onCreateViewHolder( ViewGroup viewGroup, int viewType) {
            return new ThemeViewHolder( this.inflater.inflate(R.layout.gallery3_item, viewGroup, false));
        }

        public void onBindViewHolder(ThemeViewHolder holder, final int position) {
            Theme theme = VideoActivity.this.themes.get(position);
            // Thumbnails load through the application context, not through this screen's managers.
            Glide.with(VideoActivity.this.getApplicationContext()).load(theme.thumbnailResId()).into(holder.thumbnail);
            holder.titleText.setText(theme.title);
            // The listener gets this adapter and the row position, which match an index into
            // themes.
            holder.container.setOnClickListener(new ItemClickListener(this, position));
        }

        public int getItemCount() {
            return VideoActivity.this.themes.size();
        }
    }


    /**
     * Makes the controls visible as the fade-in starts; the end and repeat callbacks do nothing.
     */
    public class FadeInListener implements Animation.AnimationListener {
        public FadeInListener() {
        }

        public void onAnimationEnd(Animation animation) {
        }

        public void onAnimationRepeat(Animation animation) {
        }

        public void onAnimationStart(Animation animation) {
            VideoActivity.this.playerControls.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The controls stay visible while the fade-out runs and are set INVISIBLE once it ends.
     */
    public class FadeOutListener implements Animation.AnimationListener {
        public FadeOutListener() {
        }

        public void onAnimationRepeat(Animation animation) {
        }

        public void onAnimationStart(Animation animation) {
            VideoActivity.this.playerControls.setVisibility(View.VISIBLE);
        }

        /**
         * INVISIBLE, not GONE, so the controls keep their layout space while hidden.
         */
        public void onAnimationEnd(Animation animation) {
            VideoActivity.this.playerControls.setVisibility(View.INVISIBLE);
        }
    }
    /**
     * Opens ExportActivity only when no My1Service is in the running service list and the busy
     * dialog is not showing. Otherwise it tells the user to wait.
     */
    public final void exportVideo() {
        boolean myServiceRunning = false;
        // The list is asked for up to Integer.MAX_VALUE entries and checked by class name.
        Iterator it = ((ActivityManager) getSystemService(Context.ACTIVITY_SERVICE)).getRunningServices(Integer.MAX_VALUE).iterator();
        while (it.hasNext()) {
            if (My1Service.class.getName().equals(((ActivityManager.RunningServiceInfo) it.next()).service.getClassName())) {
                myServiceRunning = true;
                break;
            }
        }
        // While rendering runs, a dismissible dialog asks the user to wait until the preview has
        // fully loaded.
        if (myServiceRunning) {
            Dialog dialog = new Dialog(this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.setCanceledOnTouchOutside(true);
            dialog.setContentView(R.layout.load_popup);
            ((TextView) dialog.findViewById(R.id.loading_msg)).setText("Please wait...until video preview load fully.");
            dialog.findViewById(R.id.btn_play_video).setOnClickListener(new DismissClickListener(this, dialog));
            dialog.show();
        } else {
            // busyDialog must exist here. While it shows, a toast asks the user to wait and
            // nothing else happens.
            boolean showing = busyDialog.isShowing();
            try {
                if (showing) {
                    runOnUiThread(new Runnable() {
                        public void run() {
                            Toast.makeText(VideoActivity.this, "Please wait loading...", Toast.LENGTH_LONG).show();
                        }
                    });
                } else {
                    // The preview and the music are paused before ExportActivity starts, and this
                    // screen then finishes.
                    if (this.playback != null) {
                        this.playback.pause();
                    }
                    if (this.player != null) {
                        this.player.pause();
                    }
                    this.startActivity(new Intent(this, ExportActivity.class));
                    finish();
                }
            } catch (Exception e) {
            }
        }
    }

}

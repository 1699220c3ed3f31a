/*
 * Previews one photo with an animated theme overlay and a looping song, then exports the result as
 * an MP4 through ffmpeg. A PlaybackController loop on the activity's Handler advances
 * currentIndex, which is also the seek bar position at 30 steps per frame gap, and updateFrame
 * loads overlay frame currentIndex % frames through Glide into frameImage. The song, photo set,
 * timing and rendering flags live in the shared InitLoaders singleton, and My1Service is started
 * with its current theme, then restarted whenever onActivityResult reports a new song, photo set
 * or order. Saving runs in a fixed order: showDurationDialog picks a length, startSaving builds a
 * repeated-song concat list and both ffmpeg commands and runs the audio step, and
 * PhotoExportCallback takes it from there.
 */
package com.bramerel.video.act;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaScannerConnection;
import android.net.Uri;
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
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.ComponentActivity;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapters.ItemClickCallback;
import app.adapters.PhotoThemeAdapter;
import app.adapters.SelectedImagesAdapter;
import ads.AdManager;
import ads.AdUnitIds;
import ads.InterstitialCallback;
import ads.AdSettings;
import app.ads.AdInitListener;
import ads.LaunchFlags;
import banner.BannerAdLoader;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieDrawable;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.VideoController;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.bramerel.video.service.My1Service;
import com.bramerel.video.store.ThemeActivity;
import com.bramerel.video.view.PreviewImageView;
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
import app.ads.PhotosLifecycleCallback;
import app.ads.PriceViewBinder;
import app.ads.PrimaryAdViewBinder;
import app.ads.RecyclerUtils;
import app.ads.SecondaryAdViewBinder;
import app.ads.StarRatingBinder;
import app.ads.StoreViewBinder;
import ffmpeg.FfmpegExecutor;
import media.GalleryItem;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.signature.MediaStoreSignature;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import media.AudioSource;
import storage.FileStorage;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

/**
 * Serves as the click listener for the six control views and as the seek bar listener; onCreate
 * wires both, so these callbacks only fire after setup.
 */
public class PhotoActivity extends AppCompatActivity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {

    public RelativeLayout previewLayout;
    public RelativeLayout savingLayout;
    public TextView downloadText;
    public LottieAnimationView saveAnimation;
    /**
     * Export length in seconds, set in startSaving as exportSecondsPerImage × sizeFactor − 1; at
     * 2.0 s per image the three dialog choices give 2×8−1 = 15, 2×15−1 = 29 and 2×23−1 = 45.
     */
    public float videoDuration;
    public Toolbar toolbar;
    public Menu optionsMenu;
    public PreviewImageView previewImage;
    public View effectView;
    public View playButton;
    public LinearLayout mainButtons;
    public BottomSheetBehavior<View> bottomSheet;
    public TextView elapsedTimeText;
    public TextView totalTimeText;
    public SeekBar seekBar;
    /**
     * Chosen in showDurationDialog (15, 30 or 45) and turned into microseconds for the export
     * callback, so it must be set before startSaving runs.
     */
    public int videoSeconds = 15;
    /**
     * The native ad on screen; it is destroyed when a newer ad replaces it and in onDestroy, so
     * only one is held at a time.
     */
    public NativeAd nativeAd;
    /**
     * Tick counter shared by the frame loop and the seek bar; it runs from 0 to (frames − 1) × 30,
     * and onProgressChanged copies every progress change back into it.
     */
    public int currentIndex = 0;

    /**
     * Absolute path of the source photo from the "strIMagePath" extra; it feeds the preview image
     * and is the first ffmpeg input.
     */
    public String imagePath;
    /**
     * Output MP4 path, built in startSaving under the video directory.
     */
    public String videoPath;
    public SelectedImagesAdapter imagesAdapter;
    // The photos picked before the album opens; result 102 compares them with the new pick.
    public ArrayList<GalleryItem> selectedImages = new ArrayList<>();
    /**
     * Shared singleton state; it is read in onCreate before anything else because the service
     * intent needs its current theme.
     */
    public InitLoaders loaders;
    public RecyclerView onlineThemeList;
    public PhotoThemeAdapter onlineAdapter;
    // seconds per image used for the exported video
    public float exportSecondsPerImage = 2.0f;
    /**
     * Preview timing taken from loaders in onCreate; it sets the tick delay (× 50 ms), the elapsed
     * and total time labels and the audio seek position.
     */
    public float secondsPerImage = 2.0f;
    /**
     * Overlay frame files d0.png … d(n−1).png of the active theme; only the number of files in the
     * folder is used, the names are assumed to follow that pattern.
     */
    public List<String> themeFramePaths;
    public ImageView frameImage;
    public RequestManager glideManager;
    /**
     * Whether a theme overlay is active; applyTheme("none") clears it, and onCreate only draws
     * frame 0 when it is set.
     */
    public Boolean frameVisible = true;
    public LayoutInflater inflater;
    public RecyclerView durationList;
    public RecyclerView selectedImagesList;
    /**
     * The seven per-image durations the duration sheet offers; all are exact halves, so the ==
     * test against secondsPerImage in DurationAdapter matches reliably.
     */
    public Float[] speedOptions = new Float[]{1f, 1.5f, 2f, 2.5f, 3f, 3.5f, 4f};
    public MediaPlayer mediaPlayer;
    /**
     * Created on the thread that constructs the activity, so every playback tick runs on the UI
     * thread alongside the view updates it makes.
     */
    public Handler handler = new Handler();
    /**
     * Drag-to-reorder support for the selected photos list; swiping is disabled by
     * getMovementFlags.
     */
    public ItemTouchHelper.Callback reorderCallback = new ItemTouchHelper.Callback() {
        @Override
        public void onMoved(RecyclerView recyclerView, RecyclerView.ViewHolder source, int fromPos,
                RecyclerView.ViewHolder target, int toPos, int x, int y) {
            // Moves the item in the adapter using the holders' current adapter positions rather
            // than the passed indices.
            imagesAdapter.moveItem(source.getAdapterPosition(), target.getAdapterPosition());
            InitLoaders currentLoaders = PhotoActivity.this.loaders;
            // After a drag, firstChangedIndex is lowered to the smallest position touched, so later
            // processing can tell where the order first changed.
            currentLoaders.firstChangedIndex = Math.min(currentLoaders.firstChangedIndex, Math.min(fromPos, toPos));
        }

        @Override
        public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
            return true;
        }

        @Override
        public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        }

        @Override
        public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            // Items can be dragged in every direction but cannot be swiped away.
            return ItemTouchHelper.Callback.makeFlag(ItemTouchHelper.ACTION_STATE_DRAG, ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.START | ItemTouchHelper.END);
        }

        @Override
        public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        }
    };
    /**
     * ffmpeg argument string for the audio step: it concatenates the repeated song list into
     * audioFile.
     */
    public String audioCommand;
    /**
     * Argument array for the video step, overlaying theme frames on the photo with the prepared
     * audio; built in startSaving.
     */
    public String[] ffmpegCommand;
    /**
     * Concat list file "audio.txt" in the work directory, one "file '…'" line per song repetition.
     */
    public File concatListFile;
    /**
     * Joined audio output "audio.mp3"; deleted before every export so ffmpeg writes it fresh.
     */
    public File audioFile;

    /**
     * Runs the frame loop: resume starts it, run draws one frame per tick and reschedules, pause
     * lets it lapse, and stop also rewinds to the start and rebuilds the song player.
     */
    public class PlaybackController implements Runnable {
        /**
         * Read by run to decide whether to reschedule, and by onClick to choose between resume and
         * pause.
         */
        public boolean paused = false;

        public void resume() {
            this.paused = false;
            // While effectView is still visible the song is held back; updateFrame starts it once
            // the first frame has passed and effectView is hidden.
            if ((effectView.getVisibility() != View.VISIBLE) && mediaPlayer != null && !mediaPlayer.isPlaying()) {
                mediaPlayer.start();
            }
            // The frame timer fires every secondsPerImage × 50 ms, e.g. 100 ms at 2.0; only run()
            // reschedules, so pause() stops the loop simply by setting paused. A tick still pending
            // from before is dropped, so only one loop runs.
            handler.removeCallbacks(this);
            handler.postDelayed(this, Math.round(secondsPerImage * 50.0f));
            // Fades the play button out over 500 ms; fill-after keeps it transparent and
            // HideAnimationListener marks it invisible at the end.
            AlphaAnimation animation = new AlphaAnimation(1.0f, 0.0f);
            animation.setDuration(500);
            animation.setFillAfter(true);
            animation.setAnimationListener(new HideAnimationListener());
            playButton.startAnimation(animation);
            loaders.isCacheValid = false;
            // Resuming restarts My1Service with the current theme and marks the cache invalid so
            // the service rebuilds it.
            Intent intent = new Intent(getApplicationContext(), My1Service.class);
            intent.putExtra("selected_theme", loaders.getCurrentTheme());
            startService(intent);
            // Starting playback closes an open bottom sheet so the preview is not covered.
            if (bottomSheet.getState() == BottomSheetBehavior.STATE_EXPANDED) {
                bottomSheet.setState(BottomSheetBehavior.STATE_HIDDEN);
            }
        }

        @Override
        public void run() {
            updateFrame();
            if (!this.paused) {
                handler.postDelayed(this, Math.round(secondsPerImage * 50.0f));
            }
        }

        /**
         * Full rewind used at the end of the bar and after a re-edit; the player is stopped and
         * then recreated by prepareMusic, because a stopped MediaPlayer cannot start again without
         * being prepared.
         */
        public void stop() {
            pause();
            currentIndex = 0;
            if (mediaPlayer != null) {
                mediaPlayer.stop();
            }
            prepareMusic();
            // Setting progress to 0 also resets currentIndex through onProgressChanged.
            seekBar.setProgress(currentIndex);
        }

        /**
         * Sets the flag first, so a tick already queued draws once more and then does not
         * reschedule.
         */
        public void pause() {
            this.paused = true;
            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
            }
            // Fades the play button back in over 500 ms and keeps it opaque afterwards.
            AlphaAnimation animation = new AlphaAnimation(0.0f, 1.0f);
            animation.setDuration(500);
            animation.setFillAfter(true);
            playButton.startAnimation(animation);
            animation.setAnimationListener(new ShowAnimationListener());
        }

        /**
         * Makes the play button visible as the fade-in starts, since HideAnimationListener may
         * have left it invisible.
         */
        public class ShowAnimationListener implements Animation.AnimationListener {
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

        /**
         * Keeps the button visible while it fades out, then sets INVISIBLE, which still keeps its
         * place in the layout.
         */
        public class HideAnimationListener implements Animation.AnimationListener {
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
    }

    /**
     * Synchronized because both the tick loop and seek-bar drags call it. On a failure anywhere in
     * the step the Glide request manager is recreated and the tick is dropped; run still
     * reschedules, so the loop survives.
     */
    public final synchronized void updateFrame() {
        try {
            // Reaching the bar's maximum ends playback: stop pauses the loop, rewinds to 0 and
            // rebuilds the song, so a new resume starts from the beginning.
            if (currentIndex >= seekBar.getMax()) {
                currentIndex = 0;
                currentIndex = 0;
                this.playback.stop();
                return;
            }
            // The first tick after index 0 hides effectView and starts the song if it was held
            // back in resume.
            if (currentIndex > 0 && effectView.getVisibility() == View.VISIBLE) {
                effectView.setVisibility(View.GONE);
                if (mediaPlayer != null && !mediaPlayer.isPlaying()) {
                    mediaPlayer.start();
                }
            }
            // Secondary progress is pinned to the maximum, so the check below holds for every
            // position before the end.
            seekBar.setSecondaryProgress(seekBar.getMax());
            // The index runs over the whole bar (30 steps per gap); the overlay shows frame
            // index % frames, so it keeps animating from wherever a seek left it.
            if (seekBar.getProgress() < seekBar.getSecondaryProgress()) {
                // Loads the overlay frame for this tick; a signature stamped with the current time
                // gives each request a new cache key, and FrameTarget puts the bitmap into
                // frameImage when it arrives.
                this.glideManager.asBitmap().load(Uri.fromFile(new File(themeFramePaths.get(currentIndex % themeFramePaths.size()).toString()))).signature(new MediaStoreSignature("image/*", System.currentTimeMillis(), 0)).diskCacheStrategy(DiskCacheStrategy.DATA).into(new FrameTarget());
                this.currentIndex++;
                // While the user drags, the drag owns the bar position, so the tick does not write
                // it back.
                if (!this.userSeeking) {
                    seekBar.setProgress(currentIndex);
                }
                // Elapsed seconds = ticks / 30 × secondsPerImage; e.g. 45 ticks at 2.0 gives 3,
                // shown as "00:03".
                int secondsElapsed = (int) ((((float) currentIndex) / 30.0f) * secondsPerImage);
                this.elapsedTimeText.setText(String.format("%02d:%02d", new Object[]{Integer.valueOf(secondsElapsed / 60), Integer.valueOf(secondsElapsed % 60)}));
                // Total = (frames − 1) × secondsPerImage; e.g. 16 frames at 2.0 gives 30, shown as
                // "00:30".
                secondsElapsed = (int) ((themeFramePaths.size() - 1) * secondsPerImage);
                this.totalTimeText.setText(String.format("%02d:%02d", new Object[]{Integer.valueOf(secondsElapsed / 60), Integer.valueOf(secondsElapsed % 60)}));
            }
        } catch (Exception e) {
            this.glideManager = Glide.with(this);
        }
    }

    /**
     * Receives each loaded overlay bitmap and shows it in frameImage; a later load replaces an
     * earlier one when it completes.
     */
    public class FrameTarget extends SimpleTarget<Bitmap> {
        @Override
        public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
            frameImage.setImageBitmap(resource);
        }
    }

    /**
     * "Go Back" in the exit dialog: clears the shared frame list, tells rendering to stop, cancels
     * notification 1001 and closes the screen.
     */
    public class ExitClickListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialogInterface, int id) {
            loaders.framePaths.clear();
            InitLoaders.stopRendering = true;
            ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).cancel(1001);
            effectView.setVisibility(View.GONE);
            InitLoaders.stopRendering = true;
            finish();
        }
    }

    /**
     * "Stay Here" does nothing itself; the alert dialog closes on its own after a button click.
     */
    public class StayClickListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
        }
    }

    /**
     * Adds one file to the media index: the constructor connects, the scan starts once connected,
     * and the connection is dropped when the scan completes.
     */
    public final class MediaScanClient implements MediaScannerConnection.MediaScannerConnectionClient {
        public String path;
        public MediaScannerConnection scanner;

        public MediaScanClient(Context context, File file) {
            this.path = file.getAbsolutePath();
            this.scanner = new MediaScannerConnection(context, this);
            this.scanner.connect();
        }

        @Override
        public void onMediaScannerConnected() {
            this.scanner.scanFile(this.path, null);
        }

        @Override
        public void onScanCompleted(String path, Uri uri) {
            this.scanner.disconnect();
        }
    }

    /**
     * Copies the bundled song to temp/temp.mp3, measures its length and stores it as the shared
     * song, then on the UI thread builds the player and starts playback. Any failure while copying
     * or measuring is swallowed; the UI step still runs with whatever song was set before.
     */
    public class SongCopyThread extends Thread {
        @Override
        public void run() {

            try {
                // The temp directory is created first so the FileOutputStream below can open its
                // file.
                FileStorage.getTempDir(PhotoActivity.this).mkdirs();
                File tempFile = new File(FileStorage.getTempDir(PhotoActivity.this), "temp.mp3");

                // An earlier copy is removed so the file holds only this copy's bytes.
                if (tempFile.exists()) {
                    FileStorage.deleteRecursive(tempFile);
                }
                try (InputStream stream = PhotoActivity.this.getResources().openRawResource(R.raw.anni_song1);
                     FileOutputStream fos = new FileOutputStream(tempFile)) {
                    // Copies in 1 KB chunks; read returns −1 at end of stream, and the loop also
                    // stops on 0.
                    byte buffer[] = new byte[1024];
                    while (true) {
                        int byteReadCount = stream.read(buffer);
                        if (byteReadCount <= 0) {
                            break;
                        }
                        fos.write(buffer, 0, byteReadCount);
                    }
                }
                // A throwaway player is used only to read the duration in milliseconds and is
                // released right after.
                MediaPlayer mediaPlayer = new MediaPlayer();
                mediaPlayer.setDataSource(tempFile.getAbsolutePath());
                mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                // prepare() runs synchronously, so the duration is read right after it.
                mediaPlayer.prepare();

                final AudioSource audio = new AudioSource();
                audio.path = tempFile.getAbsolutePath();
                audio.duration = mediaPlayer.getDuration();
                mediaPlayer.release();

                // The bundled song counts as not attached; only a song chosen in SongActivity
                // (result 101) sets this flag.
                loaders.isSongAttached = false;
                loaders.song = audio;
            } catch (Exception e) {
            }
            // Runs on the UI thread because it touches the MediaPlayer field and the play button
            // views.
            PhotoActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    PhotoActivity.this.prepareMusic();
                    PhotoActivity.this.playback.resume();
                }
            });
        }
    }

    /**
     * Back is handled in priority order: while saving it only shows a toast, then it closes an
     * open bottom sheet, then it brings back hidden main buttons, and only then asks whether to
     * leave.
     */
    @Override
    public void onBackPressed() {
        String confirmMessage = "Are you sure want to go back ?";
        if (savingLayout.getVisibility() == View.VISIBLE) {
            try {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(PhotoActivity.this, "Please wait...until video saved to memory", Toast.LENGTH_SHORT).show();
                    }
                });
                return;
            } catch (Exception e) {
                return;
            }
        }
        if (this.bottomSheet.getState() == BottomSheetBehavior.STATE_EXPANDED) {
            this.bottomSheet.setState(BottomSheetBehavior.STATE_HIDDEN);
        } else if (this.mainButtons.getVisibility() != View.VISIBLE) {
            this.mainButtons.setVisibility(View.VISIBLE);
            this.loaders.isCacheValid = false;
        } else {
            // The light device dialog offers "Stay Here" (no action) and "Go Back"
            // (ExitClickListener).
            new AlertDialog.Builder(this, android.R.style.Theme_DeviceDefault_Light_Dialog).setMessage(confirmMessage).setPositiveButton("Stay Here", new StayClickListener()).setNegativeButton("Go Back", new ExitClickListener()).create().show();
        }
    }

    /**
     * Dispatches by view id; btn_back takes the same path as the hardware back button.
     */
    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId != R.id.btn_back) {
            if (viewId == R.id.btn_add_music) {
                effectView.setVisibility(View.GONE);
                // Opens SongActivity with request 101 and expands the bottom sheet.
                openSongPicker();
                this.bottomSheet.setState(BottomSheetBehavior.STATE_EXPANDED);
            } else if (viewId == R.id.btn_add_pic) {
                // Rendering is stopped and the current photo list copied before AlbumActivity
                // opens with request 102, so the result can tell whether the earlier picks were
                // kept.
                this.effectView.setVisibility(View.GONE);
                InitLoaders.stopRendering = true;
                this.loaders.isCacheValid = true;
                this.selectedImages.clear();
                this.selectedImages.addAll(this.loaders.images);
                logAndStartActivityForResult(this, new Intent(this, AlbumActivity.class).setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT).putExtra("extra_from_preview", true), 102);
            } else if (viewId != R.id.btn_swap_pic) {
                if (viewId == R.id.btn_time) {
                    this.bottomSheet.setState(BottomSheetBehavior.STATE_EXPANDED);
                } else if (viewId == R.id.player_view2) {
                    // Tapping the preview toggles between playing and paused.
                    if (this.playback.paused) {
                        this.playback.resume();
                    } else {
                        this.playback.pause();
                    }
                }
            } else {
                // Pauses and opens ReEditActivity with request 103; onActivityResult then rewinds
                // and restarts rendering.
                this.effectView.setVisibility(View.GONE);
                this.loaders.isCacheValid = true;
                this.playback.pause();
                logAndStartActivityForResult(this, new Intent(this, ReEditActivity.class).putExtra("extra_from_preview", true), 103);
            }
        } else onBackPressed();
    }

    /**
     * Initialised at construction, before onCreate, so every lifecycle callback can use it.
     */
    public PlaybackController playback = new PlaybackController();

    /**
     * Row holder for the duration list, keeping the row's checkable text view.
     */
    public class SelectableHolder extends RecyclerView.ViewHolder {
        public CheckedTextView label;

        public SelectableHolder(View view) {
            super(view);
            this.label = view.findViewById(android.R.id.text1);
        }
    }

    /**
     * Lists the seven speedOptions, showing each as e.g. "2.5 Second" and checking the row equal
     * to secondsPerImage.
     */
    public class DurationAdapter extends RecyclerView.Adapter {
        public final PhotoActivity activity = PhotoActivity.this;

        public DurationAdapter() {
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new SelectableHolder(inflater.inflate(R.layout.song1_item, parent, false));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            SelectableHolder durationHolder = (SelectableHolder) holder;
            final float duration = speedOptions[position];
            durationHolder.label.setText(String.format("%.1f Second", new Object[]{duration}));
            durationHolder.label.setTextColor(Color.WHITE);
            durationHolder.label.setChecked(duration == secondsPerImage);
            durationHolder.label.setOnClickListener(new OptionClickListener(this, duration));
        }

        @Override
        public int getItemCount() {
            return speedOptions.length;
        }
    }

    /**
     * Set as imagesAdapter's callback; on any item click it recomputes the bar length as (frames −
     * 1) × 30, e.g. 450 steps for 16 frames.
     */
    public class DurationChangeCallback implements ItemClickCallback<Object> {
        @Override
        public void onItemClick(View view, Object item) {
            seekBar.setMax((themeFramePaths.size() - 1) * 30);
        }
    }

    /**
     * Switches the overlay: "store" opens ThemeActivity and leaves the selection alone, "none"
     * removes the overlay, and any other value is a theme folder path that must end with a
     * separator, since "image" is appended directly. That folder is expected to exist and, for the
     * preview below, to hold at least six frames.
     */
    public void applyTheme(String type) {
        if (type == "store") {
            logAndStartActivity(this, new Intent(this, ThemeActivity.class));
            // The LaunchFlags switch is cleared here; both branches return without touching
            // selectedFilter.
            if (LaunchFlags.active) {
                LaunchFlags.active = false;
                return;
            }
            return;
        } else if (type == "none") {
            this.frameVisible = Boolean.FALSE;
            this.frameImage.setImageDrawable(null);
        } else {
            String root = type + "image";
            this.themeFramePaths = new ArrayList();
            File files[] = new File(root).listFiles();
            if (files.length != 0) {
                for (int i = 0; i < files.length; i++) {
                    this.themeFramePaths.add(root + "/d" + i + ".png");
                }
                // Shows frame index 5 as the still preview and rewinds the tick counter to the
                // first frame.
                this.glideManager.asBitmap().load(Uri.fromFile(new File(this.themeFramePaths.get(5).toString()))).signature(new MediaStoreSignature("image/*", System.currentTimeMillis(), 0)).diskCacheStrategy(DiskCacheStrategy.DATA).into(new FrameTarget());
                this.currentIndex = 0;
                this.frameVisible = true;
            }
        }
        // startSaving later builds the overlay input from this value, so it decides which frames
        // are exported.
        this.loaders.selectedFilter = type;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Keeps the toolbar title across recreation; onCreate reads it back when a saved state
        // exists.
        outState.putCharSequence("actionBarTitle", this.getSupportActionBar() != null ? (String) this.getSupportActionBar().getTitle() : this.getString(R.string.app_name));
        super.onSaveInstanceState(outState);
    }

    /**
     * Logs a fixed marker line, then starts the activity; a null intent is ignored.
     */
    public static void logAndStartActivity(Activity activity, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) {
            return;
        }
        activity.startActivity(intent);
    }

    /**
     * Result-returning variant; the request codes used here are 101 (song), 102 (photos) and 103
     * (re-edit).
     */
    public static void logAndStartActivityForResult(ComponentActivity activity, Intent intent, int requestCode) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroidx/activity/ComponentActivity;->startActivityForResult(Landroid/content/Intent;I)V");
        if (intent == null) {
            return;
        }
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Silently does nothing when there is no support action bar.
     */
    public final void setActionBarTitle(@SuppressLint("SupportAnnotationUsage") @StringRes String title) {
        if (this.getSupportActionBar() != null) {
            this.getSupportActionBar().setTitle(title);
        }
    }

    /**
     * The remove entry is dropped from this menu, and the menu is kept so startSaving can remove
     * the save and song entries.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_option4, menu);
        menu.removeItem(R.id.item_menu_remove);
        this.optionsMenu = menu;
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public View onCreateView(View parent, String name, Context context, AttributeSet attrs) {
        return super.onCreateView(parent, name, context, attrs);
    }

    @Override
    public View onCreateView(String name, Context context, AttributeSet attrs) {
        return super.onCreateView(name, context, attrs);
    }

    /**
     * Save and song may first go through an interstitial: when handleInterstitialClick returns
     * true the action is deferred to the callback's onDismissed, otherwise it runs at once; every
     * path breaks out of the switch.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.item_menu_save:
                try {
                    if (AdManager.handleInterstitialClick()) {
                        AdManager.pendingCallback = new InterstitialCallback(0) {
                            @Override
                            public void onDismissed() {
                                PhotoActivity.this.showDurationDialog();
                            }
                        };
                        break;
                    }
                    showDurationDialog();
                    break;
                } catch (Exception e) {
                    break;
                }
            case R.id.item_menu_song:
                try {
                    if (AdManager.handleInterstitialClick()) {
                        AdManager.pendingCallback = new InterstitialCallback(0) {
                            @Override
                            public void onDismissed() {
                                PhotoActivity.this.effectView.setVisibility(View.GONE);
                                PhotoActivity.this.openSongPicker();
                            }
                        };
                        break;
                    }
                    this.effectView.setVisibility(View.GONE);
                    this.openSongPicker();
                    break;
                } catch (Exception e) {
                    break;
                }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The shared state must be in place before the service intent below, which carries its
        // current theme as "selected_theme".
        this.loaders = InitLoaders.instance;
        // Starts from an empty frame list with rendering allowed, then launches My1Service before
        // the layout is built.
        this.loaders.framePaths.clear();
        InitLoaders.stopRendering = false;
        Intent serviceIntent = new Intent(getApplicationContext(), My1Service.class);
        serviceIntent.putExtra("selected_theme", this.loaders.getCurrentTheme());
        startService(serviceIntent);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.photo_include_compat);
        InitLoaders.adLoadingFlag = Boolean.valueOf(false);
        this.previewLayout = findViewById(R.id.relative_view1);
        this.previewLayout.setVisibility(View.VISIBLE);
        this.downloadText = findViewById(R.id.txt_dwn_view1);
        this.savingLayout = findViewById(R.id.relSingleDwn);
        this.savingLayout.setVisibility(View.GONE);
        this.saveAnimation = findViewById(R.id.lottie_data_no);
        this.loaders.isSongAttached = false;
        String imagePath = getIntent().getStringExtra("strIMagePath");
        this.imagePath = imagePath;
        this.loaders.effectImagePath = imagePath;
        this.previewImage = findViewById(R.id.player_img1);
        // The photo is loaded with both caches skipped, so a file rewritten at the same path is
        // read again.
        Glide.with(this).load(Uri.parse("file://" + this.imagePath)).diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true).into(this.previewImage);
        // The screen stays on while previewing and saving.
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        this.toolbar = findViewById(R.id.app_name1);
        this.setSupportActionBar(this.toolbar);
        // A placeholder title is set first; a fresh start then shows "Effect on Photo", and a
        // recreation restores the saved title.
        Objects.requireNonNull(this.getSupportActionBar()).setTitle("String");
        if (savedInstanceState == null) {
            if (getSupportActionBar() != null) {
                getSupportActionBar().setTitle("Effect on Photo");
            }
        } else {
            this.setActionBarTitle((String) savedInstanceState.getCharSequence("actionBarTitle"));
        }
        this.effectView = findViewById(R.id.my_effect_view);
        this.seekBar = findViewById(R.id.seek_duration);
        this.totalTimeText = findViewById(R.id.txt_duration2);
        this.elapsedTimeText = findViewById(R.id.txt_duration1);
        this.mainButtons = findViewById(R.id.lin_main_button2);
        this.playButton = findViewById(R.id.player_btn1);
        this.frameImage = findViewById(R.id.player_img2);
        this.selectedImagesList = findViewById(R.id.gv_theme1);
        this.onlineThemeList = findViewById(R.id.gv_online);
        this.durationList = findViewById(R.id.duration_gv);
        Objects.requireNonNull(this.getSupportActionBar()).setHomeButtonEnabled(true);
        this.glideManager = Glide.with(this);
        this.frameImage = (findViewById(R.id.player_img2));
        // The default overlay is theme6 under the theme folder; its image folder must exist and
        // hold at least six frames for the preview below.
        String root = FileStorage.getThemeFolder(this).getAbsolutePath().toString() + "/theme6" + "/image";
        this.themeFramePaths = new ArrayList();
        File files[] = new File(root).listFiles();
        if (files.length != 0) {
            for (int i = 0; i < files.length; i++) {
                this.themeFramePaths.add(root + "/d" + i + ".png");
            }
            this.glideManager.asBitmap().load(Uri.fromFile(new File(this.themeFramePaths.get(5).toString()))).signature(new MediaStoreSignature("image/*", System.currentTimeMillis(), 0)).diskCacheStrategy(DiskCacheStrategy.DATA).into(new FrameTarget());
            this.currentIndex = 0;
            this.frameVisible = true;
        }
        this.secondsPerImage = this.loaders.secondsPerImage;
        this.inflater = LayoutInflater.from(this);
        this.loaders = InitLoaders.instance;
        // Bar length = (frames − 1) × 30; e.g. 31 frames give 900 steps, and at 2.0 s per image
        // the label reads 30 × 2 = 60 s, "01:00".
        seekBar.setMax((themeFramePaths.size() - 1) * 30);
        int totalSeconds = (int) ((themeFramePaths.size() - 1) * secondsPerImage);
        totalTimeText.setText(String.format("%02d:%02d", new Object[]{Integer.valueOf(totalSeconds / 60), Integer.valueOf(totalSeconds % 60)}));
        // Selected photos scroll horizontally and can be dragged into a new order through
        // reorderCallback.
        LinearLayoutManager selectedImagesLayout = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        this.imagesAdapter = new SelectedImagesAdapter(this);
        this.selectedImagesList.setLayoutManager(selectedImagesLayout);
        RecyclerUtils.setDefaultAnimator(this.selectedImagesList);
        this.selectedImagesList.setAdapter(this.imagesAdapter);
        new ItemTouchHelper(this.reorderCallback).attachToRecyclerView(this.selectedImagesList);
        this.durationList.setHasFixedSize(true);
        this.durationList.setLayoutManager(new LinearLayoutManager(this));
        this.durationList.setAdapter(new DurationAdapter());
        // Online themes show as a single horizontal row.
        this.onlineAdapter = new PhotoThemeAdapter(this);
        this.onlineThemeList.setLayoutManager(new GridLayoutManager(this, 1, LinearLayoutManager.HORIZONTAL, false));
        RecyclerUtils.setDefaultAnimator(this.onlineThemeList);
        this.onlineThemeList.setAdapter(this.onlineAdapter);
        this.onlineAdapter.notifyDataSetChanged();
        // Frame 0 is requested here as well as frame 5 above; whichever load finishes last is what
        // frameImage shows.
        if (this.frameVisible) {
            this.glideManager.load(Uri.fromFile(new File(this.themeFramePaths.get(0).toString()))).into(this.frameImage);
        }
        this.bottomSheet = BottomSheetBehavior.from(this.findViewById(R.id.duration_linear));
        this.bottomSheet.setBottomSheetCallback(new PhotoSheetCallback(this));
        // With a chosen song the preview starts now; otherwise the bundled song is copied first
        // and the copy thread resumes playback once it has a player.
        if (this.loaders.isSongAttached) {
            this.playback.resume();
        } else {
            new SongCopyThread().start();
        }
        // Calling resume a second time is harmless because resume removes any queued tick before
        // posting, so only one loop runs.
        this.playback.resume();
        // Default overlay selection for export, matching the theme6 frames loaded above.
        this.loaders.selectedFilter = FileStorage.getThemeFolder(this).getAbsolutePath().toString() + "/theme6/";
        this.findViewById(R.id.btn_add_pic).setOnClickListener(this);
        this.findViewById(R.id.player_view2).setOnClickListener(this);
        this.seekBar.setOnSeekBarChangeListener(this);
        this.findViewById(R.id.btn_add_music).setOnClickListener(this);
        this.findViewById(R.id.btn_time).setOnClickListener(this);
        this.findViewById(R.id.btn_back).setOnClickListener(this);
        this.findViewById(R.id.btn_swap_pic).setOnClickListener(this);
        this.imagesAdapter.callback = new DurationChangeCallback();
        try {
            // The bottom sheet starts hidden; a failure here is ignored.
            if (this.bottomSheet != null) {
                this.bottomSheet.setState(BottomSheetBehavior.STATE_HIDDEN);
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onDestroy() {
        try {
            // Ad cleanup failures are ignored so the rest of the teardown still runs.
            if (this.nativeAd != null) {
                this.nativeAd.destroy();
            }
        } catch (Exception e) {
        }
        // The frame loop and the song end with the screen.
        this.handler.removeCallbacks(this.playback);
        if (this.mediaPlayer != null) {
            // The player is released last, after the tick loop that might start it has been
            // cancelled.
            this.mediaPlayer.release();
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Leaving the screen pauses frames and music; returning does not restart them on its own.
        this.playback.pause();
    }

    /**
     * True only between touch start and touch stop on the bar; while set, updateFrame leaves the
     * bar position to the user.
     */
    public boolean userSeeking = false;

    /**
     * Every change, including the setProgress calls made by updateFrame, copies the progress into
     * currentIndex, which keeps the two in step.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        this.currentIndex = progress;
        if (this.userSeeking) {
            // A drag can never pass the secondary progress, which updateFrame sets to the bar's
            // maximum.
            seekBar.setProgress(Math.min(progress, seekBar.getSecondaryProgress()));
            // Draws the frame for the dragged-to position at once, without waiting for the next
            // tick.
            this.updateFrame();
            if (this.mediaPlayer != null) {
                try {
                    // Song position in ms = index / 30 × secondsPerImage × 1000, wrapped by the
                    // song length; e.g. index 90 at 2.0 gives 6000 ms, and with a 5000 ms song
                    // that is 1000 ms.
                    this.mediaPlayer.seekTo((int) (((float) this.currentIndex / 30.0f) * this.secondsPerImage * 1000.0f) % this.mediaPlayer.getDuration());
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        userSeeking = true;
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        userSeeking = false;
    }

    /**
     * Coming back to the screen rebuilds the theme list, then applies a theme imported meanwhile;
     * either step may fail without blocking the other.
     */
    @Override
    public void onRestart() {
        try {
            if (this.onlineThemeList != null) {
                this.onlineThemeList = this.findViewById(R.id.gv_online);
            }
            this.onlineAdapter = new PhotoThemeAdapter(this);
            this.onlineThemeList.setLayoutManager(new GridLayoutManager(this, 1, LinearLayoutManager.HORIZONTAL, false));
            this.onlineThemeList.setItemAnimator(new DefaultItemAnimator());
            this.onlineThemeList.setAdapter(this.onlineAdapter);
        } catch (Exception e) {
        }
        try {
            // The pending flag is cleared before use, so an import is applied once even if loading
            // its frames fails.
            if (InitLoaders.hasPendingImport) {
                InitLoaders.hasPendingImport = false;
                if (InitLoaders.chosenThemeFolder != null) {
                    // Same folder layout as applyTheme: the chosen path plus "image", with frames
                    // named d0.png upward and at least six of them for the preview.
                    String root = InitLoaders.chosenThemeFolder + "image";
                    this.themeFramePaths = new ArrayList<>();
                    File[] files = new File(root).listFiles();
                    for (int i = 0; i < files.length; i++) {
                        this.themeFramePaths.add(root + "/d" + i + ".png");
                    }
                    this.glideManager.asBitmap().load(Uri.fromFile(new File(this.themeFramePaths.get(5).toString()))).signature(new MediaStoreSignature("image/*", System.currentTimeMillis(), 0)).diskCacheStrategy(DiskCacheStrategy.DATA).into(new FrameTarget());
                    this.currentIndex = 0;
                    this.frameVisible = true;
                    this.loaders.selectedFilter = InitLoaders.chosenThemeFolder;
                }
            }
        } catch (Exception e) {
        }
        super.onRestart();
    }

    /**
     * Moves the screen into saving mode and starts the export. The menu entries are removed so
     * saving cannot start twice, playback is paused and the preview swapped for the saving layout.
     * Failures in this UI and ad setup are ignored; the animation and the export below still run.
     */
    public static void startSaving(PhotoActivity activity) {
        try {
            activity.optionsMenu.removeItem(R.id.item_menu_save);
            activity.optionsMenu.removeItem(R.id.item_menu_song);
            activity.playback.pause();
            activity.previewLayout.setVisibility(View.GONE);
            activity.savingLayout = activity.findViewById(R.id.relSingleDwn);
            activity.savingLayout.setVisibility(View.VISIBLE);
            if (activity.getSupportActionBar() != null) {
                activity.getSupportActionBar().setTitle("Saving Video File...");
            }
            FrameLayout holder = activity.findViewById(R.id.fl_adplaceholder_progress);
            // With ads on, a native ad is loaded when a network is available and a banner
            // otherwise; with ads off the placeholder is collapsed to zero height.
            if (AdSettings.isAdEnabled(activity.getApplicationContext())) {
                if (InitLoaders.isNetworkAvailable(activity)) {
                    MobileAds.initialize(activity, new AdInitListener(activity));
                    activity.loadNativeAd(holder);
                } else {
                    BannerAdLoader.load(activity, holder);
                }
            } else {
                activity.findViewById(R.id.fl_adplaceholder_progress).getLayoutParams().height = 0;
            }
        } catch (Exception e) {
        }
        // The save animation loops until the saving layout is replaced.
        activity.saveAnimation.setAnimation(R.raw.anim_save_file);
        activity.saveAnimation.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        activity.saveAnimation.setVisibility(View.VISIBLE);
        activity.saveAnimation.playAnimation();
        activity.saveAnimation.setRepeatCount(LottieDrawable.INFINITE);
        FileStorage.ensureDirectory(FileStorage.getVideoDirectory(activity).getAbsolutePath());
        // The name is timestamped to the second with English month names, so two saves in the same
        // second would share a name.
        String timeStamp = new SimpleDateFormat("yyyy_MMM_dd_HH_mm_ss", Locale.ENGLISH).format(new Date());
        activity.videoPath = new File(FileStorage.getVideoDirectory(activity).getAbsolutePath(), "PhotoEffect_" + timeStamp + ".mp4").getAbsolutePath();
        activity.videoDuration = (activity.exportSecondsPerImage * activity.loaders.sizeFactor) - 1.0f;
        activity.concatListFile = new File(FileStorage.getWorkDir(activity), "audio.txt");
        activity.audioFile = new File(FileStorage.getAudioDir(activity), "audio.mp3");
        // Both files are deleted so the concat list, which is appended to below, starts empty.
        activity.audioFile.delete();
        activity.concatListFile.delete();
        // repeat the song in the concat list until it covers the video length
        int copyIndex = 0;
        while (true) {
            // One concat entry naming the song path; the same line is written once per repetition.
            String concatLine = String.format("file '%s'", new Object[]{activity.loaders.song.path});
            if (!FileStorage.getWorkDir(activity).exists()) {
                FileStorage.getWorkDir(activity).mkdirs();
            }
            File concatFile = new File(FileStorage.getWorkDir(activity), "audio.txt");
            if (!concatFile.exists()) {
                try {
                    concatFile.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            try {
                // Appends, so each pass adds one more line to the list.
                BufferedWriter buf = new BufferedWriter(new FileWriter(concatFile, true));
                buf.append(concatLine);
                buf.newLine();
                buf.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // duration is in milliseconds (from MediaPlayer.getDuration), so the video length is
            // scaled by 1000 before comparing. If duration was never filled in it stays at its
            // default and only the pass cap ends the loop. copyIndex + 1 copies are listed so far.
            if (activity.videoDuration * 1000.0f <= ((float) (activity.loaders.song.duration * (copyIndex + 1)))) {
                break;
            }
            copyIndex++;
            // Caps the list at 102 lines. Example: a 15 s video and a 4000 ms song stop after 4
            // lines, since 15000 ≤ 4 × 4000 = 16000.
            if (copyIndex > 101) {
                break;
            }
        }
        // Numbered-frame pattern for ffmpeg's image input, built from the selected theme folder.
        String overlay = activity.loaders.selectedFilter + "/image/d%d.png";
        // Concat demuxer over the list; -safe 0 lets it accept absolute paths, and the streams are
        // copied into audio.mp3.
        activity.audioCommand = "-f concat -safe 0 -i " + activity.concatListFile.getAbsolutePath() + " -c copy -preset ultrafast -ac 2 " + activity.audioFile.getAbsolutePath();
        // The overlay input reads numbered frames d0.png, d1.png, … from the selected theme's
        // image folder; frame rate is 30 divided by exportSecondsPerImage, so 2.0 gives 15 fps,
        // and -t cuts output to videoDuration seconds. Each path is one argument, so a space in it
        // stays part of the path.
        activity.ffmpegCommand = new String[]{"-i", activity.imagePath, "-loop", "1", "-i", overlay, "-i", activity.audioFile.getAbsolutePath(), "-filter_complex", "overlay=0:0", "-strict", "experimental", "-r", "" + (30.0f / activity.exportSecondsPerImage), "-t", "" + activity.videoDuration, "-c:v", "libx264", "-preset", "ultrafast", "-pix_fmt", "yuv420p", "-ac", "2", activity.videoPath};
        // Only the audio concat runs here; PhotoExportCallback receives the expected length in
        // microseconds (videoSeconds × 1,000,000, e.g. 15,000,000 for 15 s) and then reports
        // progress and runs the video command.
        FfmpegExecutor.execute(activity.audioCommand, (((long) activity.videoSeconds) * 1000) * 1000, new PhotoExportCallback(activity, (((long) activity.videoSeconds) * 1000) * 1000));
    }

    /**
     * Asks for the video length; each choice sets sizeFactor and videoSeconds as a pair (8 and 15,
     * 15 and 30, 23 and 45), closes the dialog and starts saving. Cancelling with back closes it
     * without saving.
     */
    public final void showDurationDialog() {
        final Dialog dialog = new Dialog(PhotoActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.time_popup);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        ((TextView) dialog.findViewById(R.id.duration15sec)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                loaders.sizeFactor = 8;
                videoSeconds = 15;
                startSaving(PhotoActivity.this);
            }
        });
        ((TextView) dialog.findViewById(R.id.duration30sec)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                loaders.sizeFactor = 15;
                videoSeconds = 30;
                startSaving(PhotoActivity.this);
            }
        });
        ((TextView) dialog.findViewById(R.id.duration45sec)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                loaders.sizeFactor = 23;
                videoSeconds = 45;
                startSaving(PhotoActivity.this);
            }
        });
        dialog.show();
    }

    /**
     * Opens the song picker; the chosen song is applied in onActivityResult under request 101.
     */
    public final void openSongPicker() {
        logAndStartActivityForResult(this, new Intent(this, SongActivity.class), 101);
    }

    /**
     * Does nothing until a song has been set, either by the copy thread or by the picker.
     */
    public final void prepareMusic() {
        if (this.loaders.song != null) {
            // A new player is created for each call; the song loops so playback never runs out
            // before the frames. The old player is released first, so only one holds the audio.
            if (this.mediaPlayer != null) {
                this.mediaPlayer.release();
            }
            // The song path is parsed as a URI, so it has to be one that MediaPlayer.create can
            // open.
            this.mediaPlayer = MediaPlayer.create(this, Uri.parse(this.loaders.song.path));
            this.mediaPlayer.setLooping(true);
            // A failure from prepare is only printed; the player is kept as created.
            try {
                this.mediaPlayer.prepare();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any returning screen, whatever the result, marks the cache invalid.
        this.loaders.isCacheValid = false;
        // Any result other than RESULT_OK just hides the bottom sheet.
        if (resultCode != RESULT_OK) {
            try {
                this.bottomSheet.setState(BottomSheetBehavior.STATE_HIDDEN);
            } catch (Exception e) {
            }
        }
        if (resultCode == RESULT_OK) {
            int totalSeconds;
            // A newly picked song: rewind, rebuild the player and resume, hiding the bottom sheet;
            // failures here are ignored.
            if (requestCode == 101) {
                this.loaders.isSongAttached = true;
                this.currentIndex = 0;
                prepareMusic();
                try {
                    this.bottomSheet.setState(BottomSheetBehavior.STATE_HIDDEN);
                    this.playback.resume();
                } catch (Exception e) {
                }
            } else if (requestCode == 102) {
                // The selection is reset unless every photo picked before still matches the same
                // position in the loaders' images.
                boolean resetSelection = true;
                // Example: picks [A, B] before and [A, B, C] now keep the selection; [B, A, C] or
                // a shorter list reset it.
                if (this.selectedImages.size() <= this.loaders.images.size()) {
                    resetSelection = false;
                    for (int index = 0; index < this.selectedImages.size(); index++) {
                        if (!this.selectedImages.get(index).path.equals(this.loaders.images.get(index).path)) {
                            resetSelection = true;
                            break;
                        }
                    }
                }
                if (resetSelection) {
                    // Full reset: rendering stops, the service is stopped and playback rewound,
                    // and after 1000 ms rendering is allowed again and the service restarted with
                    // a cleared frame list.
                    InitLoaders.stopRendering = true;
                    stopService(new Intent(getApplicationContext(), My1Service.class));
                    this.playback.stop();
                    this.seekBar.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            InitLoaders.stopRendering = false;
                            loaders.framePaths.clear();
                            // Integer.MAX_VALUE means no changed position is recorded yet;
                            // reorderCallback lowers it with Math.min.
                            loaders.firstChangedIndex = Integer.MAX_VALUE;
                            Intent serviceIntent = new Intent(getApplicationContext(), My1Service.class);
                            serviceIntent.putExtra("selected_theme", loaders.getCurrentTheme());
                            startService(serviceIntent);
                        }
                    }, 1000);
                } else {
                    // With the same photos kept, the service is restarted only if it is already
                    // running.
                    if (My1Service.running) {
                        InitLoaders.stopRendering = false;
                        this.loaders.framePaths.clear();
                        this.loaders.firstChangedIndex = Integer.MAX_VALUE;
                        Intent serviceIntent = new Intent(getApplicationContext(), My1Service.class);
                        serviceIntent.putExtra("selected_theme", this.loaders.getCurrentTheme());
                        startService(serviceIntent);
                        this.currentIndex = 0;
                        this.seekBar.setProgress(0);
                    }
                }

                // Bar length and total label are recomputed from the overlay frames, and the photo
                // strip is redrawn.
                totalSeconds = (int) ((this.themeFramePaths.size() - 1) * this.secondsPerImage);
                this.seekBar.setMax((this.themeFramePaths.size() - 1) * 30);
                this.totalTimeText.setText(String.format("%02d:%02d", new Object[]{Integer.valueOf(totalSeconds / 60), Integer.valueOf(totalSeconds % 60)}));
                this.imagesAdapter.notifyDataSetChanged();
            } else if (requestCode == 103) {
                // After a re-edit playback always rewinds; the service is restarted if it is
                // running, or if isServiceRunning reports it is not.
                this.playback.stop();
                if (My1Service.running || !InitLoaders.isServiceRunning(this.loaders, My1Service.class)) {
                    InitLoaders.stopRendering = false;
                    this.loaders.framePaths.clear();
                    this.loaders.firstChangedIndex = Integer.MAX_VALUE;
                    Intent serviceIntent = new Intent(getApplicationContext(), My1Service.class);
                    serviceIntent.putExtra("selected_theme", this.loaders.getCurrentTheme());
                    startService(serviceIntent);
                }
                this.currentIndex = 0;
                this.seekBar.setProgress(0);

                totalSeconds = (int) ((this.themeFramePaths.size() - 1) * this.secondsPerImage);
                this.seekBar.setMax((this.themeFramePaths.size() - 1) * 30);
                this.totalTimeText.setText(String.format("%02d:%02d", new Object[]{Integer.valueOf(totalSeconds / 60), Integer.valueOf(totalSeconds % 60)}));
                this.imagesAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Loads one native ad into the given frame; on failure a banner is loaded into the progress
     * placeholder instead. Video ads start muted.
     */
    public final void loadNativeAd(final FrameLayout frameLayout) {
        AdLoader.Builder builder = new AdLoader.Builder(this, AdUnitIds.getNativeAdId(this));
        builder.forNativeAd(new NativeAd.OnNativeAdLoadedListener() {
            @Override
            public void onNativeAdLoaded(NativeAd loadedAd) {
                // An ad that arrives after the screen started closing or being recreated is
                // destroyed and not shown.
                if (isDestroyed() || isFinishing() || isChangingConfigurations()) {
                    loadedAd.destroy();
                    return;
                }
                if (PhotoActivity.this.nativeAd != null) {
                    PhotoActivity.this.nativeAd.destroy();
                }
                PhotoActivity.this.nativeAd = loadedAd;
                // The ad layout is inflated with no parent; it is added to the frame at the end,
                // once every view is bound.
                NativeAdView adView = (NativeAdView) getLayoutInflater().inflate(R.layout.ad_unified_300, null);
                PrimaryAdViewBinder.bindPrimaryViews(adView, adView.findViewById(R.id.ad_media), R.id.ad_headline, R.id.ad_body, R.id.ad_call_to_action);
                SecondaryAdViewBinder.bindSecondaryViews(adView, R.id.ad_app_icon, R.id.ad_price, R.id.ad_stars, R.id.ad_store);
                // When the chained media and headline binding returns null, the body view is
                // hidden; otherwise the body text is bound and set.
                if (MediaContentBinder.bindMediaContent(loadedAd, HeadlineBinder.bindHeadline(loadedAd, (TextView) AdvertiserBinder.bindAdvertiserView(adView, R.id.ad_advertiser), adView)) == null) {
                    adView.getBodyView().setVisibility(View.INVISIBLE);
                } else {
                    ((TextView) AdBodyBinder.bindBody(adView, 0)).setText(loadedAd.getBody());
                }
                // Each optional asset (call to action, icon, price, store, rating, advertiser) is
                // bound when present and hidden when null; the icon collapses with GONE, the rest
                // keep their space.
                if (loadedAd.getCallToAction() == null) {
                    adView.getCallToActionView().setVisibility(View.INVISIBLE);
                } else {
                    ((Button) AdCallToActionBinder.bindCallToAction(adView, 0)).setText(loadedAd.getCallToAction());
                }
                if (loadedAd.getIcon() == null) {
                    adView.getIconView().setVisibility(View.GONE);
                } else {
                    IconBinder.bindIcon(loadedAd, (ImageView) adView.getIconView(), adView, 0);
                }
                if (loadedAd.getPrice() == null) {
                    adView.getPriceView().setVisibility(View.INVISIBLE);
                } else {
                    ((TextView) PriceViewBinder.bindPriceView(adView, 0)).setText(loadedAd.getPrice());
                }
                if (loadedAd.getStore() == null) {
                    adView.getStoreView().setVisibility(View.INVISIBLE);
                } else {
                    ((TextView) StoreViewBinder.bindStoreView(adView, 0)).setText(loadedAd.getStore());
                }
                if (loadedAd.getStarRating() == null) {
                    adView.getStarRatingView().setVisibility(View.INVISIBLE);
                } else {
                    StarRatingBinder.bindStarRating(loadedAd, (RatingBar) adView.getStarRatingView(), adView, 0);
                }
                if (loadedAd.getAdvertiser() == null) {
                    adView.getAdvertiserView().setVisibility(View.INVISIBLE);
                } else {
                    AdvertiserTextBinder.bindAdvertiserText(loadedAd, (TextView) adView.getAdvertiserView(), adView, 0);
                }
                // Video lifecycle callbacks are registered only when the ad carries video.
                VideoController mVideoController = NativeAdBinder.bindNativeAd(adView, loadedAd);
                if (mVideoController.hasVideoContent()) {
                    mVideoController.setVideoLifecycleCallbacks(new PhotosLifecycleCallback(PhotoActivity.this));
                }
                // Clears any earlier ad or banner before adding the new view.
                frameLayout.removeAllViews();
                frameLayout.addView(adView);
            }
        });
        final VideoOptions videoOptions = new VideoOptions.Builder().setStartMuted(true).build();
        builder.withNativeAdOptions(new NativeAdOptions.Builder().setVideoOptions(videoOptions).build());
        AdLoaderHelper.loadAdRequest(builder.withAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                // On a failed load the placeholder is looked up again by id and handed to the
                // banner loader.
                FrameLayout holder = findViewById(R.id.fl_adplaceholder_progress);
                BannerAdLoader.load(PhotoActivity.this, holder);
            }
        }).build());
    }
}

/*
 * Robolectric tests drive the photo slideshow end to end: each test starts from device(), which
 * writes five one-colour JPEGs into DCIM/Trip, then goes from Home through the album to
 * VideoActivity and checks rendering, overlays, music, photo edits, saving and going back. Frame
 * rendering runs in My1Service, and Robolectric only records service starts and stops, so system()
 * plays the system's part and await() calls it on every poll until a condition holds. The tests
 * read results from the shared InitLoaders app (framePaths, images, selectedFilter, song) rather
 * than from intents. Child screens are opened with openFor or AppHost.open after pausing and
 * stopping the parent, and closed with back(), which replays the lifecycle and result order the
 * system uses.
 */
package com.bramerel.video.act;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.Checkable;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import ads.AdManager;
import app.adapters.ThemeOptionAdapter;
import media.GalleryItem;
import storage.FileStorage;

import com.bramerel.video.service.My1Service;
import com.bramerel.video.store.Theme;
import com.bramerel.video.store.ThemeActivity;
import com.google.android.gms.ads.MobileAds;
import com.renvifen.anniversaryvideomaker.photoslideshow.AppHost;
import com.renvifen.anniversaryvideomaker.photoslideshow.InitLoaders;
import com.renvifen.anniversaryvideomaker.photoslideshow.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

/** The photo slideshow from Home's "photo video" through the album and the preview to a saved video. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SlideshowTest {
    /** The colours of the device's photos a.jpg ... e.jpg in the folder "Trip". */
    static final int[] COLORS = {Color.BLACK, Color.GREEN, Color.BLUE, Color.YELLOW, Color.WHITE};
    /**
     * The DCIM/Trip folder holding a.jpg to e.jpg, plus any extra files a test writes there.
     */
    private File trip;
    /**
     * The application as InitLoaders; tests read its frame list, photo list, chosen overlay and
     * song directly.
     */
    private InitLoaders app;
    /**
     * The one running render service, or null while none runs; only system() creates and destroys
     * it.
     */
    private ServiceController<My1Service> renderer;

    @Before
    public void device() throws Exception {
        // AppHost prepares the offline app with storage before app() is read, so the DCIM folder
        // below exists for writing.
        AppHost.offlineWithStorage();
        app = (InitLoaders) AppHost.app();
        trip = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Trip");
        trip.mkdirs();
        for (int i = 0; i < COLORS.length; i++) {
            // The character arithmetic names the files in COLORS order: i = 0 gives 'a' (black), i
            // = 4 gives 'e' (white), which is what firstFrameShows compares against.
            save(COLORS[i], new File(trip, (char) ('a' + i) + ".jpg"));
        }
        // The device's player knows the length of the theme song's copy (24 s).
        AppHost.playable(new File(FileStorage.getTempDir(app), "temp.mp3").getPath(), 24059);
    }

    static void save(int color, File file) throws Exception {
        // 54 by 96 keeps a 9:16 portrait shape; the colour checks sample whole-colour pixels, so
        // the small size does not matter.
        Bitmap bitmap = Bitmap.createBitmap(54, 96, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // The format follows the extension: "thumb.png" is written as PNG and "a.jpg" as JPEG
            // at quality 90, so overlay images keep their alpha.
            bitmap.compress(file.getName().endsWith(".png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 90, out);
        }
    }

    static RecyclerView list(Activity activity, int id) {
        // The list is laid out first so adapter rows exist as child views before item() looks them
        // up.
        return AppHost.laidOut(activity.findViewById(id));
    }

    static <T extends View> T item(Activity activity, int id, int position, int view) {
        // Finds the row at position in the list with the given id and returns one of its subviews,
        // typed by the caller.
        return AppHost.row(activity.findViewById(id), position).findViewById(view);
    }

    /** The parent screen opens a child for a result. */
    static ActivityController<?> openFor(ActivityController<?> parent, int button) throws Exception {
        // The click starts the child activity; pausing and stopping the parent afterwards matches
        // what the system does before the child is built.
        parent.get().findViewById(button).performClick();
        parent.pause().stop();
        return AppHost.open(parent.get());
    }

    /** The child screen has finished: back to the parent with its result, as the system would. */
    static void back(ActivityController<?> child, ActivityController<?> parent, int request) {
        // The child must have finished itself; a screen that never calls finish() fails here
        // instead of returning a result.
        assertTrue(child.get().isFinishing());
        // The order follows the system: the child is torn down, the parent restarts, gets
        // onActivityResult before onResume, and then the main looper runs whatever the result
        // posted.
        child.pause().stop().destroy();
        parent.restart();
        // Only the result code is passed, with null data, so whatever the child chose must reach
        // the parent through shared app state.
        shadowOf(parent.get()).callOnActivityResult(request, shadowOf(child.get()).getResultCode(), null);
        parent.resume();
        AppHost.idle();
    }

    /** Runs the services the app starts and stops, as the system would: one renderer at a time. */
    void system() {
        // Each check takes one queued stop request; with a live renderer it is destroyed, and the
        // next check ends the loop because renderer is then null.
        while (shadowOf(app).getNextStoppedService() != null && renderer != null) {
            renderer.destroy();
            renderer = null;
        }
        // Every queued start goes to the same service instance, which is built from the first
        // intent, so a second start reaches the running renderer instead of creating a parallel
        // one.
        for (Intent started; (started = shadowOf(app).getNextStartedService()) != null; ) {
            if (renderer == null) {
                renderer = Robolectric.buildService(My1Service.class, started).create();
            }
            // Flags 0 and start id 1 are passed for each command; the service only sees the
            // intent's content.
            renderer.withIntent(started).startCommand(0, 1);
        }
    }

    void await(BooleanSupplier done) {
        // Service starts and stops are processed before every check, so rendering the screen asked
        // for keeps moving while the test waits.
        AppHost.await(() -> {
            system();
            return done.getAsBoolean();
        });
        // After the condition holds, posted main-thread work such as UI updates from the finished
        // frames is run.
        AppHost.idle();
    }

    AlbumActivity albumFromHome() {
        HomeActivity home = AppHost.start(HomeActivity.class, null);
        home.findViewById(R.id.slash_photo_video_rel).performClick();
        // The album does not open immediately after the click, so the test waits until Home has
        // actually started an activity.
        await(() -> shadowOf(home).peekNextStartedActivity() != null);
        return (AlbumActivity) AppHost.follow(home);
    }

    /** Picks a, b, c of the folder "Trip" and opens the preview. */
    ActivityController<?> pick() throws Exception {
        AlbumActivity album = albumFromHome();
        tapFolder(album, "Trip");
        for (String name : new String[]{"a", "b", "c"}) {
            tapPhoto(album, name);
        }
        // Done starts the preview; AppHost.open builds that started activity and returns its
        // controller.
        album.findViewById(R.id.btn_album_done).performClick();
        return AppHost.open(album);
    }

    /** The preview of a, b, c once its 60 frames are rendered. */
    ActivityController<?> preview() throws Exception {
        ActivityController<?> video = pick();
        // Three photos render 60 frames; the edit test shows the count is 30 per gap between
        // photos (5 photos give 120, 4 give 90, 2 give 30).
        await(() -> app.framePaths.size() == 60);
        return video;
    }

    static void tapFolder(AlbumActivity album, String label) {
        // Folder rows are searched by the label in txt_duration_headers; viewImg6 is the row's
        // clickable area.
        for (int i = 0; i < list(album, R.id.gv_album_folders).getAdapter().getItemCount(); i++) {
            if (label.contentEquals(SlideshowTest.<TextView>item(album, R.id.gv_album_folders, i, R.id.txt_duration_headers).getText())) {
                item(album, R.id.gv_album_folders, i, R.id.viewImg6).performClick();
                AppHost.idle();
                return;
            }
        }
        // A missing folder fails the test with its name instead of a null pointer.
        throw new AssertionError("no folder " + label);
    }

    static int photoAt(AlbumActivity album, String name) {
        // The index in the album's current bucket list is used as the adapter position, which
        // assumes the grid shows the bucket in that order.
        List<GalleryItem> shown = album.loaders.getImagesForBucket(album.loaders.currentBucketId);
        for (int i = 0; i < shown.size(); i++) {
            // Matching "/" + name + ".jpg" keeps "a" from matching a file that merely ends in
            // "a.jpg".
            if (shown.get(i).path.endsWith("/" + name + ".jpg")) {
                return i;
            }
        }
        throw new AssertionError("no photo " + name);
    }

    static void tapPhoto(AlbumActivity album, String name) {
        item(album, R.id.gv_album_images, photoAt(album, name), R.id.viewImg6).performClick();
        AppHost.idle();
    }

    static CharSequence badge(AlbumActivity album, String name) {
        // The count badge shares the txt_duration_headers id with the folder label but sits in the
        // image grid's rows.
        return SlideshowTest.<TextView>item(album, R.id.gv_album_images, photoAt(album, name), R.id.txt_duration_headers).getText();
    }

    @Test
    public void albumPicksCountsAndRemovesPhotosThenOpensThePreview() throws Exception {
        // Three arbitrary bytes make a file that has a .jpg name but cannot be decoded as an
        // image.
        Files.write(new File(trip, "broken.jpg").toPath(), new byte[]{1, 2, 3});
        AlbumActivity album = albumFromHome();
        // The first folder row starts out checked before any folder is tapped.
        assertTrue(((Checkable) item(album, R.id.gv_album_folders, 0, R.id.chkLayout1)).isChecked());
        tapFolder(album, "Trip");
        // Six entries: the five colour photos plus broken.jpg, so unreadable files are still
        // listed.
        assertEquals(6, list(album, R.id.gv_album_images).getAdapter().getItemCount());
        tapPhoto(album, "a");
        // Tapping the same photo twice adds it twice: a's badge reads 2 and the selected strip
        // holds a, a, b.
        tapPhoto(album, "a");
        tapPhoto(album, "b");
        assertEquals("2", badge(album, "a").toString());
        assertEquals(3, list(album, R.id.gv_album_selected).getAdapter().getItemCount());
        // The unreadable photo is refused with a toast, and the selected count is not checked
        // again until after the removal below.
        tapPhoto(album, "broken");
        assertEquals("Image currpted or not support.", ShadowToast.getTextOfLatestToast());

        // Removing selected row 0 takes away one copy of a, so its badge drops from 2 to 1 and two
        // photos remain (a and b).
        item(album, R.id.gv_album_selected, 0, R.id.itemImg7).performClick();
        AppHost.idle();
        assertEquals("1", badge(album, "a").toString());
        assertEquals("Chosen photos: 2", AppHost.text(album.findViewById(R.id.txt_album_count)));
        album.findViewById(R.id.btn_album_done).performClick();
        assertEquals(VideoActivity.class, AppHost.follow(album).getClass());
    }

    @Test
    public void previewPlaysTheRenderedFramesWithTheThemeSong() throws Exception {
        // pick() does not wait for frames, so the checks below see the preview before any frame is
        // rendered.
        VideoActivity video = (VideoActivity) pick().get();
        SeekBar seek = video.findViewById(R.id.seek_duration);
        assertTrue(((ImageView) video.findViewById(R.id.player_img1)).getDrawable() instanceof BitmapDrawable);
        // The bar counts frames: 60 for three photos, and 60 frames are shown as 4 seconds, which
        // makes 15 frames a second of preview time.
        assertEquals(60, seek.getMax());
        assertEquals("00:04", AppHost.text(video.findViewById(R.id.txt_duration2)));
        // Before any frame a drag stops at the rendered part.
        video.onStartTrackingTouch(seek);
        // With no frame rendered yet, a drop at 40 is pulled back to the rendered part, which is
        // 0.
        seek.setProgress(40);
        video.onStopTrackingTouch(seek);
        assertEquals(0, seek.getProgress());

        // The frames are rendered while the preview's clock stands still.
        for (int i = 0; i < 240 && app.framePaths.size() < 60; i++) {
            // Only services run and the thread sleeps, and the main looper is not idled, so the
            // preview clock does not tick; the loop gives up after 240 × 250 ms = 60 s.
            system();
            Thread.sleep(250);
        }
        // The frame folder holds exactly the 60 rendered files, with no leftovers.
        assertEquals(60, new File(app.framePaths.get(59)).getParentFile().list().length);
        AppHost.idle();
        assertEquals(60, seek.getSecondaryProgress());
        // One tick every speed*50 ms: up to ten frames in a second, not twice as many.
        assertTrue(seek.getProgress() + " frames", seek.getProgress() > 5 && seek.getProgress() <= 11);
        // After the frames arrive and the progress has moved, the theme song plays from the
        // temp.mp3 copy made in device().
        assertTrue(video.player.isPlaying());
        assertEquals(DataSource.toDataSource(new File(FileStorage.getTempDir(app), "temp.mp3").getPath()), shadowOf(video.player).getDataSource());
        // At most eight idles to reach the end; at the end the player stops and the bar returns to
        // 0.
        for (int i = 0; i < 8 && !video.playback.paused; i++) {
            AppHost.idle();
        }
        assertFalse(video.player.isPlaying());
        assertEquals(0, seek.getProgress());
        // Tapping the player view starts playback again.
        video.findViewById(R.id.player_view2).performClick();
        assertTrue(video.player.isPlaying());
        video.onStartTrackingTouch(seek);
        seek.setProgress(45);
        video.onStopTrackingTouch(seek);
        // A drop at 45 of 60 frames shows 45 / 15 = 3 seconds as "00:03".
        assertEquals("00:03", AppHost.text(video.findViewById(R.id.txt_duration1)));
    }

    @Test
    public void transitionsListEveryThemeAndAnotherRendersAgain() throws Exception {
        // The last theme is stored as the current one so that rendering, and the frame folder's
        // name, start from a non-default theme.
        Theme saved = Theme.values()[Theme.values().length - 1];
        app.getSharedPreferences("theme", 0).edit().putString("current_theme", saved.toString()).commit();
        VideoActivity video = (VideoActivity) preview().get();
        for (Theme theme : Theme.values()) {
            // Each theme's row sits at its ordinal, with the title and a decoded thumbnail.
            assertEquals(theme.title, SlideshowTest.<TextView>item(video, R.id.gv_design, theme.ordinal(), R.id.txtItem5).getText().toString());
            assertTrue(SlideshowTest.<ImageView>item(video, R.id.gv_design, theme.ordinal(), R.id.itemImg5).getDrawable() instanceof BitmapDrawable);
        }
        File frames = new File(app.framePaths.get(0)).getParentFile();
        // Frames are kept in a folder named after the theme they were rendered with.
        assertEquals(saved.toString(), frames.getName());
        // Picking theme 0 shows a loading dialog; the first wait is for it to close and play to
        // resume.
        item(video, R.id.gv_design, 0, R.id.viewImg6).performClick();
        await(() -> !video.loadingDialog.isShowing() && video.player.isPlaying());
        // Re-rendering is complete only when 60 new frames exist and the old theme's folder has
        // been deleted.
        await(() -> app.framePaths.size() == 60 && !frames.exists());
        assertEquals(Theme.values()[0].toString(), new File(app.framePaths.get(0)).getParentFile().getName());
        // The new choice is also written back to the same preferences key that the test seeded.
        assertEquals(Theme.values()[0].toString(), app.getSharedPreferences("theme", 0).getString("current_theme", null));
    }

    static int shownColor(ImageView view) {
        // Pixel (1, 1) is enough because each overlay image is a single colour.
        return ((BitmapDrawable) view.getDrawable()).getBitmap().getPixel(1, 1);
    }

    static int overlay(String folder) {
        for (int i = 0; i < ThemeOptionAdapter.themeOptions.size(); i++) {
            // Entries are matched by ending, so "/rose/" finds the downloaded theme whatever
            // folder it sits under.
            if (ThemeOptionAdapter.themeOptions.get(i).endsWith(folder)) {
                return i;
            }
        }
        throw new AssertionError("no overlay " + folder);
    }

    @Test
    public void overlayStripListsThemesAppliesAndClearsThem() throws Exception {
        // A theme the store downloaded: thumb.png and image/d0.png ... d7.png.
        File rose = new File(FileStorage.getThemeFolder(app), "rose");
        new File(rose, "image").mkdirs();
        save(Color.RED, new File(rose, "thumb.png"));
        for (int i = 0; i < 8; i++) {
            // Half-transparent red whose low byte, the blue channel, steps by 20: d0 adds 0, d7
            // adds 140, so each overlay frame has a colour of its own that shownColor can tell
            // apart.
            save(0x80ff0000 + i * 20, new File(rose, "image/d" + i + ".png"));
        }
        ActivityController<?> screen = preview();
        VideoActivity video = (VideoActivity) screen.get();
        ImageView frame = video.findViewById(R.id.player_img2);
        SeekBar seek = video.findViewById(R.id.seek_duration);
        // Four entries in the overlay strip; the test uses position 0 to open the store and
        // position 1 as "none".
        assertEquals(4, list(video, R.id.gv_online).getAdapter().getItemCount());
        item(video, R.id.gv_online, overlay("/rose/"), R.id.viewImg6).performClick();
        AppHost.idle();
        // The chosen overlay is stored as the folder path with a trailing slash.
        assertEquals(rose.getPath() + "/", app.selectedFilter);
        assertTrue(((Checkable) item(video, R.id.gv_online, overlay("/rose/"), R.id.chkLayout1)).isChecked());
        int first = shownColor(frame);
        video.onStartTrackingTouch(seek);
        seek.setProgress(10);
        video.onStopTrackingTouch(seek);
        // Moving to frame 10 must show a different overlay image than the first one.
        await(() -> shownColor(frame) != first);

        // A tick asks for the next overlay frame; "none" is tapped before it arrives.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150));
        // Tapping "none" clears the overlay at once, even though a frame request from the tick is
        // still pending.
        item(video, R.id.gv_online, 1, R.id.viewImg6).performClick();
        assertNull(frame.getDrawable());
        assertEquals("none", app.selectedFilter);
        // The pending overlay load is given time to finish; once it is delivered, the view must
        // still be empty, so a late result does not bring back the cleared overlay.
        Thread.sleep(500);
        AppHost.idle();
        assertNull(frame.getDrawable());

        item(video, R.id.gv_online, 0, R.id.viewImg6).performClick();
        // Position 0 opens the theme store, so the preview is paused and stopped as it would be
        // behind it.
        screen.pause().stop();
        ActivityController<?> store = AppHost.open(video);
        assertEquals(ThemeActivity.class, store.get().getClass());
        // The store's "Use" on the downloaded theme.
        InitLoaders.chosenThemeFolder = rose.getPath() + "/";
        InitLoaders.hasPendingImport = true;
        // The store returns a result code only; the chosen folder and the pending-import flag set
        // just above are how the preview learns what was picked.
        store.get().finish();
        back(store, screen, 0);
        assertEquals(rose.getPath() + "/", app.selectedFilter);
        assertTrue(frame.getDrawable() instanceof BitmapDrawable);
        // Importing the chosen theme does not add another overlay entry; the count stays at 4.
        assertEquals(4, list(video, R.id.gv_online).getAdapter().getItemCount());
    }

    @Test
    public void speedAndMusicChangeThePreview() throws Exception {
        File music = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC), "tune.mp3");
        music.getParentFile().mkdirs();
        // ffmpeg writes a 3-second sine tone as a real mp3, and AppHost registers it as playable
        // for 3030 ms.
        AppHost.run("ffmpeg", "-v", "error", "-f", "lavfi", "-i", "sine=duration=3", "-y", music.getPath());
        AppHost.playable(music.getPath(), 3030);
        ActivityController<?> screen = preview();
        VideoActivity video = (VideoActivity) screen.get();
        video.findViewById(R.id.btn_time).performClick();
        AppHost.idle();
        // State 3 is BottomSheetBehavior's expanded state; opening the speed sheet also pauses
        // playback.
        assertEquals(3, video.sheetBehavior.getState());
        assertFalse(video.player.isPlaying());
        item(video, R.id.duration_gv, 4, android.R.id.text1).performClick();
        assertTrue(((Checkable) item(video, R.id.duration_gv, 4, android.R.id.text1)).isChecked());
        // With speed row 4 chosen, the same 60 frames last 6 seconds instead of 4.
        assertEquals("00:06", AppHost.text(video.findViewById(R.id.txt_duration2)));

        // An interstitial is ready when the music button is tapped: the song list opens once it closes.
        video.getSharedPreferences("HomeAd", Context.MODE_PRIVATE).edit().putBoolean("AD_ON_OFF", true).commit();
        // These settings make an interstitial load, so the music button first shows an ad and
        // opens the song list only after it closes.
        MobileAds.testFill = true;
        AdManager.initAds(video);
        AppHost.idle();
        // A song file the device's player cannot open: the preview goes on without sound.
        Files.write(new File(music.getParentFile(), "broken.mp3").toPath(), new byte[]{1, 2, 3});
        pickSong(screen, "broken");
        // A song the player cannot open leaves the preview with no player at all, while playback
        // stays unpaused.
        assertNull(video.player);
        assertFalse(video.playback.paused);
        pickSong(screen, "tune");
        assertTrue(video.player.isPlaying());
        // The chosen song becomes the player's data source in place of the theme song.
        assertEquals(DataSource.toDataSource(music.getPath()), shadowOf(video.player).getDataSource());
    }

    /** The music button, its ad shown and closed, then in the song list the song named name and Done. */
    void pickSong(ActivityController<?> screen, String name) {
        screen.get().findViewById(R.id.btn_add_music).performClick();
        // Two idles: the ad is shown and closed, and the song list is opened after that.
        AppHost.idle();
        AppHost.idle();
        screen.pause().stop();
        ActivityController<?> songs = AppHost.open(screen.get());
        RecyclerView rows = list(songs.get(), R.id.rv_song);
        // The list loads in the background; more than one row means the scanned songs are present.
        await(() -> rows.getAdapter().getItemCount() > 1);
        for (int i = 0; i < rows.getAdapter().getItemCount(); i++) {
            TextView row = item(songs.get(), R.id.rv_song, i, android.R.id.text1);
            // Every row whose text starts with the name is clicked, so "broken" selects broken.mp3
            // and "tune" selects tune.mp3.
            if (row.getText().toString().startsWith(name)) {
                row.performClick();
            }
        }
        songs.get().findViewById(R.id.btn_song_done).performClick();
        // Request code 101 is the music result the preview handles.
        back(songs, screen, 101);
    }

    /** The first frame shows the photo of that colour. */
    boolean firstFrameShows(int photo) {
        // The centre pixel (270, 480) of the first frame is sampled, away from any transition
        // edge.
        int pixel = BitmapFactory.decodeFile(app.framePaths.get(0)).getPixel(270, 480);
        // The sum of the channel differences must stay under 30 to allow for JPEG loss: green (0,
        // 255, 0) against a pixel (5, 250, 3) gives 5 + 5 + 3 = 13, which matches.
        return Math.abs(Color.red(pixel) - Color.red(COLORS[photo])) + Math.abs(Color.green(pixel) - Color.green(COLORS[photo]))
                + Math.abs(Color.blue(pixel) - Color.blue(COLORS[photo])) < 30;
    }

    ActivityController<?> editAlbum(ActivityController<?> screen) throws Exception {
        // The add-photo button opens the album in edit mode, and the Trip folder is opened ready
        // for taps.
        ActivityController<?> album = openFor(screen, R.id.btn_add_pic);
        assertTrue(((AlbumActivity) album.get()).isEditMode);
        tapFolder((AlbumActivity) album.get(), "Trip");
        return album;
    }

    @Test
    public void photoEditsRenderTheFramesAgain() throws Exception {
        // Photos are added at the end before the first frames are made.
        ActivityController<?> screen = pick();
        VideoActivity video = (VideoActivity) screen.get();
        SeekBar seek = video.findViewById(R.id.seek_duration);
        ActivityController<?> album = editAlbum(screen);
        // Adding d and e gives a, b, c, d, e: 4 gaps × 30 = 120 frames, shown as 8 seconds.
        tapPhoto((AlbumActivity) album.get(), "d");
        tapPhoto((AlbumActivity) album.get(), "e");
        album.get().findViewById(R.id.btn_album_done).performClick();
        back(album, screen, 102);
        await(() -> app.framePaths.size() == 120);
        assertEquals(120, seek.getMax());
        assertEquals("00:08", AppHost.text(video.findViewById(R.id.txt_duration2)));

        // A drag in the strip swaps d and e; the X then removes the photo it sits on, d.
        RecyclerView strip = list(video, R.id.gv_theme1);
        // The calls a drag from cell 3 onto cell 4 would produce, followed by the drop.
        video.touchCallback.onMoved(strip, strip.findViewHolderForAdapterPosition(3), 3, strip.findViewHolderForAdapterPosition(4), 4, 0, 0);
        video.touchCallback.clearView(strip, strip.findViewHolderForAdapterPosition(4));
        // The X is now on d at position 4; after it is removed, e sits at index 3 and four photos
        // give 90 frames.
        item(video, R.id.gv_theme1, 4, R.id.itemImg7).performClick();
        assertTrue(app.images.get(3).path.endsWith("/e.jpg"));
        assertEquals(90, seek.getMax());
        await(() -> app.framePaths.size() == 90);

        album = editAlbum(screen);
        // Removing selected row 0 (a) leaves b, c, e: 60 frames, with green b in the first frame.
        item(album.get(), R.id.gv_album_selected, 0, R.id.itemImg7).performClick();
        album.get().findViewById(R.id.btn_album_done).performClick();
        back(album, screen, 102);
        await(() -> app.framePaths.size() == 60 && firstFrameShows(1));
        assertEquals(60, seek.getMax());

        // The swap screen lists the current photos; removing its first (b) leaves c and e.
        ActivityController<?> reedit = openFor(screen, R.id.btn_swap_pic);
        item(reedit.get(), R.id.gv_reedit_images, 0, R.id.itemImg7).performClick();
        reedit.get().findViewById(R.id.btn_reedit_done).performClick();
        back(reedit, screen, 103);
        // The bar and the strip update as soon as the result arrives, before the new frames exist.
        assertEquals(30, seek.getMax());
        assertEquals(2, strip.getChildCount());
        await(() -> app.framePaths.size() == 30 && firstFrameShows(2));

        // A drag in the strip, dropped: the calls ItemTouchHelper makes.
        video.touchCallback.onMoved(strip, strip.findViewHolderForAdapterPosition(0), 0, strip.findViewHolderForAdapterPosition(1), 1, 0, 0);
        video.touchCallback.clearView(strip, strip.findViewHolderForAdapterPosition(1));
        // After the swap, e (white, COLORS[4]) comes first and all 30 frames are rendered again.
        await(() -> app.framePaths.size() == 30 && firstFrameShows(4));
    }

    @Test
    public void aDragOverSeveralCellsMovesThePhotoAsTheStripIsTold() throws Exception {
        VideoActivity video = (VideoActivity) preview().get();
        RecyclerView strip = list(video, R.id.gv_theme1);
        // One onMoved from 0 to 2 moves a to the end instead of swapping a and c, which would give
        // "cba".
        video.touchCallback.onMoved(strip, strip.findViewHolderForAdapterPosition(0), 0, strip.findViewHolderForAdapterPosition(2), 2, 0, 0);
        StringBuilder order = new StringBuilder();
        for (GalleryItem photo : app.images) {
            order.append(new File(photo.path).getName().charAt(0));
        }
        assertEquals("bca", order.toString());
    }

    @Test
    public void saveWritesTheVideoWithSongAndOverlayThenOpensShare() throws Exception {
        VideoActivity video = (VideoActivity) preview().get();
        // theme6 supplies the heart overlay that the final pixel check looks for.
        item(video, R.id.gv_online, overlay("/theme6/"), R.id.viewImg6).performClick();
        // A list an earlier save left when its encoder failed.
        Files.write(new File(FileStorage.getWorkDir(app), "video.txt").toPath(), "file '/gone.jpg'\n".getBytes());
        shadowOf(video).clickMenuItem(R.id.item_menu_save);
        Activity export = AppHost.follow(video);
        // Back during export only shows a toast; the screen finishes on its own when the encode is
        // done.
        export.onBackPressed();
        assertEquals("Please wait...until video saved to memory", ShadowToast.getTextOfLatestToast());
        await(export::isFinishing);
        assertEquals("100%", AppHost.text(export.findViewById(R.id.txt_dwn_view1)));
        Intent share = shadowOf(export).getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
        // The share screen gets the saved file's path in EXTRA_TEXT.
        File saved = new File(share.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals(FileStorage.getVideoDirectory(app), saved.getParentFile());
        // The name holds a year, a three-letter month and four two-digit fields after
        // "PhotoVideo_".
        assertTrue(saved.getName().matches("PhotoVideo_\\d{4}_\\w{3}(_\\d\\d){4}\\.mp4"));
        String[] probe = AppHost.probe(saved, "codec_type");
        assertEquals("video\naudio", probe[0]);
        // Expected length 5 s (2 × 3 − 1) within 0.3 s.
        assertEquals(2 * 3 - 1, Float.parseFloat(probe[1]), 0.3);
        // The theme's heart lies over the black first photo at (120, 120).
        Process frame = new ProcessBuilder("ffmpeg", "-v", "error", "-i", saved.getPath(), "-vframes", "1", "-f", "rawvideo", "-pix_fmt", "rgb24", "-").start();
        // rgb24 has 3 bytes per pixel across 540 columns, so (120 × 540 + 120) × 3 = 194760 is the
        // red byte at (120, 120); over the black photo it can only be bright because of the
        // overlay.
        assertTrue((frame.getInputStream().readAllBytes()[(120 * 540 + 120) * 3] & 0xff) > 120);
    }

    @Test
    public void saveWaitsForTheFramesAndReportsAFailingEncoder() throws Exception {
        VideoActivity video = (VideoActivity) preview().get();
        ActivityManager.RunningServiceInfo rendering = new ActivityManager.RunningServiceInfo();
        rendering.service = new ComponentName(app, My1Service.class);
        ActivityManager manager = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        // Listing My1Service as running makes save treat the preview as still rendering.
        shadowOf(manager).setServices(Collections.singletonList(rendering));
        shadowOf(video).clickMenuItem(R.id.item_menu_save);
        Dialog popup = ShadowDialog.getLatestDialog();
        assertEquals("Please wait...until video preview load fully.", AppHost.text(popup.findViewById(R.id.loading_msg)));
        // While rendering, save only shows the wait popup and starts no activity; its button
        // closes it.
        assertNull(shadowOf(video).peekNextStartedActivity());
        popup.findViewById(R.id.btn_play_video).performClick();
        assertFalse(popup.isShowing());

        shadowOf(manager).setServices(Collections.emptyList());
        // Deleting the song file makes the encode fail, which shows the unsupported-device toast
        // and finishes the export screen.
        new File(app.song.path).delete();
        shadowOf(video).clickMenuItem(R.id.item_menu_save);
        Activity export = AppHost.follow(video);
        await(export::isFinishing);
        assertEquals("Device Does not Support. Please Try Again", ShadowToast.getTextOfLatestToast());
        // The 24 s song covers the 5 s video after one repeat.
        assertEquals(2, Files.readAllLines(new File(FileStorage.getWorkDir(app), "audio.txt").toPath()).size());
    }

    @Test
    public void saveWithoutASongWritesTheVideoAlone() throws Exception {
        VideoActivity video = (VideoActivity) preview().get();
        // The theme's sound was not copied, so no song is in use.
        app.song = null;
        shadowOf(video).clickMenuItem(R.id.item_menu_save);
        Activity export = AppHost.follow(video);
        await(export::isFinishing);
        File saved = new File(shadowOf(export).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("video", AppHost.probe(saved, "codec_type")[0]);
    }

    @Test
    public void goBackConfirmsAndReturnsToAnEmptyAlbum() throws Exception {
        VideoActivity video = (VideoActivity) preview().get();
        video.findViewById(R.id.btn_back).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Are you sure go back ?", AppHost.text(dialog.findViewById(android.R.id.message)));
        // The negative button is the one that confirms here: it finishes the preview and returns
        // to the album.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        AppHost.idle();
        assertTrue(video.isFinishing());
        AlbumActivity album = (AlbumActivity) AppHost.follow(video);
        // The album opens with no photos chosen, and a new pick in any order still opens the
        // preview.
        assertEquals("Chosen photos: 0", AppHost.text(album.findViewById(R.id.txt_album_count)));
        tapFolder(album, "Trip");
        tapPhoto(album, "d");
        tapPhoto(album, "a");
        album.findViewById(R.id.btn_album_done).performClick();
        assertEquals(VideoActivity.class, AppHost.follow(album).getClass());
    }
}

/*
 * Drives the photo effect editor end to end under Robolectric with native graphics. Home's photo
 * tile unpacks theme6 and asks for a picker; the test answers with a real JPEG from the media
 * store, runs the uCrop activity on the intent Home returns, and follows Home into PhotoActivity.
 * openEditor chains tapPhoto, pickPhoto and crop, and these share the home field. Preview speed is
 * measured by stepping the main looper in 10 ms slices and counting seek bar moves. Saving runs
 * the real encoder, and the output file is probed for length, size, frame rate and streams.
 */
package com.bramerel.video.act;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentUris;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CheckedTextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.platform.app.InstrumentationRegistry;

import app.adapters.PhotoThemeAdapter;

import com.bramerel.video.store.ThemeActivity;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.renvifen.anniversaryvideomaker.photoslideshow.InitLoaders;

import com.renvifen.anniversaryvideomaker.photoslideshow.AppHost;
import com.renvifen.anniversaryvideomaker.photoslideshow.R;
import com.yalantis.ucrop.UCropActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Locale;

import storage.FileStorage;

/** The photo effect editor: Home's "photo" → picker → crop → preview, themes, speed, song, photos, save, Back. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoEffectTest {
    /**
     * Set by tapPhoto on its first call in a test and reused by the later helpers, because picker
     * and crop results, and the screens that follow them, are all read from this one activity.
     */
    private HomeActivity home;

    @Before
    public void device() throws Exception {
        // Starts each test with no network and storage granted, so no permission screen comes
        // between Home and the photo flow.
        AppHost.offlineWithStorage();
        // The device's player knows the bundled song the editor copies to temp.mp3.
        AppHost.playable(new File(FileStorage.getTempDir(AppHost.app()), "temp.mp3").getPath(), 24059);
    }

    @Test
    public void photoPicksCropsAndOpensTheEditor() throws Exception {
        // After the first tap the test expects theme6's thumbnail and frame images on disk, and no
        // theme6.zip left beside the folder.
        File theme6 = new File(FileStorage.getThemeFolder(AppHost.app()), "theme6");
        Intent pick = tapPhoto();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        assertTrue(new File(theme6, "thumb.png").isFile());
        assertTrue(new File(theme6, "image/d5.png").isFile());
        assertFalse(new File(theme6.getParent(), "theme6.zip").exists());

        // A cancelled pick starts nothing. The same pick intent is then answered again with a real
        // photo.
        shadowOf(home).receiveResult(pick, Activity.RESULT_CANCELED, null);
        assertNull(shadowOf(home).getNextStartedActivity());
        Intent crop = pickPhoto(pick);
        // A cancelled crop likewise starts nothing. The same crop intent is then run for real
        // through crop().
        shadowOf(home).receiveResult(crop, Activity.RESULT_CANCELED, null);
        assertNull(shadowOf(home).getNextStartedActivity());

        PhotoActivity editor = crop(crop);
        // The cropped image is expected at CropImage.jpg in the cache dir, and that path reaches
        // the editor under the strIMagePath extra.
        File cropped = new File(AppHost.app().getCacheDir(), "CropImage.jpg");
        assertEquals(cropped.getPath(), editor.getIntent().getStringExtra("strIMagePath"));
        // Only the bounds are decoded. The 800x600 source made by pickPhoto must come out as a
        // 480x480 JPEG.
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(cropped.getPath(), o);
        assertEquals("image/jpeg 480x480", o.outMimeType + " " + o.outWidth + "x" + o.outHeight);
    }

    @Test
    public void previewAnimatesOneFramePerTickWithMusicAndPausesOnTap() throws Exception {
        PhotoActivity editor = openEditor();
        assertNotNull(editor.previewImage.getDrawable());
        assertTrue(editor.mediaPlayer.isPlaying());
        // The preview plays the song copied into the temp folder, the same file the device player
        // was told about in device().
        assertTrue(editor.loaders.song.path.endsWith("temp/temp.mp3"));
        int frames = editor.themeFramePaths.size();
        // Total time is 2 s for each gap between frames. For example, with 7 frames it is (7 - 1)
        // * 2 = 12, which shows as 00:12.
        assertEquals(String.format("00:%02d", (frames - 1) * 2), editor.totalTimeText.getText().toString());
        assertTrue(editor.elapsedTimeText.getText().toString().matches("\\d\\d:\\d\\d"));
        int moved = framesPerSecond(editor);
        // The default speed must move the overlay 6 to 10 frames in one simulated second. The band
        // leaves slack for the 10 ms sampling.
        assertTrue(moved + " frames", moved >= 6 && moved <= 10);

        // Tapping the player view pauses both the music and the frame stepping. After that, a full
        // second of looper time must move nothing.
        editor.findViewById(R.id.player_view2).performClick();
        assertFalse(editor.mediaPlayer.isPlaying());
        AppHost.idle();
        assertEquals(0, framesPerSecond(editor));
        // A seek is played through the activity's own listener methods in touch order: start
        // tracking, set progress, then stop.
        int target = editor.seekBar.getMax() / 2;
        editor.onStartTrackingTouch(editor.seekBar);
        editor.seekBar.setProgress(target);
        editor.onStopTrackingTouch(editor.seekBar);
        // Runs the work the seek posted before the progress and player position are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(target, editor.seekBar.getProgress());
        // A step is 1/30 of a photo's 2 s: the music and the elapsed time go there.
        assertEquals(target * 2000 / 30, editor.mediaPlayer.getCurrentPosition(), 2000 / 30 + 1);
        // Elapsed time is rounded down from (target + 1) * 2 / 30 seconds. For example, target 45
        // gives 46 * 2 / 30 = 3, shown as 00:03.
        assertEquals(String.format("00:%02d", (target + 1) * 2 / 30), editor.elapsedTimeText.getText().toString());
        // Keeps the overlay that was shown while paused. After the resume tap the test waits for a
        // different drawable, which shows that frames advance again.
        Drawable shown = editor.frameImage.getDrawable();
        editor.findViewById(R.id.player_view2).performClick();
        assertTrue(editor.mediaPlayer.isPlaying());
        AppHost.await(() -> editor.frameImage.getDrawable() != shown);
    }

    @Test
    public void themeStripSwitchesTheOverlayAndListsThemesBackFromTheStore() throws Exception {
        PhotoActivity editor = openEditor();
        RecyclerView strip = editor.findViewById(R.id.gv_online);
        // With only theme6 installed, the strip has two items. Its position 0 opens the store's
        // ThemeActivity instead of choosing a theme.
        assertEquals(2, strip.getAdapter().getItemCount());
        String theme6 = FileStorage.getThemeFolder(editor) + "/theme6/";
        // PhotoThemeAdapter.folderPaths is a static list of folder paths that end in '/', so
        // positions are looked up by path instead of being fixed.
        assertTrue(checked(strip, PhotoThemeAdapter.folderPaths.indexOf(theme6)));
        row(strip, 0).findViewById(R.id.viewImg6).performClick();
        assertEquals(ThemeActivity.class.getName(), shadowOf(editor).getNextStartedActivity().getComponent().getClassName());

        // Builds a theme by hand: seven red 54x96 frames named d0 to d6, plus a thumbnail, in a
        // folder whose name holds a space.
        File rose = new File(FileStorage.getThemeFolder(editor), "rose garden");
        for (int i = 0; i < 7; i++) {
            save(new File(rose, "image/d" + i + ".png"), 54, 96, Color.RED, Bitmap.CompressFormat.PNG);
        }
        save(new File(rose, "thumb.png"), 32, 32, Color.RED, Bitmap.CompressFormat.PNG);
        // Restarting the activity, as happens on return from the store, makes the strip list the
        // new folder. It then has three items.
        InstrumentationRegistry.getInstrumentation().callActivityOnRestart(editor);
        AppHost.idle();
        assertEquals(3, strip.getAdapter().getItemCount());
        int at = PhotoThemeAdapter.folderPaths.indexOf(rose.getPath() + "/");
        row(strip, at).findViewById(R.id.viewImg6).performClick();
        AppHost.idle();
        assertEquals(rose.getPath() + "/", editor.loaders.selectedFilter);
        // Choosing the new theme makes it selectedFilter and replaces the frame list with its
        // seven images, starting at d0.
        assertEquals(7, editor.themeFramePaths.size());
        assertEquals(rose.getPath() + "/image/d0.png", editor.themeFramePaths.get(0));
        assertTrue(checked(strip, at));
        // Only one theme is checked at a time: the new one is on and theme6 is off.
        assertFalse(checked(strip, PhotoThemeAdapter.folderPaths.indexOf(theme6)));
        // The frame is shown after a wait, so the test waits until the overlay's top-left pixel is
        // the theme's red.
        AppHost.await(() -> ((BitmapDrawable) editor.frameImage.getDrawable()).getBitmap().getPixel(0, 0) == Color.RED);
        // Saved with the theme whose folder name holds a space.
        saveAs(editor, R.id.duration15sec);
        AppHost.await(editor::isFinishing);
        AppHost.idle();
        Intent share = shadowOf(editor).getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
        assertTrue(new File(share.getStringExtra(Intent.EXTRA_TEXT)).isFile());
    }

    @Test
    public void durationSheetPausesThePreviewAndSetsTheSpeed() throws Exception {
        PhotoActivity editor = openEditor();
        // Opening the duration sheet pauses the preview just as a tap does: the music stops and no
        // frames move.
        editor.findViewById(R.id.btn_time).performClick();
        AppHost.idle();
        assertEquals(BottomSheetBehavior.STATE_EXPANDED, editor.bottomSheet.getState());
        assertFalse(editor.mediaPlayer.isPlaying());
        assertEquals(0, framesPerSecond(editor));

        RecyclerView list = editor.findViewById(R.id.duration_gv);
        // Seven speed rows, with the third one preselected.
        assertEquals(7, list.getAdapter().getItemCount());
        assertTrue(((CheckedTextView) row(list, 2)).isChecked());
        CheckedTextView one = (CheckedTextView) row(list, 0);
        assertEquals("1.0 Second", one.getText().toString());
        one.performClick();
        // Choosing 1.0 Second sets secondsPerImage and resumes playback. The preview then moves
        // more than 10 and at most 20 frames a second, faster than the default band.
        assertEquals(1.0f, editor.loaders.secondsPerImage, 0f);
        assertTrue(editor.mediaPlayer.isPlaying());
        int moved = framesPerSecond(editor);
        assertTrue(moved + " frames", moved > 10 && moved <= 20);
        // The sheet is hidden once a speed has been picked.
        assertEquals(BottomSheetBehavior.STATE_HIDDEN, editor.bottomSheet.getState());
    }

    @Test
    public void songPickerListsPlaysAndHandsTheSongToThePreview() throws Exception {
        PhotoActivity editor = openEditor();
        editor.findViewById(R.id.btn_add_music).performClick();
        SongActivity picker = (SongActivity) AppHost.follow(editor);
        // musicLoader scans off the main thread. join waits for the scan, and idle then lets its
        // result reach the UI.
        picker.musicLoader.join();
        AppHost.idle();
        // The device has no audio yet, so the picker only toasts, and the user backs out to the
        // editor.
        assertEquals("No Music Found!", ShadowToast.getTextOfLatestToast());
        picker.onBackPressed();
        AppHost.back(picker, editor);

        // Makes a real 3 s sine mp3 in the public Music folder by running the ffmpeg tool, then
        // tells the device player that it lasts 3030 ms.
        File song = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC), "love.mp3");
        song.getParentFile().mkdirs();
        AppHost.run("ffmpeg", "-v", "error", "-f", "lavfi", "-i", "sine=frequency=440:duration=3", song.getPath());
        AppHost.playable(song.getPath(), 3030);
        // Keeps the editor's current player. Once the new song comes back, this player must have
        // been released to the END state.
        MediaPlayer first = editor.mediaPlayer;
        editor.findViewById(R.id.btn_add_music).performClick();
        picker = (SongActivity) AppHost.follow(editor);
        picker.musicLoader.join();
        AppHost.idle();
        RecyclerView list = picker.findViewById(R.id.rv_song);
        assertEquals(1, list.getAdapter().getItemCount());
        CheckedTextView item = (CheckedTextView) row(list, 0);
        assertTrue(item.getText().toString().startsWith("love"));
        // Tapping the row plays the song inside the picker before it is confirmed.
        item.performClick();
        assertTrue(picker.mediaPlayer.isPlaying());
        picker.findViewById(R.id.btn_song_done).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        // Done leaves the song in the shared InitLoaders.instance, which the editor reads on
        // return. The duration only has to be within 100 ms of 3 s.
        assertEquals(song.getPath(), InitLoaders.instance.song.path);
        assertEquals(3000, InitLoaders.instance.song.duration, 100);
        AppHost.back(picker, editor);
        assertTrue(editor.mediaPlayer.isPlaying());
        assertEquals(3000, editor.mediaPlayer.getDuration(), 100);
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());
    }

    @Test
    public void addedPhotosKeepThePreviewRemovedOnesAndReEditRestartIt() throws Exception {
        PhotoActivity editor = openEditor();
        // Three blue pictures plus the photo.jpg made by pickPhoto give four album items, and all
        // four are selected below.
        for (String name : new String[]{"a.jpg", "b.jpg", "c.jpg"}) {
            picture(name, 300, 300, Color.BLUE);
        }
        AlbumActivity album = openAlbum(editor);
        RecyclerView grid = album.findViewById(R.id.gv_album_images);
        for (int i = 0; i < 4; i++) {
            row(grid, i).findViewById(R.id.viewImg6).performClick();
        }
        album.findViewById(R.id.btn_album_done).performClick();
        AppHost.back(album, editor);
        assertEquals(4, editor.imagesAdapter.getItemCount());
        // Adding photos keeps the running preview: no service is stopped.
        assertNull(shadowOf(AppHost.app()).getNextStoppedService());

        album = openAlbum(editor);
        // Removing one picture from the selected row changes the set. On return, the running
        // service is stopped and a new one is started with the selected_theme extra.
        row(album.findViewById(R.id.gv_album_selected), 0).findViewById(R.id.itemImg7).performClick();
        album.findViewById(R.id.btn_album_done).performClick();
        // Clears earlier service starts, so getNextStartedService sees only the start caused by
        // the return.
        shadowOf(AppHost.app()).clearStartedServices();
        AppHost.back(album, editor);
        assertNotNull(shadowOf(AppHost.app()).getNextStoppedService());
        // The preview restarts from the beginning after the photo set changes.
        assertEquals(0, editor.seekBar.getProgress());
        assertNotNull(shadowOf(AppHost.app()).getNextStartedService().getStringExtra("selected_theme"));

        // Pauses first. Confirming the re-edit screen then resets the preview to progress 0 and
        // 00:00.
        editor.findViewById(R.id.player_view2).performClick();
        AppHost.idle();
        editor.findViewById(R.id.btn_swap_pic).performClick();
        ReEditActivity reEdit = (ReEditActivity) open(editor);
        reEdit.findViewById(R.id.btn_reedit_done).performClick();
        AppHost.back(reEdit, editor);
        assertEquals(0, editor.seekBar.getProgress());
        assertEquals("00:00", editor.elapsedTimeText.getText().toString());
    }

    @Test
    public void saveMakes15And29And45SecondVideosAndOpensShareOnce() throws Exception {
        // The bundled song lasts 24059 ms. A 15 s video needs it once, while 30 s and 45 s need
        // two copies (48 s), which is what songCopies expects in concatListFile.
        int[] choices = {R.id.duration15sec, R.id.duration30sec, R.id.duration45sec};
        String[] lengths = {"15.0", "29.0", "45.0"};
        int[] songCopies = {1, 2, 2};
        for (int i = 0; i < 3; i++) {
            PhotoActivity editor = openEditor();
            saveAs(editor, choices[i]);
            // Saving shows the overlay and its animation at once, and the title changes while
            // encoding runs.
            assertEquals(View.VISIBLE, editor.savingLayout.getVisibility());
            assertEquals(View.VISIBLE, editor.saveAnimation.getVisibility());
            AppHost.await(() -> editor.saveAnimation.getComposition() != null);
            assertEquals("Saving Video File...", editor.getSupportActionBar().getTitle());
            // Back is blocked during a save with a wait toast instead of the exit dialog.
            editor.onBackPressed();
            AppHost.idle();
            assertEquals("Please wait...until video saved to memory", ShadowToast.getTextOfLatestToast());
            // The activity finishes itself when the video is written. By then the progress text
            // must read at least 90%.
            AppHost.await(editor::isFinishing);
            AppHost.idle();
            assertTrue(Integer.parseInt(editor.downloadText.getText().toString().replace("%", "")) >= 90);
            Intent share = shadowOf(editor).getNextStartedActivity();
            assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
            // Exactly one share screen is started for each save.
            assertNull(shadowOf(editor).getNextStartedActivity());
            File video = new File(share.getStringExtra(Intent.EXTRA_TEXT));
            assertEquals(FileStorage.getVideoDirectory(editor), video.getParentFile());
            // Expected name: PhotoEffect_, a four-digit year, a three-letter month, four two-digit
            // fields, then .mp4.
            assertTrue(video.getName().matches("PhotoEffect_\\d{4}_[A-Z][a-z]{2}_\\d\\d_\\d\\d_\\d\\d_\\d\\d\\.mp4"));
            // The test reads probe[1] as the length in seconds and probe[0] as the stream fields,
            // one per line. The audio stream's N/A and 0/0 values are removed before comparing.
            String[] probe = AppHost.probe(video, "codec_type,width,height,r_frame_rate");
            assertEquals(lengths[i], String.format(Locale.ROOT, "%.1f", Double.parseDouble(probe[1])));
            assertEquals("video\n480\n480\n15/1\naudio", probe[0].replace("\nN/A", "").replace("\n0/0", ""));
            assertEquals(songCopies[i], Files.readAllLines(editor.concatListFile.toPath()).size());
            // Only the first round starts ShareActivity from the intent, to check that it takes
            // the video path from EXTRA_TEXT.
            if (i == 0) {
                assertEquals(video.getPath(), AppHost.start(ShareActivity.class, share).videoPath);
            }
        }
    }

    @Test
    public void failingFfmpegTellsDeviceDoesNotSupportAndCloses() throws Exception {
        PhotoActivity editor = openEditor();
        // Deleting the copied song makes the encoding fail. The editor then toasts and finishes
        // without starting a share screen.
        new File(editor.loaders.song.path).delete();
        saveAs(editor, R.id.duration15sec);
        AppHost.await(editor::isFinishing);
        AppHost.idle();
        assertEquals("Device Does not Support. Please Try Again", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(editor).getNextStartedActivity());
    }

    @Test
    public void backAsksAndGoBackReturnsHome() throws Exception {
        PhotoActivity editor = openEditor();
        // In the back dialog, the positive button stays in the editor. The negative button,
        // labelled Go Back, finishes the editor while Home stays open underneath.
        editor.onBackPressed();
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Are you sure want to go back ?", AppHost.text(ask.findViewById(android.R.id.message)));
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.idle();
        assertFalse(editor.isFinishing());
        editor.onBackPressed();
        ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Go Back", ask.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        AppHost.idle();
        assertTrue(editor.isFinishing());
        assertFalse(home.isFinishing());
    }

    // ---- the user's and the device's part ----

    /** Home → "photo": theme6 is unpacked the first time, then the picker is asked for. */
    private Intent tapPhoto() {
        // Home is created once per test, and later calls reuse it.
        if (home == null) {
            home = AppHost.start(HomeActivity.class, null);
        }
        home.findViewById(R.id.slash_photo_rel).performClick();
        // The picker start is awaited because theme6 is unpacked first. Started intents are
        // cleared, so later reads see only what follows, and the pick must use request code 1008.
        AppHost.await(() -> shadowOf(home).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult pick = shadowOf(home).getNextStartedActivityForResult();
        shadowOf(home).clearNextStartedActivities();
        assertEquals(1008, pick.requestCode);
        return pick.intent;
    }

    /** The host's picker answers with a real photo's content uri; Home starts the crop. */
    private Intent pickPhoto(Intent pick) throws Exception {
        // The photo is written into public Pictures, so the media store has a row for it and
        // contentUri can find its id.
        File photo = picture("photo.jpg", 800, 600, Color.rgb(200, 40, 90));
        shadowOf(home).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(contentUri(photo)));
        Intent crop = shadowOf(home).getNextStartedActivityForResult().intent;
        shadowOf(home).clearNextStartedActivities();
        return crop;
    }

    /** The crop screen runs and hands its result back to Home, which opens the editor. */
    private PhotoActivity crop(Intent crop) {
        UCropActivity cropper = Robolectric.buildActivity(UCropActivity.class, crop).setup().get();
        AppHost.back(cropper, home);
        PhotoActivity editor = (PhotoActivity) AppHost.follow(home);
        // The editor's player is set after the screen opens, so the helper waits for it before the
        // editor is used.
        AppHost.await(() -> editor.mediaPlayer != null);
        return editor;
    }

    private PhotoActivity openEditor() throws Exception {
        return crop(pickPhoto(tapPhoto()));
    }

    private AlbumActivity openAlbum(PhotoActivity editor) {
        editor.findViewById(R.id.btn_add_pic).performClick();
        AlbumActivity album = (AlbumActivity) open(editor);
        // Albums opened from the editor must be in edit mode.
        assertTrue(album.isEditMode);
        return album;
    }

    private static void saveAs(PhotoActivity editor, int choice) {
        // The save menu item opens a dialog of durations, and the chosen duration's view is
        // clicked in that dialog.
        editor.toolbar.getMenu().performIdentifierAction(R.id.item_menu_save, 0);
        ShadowDialog.getLatestDialog().findViewById(choice).performClick();
    }

    /** The screen the activity started comes up; the activity goes to the background. */
    private static Activity open(Activity from) {
        Activity next = AppHost.follow(from);
        // Pauses the source screen as a real transition would, then runs queued work before the
        // new screen is used.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(from);
        AppHost.idle();
        return next;
    }

    /** Frames the preview moves on in one second (the seek bar follows the overlay frame). */
    private static int framesPerSecond(PhotoActivity editor) {
        // Samples the progress every 10 ms for 100 steps, which is one second. Progress wraps at
        // n, so (now - last + n) % n counts forward steps across the wrap; with n = 7, going from
        // 6 to 1 adds (1 - 6 + 7) % 7 = 2.
        int n = editor.themeFramePaths.size(), moved = 0, last = editor.seekBar.getProgress();
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            moved += (editor.seekBar.getProgress() - last + n) % n;
            last = editor.seekBar.getProgress();
        }
        return moved;
    }

    /** The row once the main looper has run a second. */
    private static View row(RecyclerView list, int position) {
        // Idles first so the adapter has bound its rows before the lookup.
        AppHost.idle();
        return AppHost.row(list, position);
    }

    private static boolean checked(RecyclerView strip, int position) {
        return ((CheckBox) row(strip, position).findViewById(R.id.chkLayout1)).isChecked();
    }

    static File picture(String name, int width, int height, int color) throws Exception {
        // Pictures go into the public Pictures folder, so the media store and the album grid can
        // list them.
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        return save(new File(dir, name), width, height, color, Bitmap.CompressFormat.JPEG);
    }

    /**
     * Creates missing parent folders and writes a solid-colour bitmap at quality 90. The file is
     * returned so callers can use it directly.
     */
    static File save(File file, int width, int height, int color, Bitmap.CompressFormat format) throws Exception {
        file.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(format, 90, out);
        }
        return file;
    }

    static Uri contentUri(File file) {
        Uri table = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        // Finds the image's row by its _data path in the external images table. The test fails if
        // the media store has no such row.
        try (Cursor c = AppHost.app().getContentResolver().query(table, new String[]{"_id"}, "_data = ?", new String[]{file.getPath()}, null)) {
            assertTrue(c.moveToFirst());
            return ContentUris.withAppendedId(table, c.getLong(0));
        }
    }
}

/*
 * Robolectric tests for My creations and the share screen, each run with storage granted and no
 * network. The video helper writes real mp4 files into the saved-videos folder with a chosen size
 * and modification time, so the list's order and its name, size and date columns can be checked.
 * openSaved and openShare follow the user's path from Home to My creations to the first row. The
 * tests then read started intents, dialogs, toasts and playback text. Playback is driven by hand
 * through the VideoView shadow's prepared and completion listeners.
 */
package com.bramerel.video.act;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.View;
import android.widget.SeekBar;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.renvifen.anniversaryvideomaker.photoslideshow.AppHost;
import com.renvifen.anniversaryvideomaker.photoslideshow.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;
import java.io.RandomAccessFile;
import java.text.SimpleDateFormat;
import java.util.Locale;

import storage.FileStorage;

/** My creations (rows, open, delete, share) and the share screen (playback, app shares, rate prompt, back). */
@RunWith(RobolectricTestRunner.class)
public class SavedAndShareTest {

    @Before
    public void device() throws Exception {
        AppHost.offlineWithStorage();
    }

    /** A 1 s mp4 in the saved-videos folder, padded to size bytes, last modified at the given time. */
    private static File video(String name, long size, String modified) throws Exception {
        // AppHost.clip writes a short mp4. setLength then pads or cuts it to exactly size bytes,
        // which the size column shows.
        File file = AppHost.clip(new File(FileStorage.getVideoDirectory(AppHost.app()), name));
        try (RandomAccessFile raf = new RandomAccessFile(file, "rw")) {
            raf.setLength(size);
        }
        // The time is parsed in the default time zone, and the list is expected to show it back in
        // the same format.
        file.setLastModified(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(modified).getTime());
        return file;
    }

    /** Home, then My creations, as the user opens it. */
    private static SavedActivity openSaved() {
        // Storage is already granted and the network is off, so the relRight1 click is expected to
        // lead to My creations directly.
        HomeActivity home = AppHost.start(HomeActivity.class, null);
        home.findViewById(R.id.relRight1).performClick();
        return (SavedActivity) AppHost.follow(home);
    }

    private static View row(SavedActivity saved, int position) {
        return AppHost.row(saved.findViewById(R.id.rv_saved), position);
    }

    private static ShareActivity openShare(File video) {
        SavedActivity saved = openSaved();
        // Row 0 is the newest video. viewItem4 opens it on the share screen, whose EXTRA_TEXT must
        // be that file's absolute path.
        row(saved, 0).findViewById(R.id.viewItem4).performClick();
        ShareActivity share = (ShareActivity) AppHost.follow(saved);
        assertEquals(video.getAbsolutePath(), share.getIntent().getStringExtra(Intent.EXTRA_TEXT));
        return share;
    }

    @Test
    public void myCreationsListsTheVideosNewestFirstAndARowOpensTheShareScreen() throws Exception {
        video("older.mp4", 2048, "2020-01-01 09:00:00");
        // 1536 * 1024 = 1572864 bytes, and 1572864 / 1048576 = 1.5, so the size column reads 1.5
        // MB.
        File newer = video("newer.mp4", 1536 * 1024, "2021-06-01 15:30:00");
        SavedActivity saved = openSaved();
        View first = row(saved, 0);
        // The newer modification time puts newer.mp4 first, ahead of older.mp4.
        assertEquals("newer.mp4", AppHost.text(first.findViewById(R.id.txtItem2)));
        assertEquals("1.5 MB", AppHost.text(first.findViewById(R.id.txtItem3)));
        assertEquals("2021-06-01 15:30:00", AppHost.text(first.findViewById(R.id.txtItem4)));
        assertEquals("older.mp4", AppHost.text(row(saved, 1).findViewById(R.id.txtItem2)));
        // The no-videos text is hidden while the list has rows.
        assertEquals(View.GONE, saved.findViewById(R.id.txt_no_saved).getVisibility());

        first.findViewById(R.id.viewItem4).performClick();
        Intent open = shadowOf(saved).getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(newer.getAbsolutePath(), open.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void deleteAsksThenRemovesTheFileAndTheListIsEmptyAfter() throws Exception {
        File only = video("only.mp4", 4096, "2022-02-02 10:00:00");
        SavedActivity saved = openSaved();
        ((Toolbar) row(saved, 0).findViewById(R.id.mToolbar1)).getMenu().performIdentifierAction(R.id.item_menu_delete, 0);
        // The dialog names the file being deleted. The positive button removes the file and
        // finishes the screen.
        androidx.appcompat.app.AlertDialog dialog = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull(AppHost.withText(dialog.getWindow().getDecorView(), "Delete Video !"));
        assertNotNull(AppHost.withText(dialog.getWindow().getDecorView(), "Are you sure to delete only.mp4 ?"));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.idle();
        assertFalse(only.exists());
        assertTrue(saved.isFinishing());

        // Reopening shows an empty list and the visible no-videos text.
        SavedActivity again = openSaved();
        assertEquals(0, ((RecyclerView) again.findViewById(R.id.rv_saved)).getAdapter().getItemCount());
        assertEquals(View.VISIBLE, again.findViewById(R.id.txt_no_saved).getVisibility());
    }

    @Test
    public void shareMenuOffersTheVideoThroughItsMediaStoreUri() throws Exception {
        File file = video("mine.mp4", 4096, "2022-02-02 10:00:00");
        SavedActivity saved = openSaved();
        ((Toolbar) row(saved, 0).findViewById(R.id.mToolbar1)).getMenu().performIdentifierAction(R.id.item_menu_share, 0);
        // Share wraps ACTION_SEND in a chooser. The stream is a media store video uri, and its
        // _data column leads back to the file.
        Intent chooser = shadowOf(saved).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Share Video", chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("video/*", send.getType());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertTrue(uri.toString().startsWith("content://media/external/video/media/"));
        try (Cursor row = saved.getContentResolver().query(uri, new String[]{"_data"}, null, null, null)) {
            assertTrue(row.moveToFirst());
            assertEquals(file.getAbsolutePath(), row.getString(0));
        }
    }

    @Test
    public void shareScreenPlaysPausesSeeksAndShowsTheFullTimeAtTheEnd() throws Exception {
        File file = video("play.mp4", 4096, "2022-02-02 10:00:00");
        ShareActivity share = openShare(file);
        View videoView = share.findViewById(R.id.video_view_1);
        ShadowVideoView player = shadowOf((android.widget.VideoView) videoView);
        assertEquals(file.getAbsolutePath(), player.getVideoPath());
        // The device's player: prepared with a 3 s video.
        AppHost.playable(file.getAbsolutePath(), 3000);
        // A real prepared MediaPlayer is handed to the onPrepared listener with a duration of
        // 3000. This sets the seek bar max to 3000 ms and the total text to 00:03.
        MediaPlayer media = new MediaPlayer();
        media.setDataSource(file.getAbsolutePath());
        media.prepare();
        player.setDuration(3000);
        player.getOnPreparedListener().onPrepared(media);
        SeekBar seekBar = share.findViewById(R.id.seekbar_share1);
        assertEquals(3000, seekBar.getMax());
        assertEquals("00:00", AppHost.text(share.findViewById(R.id.txt_share_1)));
        assertEquals("00:03", AppHost.text(share.findViewById(R.id.txt_share_2)));

        videoView.performClick();
        assertTrue(((android.widget.VideoView) videoView).isPlaying());
        ((android.widget.VideoView) videoView).seekTo(2000); // playback advances
        // Idling lets the screen's progress updater read the new position: 2000 ms shows as 00:02
        // and as progress 2000.
        AppHost.idle();
        assertEquals("00:02", AppHost.text(share.findViewById(R.id.txt_share_1)));
        assertEquals(2000, seekBar.getProgress());

        videoView.performClick();
        assertFalse(((android.widget.VideoView) videoView).isPlaying());
        // The drag goes through the seek bar's own listener. After stop, the video sits at 1000
        // ms, and play plus an idle then shows 00:01.
        SeekBar.OnSeekBarChangeListener drag = shadowOf(seekBar).getOnSeekBarChangeListener();
        drag.onStartTrackingTouch(seekBar);
        seekBar.setProgress(1000);
        drag.onStopTrackingTouch(seekBar);
        assertEquals(1000, ((android.widget.VideoView) videoView).getCurrentPosition());
        share.findViewById(R.id.player_btn1).performClick();
        AppHost.idle();
        assertEquals("00:01", AppHost.text(share.findViewById(R.id.txt_share_1)));

        // On completion the elapsed text jumps to the full length, matching the total.
        player.getOnCompletionListener().onCompletion(media);
        assertEquals("00:03", AppHost.text(share.findViewById(R.id.txt_share_1)));
        assertEquals("00:03", AppHost.text(share.findViewById(R.id.txt_share_2)));
    }

    @Test
    public void appButtonsSendToAnInstalledAppElseSayItIsMissingAndShareAllOpensTheChooser() throws Exception {
        PackageInfo whatsapp = new PackageInfo();
        whatsapp.packageName = "com.whatsapp";
        // Installs a single package on the shadow package manager, so only the button that targets
        // it finds an app.
        shadowOf(AppHost.app().getPackageManager()).installPackage(whatsapp);
        ShareActivity share = openShare(video("clip.mp4", 4096, "2022-02-02 10:00:00"));

        share.findViewById(R.id.share_whatsapp).performClick();
        Intent chooser = shadowOf(share).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Share via", chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("com.whatsapp", send.getPackage());
        assertEquals("video/*", send.getType());
        // The shared text ends with the store details link for this app's own package id.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith("details?id=" + share.getPackageName()));
        // The video is attached through the FileProvider authority from resources, not as a file
        // uri.
        assertEquals(share.getString(R.string.file_provider_authority), ((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getAuthority());

        // A button whose app is not installed shows a not-found dialog and starts nothing.
        share.findViewById(R.id.share_facebook).performClick();
        Dialog missing = ShadowDialog.getLatestDialog();
        assertNotNull(AppHost.withText(missing.getWindow().getDecorView(), "Facebook App not found"));
        assertEquals(null, shadowOf(share).getNextStartedActivity());

        share.findViewById(R.id.share_all).performClick();
        Intent all = ((Intent) shadowOf(share).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT));
        assertEquals(Intent.ACTION_SEND, all.getAction());
        // Share all sets no target package, so the choice is left to the chooser.
        assertEquals(null, all.getPackage());
    }

    @Test
    public void rateAsksOnTheFirstTwoVisitsAndBackReturnsToMyCreations() throws Exception {
        File file = video("rate.mp4", 4096, "2022-02-02 10:00:00");
        for (int visit = 1; visit <= 3; visit++) {
            // Counts the dialogs shown on each visit: the rate prompt is added on the first two
            // visits and not on the third.
            int before = ShadowDialog.getShownDialogs().size();
            openShare(file);
            assertEquals(visit <= 2 ? before + 1 : before, ShadowDialog.getShownDialogs().size());
        }
        ShareActivity share = openShare(file);
        // Back finishes the share screen and starts SavedActivity with EXTRA_FROM_VIDEO and
        // CLEAR_TOP. CLEAR_TOP returns to an existing list below instead of stacking another one.
        share.onBackPressed();
        assertTrue(share.isFinishing());
        Intent back = shadowOf(share).getNextStartedActivity();
        assertEquals(SavedActivity.class.getName(), back.getComponent().getClassName());
        assertTrue(back.getBooleanExtra("EXTRA_FROM_VIDEO", false));
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);
    }
}

/*
 * Tests the share screen and the saved-videos list under Robolectric with a media store provider
 * registered and the network turned off. video() writes a short clip into the saved-videos folder
 * with a chosen modification time, openShare() starts ShareRectActivity with the export's flags
 * and path, and sent() takes the chooser the screen started and checks the share intent inside it.
 * The saved-list test registers FirstCursorKept as the "media" provider so it can check afterwards
 * that the first cursor the list read was closed.
 */
package com.privanex.videos.act;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.net.Uri;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.exoplayer2.Player;
import com.renvifen.anniversaryvideomaker.photoslideshow.AppHost;
import com.renvifen.anniversaryvideomaker.photoslideshow.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import device.media.MediaStoreStandIn;

import storage.FileStorage;

/** The finished magic video's share screen (ShareRectActivity) and the saved list (ShareBackActivity). */
@RunWith(RobolectricTestRunner.class)
public class ShareScreensTest {

    @Before
    public void device() throws Exception {
        AppHost.reset();
        AppHost.provideMediaStore();
        AppHost.setNetwork(false);
    }

    /** A short mp4 in the saved-videos folder, as the export writes it. */
    private static File video(String name, long modified) throws Exception {
        // The modification time set here is what orders the two videos in the saved-list test.
        File file = AppHost.clip(new File(FileStorage.getVideoDirectory(AppHost.app()), name));
        file.setLastModified(modified);
        return file;
    }

    /** As app.ads.ShareClickListener opens it from the export's "play" button. */
    private static ShareRectActivity openShare(File video) {
        Intent intent = new Intent(AppHost.app(), ShareRectActivity.class);
        // NEW_TASK and CLEAR_TOP plus the file path in EXTRA_TEXT match the export's launch; the
        // screen reads the video from that extra.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra(Intent.EXTRA_TEXT, video.getAbsolutePath());
        return AppHost.start(ShareRectActivity.class, intent);
    }

    private static Intent sent(ShareRectActivity screen) {
        // getNextStartedActivity removes the intent it returns, so each sent() call consumes one
        // chooser and a later call sees only newer ones.
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        assertEquals("Share via", chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The text must end with the store's details link for this package.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith("details?id=" + screen.getPackageName()));
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The stream is a content URI under the app's FileProvider authority, not a raw file path.
        assertEquals(screen.getString(R.string.file_provider_authority), stream.getAuthority());
        return send;
    }

    @Test
    public void shareScreenPlaysTheVideoAndRatesOnTheFirstVisitOnly() throws Exception {
        File saved = video("MagicVideo_2024_Mar_05_14_03_22.mp4", System.currentTimeMillis());
        ShareRectActivity screen = openShare(saved);
        assertEquals(screen.player, screen.playerView.getPlayer());
        // The player is given a content URI, not the file path from the intent.
        assertEquals("content", screen.player.getCurrentMediaItem().playbackProperties.uri.getScheme());
        assertEquals(Player.REPEAT_MODE_ALL, screen.player.getRepeatMode());
        assertTrue(screen.player.getPlayWhenReady());
        assertTrue(screen.player.getPlaybackState() != Player.STATE_IDLE);
        Dialog rate = ShadowDialog.getLatestDialog();
        assertTrue(rate.isShowing());
        rate.dismiss();

        openShare(saved);
        // A second visit shows no new dialog: the latest one is still the dismissed rating dialog.
        assertEquals(rate, ShadowDialog.getLatestDialog());
    }

    @Test
    public void shareButtonsSendTheVideoThroughTheFileProvider() throws Exception {
        ShareRectActivity screen = openShare(video("MagicVideo_a.mp4", System.currentTimeMillis()));
        screen.findViewById(R.id.player_share).performClick();
        // The plain share button sets no package, so the chooser offers every app.
        assertNull(sent(screen).getPackage());

        PackageInfo whatsapp = new PackageInfo();
        whatsapp.packageName = "com.whatsapp";
        // With com.whatsapp installed, the WhatsApp button targets that package.
        shadowOf(screen.getPackageManager()).installPackage(whatsapp);
        screen.findViewById(R.id.player_whatsapp).performClick();
        assertEquals("com.whatsapp", sent(screen).getPackage());

        screen.findViewById(R.id.player_instagram).performClick();
        // Instagram is not installed, so the button shows a warning dialog instead of starting
        // anything.
        AlertDialog warning = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("instagram App not found", AppHost.text(warning.findViewById(android.R.id.message)));
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    @Test
    public void backLeadsToTheTemplateList() throws Exception {
        ShareRectActivity screen = openShare(video("MagicVideo_b.mp4", System.currentTimeMillis()));
        screen.onBackPressed();
        assertTrue(screen.isFinishing());
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(VideoListActivity.class.getName(), next.getComponent().getClassName());
        // The mask checks only the CLEAR_TOP bit, so other flags on the intent do not matter.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);
    }

    /** The media stand-in, keeping the first cursor it hands out. */
    public static class FirstCursorKept extends MediaStoreStandIn {
        /**
         * Static because Robolectric creates the provider instance itself; the test reads the
         * cursor through the class.
         */
        static Cursor first;

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            Cursor cursor = super.query(uri, projection, selection, selectionArgs, sortOrder);
            // Only the first query's cursor is kept; the test resets it to null before registering
            // the provider.
            first = first == null ? cursor : first;
            return cursor;
        }
    }

    @Test
    public void savedListShowsTheVideosNewestFirst() throws Exception {
        // Older at 1,600,000,000,000 ms and newer at 1,700,000,000,000 ms; the list must show
        // newer first.
        File older = video("MagicVideo_old.mp4", 1_600_000_000_000L);
        File newer = video("MagicVideo_new.mp4", 1_700_000_000_000L);
        FirstCursorKept.first = null;
        Robolectric.setupContentProvider(FirstCursorKept.class, "media");
        ShareBackActivity screen = AppHost.start(ShareBackActivity.class, null);
        // By the time the screen has started, the cursor it read the videos from is closed.
        assertTrue(FirstCursorKept.first.isClosed());
        RecyclerView list = screen.findViewById(R.id.gvCreation);
        assertEquals(View.GONE, screen.findViewById(R.id.nouse7).getVisibility());
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals(newer.getPath(), screen.videos.get(0).path);
        assertEquals(older.getPath(), screen.videos.get(1).path);
        // The row shows the file name without its .mp4 extension.
        assertEquals("MagicVideo_new", AppHost.text(AppHost.row(list, 0).findViewById(R.id.txtItem2)));
    }

    @Test
    public void emptySavedListOpensThePhotoPicker() {
        // No videos are written, so the empty view shows, and tapping it opens the photo picker.
        ShareBackActivity screen = AppHost.start(ShareBackActivity.class, null);
        View empty = screen.findViewById(R.id.nouse7);
        assertEquals(View.VISIBLE, empty.getVisibility());
        empty.performClick();
        assertEquals(PhotosActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        // The share_message view finishes the screen.
        screen.findViewById(R.id.share_message).performClick();
        assertTrue(screen.isFinishing());
    }
}

package com.bramerel.video.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;

import com.renvifen.anniversaryvideomaker.photoslideshow.AppHost;
import com.renvifen.anniversaryvideomaker.photoslideshow.InitLoaders;

import storage.FileStorage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

/** The service that encodes a finished slideshow, started with the frames already rendered. */
@RunWith(RobolectricTestRunner.class)
public class My3ServiceTest {
    private InitLoaders app;

    @Before
    public void device() throws Exception {
        AppHost.reset();
        app = (InitLoaders) AppHost.app();
        // Must come after AppHost.reset(), which would otherwise clear the flag before the service
        // reads it.
        My1Service.running = true; // the frames are rendered
    }

    @Test
    public void aVideoWithoutASongIsEncodedFromThePhotosAndItsNotificationOpensIt() throws Exception {
        // the list of an encode that did not finish, with a photo of that earlier video
        Files.write(new File(FileStorage.getWorkDir(app), "video.txt").toPath(), ("file '" + photo("gray") + "'\n").getBytes());
        // A video.txt from an unfinished run is left in the work dir first, so this encode must
        // build its list from framePaths and not reuse the stale file.
        File first = encode("red", "green", "blue");
        // 3 photos (not the old list's) at 15 a second, out at 30 fps
        assertArrayEquals(new String[]{"h264\n5", "0.167000"}, AppHost.probe(first, "codec_name,nb_frames"));
        assertEquals(first.getPath(), openedBy(1001));

        Thread.sleep(1000); // the next video's name (its second) differs
        File second = encode("white", "black");
        // A second encode adds a new file and leaves the earlier video on disk.
        assertTrue(first.isFile());
        // Both encodes post under id 1001, so the newer notification replaces the older one and
        // now opens the second video.
        assertEquals(second.getPath(), openedBy(1001));
    }

    /** Runs the service on photos of these colours, with no song chosen; returns the one new video. */
    private File encode(String... colours) throws Exception {
        // Snapshot taken before the run, so the new video is whatever appears afterwards.
        // listFiles() gives null for a missing directory, so the video directory must already
        // exist.
        File[] before = FileStorage.getVideoDirectory(app).listFiles();
        for (String colour : colours) {
            app.framePaths.add(photo(colour).getAbsolutePath());
        }
        Intent intent = new Intent(app, My3Service.class);
        // onHandleIntent is called directly on the test thread, so the video is written by the
        // time it returns.
        Robolectric.buildService(My3Service.class, intent).create().get().onHandleIntent(intent);
        File[] after = FileStorage.getVideoDirectory(app).listFiles();
        // Exactly one new file, or the filter below could pick the wrong one.
        assertEquals(before.length + 1, after.length);
        return Arrays.stream(after).filter(f -> !Arrays.asList(before).contains(f)).findFirst().get();
    }

    private File photo(String colour) throws Exception {
        File photo = new File(app.getFilesDir(), colour + ".jpg");
        // One 64x48 frame of a flat colour from ffmpeg's lavfi source. -y overwrites, so reusing a
        // colour reuses the same path.
        AppHost.run("ffmpeg", "-y", "-v", "error", "-f", "lavfi", "-i", "color=c=" + colour + ":s=64x48", "-frames:v", "1", photo.getPath());
        return photo;
    }

    /** The video that tapping notification id opens (an immutable intent, as Android 12+ requires). */
    private String openedBy(int id) {
        PendingIntent tap = shadowOf(app.getSystemService(NotificationManager.class)).getNotification(id).contentIntent;
        assertTrue(tap.isImmutable());
        return shadowOf(tap).getSavedIntent().getStringExtra(Intent.EXTRA_TEXT);
    }
}

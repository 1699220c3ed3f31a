/*
 * Drives the magic-video template flow under Robolectric: the home screen's tile, the template
 * list, the photos screen with its slots, and the export. AppHost's start, follow, idle and await
 * helpers move between screens. State passes through statics. HomeActivity's title and catalogue
 * address feed the list, and InitLoaders.instance carries the chosen template's photo count, zip
 * link, folder and slot size to the photos screen. Real work runs in real time while await pumps
 * the main looper: a loopback HTTP catalogue, and ffmpeg for the background clip and the export.
 * withoutCrashes wraps tests whose failure would show only as an uncaught error on a background
 * thread.
 */
package com.privanex.videos.act;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.bramerel.video.act.HomeActivity;
import com.google.android.gms.ads.MobileAds;
import com.privanex.videos.picture.crop.CropActivity;
import com.renvifen.anniversaryvideomaker.photoslideshow.AppHost;
import com.renvifen.anniversaryvideomaker.photoslideshow.InitLoaders;
import com.renvifen.anniversaryvideomaker.photoslideshow.R;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import ads.AdManager;
import app.media.SharedState;
import storage.FileStorage;

/** The "magic video" templates: the list, the photos screen with its slots, the export. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TemplatesTest {

    /**
     * One catalogue entry with three %s holes, each filled with the same base address, for the
     * thumbnail, the preview video and the zip. With empty holes each link is a bare path such as
     * /p.mp4. PhotoNumber 2 is what a tap later leaves in templatePhotoCount.
     */
    private static final String ITEM = "{\"Show_Image\":\"%s/t.png\",\"Filter_Name\":\"love\",\"VideoLink\":\"%s/p.mp4\","
            + "\"Size\":\"100\",\"Filter_Zip\":\"%s/love.zip\",\"PhotoNumber\":\"2\",\"Song\":\"s\",\"Artist\":\"a\","
            + "\"Album\":\"b\",\"Creditby\":\"c\",\"Uploadby\":\"u\",\"Description\":\"d\"}";

    @Before
    public void reset() throws Exception {
        // Statics outlive each test in the one Robolectric process, so they go back to their
        // declared values before any screen opens.
        AppHost.reset();
    }

    /**
     * A test body that receives the live crash list, so its await can stop as soon as a background
     * thread has failed instead of running out the 60 s limit.
     */
    interface Body<T> {
        T run(List<Throwable> crashes) throws Exception;
    }

    /** Runs body with background threads' uncaught errors collected, then checks there were none. */
    private static <T> T withoutCrashes(Body<T> body) throws Exception {
        List<Throwable> crashes = new ArrayList<>();
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        // Every thread without its own handler now reports here for the length of body.
        Thread.setDefaultUncaughtExceptionHandler((thread, error) -> crashes.add(error));
        try {
            return body.run(crashes);
        } finally {
            // Restored in finally so a failing body does not leave the collecting handler in place
            // for later tests; comparing with an empty list prints each collected throwable on
            // failure.
            Thread.setDefaultUncaughtExceptionHandler(before);
            assertEquals(new ArrayList<Throwable>(), crashes);
        }
    }

    /**
     * Grants storage, starts Home, taps the magic tile, lets the start be recorded, then launches
     * whatever Home started last; the cast fails if that was not VideoListActivity.
     */
    private static VideoListActivity openListFromHome() {
        AppHost.grantStorage();
        HomeActivity home = AppHost.start(HomeActivity.class, null);
        home.findViewById(R.id.slash_magic_rel).performClick();
        AppHost.idle();
        return (VideoListActivity) AppHost.follow(home);
    }

    @Test
    public void offlineListShowsTitleToastAndNoDataAndBackGoesHome() {
        // The network is down before the list starts, so its first load sees no connection and
        // shows the toast and both no-data views.
        AppHost.setNetwork(false);
        VideoListActivity list = openListFromHome();
        assertEquals("Anniversary Magic Video", AppHost.text(list.findViewById(R.id.preview_name)));
        assertEquals("Please check your internet connection !!!", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, list.findViewById(R.id.lottie_data_no).getVisibility());
        assertEquals(View.VISIBLE, list.findViewById(R.id.no_message_txt).getVisibility());
        // Back finishes the list and also starts Home, which follow then opens from the list's
        // started intents.
        list.findViewById(R.id.img_back_preview).performClick();
        assertTrue(list.isFinishing());
        assertEquals(HomeActivity.class, AppHost.follow(list).getClass());
    }

    @Test
    public void onlineListWithTheHiddenAddressShowsNoGrid() throws Exception {
        VideoListActivity list = withoutCrashes(crashes -> {
            AppHost.setNetwork(true);
            // As an earlier category's load left it; a failed load must not show it.
            SharedState.cachedJson = new JSONObject("{\"Applications\":[" + String.format(ITEM, "", "", "") + "]}");
            SharedState.lastCatalogueText = null; // the list's load task puts what it read there
            VideoListActivity opened = openListFromHome();
            // reset leaves lastCatalogueText empty rather than null, so the null set above is what
            // lets this wait see the load task finish; a crash also ends the wait.
            AppHost.await(() -> !crashes.isEmpty() || SharedState.lastCatalogueText != null);
            AppHost.idle();
            return opened;
        });
        // No adapter means the cached entry from the earlier load was not put on screen.
        assertNull(((RecyclerView) list.findViewById(R.id.gv_preview)).getAdapter());
        assertEquals(View.VISIBLE, list.findViewById(R.id.lottie_data_no).getVisibility());
    }

    @Test
    public void catalogueFromLoopbackFillsGridPagesOnAndTapOpensPreview() throws Exception {
        StringBuilder items = new StringBuilder();
        // Port 0 lets the system pick a free loopback port, read back into base.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        // Twelve entries, with a comma before each from the second on; the grid first shows 10,
        // and the other 2 arrive with the next page.
        for (int i = 0; i < 12; i++) {
            items.append(i == 0 ? "" : ",").append(String.format(ITEM, base, base, base));
        }
        byte[] body = ("{\"Applications\":[" + items + "]}").getBytes(StandardCharsets.UTF_8);
        server.createContext("/anniversary.json", exchange -> {
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        try {
            AppHost.setNetwork(true);
            // The list reads its title and catalogue address from these Home statics, so it can
            // start directly without Home.
            HomeActivity.currentTitle = "Anniversary Magic Video";
            HomeActivity.currentFilePath = base + "/anniversary.json";
            VideoListActivity list = AppHost.start(VideoListActivity.class, null);
            RecyclerView grid = list.findViewById(R.id.gv_preview);
            // The load runs off the main thread against the real server, so await pumps the looper
            // until the adapter is set.
            AppHost.await(() -> grid.getAdapter() != null);
            assertEquals(10, grid.getAdapter().getItemCount());
            assertEquals(View.GONE, list.findViewById(R.id.lottie_data_no).getVisibility());

            // Tapping the first row's image stores that entry's PhotoNumber and Filter_Zip on
            // InitLoaders.instance and starts ShowVideoActivity.
            grid.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.itemImg8).performClick();
            Intent next = shadowOf(list).getNextStartedActivity();
            assertEquals(ShowVideoActivity.class.getName(), next.getComponent().getClassName());
            assertEquals(2, InitLoaders.instance.templatePhotoCount);
            assertEquals(base + "/love.zip", InitLoaders.instance.templateZipLink);

            // Scrolling far past the end asks for the next page; the two idles let it be added,
            // taking the count from 10 to 12.
            grid.scrollBy(0, 100000);
            AppHost.idle();
            AppHost.idle();
            assertEquals(12, grid.getAdapter().getItemCount());
        } finally {
            // stop(0) closes the server at once, also when an assertion above failed.
            server.stop(0);
        }
    }

    /**
     * A template as "use this template" leaves it: unzipped, its folder in InitLoaders.templateDir.
     * Without a background the folder holds no system_log.json, as after a failed download. The
     * folder is named as "love story.zip" unzips, with a space.
     */
    private static File writeTemplate(String background) throws Exception {
        // mkdirs leaves an existing folder as it is, so a second call only rewrites its files.
        File dir = new File(FileStorage.getRootDir(AppHost.app()) + FileStorage.magicFolder, "love story");
        dir.mkdirs();
        // Each image slot is 320x480, a still looped for 2 s; after a crop the photos screen
        // copies this size into videoWidth and videoHeight.
        String slot = "{\"w\":\"320\",\"h\":\"480\",\"prefix\":[\"-loop\",\"1\",\"-t\",\"2\",\"-i\"],\"postfix\":[]}";
        // Inputs 0 and 1 are the two photo slots, scaled to 320x480 and joined into [s], which is
        // laid over input 2, the background named in initial_inputs. The -t 4 in d gives the 4 s
        // that the export test probes for.
        String json = "{\"images\":[" + slot + "," + slot + "],"
                + "\"initial_inputs\":[{\"prefix\":[\"-i\"],\"name\":\"" + background + "\",\"postfix\":[]}],"
                + "\"a\":[\"{system}\"],"
                + "\"b\":[\"[0:v]scale=320:480,{sarlog}=1[a];[1:v]scale=320:480,{sarlog}=1[b];"
                + "[a][b]{syscon}=n=2[s];[2:v][s]{logdash}=0:0[v]\"],"
                + "\"c\":[\"{dashcode}\",\"[v]\",\"-pix_fmt\",\"yuv420p\",\"yuv420p\",\"-r\",\"25\"],"
                + "\"d\":[\"-t\",\"4\"]}";
        // A null background writes no config at all. missing.mp4 writes a config naming a file
        // that is not in the folder.
        if (background != null) {
            Files.write(new File(dir, "system_log.json").toPath(), json.getBytes(StandardCharsets.UTF_8));
        }
        // A 4 s, 25 fps blue clip at 320x480 written as bg.mp4, even without a config; run asserts
        // that ffmpeg exits with 0.
        AppHost.run("ffmpeg", "-v", "error", "-y", "-f", "lavfi", "-i", "color=blue:s=320x480:d=4:r=25", "-c:v", "mpeg4",
                new File(dir, "bg.mp4").getAbsolutePath());
        // The photos screen reads the template folder and its slot count from
        // InitLoaders.instance.
        InitLoaders.instance.templateDir = dir.getAbsolutePath();
        InitLoaders.instance.templatePhotoCount = 2;
        return dir;
    }

    /**
     * Network, storage and a media store come first because the screen lists device photos; the
     * one red 400x300 JPEG under Pictures/Trip is the photo that every slot gets.
     */
    private static PhotosActivity openPhotos(String background) throws Exception {
        AppHost.setNetwork(true);
        AppHost.grantStorage();
        AppHost.provideMediaStore();
        File pictures = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Trip");
        pictures.mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(new File(pictures, "one.jpg"))) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        writeTemplate(background);
        PhotosActivity photos = AppHost.start(PhotosActivity.class, null);
        RecyclerView strip = photos.findViewById(R.id.gv_select_pics);
        // The slot strip's adapter is set asynchronously, so the screen is ready only once it
        // exists.
        AppHost.await(() -> strip.getAdapter() != null);
        return photos;
    }

    /** Taps the photo, then crops it in CropActivity and hands its result back, as the system would. */
    private static void fillCurrentSlot(PhotosActivity photos) {
        // Row 0 of gv_pic_2 is the single device photo; its tap starts CropActivity for a result
        // with the photo's uri in mUrl.
        AppHost.row(photos.findViewById(R.id.gv_pic_2), 0).findViewById(R.id.viewImg6).performClick();
        AppHost.await(() -> shadowOf(photos).peekNextStartedActivityForResult() != null);
        Intent request = shadowOf(photos).getNextStartedActivityForResult().intent;
        assertTrue(request.getParcelableExtra("mUrl").toString().endsWith("Trip/one.jpg"));
        // The crop screen is started from the request intent itself, so it crops the same photo;
        // submit finishes it with a result.
        CropActivity crop = AppHost.start(CropActivity.class, request);
        crop.findViewById(R.id.submitCrop).performClick();
        AppHost.await(crop::isFinishing);
        // back hands that result to the photos screen, which puts the crop in the current slot and
        // makes the next slot current.
        AppHost.back(crop, photos);
    }

    /** Both slots filled, then export, until its progress dialog closes. */
    private static PhotosActivity export(String background) throws Exception {
        PhotosActivity photos = openPhotos(background);
        fillCurrentSlot(photos);
        // Two fills cover PhotoNumber 2, the count writeTemplate sets.
        fillCurrentSlot(photos);
        photos.findViewById(R.id.export_magic_videp).performClick();
        // The dialog shows at once; the wait ends only when the ffmpeg run closes it, whether it
        // succeeded or failed.
        assertTrue(photos.exportDialog.isShowing());
        AppHost.await(() -> !photos.exportDialog.isShowing());
        return photos;
    }

    @Test
    public void photosShowsSlotsAndACropFillsTheCurrentSlot() throws Exception {
        PhotosActivity photos = openPhotos("bg.mp4");
        assertEquals("This requires 2 images", AppHost.text(photos.findViewById(R.id.total_images)));
        RecyclerView strip = photos.findViewById(R.id.gv_select_pics);
        assertEquals(2, strip.getAdapter().getItemCount());
        // Each of the two picker lists holds the one device photo.
        assertEquals(1, ((RecyclerView) photos.findViewById(R.id.gv_pic_1)).getAdapter().getItemCount());
        assertEquals(1, ((RecyclerView) photos.findViewById(R.id.gv_pic_2)).getAdapter().getItemCount());

        fillCurrentSlot(photos);
        assertEquals(320, InitLoaders.instance.videoWidth);
        assertEquals(480, InitLoaders.instance.videoHeight);
        View first = AppHost.row(strip, 0);
        View second = AppHost.row(strip, 1);
        // After one crop, itemImg11 marks slot 0 as filled and frameItem1 marks slot 1 as the
        // current one.
        assertEquals(View.VISIBLE, first.findViewById(R.id.itemImg11).getVisibility());
        assertEquals(View.GONE, second.findViewById(R.id.itemImg11).getVisibility());
        assertEquals(View.VISIBLE, second.findViewById(R.id.frameItem1).getVisibility());

        // With a slot still empty, export only shows a toast and never shows its dialog.
        photos.findViewById(R.id.export_magic_videp).performClick();
        AppHost.idle();
        assertEquals("Please select all image first!", ShadowToast.getTextOfLatestToast());
        assertFalse(photos.exportDialog.isShowing());

        // Tapping a filled slot makes it current again, moving frameItem1 back to row 0.
        AppHost.row(strip, 0).performClick();
        AppHost.idle();
        assertEquals(View.VISIBLE, AppHost.row(strip, 0).findViewById(R.id.frameItem1).getVisibility());
        assertEquals(View.GONE, AppHost.row(strip, 1).findViewById(R.id.frameItem1).getVisibility());

        // Back from a normal open clears the slots, so the screen opened again shows row 0 without
        // its filled mark.
        photos.findViewById(R.id.back_views).performClick();
        assertTrue(photos.isFinishing());
        PhotosActivity again = reopen(null);
        assertEquals("This requires 2 images", AppHost.text(again.findViewById(R.id.total_images)));
        assertEquals(View.GONE, AppHost.row(again.findViewById(R.id.gv_select_pics), 0).findViewById(R.id.itemImg11).getVisibility());

        // Left by the preview path's back, which resets no slot, then opened again.
        again.finish();
        // Opened with extra_from_preview, the screen is left by back, and a fresh open still has
        // two slots and the same count text.
        PhotosActivity preview = reopen(new Intent().putExtra("extra_from_preview", true));
        preview.findViewById(R.id.back_views).performClick();
        assertTrue(preview.isFinishing());
        PhotosActivity third = reopen(null);
        assertEquals("This requires 2 images", AppHost.text(third.findViewById(R.id.total_images)));
        assertEquals(2, ((RecyclerView) third.findViewById(R.id.gv_select_pics)).getAdapter().getItemCount());
    }

    /** Opens the photos screen again and waits for its slot strip. */
    private static PhotosActivity reopen(Intent intent) {
        PhotosActivity photos = AppHost.start(PhotosActivity.class, intent);
        // Each open sets the strip's adapter asynchronously, so this waits for it before
        // returning.
        AppHost.await(() -> ((RecyclerView) photos.findViewById(R.id.gv_select_pics)).getAdapter() != null);
        return photos;
    }

    @Test
    public void photosBackWithAFilledInterstitialLeavesOnceItIsDismissed() throws Exception {
        PhotosActivity photos = openPhotos("bg.mp4");
        // With testFill set, the interstitial load started by initAds gets an ad; the two idles
        // let it arrive before back is tapped.
        MobileAds.testFill = true;
        AdManager.initAds(photos);
        AppHost.idle();
        AppHost.idle();
        photos.findViewById(R.id.back_views).performClick();
        // Back shows the loaded interstitial instead of finishing, so the screen finishes only
        // once the ad is dismissed.
        assertFalse(photos.isFinishing());
        AppHost.idle(); // the ad shows
        AppHost.idle(); // and is dismissed
        assertTrue(photos.isFinishing());
    }

    /** A picked song whose length is unknown (0, as the bundled song's) is merged as it is. */
    @Test
    public void photosAudioOfUnknownLengthIsMergedOnce() throws Exception {
        PhotosActivity photos = openPhotos("bg.mp4");
        assertEquals(0, InitLoaders.instance.song.duration);
        // Request code 101 with RESULT_OK and no data starts the audio merge. It runs on a daemon
        // thread and join waits at most 30 s, so a merge that never returns fails the test instead
        // of hanging it.
        Thread merge = new Thread(() -> photos.onActivityResult(101, Activity.RESULT_OK, null));
        merge.setDaemon(true);
        merge.start();
        merge.join(30_000);
        assertFalse("the merge never ends", merge.isAlive());
        File list = new File(FileStorage.getWorkDir(photos), "audio.txt");
        // audio.txt in the work folder lists the parts to merge; one line means the song went in
        // once.
        assertEquals(1, Files.readAllLines(list.toPath()).size());
        assertTrue(photos.audioFile.length() > 0);
        assertTrue(InitLoaders.instance.isSongAttached);
    }

    @Test
    public void templateFolderWithoutConfigStillOpensCrop() throws Exception {
        PhotosActivity photos = withoutCrashes(crashes -> {
            // null leaves the folder without system_log.json, as a failed download would; the wait
            // also ends if a background thread crashes, which withoutCrashes then reports.
            PhotosActivity opened = openPhotos(null);
            AppHost.row(opened.findViewById(R.id.gv_pic_2), 0).findViewById(R.id.viewImg6).performClick();
            AppHost.await(() -> !crashes.isEmpty() || shadowOf(opened).peekNextStartedActivityForResult() != null);
            return opened;
        });
        assertEquals(CropActivity.class.getName(),
                shadowOf(photos).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    @Test
    public void exportWritesTheVideoShowsSavePathAndOpensShare() throws Exception {
        PhotosActivity photos = export("bg.mp4");
        // The progress text ends at a positive whole percent followed by " %".
        assertTrue(photos.percentText.getText().toString().matches("[1-9]\\d* %"));
        Dialog popup = ShadowDialog.getLatestDialog();
        String saved = AppHost.text(popup.findViewById(R.id.loading_msg));
        // The saved file is looked up by outputPath's file name inside the video folder, the path
        // the popup must show.
        File video = new File(FileStorage.getVideoDirectory(photos), new File(photos.outputPath).getName());
        assertEquals("Save Path : " + video.getAbsolutePath(), saved);
        // MagicVideo_ followed by a 4-digit group, a 3-character group and four 2-digit groups,
        // all joined by underscores.
        assertTrue(video.getName().matches("MagicVideo_\\d{4}_\\w{3}_\\d{2}_\\d{2}_\\d{2}_\\d{2}\\.mp4"));
        String[] probe = AppHost.probe(video, "codec_type");
        // probe gives the codec_type lines, then the duration, so a lone "video" means the file
        // has one stream. 4.0 with 0.2 either way matches the config's -t 4.
        assertEquals("video", probe[0]);
        assertEquals(4.0, Double.parseDouble(probe[1]), 0.2);

        // Play starts ShareRectActivity with the file's path as EXTRA_TEXT, and the photos screen
        // finishes.
        popup.findViewById(R.id.btn_play_video).performClick();
        Intent next = shadowOf(photos).getNextStartedActivity();
        assertEquals(ShareRectActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(video.getAbsolutePath(), next.getStringExtra(Intent.EXTRA_TEXT));
        assertTrue(photos.isFinishing());
    }

    @Test
    public void failingExportDismissesTheProgressDialog() throws Exception {
        // The configured background is absent, so ffmpeg fails: outputPath is set but no file
        // exists there, and no dialog that was shown holds the save-path view.
        PhotosActivity photos = export("missing.mp4");
        assertNotNull(photos.outputPath);
        assertFalse(new File(photos.outputPath).exists());
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            assertNull(dialog.findViewById(R.id.loading_msg));
        }
    }
}

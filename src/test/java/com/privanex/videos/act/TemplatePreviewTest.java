/*
 * Tests the template preview screen against a loopback HttpServer that serves a short mp4 at
 * /preview.mp4 and a small template zip at /theme1.zip, answers 404 to other paths, and cuts off
 * any /dropped.* body halfway. openPreview() fills InitLoaders with one template's links and
 * details and then starts ShowVideoActivity with a bare intent, so the screen reads everything
 * from there. Each test then uses one control: playback, the information dialog, share (download
 * the preview, then a chooser) or "use this template" (download and unzip, then open the photo
 * picker). zipHits counts zip downloads so a test can prove a second use of the same template
 * fetches nothing.
 */
package com.privanex.videos.act;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.google.android.exoplayer2.Player;
import com.renvifen.anniversaryvideomaker.photoslideshow.AppHost;
import com.renvifen.anniversaryvideomaker.photoslideshow.InitLoaders;
import com.renvifen.anniversaryvideomaker.photoslideshow.R;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import storage.FileStorage;

/** The magic-video template preview: play, information, share, "use this template". */
@RunWith(RobolectricTestRunner.class)
public class TemplatePreviewTest {
    private HttpServer server;
    private byte[] video;
    private byte[] zipBytes;
    private final AtomicInteger zipHits = new AtomicInteger();

    @Before
    public void serve() throws Exception {
        AppHost.reset();
        // A short mp4 is written to a temp file only to capture its bytes for serving; the file is
        // then deleted.
        File mp4 = AppHost.clip(File.createTempFile("preview", ".mp4"));
        video = Files.readAllBytes(mp4.toPath());
        mp4.delete();
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(zip)) {
            out.putNextEntry(new ZipEntry("system_log.json"));
            // The template holds a system_log.json with one 720x1280 image input and empty lists,
            // plus a three-byte mask; the tests only check that these files land on disk.
            out.write("{\"images\":[{\"prefix\":\"-i\",\"postfix\":\"\",\"w\":720,\"h\":1280}],\"initial_inputs\":[],\"a\":[],\"b\":[],\"c\":[],\"d\":[]}".getBytes());
            out.putNextEntry(new ZipEntry("mask/m0.png"));
            out.write(new byte[]{1, 2, 3});
        }
        zipBytes = zip.toByteArray();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            // Only these two exact paths have bodies, so names such as missing.mp4 or missing.zip
            // get 404.
            byte[] body = path.equals("/preview.mp4") ? video : path.equals("/theme1.zip") ? zipBytes : null;
            // Only GET requests for .zip paths count, so other methods on the same path leave
            // zipHits unchanged.
            if (path.endsWith(".zip") && "GET".equals(exchange.getRequestMethod())) {
                zipHits.incrementAndGet();
            }
            // dropped.zip sends half the zip and dropped.mp4 half the video, then the exchange
            // aborts.
            if (path.startsWith("/dropped.")) { // the connection drops halfway through the body
                byte[] part = path.endsWith(".zip") ? zipBytes : video;
                exchange.sendResponseHeaders(200, 0);
                exchange.getResponseBody().write(part, 0, part.length / 2);
                exchange.getResponseBody().flush();
                throw new IOException("connection dropped");
            }
            // A length of -1 sends the 404 with no body at all.
            exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
            if (body != null) {
                exchange.getResponseBody().write(body);
            }
            exchange.close();
        });
        server.start();
        AppHost.provideMediaStore();
        AppHost.setNetwork(false);
    }

    @After
    public void stop() {
        server.stop(0);
    }

    /** As VideoItemClickListener.openVideoPreview fills InitLoaders for a tapped catalogue item. */
    private ShowVideoActivity openPreview(String videoName, String zipName) {
        // templateDownloadDir is static on InitLoaders; the other template fields live on its
        // instance.
        InitLoaders loaders = InitLoaders.instance;
        String base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        InitLoaders.templateDownloadDir = FileStorage.getCacheDirectory(AppHost.app()).getAbsolutePath();
        loaders.templatesFolderName = FileStorage.magicFolder;
        loaders.templateVideoLink = base + videoName;
        loaders.templateZipLink = base + zipName;
        loaders.templatePhotoCount = 1;
        loaders.templateSize = "" + zipBytes.length; // the catalogue's "Size": the theme zip's bytes
        loaders.templateSong = "Our Song";
        loaders.templateAlbum = "Love Album";
        loaders.templateArtist = "The Artist";
        loaders.templateUploadBy = "Uploader Ann";
        loaders.templateCreditBy = "Credit Bob";
        loaders.templateDescription = "A warm template";
        // The intent carries no extras; the screen reads the template from InitLoaders.instance.
        return AppHost.start(ShowVideoActivity.class, new Intent(AppHost.app(), ShowVideoActivity.class));
    }

    @Test
    public void previewPlaysTheItemsVideoLooping() throws Exception {
        ShowVideoActivity screen = openPreview("preview.mp4", "theme1.zip");
        assertNotNull(screen.player);
        assertEquals(screen.player, screen.playerView.getPlayer());
        // The player streams straight from the template's video link rather than a downloaded
        // copy.
        assertEquals(Uri.parse(InitLoaders.instance.templateVideoLink), screen.player.getCurrentMediaItem().playbackProperties.uri);
        assertEquals(Player.REPEAT_MODE_ALL, screen.player.getRepeatMode());
        assertTrue(screen.player.getPlayWhenReady());
        assertTrue(screen.player.getPlaybackState() != Player.STATE_IDLE);
        // It plays (spinner hidden once ready) and starts over at the end.
        AppHost.await(() -> screen.player.getPlaybackState() == Player.STATE_READY);
        assertEquals(View.INVISIBLE, screen.progressBar.getVisibility());
        // last is an array so the lambda can update it; await ends once a read position is lower
        // than the previous one, meaning playback wrapped back to the start.
        long[] last = {0};
        AppHost.await(() -> {
            long at = screen.player.getCurrentPosition();
            boolean wrapped = at < last[0];
            last[0] = at;
            return wrapped;
        });
    }

    @Test
    public void informationShowsTheTemplatesDetails() {
        ShowVideoActivity screen = openPreview("preview.mp4", "theme1.zip");
        screen.findViewById(R.id.information_views).performClick();
        AppHost.idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        String text = AppHost.text(dialog.findViewById(android.R.id.message));
        for (String part : new String[]{"Our Song", "The Artist", "Love Album", "Credit Bob", "Uploader Ann", "A warm template"}) {
            // The full text is the failure message, so a missing part shows what the dialog held.
            assertTrue(text, text.contains(part));
        }
    }

    @Test
    public void shareDownloadsThePreviewAndOpensTheChooser() throws Exception {
        ShowVideoActivity screen = openPreview("preview.mp4", "theme1.zip");
        screen.findViewById(R.id.imgCreateVideo).performClick();
        // The export dialog is up as soon as the button is clicked, before the download ends.
        assertTrue(screen.exportDialog.isShowing());
        // peek leaves the intent in place, so the following getNextStartedActivity still returns
        // it.
        AppHost.await(() -> shadowOf(screen).peekNextStartedActivity() != null);
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        assertEquals("Share Video", chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith("details?id=" + screen.getPackageName()));
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", stream.getScheme());
        File[] saved = FileStorage.getDownloadDir(screen).listFiles();
        assertEquals(1, saved.length);
        // MagicLove_, a four-digit year, three word characters, then four two-digit fields, and
        // .mp4.
        assertTrue(saved[0].getName().matches("MagicLove_\\d{4}_\\w{3}_\\d\\d_\\d\\d_\\d\\d_\\d\\d\\.mp4"));
        // Equal sizes show the whole served video was saved.
        assertEquals(video.length, saved[0].length());
        assertFalse(screen.exportDialog.isShowing());

        // A later share whose download fails shares nothing, not the earlier file.
        InitLoaders.instance.templateVideoLink = InitLoaders.instance.templateVideoLink.replace("preview.mp4", "missing.mp4");
        screen.findViewById(R.id.imgCreateVideo).performClick();
        AppHost.await(() -> !screen.exportDialog.isShowing());
        // No chooser starts for the failed second share.
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    @Test
    public void useThisTemplateUnzipsItOnceAndOpensPhotos() throws Exception {
        ShowVideoActivity screen = openPreview("preview.mp4", "theme1.zip");
        // exportButton is the "use this template" control.
        screen.exportButton.performClick();
        AppHost.await(screen::isFinishing);
        assertEquals("Downloading Theme : 100%", screen.messageView.getText().toString());
        // The theme is extracted under the root folder plus magicFolder, into a folder named after
        // the zip without .zip.
        File theme = new File(FileStorage.getRootDir(screen) + FileStorage.magicFolder, "theme1");
        assertTrue(new File(theme, "system_log.json").isFile());
        assertTrue(new File(theme, "mask/m0.png").isFile());
        // The downloaded zip is removed from templateDownloadDir after extraction.
        assertFalse(new File(InitLoaders.templateDownloadDir, "theme1.zip").exists());
        assertEquals(theme.getPath(), InitLoaders.instance.templateDir);
        assertEquals(PhotosActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());

        ShowVideoActivity again = openPreview("preview.mp4", "theme1.zip");
        again.exportButton.performClick();
        // The second use finishes at once without waiting, and zipHits stays at one: the extracted
        // template is reused.
        assertTrue(again.isFinishing());
        assertEquals(PhotosActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
        assertEquals(1, zipHits.get());
    }

    @Test
    public void aFailedTemplateDownloadLeavesNoEmptyTemplate() throws Exception {
        ShowVideoActivity screen = openPreview("preview.mp4", "missing.zip");
        screen.exportButton.performClick();
        AppHost.await(screen::isFinishing);
        // Else every later tap would open PhotosActivity on a template with no system_log.json.
        assertFalse(new File(FileStorage.getRootDir(screen) + FileStorage.magicFolder, "missing").exists());

        // Nor one whose connection drops partway: the download ends and no half template is left.
        ShowVideoActivity dropped = openPreview("preview.mp4", "dropped.zip");
        dropped.exportButton.performClick();
        AppHost.await(dropped::isFinishing);
        // A dropped zip leaves no folder named after it either.
        assertFalse(new File(FileStorage.getRootDir(dropped) + FileStorage.magicFolder, "dropped").exists());
    }

    @Test
    public void aFailedShareDownloadClosesTheDialog() throws Exception {
        ShowVideoActivity screen = openPreview("missing.mp4", "theme1.zip");
        screen.findViewById(R.id.imgCreateVideo).performClick();
        AppHost.await(() -> !screen.exportDialog.isShowing());
        // dummyLayout is hidden again after the failed download.
        assertEquals(View.GONE, screen.dummyLayout.getVisibility());

        // The connection drops partway through the body: the download ends and nothing is shared.
        InitLoaders.instance.templateVideoLink = InitLoaders.instance.templateVideoLink.replace("missing.mp4", "dropped.mp4");
        screen.findViewById(R.id.imgCreateVideo).performClick();
        // The dialog shows again for the second attempt before it fails.
        assertTrue(screen.exportDialog.isShowing());
        AppHost.await(() -> !screen.exportDialog.isShowing());
        assertNull(shadowOf(screen).getNextStartedActivity());
    }
}

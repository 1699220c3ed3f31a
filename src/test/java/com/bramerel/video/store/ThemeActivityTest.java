/*
 * Drives the theme store under Robolectric against a loopback HttpServer that answers every path
 * with an 8x8 PNG and every path ending in .zip with a theme archive built by themeZip(). A test
 * resets the app host, may plant a catalogue made by catalogue() and entry(), starts the store
 * with open() or loaded(), then taps grid rows with tap() and checks row labels, the progress
 * dialog, files under the theme folder and the zipRequests counter. The shared latch hold lets a
 * test pause the server before it sends a zip, so the dialog can be inspected while the download
 * is still pending. stop() releases that latch before stopping the server, so no handler thread
 * stays blocked.
 */
package com.bramerel.video.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.google.android.gms.ads.MobileAds;
import com.renvifen.anniversaryvideomaker.photoslideshow.AppHost;
import com.renvifen.anniversaryvideomaker.photoslideshow.InitLoaders;
import com.renvifen.anniversaryvideomaker.photoslideshow.R;
import com.sun.net.httpserver.HttpServer;

import ads.AdManager;
import app.media.SharedState;
import storage.FileStorage;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * The theme store as the strips' "store" tile opens it. The catalogue's own address stays hidden,
 * so its load always fails; a test that needs rows puts its catalogue where the store keeps the
 * last one it read (SharedState.cachedJson), with thumbnails and zips served on loopback.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ThemeActivityTest {
    /**
     * Background of a row label for a theme already on disk ("Use"); PINK is the background for
     * rows that still need a download or an app ("Download", "Get Now").
     */
    private static final int GREEN = Color.parseColor("#4CAF50");
    private static final int PINK = Color.parseColor("#f37b9c");

    private HttpServer server;
    private String base;
    private byte[] zip;
    /**
     * Counts every zip request the server receives, including 404 and dropped ones, so a test can
     * prove a tap did or did not start a download.
     */
    private final AtomicInteger zipRequests = new AtomicInteger();
    /**
     * A count of zero makes await return at once; a test that swaps in a latch of one holds every
     * zip response until it calls countDown. It is volatile because the server's handler thread
     * reads the field that the test thread assigns.
     */
    private volatile CountDownLatch hold = new CountDownLatch(0);

    @Before
    public void serve() throws Exception {
        AppHost.reset();
        zip = themeZip();
        // Port 0 lets the system pick a free port; base is read back after start() so that entry()
        // can build absolute URLs.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            // Any path not ending in .zip, such as the /img/ thumbnails, gets a blue PNG.
            byte[] body = png(Color.BLUE);
            if (path.endsWith(".zip")) {
                zipRequests.incrementAndGet();
                try {
                    // The wait is capped at 30 seconds, after which the zip is sent anyway, so a
                    // test that never counts down cannot hang the handler forever.
                    hold.await(30, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    // The interrupt flag is restored and the handler goes on to send the zip.
                    Thread.currentThread().interrupt();
                }
                body = zip;
                if (path.startsWith("/dropped/")) {
                    // half the zip, then the connection is lost
                    exchange.sendResponseHeaders(200, 0);
                    exchange.getResponseBody().write(zip, 0, zip.length / 2);
                    exchange.getResponseBody().flush();
                    throw new IOException("connection lost");
                }
            }
            // A /missing/ path still sends the full zip body with its 404, so the store must fail
            // on the status code, not on an empty body.
            exchange.sendResponseHeaders(path.startsWith("/missing/") ? 404 : 200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stop() {
        // Frees any handler still blocked on hold first, because stop(0) stops at once without
        // waiting for open exchanges.
        hold.countDown();
        server.stop(0);
    }

    @Test
    public void offlineShowsTheNoNetworkTextAndLoadsNothing() throws Exception {
        // open() rather than loaded(), since offline there is no grid to wait for; the catalogue
        // is planted anyway to show that nothing from it is shown or fetched.
        ThemeActivity store = open(false, catalogue(entry("Free", "lily", zip.length)));
        // The sleep gives a background load time to run, and idle() then drains the main looper so
        // any UI it posted would be visible.
        Thread.sleep(1000); // time enough for a load, had one started
        AppHost.idle();

        assertEquals(View.VISIBLE, store.findViewById(R.id.no_message_txt).getVisibility());
        assertEquals(View.VISIBLE, store.findViewById(R.id.preview_no_data).getVisibility());
        assertLoops(store.findViewById(R.id.lottie_data_no));
        assertEquals(0, grid(store).getChildCount());
        assertEquals(0, zipRequests.get());
    }

    @Test
    public void onlineTheHiddenAddressFailsToLoadAndTheStoreShowsItsEmptyState() {
        // Passing null leaves SharedState.cachedJson unset, so the store has only its own failed
        // load to show.
        ThemeActivity store = loaded(null);

        assertFalse(store.isFinishing());
        assertEquals(0, grid(store).getAdapter().getCount());
        assertEquals(View.VISIBLE, store.findViewById(R.id.preview_no_data).getVisibility());
        assertEquals(View.GONE, store.findViewById(R.id.no_message_txt).getVisibility());
        assertLoops(store.findViewById(R.id.lottie_data_no));
    }

    @Test
    public void rowsReadUseForAThemeOnDiskDownloadWhenFreeAndGetNowOtherwise() throws Exception {
        // Rose's folder exists before the store starts, so its row must read "Use".
        installed("rose");
        // Three Is_Free values: "Free" for a theme on disk, lowercase "free", and a package name;
        // the rows show lowercase "free" still gives "Download" and a package name gives "Get
        // Now".
        ThemeActivity store = loaded(catalogue(entry("Free", "rose", zip.length),
                entry("free", "lily", zip.length), entry("com.example.themes", "tulip", zip.length)));

        assertEquals(View.GONE, store.findViewById(R.id.preview_no_data).getVisibility());
        assertEquals(3, grid(store).getChildCount());
        assertRow(store, 0, "Use", GREEN);
        assertRow(store, 1, "Download", PINK);
        assertRow(store, 2, "Get Now", PINK);
        // OR-ing in 0xFF000000 forces full alpha, so only the RGB part of the text colour must
        // match white.
        assertEquals(Color.WHITE, label(store, 0).getCurrentTextColor() | 0xFF000000);
    }

    @Test
    public void downloadShowsProgressThenUnzipsTheThemeAndTheRowReadsUse() throws Exception {
        ThemeActivity store = loaded(catalogue(entry("Free", "lily", zip.length)));
        // Set before the tap so the server holds the zip and the dialog stays up while it is
        // checked.
        hold = new CountDownLatch(1);
        tap(store, 0);

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertFalse(shadowOf(dialog).isCancelable());
        assertLoops(dialog.findViewById(R.id.lottie_data_no));
        // Releasing the latch lets the zip through; the dialog's message is read after it closes
        // and must have reached 100%.
        hold.countDown();
        AppHost.await(() -> !dialog.isShowing());
        assertEquals("Downloading Theme : 100%",
                AppHost.text(dialog.findViewById(R.id.save_value_message)));
        File themes = FileStorage.getThemeFolder(store);
        assertTrue(new File(themes, "lily/thumb.png").isFile());
        assertTrue(new File(themes, "lily/image/d5.png").isFile());
        // The downloaded zip is removed once extracted; only the theme folder stays.
        assertFalse(new File(themes, "lily.zip").exists());
        // Exactly one request shows the download was not retried.
        assertEquals(1, zipRequests.get());
        // Lets the grid refresh after the dialog closes, before the row label is checked.
        AppHost.idle();
        assertRow(store, 0, "Use", GREEN);
    }

    @Test
    public void aFailedDownloadClosesTheDialogAndTheRowStillReadsDownload() throws Exception {
        // a zip the server lacks, and one whose connection drops halfway through
        for (String failure : new String[]{"/missing/", "/dropped/"}) {
            // Only the /themes/ segment of Filter_Zip is swapped for the failure prefix; the /img/
            // thumbnail URL still loads.
            ThemeActivity store = loaded(catalogue(
                    entry("Free", "lily", zip.length).replace("/themes/", failure)));
            tap(store, 0);
            Dialog dialog = ShadowDialog.getLatestDialog();
            AppHost.await(() -> !dialog.isShowing());
            // Neither a partly extracted folder nor the partial zip may remain after either
            // failure.
            assertFalse(new File(FileStorage.getThemeFolder(store), "lily").exists());
            assertFalse(new File(FileStorage.getThemeFolder(store), "lily.zip").exists());
            assertRow(store, 0, "Download", PINK);
        }
    }

    @Test
    public void getNowDownloadsOnlyOnceItsAppIsInstalled() throws Exception {
        ThemeActivity store = loaded(catalogue(entry("com.example.themes", "tulip", zip.length)));
        // Before the package is installed, a "Get Now" tap shows no dialog and sends no zip
        // request.
        tap(store, 0);
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(0, zipRequests.get());

        PackageInfo app = new PackageInfo();
        app.packageName = "com.example.themes";
        // Once the shadow package manager lists the package, the same row downloads like a free
        // one and ends reading "Use".
        shadowOf(store.getPackageManager()).installPackage(app);
        tap(store, 0);
        Dialog dialog = ShadowDialog.getLatestDialog();
        AppHost.await(() -> !dialog.isShowing());
        AppHost.idle();
        assertRow(store, 0, "Use", GREEN);
    }

    @Test
    public void useRecordsTheThemeForTheStripsAndCloses() throws Exception {
        File rose = installed("rose");
        ThemeActivity store = loaded(catalogue(entry("Free", "rose", zip.length)));
        tap(store, 0);

        assertTrue(store.isFinishing());
        // The recorded folder is the absolute path with a trailing slash, for example .../rose/.
        assertEquals(rose.getAbsolutePath() + "/", InitLoaders.chosenThemeFolder);
        assertTrue(InitLoaders.hasPendingImport);
        assertEquals(0, zipRequests.get());
    }

    @Test
    public void aTapThatShowsAnInterstitialActsWhenTheAdCloses() throws Exception {
        installed("rose");
        ThemeActivity store = loaded(catalogue(entry("Free", "rose", zip.length)));
        // The HomeAd switch and MobileAds.testFill are set before AdManager.initAds, and the two
        // idle passes let the ad load finish before the tap.
        store.getSharedPreferences("HomeAd", Context.MODE_PRIVATE).edit().putBoolean("AD_ON_OFF", true).commit();
        MobileAds.testFill = true;
        AdManager.initAds(store);
        AppHost.idle();
        AppHost.idle();
        tap(store, 0);
        // Right after the tap the store is still open; only after two more idle passes does it
        // finish and record the pending import.
        assertFalse(store.isFinishing());

        AppHost.idle();
        AppHost.idle();
        assertTrue(store.isFinishing());
        assertTrue(InitLoaders.hasPendingImport);
    }

    // The tile's intent (PhotoActivity.applyTheme, ThemeOptionClickListener): no extras.
    private ThemeActivity open(boolean online, String catalogue) throws Exception {
        // Connectivity is set before the activity starts, so it sees the chosen state from its
        // first check.
        AppHost.setNetwork(online);
        if (catalogue != null) {
            // Planted before start so the store finds it where it keeps the last catalogue read.
            SharedState.cachedJson = new JSONObject(catalogue);
        }
        return AppHost.start(ThemeActivity.class, new Intent(AppHost.app(), ThemeActivity.class));
    }

    /**
     * Starts the store online and waits until themeGrid is assigned, then idles so the adapter
     * lays out its rows; checked exceptions become AssertionError so tests need no throws clause
     * for it.
     */
    private ThemeActivity loaded(String catalogue) {
        try {
            ThemeActivity store = open(true, catalogue);
            AppHost.await(() -> store.themeGrid != null);
            AppHost.idle();
            return store;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private String catalogue(String... entries) {
        // Wraps the entries in the "Applications" array; with no entries the array is empty.
        return "{\"Applications\":[" + String.join(",", entries) + "]}";
    }

    private String entry(String free, String name, int size) {
        // Builds one catalogue item with all values as strings: entry("Free", "lily", n) gives
        // Show_Image base/img/lily.png, Filter_Zip base/themes/lily.zip and Size "n".
        return String.format("{\"Is_Free\":\"%s\",\"Show_Image\":\"%s/img/%s.png\",\"Filter_Name\":\"%s\","
                + "\"Size\":\"%d\",\"Filter_Zip\":\"%s/themes/%s.zip\"}", free, base, name, name, size, base, name);
    }

    private static GridView grid(ThemeActivity store) {
        return store.findViewById(R.id.gv_online_theme);
    }

    private static TextView label(ThemeActivity store, int row) {
        // itemTxt3 is the row view whose text and background give the row's action.
        return grid(store).getChildAt(row).findViewById(R.id.itemTxt3);
    }

    private static void assertRow(ThemeActivity store, int row, String text, int colour) {
        assertEquals(text, label(store, row).getText().toString());
        // The cast fails, and so does the test, if the label's background is not a plain
        // ColorDrawable.
        assertEquals(colour, ((ColorDrawable) label(store, row).getBackground()).getColor());
    }

    /** A loaded animation that has played and loops (Robolectric plays an endless loop twice: one repeat). */
    private static void assertLoops(LottieAnimationView view) {
        assertNotNull(view.getComposition());
        // A frame past zero shows the animation has actually played, not just loaded.
        assertTrue(view.getFrame() > 0);
        assertEquals(1, view.getRepeatCount());
    }

    private static void tap(ThemeActivity store, int row) {
        // Clicks the row's own view, then drains the main looper so posted click work runs before
        // the test checks its effects.
        grid(store).getChildAt(row).performClick();
        AppHost.idle();
    }

    /** A theme already downloaded: its folder with thumb.png. */
    private File installed(String name) throws Exception {
        // Only thumb.png is written, which is enough for the store to count the theme as on disk
        // and show "Use".
        File dir = new File(FileStorage.getThemeFolder(AppHost.app()), name);
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, "thumb.png"))) {
            out.write(png(Color.RED));
        }
        return dir;
    }

    /** A theme as the server packs it: thumb.png and frames image/d0..d5.png at the archive root. */
    private static byte[] themeZip() throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(bytes)) {
            out.putNextEntry(new ZipEntry("thumb.png"));
            out.write(png(Color.RED));
            // i runs 0 to 5 inclusive: six frames, d0.png to d5.png, the last of which the
            // download test checks.
            for (int i = 0; i <= 5; i++) {
                out.putNextEntry(new ZipEntry("image/d" + i + ".png"));
                // Frames are half-transparent red (alpha 128), unlike the opaque red thumbnail.
                out.write(png(Color.argb(128, 255, 0, 0)));
            }
        }
        return bytes.toByteArray();
    }

    private static byte[] png(int colour) {
        // One 8x8 ARGB_8888 bitmap filled with a single colour; PNG is lossless, so the quality
        // value of 100 has no effect.
        Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(colour);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }
}

package com.renvifen.anniversaryvideomaker.photoslideshow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleRegistry;
import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.lifecycle.ProcessLifecycleOwnerInitializer;
import androidx.recyclerview.widget.RecyclerView;

import ads.AdManager;
import app.media.SharedState;
import com.bramerel.video.act.HomeActivity;
import com.bramerel.video.service.My1Service;
import com.google.android.gms.ads.MobileAds;
import com.privanex.videos.act.PhotosActivity;
import device.media.MediaStoreStandIn;
import helpers.Counters;
import stats.LaunchCounter;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Map;
import java.util.function.BooleanSupplier;

/** What the device and the user do for the app under Robolectric: media store, network, permission answers, screens. */
public final class AppHost {
    /**
     * The two storage permissions granted together by grantStorage; a permission answer instead
     * grants whatever the activity asked for.
     */
    public static final String[] STORAGE = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};

    private AppHost() {
    }

    public static android.app.Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Before each test: the declared defaults of the statics that screens and tests change (one process keeps them). */
    public static void reset() throws Exception {
        // Each value here must equal the field's declared default, because statics survive from
        // one test to the next in the same process.
        AdManager.adUnitId = "/6499/example/interstitial";
        AdManager.clickCount = 0;
        AdManager.clickLimit = 3;
        AdManager.activity = null;
        AdManager.loading = false;
        AdManager.adManagerAd = null;
        AdManager.pendingCallback = null;
        AdManager.loadStep = 0;
        AdManager.appLovinAd = null;
        AdManager.appLovinRetryCount = 0;
        MobileAds.testFill = false;
        AppOpenManager.appOpenAd = null;
        AppOpenManager.isAdShowing = false;
        SharedState.cachedJson = null;
        SharedState.lastCatalogueText = "";
        InitLoaders.templateDownloadDir = "";
        InitLoaders.hasPendingImport = false;
        InitLoaders.chosenThemeFolder = null;
        HomeActivity.currentTitle = null;
        HomeActivity.currentFilePath = null;
        PhotosActivity.thumbnailPaths.clear();
        PhotosActivity.selectedPaths.clear();
        PhotosActivity.imagePaths.clear();
        PhotosActivity.currentIndex = 0;
        Counters.rateCount = 0;
        LaunchCounter.launchCount = 0;
        My1Service.running = false;
        // FileProvider keeps the roots it read; each test has new storage folders.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
    }

    /** Before a test of the app's screens: the declared statics, the media store, no network, storage granted. */
    public static void offlineWithStorage() throws Exception {
        reset();
        provideMediaStore();
        setNetwork(false);
        grantStorage();
    }

    /** The device's media provider, which Robolectric lacks. */
    public static void provideMediaStore() {
        Robolectric.setupContentProvider(MediaStoreStandIn.class, "media");
    }

    /**
     * lifecycle-process's provider, which a device creates as the process starts (Robolectric only
     * when its authority is asked for), so ProcessLifecycleOwner follows the app's screens. The
     * owner is a static, so what earlier tests' apps left on it (observers, counts) goes first.
     */
    public static void provideProcessLifecycle() throws Exception {
        LifecycleOwner owner = ProcessLifecycleOwner.get();
        LifecycleRegistry fresh = new LifecycleRegistry(owner);
        Field observers = LifecycleRegistry.class.getDeclaredField("mObserverMap");
        observers.setAccessible(true);
        // Only this test's AppOpenManager is carried over, so observers left by earlier tests'
        // apps get no more events.
        for (Map.Entry<?, ?> entry : (Iterable<Map.Entry<?, ?>>) observers.get(owner.getLifecycle())) {
            if (entry.getKey() instanceof AppOpenManager && ((AppOpenManager) entry.getKey()).application == app()) {
                fresh.addObserver((AppOpenManager) entry.getKey());
            }
        }
        // Zero counters with pause and stop marked sent are a new owner's state, so the first
        // screen started sends ON_START again.
        Object[][] fields = {{"mRegistry", fresh}, {"mStartedCounter", 0}, {"mResumedCounter", 0}, {"mPauseSent", true}, {"mStopSent", true}};
        for (Object[] field : fields) {
            Field f = ProcessLifecycleOwner.class.getDeclaredField((String) field[0]);
            f.setAccessible(true);
            f.set(owner, field[1]);
        }
        // Creating the provider runs its onCreate, which hooks the owner to this app's activities;
        // it must come after the fields are reset.
        Robolectric.setupContentProvider(ProcessLifecycleOwnerInitializer.class, app().getPackageName() + ".lifecycle-process");
    }

    /** Network up (validated) or down, as InitLoaders.isNetworkAvailable reads it. */
    public static void setNetwork(boolean up) {
        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
        // Up needs both internet and validated; down keeps an empty capability set on the active
        // network rather than removing it.
        if (up) {
            shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
            shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        }
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), caps);
    }

    public static void grantStorage() {
        shadowOf(app()).grantPermissions(STORAGE);
    }

    /** Answers the activity's pending permission request as the user would. */
    public static void answerPermissionRequest(Activity activity, boolean grant) {
        // The activity must already have asked for a permission; otherwise request is null and
        // this throws.
        org.robolectric.shadows.ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // Granted before the result is delivered, so a permission check inside the activity's
        // handler sees the grant.
        if (grant) {
            shadowOf(app()).grantPermissions(request.requestedPermissions);
        }
        // One result per requested permission, all carrying the same answer.
        int[] results = new int[request.requestedPermissions.length];
        java.util.Arrays.fill(results, grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        idle();
    }

    public static <T extends Activity> T start(Class<T> type, Intent intent) {
        return launch(type, intent).get();
    }

    /** Starts the screen as the system would, and keeps its controller. */
    public static <T extends Activity> ActivityController<T> launch(Class<T> type, Intent intent) {
        // setup() runs create, start, postCreate and resume, and makes the screen visible.
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        if (AdManager.activity == null) {
            AdManager.activity = controller.get(); // as Splash and Home set it before any screen's tap
        }
        // Runs what the screen posted while starting, such as ad requests answered a second later.
        idle();
        return controller;
    }

    /** Opens the screen the activity started last (as the system would) and keeps its controller, or null. */
    public static ActivityController<? extends Activity> open(Activity from) {
        Intent next = shadowOf(from).getNextStartedActivity();
        // Intents without a component name no class to launch, so they are skipped; each call
        // consumes one recorded intent.
        while (next != null && next.getComponent() == null) {
            next = shadowOf(from).getNextStartedActivity();
        }
        if (next == null) {
            return null;
        }
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
            return launch(type, next);
        } catch (ClassNotFoundException e) {
            // A component naming a class that cannot be loaded fails the test.
            throw new AssertionError(e);
        }
    }

    /** Opens the screen the activity started last (as the system would), or null. */
    public static Activity follow(Activity from) {
        ActivityController<? extends Activity> next = open(from);
        return next == null ? null : next.get();
    }

    /** The system hands the finished screen's result to the one that started it. */
    public static void back(Activity child, Activity parent) {
        // The child's starting intent tells the parent which of its requests this result answers.
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        idle();
    }

    /** Runs the main looper's due tasks and those of the next second. */
    public static void idle() {
        // One second matches MobileAds.ROUND_TRIP_MS, so each idle delivers one round of ad
        // answers: a shown full-screen ad reports shown after one idle and dismissed after the
        // next.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** Runs the main looper until done holds while background work (threads, AsyncTasks, ffmpeg) runs in real time, at most 60 s. */
    public static void await(BooleanSupplier done) {
        boolean held;
        // Each turn sleeps 100 ms of real time and then advances the looper by 1 s, so the 60 s
        // limit allows about 600 turns.
        for (long end = System.currentTimeMillis() + 60_000; !(held = done.getAsBoolean()) && System.currentTimeMillis() < end; idle()) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // held is the last value done gave, so it still passes if done first holds on the final
        // check.
        assertTrue("timed out", held);
    }

    /** Runs a program; returns what it printed, trimmed, once it exits with 0. */
    public static String run(String... command) throws Exception {
        // stderr goes to the test's output and only stdout is read; reading all of it before
        // waitFor keeps a full pipe from blocking the program.
        Process process = new ProcessBuilder(command).redirectError(ProcessBuilder.Redirect.INHERIT).start();
        String out = new String(process.getInputStream().readAllBytes()).trim();
        assertEquals(0, process.waitFor());
        return out;
    }

    /** A 1 s 160x120 test-pattern mp4 at file. */
    public static File clip(File file) throws Exception {
        // 1 s at 10 fps gives 10 frames of 160x120; -y overwrites an existing file.
        run("ffmpeg", "-y", "-v", "error", "-f", "lavfi", "-i", "testsrc=d=1:s=160x120:r=10", "-pix_fmt", "yuv420p", file.getPath());
        return file;
    }

    /** ffprobe's values of the file's stream entries (one a line), then its duration in seconds. */
    public static String[] probe(File file, String streamEntries) throws Exception {
        String out = run("ffprobe", "-v", "error", "-show_entries", "stream=" + streamEntries + ":format=duration",
                "-of", "default=nw=1:nk=1", file.getPath());
        // With nw=1:nk=1 each value is a bare line, and the format's duration comes after the
        // streams. For example, "160\n120\n1.000000" gives {"160\n120", "1.000000"}. Output of a
        // single line gives cut -1 and throws.
        int cut = out.lastIndexOf('\n');
        return new String[]{out.substring(0, cut), out.substring(cut + 1)};
    }

    /** The device's player opens path (as a path and as a uri) and finds it ms long. */
    public static void playable(String path, int ms) {
        // Duration ms, with no preparation delay.
        ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(ms, 0);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), info);
        // A path and a uri are different data sources to the shadow player, so both are
        // registered.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app(), Uri.parse(path)), info);
    }

    /** The list laid out large enough to bind every row. */
    public static RecyclerView laidOut(RecyclerView list) {
        // 4000 by 2000 pixels, exactly, so that rows fitting in that area get bound.
        list.measure(View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 4000, 2000);
        return list;
    }

    public static View row(RecyclerView list, int position) {
        // The row at position must fit in the laid-out area; otherwise there is no view holder and
        // this throws.
        return laidOut(list).findViewHolderForAdapterPosition(position).itemView;
    }

    public static String text(View view) {
        // view must be a TextView.
        return ((TextView) view).getText().toString();
    }

    /** The view under view showing exactly text, or null. */
    public static View withText(View view, String text) {
        if (view instanceof TextView && text.equals(text(view))) {
            return view;
        }
        // Depth first in child order, so the first match found is returned.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = withText(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Saves the activity's window as target/screens/name.png. */
    public static File screenshot(Activity activity, String name) throws IOException {
        View root = activity.getWindow().getDecorView();
        // A width or height of 0, before layout, would make createBitmap throw, so each is at
        // least 1.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory.
        File file = new File("target/screens/" + name + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}

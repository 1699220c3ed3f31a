package com.bramerel.video.service;

import android.app.IntentService;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;

import com.bramerel.video.store.Theme;
import com.renvifen.anniversaryvideomaker.photoslideshow.InitLoaders;

import storage.FileStorage;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Renders the slideshow frames: for each pair of neighbouring picked photos, FRAMES frames of the
 * transition of the theme named in "selected_theme", videoWidth x videoHeight, written as JPEG
 * files into the theme's frame folder. Each path is appended to InitLoaders.framePaths as soon
 * as its file exists. A run stops when InitLoaders.stopRendering is set, or when a screen clears
 * framePaths to start a new run.
 */
public class My1Service extends IntentService {
    /**
     * Frames per pair of photos; the preview's seek bar gives each photo as many ticks.
     */
    public static final int FRAMES = 30;
    /**
     * True once a run has ended, with every frame made or stopped early: a screen that needs the
     * frames must then start the service again. False while a run is making frames.
     */
    public static volatile boolean running = false;

    public My1Service() {
        super(My1Service.class.getName());
    }

    @Override
    public void onHandleIntent(Intent intent) {
        // The finally below sets it true however the run ends, so waiting screens are never left
        // hanging.
        running = false;
        try {
            // valueOf throws on a missing or unknown name; the run then ends with no frames.
            renderFrames(Theme.valueOf(intent.getStringExtra("selected_theme")));
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            running = true;
        }
    }

    private void renderFrames(Theme theme) throws Exception {
        InitLoaders loaders = InitLoaders.instance;
        ArrayList<String> paths = loaders.framePaths;
        File folder = FileStorage.getFrameDir(this, theme.toString());
        // One bitmap and canvas are reused for every frame.
        Bitmap frame = Bitmap.createBitmap(loaders.videoWidth, loaders.videoHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(frame);
        Bitmap from = null, to = null;
        int loadedPair = -1;
        // The frames of whole pairs already made are kept while both photos of the pair lie
        // before firstChangedIndex, the first photo that was moved or removed.
        int index = Math.min(paths.size() / FRAMES, Math.max(0, loaders.firstChangedIndex - 1)) * FRAMES;
        // (n - 1) * FRAMES frames in all; with fewer than two photos the loop never runs.
        while (!InitLoaders.stopRendering && index < (loaders.images.size() - 1) * FRAMES) {
            int pair = index / FRAMES;
            if (loaders.firstChangedIndex <= pair + 1) {
                // A photo of this pair or of an earlier one changed while this run was going.
                pair = Math.max(0, loaders.firstChangedIndex - 1);
                index = pair * FRAMES;
                // Reset so the same change is not handled twice; a later edit lowers it again.
                loaders.firstChangedIndex = Integer.MAX_VALUE;
                loadedPair = -1;
            }
            if (paths.size() < index) {
                // A screen cleared the list and starts a new run.
                break;
            }
            if (paths.size() > index) {
                // Frames from index on are dropped; their files are overwritten under the same
                // names.
                paths.subList(index, paths.size()).clear();
            }
            if (loadedPair != pair) {
                // Moving on by one pair reuses the last "to" photo as "from" instead of decoding
                // it again.
                from = loadedPair >= 0 && loadedPair == pair - 1
                        ? to : decode(loaders.images.get(pair).path, loaders.videoWidth, loaders.videoHeight);
                to = decode(loaders.images.get(pair + 1).path, loaders.videoWidth, loaders.videoHeight);
                loadedPair = pair;
            }
            canvas.drawColor(Color.BLACK);
            // Progress runs 0, 1/30 ... 29/30; 1.0 is never passed.
            theme.drawTransition(canvas, from, to, (index % FRAMES) / (float) FRAMES);
            // Named by global index, e.g. frame_00061.jpg, so name order is play order up to 99999
            // frames.
            File file = new File(folder, String.format(Locale.ENGLISH, "frame_%05d.jpg", index));
            FileOutputStream out = new FileOutputStream(file);
            frame.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.close();
            // Added only after the file is closed, so readers never see a half-written frame.
            paths.add(file.getAbsolutePath());
            index++;
        }
    }

    /**
     * Decodes a photo scaled down by powers of two while it stays at least width x height.
     */
    private static Bitmap decode(String path, int width, int height) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // Bounds-only pass; an unreadable file leaves outWidth at -1, the sample size stays 1 and
        // the second decode gives null.
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = 1;
        // E.g. 4000x3000 for 1280x720: 2 gives 2000x1500, both still large enough; 4 would give
        // 1000, below 1280, so 2 is used.
        while (options.outWidth / (options.inSampleSize * 2) >= width
                && options.outHeight / (options.inSampleSize * 2) >= height) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }
}

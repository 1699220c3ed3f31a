/*
 * Checks CropActivity's two ways of turning a picked photo into an image of the slot's size,
 * 720x1280 as read from InitLoaders.instance, and its cancel path. Before each test an 800x600
 * photo is written to DCIM. Each test opens the screen with that photo's path as the mUrl extra.
 * It then either submits, which returns cropUrl pointing at image0.png in a .Crop folder, or taps
 * back. Colours at chosen points tell crop mode, which keeps only the framed centre, from full
 * mode, which fits the whole photo.
 */
package com.privanex.videos.picture.crop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.view.View;

import com.renvifen.anniversaryvideomaker.photoslideshow.AppHost;
import com.renvifen.anniversaryvideomaker.photoslideshow.InitLoaders;
import com.renvifen.anniversaryvideomaker.photoslideshow.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

/** Cropping a picked photo for the template's current slot (720x1280), as PhotosActivity asks for it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CropActivityTest {
    /**
     * Written again before each test.
     */
    private File photo;

    /** An 800x600 photo: green in the middle band (x 200..600), red at the sides. */
    @Before
    public void photo() throws Exception {
        AppHost.reset();
        Bitmap bitmap = Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.RED);
        // Clipping to x 200..600 makes the second fill paint only the middle 400 columns green.
        canvas.clipRect(200, 0, 600, 600);
        canvas.drawColor(Color.GREEN);
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        dir.mkdirs();
        photo = new File(dir, "photo.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        // The slot size every saved crop must match, a 9:16 frame.
        InitLoaders.instance.videoWidth = 720;
        InitLoaders.instance.videoHeight = 1280;
    }

    private CropActivity open() {
        Intent intent = new Intent(AppHost.app(), CropActivity.class);
        // The uri is parsed from a plain file path, with no file: scheme.
        intent.putExtra("mUrl", Uri.parse(photo.getAbsolutePath()));
        return AppHost.start(CropActivity.class, intent);
    }

    /** Taps submit and returns the saved crop, checked to be a JPEG of exactly the slot's size. */
    private Bitmap submit(CropActivity screen) throws Exception {
        screen.findViewById(R.id.submitCrop).performClick();
        AppHost.await(screen::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        String path = shadowOf(screen).getResultIntent().getStringExtra("cropUrl");
        assertEquals(new File(new File(path).getParentFile(), "image0.png").getPath(), path);
        assertEquals(".Crop", new File(path).getParentFile().getName());
        try (FileInputStream in = new FileInputStream(path)) {
            // FF D8 is the JPEG start-of-image marker, so the saved bytes are JPEG data whatever
            // the file's name.
            assertEquals(0xFF, in.read());
            assertEquals(0xD8, in.read());
        }
        Bitmap saved = BitmapFactory.decodeFile(path);
        assertEquals(720, saved.getWidth());
        assertEquals(1280, saved.getHeight());
        return saved;
    }

    private static boolean near(int color, int expected) {
        // Only red and green are compared, each within 40 on the 0..255 scale, which absorbs
        // JPEG's colour drift at the sample points.
        return Math.abs(Color.red(color) - Color.red(expected)) < 40 && Math.abs(Color.green(color) - Color.green(expected)) < 40;
    }

    @Test
    public void cropModeSavesTheFramedPartAtTheSlotsSize() throws Exception {
        CropActivity screen = open();
        assertEquals(View.VISIBLE, screen.cropView.getVisibility());
        assertEquals(View.GONE, screen.fullSeekBar.getVisibility());
        Bitmap saved = submit(screen);
        // The 9:16 frame over the centre of the photo holds only its green band.
        assertTrue(near(saved.getPixel(10, 640), Color.GREEN));
        // The frame over the photo is 600 high and 600 × 9/16 = 337.5 wide, centred at x 400, so
        // it spans about x 231..569. That lies inside the 200..600 band, so both edges come out
        // green.
        assertTrue(near(saved.getPixel(710, 640), Color.GREEN));
    }

    @Test
    public void fullModeSavesTheWholePictureOverItsBlur() throws Exception {
        CropActivity screen = open();
        // fullMsg switches to full mode: the crop frame hides and the blur seek bar shows.
        screen.findViewById(R.id.fullMsg).performClick();
        assertEquals(View.GONE, screen.cropView.getVisibility());
        assertEquals(View.VISIBLE, screen.fullSeekBar.getVisibility());
        assertNotNull(screen.sourceView.getDrawable());
        Bitmap saved = submit(screen);
        // The whole photo is fitted across the width, so its red sides show at the edges.
        assertTrue(near(saved.getPixel(10, 640), Color.RED));
        // Fitted to 720 wide, the photo is scaled by 0.9 to 720x540 and centred. Its green band
        // then spans x 180..540, so x 10 falls on red and x 360 on green at the centre row 640.
        assertTrue(near(saved.getPixel(360, 640), Color.GREEN));
    }

    @Test
    public void backReturnsCanceledAndSavesNothing() {
        CropActivity screen = open();
        screen.findViewById(R.id.back_views).performClick();
        AppHost.idle();
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).getResultCode());
        Intent result = shadowOf(screen).getResultIntent();
        // The result intent may be null; either way no cropUrl comes back.
        assertNull(result == null ? null : result.getStringExtra("cropUrl"));
        File crops = new File(storage.FileStorage.getThemeFolder(screen), ".Crop");
        // No image0.png appears in .Crop under the theme folder.
        assertFalse(new File(crops, "image0.png").exists());
    }
}

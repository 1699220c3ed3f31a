// Stand-in for uCrop's crop screen (com.yalantis.ucrop, not usable from the registry): crops the
// source image centred to the requested aspect ratio, scales it within the maximum size, writes it
// to the destination in the requested format and returns RESULT_OK with the destination uri.
package com.yalantis.ucrop;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Unlike uCrop's screen, which lets the user move and zoom the image under a frame, this stub
 * shows nothing and crops the centre at once, finishing within onCreate.
 */
public class UCropActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent request = getIntent();
        Uri source = request.getParcelableExtra(UCrop.EXTRA_INPUT_URI);
        Uri destination = request.getParcelableExtra(UCrop.EXTRA_OUTPUT_URI);
        try {
            crop(source, destination,
                    request.getFloatExtra(UCrop.EXTRA_ASPECT_RATIO_X, 0), request.getFloatExtra(UCrop.EXTRA_ASPECT_RATIO_Y, 0),
                    request.getIntExtra(UCrop.EXTRA_MAX_SIZE_X, 0), request.getIntExtra(UCrop.EXTRA_MAX_SIZE_Y, 0),
                    Bitmap.CompressFormat.valueOf(request.getStringExtra(UCrop.EXTRA_COMPRESSION_FORMAT) != null
                            ? request.getStringExtra(UCrop.EXTRA_COMPRESSION_FORMAT) : "JPEG"));
            // uCrop also puts the crop's aspect ratio, size and offset in its result; this stub
            // puts only the output uri.
            setResult(RESULT_OK, new Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, destination));
        } catch (IOException | RuntimeException e) {
            Log.e("UCrop", "crop of " + source + " failed", e);
            // A failure gives RESULT_CANCELED with no error extra here, where uCrop returns
            // UCrop.RESULT_ERROR carrying the exception.
            setResult(RESULT_CANCELED);
        }
        finish();
    }

    private void crop(Uri source, Uri destination, float aspectX, float aspectY, int maxWidth, int maxHeight,
                      Bitmap.CompressFormat format) throws IOException {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        try (InputStream in = open(source)) {
            BitmapFactory.decodeStream(in, null, bounds);
        }
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
            throw new IOException("not an image: " + source);
        }
        // The largest centred rectangle of the aspect ratio, in the source's pixels.
        float cropWidth = bounds.outWidth;
        float cropHeight = bounds.outHeight;
        if (aspectX > 0 && aspectY > 0) {
            if (cropWidth / cropHeight > aspectX / aspectY) {
                cropWidth = cropHeight * aspectX / aspectY;
            } else {
                cropHeight = cropWidth * aspectY / aspectX;
            }
        }
        // Decode no more pixels than the result keeps.
        BitmapFactory.Options decode = new BitmapFactory.Options();
        decode.inSampleSize = 1;
        while (maxWidth > 0 && maxHeight > 0
                && cropWidth / (decode.inSampleSize * 2) >= maxWidth && cropHeight / (decode.inSampleSize * 2) >= maxHeight) {
            decode.inSampleSize *= 2;
        }
        Bitmap full;
        try (InputStream in = open(source)) {
            full = BitmapFactory.decodeStream(in, null, decode);
        }
        if (full == null) {
            throw new IOException("cannot decode " + source);
        }
        float scale = (float) full.getWidth() / bounds.outWidth;
        int width = Math.max(1, Math.min(full.getWidth(), Math.round(cropWidth * scale)));
        int height = Math.max(1, Math.min(full.getHeight(), Math.round(cropHeight * scale)));
        Bitmap cropped = Bitmap.createBitmap(full, (full.getWidth() - width) / 2, (full.getHeight() - height) / 2, width, height);
        if (maxWidth > 0 && maxHeight > 0 && (width > maxWidth || height > maxHeight)) {
            float fit = Math.min((float) maxWidth / width, (float) maxHeight / height);
            cropped = Bitmap.createScaledBitmap(cropped, Math.max(1, Math.round(width * fit)), Math.max(1, Math.round(height * fit)), true);
        }
        try (OutputStream out = "file".equals(destination.getScheme())
                ? new FileOutputStream(destination.getPath()) : getContentResolver().openOutputStream(destination)) {
            if (!cropped.compress(format, 90, out)) {
                throw new IOException("cannot write " + destination);
            }
        }
    }

    private InputStream open(Uri uri) throws IOException {
        if ("file".equals(uri.getScheme())) {
            return new FileInputStream(new File(uri.getPath()));
        }
        return getContentResolver().openInputStream(uri);
    }
}

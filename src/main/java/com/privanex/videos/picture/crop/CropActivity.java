/*
 * Lets the user either crop a chosen image file to the video's aspect ratio or show it whole over
 * an effect-treated copy, then returns a saved JPEG path to the caller. onCreate sizes the preview
 * frame to the video proportions, and setCropMode switches between the two views. The shared
 * cropMode field tells SaveCropTask whether to take the crop view's output or a snapshot of the
 * frame; either result is scaled to the video size and written into a ".Crop" folder. Submit and
 * back may wait for an interstitial to be dismissed, and back always returns a canceled result.
 */
package com.privanex.videos.picture.crop;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.privanex.videos.act.PhotosActivity;
import com.naver.android.helloyako.imagecrop.view.ImageCropView;
import com.renvifen.anniversaryvideomaker.photoslideshow.InitLoaders;
import com.renvifen.anniversaryvideomaker.photoslideshow.R;

import ads.AdManager;
import ads.InterstitialCallback;
import storage.FileStorage;
import imaging.CropInfo;
import imaging.ImageEffectApplier;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class CropActivity extends Activity {
    public Bitmap sourceBitmap;
    public Bitmap croppedBitmap;
    public ImageCropView cropView;
    public ImageView sourceView;
    public ImageView resultView;
    public FrameLayout overlayFrame;
    public RelativeLayout overlayLayout;
    public ImageView submitView;
    public ImageView backView;
    public TextView cropMsgView;
    public TextView fullMsgView;
    public SeekBar fullSeekBar;
    public Uri imageUri;
    public String imagePath;
    /**
     * Crop mode is the starting state; the mode listeners write this field, and SaveCropTask reads
     * it to pick the bitmap source.
     */
    public boolean cropMode = true;
    public ProgressDialog progressDialog;
    public InitLoaders loaders;
    public CropInfo cropInfo;

    @Override
    @SuppressLint({"NewApi"})
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.crop_compat);
        this.cropMsgView = findViewById(R.id.cropMsg);
        this.fullMsgView = findViewById(R.id.fullMsg);
        this.backView = findViewById(R.id.back_views);
        this.cropView = findViewById(R.id.crop_overlay_view);
        this.submitView = findViewById(R.id.submitCrop);
        this.resultView = findViewById(R.id.cropImg2);
        this.sourceView = findViewById(R.id.cropImg1);
        this.overlayFrame = findViewById(R.id.crop_overlay_frame);
        this.overlayLayout = findViewById(R.id.crop_overlay_rel);
        this.fullSeekBar = findViewById(R.id.full_seekbar);
        this.loaders = InitLoaders.instance;
        this.imageUri = getIntent().getParcelableExtra("mUrl");
        // The constructor takes height before the file name and width. The name carries the
        // current photo index, so index 3 yields "image3.png" and each slot overwrites only its
        // own file.
        this.cropInfo = new CropInfo(this.loaders.videoHeight, "image" + PhotosActivity.currentIndex + ".png", this.loaders.videoWidth);
        // The URI's string form is used directly as a file path, both for decoding the full-size
        // bitmap and later for the crop view.
        this.sourceBitmap = BitmapFactory.decodeFile(this.imagePath = this.imageUri.toString(), new BitmapFactory.Options());
        int screenWidth = Resources.getSystem().getDisplayMetrics().widthPixels;
        int screenHeight = Resources.getSystem().getDisplayMetrics().heightPixels;
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) this.overlayFrame.getLayoutParams();
        // The frame fills the screen's shorter side and keeps the video proportions. Example: a
        // 1080x1920 screen with a 720x1280 video gives width 1080 and height 1080*1280/720 = 1920.
        // Integer division truncates any remainder.
        if (screenWidth < screenHeight) {
            layoutParams.width = screenWidth;
            layoutParams.height = (screenWidth * this.cropInfo.height) / this.cropInfo.width;
        } else {
            layoutParams.width = (screenHeight * this.cropInfo.width) / this.cropInfo.height;
            layoutParams.height = screenHeight;
        }
        this.overlayFrame.setLayoutParams(layoutParams);
        setCropMode(this.cropMode);
        this.cropMsgView.setOnClickListener(new CropModeClickListener());
        this.fullMsgView.setOnClickListener(new FullModeClickListener());
        this.submitView.setOnClickListener(new SubmitClickListener());
        this.backView.setOnClickListener(new BackClickListener());
        // setMin exists only from API 26; on older devices the minimum stays 0, which
        // ScaleSeekListener maps to 1.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            this.fullSeekBar.setMin(1);
        }
        // The slider runs up to 25, the largest scale the seek listener passes on, and starts at
        // 10.
        this.fullSeekBar.setMax(25);
        this.fullSeekBar.setProgress(10);
        this.fullSeekBar.setOnSeekBarChangeListener(new ScaleSeekListener());
        // The dialog is only configured here; SaveCropTask shows it and cancels it.
        this.progressDialog = new ProgressDialog(this, android.R.style.Theme_DeviceDefault_Light_Dialog);
        this.progressDialog.setMessage("Please wait...loading");
        this.progressDialog.setCancelable(false);
        this.progressDialog.setCanceledOnTouchOutside(false);
    }

    public void setCropMode(boolean crop) {
        // Both tabs are reset to white first, so only the selected one ends up green.
        this.fullMsgView.setBackgroundResource(R.drawable.crop_white_file);
        this.cropMsgView.setBackgroundResource(R.drawable.crop_white_file);
        if (crop) {
            this.cropMsgView.setBackgroundResource(R.drawable.crop_green_file);
            this.cropView.setVisibility(View.VISIBLE);
            this.overlayLayout.setVisibility(View.GONE);
            this.cropView.setImageFilePath(this.imagePath);
            // Locking the crop rectangle to the video ratio means the later scale to video size
            // does not distort a crop.
            this.cropView.setAspectRatio(this.cropInfo.width, this.cropInfo.height);
            return;
        }
        this.fullMsgView.setBackgroundResource(R.drawable.crop_green_file);
        this.cropView.setVisibility(View.GONE);
        this.overlayLayout.setVisibility(View.VISIBLE);
        // A programmatic setProgress does not fire onStopTrackingTouch, so the effect below keeps
        // scale 5 until the user drags the slider.
        this.fullSeekBar.setProgress(10);
        ImageEffectApplier imageEffectApplier = new ImageEffectApplier(getApplicationContext());
        imageEffectApplier.source = this.sourceBitmap;
        imageEffectApplier.scale = 5.0f;
        imageEffectApplier.enabled = true;
        imageEffectApplier.apply(this.sourceView);
        this.resultView.setImageURI(this.imageUri);
    }

    /**
     * Canceled results return RESULT_CANCELED with no extra; success returns RESULT_OK with the
     * saved path under "cropUrl", which may be null if saving failed.
     */
    public void finishWithResult(String path, boolean canceled) {
        Intent intent = new Intent();
        // Starting from RESULT_CANCELED covers the canceled branch, which adds no extra.
        int resultCode = RESULT_CANCELED;
        if (canceled) {
            resultCode = RESULT_CANCELED;
        } else {
            intent.putExtra("cropUrl", path);
            resultCode = RESULT_OK;
        }
        setResult(resultCode, intent);
        finish();
    }

    @Override
    public void onBackPressed() {
        try {
            // When this returns true, the back action is stored as a pending callback and runs
            // only in onDismissed; any exception thrown along either path is swallowed.
            if (AdManager.handleInterstitialClick()) {
                AdManager.pendingCallback = new InterstitialCallback(0) {
                    @Override
                    public void onDismissed() {
                        CropActivity.super.onBackPressed();
                        CropActivity.this.finishWithResult(null, true);
                    }
                };
            } else {
                super.onBackPressed();
                finishWithResult(null, true);
            }
        } catch (Exception unused) {
        }
    }

    /**
     * Sends the on-screen back button through the same ad-gated cancel path as the system back
     * key.
     */
    public class BackClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            CropActivity.this.onBackPressed();
        }
    }

    public class FullModeClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            // The slider is visible only in full mode; the crop listener hides it again.
            CropActivity.this.fullSeekBar.setVisibility(View.VISIBLE);
            CropActivity cropActivity = CropActivity.this;
            // The assignment stores false in cropMode before setCropMode runs, so the field and
            // the view state stay in step for SaveCropTask.
            cropActivity.setCropMode(cropActivity.cropMode = false);
        }
    }

    public class CropModeClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            CropActivity.this.fullSeekBar.setVisibility(View.GONE);
            CropActivity cropActivity = CropActivity.this;
            cropActivity.setCropMode(cropActivity.cropMode = true);
        }
    }

    public class SubmitClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            try {
                // Saving follows the same ad gating: with an interstitial pending, the task starts
                // only once it is dismissed.
                if (AdManager.handleInterstitialClick()) {
                    AdManager.pendingCallback = new InterstitialCallback(0) {
                        @Override
                        public void onDismissed() {
                            new SaveCropTask().execute(new Void[0]);
                        }
                    };
                } else {
                    new SaveCropTask().execute(new Void[0]);
                }
            } catch (Exception unused) {
            }
        }
    }

    /**
     * Draws full mode's frame on the main thread, crops and scales off the main thread, then
     * writes the bitmap and returns its path on the main thread.
     */
    public class SaveCropTask extends AsyncTask<Void, Void, Void> {
        /** Full mode's frame, drawn in onPreExecute. */
        private Bitmap frameBitmap;

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            CropActivity.this.progressDialog.show();
            if (!CropActivity.this.cropMode) {
                View view = CropActivity.this.overlayFrame;
                // Full mode renders the frame at its current measured size to a bitmap, capturing
                // the backdrop and image as shown; views are drawn on the main thread, before
                // submit is hidden.
                view.measure(View.MeasureSpec.makeMeasureSpec(view.getMeasuredWidth(), View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(view.getMeasuredHeight(), View.MeasureSpec.EXACTLY));
                view.layout(view.getLeft(), view.getTop(), view.getLeft() + view.getMeasuredWidth(), view.getTop() + view.getMeasuredHeight());
                Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bitmap);
                canvas.translate(-view.getScrollX(), -view.getScrollY());
                view.draw(canvas);
                this.frameBitmap = bitmap;
            }
            // Once submit is hidden it can no longer be clicked, so the task cannot be started
            // twice from it.
            CropActivity.this.submitView.setVisibility(View.GONE);
        }

        @Override
        public Void doInBackground(Void... params) {
            Bitmap bitmap;
            // Crop mode takes the crop view's output at this point, off the main thread; full mode
            // reuses the snapshot taken in onPreExecute.
            if (CropActivity.this.cropMode) {
                bitmap = CropActivity.this.cropView.getCroppedImage();
            } else {
                bitmap = this.frameBitmap;
            }

            // Either source is forced to the exact video size. A 1080x1920 frame snapshot with a
            // 720x1280 video becomes 720x1280, and filtering smooths the resample.
            CropActivity.this.croppedBitmap = Bitmap.createScaledBitmap(bitmap,
                    CropActivity.this.loaders.videoWidth,
                    CropActivity.this.loaders.videoHeight, true);
            return null;
        }

        @SuppressLint({"ShowToast"})
        @Override
        public void onPostExecute(Void result) {
            super.onPostExecute(result);
            String absolutePath;
            CropActivity current = CropActivity.this;

            // File output runs on the main thread, after the background scaling has finished.
            String filename = current.cropInfo.fileName;
            Bitmap scaledBitmap = current.croppedBitmap;

            String baseDir = FileStorage.getRootDir(current);
            // The folder sits under the theme folder and is created if missing; the mkdirs result
            // is not checked, and a failure surfaces when the stream opens.
            File cropDir = new File(FileStorage.getThemeFolder(current), ".Crop");
            if (!cropDir.exists()) {
                cropDir.mkdirs();
            }

            File file = new File(cropDir, filename);

            try {
                if (file.exists()) {
                    file.delete();
                }

                FileOutputStream fos = new FileOutputStream(file);
                // The bitmap is encoded as JPEG at quality 100 whatever extension the file name
                // carries.
                scaledBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                fos.close();
                // The path is set only after the stream closes without error; an exception leaves
                // it null.
                absolutePath = file.getAbsolutePath();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                absolutePath = null;
            } catch (IOException e) {
                e.printStackTrace();
                absolutePath = null;
            }

            // A failed save still reports RESULT_OK, with a null "cropUrl".
            current.finishWithResult(absolutePath, false);
            boolean shouldHide = CropActivity.this.progressDialog != null;
            // The non-short-circuit | evaluates isShowing on every call, and the condition is true
            // whenever the dialog is non-null.
            if (CropActivity.this.progressDialog.isShowing() | shouldHide) {
                CropActivity.this.progressDialog.cancel();
            }
        }
    }

    /**
     * Re-applies the effect only when a drag ends, not on each progress step, so the effect runs
     * once per adjustment.
     */
    public class ScaleSeekListener implements SeekBar.OnSeekBarChangeListener {
        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            int progress = seekBar.getProgress();
            // Progress 0, reachable only where setMin is unavailable, is treated as 1.
            int level = progress == 0 ? 1 : progress;
            ImageEffectApplier imageEffectApplier = new ImageEffectApplier(CropActivity.this.getApplicationContext());
            imageEffectApplier.source = CropActivity.this.sourceBitmap;
            float value = level;
            // The scale is kept within (0, 25]: progress 10 gives 10.0, and 25 or anything outside
            // the range gives 25.0.
            imageEffectApplier.scale = value < 25.0f && value > 0.0f ? value : 25.0f;
            imageEffectApplier.enabled = true;
            imageEffectApplier.apply(CropActivity.this.sourceView);
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }
    }
}

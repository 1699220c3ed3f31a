/*
 * Follows an FFmpeg export run driven by RxFFmpeg and updates PhotosActivity as it goes. Progress
 * callbacks write a percentage into the activity's percentText. A finish closes the export dialog
 * and resets the activity's frame, image and path state so a new slideshow starts empty. It then
 * opens a dialog with the save path and a play button that hands off to ShareClickListener. Errors
 * and cancels only close the export dialog.
 */
package app.ads;

import android.app.Dialog;
import android.view.Window;
import android.widget.TextView;

import com.privanex.videos.act.PhotosActivity;
import com.renvifen.anniversaryvideomaker.photoslideshow.R;

import io.microshow.rxffmpeg.RxFFmpegSubscriber;

import java.util.ArrayList;

public class ExportProgressSubscriber extends RxFFmpegSubscriber {
    public final PhotosActivity activity;

    public ExportProgressSubscriber(PhotosActivity photosActivity) {
        this.activity = photosActivity;
    }

    @Override
    public void onFinish() {
        Dialog dialog = this.activity.exportDialog;
        if (dialog != null && dialog.isShowing()) {
            this.activity.exportDialog.cancel();
        }
        // Each list is cleared before it is replaced, so any other holder of the old list sees it
        // emptied too; a failure here is printed and the result dialog still opens.
        try {
            this.activity.loaders.framePaths.clear();
            this.activity.loaders.clearImages();
            PhotosActivity.thumbnailPaths.clear();
            PhotosActivity.selectedPaths.clear();
            PhotosActivity.imagePaths.clear();
            PhotosActivity.thumbnailPaths = new ArrayList<>();
            PhotosActivity.selectedPaths = new ArrayList<>();
            PhotosActivity.imagePaths = new ArrayList<>();
            PhotosActivity.currentIndex = 0;
        } catch (Exception e) {
            e.printStackTrace();
        }
        final String savePath = String.valueOf(this.activity.outputPath);
        final Dialog playDialog = new Dialog(this.activity);
        playDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // With these two settings, Back and outside touches cannot close the result dialog;
        // ShareClickListener closes it.
        playDialog.setCancelable(false);
        playDialog.setCanceledOnTouchOutside(false);
        playDialog.setContentView(R.layout.play_video_popup);
        ((TextView) playDialog.findViewById(R.id.loading_msg)).setText("Save Path : " + savePath);
        playDialog.findViewById(R.id.btn_play_video).setOnClickListener(new ShareClickListener(this.activity, playDialog, savePath));
        playDialog.show();
    }

    /**
     * A failed or stopped run closes the export dialog, so the screen is usable again.
     */
    @Override
    public void onError(String message) {
        onCancel();
    }

    @Override
    public void onCancel() {
        Dialog dialog = this.activity.exportDialog;
        if (dialog != null && dialog.isShowing()) {
            dialog.cancel();
        }
    }

    @Override
    public void onProgress(int progress, long progressTime) {
        long scaledTime = progressTime * 100;
        try {
            // Progress time against the clip length, reduced by 1,000,000 to a percentage.
            int scaled = (int) (scaledTime / this.activity.clipSeconds);
            this.activity.percentText.setText((scaled / 1000000) + " %");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

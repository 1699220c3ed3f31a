/*
 * Runs a two-step export for PhotoActivity. This callback receives the first ffmpeg job, whose
 * progress fills 0 to 5 percent. On success it asks the media scanner to index the audio file and
 * starts the activity's ffmpegCommand with durationUs, whose progress fills 5 to 100. When that
 * second job succeeds, the video file goes to MediaScanClient, ShareActivity is opened with the
 * video path as EXTRA_TEXT, and the activity finishes. A failure in either step shows a toast on
 * the UI thread and then finishes the activity.
 */
package com.bramerel.video.act;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.safedk.android.utils.Logger;

import callbacks.ProgressRunnable;
import ffmpeg.FfmpegCallback;
import ffmpeg.FfmpegExecutor;
import navigation.IntentLauncher;

import java.io.File;

public class PhotoExportCallback implements FfmpegCallback {
    public final PhotoActivity activity;
    /**
     * Only passed on to FfmpegExecutor along with the second job.
     */
    public final long durationUs;

    public PhotoExportCallback(PhotoActivity activity, long durationUs) {
        this.activity = activity;
        this.durationUs = durationUs;
    }

    @Override
    public void onSuccess() {
        this.activity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(this.activity.audioFile)));
        FfmpegExecutor.execute(this.activity.ffmpegCommand, this.durationUs, new FfmpegCallback() {
            @Override
            public void onSuccess() {
                activity.new MediaScanClient(activity.getApplicationContext(), new File(activity.videoPath));
                Intent intentShareVideo = new Intent(activity, com.bramerel.video.act.ShareActivity.class);
                intentShareVideo.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intentShareVideo.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // ShareActivity reads this extra as its video path and builds a File from it, so
                // videoPath must not be null here.
                intentShareVideo.putExtra(Intent.EXTRA_TEXT, activity.videoPath);
                IntentLauncher.launch(activity.saveAnimation, intentShareVideo);
                activity.finish();
            }

            @Override
            public void onProgress(float fraction) {
                // Maps 0..1 to 5..100; for fraction = 0.5, 50 * 95 / 100 = 47, shown as 52.
                int percent = (int) ((((int) (100.0f * fraction)) * 95.0f) / 100.0f);
                activity.runOnUiThread(new ProgressRunnable(activity, percent + 5));
            }

            @Override
            public void onFailure() {
                // The toast is posted to the UI thread. An exception while posting is ignored, and
                // the activity still finishes.
                try
                {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(activity, "Device Does not Support. Please Try Again", Toast.LENGTH_LONG).show();
                        }
                    });
                }
                catch (Exception e)
                {

                }
                activity.finish();
            }
        });
    }

    @Override
    public void onFailure() {
        // Same failure handling as the second job: post the toast, ignore any posting error, then
        // finish.
        try
        {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(activity, "Device Does not Support. Please Try Again", Toast.LENGTH_LONG).show();
                }
            });
        }
        catch (Exception e)
        {

        }
        activity.finish();
    }

    @Override
    public void onProgress(float fraction) {
        // Maps 0..1 to 0..5; for fraction = 0.5, 50 * 5 / 100 = 2.
        int percent = (int) ((((int) (100.0f * fraction)) * 5.0f) / 100.0f);
        activity.runOnUiThread(new ProgressRunnable(activity, percent));
    }

    /**
     * Starts the intent unless it is null, after logging a fixed trace line.
     */
    public static void startActivitySafely(Activity activity, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) {
            return;
        }
        activity.startActivity(intent);
    }
}

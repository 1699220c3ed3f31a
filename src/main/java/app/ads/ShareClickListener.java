/*
 * Handles the play button of the post-export dialog by moving from PhotosActivity to
 * ShareRectActivity with the saved video path. When AdManager.handleInterstitialClick() returns
 * true, the move is parked in AdManager.pendingCallback and runs from its onDismissed(); otherwise
 * it runs at once. Both paths close the dialog, start ShareRectActivity with the path as
 * EXTRA_TEXT, and finish the activity.
 */
package app.ads;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import com.privanex.videos.act.PhotosActivity;
import com.privanex.videos.act.ShareRectActivity;
import com.safedk.android.utils.Logger;

import ads.AdManager;
import ads.InterstitialCallback;

public class ShareClickListener implements View.OnClickListener {
    public final PhotosActivity activity;
    public final Dialog dialog;
    /**
     * Save path from ExportProgressSubscriber, passed on as the intent's EXTRA_TEXT.
     */
    public final String shareText;

    public ShareClickListener(PhotosActivity photosActivity, Dialog dialog, String shareText) {
        this.activity = photosActivity;
        this.dialog = dialog;
        this.shareText = shareText;
    }

    // Logs the call and skips a null intent before starting the activity.
    public static void startActivitySafely(Activity activity, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) {
            return;
        }
        activity.startActivity(intent);
    }

    @Override
    public void onClick(View view) {
        // Any exception in either path is swallowed without a log.
        try {
            if (AdManager.handleInterstitialClick()) {
                // Navigation runs later from the ad callback.
                AdManager.pendingCallback = new InterstitialCallback(0) {
                    @Override
                    public void onDismissed() {
                        Dialog dialog = ShareClickListener.this.dialog;
                        if (dialog != null && dialog.isShowing()) {
                            ShareClickListener.this.dialog.cancel();
                        }
                        Intent intent = new Intent(ShareClickListener.this.activity, ShareRectActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        // CLEAR_TOP closes any activities above an existing ShareRectActivity in
                        // the task, so the task returns to that screen instead of stacking a
                        // second copy.
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.putExtra(Intent.EXTRA_TEXT, ShareClickListener.this.shareText);
                        startActivitySafely(ShareClickListener.this.activity, intent);
                        // Finishing PhotosActivity after the start means Back from the share
                        // screen does not return to the export screen.
                        ShareClickListener.this.activity.finish();
                    }
                };
                // Returning here keeps the immediate path below from also running.
                return;
            }
            // Same steps as onDismissed() above, run right away when no ad is shown.
            Dialog dialog = this.dialog;
            if (dialog != null && dialog.isShowing()) {
                this.dialog.cancel();
            }
            Intent intent = new Intent(this.activity, ShareRectActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra(Intent.EXTRA_TEXT, this.shareText);
            startActivitySafely(this.activity, intent);
            this.activity.finish();
        } catch (Exception ignored) {
        }
    }
}

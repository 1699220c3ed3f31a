package app.ads;

import android.widget.Toast;

import com.privanex.videos.act.VideoListActivity;

/**
 * Runnable that shows a short no-connection toast in the video list activity.
 */
public class NoInternetToast implements Runnable {
    public final VideoListActivity activity;

    public NoInternetToast(VideoListActivity videoListActivity) {
        this.activity = videoListActivity;
    }

    @Override
    public void run() {
        Toast.makeText(activity, "Please check your internet connection !!!", Toast.LENGTH_SHORT).show();
    }
}

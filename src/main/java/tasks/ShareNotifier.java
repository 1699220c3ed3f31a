package tasks;

import android.content.Context;
import android.content.Intent;

import com.bramerel.video.act.ShareActivity;

/**
 * Posted on the main thread once My3Service has written a video: opens the share screen on it.
 */
public class ShareNotifier implements Runnable {
    public final Context context;
    public final String videoPath;

    public ShareNotifier(Context context, String videoPath) {
        this.context = context;
        this.videoPath = videoPath;
    }

    @Override
    public void run() {
        Intent intent = new Intent(context, ShareActivity.class);
        // NEW_TASK lets a non-activity context such as a service start the screen; CLEAR_TOP drops
        // screens above an existing share screen.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra(Intent.EXTRA_TEXT, videoPath);
        context.startActivity(intent);
    }
}

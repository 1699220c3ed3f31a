/*
 * Posted with a percentage, it writes that number with a percent sign into the saving screen's
 * progress text.
 */
package callbacks;

import android.app.Activity;
import android.widget.TextView;

import com.renvifen.anniversaryvideomaker.photoslideshow.R;

/** Shows the saving progress (0..100) on the saving screen's percent text. */
public class ProgressRunnable implements Runnable {
    private final Activity activity;
    private final int percent;

    public ProgressRunnable(Activity activity, int percent) {
        this.activity = activity;
        this.percent = percent;
    }

    @Override
    public void run() {
        TextView text = activity.findViewById(R.id.txt_dwn_view1);
        // findViewById returns null when the current layout has no view with this id, and then
        // nothing is written.
        if (text != null) {
            text.setText(percent + "%");
        }
    }
}

package callbacks;

import android.app.Dialog;
import android.view.View;

import com.renvifen.anniversaryvideomaker.photoslideshow.SplashActivity;

/**
 * The "grant" button of the splash's denied-permission popup: closes the popup and asks for the
 * storage permission again, going on to Home once it is granted.
 */
public class GrantClickListener implements View.OnClickListener {
    public final SplashActivity activity;
    public final Dialog dialog;

    public GrantClickListener(SplashActivity activity, Dialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        // Dismissed before asking again, so the popup does not stay over the system permission
        // prompt.
        dialog.dismiss();
        // Goes to Home at once if the permission has been granted meanwhile.
        activity.openHomeOrRequestPermission();
    }
}

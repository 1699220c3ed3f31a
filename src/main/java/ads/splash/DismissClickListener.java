package ads.splash;

import android.app.Dialog;
import android.view.View;

import com.renvifen.anniversaryvideomaker.photoslideshow.SplashActivity;

/**
 * Closes the given dialog on click; the activity argument is not stored.
 */
public class DismissClickListener implements View.OnClickListener
{
    public final Dialog dialog;

    @Override
    public void onClick(View view)
    {
        dialog.dismiss();
    }

    public DismissClickListener(SplashActivity activity, Dialog dialogRef)
    {
        dialog = dialogRef;
    }
}

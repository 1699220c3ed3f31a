package ads;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import java.util.ArrayList;

/**
 * Callback for a screen waiting on an interstitial; the int constructor argument is ignored.
 */
public abstract class InterstitialCallback {
    public InterstitialCallback(int i) {
    }

    public abstract void onDismissed();

    public abstract void onGranted();

    /**
     * Logs every denied permission name, then shows one short toast; an empty list logs only the
     * prefix.
     */
    public void showDenied(Context context, ArrayList<String> deniedPermissions) {
        StringBuilder sb = new StringBuilder("Denied:");
        for (String permission : deniedPermissions) {
            sb.append(" ").append(permission);
        }
        Log.d("Permissions", sb.toString());
        Toast.makeText(context, "Permission Denied.", Toast.LENGTH_SHORT).show();
    }
}

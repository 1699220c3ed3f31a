package ads;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.nabinbhandari.android.permissions.PermissionHandler;

import java.util.ArrayList;

/**
 * Callback for a screen waiting on an interstitial, and the handler passed to Permissions.check;
 * the int constructor argument is ignored. Each subclass overrides the one method it waits on.
 */
public abstract class InterstitialCallback extends PermissionHandler {
    public InterstitialCallback(int unused) {
    }

    /**
     * Called by AdManager when the interstitial closes or fails to show.
     */
    public void onDismissed() {
    }

    @Override
    public void onGranted() {
    }

    /**
     * Logs every denied permission name, then shows one short toast; an empty list logs only the
     * prefix.
     */
    @Override
    public void onDenied(Context context, ArrayList<String> deniedPermissions) {
        StringBuilder sb = new StringBuilder("Denied:");
        for (String permission : deniedPermissions) {
            sb.append(" ").append(permission);
        }
        Log.d("Permissions", sb.toString());
        Toast.makeText(context, "Permission Denied.", Toast.LENGTH_SHORT).show();
    }
}

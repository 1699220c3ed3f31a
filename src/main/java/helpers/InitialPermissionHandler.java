package helpers;

import com.bramerel.video.act.HomeActivity;
import com.nabinbhandari.android.permissions.PermissionHandler;

/**
 * The handler of Home's storage request at start. Nothing waits on the answer: every Home action
 * that needs storage asks again and acts on its own grant.
 */
public class InitialPermissionHandler extends PermissionHandler {
    public final HomeActivity activity;

    public InitialPermissionHandler(HomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onGranted() {
    }
}

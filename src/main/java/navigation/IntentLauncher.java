package navigation;

import android.content.Intent;
import android.view.View;

/**
 * Starts a screen from the view that was tapped (its context is the current activity).
 */
public class IntentLauncher {

    public static void launch(View view, Intent intent) {
        // Without an activity context, Android requires FLAG_ACTIVITY_NEW_TASK on the intent.
        view.getContext().startActivity(intent);
    }
}

/*
 * Receives the ads SDK's initialization-complete callback and does nothing with it; the
 * constructor also ignores the activity it is given.
 */
package app.ads;

import android.app.Activity;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public class AdInitListener implements OnInitializationCompleteListener {
    public AdInitListener(Activity activity) {
    }

    @Override
    public void onInitializationComplete(InitializationStatus initializationStatus) {
    }
}

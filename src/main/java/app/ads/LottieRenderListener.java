/*
 * Switches the photos activity's lottieView to software rendering once a Lottie composition
 * finishes loading; lottieView must already be set when this callback fires.
 */
package app.ads;

import com.airbnb.lottie.LottieComposition;
import com.airbnb.lottie.LottieOnCompositionLoadedListener;
import com.airbnb.lottie.RenderMode;
import com.privanex.videos.act.PhotosActivity;

public class LottieRenderListener implements LottieOnCompositionLoadedListener {
    public final PhotosActivity activity;

    public LottieRenderListener(PhotosActivity photosActivity) {
        this.activity = photosActivity;
    }

    @Override
    public void onCompositionLoaded(LottieComposition lottieComposition) {
        this.activity.lottieView.setRenderMode(RenderMode.SOFTWARE);
    }
}

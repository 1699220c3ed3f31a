package app.ads;

import com.airbnb.lottie.LottieComposition;
import com.airbnb.lottie.LottieOnCompositionLoadedListener;
import com.airbnb.lottie.RenderMode;
import com.privanex.videos.act.ShowVideoActivity;

/**
 * Switches the animation to software rendering once its composition has loaded.
 */
public class LottieCompositionListener implements LottieOnCompositionLoadedListener {

    public final ShowVideoActivity activity;

    public LottieCompositionListener(ShowVideoActivity showVideoActivity) {
        this.activity = showVideoActivity;
    }

    @Override
    public void onCompositionLoaded(LottieComposition lottieComposition) {
        activity.animationView.setRenderMode(RenderMode.SOFTWARE);
    }
}

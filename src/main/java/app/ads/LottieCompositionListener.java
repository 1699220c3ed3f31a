/*
 * Switches an animation view to software rendering once its composition has loaded.
 */
package app.ads;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieComposition;
import com.airbnb.lottie.LottieOnCompositionLoadedListener;
import com.airbnb.lottie.RenderMode;
import com.privanex.videos.act.ShowVideoActivity;

public class LottieCompositionListener implements LottieOnCompositionLoadedListener {

    public final LottieAnimationView animationView;

    public LottieCompositionListener(ShowVideoActivity showVideoActivity) {
        // Reads the activity's animationView at construction time, so that field must be set
        // before this listener is created.
        this(showVideoActivity.animationView);
    }

    public LottieCompositionListener(LottieAnimationView animationView) {
        this.animationView = animationView;
    }

    @Override
    public void onCompositionLoaded(LottieComposition lottieComposition) {
        animationView.setRenderMode(RenderMode.SOFTWARE);
    }
}

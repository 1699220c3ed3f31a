/*
 * Fills a native ad layout for ShowVideoActivity when an ad arrives and puts it in the given
 * container. The asset views are registered on the NativeAdView by id first. Then each optional
 * asset is either bound or hidden, the ad itself is attached, and the finished view replaces the
 * container's contents. The activity's secondNativeAd field holds the current ad.
 */
package app.ads;

import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.privanex.videos.act.ShowVideoActivity;
import com.google.android.gms.ads.VideoController;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.renvifen.anniversaryvideomaker.photoslideshow.R;

public class NativeAdLoadedListener implements NativeAd.OnNativeAdLoadedListener {

    public final ShowVideoActivity activity;

    public final FrameLayout container;

    public NativeAdLoadedListener(ShowVideoActivity showVideoActivity, FrameLayout frameLayout) {
        this.activity = showVideoActivity;
        this.container = frameLayout;
    }

    @Override
    public void onNativeAdLoaded(NativeAd nativeAd) {
        // An ad that arrives while the activity is going away is destroyed at once rather than
        // attached to a view.
        if (activity.isDestroyed() || activity.isFinishing() || activity.isChangingConfigurations()) {
            nativeAd.destroy();
            return;
        }
        // Only one ad is held at a time: the previous one is destroyed before the new one takes
        // its place in secondNativeAd.
        if (activity.secondNativeAd != null) {
            activity.secondNativeAd.destroy();
        }
        activity.secondNativeAd = nativeAd;
        NativeAdView adView = (NativeAdView) activity.getLayoutInflater().inflate(R.layout.ad_unified_300, null);
        // Registration comes first, because every later branch reads the asset views back through
        // the adView getters.
        PrimaryAdViewBinder.bindPrimaryViews(adView, adView.findViewById(R.id.ad_media), R.id.ad_headline, R.id.ad_body, R.id.ad_call_to_action);
        SecondaryAdViewBinder.bindSecondaryViews(adView, R.id.ad_app_icon, R.id.ad_price, R.id.ad_stars, R.id.ad_store);
        // Registers the advertiser view, then passes the headline view through HeadlineBinder and
        // MediaContentBinder. A null result from the latter hides the body view.
        if (MediaContentBinder.bindMediaContent(nativeAd, HeadlineBinder.bindHeadline(nativeAd, (TextView) AdvertiserBinder.bindAdvertiserView(adView, R.id.ad_advertiser), adView)) == null) {
            adView.getBodyView().setVisibility(View.INVISIBLE);
        } else {
            ((TextView) AdBodyBinder.bindBody(adView, View.VISIBLE)).setText(nativeAd.getBody());
        }
        if (nativeAd.getCallToAction() == null) {
            adView.getCallToActionView().setVisibility(View.INVISIBLE);
        } else {
            ((Button) AdCallToActionBinder.bindCallToAction(adView, View.VISIBLE)).setText(nativeAd.getCallToAction());
        }
        if (nativeAd.getIcon() == null) {
            // Only the icon uses GONE, which frees its space. The other missing assets use
            // INVISIBLE and keep theirs.
            adView.getIconView().setVisibility(View.GONE);
        } else {
            IconBinder.bindIcon(nativeAd, (ImageView) adView.getIconView(), adView, View.VISIBLE);
        }
        if (nativeAd.getPrice() == null) {
            adView.getPriceView().setVisibility(View.INVISIBLE);
        } else {
            ((TextView) PriceViewBinder.bindPriceView(adView, View.VISIBLE)).setText(nativeAd.getPrice());
        }
        if (nativeAd.getStore() == null) {
            adView.getStoreView().setVisibility(View.INVISIBLE);
        } else {
            ((TextView) StoreViewBinder.bindStoreView(adView, View.VISIBLE)).setText(nativeAd.getStore());
        }
        if (nativeAd.getStarRating() == null) {
            adView.getStarRatingView().setVisibility(View.INVISIBLE);
        } else {
            StarRatingBinder.bindStarRating(nativeAd, (RatingBar) adView.getStarRatingView(), adView, View.VISIBLE);
        }
        if (nativeAd.getAdvertiser() == null) {
            adView.getAdvertiserView().setVisibility(View.INVISIBLE);
        } else {
            AdvertiserTextBinder.bindAdvertiserText(nativeAd, (TextView) adView.getAdvertiserView(), adView, View.VISIBLE);
        }
        // The ad is bound after all assets are set. Its video controller gets an end callback only
        // when the ad carries video.
        VideoController videoController = NativeAdBinder.bindNativeAd(adView, nativeAd);
        if (videoController.hasVideoContent()) {
            videoController.setVideoLifecycleCallbacks(new ShowVideoEndCallback(activity));
        }
        // Clearing first keeps the container at exactly one ad view when ads load repeatedly.
        container.removeAllViews();
        container.addView(adView);
    }
}

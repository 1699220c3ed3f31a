/*
 * Turns a freshly loaded native ad into a view inside a FrameLayout of PhotosActivity. The ad is
 * dropped if the activity is going away; otherwise it replaces and destroys the ad kept in
 * activity.nativeAd. A template view is inflated and its asset views are registered by id. Each
 * asset is then written, or its view is hidden when the ad lacks it. The ad is attached and the
 * view is swapped into the layout only after that, and ads with video get a
 * PhotosVideoEndCallback.
 */
package app.ads;

import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.privanex.videos.act.PhotosActivity;
import com.google.android.gms.ads.VideoController;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.renvifen.anniversaryvideomaker.photoslideshow.R;

public class PhotosNativeAdLoadedListener implements NativeAd.OnNativeAdLoadedListener {
    public final PhotosActivity activity;
    public final FrameLayout layout;

    public PhotosNativeAdLoadedListener(PhotosActivity photosActivity, FrameLayout frameLayout) {
        this.activity = photosActivity;
        this.layout = frameLayout;
    }

    @Override
    public void onNativeAdLoaded(NativeAd nativeAd) {
        // An ad that arrives after the activity is finishing, destroyed or recreating is destroyed
        // at once, since nothing would show it or release it later.
        if (this.activity.isDestroyed() || this.activity.isFinishing() || this.activity.isChangingConfigurations()) {
            nativeAd.destroy();
            return;
        }
        // The activity keeps one ad, so the previous one is released before the field is
        // overwritten; once overwritten it could no longer be reached to destroy.
        NativeAd previousAd = this.activity.nativeAd;
        if (previousAd != null) {
            previousAd.destroy();
        }
        this.activity.nativeAd = nativeAd;
        NativeAdView nativeAdView = (NativeAdView) this.activity.getLayoutInflater().inflate(R.layout.ad_unified_300, null);
        PrimaryAdViewBinder.bindPrimaryViews(nativeAdView, nativeAdView.findViewById(R.id.ad_media), R.id.ad_headline, R.id.ad_body, R.id.ad_call_to_action);
        SecondaryAdViewBinder.bindSecondaryViews(nativeAdView, R.id.ad_app_icon, R.id.ad_price, R.id.ad_stars, R.id.ad_store);
        // Read inside out: the headline goes into the TextView returned for ad_advertiser, the
        // returned MediaView gets the media content, and the body text comes back for the null
        // check below.
        String body = MediaContentBinder.bindMediaContent(nativeAd, HeadlineBinder.bindHeadline(nativeAd, (TextView) AdvertiserBinder.bindAdvertiserView(nativeAdView, R.id.ad_advertiser), nativeAdView));
        // Missing assets are made INVISIBLE, so the template keeps its layout.
        if (body == null) {
            nativeAdView.getBodyView().setVisibility(View.INVISIBLE);
        } else {
            ((TextView) AdBodyBinder.bindBody(nativeAdView, View.VISIBLE)).setText(nativeAd.getBody());
        }
        if (nativeAd.getCallToAction() == null) {
            nativeAdView.getCallToActionView().setVisibility(View.INVISIBLE);
        } else {
            ((Button) AdCallToActionBinder.bindCallToAction(nativeAdView, View.VISIBLE)).setText(nativeAd.getCallToAction());
        }
        // The icon is the exception: it is set to GONE, so its space collapses.
        if (nativeAd.getIcon() == null) {
            nativeAdView.getIconView().setVisibility(View.GONE);
        } else {
            IconBinder.bindIcon(nativeAd, (ImageView) nativeAdView.getIconView(), nativeAdView, View.VISIBLE);
        }
        if (nativeAd.getPrice() == null) {
            nativeAdView.getPriceView().setVisibility(View.INVISIBLE);
        } else {
            ((TextView) PriceViewBinder.bindPriceView(nativeAdView, View.VISIBLE)).setText(nativeAd.getPrice());
        }
        if (nativeAd.getStore() == null) {
            nativeAdView.getStoreView().setVisibility(View.INVISIBLE);
        } else {
            ((TextView) StoreViewBinder.bindStoreView(nativeAdView, View.VISIBLE)).setText(nativeAd.getStore());
        }
        if (nativeAd.getStarRating() == null) {
            nativeAdView.getStarRatingView().setVisibility(View.INVISIBLE);
        } else {
            StarRatingBinder.bindStarRating(nativeAd, (RatingBar) nativeAdView.getStarRatingView(), nativeAdView, View.VISIBLE);
        }
        if (nativeAd.getAdvertiser() == null) {
            nativeAdView.getAdvertiserView().setVisibility(View.INVISIBLE);
        } else {
            AdvertiserTextBinder.bindAdvertiserText(nativeAd, (TextView) nativeAdView.getAdvertiserView(), nativeAdView, View.VISIBLE);
        }
        // The ad is attached only after every asset view has been filled or hidden.
        VideoController videoController = NativeAdBinder.bindNativeAd(nativeAdView, nativeAd);
        if (videoController.hasVideoContent()) {
            videoController.setVideoLifecycleCallbacks(new PhotosVideoEndCallback(this.activity));
        }
        // Clearing first keeps a single ad view in the placeholder when a later ad arrives.
        this.layout.removeAllViews();
        this.layout.addView(nativeAdView);
    }
}

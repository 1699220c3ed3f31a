/*
 * A splash screen that plays a looping animation, then routes to HomeActivity, possibly through an
 * interstitial ad and a storage permission request. With no network, or with a fresh app-open ad
 * already cached, it goes straight to openHomeOrRequestPermission; otherwise it schedules
 * SplashInitTask after 100 ms. SplashAdListener receives the interstitial's callbacks: each load
 * failure, display failure or dismissal clears InitLoaders.adLoadingFlag and continues to that
 * same navigation method. That method either starts HomeActivity and finishes, or asks for the
 * permission and leaves the rest to onRequestPermissionsResult.
 */
package com.renvifen.anniversaryvideomaker.photoslideshow;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieDrawable;
import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxInterstitialAd;
import com.google.android.gms.ads.admanager.AdManagerInterstitialAd;
import com.bramerel.video.act.HomeActivity;
import com.safedk.android.utils.Logger;

import ads.splash.DismissClickListener;
import callbacks.GrantClickListener;
import ads.splash.SplashInitTask;

import ads.AdManager;

public class SplashActivity extends AppCompatActivity {


    public AdManagerInterstitialAd adManagerAd;
    /**
     * Counts failed interstitial loads; each successful load resets it to 0.
     */
    public static int failedAdLoads = 0;
    /**
     * Shared with InterstitialInitListener, which creates and loads it.
     */
    public static MaxInterstitialAd interstitialAd;
    public static int launchState = 0;

    public LottieAnimationView splashAnimation;

    public final BroadcastReceiver updateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, which would otherwise throw.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.splash_compat);
        AdManager.activity = this;

        this.splashAnimation = findViewById(R.id.lottie_data_no);
        this.splashAnimation.setAnimation(R.raw.anim_home);
        this.splashAnimation.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        this.splashAnimation.setVisibility(View.VISIBLE);
        this.splashAnimation.playAnimation();
        // The animation repeats indefinitely while the splash waits to move on.
        this.splashAnimation.setRepeatCount(LottieDrawable.INFINITE);

        if (!InitLoaders.isNetworkAvailable(getApplicationContext())) {
            try {
                openHomeOrRequestPermission();
            } catch (Exception ignored) {
            }
        } else {
            // A cached, unexpired app-open ad that is not on screen lets the splash skip its own
            // ad setup; in every other case SplashInitTask runs after a 100 ms delay.
            if (AppOpenManager.isAdShowing || !AppOpenManager.isAdAvailable()) {
                new Handler().postDelayed(new SplashInitTask(this), 100);
            } else {
                try {
                    openHomeOrRequestPermission();
                } catch (Exception ignored) {
                }
            }
        }
    }

    @SuppressLint("NewApi")
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);


        // Any request code takes this path; an empty grantResults array counts as denied and opens
        // the permission popup.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            startActivitySafely(this, new Intent(this, HomeActivity.class));
            finish();
        } else {
            final Dialog dialog = new Dialog(this, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.permission_popup);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // Touches outside the popup do not close it; both buttons receive the dialog so their
            // listeners can act on it.
            dialog.setCanceledOnTouchOutside(false);
            Button dismiss = dialog.findViewById(R.id.later_button);
            Button grant = dialog.findViewById(R.id.do_button);

            dismiss.setOnClickListener(new DismissClickListener(this, dialog));


            grant.setOnClickListener(new GrantClickListener(this, dialog));


            dialog.show();
        }
    }


    public static void startActivitySafely(Activity activity, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivity(Landroid/content/Intent;)V");
        // A null intent is skipped instead of starting anything.
        if (intent != null) {
            activity.startActivity(intent);
        }
    }

    @SuppressLint("NewApi")
    public boolean openHomeOrRequestPermission() {
        // Below API 23 the permission is granted at install, so navigation happens at once. The
        // method returns true when HomeActivity was started and false while the request is
        // pending.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Without the permission it is requested; navigation then continues in
            // onRequestPermissionsResult with request code 1.
            if (checkSelfPermission("android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, 1);
                return false;
            }
            startActivitySafely(this, new Intent(this, HomeActivity.class));
            // finish removes the splash, so going back from HomeActivity does not return to it.
            finish();
            return true;
        }
        startActivitySafely(this, new Intent(this, HomeActivity.class));
        finish();
        return true;
    }

    @Override
    public void onPause() {
        // Unregistered here and registered again in onResume, which keeps the pair balanced across
        // each pause and resume.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(this.updateReceiver);
        super.onPause();
    }

    @Override
    public void onResume() {
        // Reassigned on every resume so AdManager.activity refers to this splash again after
        // another activity was in front.
        AdManager.activity = this;
        LocalBroadcastManager.getInstance(this).registerReceiver(this.updateReceiver, new IntentFilter("ACTION_UPDATE_DATA"));
        super.onResume();
    }

    /**
     * Callbacks for the splash interstitial, bound to the enclosing SplashActivity whose
     * navigation they trigger.
     */
    public class SplashAdListener implements MaxAdListener {
        public void onAdLoaded(MaxAd maxAd) {

            SplashActivity.failedAdLoads = 0;
            Log.d("AppLovinAds_log", "onAdLoaded: ");
            SplashActivity splashActivity = SplashActivity.this;

            // isReady is checked again at show time; when it is false the splash skips the ad and
            // navigates at once.
            if (SplashActivity.interstitialAd.isReady()) {
                SplashActivity.interstitialAd.showAd();
            } else {
                if (!SplashActivity.interstitialAd.isReady()) {
                    InitLoaders.adLoadingFlag = false;
                    try {
                        splashActivity.openHomeOrRequestPermission();
                    } catch (Exception ignored) {
                    }
                }
            }
        }

        public void onAdClicked(MaxAd maxAd) {

            Log.d("AppLovinAds_log", "onAdClicked: ");
        }

        public void onAdLoadFailed(String adUnitId, MaxError maxError) {
            Log.d("AppLovinAds_log", "onAdLoadFailed: " + maxError);
            SplashActivity.failedAdLoads++;
            // Clearing the flag lets AppOpenManager.onStart show or load app-open ads again.
            InitLoaders.adLoadingFlag = false;
            try {
                SplashActivity.this.openHomeOrRequestPermission();
            } catch (Exception ignored) {
            }
        }

        public void onAdDisplayed(MaxAd maxAd) {
            Log.d("AppLovinAds_log", "onAdDisplayed: ");
        }

        public void onAdDisplayFailed(MaxAd maxAd, MaxError maxError) {
            Log.d("AppLovinAds_log", "onAdDisplayFailed: ");
            InitLoaders.adLoadingFlag = false;
            try {
                SplashActivity.this.openHomeOrRequestPermission();
            } catch (Exception ignored) {
            }
        }

        public void onAdHidden(MaxAd maxAd) {
            Log.d("AppLovinAds_log", "onAdHidden: ");
            // Dismissal is the normal end of a shown ad, so the flag is cleared and navigation
            // continues.
            InitLoaders.adLoadingFlag = false;
            try {
                SplashActivity.this.openHomeOrRequestPermission();
            } catch (Exception ignored) {
            }
        }
    }

}

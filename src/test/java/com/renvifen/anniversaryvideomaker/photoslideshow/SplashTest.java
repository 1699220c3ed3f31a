/*
 * Robolectric tests of the splash screen's branches, each beginning from AppHost.reset() and a
 * fresh process lifecycle. The network and storage permission are chosen before the splash starts,
 * and AppHost.follow then gives the screen the splash opened, if any. Ad answers from the stubbed
 * SDKs come on the main looper, so each test idles it before checking.
 */
package com.renvifen.anniversaryvideomaker.photoslideshow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;

import com.bramerel.video.act.HomeActivity;
import com.google.android.gms.ads.MobileAds;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SplashTest {

    @Before
    public void reset() throws Exception {
        AppHost.reset();
        AppHost.provideProcessLifecycle();
    }

    @Test
    public void deniedStorageShowsPopupAndGrantAsksAgain() {
        AppHost.setNetwork(false);
        SplashActivity splash = AppHost.start(SplashActivity.class, null);
        AppHost.answerPermissionRequest(splash, false);
        // A denial makes the splash open nothing and show a popup instead.
        assertNull(AppHost.follow(splash));

        Dialog popup = ShadowDialog.getLatestDialog();
        assertNotNull(popup.findViewById(R.id.do_button));
        // Earlier recorded starts are dropped, so that only what follows the popup's button is
        // judged.
        shadowOf(splash).clearNextStartedActivities();
        popup.findViewById(R.id.do_button).performClick();
        // Runs the work the click posted, so the dismissal and the new permission request are in
        // place before the asserts.
        AppHost.idle();
        assertEquals(false, popup.isShowing());
        assertNotNull(shadowOf(splash).getLastRequestedPermission());

        AppHost.answerPermissionRequest(splash, true);
        assertEquals(HomeActivity.class, AppHost.follow(splash).getClass());
    }

    @Test
    public void onlineSplashGoesHomeWhenTheInterstitialIsNotFilled() {
        AppHost.setNetwork(true);
        AppHost.grantStorage();
        SplashActivity splash = AppHost.start(SplashActivity.class, null);
        // The unfilled interstitial answers on the main looper after the call, so the looper is
        // idled at most five times. Peeking leaves the recorded start in place for
        // getNextStartedActivity below.
        for (int i = 0; i < 5 && shadowOf(splash).peekNextStartedActivity() == null; i++) {
            AppHost.idle();
        }
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
    }

    /** The app-open ad (unfilled at launch, then filled): loaded when the app first comes back, shown on a later return. */
    @Test
    public void appOpenAdLoadsOnTheFirstReturnAndShowsOnALaterOne() {
        AppHost.setNetwork(false);
        AppHost.grantStorage();
        ActivityController<SplashActivity> splash = AppHost.launch(SplashActivity.class, null);
        ActivityController<? extends Activity> home = AppHost.open(splash.get());
        // The splash is destroyed, so home is left as the only screen whose stops and restarts act
        // as leaving and coming back to the app.
        splash.pause().stop().destroy();
        assertNull(AppOpenManager.appOpenAd);
        // Each stub reads testFill when a request is made, so only requests made from here on are
        // filled.
        MobileAds.testFill = true;
        home.pause().stop();
        AppHost.idle();
        home.restart().resume();
        AppHost.idle();
        assertNotNull(AppOpenManager.appOpenAd);
        // The first return only loads the ad; it is not shown yet.
        assertFalse(AppOpenManager.isAdShowing);
        home.pause().stop();
        AppHost.idle();
        home.restart().resume();
        AppHost.idle();
        // The later return finds the loaded ad and shows it.
        assertTrue(AppOpenManager.isAdShowing);
    }
}

/*
 * Robolectric tests for the home screen, driven through the static AppHost helper. Each test sets
 * the network and storage state, starts HomeActivity, clicks its views, and reads back the started
 * screens, toasts, dialogs and ad frame. The private home helper grants storage before start; the
 * tests about the permission request leave it ungranted and answer the Permissions screen
 * themselves. Clicks on relRight1 pass the storage check and then an interstitial gate before My
 * creations opens. Both the unfilled and the filled ad paths are checked.
 */
package com.bramerel.video.act;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.nabinbhandari.android.permissions.PermissionsActivity;
import com.renvifen.anniversaryvideomaker.photoslideshow.AppHost;
import com.renvifen.anniversaryvideomaker.photoslideshow.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Home: opening (ads, storage), my creations, rate, more apps, privacy policy, exit, the interstitial gate. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    /**
     * AppHost is set up through static calls, so it is reset before every test. This keeps one
     * test's network or storage settings out of the next, whatever order JUnit runs them in.
     */
    @Before
    public void reset() throws Exception {
        AppHost.reset();
    }

    /**
     * Sets the network flag and grants storage before Home is created, so opening Home raises no
     * storage request.
     */
    private static HomeActivity home(boolean online) {
        AppHost.setNetwork(online);
        AppHost.grantStorage();
        return AppHost.start(HomeActivity.class, null);
    }

    @Test
    public void offlineHomeAsksForStorageKeepsItsImageAndAsksNoAd() {
        // Storage is never granted here, so starting Home alone leads to the Permissions screen
        // asking for AppHost.STORAGE.
        AppHost.setNetwork(false);
        HomeActivity home = AppHost.start(HomeActivity.class, null);
        Activity ask = AppHost.follow(home);
        assertEquals(PermissionsActivity.class, ask.getClass());
        assertArrayEquals(AppHost.STORAGE, shadowOf(ask).getLastRequestedPermission().requestedPermissions);
        // Offline, the home image keeps a nonzero height. The online test expects the same image
        // collapsed to zero when ads take the space.
        assertTrue(home.findViewById(R.id.imgHomeImage).getHeight() > 0);
        // Runs queued main-thread work first, so any ad load would already have put a view in the
        // placeholder before it is checked to be empty.
        AppHost.idle();
        assertEquals(0, ((FrameLayout) home.findViewById(R.id.fl_adplaceholder)).getChildCount());
    }

    @Test
    public void onlineHomeGivesTheFrameToTheBannerWhenTheNativeAdIsUnfilled() {
        HomeActivity home = home(true);
        // Online, the home image gets zero height and the ad frame takes its place.
        assertEquals(0, home.findViewById(R.id.imgHomeImage).getHeight());
        FrameLayout frame = home.findViewById(R.id.fl_adplaceholder);
        // With no native fill, the frame holds exactly one child, and that child is a banner
        // AdView.
        assertEquals(1, frame.getChildCount());
        assertTrue(frame.getChildAt(0) instanceof AdView);
    }

    /** Storage through the Permissions screen: refused, nothing opens; granted, the gate (ad unfilled) runs the action at once. */
    @Test
    public void myCreationsOpensOnlyOnceStorageIsGranted() {
        AppHost.setNetwork(false);
        HomeActivity home = AppHost.start(HomeActivity.class, null);
        // The first answer refuses the request raised at start. The click then raises a new
        // request, and refusing that one gives the Permission Denied toast and no next screen.
        AppHost.answerPermissionRequest(AppHost.follow(home), false);
        home.findViewById(R.id.relRight1).performClick();
        AppHost.answerPermissionRequest(AppHost.follow(home), false);
        assertEquals("Permission Denied.", ShadowToast.getTextOfLatestToast());
        assertNull(AppHost.follow(home));

        // Once the new request is granted, SavedActivity is the followed screen without any looper
        // idling in between.
        home.findViewById(R.id.relRight1).performClick();
        AppHost.answerPermissionRequest(AppHost.follow(home), true);
        assertEquals(SavedActivity.class, AppHost.follow(home).getClass());
    }

    @Test
    public void filledInterstitialRunsTheActionAfterItIsDismissed() {
        // Makes ad requests fill for this test, so the home frame gets a NativeAdView instead of
        // the banner.
        MobileAds.testFill = true;
        HomeActivity home = home(true);
        assertTrue(((FrameLayout) home.findViewById(R.id.fl_adplaceholder)).getChildAt(0) instanceof NativeAdView);
        home.findViewById(R.id.relRight1).performClick();
        // The click alone starts nothing. After the first idle the interstitial is showing; only
        // after the second idle dismisses it does My creations start.
        assertNull(AppHost.follow(home));
        AppHost.idle(); // the ad shows
        assertNull(AppHost.follow(home));
        AppHost.idle(); // and is dismissed
        assertEquals(SavedActivity.class, AppHost.follow(home).getClass());
    }

    @Test
    public void rateShowsTheDialogAndThanksOnSubmit() {
        HomeActivity home = home(false);
        // relRight2 opens the rate dialog; its title, question and Close text are all looked up in
        // the dialog's decor view.
        home.findViewById(R.id.relRight2).performClick();
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertNotNull(AppHost.withText(dialog, "RATE ME"));
        assertNotNull(AppHost.withText(dialog, "Did you enjoy the anniversary video maker ?"));
        assertNotNull(AppHost.withText(dialog, "Close"));
        // After SUBMIT the thanks text is found in the same decor view, so the dialog changes its
        // content in place instead of opening a new one.
        AppHost.withText(dialog, "SUBMIT").performClick();
        assertNotNull(AppHost.withText(dialog, "Thanks for the feedback"));
    }

    @Test
    public void moreAppsNeedsTheNetworkAndPrivacyPolicyOpensItsAddress() {
        HomeActivity home = home(false);
        // Offline, more apps only shows a toast. The network flag is then switched on the live
        // activity, so the check is made at click time, not when Home was created.
        home.findViewById(R.id.relRight3).performClick();
        assertEquals("Please check your data connection...", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(home).getNextStartedActivity());

        AppHost.setNetwork(true);
        home.findViewById(R.id.relRight3).performClick();
        assertEquals(Uri.parse("market://search?q=pub:Sample+Publisher"), shadowOf(home).getNextStartedActivity().getData());
        // Privacy_Policy starts a plain ACTION_VIEW intent on the policy address.
        home.findViewById(R.id.Privacy_Policy).performClick();
        Intent policy = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, policy.getAction());
        assertEquals(Uri.parse("https://policy.example/privacy/"), policy.getData());
    }

    @Test
    public void backAsksBeforeExitNoStaysYesFinishes() {
        HomeActivity home = home(false);
        // The exit question comes from onBackPressed. BUTTON_POSITIVE keeps Home open and
        // BUTTON_NEGATIVE finishes it. Idling after each click lets the button's handler run
        // before isFinishing is read.
        home.onBackPressed();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(AppHost.withText(dialog.getWindow().getDecorView(), "Are you sure you want to exit application ?"));
        ((androidx.appcompat.app.AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.idle();
        assertFalse(home.isFinishing());
        home.onBackPressed();
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        AppHost.idle();
        assertTrue(home.isFinishing());
    }
}

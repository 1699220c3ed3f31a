package com.renvifen.anniversaryvideomaker.photoslideshow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;

import com.bramerel.video.act.HomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SplashTest {

    @Test
    public void deniedStorageShowsPopupAndGrantAsksAgain() {
        AppHost.setNetwork(false);
        SplashActivity splash = AppHost.start(SplashActivity.class, null);
        AppHost.answerPermissionRequest(splash, false);
        assertNull(AppHost.follow(splash));

        Dialog popup = ShadowDialog.getLatestDialog();
        assertNotNull(popup.findViewById(R.id.do_button));
        shadowOf(splash).clearNextStartedActivities();
        popup.findViewById(R.id.do_button).performClick();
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
        for (int i = 0; i < 5 && shadowOf(splash).peekNextStartedActivity() == null; i++) {
            AppHost.idle();
        }
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
    }
}

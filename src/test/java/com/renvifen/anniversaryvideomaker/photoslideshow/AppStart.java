package com.renvifen.anniversaryvideomaker.photoslideshow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import com.bramerel.video.act.HomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The app's start with Robolectric as its host: the manifest's Application, then the launcher
 * SplashActivity; storage permission granted when asked; each screen the app opens is followed
 * until Home is up. Prints the screens and saves each as target/screens/N-Name.png.
 * Run: mvn -q test -Dtest=AppStart (add -Dnetwork=up for the online splash).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        AppHost.provideMediaStore();
        // The process lifecycle is set up before the splash starts, so the app-open ad manager
        // sees the screens.
        AppHost.provideProcessLifecycle();
        // The network is down unless -Dnetwork=up is given.
        AppHost.setNetwork("up".equals(System.getProperty("network")));
        Activity screen = AppHost.start(SplashActivity.class, null);
        int n = 0;
        while (screen != null) {
            System.out.println("screen " + (++n) + ": " + screen.getClass().getSimpleName()
                    + " -> " + AppHost.screenshot(screen, n + "-" + screen.getClass().getSimpleName()));
            if (screen instanceof HomeActivity) {
                break;
            }
            // Only a screen that asked gets an answer, and the answer is always a grant.
            if (org.robolectric.Shadows.shadowOf(screen).getLastRequestedPermission() != null) {
                AppHost.answerPermissionRequest(screen, true);
            }
            // A screen that starts nothing gives null here, and the check after the loop then
            // fails.
            screen = AppHost.follow(screen);
        }
        assertEquals(HomeActivity.class, screen.getClass());
        if (!"up".equals(System.getProperty("network"))) {
            View homeImage = screen.findViewById(R.id.imgHomeImage);
            assertEquals(View.VISIBLE, homeImage.getVisibility());
            // A positive height shows that the image was laid out and not collapsed.
            assertTrue(homeImage.getHeight() > 0);
        }
    }
}

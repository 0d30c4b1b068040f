/*
 * Launches the splash screen against the stub server. With no stored session it opens sign-in
 * after fetching the server's config, and with the server stopped it shows the try-again button.
 */
package me.twig.twigme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import me.twig.twigme.activities.AuthenticationActivity;
import me.twig.twigme.activities.SplashActivity;
import me.twig.twigme.helpers.AppConfigFromServerHelper;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest extends AppTest {

    @Test
    public void launchWithoutSessionOpensSignIn() {
        launch(SplashActivity.class, new Intent());
        assertTrue(followNextActivity() instanceof AuthenticationActivity);
        // The fetched config must already be readable through getConfig by the time sign-in opens.
        assertEquals("5", AppConfigFromServerHelper.getConfig(app()).getProject_to_be_cached());
    }

    @Test
    public void serverUnreachableShowsTryAgain() {
        server.stop();
        SplashActivity splash = launch(SplashActivity.class, new Intent());
        // The failure appears asynchronously, so the test polls instead of checking once.
        waitUntil(() -> splash.findViewById(R.id.try_again_btn).getVisibility() == View.VISIBLE);
    }
}

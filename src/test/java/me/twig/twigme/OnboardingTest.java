/*
 * On a fresh install the splash screen leads to sign-in, which finishes at once and opens four
 * onboarding pages. Next on the last page goes to sign-in, and a second launch goes straight to
 * sign-in.
 */
package me.twig.twigme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import me.twig.twigme.activities.AuthenticationActivity;
import me.twig.twigme.activities.OnboardingActivity;
import me.twig.twigme.activities.SplashActivity;

/**
 * The first launch shows the onboarding pages once, then the sign-in screen.
 */
@RunWith(RobolectricTestRunner.class)
public class OnboardingTest extends AppTest {

    @Test
    public void firstLaunchShowsOnboardingOnce() {
        launch(SplashActivity.class, new Intent(Intent.ACTION_MAIN));
        // The first activity started is the sign-in screen, which finishes itself and starts
        // onboarding, so two follows are needed.
        Activity signIn = followNextActivity();
        Activity onboarding = followNextActivity();
        assertTrue(onboarding instanceof OnboardingActivity);
        assertTrue(signIn.isFinishing());
        for (int page = 1; page <= 4; page++) {
            // Page titles are looked up by resource name, onboarding_title1 to onboarding_title4,
            // matching the loop's page numbers.
            int title = app().getResources().getIdentifier("onboarding_title" + page, "string", app().getPackageName());
            assertTrue(texts(onboarding).contains(app().getString(title)));
            click(onboarding, R.id.btnNext);
        }
        assertTrue(followNextActivity() instanceof AuthenticationActivity);
        // Nothing else may be started after sign-in, or onboarding would show twice.
        assertNull(shadowOf(app()).getNextStartedActivity());

        // The second launch must skip onboarding, so the onboarded state is remembered between
        // launches.
        launch(SplashActivity.class, new Intent(Intent.ACTION_MAIN));
        assertTrue(followNextActivity() instanceof AuthenticationActivity);
        assertNull(shadowOf(app()).getNextStartedActivity());
    }
}

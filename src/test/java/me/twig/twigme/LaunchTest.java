package me.twig.twigme;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import me.twig.twigme.activities.SplashActivity;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
    @org.junit.Before
    public void keystore() {
        keystore.AndroidKeyStoreProvider.install();
    }

    @Test
    public void serverUnreachableShowsTryAgain() throws Exception {
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class).setup();
        SplashActivity activity = controller.get();
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        assertEquals(View.VISIBLE, activity.findViewById(R.id.try_again_btn).getVisibility());
    }
}

package me.twig.twigme;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import me.twig.twigme.activities.HelpActivity;
import me.twig.twigme.activities.SplashActivity;
import me.twig.twigme.fragments.HelpFragment;

/**
 * The start command (see README): runs the app from its launcher against stubs/server and walks
 * through its screens as a user would, printing each screen and writing its picture to
 * target/screens.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start extends AppTest {

    @Test
    public void start() throws Exception {
        Activity splash = launch(SplashActivity.class, new Intent(Intent.ACTION_MAIN));
        show(splash, "01-splash");
        Activity signIn = followNextActivity();
        show(signIn, "02-sign-in");
        showHelp();
    }

    /**
     * The Help screen as the side menu's Help item opens it (no extras), page by page.
     */
    private void showHelp() throws Exception {
        Activity help = launch(HelpActivity.class, new Intent(app(), HelpActivity.class));
        ViewPager pager = (ViewPager) help.findViewById(R.id.help_pager);
        for (int page = 0; page < HelpFragment.HELP_DRAWABLES.length; page++) {
            pager.setCurrentItem(page, false);
            shadowOf(Looper.getMainLooper()).idle();
            show(help, "03-help-" + (page + 1));
        }
    }
}

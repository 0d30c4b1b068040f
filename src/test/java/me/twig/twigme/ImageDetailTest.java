/*
 * Drives the main screen to the Catalogue, taps the first image of a card and follows the image
 * detail activity that starts, whose pager shows each image with its caption. It toggles the
 * caption panel by tapping the image, then moves to the second image and taps its first action,
 * which must start the main activity on a URL ending in the products page path. The page helper
 * reads the fragment view at the pager's current position.
 */
package me.twig.twigme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import me.twig.twigme.activities.ImageDetailActivity;
import me.twig.twigme.activities.MainActivity;

/**
 * An image card's images full size: paged, with their captions and the card's image actions.
 */
@RunWith(RobolectricTestRunner.class)
public class ImageDetailTest extends MainScreenTest {

    @Test
    public void anImageCardOpensItsImagesWithCaptionsAndActions() throws Exception {
        MainActivity main = openMain();
        tap(main, "Catalogue");
        waitForScreen(main, "Spring sale");
        ViewPager cardImages = main.findViewById(R.id.cardImagePager);
        // The card pager's first child is taken as the first image, and clicking it starts the
        // detail activity.
        cardImages.getChildAt(0).performClick();
        ImageDetailActivity detail = (ImageDetailActivity) followNextActivity();
        ViewPager pager = detail.findViewById(R.id.image_pager);
        View page = page(pager);
        assertEquals("White paint, 20% off", ((TextView) page.findViewById(R.id.txt_img_caption)).getText().toString());

        // A tap on the image hides the caption and actions; another brings them back.
        View panel = page.findViewById(R.id.lin_actions_and_caption);
        page.findViewById(R.id.imageView).performClick();
        // Each toggle is only checked after a second of main looper time, so that posted or
        // delayed visibility work has finished.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.GONE, panel.getVisibility());
        page.findViewById(R.id.imageView).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.VISIBLE, panel.getVisibility());

        pager.setCurrentItem(1, false);
        // Idling lets the fragment for the new position build its view before page() reads it.
        shadowOf(Looper.getMainLooper()).idle();
        page = page(pager);
        assertEquals("Brushes and rollers", ((TextView) page.findViewById(R.id.txt_img_caption)).getText().toString());
        ((android.view.ViewGroup) page.findViewById(R.id.actions_ll)).getChildAt(0).performClick();
        Intent next = nextIntent();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getStringExtra("url").endsWith("/v17/pages/products"));
    }

    /** The view of the page shown. */
    static View page(ViewPager pager) {
        PagerAdapter adapter = pager.getAdapter();
        // Fragment.getView() is null until the fragment's view exists, so callers idle the looper
        // before using the result.
        return ((Fragment) adapter.instantiateItem(pager, pager.getCurrentItem())).getView();
    }
}

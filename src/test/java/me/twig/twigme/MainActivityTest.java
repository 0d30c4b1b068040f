package me.twig.twigme;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import me.twig.twigme.activities.MainActivity;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends MainScreenTest {

    @Test
    public void dashboardShowsTheLoginCardsAndOpensACardPage() throws Exception {
        MainActivity main = openMain();
        assertTrue(shown(main).contains("Order tools"));
        tap(main, "Orders");
        waitForScreen(main, "Order 1001: Paint");
        System.out.println(shown(main));
    }
}

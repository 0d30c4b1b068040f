package me.twig.twigme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.Arrays;

import me.twig.twigme.activities.MainActivity;
import me.twig.twigme.api.Constants;
import me.twig.twigme.api.TwigmeAPI;
import me.twig.twigme.fragments.CardsGridFragment;
import me.twig.twigme.fragments.CardsListFragment;
import me.twig.twigme.fragments.HomeScreenPagerFragment;
import me.twig.twigme.fragments.NoResultsFoundFragment;
import me.twig.twigme.fragments.SearchFragment;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends MainScreenTest {

    @Test
    public void dashboardAfterSignInAndAPageWithTabs() throws Exception {
        MainActivity main = openMain();
        assertTrue(shown(main).containsAll(Arrays.asList("Order tools", "Catalogue", "Everything an order needs")));
        tap(main, "Catalogue");
        waitForScreen(main, "Spring sale");
        assertTrue(page(main) instanceof HomeScreenPagerFragment);
        ViewPager pager = main.findViewById(R.id.pager);
        assertEquals(3, pager.getAdapter().getCount());
        Fragment[] tabs = {
                (Fragment) pager.getAdapter().instantiateItem(pager, 0),
                (Fragment) pager.getAdapter().instantiateItem(pager, 1),
                (Fragment) pager.getAdapter().instantiateItem(pager, 2)};
        assertEquals(CardsListFragment.class, tabs[0].getClass());
        assertTrue(tabs[1] instanceof CardsGridFragment);
        assertTrue(tabs[2] instanceof SearchFragment);
    }

    @Test
    public void cardPageLoadsTheNextPageSwitchesTabsAndShowsAnEmptyPage() throws Exception {
        MainActivity main = openMain();
        tap(main, "Orders");
        waitForScreen(main, "Load more");
        assertFalse(shown(main).contains("Order 1004: Tape"));
        tap(main, "Load more");
        waitForScreen(main, "Order 1005: Rollers");
        assertFalse(shown(main).contains("Load more"));
        assertTrue(shown(main).contains("Order 1001: Paint"));
        RecyclerView cards = main.findViewById(R.id.cards_recycler_view);
        assertEquals(1, cards.getItemDecorationCount());
        tap(main, "Closed");
        waitUntil(() -> !shown(main).contains("Order 1001: Paint"));
        assertEquals(1, cards.getItemDecorationCount());
        assertTrue(shown(main).containsAll(Arrays.asList("Order 1002: Brushes", "Order 1005: Rollers")));
        main.onBackPressed();
        waitForScreen(main, "Archive");
        tap(main, "Archive");
        waitUntil(() -> page(main) instanceof NoResultsFoundFragment);
        assertTrue(shown(main).contains(main.getString(R.string.no_results_pri_text)));
    }

    @Test
    public void backReturnsThroughTheHistoryAndARedirectIsFollowed() throws Exception {
        MainActivity main = openMain();
        tap(main, "Old orders");
        waitForScreen(main, "Load more");
        assertTrue(MainActivity.getCurrentUrl().endsWith("/v17/pages/orders"));
        assertFalse(main.isDashBoardOfApp());
        main.onBackPressed();
        waitForScreen(main, "Order tools");
        assertTrue(main.isDashBoardOfApp());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void aNotificationOpensItsPageOverTheDashboard() throws Exception {
        signIn();
        Intent intent = new Intent(app(), MainActivity.class).putExtra("url", Constants.URL_HOST + "/v17/pages/contacts").putExtra("method", "GET");
        MainActivity main = launch(MainActivity.class, intent);
        waitForScreen(main, "Chen Li");
        main.onBackPressed();
        waitForScreen(main, "Order tools");
    }

    @Test
    public void swipeToRefreshLoadsThePageAgain() throws Exception {
        MainActivity main = openMain();
        boolean[] saved = new boolean[1];
        TwigmeAPI.fetch(app(), Constants.CUSTOMIZE_CARDS_URL + "dashboard", "POST", "{\"cards\":[3,1]}", false, new TwigmeAPI.IAPICallback() {
            @Override
            public void success(TwigmeAPI.CallResult result) {
                saved[0] = true;
            }

            @Override
            public void failure(TwigmeAPI.CallResult result) {
            }
        });
        waitUntil(() -> saved[0]);
        SwipeRefreshLayout swipe = main.findViewById(R.id.swipe_refresh);
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        waitUntil(() -> !shown(main).contains("Order tools"));
        assertTrue(shown(main).indexOf("Contacts") < shown(main).indexOf("Orders"));
    }

    private static Fragment page(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.container);
    }
}

/*
 * Drives MainActivity against the stub server and checks the text on screen: the My Projects list
 * with its new card and caching percentage, a project's tasks and order details, back navigation
 * from the new card, a completed task's card, and searching a form's submissions. Each test opens
 * the main screen anew and moves on by waiting for text to appear, not by fixed pauses.
 */
package me.twig.twigme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Arrays;

import me.twig.twigme.activities.MainActivity;
import me.twig.twigme.fragments.CardsListFragment;

@RunWith(RobolectricTestRunner.class)
public class WorkflowTest extends MainScreenTest {

    @Test
    public void projectsAreCachedForOfflineUseAndAProjectShowsItsTasksAndOrder() throws Exception {
        MainActivity main = openMain();
        tap(main, "My Projects");
        waitForScreen(main, "Warehouse move");
        // The new card's label is the second text on screen, placed right after the first entry.
        assertEquals(main.getString(R.string.newString), shown(main).get(1));
        // The percentage reaches 100% once the projects are cached for offline use.
        waitForScreen(main, "100%");
        tap(main, "Shop refit");
        waitForScreen(main, "Measure the shop");
        waitForScreen(main, "Order Status: Confirmed");
        // Shop refit has an order, so its status, lowest bid and details are listed with the My
        // Order label.
        assertTrue(shown(main).containsAll(Arrays.asList(main.getString(R.string.myOrder), "Lowest Bid: 1200", "Order Details: Shelving and paint")));
        // A project's page lists only its own tasks; this one belongs to Warehouse move.
        assertFalse(shown(main).contains("Pack the stock"));
    }

    @Test
    public void aProjectWithNoOrderShowsItsTasksWithNoToast() throws Exception {
        MainActivity main = openMain();
        tap(main, "My Projects");
        waitForScreen(main, "Warehouse move");
        tap(main, "Warehouse move");
        waitForScreen(main, "Pack the stock");
        // The order search answers no match: the spinner goes with no toast.
        waitUntil(() -> server.hits("/v17/business/1001/forms/5/submissions/search") == 1 && !main.findViewById(R.id.progress_spinner).isShown());
        // No toast at all, not even an empty-result one.
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void backFromThePageOfTheNewCardLandsOnMyProjects() throws Exception {
        MainActivity main = openMain();
        tap(main, "My Projects");
        waitForScreen(main, "Warehouse move");
        // Opens the new card's page by its label.
        tap(main, main.getString(R.string.newString));
        waitForScreen(main, "Place an order");
        // Back leaves the new card's page for My Projects, not for the screen the test started on.
        main.onBackPressed();
        waitForScreen(main, "Warehouse move");
    }

    @Test
    public void theCachingPercentageLeavesWithThePageThatCaches() throws Exception {
        MainActivity main = openMain();
        tap(main, "My Projects");
        waitForScreen(main, "100%");
        main.onBackPressed();
        waitForScreen(main, "Orders");
        // The percentage is gone with the page that showed it, not left on the next screen.
        assertFalse(shown(main).contains("100%"));
    }

    @Test
    public void aCompletedTaskOpensItsCard() throws Exception {
        MainActivity main = openMain();
        tap(main, "My Tasks");
        waitForScreen(main, "Measure the shop");
        // Switches to the tab at index 2, where Paint the walls is listed.
        OfflineTest.tab(main, 2);
        waitForScreen(main, "Paint the walls");
        tap(main, "Paint the walls");
        // The card's page names the task by its number.
        waitForScreen(main, "Task 703");
    }

    @Test
    public void aFormsSubmissionsAreSearchedOnTheFormsFields() throws Exception {
        MainActivity main = openMain();
        tap(main, "Loyalty members");
        waitForScreen(main, "Loyalty: Phone User");
        // The private searchFilterSortModel has no accessor, so it is read by reflection, and
        // typing waits until the page has set it.
        Field searchModel = CardsListFragment.class.getDeclaredField("searchFilterSortModel");
        searchModel.setAccessible(true);
        Object page = main.getSupportFragmentManager().findFragmentById(R.id.container);
        waitUntil(() -> get(searchModel, page) != null);
        // The query matches Demo User by a field that is not in the title shown on screen.
        type(main, R.id.txt_search, "demo42");
        waitUntil(() -> !shown(main).contains("Loyalty: Phone User"));
        assertTrue(shown(main).contains("Loyalty: Demo User"));
        // The toast gives the count of matches, here 1.
        waitForToast(main.getString(R.string.numberOfSearchResultFound, 1));
        type(main, R.id.txt_search, "nobody");
        // A query with no match shows the empty-result text instead of a list.
        waitForScreen(main, main.getString(R.string.noSearchResultFound));
    }

    /**
     * Turns the checked exception into an AssertionError, so the lambda in waitUntil can call this
     * and a failure fails the test.
     */
    private static Object get(Field field, Object object) {
        try {
            return field.get(object);
        } catch (IllegalAccessException e) {
            throw new AssertionError(e);
        }
    }
}

/*
 * Tests search on the main screen in three ways: the toolbar SearchView either submits a query or
 * offers suggestions, the filter-and-sort dialog reruns the server search, and the page's own
 * search box narrows the cards and restores them. openMain, shown and waitForScreen are inherited.
 * The private helpers reach widgets that have no usable id: check and find locate dialog options
 * by their label, and field reads the SearchView's private suggestion listener by reflection.
 */
package me.twig.twigme;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import androidx.appcompat.widget.SearchView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.List;

import me.twig.twigme.activities.MainActivity;

@RunWith(RobolectricTestRunner.class)
public class SearchTest extends MainScreenTest {

    @Test
    public void topBarSearchOpensTheResultsAndItsSuggestionsShowOnThePage() throws Exception {
        MainActivity main = openMain();
        SearchView search = (SearchView) shadowOf(main).getOptionsMenu().findItem(R.id.action_search).getActionView();
        // Passing true submits the query, which opens a results page titled with it.
        search.setQuery("paint", true);
        waitForScreen(main, "Search: paint");
        assertTrue(shown(main).containsAll(Arrays.asList("Order 1001: Paint", "Order 1005: Rollers")));
        assertFalse(shown(main).contains("Hammer"));
        // Back returns to the page the search was run from.
        main.onBackPressed();
        waitForScreen(main, "Order tools");
        search = (SearchView) shadowOf(main).getOptionsMenu().findItem(R.id.action_search).getActionView();
        // Passing false only sets the text, so the SearchView fetches suggestions instead of
        // searching; "dril" should match exactly one suggestion.
        search.setQuery("dril", false);
        // search is reassigned above, so it is not effectively final; this final copy is what the
        // lambda captures.
        SearchView view = search;
        waitUntil(() -> view.getSuggestionsAdapter().getCount() == 1);
        ((SearchView.OnSuggestionListener) field(view, "mOnSuggestionListener")).onSuggestionClick(0);
        waitForScreen(main, "Cordless drill");
        assertFalse(shown(main).contains("Order tools"));
    }

    @Test
    public void filterAndSortRunTheServerSearch() throws Exception {
        MainActivity main = openMain();
        tap(main, "Products");
        waitForScreen(main, "Sandpaper");
        main.findViewById(R.id.btnFilterAndSort).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        check(dialog, "Tools");
        check(dialog, "Title Z-A");
        dialog.findViewById(R.id.btnApplyFilter).performClick();
        // The filter runs on the server, so the test waits until an item outside the Tools
        // category leaves the list.
        waitUntil(() -> !shown(main).contains("Sandpaper"));
        List<String> texts = shown(main);
        // With Title Z-A the three tools must appear in this order: Saw, then Hammer, then Drill.
        assertTrue(texts.indexOf("Saw") < texts.indexOf("Hammer") && texts.indexOf("Hammer") < texts.indexOf("Drill"));
        // The page search box narrows the list that is already filtered, leaving only the item
        // that matches "dri".
        type(main, R.id.txt_search, "dri");
        waitUntil(() -> !shown(main).contains("Saw"));
        assertTrue(shown(main).contains("Drill"));
    }

    @Test
    public void inAppSearchFiltersTheCardsShownAndAnEmptyBoxRestoresThem() throws Exception {
        MainActivity main = openMain();
        tap(main, "Contacts");
        waitForScreen(main, "Chen Li");
        type(main, R.id.txt_search, "sales");
        waitUntil(() -> !shown(main).contains("Ben Okafor"));
        assertTrue(shown(main).containsAll(Arrays.asList("Asha Rao", "Chen Li")));
        // The toast reports the number of cards the search matched, here 2.
        waitForToast("2 search results found");
        // Clearing the box brings back every card, including the one that had been hidden.
        type(main, R.id.txt_search, "");
        waitForScreen(main, "Ben Okafor");
    }

    /**
     * Finds the option by its label anywhere in the dialog's view tree and checks it. Idling the
     * main looper then runs whatever its listener posted before the next step.
     */
    private static void check(Dialog dialog, String label) {
        find(dialog.getWindow().getDecorView(), label).setChecked(true);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Walks the view tree depth-first and returns the first CompoundButton whose text equals the
     * label, or null if there is none. check dereferences the result directly, so an unknown label
     * ends in a NullPointerException.
     */
    private static CompoundButton find(View view, String label) {
        if (view instanceof CompoundButton && label.contentEquals(((CompoundButton) view).getText())) {
            return (CompoundButton) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                CompoundButton found = find(((ViewGroup) view).getChildAt(i), label);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static Object field(Object object, String name) throws Exception {
        // getDeclaredField looks only at SearchView's own fields, so name must be a field declared
        // there; setAccessible lifts the private access check.
        java.lang.reflect.Field field = SearchView.class.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(object);
    }
}

/*
 * Checks that reordering and removing cards on the customise panel are saved and shown on the
 * dashboard. The drag and the swipe are played by calling the touch-helper callback directly on
 * the list's adapter, not by sending gestures. Save is then tapped and the dashboard's texts are
 * read.
 */
package me.twig.twigme;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import me.twig.twigme.activities.MainActivity;
import me.twig.twigme.adapters.CustomizeCardAdapter;
import me.twig.twigme.helpers.CardItemTouchHelperCallback;

@RunWith(RobolectricTestRunner.class)
public class CustomizeCardsTest extends MainScreenTest {

    @Test
    public void cardsDraggedAndSwipedAwayAreSavedForTheDashboard() throws Exception {
        MainActivity main = openMain();
        ActionsTest.topBarItem(main, "Customise cards").invoke();
        waitUntil(() -> main.findViewById(R.id.layCustomizeCards).isShown());
        RecyclerView list = main.findViewById(R.id.customize_cards_recycler_view);
        // Idling lets the RecyclerView lay out; until then findViewHolderForAdapterPosition
        // returns null.
        shadowOf(Looper.getMainLooper()).idle();
        CardItemTouchHelperCallback callback = new CardItemTouchHelperCallback((CustomizeCardAdapter) list.getAdapter());
        // Moving position 1 onto 0 and then swiping position 2 away is expected to leave Products
        // ahead of Orders and Contacts gone.
        callback.onMove(list, list.findViewHolderForAdapterPosition(1), list.findViewHolderForAdapterPosition(0));
        callback.onSwiped(list.findViewHolderForAdapterPosition(2), ItemTouchHelper.END);
        main.findViewById(R.id.btnSaveCustomizedCards).performClick();
        waitForScreen(main, "Order tools");
        List<String> texts = shown(main);
        assertFalse(texts.contains("Contacts"));
        assertTrue(texts.indexOf("Products") < texts.indexOf("Orders"));
    }
}

/*
 * Drives the main screen's cards and top-bar items and checks where each action leads. The
 * destinations are a form whose packed widgets carry its title, a page with its own top-bar help,
 * and the activity, dialler intent, table report, help dialog or toast that each action type maps
 * to. A final test submits a form whose reply names the page to open next. Starts are read from
 * the main activity's shadow. Only those that arrive later are polled with waitUntil.
 */
package me.twig.twigme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.view.menu.MenuItemImpl;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import me.twig.twigme.activities.InteractionActivity;
import me.twig.twigme.activities.MainActivity;
import me.twig.twigme.util.Utils;

@RunWith(RobolectricTestRunner.class)
public class ActionsTest extends MainScreenTest {

    @Test
    public void cardActionsAndTopBarItemsRunTheirActions() throws Exception {
        MainActivity main = openMain();
        tap(main, "New order");
        Intent form = shadowOf(main).getNextStartedActivity();
        assertEquals("me.twig.twigme.activities.InteractionActivity", form.getComponent().getClassName());
        // The INPUT_WIDGETS extra is bytes; Utils.ungzip turns them into the JSON text whose title
        // is checked.
        assertEquals("New order", new JSONObject(Utils.ungzip(form.getByteArrayExtra("INPUT_WIDGETS"))).getString("title"));
        tap(main, "Orders");
        waitForScreen(main, "Load more");
        // invoke() runs the item as a selection would, without opening the menu.
        topBarItem(main, "About orders").invoke();
        Dialog help = ShadowDialog.getLatestDialog();
        assertEquals("Open orders are still being delivered.", ((TextView) help.findViewById(R.id.txtInformationMessage)).getText().toString());
    }

    @Test
    public void eachActionTypeGoesToItsDestination() throws Exception {
        MainActivity main = openMain();
        tap(main, "Scan");
        assertEquals("me.twig.twigme.activities.ScanActivity", shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        tap(main, "Pay");
        Intent pay = shadowOf(main).getNextStartedActivity();
        assertEquals("me.twig.twigme.activities.PaymentActivity", pay.getComponent().getClassName());
        assertEquals("{\"amount\":100}", pay.getStringExtra("payment_data"));
        tap(main, "Call");
        Intent call = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, call.getAction());
        assertEquals("tel:5550100", call.getDataString());
        tap(main, "Table");
        Intent[] table = new Intent[1];
        // Unlike the starts above, this one is not there right after the tap, so the test polls.
        // The one-element array lets the lambda hand the intent out.
        waitUntil(() -> (table[0] = shadowOf(main).getNextStartedActivity()) != null);
        assertEquals("me.twig.twigme.activities.TableReportActivity", table[0].getComponent().getClassName());
        assertTrue(Utils.ungzip(table[0].getByteArrayExtra("TABLE")).contains("Order 1005: Rollers"));
        tap(main, "Help");
        assertEquals("Tap a tool to use it on your orders.", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.txtInformationMessage)).getText().toString());
        tap(main, "Teleport");
        // An action type the app does not know ends in this toast instead of a start.
        waitForToast(main.getString(R.string.unknownActionTypeName));
    }

    @Test
    public void aSubmitAndFetchFormOpensThePageThatItsReplyNames() throws Exception {
        MainActivity main = openMain();
        tap(main, "Feedback");
        waitForScreen(main, "Quick feedback");
        ((ViewGroup) main.findViewById(R.id.layCardActions)).getChildAt(0).performClick();
        // The form is started for a result, so its answer must be delivered back with this same
        // intent.
        Intent open = shadowOf(main).getNextStartedActivityForResult().intent;
        InteractionActivity form = (InteractionActivity) openStarted(open);
        ((EditText) FormTest.widget(form, "comment")).setText("Quick service");
        click(form, R.id.btnSave);
        FormTest.answer(DialogInterface.BUTTON_POSITIVE);
        FormTest.result(form);
        // Passing the form's result code and intent to main plays the return from the form; main
        // then opens the page that the reply names.
        shadowOf(main).receiveResult(open, shadowOf(form).getResultCode(), shadowOf(form).getResultIntent());
        waitForScreen(main, "Comment: Quick service");
    }

    static MenuItemImpl topBarItem(MainActivity main, String title) {
        Menu menu = shadowOf(main).getOptionsMenu();
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            // Titles are CharSequences and may be styled, so contentEquals compares the text where
            // String equality could miss.
            if (title.contentEquals(item.getTitle())) {
                return (MenuItemImpl) item;
            }
        }
        // A missing title fails the test with that title instead of a null.
        throw new AssertionError("no menu item " + title);
    }
}

/*
 * Tests of form 107 that open it through openStockOrder, change its nested tables, cards and
 * search, save, and then read back what the server kept. The helpers walk view trees depth first.
 * all collects views of a type and texts their strings, while card and addMore find the card or
 * button to act on and fail the test when nothing matches. A nested row is edited in its own
 * InteractionActivity, and editRow hands that activity's result back to the parent form by hand.
 * serverRows turns the server's nested rows into plain maps of widget id to value.
 */
package me.twig.twigme;

import static me.twig.twigme.FormTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import me.twig.twigme.activities.InteractionActivity;
import me.twig.twigme.activities.MainActivity;
import me.twig.twigme.api.Constants;
import me.twig.twigme.customWidgets.FormSearchWidget;
import me.twig.twigme.helpers.CustomButtonView;
import me.twig.twigme.helpers.DynamicTableLayoutOnFormCard;
import me.twig.twigme.helpers.TableRowAsCardWidget;
import me.twig.twigme.util.Utils;

/**
 * Form 107 of stubs/server's data (stock order): a nested table of order lines (1 to 3 rows), a
 * nested table of visits shown as cards, a table shown as cards and a search of the customers
 * form's submissions.
 */
@RunWith(RobolectricTestRunner.class)
public class NestedFormTest extends AppTest {

    /**
     * Walks depth first, the view itself before its children and children in index order, so tests
     * can pick a match by position, such as the third delete button.
     */
    static <T extends View> List<T> all(View view, Class<T> type) {
        List<T> found = new ArrayList<>();
        if (type.isInstance(view)) {
            found.add(type.cast(view));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                found.addAll(all(((ViewGroup) view).getChildAt(i), type));
            }
        }
        return found;
    }

    /**
     * Only a Button inside the named table whose text is exactly "Add More" matches, and the first
     * one found wins.
     */
    static Button addMore(InteractionActivity form, String table) {
        for (Button button : all(widget(form, table), Button.class)) {
            if (button.getText().toString().equals("Add More")) {
                return button;
            }
        }
        throw new AssertionError("no Add More in " + table);
    }

    /**
     * A card matches when one of its TextViews holds exactly this text; the whole window is
     * searched and the first matching card wins.
     */
    static TableRowAsCardWidget card(InteractionActivity form, String text) {
        for (TableRowAsCardWidget card : all(form.getWindow().getDecorView(), TableRowAsCardWidget.class)) {
            if (texts(card).contains(text)) {
                return card;
            }
        }
        throw new AssertionError("no card " + text);
    }

    /**
     * Every TextView subclass counts, so EditText and Button texts appear too, in the order all
     * returns them.
     */
    static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        for (android.widget.TextView t : all(view, android.widget.TextView.class)) {
            texts.add(t.getText().toString());
        }
        return texts;
    }

    /** Opens a clicked card's row as its nested form, changes a field and hands the result back. */
    static void editRow(InteractionActivity form, TableRowAsCardWidget card, String field, String value, String screen) throws Exception {
        // A tap on the card starts the row's form for a result with request code 933; that start
        // is only recorded, so the test builds the row activity from the recorded intent.
        card.performClick();
        ShadowActivity.IntentForResult opened = shadowOf(form).getNextStartedActivityForResult();
        assertEquals(933, opened.requestCode);
        InteractionActivity row = (InteractionActivity) openStarted(opened.intent);
        // When screen is given, that screen of the row form is shown before the field is looked
        // up.
        if (screen != null) {
            show(row, screen);
        }
        ((EditText) widget(row, field)).setText(value);
        click(row, R.id.btnSave);
        result(row);
        // The row's result intent goes back to the parent as RESULT_OK against the intent that
        // started it, as the system would do on return; idle then lets the card redraw.
        shadowOf(form).receiveResult(opened.intent, Activity.RESULT_OK, shadowOf(row).getResultIntent());
        idle();
    }

    /** The rows the server now keeps for a nested table: each row's values by widget id. */
    static List<JSONObject> serverRows(String table) throws Exception {
        // The rows sit under data.data_rows, and each row holds its widgets at
        // NestedSubmission.rowWidgets.
        JSONArray rows = new JSONObject(http("GET", "/v17/business/1001/forms/107/nested/" + table, null)).getJSONObject("data").getJSONArray("data_rows");
        List<JSONObject> found = new ArrayList<>();
        for (int i = 0; i < rows.length(); i++) {
            JSONArray widgets = rows.getJSONObject(i).getJSONObject("NestedSubmission").getJSONArray("rowWidgets");
            JSONObject values = new JSONObject();
            for (int w = 0; w < widgets.length(); w++) {
                JSONArray properties = widgets.getJSONObject(w).getJSONArray("properties");
                // The first property's value is taken as the widget id and the last property's as
                // its value, with "" when that one has none; properties [{"value":"qty"}, ...,
                // {"value":"5"}] give {"qty":"5"}.
                values.put(properties.getJSONObject(0).getString("value"), properties.getJSONObject(properties.length() - 1).optString("value"));
            }
            found.add(values);
        }
        return found;
    }

    /** Types into the customer search and waits for the server's suggestions. */
    static FormSearchWidget search(InteractionActivity form, String text) {
        FormSearchWidget name = widget(form, "customer");
        // The first letter and then the whole text are set, so the field sees two separate
        // changes.
        name.getFormSearchTextView().setText(text.substring(0, 1));
        name.getFormSearchTextView().setText(text);
        // Advancing the main looper's clock by 1.1 seconds runs work that the text change
        // scheduled with a delay; the wait then lasts until the suggestions adapter is set.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        waitUntil(() -> name.getFormSearchTextView().getAdapter() != null);
        return name;
    }

    static InteractionActivity openStockOrder() throws Exception {
        InteractionActivity form = openForm("107");
        // The form is ready once its prefilled order line "Bolts" and its visit card are both
        // shown.
        waitUntil(() -> texts(form).contains("Bolts") && texts(form).contains("Place: Pune depot"));
        return form;
    }

    @Test
    public void nestedTableAddsAndDeletesRowsWithinItsLimitsAndSavesThem() throws Exception {
        InteractionActivity form = openStockOrder();
        View lines = widget(form, "lines");
        // Deleting the only order line and confirming is refused with a toast, since the table
        // keeps at least one row.
        all(lines, CustomButtonView.class).get(0).performClick();
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals("At least 1 rows are required.", toast());

        // Two more rows make three, the limit, so Add More hides; deleting the third row shows it
        // again.
        Button addMore = addMore(form, "lines");
        addMore.performClick();
        addMore.performClick();
        assertEquals(View.GONE, addMore.getVisibility());
        all(lines, CustomButtonView.class).get(2).performClick();
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals(View.VISIBLE, addMore.getVisibility());
        // Two rows of two cells each remain, item and quantity, so cells 2 and 3 belong to the
        // second row.
        List<EditText> cells = all(lines, EditText.class);
        assertEquals(4, cells.size());
        cells.get(2).setText("Nuts");
        cells.get(3).setText("5");
        // Deleting the first row removes "Bolts" and leaves only the row typed above.
        all(lines, CustomButtonView.class).get(0).performClick();
        answer(DialogInterface.BUTTON_POSITIVE);
        assertFalse(texts(form).contains("Bolts"));

        click(form, R.id.btnSave);
        waitUntil(form::isFinishing);
        // After the form finishes, the server keeps exactly that one row, with the typed values.
        List<JSONObject> rows = serverRows("lines");
        assertEquals(1, rows.size());
        assertEquals("Nuts", rows.get(0).getString("item"));
        assertEquals("5", rows.get(0).getString("qty"));
    }

    @Test
    public void nestedRowOpensAsItsOwnFormAndComesBackToItsCard() throws Exception {
        InteractionActivity form = openStockOrder();
        TableRowAsCardWidget visit = card(form, "Place: Pune depot");
        // The visit card shows its fields as "Label: value" texts, plus further texts of its own.
        assertTrue(texts(visit).containsAll(List.of("Note: Check the racks", "State: Open", "Open", "Urgent")));
        // With null, the row form stays on the screen it opens with.
        editRow(form, visit, "note", "Fix the racks", null);
        assertTrue(texts(visit).contains("Note: Fix the racks"));

        click(form, R.id.btnSave);
        waitUntil(form::isFinishing);
        // The server's first visit row holds the new note.
        assertEquals("Fix the racks", serverRows("visits").get(0).getString("note"));
    }

    @Test
    public void tableRowsShowAsCardsThatFollowTheirWidgets() throws Exception {
        InteractionActivity form = openStockOrder();
        TableRowAsCardWidget stock = card(form, "Shelf: A1");
        // Before the tap, the card does not both show "Checked" and have its check box ticked.
        assertFalse(texts(stock).contains("Checked") && all(stock, CheckBox.class).get(0).isChecked());
        all(stock, CheckBox.class).get(0).setChecked(true);
        idle();
        // Once the box is ticked and the looper has run, "Checked" appears twice among the card's
        // texts.
        assertEquals(2, java.util.Collections.frequency(texts(stock), "Checked"));
        editRow(form, stock, "count", "20", null);
        // The card's text list serves as the failure message, to show what the card held.
        assertTrue(texts(stock).toString(), texts(stock).contains("Count: 20"));

        click(form, R.id.btnSave);
        // The private jsonObject field is read right after Save and before the form finishes, to
        // get the values it sent; its shelf, count and checked values join to "A1 20 true".
        JSONObject sent = org.robolectric.util.ReflectionHelpers.getField(form, "jsonObject");
        waitUntil(form::isFinishing);
        assertEquals("A1 20 true", sent.get("shelf") + " " + sent.get("count") + " " + sent.get("checked"));
    }

    @Test
    public void formSearchPicksAnotherFormsSubmissionAsAChipAndKeepsIt() throws Exception {
        Utils.setBusinessId("1001", "acme"); // as the sign-in does
        InteractionActivity form = openStockOrder();
        // "demo" brings exactly one suggestion from the customers form's submissions, and picking
        // it shows "Demo User" inside the search widget.
        FormSearchWidget name = search(form, "demo");
        assertEquals(1, name.getFormSearchTextView().getAdapter().getCount());
        pick(name.getFormSearchTextView(), 0);
        assertTrue(texts(name).contains("Demo User"));

        click(form, R.id.btnSave);
        waitUntil(form::isFinishing);
        // Submission s1 is read back from its edit endpoint, and its first ondemand_action entry
        // is gzipped into a fresh InteractionActivity, whose customer widget must still show "Demo
        // User".
        String saved = new JSONObject(http("GET", "/v17/business/1001/submissions/s1/edit", null)).getJSONObject("data").getJSONArray("ondemand_action").getJSONObject(0).toString();
        InteractionActivity edit = launch(InteractionActivity.class, new Intent(app(), InteractionActivity.class).putExtra("INPUT_WIDGETS", Utils.gzip(saved)));
        assertTrue(texts((View) widget(edit, "customer")).contains("Demo User"));
    }

    @Test
    public void aFormCardShowsTheRowsItsNestedTableApiReturns() throws Exception {
        signInThroughApi();
        // The submission adds one line, Nuts with quantity 5, through an ADD operation on the
        // lines table.
        http("POST", "/v17/business/1001/forms/107/submissions", "{\"lines\":[{\"OperationType\":\"ADD\",\"RequestBody\":{\"item\":\"Nuts\",\"qty\":\"5\"}}]}");
        MainActivity main = launch(MainActivity.class, new Intent(app(), MainActivity.class)
                .putExtra("url", Constants.URL_HOST + "/v17/business/1001/forms/107/nested/lines/page").putExtra("method", "GET"));
        // The table appears first and its rows later, hence two waits.
        waitUntil(() -> !all(main.getWindow().getDecorView(), DynamicTableLayoutOnFormCard.class).isEmpty());
        DynamicTableLayoutOnFormCard table = all(main.getWindow().getDecorView(), DynamicTableLayoutOnFormCard.class).get(0);
        waitUntil(() -> texts(table).contains("Nuts"));
        // The table lists its title, its column names and then each row's cells, with the
        // prefilled Bolts row before the added one.
        assertEquals(List.of("Order lines", "Item", "Qty", "Bolts", "10", "Nuts", "5"), texts(table));
    }
}

/*
 * Exercises the form screen end to end against the stub server: it signs in over HTTP, fetches a
 * form's action, launches InteractionActivity with it as a card would, drives the widgets and
 * checks both the screen and what the server stored. Static helpers are shared with FileFormTest:
 * http sends requests with the bearer token in the static token field, which signInThroughApi
 * sets, and openForm builds the launch intent. widget finds views by form id, and stored and
 * storedValue read a submission back through the edit route. idle, answer and pick run the main
 * looper after each UI step so assertions see the form's reaction, and result waits for the screen
 * to finish and returns its result extra.
 */
package me.twig.twigme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.RatingBar;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.github.aakira.expandablelayout.ExpandableLinearLayout;
import com.google.gson.Gson;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import me.twig.rte.rteditor.RTEditText;
import me.twig.twigme.activities.InteractionActivity;
import me.twig.twigme.activities.SplashActivity;
import me.twig.twigme.adapters.AutoCompleteTextViewAdapter;
import me.twig.twigme.api.Constants;
import me.twig.twigme.helpers.AutoSaveInteractionLocal;
import me.twig.twigme.helpers.ContactsCompletionView;
import me.twig.twigme.helpers.CustomAutoCompleteTextView;
import me.twig.twigme.helpers.CustomModalDialog;
import me.twig.twigme.helpers.CustomProgressSlider;
import me.twig.twigme.helpers.DatePickerCustom;
import me.twig.twigme.helpers.DateTimePicker;
import me.twig.twigme.helpers.InteractionHelper;
import me.twig.twigme.helpers.LocalAutoComplete;
import me.twig.twigme.helpers.MultiChoiceListLayout;
import me.twig.twigme.helpers.TimePickerCustom;
import me.twig.twigme.providers.InputWidgetDataSource;
import me.twig.twigme.util.StoredData;
import me.twig.twigme.util.Utils;

/**
 * The form screen (InteractionActivity), opened as a card action opens it, on the forms of
 * stubs/server's data: 101 site inspection, 102 service request, 103 feedback (submit and fetch),
 * 104 supply order (submit and don't wait), 105 change password, 106 new customer.
 */
@RunWith(RobolectricTestRunner.class)
public class FormTest extends AppTest {

    /**
     * Bearer token for http, static so helpers in other test classes share it; it stays set across
     * calls until a test clears it, as the password test does before logging in again.
     */
    private static String token;

    /** Signs the demo user in, as the sign-in screen does. */
    static void signInThroughApi() throws Exception {
        // The login reply's data supplies the token, username and uid.
        JSONObject login = new JSONObject(http("POST", "/v17/user/login", "{\"username\":\"demo@example.com\",\"password\":\"demo1234\"}")).getJSONObject("data");
        token = login.getString("loginToken");
        // Storing the token, name and uid in StoredData lets the form's own requests run as this
        // user, with LoginVia "0".
        StoredData.set(app(), StoredData.ULOGINTOKEN, token);
        StoredData.set(app(), StoredData.UNAME, login.getString("username"));
        StoredData.set(app(), StoredData.UID, login.getString("uid"));
        StoredData.set(app(), StoredData.LoginVia, "0");
    }

    /**
     * Opens the server's form as a card action does: the action's JSON gzipped, its API context,
     * the user the screen acts for, the card and the URL that opens the form again.
     */
    static InteractionActivity openForm(String formId) throws Exception {
        // openForm signs in each time, so token and StoredData are set before the form starts.
        signInThroughApi();
        String reply = http("GET", "/v17/business/1001/forms/" + formId + "/interaction", null);
        String actionJson = new JSONObject(reply).getJSONObject("data").getJSONArray("ondemand_action").getJSONObject(0).toString();
        // The same JSON parsed with Gson supplies offline mode, API context and open-action fields
        // for the extras.
        InputWidgetDataSource action = new Gson().fromJson(actionJson, InputWidgetDataSource.class);
        // INPUT_WIDGETS carries the action gzipped, the user tag is the uid just stored, and the
        // card id is always 7.
        Intent intent = new Intent(app(), InteractionActivity.class)
                .putExtra("INPUT_WIDGETS", Utils.gzip(actionJson))
                .putExtra("saveOffline", action.isOfflineMode())
                .putExtra("CONTEXT_DATA_Usertagid", StoredData.get(app(), StoredData.UID))
                .putExtra("cardID", 7)
                .putExtra(InteractionActivity.OPEN_ACTION_URL, action.getOpenActionUrl())
                .putExtra(InteractionActivity.OPEN_ACTION_METHOD, action.getOpenActionMethod())
                .putExtra(InteractionActivity.OPEN_ACTION_JSONDATA, action.getOpenActionJsondata());
        // apiContext is added only when the action has one.
        if (action.getApiContext() != null) {
            intent.putExtra("apiContext", action.getApiContext());
        }
        return launch(InteractionActivity.class, intent);
    }

    /** A request to the server as the signed-in user; the reply's text, error or not. */
    static String http(String method, String path, String body) throws Exception {
        // Paths are relative to Constants.URL_HOST, so both the tests and the app reach the same
        // server.
        HttpURLConnection connection = (HttpURLConnection) new URL(Constants.URL_HOST + path).openConnection();
        connection.setRequestMethod(method);
        // With token null (before sign-in or after the password test clears it) no Authorization
        // header is sent.
        if (token != null) {
            connection.setRequestProperty("Authorization", "Bearer " + token);
        }
        if (body != null) {
            // A body is written only when given; GET calls pass null.
            connection.setDoOutput(true);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
        }
        // For status 400 or above the error stream is read, so callers parse the server's error
        // JSON (such as error_code 8) instead of catching an exception.
        InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
        return new String(in.readAllBytes(), StandardCharsets.UTF_8);
    }

    /** What the server keeps of a submission: its form, filled with the submitted values. */
    static JSONArray stored(String submissionId) throws Exception {
        // The edit route's first action holds the form's inputs with the stored values as their
        // defaults.
        return new JSONObject(http("GET", "/v17/business/1001/submissions/" + submissionId + "/edit", null))
                .getJSONObject("data").getJSONArray("ondemand_action").getJSONObject(0).getJSONArray("inputs");
    }

    /**
     * Finds the input whose "id" property equals widgetId and returns its "default"; id and value
     * reset for each input, so the result is null when no input matches or the match has no
     * default.
     */
    static String storedValue(String submissionId, String widgetId) throws Exception {
        JSONArray inputs = stored(submissionId);
        for (int i = 0; i < inputs.length(); i++) {
            JSONArray properties = inputs.getJSONObject(i).getJSONArray("properties");
            String id = null;
            String value = null;
            for (int j = 0; j < properties.length(); j++) {
                JSONObject property = properties.getJSONObject(j);
                if (property.getString("name").equals("id")) {
                    id = property.getString("value");
                } else if (property.getString("name").equals("default")) {
                    value = property.getString("value");
                }
            }
            if (widgetId.equals(id)) {
                return value;
            }
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    static <T extends View> T widget(InteractionActivity form, String id) {
        // The cast is unchecked, so a wrong expected type fails with ClassCastException at the
        // caller; a missing widget yields whatever getViewFromProperty returns, which the
        // dependent-field test polls for null.
        return (T) form.getViewFromProperty("id", id, false);
    }

    /** Taps an entry of a list field's drop-down. */
    static void pick(AutoCompleteTextView field, int position) {
        // A throwaway ListView carrying the field's adapter gives the listener a parent to read
        // the item from without showing the drop-down; position doubles as the row id.
        ListView list = new ListView(field.getContext());
        list.setAdapter((ListAdapter) field.getAdapter());
        field.getOnItemClickListener().onItemClick(list, null, position, position);
        idle();
    }

    static View byText(InteractionActivity form, String text) {
        java.util.ArrayList<View> found = new java.util.ArrayList<>();
        // Collects every view in the form's window whose text contains the given text, and the
        // first match is returned.
        form.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        return found.get(0);
    }

    static void idle() {
        // Runs only the tasks due now; delayed work such as autosave or search pauses needs
        // idleFor.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void answer(int button) {
        // Clicks a button of the most recent AlertDialog, then idles so its handler's effects are
        // visible.
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        idle();
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast().toString();
    }

    /**
     * Fills exactly the required inspection fields; site type entry 1 is stored as "warehouse".
     */
    static void fillInspection(InteractionActivity form) {
        ((EditText) widget(form, "site_name")).setText("North depot");
        pick(widget(form, "site_type"), 1);
        ((RatingBar) widget(form, "rating")).setRating(4);
        ((CheckBox) widget(form, "safety_ok")).setChecked(true);
    }

    static String result(InteractionActivity form) {
        // The form finishes asynchronously after the server replies; its result intent's "result"
        // extra holds the reply text.
        waitUntil(form::isFinishing);
        return shadowOf(form).getResultIntent().getStringExtra("result");
    }

    @Test
    public void opensFormWithEveryWidgetType() throws Exception {
        InteractionActivity form = openForm("101");
        // The panel title's arrow ▼ flips to ▲ when it opens, as the end of this test checks.
        assertTrue(texts(form).containsAll(java.util.List.of("Site inspection", "Submit inspection", "Cancel", "Evening", "All fine", "More details   ▼")));
        assertTrue(widget(form, "site_type") instanceof LocalAutoComplete);
        assertTrue(widget(form, "visit_date") instanceof DatePickerCustom);
        assertTrue(widget(form, "visit_time") instanceof TimePickerCustom);
        assertTrue(widget(form, "next_visit") instanceof DateTimePicker);
        assertEquals("50", ((CustomProgressSlider) widget(form, "progress")).getValue());
        CustomProgressSlider inPanel = widget(form, "completion");
        CustomProgressSlider inCard = widget(form, "contact_score");
        // One string compares both sliders: the panel slider shows 7 in 0..10 and the card slider
        // 4 in 1..5, so each keeps its own range.
        assertEquals("7 of 0..10, 4 of 1..5", inPanel.getValue() + " of " + inPanel.getProgressSeekBar().getMin() + ".." + inPanel.getProgressSeekBar().getMax()
                + ", " + inCard.getValue() + " of " + inCard.getProgressSeekBar().getMin() + ".." + inCard.getProgressSeekBar().getMax());
        assertTrue(widget(form, "summary") instanceof RTEditText);
        assertEquals("Good", ((TextView) form.findViewById(((RadioGroup) widget(form, "condition")).getCheckedRadioButtonId())).getText());
        assertTrue(((CheckBox) ((MultiChoiceListLayout) widget(form, "issues")).getChildAt(0)).isChecked());
        EditText inspector = widget(form, "inspector");
        assertEquals("Demo User", inspector.getText().toString());
        assertFalse(inspector.isEnabled());
        // A hidden widget is GONE; checksAndSubmitsForm shows its default N-1 is still submitted.
        assertEquals(View.GONE, ((View) widget(form, "site_code")).getVisibility());
        // The notes widget's grandparent is the expandable panel, which starts collapsed.
        ExpandableLinearLayout panel = (ExpandableLinearLayout) ((View) widget(form, "notes")).getParent().getParent();
        assertEquals(View.GONE, panel.getVisibility());
        byText(form, "More details   ▼").performClick();
        assertEquals(View.VISIBLE, panel.getVisibility());
        assertTrue(texts(form).contains("More details   ▲"));
    }

    @Test
    public void richTextDefaultsShowInTableCellsPanelsAndCards() throws Exception {
        // Quotes are swapped before formatting, and the JSON-quoted arguments keep their escapes;
        // TableData is a string holding one row with one cell.
        String action = String.format(("{'title':'Notes','actionType':'INPUT','method':'POST','inputs':[{'widget':'TableInputWidget','properties':[{'name':'id','value':'table'},{'name':'TableData','value':%s}]},"
                + "{'widget':'android.widget.ExpandablePanel','properties':[{'name':'paneltitle','value':'More'},{'name':'panelwidgets','value':%s}]},"
                + "{'widget':'android.widget.CardView','properties':[{'name':'cardwidgets','value':%s}]}]}").replace('\'', '"'),
                JSONObject.quote("[[" + richText("in_table") + "]]"), JSONObject.quote("[" + richText("in_panel") + "]"), JSONObject.quote("[" + richText("in_card") + "]"));
        // Launched straight from the JSON without signing in, since only the widgets are checked.
        InteractionActivity form = launch(InteractionActivity.class, new Intent(app(), InteractionActivity.class)
                .putExtra("INPUT_WIDGETS", Utils.gzip(action)).putExtra("cardID", 7));
        for (String id : new String[]{"in_table", "in_panel", "in_card"}) {
            assertEquals(id, ((RTEditText) widget(form, id)).getText().toString());
        }
    }

    @Test
    public void helperShowsARichTextDefaultThatHasAnImage() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // InteractionHelper is driven on a plain Activity with a new TableLayout and returns that
        // table with a row per widget; the image src is remote.
        TableLayout table = new InteractionHelper(host, host, new TableLayout(host)).generateAndAddWidgetsOnScreen(new Gson().fromJson(("{'inputs':[{'widget':'android.widget.RichTextEditor',"
                + "'properties':[{'name':'id','value':'notes'},{'name':'default','value':'Shelf <img src=\\'https://example.com/shelf.png\\'>'}]}]}").replace('\'', '"'), InputWidgetDataSource.class));
        assertTrue(((RTEditText) ((TableRow) table.getChildAt(0)).getChildAt(0)).getText().toString().startsWith("Shelf"));
    }

    private static String richText(String id) {
        // Each editor's default is its own id in bold, so the shown plain text equals the id.
        return ("{'widget':'android.widget.RichTextEditor','properties':[{'name':'id','value':'" + id + "'},{'name':'default','value':'<b>" + id + "</b>'}]}").replace('\'', '"');
    }

    @Test
    public void checksAndSubmitsForm() throws Exception {
        InteractionActivity form = openForm("101");
        click(form, R.id.btnSave);
        // The first save with empty fields names both missing required fields in one toast.
        assertTrue(toast(), toast().contains("Enter the site name") && toast().contains("Rate the site"));
        fillInspection(form);
        click(form, R.id.btnSave);
        assertEquals("Submission s1 received", new JSONObject(result(form)).getString("message"));
        assertEquals("North depot", storedValue("s1", "site_name"));
        assertEquals("warehouse", storedValue("s1", "site_type"));
        assertEquals("N-1", storedValue("s1", "site_code"));
        // A search by field label with exact_match finds the one new submission.
        assertEquals(1, new JSONObject(http("POST", "/v17/business/1001/forms/101/submissions/search", "{\"search_filter\":[{\"FieldLabel\":"
                + "\"Site name\",\"Value\":\"North depot\"}],\"exact_match\":true}")).getJSONObject("data").getJSONArray("result").length());
    }

    @Test
    public void backAsksBeforeLeavingUnlessDisabled() throws Exception {
        InteractionActivity form = openForm("101");
        // The back press asks to confirm, and the negative answer keeps the form open.
        form.onBackPressed();
        assertEquals(app().getString(R.string.areYouSureGoBack), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(form.isFinishing());
        // Cancel asks the same way, and the positive answer closes the form.
        click(form, R.id.btnCancel);
        answer(DialogInterface.BUTTON_POSITIVE);
        assertTrue(form.isFinishing());
        InteractionActivity feedback = openForm("103");
        // Form 103 disables the back prompt, so back neither finishes it nor shows a new dialog.
        AlertDialog last = ShadowAlertDialog.getLatestAlertDialog();
        feedback.onBackPressed();
        assertFalse(feedback.isFinishing());
        assertEquals(last, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void submitVariants() throws Exception {
        // Confirm first, then submit and fetch: the caller gets the next screen's URL.
        InteractionActivity feedback = openForm("103");
        ((EditText) widget(feedback, "comment")).setText("Quick service");
        click(feedback, R.id.btnSave);
        // Form 103 asks for confirmation before sending.
        assertEquals("Send your feedback?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        answer(DialogInterface.BUTTON_POSITIVE);
        result(feedback);
        Intent fetched = shadowOf(feedback).getResultIntent();
        assertTrue(fetched.getBooleanExtra("submitFetch", false));
        // Submit and fetch returns the next screen's URL, here the edit route of submission s1.
        assertTrue(new JSONObject(fetched.getStringExtra("result")).getString("url").endsWith("/submissions/s1/edit"));
        assertEquals("Quick service", storedValue("s1", "comment"));

        // Submit and don't wait: the screen closes at once, the server still gets the order.
        InteractionActivity order = openForm("104");
        ((EditText) widget(order, "item")).setText("Cement");
        ((EditText) widget(order, "quantity")).setText("12");
        click(order, R.id.btnSave);
        // The screen closes before the reply with an empty result, and the toast is shown at once.
        assertEquals("", result(order));
        assertEquals("Your order is on its way", toast());
        // Polls the server until s2 is stored; an exception while it is missing counts as not yet.
        waitUntil(() -> {
            try {
                return "Cement".equals(storedValue("s2", "item"));
            } catch (Exception e) {
                return false;
            }
        });

        // An action button that saves and reopens the same form.
        InteractionActivity inspection = openForm("101");
        fillInspection(inspection);
        ((View) widget(inspection, "save_continue")).performClick();
        // The save_continue button stores s3 and reopens the form empty rather than finishing it.
        waitUntil(() -> ((EditText) widget(inspection, "site_name")).getText().length() == 0);
        assertFalse(inspection.isFinishing());
        assertEquals("North depot", storedValue("s3", "site_name"));
    }

    @Test
    public void savesDraftUncheckedAndRestoresAutosave() throws Exception {
        InteractionActivity form = openForm("101");
        ((EditText) widget(form, "site_name")).setText("North depot");
        // Advancing the clock six seconds runs the delayed autosave.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        // The autosave key is the form's submit URL with the user tag, u1 for the demo user.
        String autoSaveUrl = Constants.URL_HOST + "/v17/business/1001/forms/101/submissions?CONTEXT_DATA_Usertagid=u1";
        waitUntil(() -> AutoSaveInteractionLocal.getExistingInteraction(app(), autoSaveUrl) != null);

        InteractionActivity reopened = openForm("101");
        // Opening the same form again restores the autosaved text.
        assertEquals("North depot", ((EditText) widget(reopened, "site_name")).getText().toString());
        // Save-as-draft asks first, then stores the draft unchecked on the server.
        shadowOf(reopened).clickMenuItem(R.id.menu_action_save_as_draft);
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Draft s1 saved", new JSONObject(result(reopened)).getString("message"));
        assertEquals("North depot", storedValue("s1", "site_name"));
        // Saving the draft removes the local autosave.
        assertNull(AutoSaveInteractionLocal.getExistingInteraction(app(), autoSaveUrl));
    }

    @Test
    public void resetsPasswordAndReturnsToSplash() throws Exception {
        InteractionActivity form = openForm("105");
        ((EditText) widget(form, "username")).setText("demo@example.com");
        ((EditText) widget(form, "current_password")).setText("demo1234");
        ((EditText) widget(form, "new_password")).setText("short");
        ((EditText) widget(form, "confirm_password")).setText("short");
        // Too short a new password is refused on the device with a toast.
        byText(form, "Save new password").performClick();
        assertTrue(toast().contains("The new password needs 8 or more characters"));
        ((EditText) widget(form, "new_password")).setText("brand-new-9");
        ((EditText) widget(form, "confirm_password")).setText("brand-new-9");
        byText(form, "Save new password").performClick();
        // A successful change sends the user back to the splash screen.
        assertTrue(followNextActivity() instanceof SplashActivity);
        token = null;
        // With the token cleared, the old password is now refused with error_code 8 and the new
        // one accepted.
        assertEquals(8, new JSONObject(http("POST", "/v17/user/login", "{\"username\":\"demo@example.com\",\"password\":\"demo1234\"}")).getInt("error_code"));
        assertFalse(new JSONObject(http("POST", "/v17/user/login", "{\"username\":\"demo@example.com\",\"password\":\"brand-new-9\"}")).getBoolean("error"));
    }

    static java.util.List<String> entries(AutoCompleteTextView field) {
        java.util.List<String> texts = new java.util.ArrayList<>();
        for (int i = 0; i < field.getAdapter().getCount(); i++) {
            // Entries are read through the adapter's items' toString, in adapter order.
            texts.add(field.getAdapter().getItem(i).toString());
        }
        return texts;
    }

    /** Types into a server search field; the search runs after a pause of one second. */
    static void search(AutoCompleteTextView field, String text) {
        field.setText(text);
        // 1100 ms passes the one-second pause, then this waits for the reply to fill the adapter.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        waitUntil(() -> field.getAdapter() != null && field.getAdapter().getCount() > 0);
    }

    @Test
    public void fillsDependentSearchAndOnClickFields() throws Exception {
        // A customer is created first (s1) so the customer search later finds it.
        InteractionActivity newCustomer = openForm("106");
        ((EditText) widget(newCustomer, "customer_name")).setText("Zenith Labs");
        ((EditText) widget(newCustomer, "city")).setText("Delhi");
        click(newCustomer, R.id.btnSave);
        result(newCustomer);

        InteractionActivity form = openForm("102");
        click(form, R.id.btnSave);
        assertTrue(toast(), toast().contains("Choose a category") && toast().contains("Choose a customer"));

        LocalAutoComplete category = widget(form, "category");
        LocalAutoComplete sub = widget(form, "sub_category");
        // Choosing category entry 1 narrows sub_category to two items and fills the first, which
        // in turn fills part.
        pick(category, 1);
        assertEquals("[Leak, Drain]", ((AutoCompleteTextViewAdapter) sub.getAdapter()).getAllItems().toString());
        assertEquals("Leak", sub.getText().toString());
        assertEquals("Tap", ((LocalAutoComplete) widget(form, "part")).getText().toString());
        // Typing over the category clears the dependent sub_category.
        category.setText("Elec");
        idle();
        assertEquals("", sub.getText().toString());
        pick(category, 0);
        assertEquals("Wiring", sub.getText().toString());

        CustomAutoCompleteTextView customer = widget(form, "customer");
        customer.setText("z");
        search(customer, "zen");
        assertEquals(java.util.List.of("Zenith Labs"), entries(customer));
        pick(customer, 0);
        ContactsCompletionView assignees = widget(form, "assignees");
        assignees.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        waitUntil(() -> assignees.getAdapter() != null);
        // Opening the assignees field sends exactly one staff search.
        assertEquals(1, server.hits("/v17/business/1001/lists/staff/search"));
        search(assignees, "as");
        assertEquals(java.util.List.of("Asha Rao", "Arun Das"), entries(assignees));
        // addObject adds the first suggestion as a chosen token, stored as a map of id to id.
        assignees.addObject((me.twig.twigme.models.SearchSuggestionModel) assignees.getAdapter().getItem(0));

        LocalAutoComplete visit = widget(form, "visit_type");
        pick(visit, 0);
        // Choosing a visit type adds a fault widget; another choice removes it and adds product
        // instead.
        waitUntil(() -> widget(form, "fault") != null);
        visit.setText("Ins");
        idle();
        pick(visit, 0);
        waitUntil(() -> widget(form, "product") != null && widget(form, "fault") == null);
        ((EditText) widget(form, "product")).setText("Heater");

        sub.setText("Foo");
        click(form, R.id.btnSave);
        // Text that is not one of the list's entries fails validation.
        assertTrue(toast(), toast().contains("Please select a valid value for Sub category"));
        sub.setText("Lig");
        idle();
        pick(sub, 0);
        click(form, R.id.btnSave);
        // Form 102 shows the server's reply in a CustomModalDialog and stays open.
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof CustomModalDialog);
        java.util.ArrayList<View> popup = new java.util.ArrayList<>();
        ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewsWithText(popup, "Your request s2 is recorded.", View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, popup.size());
        assertFalse(form.isFinishing());
        assertEquals("lighting", storedValue("s2", "sub_category"));
        assertEquals("bulb", storedValue("s2", "part"));
        // The customer field stores the chosen customer's submission id, s1.
        assertEquals("s1", storedValue("s2", "customer"));
        assertEquals("{\"st1\":\"st1\"}", storedValue("s2", "assignees"));
    }

    @Test
    public void showHideRulesFollowTheChoice() throws Exception {
        InteractionActivity form = openForm("102");
        View reason = widget(form, "reason");
        // reason is hidden until urgency's second choice is checked, and hides again on the first.
        assertEquals(View.GONE, reason.getVisibility());
        assertEquals(View.VISIBLE, ((View) widget(form, "urgency")).getVisibility());
        RadioGroup urgency = widget(form, "urgency");
        urgency.check(urgency.getChildAt(1).getId());
        assertEquals(View.VISIBLE, reason.getVisibility());
        urgency.check(urgency.getChildAt(0).getId());
        assertEquals(View.GONE, reason.getVisibility());
    }

    @Test
    public void validationRulesStopWrongValues() throws Exception {
        InteractionActivity form = openForm("101");
        fillInspection(form);
        EditText siteName = widget(form, "site_name");
        EditText email = widget(form, "email");
        EditText visitors = widget(form, "visitors");
        RatingBar rating = widget(form, "rating");
        CheckBox safety = widget(form, "safety_ok");
        LocalAutoComplete siteType = widget(form, "site_type");
        // Each rule holds a step that breaks one field, the message expected, and a step that
        // restores validity; the fourth breaks nothing, checking that the restored "0" still fails
        // the 1 to 50 range.
        Object[][] rules = {
                {(Runnable) () -> siteName.setText(" "), "Enter the site name", (Runnable) () -> siteName.setText("North depot")},
                {(Runnable) () -> email.setText("nobody"), "Enter a valid email address", (Runnable) () -> email.setText("")},
                {(Runnable) () -> visitors.setText("60"), "Visitors must be 1 to 50", (Runnable) () -> visitors.setText("0")},
                {(Runnable) () -> { }, "Visitors must be 1 to 50", (Runnable) () -> visitors.setText("50")},
                {(Runnable) () -> rating.setRating(0), "Rate the site", (Runnable) () -> rating.setRating(3)},
                {(Runnable) () -> safety.setChecked(false), "Confirm the safety checks", (Runnable) () -> safety.setChecked(true)},
                {(Runnable) () -> siteType.setText(""), "Choose the site type", (Runnable) () -> pick(siteType, 2)},
        };
        for (Object[] rule : rules) {
            ((Runnable) rule[0]).run();
            idle();
            // isInputValid must already report the broken field before the save click shows its
            // message.
            assertFalse(form.isInputValid());
            click(form, R.id.btnSave);
            assertTrue(rule[1] + " in " + toast(), toast().contains((String) rule[1]));
            ((Runnable) rule[2]).run();
            idle();
        }
        assertTrue(form.isInputValid());
        click(form, R.id.btnSave);
        result(form);
        // After all rules the restored values 50 and site type entry 2 are what the server stores.
        assertEquals("50", storedValue("s1", "visitors"));
        assertEquals("shop", storedValue("s1", "site_type"));
    }

    @Test
    public void searchesWidgetsSelectsAllAndTotalsTable() throws Exception {
        InteractionActivity form = openForm("101");
        EditText find = widget(form, "find");
        // Typing into find hides widgets that do not match and shows those that do; clearing it
        // shows them all.
        find.setText("when");
        assertEquals(View.VISIBLE, ((View) widget(form, "visit_date")).getVisibility());
        assertEquals(View.GONE, ((View) widget(form, "rating")).getVisibility());
        find.setText("");
        assertEquals(View.VISIBLE, ((View) widget(form, "rating")).getVisibility());

        ((CheckBox) widget(form, "all_checks")).setChecked(true);
        // Checking all_checks checks every check in its group.
        assertTrue(((CheckBox) widget(form, "check_fire")).isChecked() && ((CheckBox) widget(form, "check_power")).isChecked());

        ((EditText) widget(form, "parts_budget")).setText("100");
        ((EditText) widget(form, "parts_spent")).setText("40");
        ((EditText) widget(form, "labour_budget")).setText("20.5");
        // The totals appear as text: 60 is 100 − 40, 120.5 is 100 + 20.5, 40 is the spent total
        // and 80.5 is 120.5 − 40.
        assertTrue(texts(form).toString(), texts(form).containsAll(java.util.List.of("60", "120.5", "40", "80.5")));
    }
}

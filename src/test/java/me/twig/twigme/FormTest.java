package me.twig.twigme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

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
import android.widget.Spinner;
import android.widget.TextView;

import com.github.aakira.expandablelayout.ExpandableLinearLayout;
import com.google.gson.Gson;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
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

    private static String token;

    /** Signs the demo user in, as the sign-in screen does. */
    static void signIn() throws Exception {
        JSONObject login = new JSONObject(http("POST", "/v17/user/login", "{\"username\":\"demo@example.com\",\"password\":\"demo1234\"}")).getJSONObject("data");
        token = login.getString("loginToken");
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
        if (token == null || StoredData.get(app(), StoredData.ULOGINTOKEN) == null) {
            signIn();
        }
        String reply = http("GET", "/v17/business/1001/forms/" + formId + "/interaction", null);
        String actionJson = new JSONObject(reply).getJSONObject("data").getJSONArray("ondemand_action").getJSONObject(0).toString();
        InputWidgetDataSource action = new Gson().fromJson(actionJson, InputWidgetDataSource.class);
        Intent intent = new Intent(app(), InteractionActivity.class)
                .putExtra("INPUT_WIDGETS", Utils.gzip(actionJson))
                .putExtra("saveOffline", action.isOfflineMode())
                .putExtra("CONTEXT_DATA_Usertagid", StoredData.get(app(), StoredData.UID))
                .putExtra("cardID", 7)
                .putExtra(InteractionActivity.OPEN_ACTION_URL, action.getOpenActionUrl())
                .putExtra(InteractionActivity.OPEN_ACTION_METHOD, action.getOpenActionMethod())
                .putExtra(InteractionActivity.OPEN_ACTION_JSONDATA, action.getOpenActionJsondata());
        if (action.getApiContext() != null) {
            intent.putExtra("apiContext", action.getApiContext());
        }
        return launch(InteractionActivity.class, intent);
    }

    /** A request to the server as the signed-in user; the reply's text, error or not. */
    static String http(String method, String path, String body) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(Constants.URL_HOST + path).openConnection();
        connection.setRequestMethod(method);
        if (token != null) {
            connection.setRequestProperty("Authorization", "Bearer " + token);
        }
        if (body != null) {
            connection.setDoOutput(true);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
        }
        InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
        return new String(in.readAllBytes(), StandardCharsets.UTF_8);
    }

    /** What the server keeps of a submission: its form, filled with the submitted values. */
    static JSONArray stored(String submissionId) throws Exception {
        return new JSONObject(http("GET", "/v17/business/1001/submissions/" + submissionId + "/edit", null))
                .getJSONObject("data").getJSONArray("ondemand_action").getJSONObject(0).getJSONArray("inputs");
    }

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
        return (T) form.getViewFromProperty("id", id, false);
    }

    /** Taps an entry of a list field's drop-down. */
    static void pick(AutoCompleteTextView field, int position) {
        ListView list = new ListView(field.getContext());
        list.setAdapter((ListAdapter) field.getAdapter());
        field.getOnItemClickListener().onItemClick(list, null, position, position);
        idle();
    }

    static View byText(InteractionActivity form, String text) {
        java.util.ArrayList<View> found = new java.util.ArrayList<>();
        form.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        return found.get(0);
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void answer(int button) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        idle();
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast().toString();
    }

    static void fillInspection(InteractionActivity form) {
        ((EditText) widget(form, "site_name")).setText("North depot");
        pick(widget(form, "site_type"), 1);
        ((RatingBar) widget(form, "rating")).setRating(4);
        ((CheckBox) widget(form, "safety_ok")).setChecked(true);
    }

    static String result(InteractionActivity form) {
        waitUntil(form::isFinishing);
        return shadowOf(form).getResultIntent().getStringExtra("result");
    }

    @Test
    public void opensFormWithEveryWidgetType() throws Exception {
        InteractionActivity form = openForm("101");
        assertTrue(texts(form).containsAll(java.util.List.of("Site inspection", "Submit inspection", "Cancel", "Evening", "All fine", "More details   ▼")));
        assertTrue(widget(form, "site_type") instanceof LocalAutoComplete);
        assertTrue(widget(form, "visit_date") instanceof DatePickerCustom);
        assertTrue(widget(form, "visit_time") instanceof TimePickerCustom);
        assertTrue(widget(form, "next_visit") instanceof DateTimePicker);
        assertEquals("50", ((CustomProgressSlider) widget(form, "progress")).getValue());
        assertTrue(widget(form, "summary") instanceof RTEditText);
        assertEquals("Good", ((TextView) form.findViewById(((RadioGroup) widget(form, "condition")).getCheckedRadioButtonId())).getText());
        assertTrue(((CheckBox) ((MultiChoiceListLayout) widget(form, "issues")).getChildAt(0)).isChecked());
        assertEquals("Evening", ((Spinner) widget(form, "shift")).getSelectedItem());
        EditText inspector = widget(form, "inspector");
        assertEquals("Demo User", inspector.getText().toString());
        assertFalse(inspector.isEnabled());
        assertEquals(View.GONE, ((View) widget(form, "site_code")).getVisibility());
        ExpandableLinearLayout panel = (ExpandableLinearLayout) ((View) widget(form, "notes")).getParent().getParent();
        assertEquals(View.GONE, panel.getVisibility());
        byText(form, "More details   ▼").performClick();
        assertEquals(View.VISIBLE, panel.getVisibility());
        assertTrue(texts(form).contains("More details   ▲"));
    }

    @Test
    public void checksAndSubmitsForm() throws Exception {
        InteractionActivity form = openForm("101");
        click(form, R.id.btnSave);
        assertTrue(toast(), toast().contains("Enter the site name") && toast().contains("Rate the site"));
        fillInspection(form);
        click(form, R.id.btnSave);
        assertEquals("Submission s1 received", new JSONObject(result(form)).getString("message"));
        assertEquals("North depot", storedValue("s1", "site_name"));
        assertEquals("warehouse", storedValue("s1", "site_type"));
        assertEquals("N-1", storedValue("s1", "site_code"));
    }
}

// Stand-in for the app's backend: the forms of a business (the actions that cards open, as the
// app's InputWidgetDataSource JSON) and what users submit through them, kept in the Store. Not
// the real server.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.Locale;

import server.StubServer.ApiError;
import server.StubServer.Request;
import server.Store.Business;
import server.Store.Session;
import server.Store.User;

import static server.StubServer.GSON;
import static server.StubServer.ok;

/**
 * A form in data.json is {"id", "action": the action JSON, and optionally "reply": "modal" (the
 * submit answers with a popup), "fetch_after_submit" (the reply names the next screen), "list"
 * (its submissions join a search list: {"id", "title", "subtitle"} name the list and the fields),
 * "on_click": {widget id: {chosen value: [widgets]}}}. A property value written as JSON is sent
 * as its text, and URLs starting with /v17/ get this server's base, as the app needs them. A
 * submission is kept in the Store's shape, its fields named by their inputs' labels.
 */
final class Forms {

    private final Store store;

    Forms(Store store) {
        this.store = store;
    }

    /** GET the form: a page with the form's card, whose action is also the on-demand action of a screen. */
    JsonObject interaction(Request r) {
        sessionUser(r);
        Business b = business(r);
        JsonObject action = action(r, b, form(b, r.param("formId")), null);
        JsonObject card = new JsonObject();
        card.addProperty("cardType", "formcard");
        card.addProperty("title", text(action, "title"));
        return page(card, action);
    }

    /** GET a stored submission: its card, with its form filled with what was submitted as the action. */
    JsonObject edit(Request r) {
        sessionUser(r);
        Business b = business(r);
        JsonObject submission = submission(r.param("submissionId"));
        JsonObject action = action(r, b, form(b, submission.get("form_id").getAsString()), submission);
        return page(Api.submissionCard(submission, r.base()), action);
    }

    /** POST a form's values; "draft=1" keeps them as the user's draft, unchecked. */
    JsonObject submit(Request r) {
        User u = sessionUser(r);
        Business b = business(r);
        JsonObject form = form(b, r.param("formId"));
        boolean draft = "1".equals(r.query("draft"));
        if (!draft) {
            for (JsonElement input : form.getAsJsonObject("action").getAsJsonArray("inputs")) {
                String id = property(input.getAsJsonObject(), "id");
                if (id != null && "true".equals(property(input.getAsJsonObject(), "required")) && blank(r.body.get(id))) {
                    String label = property(input.getAsJsonObject(), "label");
                    throw new ApiError(400, 400, (label != null ? label : id) + " is required");
                }
            }
        }
        JsonObject submission = null;
        for (JsonObject s : store.submissions) {
            if (s.get("draft").getAsBoolean() && s.get("form_id").getAsString().equals(form.get("id").getAsString())
                    && s.get("user").getAsString().equals(u.username)) {
                submission = s;
            }
        }
        if (submission == null) {
            submission = new JsonObject();
            submission.addProperty("id", "s" + ++store.submitted);
            submission.addProperty("form_id", form.get("id").getAsString());
            submission.addProperty("user", u.username);
            submission.addProperty("title", text(form.getAsJsonObject("action"), "title"));
            store.submissions.add(submission);
        }
        submission.addProperty("draft", draft);
        JsonObject fields = new JsonObject();
        for (String id : r.body.keySet()) {
            JsonElement value = r.body.get(id);
            fields.add(fieldName(form, id), value.isJsonPrimitive() || value.isJsonNull() ? value : new JsonPrimitive(value.toString()));
        }
        submission.add("fields", fields);
        String id = submission.get("id").getAsString();

        JsonObject reply = ok(draft ? "Draft " + id + " saved" : "Submission " + id + " received");
        reply.addProperty("refresh", true);
        reply.addProperty("cardid", id);
        JsonObject data = new JsonObject();
        data.addProperty("formSubmissionID", id);
        if (!draft && "modal".equals(text(form, "reply"))) {
            data.addProperty("modalPopup", "<b>Thank you!</b><br>Your request " + id + " is recorded.");
        }
        if (!draft && form.has("fetch_after_submit")) {
            reply.addProperty("url", r.base() + "/v17/business/" + b.legacyId + "/submissions/" + id + "/edit");
            reply.addProperty("method", "GET");
        }
        reply.add("data", data);
        return reply;
    }

    /** GET ?searchQuery=…[&sendAll]: the entries of a search list whose title or subtitle hold the query. */
    JsonObject search(Request r) {
        sessionUser(r);
        Business b = business(r);
        String listId = r.param("listId");
        String query = r.query("searchQuery") == null ? "" : r.query("searchQuery").toLowerCase(Locale.ROOT).trim();
        JsonArray entries = b.searchLists.has(listId) ? b.searchLists.getAsJsonArray(listId).deepCopy() : new JsonArray();
        for (JsonObject s : store.submissions) {
            JsonObject form = b.forms.get(s.get("form_id").getAsString());
            JsonObject list = form == null || !form.has("list") ? null : form.getAsJsonObject("list");
            if (list != null && !s.get("draft").getAsBoolean() && listId.equals(text(list, "id"))) {
                JsonObject fields = s.getAsJsonObject("fields");
                JsonObject entry = new JsonObject();
                entry.addProperty("title", text(fields, text(list, "title")));
                entry.addProperty("subtitle", text(fields, text(list, "subtitle")));
                entry.addProperty("select", s.get("id").getAsString());
                entries.add(entry);
            }
        }
        JsonArray elements = new JsonArray();
        for (JsonElement e : entries) {
            JsonObject entry = e.getAsJsonObject();
            String title = text(entry, "title") == null ? "" : text(entry, "title");
            String subtitle = text(entry, "subtitle") == null ? "" : text(entry, "subtitle");
            if ((query.isEmpty() && r.query("sendAll") != null) || (!query.isEmpty()
                    && (title + "\n" + subtitle).toLowerCase(Locale.ROOT).contains(query))) {
                JsonObject element = new JsonObject();
                element.addProperty("title", title);
                element.addProperty("subtitle", subtitle);
                element.addProperty("imgurl", "");
                element.addProperty("select", text(entry, "select"));
                elements.add(element);
            }
        }
        JsonObject data = new JsonObject();
        data.add("elements", elements);
        return ok(data);
    }

    /** POST the form's values when a widget with an on-click URL changes: the widgets its new value brings. */
    JsonObject onClick(Request r) {
        sessionUser(r);
        Business b = business(r);
        JsonObject form = form(b, r.param("formId"));
        String widgetId = r.param("widgetId");
        JsonObject byValue = form.has("on_click") && form.getAsJsonObject("on_click").has(widgetId)
                ? form.getAsJsonObject("on_click").getAsJsonObject(widgetId) : new JsonObject();
        String chosen = r.field(widgetId);
        JsonArray inputs = chosen != null && byValue.has(chosen) ? byValue.getAsJsonArray(chosen).deepCopy() : new JsonArray();
        for (JsonElement input : inputs) {
            JsonObject parent = new JsonObject();
            parent.addProperty("name", "onClickParentId");
            parent.addProperty("value", widgetId);
            input.getAsJsonObject().getAsJsonArray("properties").add(parent);
        }
        JsonObject reply = ok();
        reply.add("inputs", prepare(r, inputs));
        return reply;
    }

    /**
     * POST {username, current_password, new_password, confirm_password}, the passwords as the
     * form sends them (SHA-512 hex), without a session. The user's sessions end.
     */
    JsonObject resetPassword(Request r) {
        User u = store.user(r.required("username"));
        if (u == null) {
            throw new ApiError(2, "User does not exist");
        }
        if (!r.required("current_password").equalsIgnoreCase(u.passwordSha512)) {
            throw new ApiError(8, "Invalid password");
        }
        String password = r.required("new_password");
        if (!password.equalsIgnoreCase(r.required("confirm_password"))) {
            throw new ApiError(400, 400, "The new passwords do not match");
        }
        u.passwordSha512 = password.toLowerCase(Locale.ROOT);
        u.passwordHash = null;
        store.sessions.values().removeIf(s -> Store.key(s.username).equals(Store.key(u.username)));
        return ok("Your password is changed. Please sign in again.");
    }

    // ---- helpers ----

    private User sessionUser(Request r) {
        Session session = r.bearerToken() == null ? null : store.sessions.get(r.bearerToken());
        if (session == null) {
            throw new ApiError(3, "Invalid login token");
        }
        return store.user(session.username);
    }

    private Business business(Request r) {
        Business b = store.business(r.param("businessId"));
        if (b == null) {
            throw new ApiError(404, 404, "Unknown business");
        }
        return b;
    }

    private static JsonObject form(Business b, String formId) {
        JsonObject form = b.forms.get(formId);
        if (form == null) {
            throw new ApiError(404, 404, "Unknown form " + formId);
        }
        return form;
    }

    private JsonObject submission(String id) {
        for (JsonObject s : store.submissions) {
            if (s.get("id").getAsString().equals(id)) {
                return s;
            }
        }
        throw new ApiError(404, 404, "Unknown submission " + id);
    }

    /** The name a submitted value is kept under: the label of the form's input with that id, else the id. */
    private static String fieldName(JsonObject form, String id) {
        for (JsonElement input : form.getAsJsonObject("action").getAsJsonArray("inputs")) {
            if (id.equals(property(input.getAsJsonObject(), "id"))) {
                return fieldName(input.getAsJsonObject());
            }
        }
        return id;
    }

    private static String fieldName(JsonObject input) {
        String label = property(input, "label");
        return label != null ? label : property(input, "id");
    }

    /**
     * The form's action as the app reads it: its own URLs filled in, and with a submission each
     * input's default set to the submitted value.
     */
    private JsonObject action(Request r, Business b, JsonObject form, JsonObject submission) {
        JsonObject action = form.getAsJsonObject("action").deepCopy();
        String formUrl = "/v17/business/" + b.legacyId + "/forms/" + form.get("id").getAsString();
        if (!action.has("actionUrl")) {
            action.addProperty("actionUrl", formUrl + "/submissions");
        }
        action.addProperty("openActionUrl", formUrl + "/interaction");
        action.addProperty("openActionMethod", "GET");
        if (submission != null) {
            action.addProperty("title", "Edit " + submission.get("id").getAsString());
            JsonObject fields = submission.getAsJsonObject("fields");
            for (JsonElement input : action.getAsJsonArray("inputs")) {
                String name = property(input.getAsJsonObject(), "id") == null ? null : fieldName(input.getAsJsonObject());
                if (name != null && fields.has(name) && !fields.get(name).isJsonNull()) {
                    setProperty(input.getAsJsonObject(), "default", fields.get(name).getAsString());
                }
            }
        }
        JsonArray wrapper = new JsonArray();
        wrapper.add(action);
        return prepare(r, wrapper).get(0).getAsJsonObject();
    }

    /** Property values written as JSON become their text; /v17/ URLs get this server's base. */
    private static JsonArray prepare(Request r, JsonArray json) {
        textValues(json);
        return GSON.fromJson(GSON.toJson(json).replace("\"/v17/", "\"" + r.base() + "/v17/"), JsonArray.class);
    }

    private static void textValues(JsonElement json) {
        if (json.isJsonArray()) {
            json.getAsJsonArray().forEach(Forms::textValues);
        } else if (json.isJsonObject()) {
            JsonObject o = json.getAsJsonObject();
            for (String key : o.keySet()) {
                textValues(o.get(key));
            }
            JsonElement value = o.get("value");
            if (value != null && (value.isJsonObject() || value.isJsonArray())) {
                o.addProperty("value", GSON.toJson(value));
            }
        }
    }

    /** A page of the one card, whose action opens the form; the action is also the page's on-demand action. */
    private static JsonObject page(JsonObject card, JsonObject action) {
        JsonArray actions = new JsonArray();
        actions.add(action);
        card.add("actions", actions);
        JsonArray cards = new JsonArray();
        cards.add(card);
        JsonObject data = new JsonObject();
        data.add("elements", cards);
        data.add("ondemand_action", actions.deepCopy());
        JsonObject reply = ok(data);
        reply.addProperty("title", text(card, "title"));
        return reply;
    }

    private static String property(JsonObject input, String name) {
        for (JsonElement p : input.getAsJsonArray("properties")) {
            if (name.equalsIgnoreCase(text(p.getAsJsonObject(), "name"))) {
                JsonElement value = p.getAsJsonObject().get("value");
                return value == null || value.isJsonNull() ? null : value.isJsonPrimitive() ? value.getAsString() : value.toString();
            }
        }
        return null;
    }

    private static void setProperty(JsonObject input, String name, String value) {
        for (JsonElement p : input.getAsJsonArray("properties")) {
            if (name.equalsIgnoreCase(text(p.getAsJsonObject(), "name"))) {
                p.getAsJsonObject().addProperty("value", value);
                return;
            }
        }
        JsonObject p = new JsonObject();
        p.addProperty("name", name);
        p.addProperty("value", value);
        input.getAsJsonArray("properties").add(p);
    }

    private static String text(JsonObject o, String name) {
        JsonElement e = name == null ? null : o.get(name);
        return e == null || e.isJsonNull() ? null : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    private static boolean blank(JsonElement value) {
        return value == null || value.isJsonNull() || (value.isJsonPrimitive() && value.getAsString().trim().isEmpty())
                || (value.isJsonArray() && value.getAsJsonArray().isEmpty());
    }
}

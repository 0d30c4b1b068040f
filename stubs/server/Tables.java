// Stand-in for the app's backend: the rows of a form's nested tables and the search of one form's
// submissions from another form's search field, both computed from the Store. Not the real server.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import server.StubServer.ApiError;
import server.StubServer.Request;
import server.Store.Business;

import static server.StubServer.ok;

/**
 * A form in data.json may hold "nested": {widget id: {"header_row": [widgets], "rows": [{"id",
 * "values"}]}}. The rows a table shows are its seed rows changed by the form's submissions, in
 * order: each submitted row ({"OperationType": ADD, UPDATE or DELETE, "FormSubmissionID",
 * "RequestBody"}) adds, changes or removes one.
 */
final class Tables {

    private final Store store;

    Tables(Store store) {
        this.store = store;
    }

    /** GET a nested table's header and its rows, each row its header's widgets with the row's values. */
    JsonObject rows(Request r) {
        session(r);
        JsonObject form = form(r);
        String widgetId = r.param("widgetId");
        JsonObject nested = form.has("nested") ? form.getAsJsonObject("nested").getAsJsonObject(widgetId) : null;
        if (nested == null) {
            throw new ApiError(404, 404, "Unknown table " + widgetId);
        }
        List<JsonObject> rows = new ArrayList<>();
        for (JsonElement seed : nested.getAsJsonArray("rows")) {
            rows.add(seed.getAsJsonObject().deepCopy());
        }
        for (JsonObject s : submissions(form)) {
            JsonElement submitted = s.getAsJsonObject("values").get(widgetId);
            if (submitted == null || !submitted.isJsonArray()) {
                continue;
            }
            int n = 0;
            for (JsonElement e : submitted.getAsJsonArray()) {
                JsonObject op = e.getAsJsonObject();
                String type = text(op, "OperationType");
                JsonObject row = find(rows, text(op, "FormSubmissionID"));
                if ("ADD".equals(type)) {
                    row = new JsonObject();
                    row.addProperty("id", s.get("id").getAsString() + "-" + (++n));
                    row.addProperty("parent", s.get("id").getAsString());
                    rows.add(row);
                } else if ("DELETE".equals(type)) {
                    rows.remove(row);
                    continue;
                }
                if (row != null) {
                    row.add("values", op.getAsJsonObject("RequestBody").deepCopy());
                }
            }
        }
        JsonArray dataRows = new JsonArray();
        for (JsonObject row : rows) {
            JsonArray widgets = nested.getAsJsonArray("header_row").deepCopy();
            for (JsonElement widget : widgets) {
                JsonArray properties = widget.getAsJsonObject().getAsJsonArray("properties");
                String id = null;
                for (JsonElement p : properties) {
                    if ("id".equals(text(p.getAsJsonObject(), "name"))) {
                        id = text(p.getAsJsonObject(), "value");
                    }
                }
                JsonObject value = new JsonObject();
                value.addProperty("name", "default");
                value.addProperty("value", text(row.getAsJsonObject("values"), id));
                properties.add(value);
            }
            JsonObject nestedSubmission = new JsonObject();
            nestedSubmission.add("rowWidgets", widgets);
            JsonObject dataRow = new JsonObject();
            dataRow.addProperty("FormSubmissionID", text(row, "id"));
            dataRow.addProperty("OperationType", "UPDATE");
            dataRow.addProperty("ParentFormSubmissionID", text(row, "parent"));
            dataRow.add("NestedSubmission", nestedSubmission);
            dataRows.add(dataRow);
        }
        JsonObject data = new JsonObject();
        data.add("header_row", nested.getAsJsonArray("header_row").deepCopy());
        data.add("data_rows", dataRows);
        return ok(data);
    }

    /**
     * POST {searchQuery, ViewLabel, SelectLabel, SearchLabel}: the form's submissions whose field
     * labelled SearchLabel holds the query (all of them for no query), each as its ViewLabel field
     * to show and its SelectLabel field to keep.
     */
    JsonObject formSearch(Request r) {
        session(r);
        JsonObject form = form(r);
        String query = r.field("searchQuery") == null ? "" : r.field("searchQuery").toLowerCase(Locale.ROOT);
        String searchId = idOf(form, r.field("SearchLabel"));
        String viewId = idOf(form, r.field("ViewLabel"));
        String selectId = idOf(form, r.field("SelectLabel"));
        JsonArray elements = new JsonArray();
        for (JsonObject s : submissions(form)) {
            JsonObject values = s.getAsJsonObject("values");
            String searched = text(values, searchId);
            if (searched != null && searched.toLowerCase(Locale.ROOT).contains(query)) {
                JsonObject element = new JsonObject();
                element.addProperty("view", text(values, viewId));
                element.addProperty("select", selectId == null ? s.get("id").getAsString() : text(values, selectId));
                elements.add(element);
            }
        }
        JsonObject data = new JsonObject();
        data.add("elements", elements);
        return ok(data);
    }

    // ---- helpers ----

    private void session(Request r) {
        if (r.bearerToken() == null || !store.sessions.containsKey(r.bearerToken())) {
            throw new ApiError(3, "Invalid login token");
        }
    }

    private JsonObject form(Request r) {
        Business b = store.business(r.param("businessId"));
        JsonObject form = b == null ? null : b.forms.get(r.param("formId"));
        if (form == null) {
            throw new ApiError(404, 404, "Unknown form " + r.param("formId"));
        }
        return form;
    }

    /** The form's sent (not draft) submissions, oldest first. */
    private List<JsonObject> submissions(JsonObject form) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject s : store.submissions) {
            if (s.has("form") && s.get("form").getAsString().equals(form.get("id").getAsString()) && !s.get("draft").getAsBoolean()) {
                found.add(s);
            }
        }
        return found;
    }

    private static JsonObject find(List<JsonObject> rows, String id) {
        for (JsonObject row : rows) {
            if (row.get("id").getAsString().equals(id)) {
                return row;
            }
        }
        return null;
    }

    /** The id of the form's input with this label. */
    private static String idOf(JsonObject form, String label) {
        for (JsonElement input : form.getAsJsonObject("action").getAsJsonArray("inputs")) {
            String id = null;
            String inputLabel = null;
            for (JsonElement p : input.getAsJsonObject().getAsJsonArray("properties")) {
                String name = text(p.getAsJsonObject(), "name");
                if ("id".equals(name)) {
                    id = text(p.getAsJsonObject(), "value");
                } else if ("label".equals(name)) {
                    inputLabel = text(p.getAsJsonObject(), "value");
                }
            }
            if (label != null && label.equals(inputLabel)) {
                return id;
            }
        }
        return null;
    }

    private static String text(JsonObject o, String name) {
        JsonElement e = name == null ? null : o.get(name);
        return e == null || e.isJsonNull() ? null : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }
}

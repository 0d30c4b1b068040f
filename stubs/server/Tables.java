// Stand-in for the app's backend: forms with nested tables (their rows computed from the forms'
// submissions) and the search of a workflow form's submissions from another form's search field.
// Not the real server.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import server.StubServer.ApiError;
import server.StubServer.Request;
import server.Store.Business;

import static server.StubServer.ok;

/**
 * A form in data.json may hold "nested": {widget id: {"header_row": [widgets], "rows": [{"id",
 * "values"}]}}; its values are submitted as any form's (Forms.submit). The rows a table shows
 * are its seed rows changed by the form's submissions, in order: each row sent ({"OperationType":
 * ADD, UPDATE or DELETE, "FormSubmissionID", "RequestBody"}) adds, changes or removes one.
 */
final class Tables {

    private final Store store;

    Tables(Store store) {
        this.store = store;
    }

    /** GET a nested table's header and its rows, each row its header's widgets with the row's values. */
    JsonObject rows(Request r) {
        session(r);
        JsonObject nested = nested(r);
        JsonArray dataRows = new JsonArray();
        for (JsonObject row : current(form(r), r.param("widgetId"), nested)) {
            JsonArray widgets = nested.getAsJsonArray("header_row").deepCopy();
            for (JsonElement widget : widgets) {
                JsonArray properties = widget.getAsJsonObject().getAsJsonArray("properties");
                JsonObject value = new JsonObject();
                value.addProperty("name", "default");
                value.addProperty("value", text(row.getAsJsonObject("values"), property(widget, "id")));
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

    /** GET a page with the form's card, which shows the nested table through cardRows(). */
    JsonObject page(Request r) {
        session(r);
        nested(r);
        JsonObject form = form(r);
        String label = label(form, r.param("widgetId"));
        JsonObject api = new JsonObject();
        api.addProperty("url", r.base() + "/v17/business/" + r.param("businessId") + "/forms/" + r.param("formId") + "/nested/" + r.param("widgetId") + "/card");
        api.addProperty("method", "GET");
        JsonObject table = new JsonObject();
        table.addProperty("elementType", "NESTED_FORM");
        table.addProperty("fieldLabel", label);
        table.addProperty("value", api.toString());
        JsonObject card = new JsonObject();
        card.addProperty("cardId", Integer.parseInt(form.get("id").getAsString()));
        card.addProperty("cardType", "formcard");
        card.addProperty("title", text(form.getAsJsonObject("action"), "title"));
        card.addProperty("content", "{\"elements\":[{\"elements\":[" + table + "]}]}");
        JsonArray cards = new JsonArray();
        cards.add(card);
        JsonObject data = new JsonObject();
        data.add("elements", cards);
        JsonObject reply = ok(data);
        reply.addProperty("title", label);
        return reply;
    }

    /** GET a nested table as a form card shows it: its column labels and each row's fields. */
    JsonObject cardRows(Request r) {
        session(r);
        JsonObject nested = nested(r);
        JsonArray header = new JsonArray();
        for (JsonElement widget : nested.getAsJsonArray("header_row")) {
            JsonObject column = new JsonObject();
            column.addProperty("fieldLabel", property(widget, "label"));
            header.add(column);
        }
        JsonArray dataRows = new JsonArray();
        for (JsonObject row : current(form(r), r.param("widgetId"), nested)) {
            JsonArray fields = new JsonArray();
            for (JsonElement widget : nested.getAsJsonArray("header_row")) {
                JsonObject field = new JsonObject();
                field.addProperty("fieldLabel", property(widget, "label"));
                field.addProperty("value", text(row.getAsJsonObject("values"), property(widget, "id")));
                fields.add(field);
            }
            JsonObject section = new JsonObject();
            section.add("elements", fields);
            JsonArray sections = new JsonArray();
            sections.add(section);
            JsonObject nestedSubmission = new JsonObject();
            nestedSubmission.add("elements", sections);
            JsonObject dataRow = new JsonObject();
            dataRow.add("NestedSubmission", nestedSubmission);
            dataRows.add(dataRow);
        }
        JsonObject data = new JsonObject();
        data.add("header_row", header);
        data.add("data_rows", dataRows);
        return ok(data);
    }

    /** The table's rows now: its seed rows changed by the form's submissions. */
    private List<JsonObject> current(JsonObject form, String widgetId, JsonObject nested) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonElement seed : nested.getAsJsonArray("rows")) {
            rows.add(seed.getAsJsonObject().deepCopy());
        }
        String label = label(form, widgetId);
        for (JsonObject s : store.submissions) {
            String value = form.get("id").getAsString().equals(text(s, "form_id")) && !s.get("draft").getAsBoolean()
                    ? text(s.getAsJsonObject("fields"), label != null ? label : widgetId) : null;
            JsonElement submitted = value == null ? null : JsonParser.parseString(value);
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
        return rows;
    }

    /**
     * POST {searchQuery, ViewLabel, SelectLabel, SearchLabel}: the workflow form's submissions
     * whose field SearchLabel holds the query (all of them for no query), each as its ViewLabel
     * field to show and its SelectLabel field to keep.
     */
    JsonObject formSearch(Request r) {
        session(r);
        String query = r.field("searchQuery") == null ? "" : r.field("searchQuery").toLowerCase(Locale.ROOT);
        JsonArray elements = new JsonArray();
        for (JsonObject s : store.submissions) {
            JsonObject fields = r.param("formId").equals(text(s, "form_id")) ? s.getAsJsonObject("fields") : null;
            String searched = fields == null ? null : text(fields, r.field("SearchLabel"));
            if (searched != null && searched.toLowerCase(Locale.ROOT).contains(query)) {
                JsonObject element = new JsonObject();
                element.addProperty("view", text(fields, r.field("ViewLabel")));
                element.addProperty("select", text(fields, r.field("SelectLabel")));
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

    private JsonObject nested(Request r) {
        JsonObject form = form(r);
        JsonObject nested = form.has("nested") ? form.getAsJsonObject("nested").getAsJsonObject(r.param("widgetId")) : null;
        if (nested == null) {
            throw new ApiError(404, 404, "Unknown table " + r.param("widgetId"));
        }
        return nested;
    }

    private JsonObject form(Request r) {
        Business b = store.business(r.param("businessId"));
        JsonObject form = b == null ? null : b.forms.get(r.param("formId"));
        if (form == null) {
            throw new ApiError(404, 404, "Unknown form " + r.param("formId"));
        }
        return form;
    }

    /** The label of the form's input with this id: its submitted value is kept under it. */
    private static String label(JsonObject form, String widgetId) {
        String label = null;
        for (JsonElement input : form.getAsJsonObject("action").getAsJsonArray("inputs")) {
            if (widgetId.equals(property(input, "id"))) {
                label = property(input, "label");
            }
        }
        return label;
    }

    private static JsonObject find(List<JsonObject> rows, String id) {
        for (JsonObject row : rows) {
            if (row.get("id").getAsString().equals(id)) {
                return row;
            }
        }
        return null;
    }

    private static String property(JsonElement input, String name) {
        for (JsonElement p : input.getAsJsonObject().getAsJsonArray("properties")) {
            if (name.equals(text(p.getAsJsonObject(), "name"))) {
                return text(p.getAsJsonObject(), "value");
            }
        }
        return null;
    }

    private static String text(JsonObject o, String name) {
        JsonElement e = name == null ? null : o.get(name);
        return e == null || e.isJsonNull() ? null : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }
}

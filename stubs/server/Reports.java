// Stand-in for the app's backend: the dashboard report (its widget tiles, chart cards, table tabs
// and Gantt tab), computed from the business's workflow tasks and the stored submissions. Not the
// real server.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.TreeMap;

import server.StubServer.ApiError;
import server.StubServer.Handler;
import server.StubServer.Request;
import server.Store.Business;
import server.Store.Session;
import server.Store.User;

import static server.StubServer.ok;

/**
 * The report of data.json's business "reports": {"widgets": [tiles {"title", "type", "color",
 * "params", and "count": "tasks", "projects" or "submissions" for a computed subtitle}]}. A date
 * range comes as ?page={"startdate", "enddate"} (yyyy-MM-dd): a task counts when its dates meet
 * the range. A filter comes as ?fns_filter={"Status": status} and carries into the tabs' URLs.
 */
final class Reports {
    private static final int PAGE_TYPE_TABLES = 13;

    private final Store store;

    Reports(Store store) {
        this.store = store;
    }

    /** The dashboard report page: widgets, a chart card of task counts, table and Gantt tabs. */
    JsonObject dashboard(Request r) {
        User u = sessionUser(r);
        Business b = store.businessOf(u);
        String[] range = range(r);
        String status = status(r.query("fns_filter"));
        Map<String, Integer> counts = new TreeMap<>();
        for (JsonObject task : tasks(b, range, status)) {
            counts.merge(text(task.getAsJsonObject("cardMeta"), "status"), 1, Integer::sum);
        }
        StringBuilder content = new StringBuilder();
        for (Map.Entry<String, Integer> count : counts.entrySet()) {
            content.append(content.length() > 0 ? "<br>" : "").append(count.getKey()).append(": ").append(count.getValue());
        }
        JsonObject chart = new JsonObject();
        chart.addProperty("cardId", 901);
        chart.addProperty("cardType", "textcard");
        chart.addProperty("title", "Tasks by status");
        chart.addProperty("subTitle", range == null ? "All dates" : "From " + range[0] + " to " + range[1]);
        chart.addProperty("content", counts.isEmpty() ? "No tasks" : content.toString());
        JsonArray elements = new JsonArray();
        elements.add(chart);

        String base = r.base() + "/v17/business/" + b.legacyId + "/reports/";
        String query = status == null ? "" : "?status=" + URLEncoder.encode(status, StandardCharsets.UTF_8);
        JsonArray tabs = new JsonArray();
        tabs.add(tab("Tasks", "table", base + "tasks/table" + query));
        tabs.add(tab("Forms", "table", base + "forms/table"));
        tabs.add(tab("Timeline", "gantt", base + "tasks/timeline" + query));
        JsonObject table = new JsonObject();
        table.add("tabs", tabs);

        JsonObject data = new JsonObject();
        data.add("elements", elements);
        data.add("table", table);
        data.add("widgets", widgets(b, u));
        data.add("searchAndFilter", searchAndFilter(r, b));
        JsonObject reply = ok(data);
        reply.addProperty("title", "Reports");
        reply.addProperty("pageType", PAGE_TYPE_TABLES);
        return reply;
    }

    /** A table tab's table: "tasks" (in the range and of the status) or "forms" (submissions). */
    JsonObject table(Request r) {
        Business b = store.businessOf(sessionUser(r));
        JsonArray headers = new JsonArray();
        JsonArray rows = new JsonArray();
        if ("tasks".equals(r.param("reportId"))) {
            for (String h : new String[]{"Task", "Status", "Start", "End"}) {
                headers.add(h);
            }
            for (JsonObject task : tasks(b, range(r), r.query("status"))) {
                JsonObject meta = task.getAsJsonObject("cardMeta");
                rows.add(row(text(task, "title"), text(meta, "status"), text(meta, "startDate"), text(meta, "endDate")));
            }
        } else if ("forms".equals(r.param("reportId"))) {
            headers.add("Form");
            headers.add("Submissions");
            for (Map.Entry<String, JsonObject> form : b.forms.entrySet()) {
                rows.add(row(text(form.getValue().getAsJsonObject("action"), "title"), String.valueOf(submissions(form.getKey()))));
            }
        } else {
            throw new ApiError(404, 404, "Unknown report");
        }
        JsonObject table = new JsonObject();
        table.add("rightHeaders", headers);
        table.add("rightCellsData", rows);
        JsonObject data = new JsonObject();
        data.add("table", table);
        return ok(data);
    }

    /** The Gantt tab: the tasks in the range and of the status, as cards with their dates. */
    JsonObject timeline(Request r) {
        Business b = store.businessOf(sessionUser(r));
        JsonArray cards = new JsonArray();
        for (JsonObject task : tasks(b, range(r), r.query("status"))) {
            cards.add(task);
        }
        JsonObject data = new JsonObject();
        data.add("elements", cards);
        return ok(data);
    }

    /** The handler, run for the user's own business: for the app's URLs with an empty business. */
    Handler ownBusiness(Handler handler) {
        return r -> {
            r.params.put("businessId", store.businessOf(sessionUser(r)).legacyId);
            return handler.handle(r);
        };
    }

    private JsonObject widgets(Business b, User u) {
        JsonArray tiles = new JsonArray();
        for (JsonElement e : b.reports.getAsJsonArray("widgets")) {
            JsonObject tile = e.getAsJsonObject().deepCopy();
            String count = text(tile, "count");
            if (count.equals("tasks")) {
                tile.addProperty("subtitle", b.tasks.size() + " tasks");
            } else if (count.equals("projects")) {
                tile.addProperty("subtitle", b.projects.size() + " projects");
            } else if (count.equals("submissions")) {
                tile.addProperty("subtitle", submissions(tile.getAsJsonObject("params").get("formId").getAsString()) + " submissions");
            }
            tiles.add(tile);
        }
        JsonObject widgets = new JsonObject();
        widgets.addProperty("showOnlyWidgets", false);
        widgets.add("widgets", tiles);
        return widgets;
    }

    /** Search over the report, filtered by a task status of the business's tasks. */
    private static JsonObject searchAndFilter(Request r, Business b) {
        JsonObject search = new JsonObject();
        search.addProperty("url", r.base() + "/v17/business/" + b.legacyId + "/dashboard/widgets");
        search.addProperty("method", "GET");
        JsonArray elements = new JsonArray();
        java.util.Set<String> statuses = new java.util.TreeSet<>();
        for (JsonElement task : b.tasks) {
            statuses.add(text(task.getAsJsonObject().getAsJsonObject("cardMeta"), "status"));
        }
        for (String status : statuses) {
            JsonObject element = new JsonObject();
            element.addProperty("type", "CheckBox");
            element.addProperty("label", "Status");
            element.addProperty("value", status);
            elements.add(element);
        }
        JsonObject filter = new JsonObject();
        filter.addProperty("label", "Status");
        filter.add("elements", elements);
        JsonArray filters = new JsonArray();
        filters.add(filter);
        JsonObject searchAndFilter = new JsonObject();
        searchAndFilter.add("search", search);
        searchAndFilter.add("filter", filters);
        searchAndFilter.addProperty("showSearch", false);
        return searchAndFilter;
    }

    /** The tasks whose dates meet the range (all when null) and of the status (any when null). */
    private static java.util.List<JsonObject> tasks(Business b, String[] range, String status) {
        java.util.List<JsonObject> found = new java.util.ArrayList<>();
        for (JsonElement e : b.tasks) {
            JsonObject meta = e.getAsJsonObject().getAsJsonObject("cardMeta");
            boolean inRange = range == null || (text(meta, "startDate").compareTo(range[1]) <= 0 && text(meta, "endDate").compareTo(range[0]) >= 0);
            if (inRange && (status == null || status.equals(text(meta, "status")))) {
                found.add(e.getAsJsonObject());
            }
        }
        return found;
    }

    /** The [startdate, enddate] of ?page=, or null for all dates. */
    private static String[] range(Request r) {
        String page = r.query("page");
        if (page == null) {
            return null;
        }
        JsonObject dates = JsonParser.parseString(page).getAsJsonObject();
        return new String[]{dates.has("startdate") ? text(dates, "startdate") : "0000-00-00", text(dates, "enddate")};
    }

    private static String status(String fnsFilter) {
        if (fnsFilter == null) {
            return null;
        }
        JsonObject filter = JsonParser.parseString(fnsFilter).getAsJsonObject();
        return filter.has("Status") ? text(filter, "Status") : null;
    }

    /** The stored submissions of a form, in either stored shape ("form_id" or "form"), not drafts. */
    private int submissions(String formId) {
        int count = 0;
        for (JsonObject s : store.submissions) {
            boolean draft = s.has("draft") && s.get("draft").getAsBoolean();
            if (!draft && (formId.equals(text(s, "form_id")) || formId.equals(text(s, "form")))) {
                count++;
            }
        }
        return count;
    }

    private static JsonObject tab(String title, String type, String url) {
        JsonObject tab = new JsonObject();
        tab.addProperty("title", title);
        tab.addProperty("type", type);
        tab.addProperty("url", url);
        tab.addProperty("method", "GET");
        return tab;
    }

    private static JsonArray row(String... cells) {
        JsonArray row = new JsonArray();
        for (String cell : cells) {
            row.add(cell);
        }
        return row;
    }

    private User sessionUser(Request r) {
        Session session = r.bearerToken() == null ? null : store.sessions.get(r.bearerToken());
        if (session == null) {
            throw new ApiError(3, "Invalid login token");
        }
        return store.user(session.username);
    }

    private static String text(JsonObject o, String name) {
        return o != null && o.has(name) && !o.get(name).isJsonNull() ? o.get(name).getAsString() : "";
    }
}

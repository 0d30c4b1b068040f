// Stand-in for the app's backend: what users report on their workflow tasks, kept in the Store.
// Not the real server.
package server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;

import server.StubServer.ApiError;
import server.StubServer.Request;
import server.Store.Business;
import server.Store.Session;

import static server.StubServer.ok;

/**
 * A task's report is kept with the task's card id among the store's posts of kind "report"
 * (StubServer.posted); a report without its width is refused.
 */
final class Tasks {

    private final Store store;

    Tasks(Store store) {
        this.store = store;
    }

    /** POST a task's measurements: {"width", ...}. */
    JsonObject report(Request r) {
        Session session = r.bearerToken() == null ? null : store.sessions.get(r.bearerToken());
        if (session == null) {
            throw new ApiError(3, "Invalid login token");
        }
        Business b = store.business(r.param("businessId"));
        if (b == null || !hasTask(b, r.param("cardId"))) {
            throw new ApiError(404, 404, "Unknown task " + r.param("cardId"));
        }
        if (!r.body.has("width") || r.body.get("width").isJsonNull() || r.body.get("width").getAsString().isBlank()) {
            throw new ApiError(400, 400, "Width (m) is required");
        }
        JsonObject report = r.body.deepCopy();
        report.addProperty("cardId", r.param("cardId"));
        report.addProperty("user", session.username);
        store.posted.computeIfAbsent("report", k -> new ArrayList<>()).add(report);
        return ok("Report on task " + r.param("cardId") + " received");
    }

    private static boolean hasTask(Business b, String cardId) {
        for (JsonElement task : b.tasks) {
            if (task.getAsJsonObject().get("cardId").getAsString().equals(cardId)) {
                return true;
            }
        }
        return false;
    }
}

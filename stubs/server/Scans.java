// Stand-in for the app's backend: what scans and payments ask of it. The business's "tags" (tag id
// -> its title, subtitle and card page) answer a scanned tag and the tags found by Bluetooth, its
// "books" (ISBN -> book) the ISBN look-up, and payment orders are made on request. Not the real
// server.
package server;

import com.google.gson.JsonElement;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.LinkedHashMap;
import java.util.Map;

import server.StubServer.ApiError;
import server.StubServer.Request;
import server.Store.Business;
import server.Store.Session;
import server.Store.User;

import static server.StubServer.ok;

final class Scans {

    private final Store store;
    /** Payment orders made: order id -> amount (in the currency's smallest unit). */
    private final Map<String, String> orders = new LinkedHashMap<>();

    Scans(Store store) {
        this.store = store;
    }

    /** POST {"tagId"}: the card page of the scanned tag. */
    JsonObject tagPage(Request r) {
        Business b = store.businessOf(sessionUser(r));
        JsonObject tag = tag(b, r.body.has("tagId") ? r.body.get("tagId").getAsString() : "");
        if (tag == null) {
            throw new ApiError(404, 404, "Unknown tag");
        }
        JsonObject reply = b.pages.getAsJsonObject(tag.get("page").getAsString()).deepCopy();
        reply.addProperty("error", false);
        return (JsonObject) Api.links(reply, r.base());
    }

    /** POST {"tagIds": [...]}: a card for each known tag among those found nearby. */
    JsonObject nearbyTags(Request r) {
        Business b = store.businessOf(sessionUser(r));
        JsonArray cards = new JsonArray();
        if (r.body.has("tagIds")) {
            for (JsonElement id : r.body.getAsJsonArray("tagIds")) {
                JsonObject tag = tag(b, id.getAsString());
                if (tag != null) {
                    JsonObject card = new JsonObject();
                    card.addProperty("cardId", 900 + cards.size());
                    card.addProperty("cardType", "textcard");
                    card.addProperty("tagId", id.getAsString());
                    card.addProperty("title", tag.get("title").getAsString());
                    card.addProperty("subTitle", tag.get("subTitle").getAsString());
                    cards.add(card);
                }
            }
        }
        JsonObject data = new JsonObject();
        data.add("elements", cards);
        return ok(data);
    }

    /** GET a book by its ISBN. */
    JsonObject book(Request r) {
        JsonObject books = store.businessOf(sessionUser(r)).source.getAsJsonObject("books");
        if (books == null || !books.has(r.param("isbn"))) {
            throw new ApiError(404, 404, "No book with this ISBN");
        }
        return ok(Api.links(books.get(r.param("isbn")), r.base()));
    }

    /** POST {"data": {"amount"}}: a new payment order for the amount. */
    JsonObject newOrder(Request r) {
        sessionUser(r);
        JsonObject body = r.body.has("data") ? r.body.getAsJsonObject("data") : new JsonObject();
        if (!body.has("amount") || body.get("amount").getAsString().isEmpty()) {
            throw new ApiError(400, 400, "No amount");
        }
        String orderId = "order_" + (orders.size() + 1);
        orders.put(orderId, body.get("amount").getAsString());
        JsonObject data = new JsonObject();
        data.addProperty("order_id", orderId);
        data.addProperty("amount", body.get("amount").getAsString());
        return ok(data);
    }

    private static JsonObject tag(Business b, String id) {
        JsonObject tags = b.source.getAsJsonObject("tags");
        return tags != null && tags.has(id) ? tags.getAsJsonObject(id) : null;
    }

    private User sessionUser(Request r) {
        Session session = r.bearerToken() == null ? null : store.sessions.get(r.bearerToken());
        User u = session == null ? null : store.user(session.username);
        if (u == null) {
            throw new ApiError(3, "Invalid login token");
        }
        return u;
    }
}

// Stand-in for the app's backend: the files that forms upload (an upload field's files, the
// images of a rich text) and their download. Not the real server.
package server;

import com.google.gson.JsonObject;

import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;

import server.StubServer.ApiError;
import server.StubServer.Request;

import static server.StubServer.ok;

/**
 * Keeps each uploaded file's bytes under a new id; its URL is /v17/files/{id}/{name}, which
 * answers the bytes.
 */
final class Files {

    private final Store store;
    private final Map<String, byte[]> files = new LinkedHashMap<>();

    Files(Store store) {
        this.store = store;
    }

    /** POST an upload field's file {media (base64), media_ext, ...}: data.file_url. */
    JsonObject upload(Request r) {
        sessionUser(r);
        JsonObject data = new JsonObject();
        data.addProperty("file_url", keep(r, "file." + r.required("media_ext")));
        return ok(data);
    }

    /** POST a rich text's image {media, media_name, media_local_path, rte_id}: its s3URL, echoing the rest. */
    JsonObject uploadImage(Request r) {
        sessionUser(r);
        JsonObject reply = ok();
        reply.addProperty("s3URL", keep(r, r.required("media_name")));
        reply.addProperty("media_local_path", r.required("media_local_path"));
        reply.addProperty("rte_id", r.required("rte_id"));
        return reply;
    }

    /** GET a kept file: its bytes. */
    JsonObject download(Request r) {
        byte[] bytes = files.get(r.param("fileId"));
        if (bytes == null) {
            throw new ApiError(404, 404, "Unknown file " + r.param("fileId"));
        }
        JsonObject reply = new JsonObject();
        reply.addProperty(StubServer.RAW, Base64.getEncoder().encodeToString(bytes));
        return reply;
    }

    private String keep(Request r, String name) {
        String id = "f" + (files.size() + 1);
        files.put(id, Base64.getMimeDecoder().decode(r.required("media")));
        return r.base() + "/v17/files/" + id + "/" + name.replaceAll("[^A-Za-z0-9._-]", "_");
    }

    private void sessionUser(Request r) {
        if (r.bearerToken() == null || !store.sessions.containsKey(r.bearerToken())) {
            throw new ApiError(3, "Invalid login token");
        }
    }
}

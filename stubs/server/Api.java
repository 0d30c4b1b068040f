// Stand-in for the app's backend: the /v17 endpoints of the stub server, each computed from the
// in-memory Store. Not the real server. Add an endpoint with one more route(...) line below.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import java.util.ArrayList;

import server.StubServer.ApiError;
import server.StubServer.Request;
import server.Store.Business;
import server.Store.Otp;
import server.Store.Session;
import server.Store.User;

import static server.StubServer.GSON;
import static server.StubServer.ok;

/**
 * Error codes (the app branches on some of them): 1 email user not active, 2 user does not exist /
 * already exists / Google sign-in refused, 3 invalid login token, 4 mobile user not active (verify
 * the number), 5 user already active, 6 invalid OTP or activation token, 7 OTP expired,
 * 8 invalid password; 400 bad request, 404 unknown business or path.
 */
final class Api {

    /** The app appends this to the user-state URL when its business-only-login flag is set. */
    private static final String USER_STATE_SUFFIX = "GET_USER_STATE_HACK";
    private static final String OTP_USER_ACTIVATE = "user_activate";
    private static final String GOOGLE_TOKEN_PREFIX = "google-account:";
    /** The app's page types (Constants.PAGE_TYPE_*) that the server names. */
    private static final int PAGE_TYPE_CUSTOMIZE_CARDS = 4;
    private static final int SUGGESTIONS = 5;

    private final Store store;

    private Api(Store store) {
        this.store = store;
    }

    static void register(StubServer server, Store store) {
        Api api = new Api(store);
        server.route("GET", "/v17/business/{businessDomain}/config", api::config);
        server.route("GET", "/v17/user/state/{username}", api::userState);
        server.route("POST", "/v17/user/register", api::register);
        server.route("POST", "/v17/user/otp", api::generateOtp);
        server.route("POST", "/v17/user/otp/verify", api::verifyOtp);
        server.route("POST", "/v17/user/activate/resend", api::resendActivation);
        server.route("POST", "/v17/user/activate", api::activate);
        server.route("POST", "/v17/user/login", r -> api.login(r, false));
        server.route("POST", "/v17/user/login/google", r -> api.login(r, true));
        server.route("POST", "/v17/user/logout", api::logout);
        server.route("POST", "/v17/attendance", r -> api.syncPost(r, "attendance"));
        server.route("POST", "/v17/entity/track", r -> api.syncPost(r, "track"));
        server.route("POST", "/v17/user/apptoken", api::appToken);
        server.route("GET", "/v17/zvice/dashboard", api::dashboard);
        server.route("GET", "/v17/myworkflows/{businessId}", api::dashboard);
        server.route("POST", "/v17/zvice/interaction/dashboard", api::saveDashboard);
        server.route("GET", "/v17/pages/{pageId}", api::page);
        server.route("GET", "/v17/zvice/detailscard/{pageId}", api::page);
        server.route("GET", "/v17/pages/{pageId}/search", api::searchPage);
        server.route("GET", "/v17/pages/{pageId}/table", api::table);
        server.route("GET", "/v17/tag/search", api::search);
        server.route("GET", "/v17/business/{businessId}/tasks", api::tasks);
        server.route("GET", "/v17/business/{businessId}/projects", api::projects);
        server.route("GET", "/v17/get/card/{businessId}/{cardId}", api::taskCard);
        // The app builds this URL when it starts, before a business is chosen on the first run.
        server.route("GET", "/v17/get/card//{cardId}", api::taskCard);
        server.route("POST", "/v17/business/{businessId}/forms/{formId}/submissions/search", r -> api.searchSubmissions(r, false));
        server.route("GET", "/v17/business/{businessId}/forms/{formId}/submissions", api::submissions);
        server.route("POST", "/v17/business/{businessId}/forms/{formId}/submissions/scan", r -> api.searchSubmissions(r, true));
        server.route("GET", "/v17/org/{businessId}/workflow/forms/all/{formId}", api::formDefinition);
        Forms forms = new Forms(store);
        server.route("GET", "/v17/business/{businessId}/forms/{formId}/interaction", forms::interaction);
        server.route("POST", "/v17/business/{businessId}/forms/{formId}/submissions", forms::submit);
        server.route("POST", "/v17/business/{businessId}/forms/{formId}/widgets/{widgetId}/onclick", forms::onClick);
        server.route("GET", "/v17/business/{businessId}/submissions/{submissionId}/edit", forms::edit);
        server.route("GET", "/v17/business/{businessId}/lists/{listId}/search", forms::search);
        server.route("POST", "/v17/users/password/reset", forms::resetPassword);
        server.route("GET", "/v17/debug/otp/{mobile_number}", api::debugOtp);
        server.route("GET", "/v17/debug/activation/{username}", api::debugActivation);
        server.route("GET", "/v17/debug/apptoken/{username}", api::debugAppTokens);
        Tables tables = new Tables(store);
        server.route("GET", "/v17/business/{businessId}/forms/{formId}/nested/{widgetId}", tables::rows);
        server.route("POST", "/v17/formsearch/element/{businessId}/forms/{formId}/submissions", tables::formSearch);
        server.route("GET", "/v17/business/{businessId}/forms/{formId}/nested/{widgetId}/page", tables::page);
        server.route("GET", "/v17/business/{businessId}/forms/{formId}/nested/{widgetId}/card", tables::cardRows);
        Scans scans = new Scans(store);
        server.route("POST", "/v17/zvice/basecard", scans::tagPage);
        server.route("POST", "/v17/user/proximitytags", scans::nearbyTags);
        server.route("GET", "/v17/book/isbn/{isbn}", scans::book);
        server.route("POST", "/v17/business/{businessId}/payments/orders", scans::newOrder);
        Tasks tasks = new Tasks(store);
        server.route("POST", "/v17/business/{businessId}/tasks/{cardId}/report", tasks::report);
        Reports reports = new Reports(store);
        server.route("GET", "/v17/business/{businessId}/dashboard/widgets", reports::dashboard);
        server.route("GET", "/v17/business//dashboard/widgets", reports::dashboard);
        server.route("GET", "/v17/business/{businessId}/reports/{reportId}/table", reports::table);
        server.route("GET", "/v17/business/{businessId}/reports/tasks/timeline", reports::timeline);
        server.route("GET", "/v17/business//tasks", reports.ownBusiness(api::tasks));
        server.route("GET", "/v17/business//projects", reports.ownBusiness(api::projects));
        server.route("GET", "/v17/business//forms/{formId}/interaction", reports.ownBusiness(forms::interaction));
        server.route("GET", "/v17/business//forms/{formId}/submissions", reports.ownBusiness(api::submissions));
        Files files = new Files(store);
        server.route("POST", "/v17/business/{businessId}/files", files::upload);
        server.route("POST", "/v17/image/upload", files::uploadImage);
        server.route("GET", "/v17/files/{fileId}/{name}", files::download);
    }

    // ---- business ----

    private JsonObject config(Request r) {
        Business b = store.businesses.get(r.param("businessDomain"));
        if (b == null) {
            throw new ApiError(404, 404, "Unknown business");
        }
        JsonObject data = new JsonObject();
        data.add("APP_CONFIG", b.appConfig.deepCopy());
        return ok(data);
    }

    // ---- users ----

    private JsonObject userState(Request r) {
        String username = r.param("username");
        if (username.endsWith(USER_STATE_SUFFIX)) {
            username = username.substring(0, username.length() - USER_STATE_SUFFIX.length());
        }
        User u = store.user(username);
        JsonArray businesses = new JsonArray();
        if (u != null) {
            for (String domain : u.businesses) {
                Business b = store.businesses.get(domain);
                if (b != null) {
                    JsonObject entry = new JsonObject();
                    entry.addProperty("businessDomain", b.domain);
                    entry.addProperty("businessName", b.name);
                    entry.addProperty("business_legacy_id", b.legacyId);
                    businesses.add(entry);
                }
            }
        }
        JsonObject data = new JsonObject();
        data.addProperty("userState", u == null ? "DOES_NOT_EXIST" : u.state);
        data.addProperty("userProfilePic", u == null || u.profilePic == null ? "null" : u.profilePic);
        data.addProperty("business_list", GSON.toJson(businesses));
        return ok(data);
    }

    private JsonObject register(Request r) {
        String username = r.required("username");
        // The app's sign-up form hides its password row and sends the empty field: such an
        // account has the empty password.
        String password = r.field("password") == null ? "" : r.field("password");
        String type = r.required("type").toLowerCase();
        if (type.equals("email")) {
            if (!username.matches("[^@\\s]+@[^@\\s]+")) {
                throw new ApiError(400, 400, "Invalid email address");
            }
        } else if (type.equals("mobile")) {
            if (!username.matches("\\+?\\d{6,15}")) {
                throw new ApiError(400, 400, "Invalid mobile number");
            }
        } else {
            throw new ApiError(400, 400, "Unknown registration type: " + type);
        }
        if (store.user(username) != null) {
            // The app matches this exact message.
            throw new ApiError(2, "User exists");
        }
        User u = store.addUser(username, r.field("name"), password, type);
        if (u.isMobile()) {
            // The app answers this code by asking for a "user_activate" OTP.
            throw new ApiError(4, "Please verify your mobile number");
        }
        store.newActivationToken(u);
        return ok("Registration successful. An activation link has been sent to " + u.email);
    }

    private JsonObject generateOtp(Request r) {
        String number = r.required("mobile_number");
        String type = r.required("otp_type");
        if (type.equals(OTP_USER_ACTIVATE)) {
            User u = store.userByPhone(number);
            if (u == null) {
                throw new ApiError(2, "User does not exist");
            }
            if (Store.ACTIVE.equals(u.state)) {
                throw new ApiError(5, "User is already active");
            }
        }
        store.newOtp(number, type);
        JsonObject reply = ok("An OTP has been sent to " + number);
        reply.addProperty("data", otpInfo());
        return reply;
    }

    /** The OTP settings as JSON text; the app reads "data" as a string and parses it again. */
    private String otpInfo() {
        JsonObject info = new JsonObject();
        info.addProperty("otp_size", String.valueOf(store.otpSize));
        info.addProperty("otp_valid_time", String.valueOf(store.otpValidSeconds));
        info.addProperty("otp_trap_number", store.otpTrapNumber);
        info.addProperty("otp_trap_message_body_regex", store.otpRegex);
        return GSON.toJson(info);
    }

    private JsonObject verifyOtp(Request r) {
        String number = r.required("mobile_number");
        String code = r.required("otp");
        String type = r.required("otp_type");
        String key = number + "|" + type;
        Otp otp = store.otps.get(key);
        if (otp == null) {
            throw new ApiError(6, "Invalid OTP");
        }
        if (System.currentTimeMillis() > otp.expiresAt) {
            store.otps.remove(key);
            throw new ApiError(7, "OTP expired");
        }
        if (!otp.code.equals(code)) {
            if (++otp.wrongTries >= store.otpMaxTries) {
                store.otps.remove(key);
                throw new ApiError(6, "Invalid OTP. Too many wrong tries; please request a new OTP");
            }
            throw new ApiError(6, "Invalid OTP");
        }
        store.otps.remove(key);
        if (type.equals(OTP_USER_ACTIVATE)) {
            User u = store.userByPhone(number);
            if (u == null) {
                throw new ApiError(2, "User does not exist");
            }
            u.state = Store.ACTIVE;
            return ok("Your mobile number is verified and your account is active");
        }
        return ok("OTP verified");
    }

    private JsonObject resendActivation(Request r) {
        User u = inactiveUser(r.required("username"));
        if (u.isMobile()) {
            store.newOtp(u.phone, OTP_USER_ACTIVATE);
            JsonObject reply = ok("An OTP has been sent to " + u.phone);
            reply.addProperty("data", otpInfo());
            return reply;
        }
        store.newActivationToken(u);
        return ok("An activation link has been sent to " + u.email);
    }

    private JsonObject activate(Request r) {
        User u = inactiveUser(r.required("username"));
        String token = r.required("token");
        if (!token.equals(store.activationTokens.get(Store.key(u.username)))) {
            throw new ApiError(6, "Invalid activation token");
        }
        store.activationTokens.remove(Store.key(u.username));
        u.state = Store.ACTIVE;
        return ok("Your account is active");
    }

    private User inactiveUser(String username) {
        User u = store.user(username);
        if (u == null) {
            throw new ApiError(2, "User does not exist");
        }
        if (Store.ACTIVE.equals(u.state)) {
            throw new ApiError(5, "User is already active");
        }
        return u;
    }

    // ---- sessions ----

    private JsonObject login(Request r, boolean google) {
        String loginToken = r.field("loginToken");
        User u = store.user(r.required("username"));
        // Google's service is not rebuilt: the app's stand-in vouches for the account it names.
        boolean googleVouched = google && loginToken == null
                && (GOOGLE_TOKEN_PREFIX + r.required("username")).equals(r.field("googleToken"));
        if (u == null) {
            throw new ApiError(2, "User does not exist");
        }
        if (!Store.ACTIVE.equals(u.state)) {
            throw new ApiError(u.isMobile() ? 4 : 1, "User is not active");
        }
        Session session;
        if (loginToken != null) {
            session = store.sessions.get(loginToken);
            if (session == null || !Store.key(session.username).equals(Store.key(u.username))) {
                throw new ApiError(3, "Invalid login token");
            }
        } else if (googleVouched) {
            session = store.newSession(u);
        } else {
            if (google) {
                throw new ApiError(2, "Google sign-in refused");
            }
            String password = r.field("password") == null ? "" : r.field("password");
            if (!Store.sha256(password).equals(u.passwordHash) && !Store.sha512(password).equals(u.passwordSha512)) {
                throw new ApiError(8, "Invalid password");
            }
            session = store.newSession(u);
        }
        String build = r.field("build") != null ? r.field("build") : r.header("X-Build");
        boolean newVersion = build != null && Store.compareVersions(build, store.latestVersion) < 0;
        boolean forceUpgrade = build != null && Store.compareVersions(build, store.minSupportedVersion) < 0;

        Business b = store.businessOf(u);
        JsonObject data = new JsonObject();
        data.addProperty("uid", u.id);
        data.addProperty("loginToken", session.token);
        data.addProperty("username", u.username);
        data.addProperty("displayName", u.name);
        data.addProperty("email", u.email);
        data.addProperty("phone", u.phone);
        data.add("profilePic", u.profilePic == null ? JsonNull.INSTANCE : GSON.toJsonTree(u.profilePic));
        data.addProperty("businessTagID", b.domain);
        data.addProperty("business_legacy_id", b.legacyId);
        data.add("elements", links(dashboardCards(u), r.base()));
        data.add("actions", links(b.dashboardActions, r.base()));

        JsonObject reply = ok();
        reply.addProperty("new_version_available", newVersion);
        reply.addProperty("force_upgrade", forceUpgrade);
        reply.add("data", data);
        return reply;
    }

    private JsonObject logout(Request r) {
        String token = r.bearerToken() != null ? r.bearerToken() : r.field("loginToken");
        if (token != null) {
            store.sessions.remove(token);
        }
        return ok("Logged out");
    }

    // ---- background sync: attendance marks and location points ----

    /** Stores the posted body under its kind; an attendance post must carry an "attendance" object. */
    private JsonObject syncPost(Request r, String kind) {
        if (kind.equals("attendance") && !(r.body.get("attendance") instanceof JsonObject)) {
            throw new ApiError(400, 400, "Missing field: attendance");
        }
        store.posted.computeIfAbsent(kind, k -> new ArrayList<>()).add(r.body);
        return ok("Stored");
    }

    // ---- card pages ----

    private User sessionUser(Request r) {
        Session session = r.bearerToken() == null ? null : store.sessions.get(r.bearerToken());
        User u = session == null ? null : store.user(session.username);
        if (u == null) {
            throw new ApiError(3, "Invalid login token");
        }
        return u;
    }

    /** A copy of the JSON with every "/v17/..." link made absolute on the server's own address. */
    static JsonElement links(JsonElement e, String base) {
        if (e.isJsonPrimitive() && e.getAsJsonPrimitive().isString() && e.getAsString().startsWith("/v17/")) {
            return new JsonPrimitive(base + e.getAsString());
        }
        if (e.isJsonArray()) {
            JsonArray copy = new JsonArray();
            for (JsonElement item : e.getAsJsonArray()) {
                copy.add(links(item, base));
            }
            return copy;
        }
        if (e.isJsonObject()) {
            JsonObject copy = new JsonObject();
            for (Map.Entry<String, JsonElement> entry : e.getAsJsonObject().entrySet()) {
                copy.add(entry.getKey(), links(entry.getValue(), base));
            }
            return copy;
        }
        return e.deepCopy();
    }

    /** The user's dashboard cards: as the user last saved them (order, cards removed), else all. */
    private JsonArray dashboardCards(User u) {
        Business b = store.businessOf(u);
        List<Integer> kept = store.dashboardOrders.get(Store.key(u.username));
        if (kept == null) {
            return b.dashboardElements;
        }
        JsonArray cards = new JsonArray();
        for (int id : kept) {
            for (JsonElement card : b.dashboardElements) {
                if (card.getAsJsonObject().get("cardId").getAsInt() == id) {
                    cards.add(card);
                }
            }
        }
        return cards;
    }

    /** The dashboard page; with customize=true, as the customise screen. */
    private JsonObject dashboard(Request r) {
        User u = sessionUser(r);
        Business b = store.businessOf(u);
        JsonObject data = new JsonObject();
        data.add("elements", dashboardCards(u));
        data.add("actions", b.dashboardActions);
        JsonObject reply = ok(links(data, r.base()));
        reply.addProperty("title", b.name);
        if ("true".equals(r.query("customize"))) {
            reply.addProperty("pageType", PAGE_TYPE_CUSTOMIZE_CARDS);
        }
        return reply;
    }

    /** Keeps the user's dashboard cards: {"cards": [card ids in order]}. */
    private JsonObject saveDashboard(Request r) {
        User u = sessionUser(r);
        JsonElement cards = r.body.get("cards");
        if (cards == null || !cards.isJsonArray()) {
            throw new ApiError(400, 400, "Missing field: cards");
        }
        List<Integer> kept = new ArrayList<>();
        for (JsonElement id : cards.getAsJsonArray()) {
            kept.add(id.getAsInt());
        }
        store.dashboardOrders.put(Store.key(u.username), kept);
        return ok("Your cards are saved");
    }

    private static JsonObject pageOf(Business b, String id) {
        if (!b.pages.has(id)) {
            throw new ApiError(404, 404, "Unknown page: " + id);
        }
        return b.pages.getAsJsonObject(id);
    }

    private static JsonArray cardsOf(JsonObject page) {
        return page.getAsJsonObject("data").getAsJsonArray("elements");
    }

    private static String text(JsonObject o, String name) {
        return o.has(name) && !o.get(name).isJsonNull() ? o.get(name).getAsString() : "";
    }

    private static boolean hasLabel(JsonObject card, String title) {
        if (card.has("labels")) {
            for (JsonElement label : card.getAsJsonArray("labels")) {
                if (text(label.getAsJsonObject(), "title").equalsIgnoreCase(title)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * A card page. A page that moved answers with a redirect; ?status= keeps the cards labelled
     * so; a page with a pageSize answers pageSize cards from ?offset= (0), then a next-page card
     * while more are left.
     */
    private JsonObject page(Request r) {
        Business b = store.businessOf(sessionUser(r));
        String id = r.param("pageId");
        if (b.redirects.has(id)) {
            JsonObject reply = ok();
            reply.addProperty("is_redirect", true);
            reply.addProperty("redirect_url", r.base() + "/v17/pages/" + b.redirects.get(id).getAsString());
            reply.addProperty("redirect_method", "GET");
            return reply;
        }
        JsonObject page = pageOf(b, id);
        String status = r.query("status");
        List<JsonObject> cards = new ArrayList<>();
        for (JsonElement card : cardsOf(page)) {
            if (status == null || hasLabel(card.getAsJsonObject(), status)) {
                cards.add(card.getAsJsonObject());
            }
        }
        int offset = r.query("offset") == null ? 0 : Integer.parseInt(r.query("offset"));
        int size = page.has("pageSize") ? page.get("pageSize").getAsInt() : cards.size();
        JsonArray shown = new JsonArray();
        for (int i = offset; i < Math.min(cards.size(), offset + size); i++) {
            shown.add(cards.get(i));
        }
        if (offset + size < cards.size()) {
            JsonObject next = new JsonObject();
            next.addProperty("cardType", "nextcard");
            next.addProperty("title", "Load more");
            next.addProperty("url", r.path + "?offset=" + (offset + size) + (status == null ? "" : "&status=" + encode(status)));
            next.addProperty("method", "GET");
            shown.add(next);
        }
        JsonObject reply = ok();
        for (Map.Entry<String, JsonElement> entry : page.entrySet()) {
            if (!entry.getKey().equals("pageSize")) {
                reply.add(entry.getKey(), entry.getValue().deepCopy());
            }
        }
        reply.getAsJsonObject("data").add("elements", shown);
        return (JsonObject) links(reply, r.base());
    }

    private static String encode(String text) {
        return URLEncoder.encode(text, StandardCharsets.UTF_8);
    }

    private static boolean matches(JsonObject card, String query) {
        String q = query == null ? "" : query.toLowerCase(Locale.ROOT);
        return (text(card, "title") + " " + text(card, "subTitle") + " " + text(card, "content")).toLowerCase(Locale.ROOT).contains(q);
    }

    /**
     * A page's search: the cards holding searchQuery in their title, subtitle or content, labelled
     * with every value of fns_filter ({"label": value}), sorted by fns_sort (title_asc or
     * title_desc); the result is in "result".
     */
    private JsonObject searchPage(Request r) {
        JsonObject page = pageOf(store.businessOf(sessionUser(r)), r.param("pageId"));
        JsonObject filter = r.query("fns_filter") == null ? new JsonObject() : JsonParser.parseString(r.query("fns_filter")).getAsJsonObject();
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement e : cardsOf(page)) {
            JsonObject card = e.getAsJsonObject();
            boolean keep = matches(card, r.query("searchQuery"));
            for (Map.Entry<String, JsonElement> value : filter.entrySet()) {
                keep &= value.getValue().isJsonPrimitive() && hasLabel(card, value.getValue().getAsString());
            }
            if (keep) {
                found.add(card);
            }
        }
        String sort = r.query("fns_sort");
        if (sort != null && sort.startsWith("title")) {
            Comparator<JsonObject> byTitle = Comparator.comparing(card -> text(card, "title"));
            found.sort(sort.equals("title_desc") ? byTitle.reversed() : byTitle);
        }
        JsonArray result = new JsonArray();
        found.forEach(result::add);
        JsonObject data = new JsonObject();
        data.add("result", result);
        return ok(links(data, r.base()));
    }

    /** The page's cards as a table: title and status label per card. */
    private JsonObject table(Request r) {
        JsonObject page = pageOf(store.businessOf(sessionUser(r)), r.param("pageId"));
        JsonArray rows = new JsonArray();
        for (JsonElement e : cardsOf(page)) {
            JsonArray row = new JsonArray();
            row.add(text(e.getAsJsonObject(), "title"));
            row.add(e.getAsJsonObject().has("labels") ? text(e.getAsJsonObject().getAsJsonArray("labels").get(0).getAsJsonObject(), "title") : "");
            rows.add(row);
        }
        JsonObject table = new JsonObject();
        table.addProperty("title", text(page, "title"));
        table.add("rightHeaders", GSON.toJsonTree(new String[]{"Title", "Status"}));
        table.add("rightCellsData", rows);
        JsonObject data = new JsonObject();
        data.add("table", table);
        return ok(data);
    }

    /**
     * The top-bar search over all pages: the matching cards as a page ("result"), or with
     * suggest=true the first few matches as suggestions that open the card's page search.
     */
    private JsonObject search(Request r) {
        Business b = store.businessOf(sessionUser(r));
        String query = r.query("searchQuery");
        boolean suggest = "true".equals(r.query("suggest"));
        JsonArray found = new JsonArray();
        for (Map.Entry<String, JsonElement> page : b.pages.entrySet()) {
            if (!page.getValue().getAsJsonObject().getAsJsonObject("data").has("elements")) {
                continue;
            }
            for (JsonElement e : cardsOf(page.getValue().getAsJsonObject())) {
                JsonObject card = e.getAsJsonObject();
                if (!card.has("title") || !matches(card, query)) {
                    continue;
                }
                if (suggest && found.size() < SUGGESTIONS) {
                    JsonObject suggestion = new JsonObject();
                    suggestion.addProperty("title", text(card, "title"));
                    suggestion.addProperty("subtitle", text(page.getValue().getAsJsonObject(), "title"));
                    suggestion.addProperty("url", "/v17/pages/" + page.getKey() + "/search?searchQuery=" + encode(text(card, "title")));
                    suggestion.addProperty("method", "GET");
                    found.add(suggestion);
                } else if (!suggest) {
                    found.add(card);
                }
            }
        }
        JsonObject data = new JsonObject();
        data.add(suggest ? "suggestions" : "result", found);
        JsonObject reply = ok(links(data, r.base()));
        reply.addProperty("title", "Search: " + query);
        return reply;
    }

    /** The statuses of a {"status": [...]} filter, or null for none. */
    private static Set<String> statuses(String filter) {
        if (filter == null) {
            return null;
        }
        Set<String> statuses = new HashSet<>();
        for (JsonElement status : JsonParser.parseString(filter).getAsJsonObject().getAsJsonArray("status")) {
            statuses.add(status.getAsString());
        }
        return statuses;
    }

    private static JsonArray workflowCards(JsonArray cards, Set<String> statuses, String project) {
        JsonArray kept = new JsonArray();
        for (JsonElement e : cards) {
            JsonObject card = e.getAsJsonObject();
            boolean keep = statuses == null || statuses.contains(text(card.getAsJsonObject("cardMeta"), "status"));
            if (keep && (project == null || project.equals(text(card, "project")))) {
                kept.add(card);
            }
        }
        return kept;
    }

    /** The user's tasks (of ?project= when given), of the statuses in ?page={"status": [...]}. */
    private JsonObject tasks(Request r) {
        Business b = store.businessOf(sessionUser(r));
        JsonObject data = new JsonObject();
        data.add("elements", workflowCards(b.tasks, statuses(r.query("page")), r.query("project")));
        JsonObject reply = ok(links(data, r.base()));
        reply.addProperty("title", "My Tasks");
        reply.addProperty("pageContext", "myTasks");
        return reply;
    }

    /** The user's projects, of the statuses in ?filter={"status": [...]}; kept for offline use. */
    private JsonObject projects(Request r) {
        Business b = store.businessOf(sessionUser(r));
        JsonObject data = new JsonObject();
        data.add("elements", workflowCards(b.projects, statuses(r.query("filter")), null));
        JsonObject reply = ok(links(data, r.base()));
        reply.addProperty("title", "My Projects");
        reply.addProperty("pageContext", "myProjects");
        reply.addProperty("saveOffline", true);
        return reply;
    }

    /** A task card by its id, as a page of its own. */
    private JsonObject taskCard(Request r) {
        Business b = store.businessOf(sessionUser(r));
        for (JsonElement task : b.tasks) {
            if (text(task.getAsJsonObject(), "cardId").equals(r.param("cardId"))) {
                JsonArray cards = new JsonArray();
                cards.add(task);
                JsonObject data = new JsonObject();
                data.add("elements", cards);
                JsonObject reply = ok(links(data, r.base()));
                reply.addProperty("title", "Task " + r.param("cardId"));
                return reply;
            }
        }
        throw new ApiError(404, 404, "Unknown card: " + r.param("cardId"));
    }

    /**
     * The submissions of a form whose fields match every {"FieldLabel", "Value"} of search_filter
     * (anyField: one of them), equal with exact_match or else containing it ignoring case, as form
     * cards whose content is the submission.
     */
    private JsonObject searchSubmissions(Request r, boolean anyField) {
        sessionUser(r);
        boolean exact = r.body.has("exact_match") && r.body.get("exact_match").getAsBoolean();
        JsonArray filters = r.body.has("search_filter") ? r.body.getAsJsonArray("search_filter") : new JsonArray();
        JsonArray result = new JsonArray();
        for (JsonObject submission : submissionsOf(r.param("formId"))) {
            JsonObject fields = submission.getAsJsonObject("fields");
            boolean keep = !anyField;
            for (JsonElement f : filters) {
                String value = text(fields, text(f.getAsJsonObject(), "FieldLabel"));
                String wanted = text(f.getAsJsonObject(), "Value");
                boolean match = fields.has(text(f.getAsJsonObject(), "FieldLabel"))
                        && (exact ? value.equals(wanted) : value.toLowerCase(Locale.ROOT).contains(wanted.toLowerCase(Locale.ROOT)));
                keep = anyField ? keep || match : keep && match;
            }
            if (keep) {
                result.add(submissionCard(submission, r.base()));
            }
        }
        JsonObject data = new JsonObject();
        data.add("result", result);
        return ok(data);
    }

    private List<JsonObject> submissionsOf(String form) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject submission : store.submissions) {
            if (text(submission, "form_id").equals(form) && !submission.get("draft").getAsBoolean()) {
                found.add(submission);
            }
        }
        return found;
    }

    /** A form's submissions as a page, each card with its edit action. */
    private JsonObject submissions(Request r) {
        sessionUser(r);
        JsonArray cards = new JsonArray();
        for (JsonObject submission : submissionsOf(r.param("formId"))) {
            JsonObject card = submissionCard(submission, r.base());
            JsonObject edit = new JsonObject();
            edit.addProperty("title", "Edit");
            edit.addProperty("actionType", "FETCH");
            edit.addProperty("actionUrl", r.base() + "/v17/business/" + r.param("businessId") + "/submissions/" + text(submission, "id") + "/edit");
            edit.addProperty("method", "GET");
            JsonArray actions = new JsonArray();
            actions.add(edit);
            card.add("actions", actions);
            cards.add(card);
        }
        JsonObject data = new JsonObject();
        data.add("elements", cards);
        JsonObject reply = ok(data);
        reply.addProperty("title", "Form " + r.param("formId") + " submissions");
        reply.addProperty("pageContext", "submissions");
        reply.addProperty("formID", r.param("formId"));
        return reply;
    }

    /** A form's definition: its MetaData names the fields its submissions are searched on. */
    private JsonObject formDefinition(Request r) {
        sessionUser(r);
        Set<String> labels = new LinkedHashSet<>();
        for (JsonObject submission : submissionsOf(r.param("formId"))) {
            labels.addAll(submission.getAsJsonObject("fields").keySet());
        }
        JsonObject search = new JsonObject();
        search.add("fieldLabels", GSON.toJsonTree(labels));
        search.addProperty("exactMatch", false);
        search.addProperty("showCards", true);
        JsonObject metaData = new JsonObject();
        metaData.add("searchSubmissions", search);
        JsonObject form = new JsonObject();
        form.add("MetaData", metaData);
        JsonObject value = new JsonObject();
        value.add(r.param("formId"), form);
        JsonObject data = new JsonObject();
        data.add("value", value);
        return ok(data);
    }

    /** A submission as a form card: its content lists the fields, as the app reads a form. */
    static JsonObject submissionCard(JsonObject submission, String base) {
        JsonArray elements = new JsonArray();
        for (Map.Entry<String, JsonElement> field : submission.getAsJsonObject("fields").entrySet()) {
            JsonObject element = new JsonObject();
            element.addProperty("fieldLabel", field.getKey());
            element.add("value", links(field.getValue(), base));
            elements.add(element);
        }
        JsonObject section = new JsonObject();
        section.add("elements", elements);
        JsonArray sections = new JsonArray();
        sections.add(section);
        JsonObject form = new JsonObject();
        form.addProperty("formSubmissionID", text(submission, "id"));
        form.add("elements", sections);
        JsonObject card = new JsonObject();
        card.addProperty("cardType", "formcard");
        card.addProperty("title", text(submission, "title"));
        card.addProperty("content", GSON.toJson(form));
        return card;
    }

    // ---- debug: what would reach the user by SMS or mail ----
    /** Keeps the device's push token for the session's user; pushes to that user go to it. */
    private JsonObject appToken(Request r) {
        Session session = r.bearerToken() == null ? null : store.sessions.get(r.bearerToken());
        if (session == null) {
            throw new ApiError(3, "Invalid login token");
        }
        store.user(session.username).appTokens.add(r.required("apptoken"));
        return ok("App token registered");
    }

    // ---- debug: what would reach the user by SMS or mail, or by push ----

    private JsonObject debugOtp(Request r) {
        Otp otp = store.lastOtp.get(r.param("mobile_number"));
        if (otp == null) {
            throw new ApiError(404, 404, "No OTP was generated for this number");
        }
        JsonObject data = new JsonObject();
        data.addProperty("otp", otp.code);
        data.addProperty("otp_type", otp.type);
        data.addProperty("expires_in", Math.max(0, (otp.expiresAt - System.currentTimeMillis()) / 1000));
        return ok(data);
    }

    private JsonObject debugActivation(Request r) {
        User u = store.user(r.param("username"));
        String token = u == null ? null : store.activationTokens.get(Store.key(u.username));
        if (token == null) {
            throw new ApiError(404, 404, "No activation token for this user");
        }
        JsonObject data = new JsonObject();
        data.addProperty("token", token);
        return ok(data);
    }

    private JsonObject debugAppTokens(Request r) {
        User u = store.user(r.param("username"));
        if (u == null) {
            throw new ApiError(2, "User does not exist");
        }
        return ok(GSON.toJsonTree(u.appTokens));
    }
}

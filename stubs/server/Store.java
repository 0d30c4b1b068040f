// Stand-in for the app's backend: the in-memory state of the stub server (businesses, users,
// sessions, OTPs, activation tokens, push tokens, submissions, sync posts), seeded from data.json. Not the
// real server.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * All mutable state of one server instance. Not thread-safe by itself: the server calls handlers
 * while holding this object's monitor.
 */
final class Store {

    static final String ACTIVE = "ACTIVE";
    static final String INACTIVE = "INACTIVE";

    static final class Business {
        String domain;
        String legacyId;
        String name;
        JsonObject appConfig;
        JsonArray dashboardElements;
        JsonArray dashboardActions;
        JsonObject pages;        // card pages by id
        JsonObject redirects;    // page id -> the page id it moved to
        JsonArray tasks;         // workflow task cards; "project" names their project's wid
        JsonArray projects;      // workflow project cards
        final Map<String, JsonObject> forms = new LinkedHashMap<>();        // by form id
        JsonObject searchLists;                                             // list id -> entries
        JsonObject source;       // the business as data.json holds it (tags, books)
        JsonObject reports;      // the dashboard report's set-up (Reports)
    }

    static final class User {
        String id;
        String username;
        String name;
        String email;
        String phone;
        String type;          // "email" or "mobile"
        String state;         // ACTIVE or INACTIVE
        String passwordHash;  // SHA-256 hex
        String passwordSha512; // SHA-512 hex, as forms send passwords
        String profilePic;    // URL or null
        List<String> businesses = new ArrayList<>();
        Set<String> appTokens = new LinkedHashSet<>();   // the devices' push tokens

        boolean isMobile() {
            return "mobile".equals(type);
        }
    }

    static final class Otp {
        String number;
        String type;
        String code;
        long expiresAt;
        int wrongTries;
    }

    static final class Session {
        String token;
        String username;
        long createdAt;
    }

    final Map<String, Business> businesses = new LinkedHashMap<>();
    final Map<String, User> users = new LinkedHashMap<>();         // by key(username)
    final Map<String, Session> sessions = new HashMap<>();          // by token
    final Map<String, Otp> otps = new HashMap<>();                  // by number + "|" + type
    final Map<String, Otp> lastOtp = new HashMap<>();               // by number, for the debug read
    final Map<String, String> activationTokens = new HashMap<>();   // by key(username)
    /**
     * Form submissions, seeded and sent, all of one shape: {"id", "form_id", "user" (username),
     * "draft" (kept unchecked, not yet submitted), "title", "fields": {the input's label, or its
     * widget id when it has none: the value as text}}.
     */
    final List<JsonObject> submissions = new ArrayList<>();
    int submitted;                                                  // submissions sent: their ids are s1, s2, ...
    final Map<String, List<JsonObject>> posted = new HashMap<>();  // sync posts by kind
    final Map<String, List<Integer>> dashboardOrders = new HashMap<>();  // by key(username): card ids kept

    String latestVersion = "0";
    String minSupportedVersion = "0";
    int otpSize = 6;
    int otpValidSeconds = 300;
    int otpMaxTries = 3;
    String otpTrapNumber = "";
    String otpRegex = "(\\d{6})";

    private final SecureRandom random = new SecureRandom();

    static Store load(Path file) throws IOException {
        JsonObject root = JsonParser.parseString(Files.readString(file, StandardCharsets.UTF_8)).getAsJsonObject();
        Store store = new Store();
        store.latestVersion = text(root, "latest_version", "0");
        store.minSupportedVersion = text(root, "min_supported_version", "0");
        if (root.has("otp")) {
            JsonObject otp = root.getAsJsonObject("otp");
            store.otpSize = Integer.parseInt(text(otp, "size", "6"));
            store.otpValidSeconds = Integer.parseInt(text(otp, "valid_seconds", "300"));
            store.otpMaxTries = Integer.parseInt(text(otp, "max_tries", "3"));
            store.otpTrapNumber = text(otp, "trap_number", "");
            store.otpRegex = text(otp, "message_body_regex", "(\\d{" + store.otpSize + "})");
        }
        for (JsonElement e : array(root, "businesses")) {
            JsonObject o = e.getAsJsonObject();
            Business b = new Business();
            b.domain = text(o, "domain", null);
            b.legacyId = text(o, "legacy_id", "");
            b.name = text(o, "name", b.domain);
            b.appConfig = o.has("app_config") ? o.getAsJsonObject("app_config") : new JsonObject();
            b.dashboardElements = array(o, "dashboard_elements");
            b.dashboardActions = array(o, "dashboard_actions");
            b.pages = o.has("pages") ? o.getAsJsonObject("pages") : new JsonObject();
            b.redirects = o.has("redirects") ? o.getAsJsonObject("redirects") : new JsonObject();
            b.tasks = array(o, "tasks");
            b.projects = array(o, "projects");
            for (JsonElement f : array(o, "forms")) {
                b.forms.put(text(f.getAsJsonObject(), "id", null), f.getAsJsonObject());
            }
            b.searchLists = o.has("search_lists") ? o.getAsJsonObject("search_lists") : new JsonObject();
            b.source = o;
            b.reports = o.has("reports") ? o.getAsJsonObject("reports") : new JsonObject();
            store.businesses.put(b.domain, b);
        }
        for (JsonElement e : array(root, "users")) {
            JsonObject o = e.getAsJsonObject();
            User u = new User();
            u.id = text(o, "id", null);
            u.username = text(o, "username", null);
            u.name = text(o, "name", u.username);
            u.email = text(o, "email", "");
            u.phone = text(o, "phone", "");
            u.type = text(o, "type", "email");
            u.state = text(o, "state", ACTIVE).toUpperCase(Locale.ROOT);
            u.passwordHash = text(o, "password_sha256", "").toLowerCase(Locale.ROOT);
            u.passwordSha512 = text(o, "password_sha512", "").toLowerCase(Locale.ROOT);
            u.profilePic = text(o, "profile_pic", null);
            for (JsonElement b : array(o, "businesses")) {
                u.businesses.add(b.getAsString());
            }
            store.users.put(key(u.username), u);
        }
        for (JsonElement e : array(root, "submissions")) {
            store.submissions.add(e.getAsJsonObject());
        }
        if (store.businesses.isEmpty()) {
            throw new IOException(file + ": no businesses");
        }
        return store;
    }

    private static String text(JsonObject o, String name, String fallback) {
        JsonElement e = o.get(name);
        return e == null || e.isJsonNull() ? fallback : e.getAsString();
    }

    private static JsonArray array(JsonObject o, String name) {
        return o.has(name) && o.get(name).isJsonArray() ? o.getAsJsonArray(name) : new JsonArray();
    }

    /** Usernames match case-insensitively and without surrounding blanks. */
    static String key(String username) {
        return username == null ? "" : username.trim().toLowerCase(Locale.ROOT);
    }

    User user(String username) {
        return users.get(key(username));
    }

    User userByPhone(String number) {
        User u = user(number);
        if (u != null) {
            return u;
        }
        for (User candidate : users.values()) {
            if (number.equals(candidate.phone)) {
                return candidate;
            }
        }
        return null;
    }

    User addUser(String username, String name, String password, String type) {
        User u = new User();
        int n = users.size() + 1;
        while (idTaken("u" + n)) {
            n++;
        }
        u.id = "u" + n;
        u.username = username.trim();
        u.name = name == null || name.isEmpty() ? u.username : name;
        u.type = type;
        u.email = "email".equals(type) ? u.username : "";
        u.phone = "mobile".equals(type) ? u.username : "";
        u.state = INACTIVE;
        u.passwordHash = sha256(password);
        u.passwordSha512 = sha512(password);
        u.businesses.add(defaultBusiness().domain);
        users.put(key(username), u);
        return u;
    }

    private boolean idTaken(String id) {
        return users.values().stream().anyMatch(u -> id.equals(u.id));
    }

    /** The business by its domain or its legacy id (the id the app puts into URLs), or null. */
    Business business(String id) {
        for (Business b : businesses.values()) {
            if (b.domain.equals(id) || b.legacyId.equals(id)) {
                return b;
            }
        }
        return null;
    }

    Business defaultBusiness() {
        return businesses.values().iterator().next();
    }

    /** The user's first business that exists here, else the default one. */
    Business businessOf(User u) {
        for (String domain : u.businesses) {
            Business b = businesses.get(domain);
            if (b != null) {
                return b;
            }
        }
        return defaultBusiness();
    }

    /** Makes a fresh OTP for the number and type, replacing any pending one. */
    Otp newOtp(String number, String type) {
        Otp otp = new Otp();
        otp.number = number;
        otp.type = type;
        StringBuilder code = new StringBuilder();
        for (int i = 0; i < otpSize; i++) {
            code.append(random.nextInt(10));
        }
        otp.code = code.toString();
        otp.expiresAt = System.currentTimeMillis() + otpValidSeconds * 1000L;
        otps.put(number + "|" + type, otp);
        lastOtp.put(number, otp);
        return otp;
    }

    String newActivationToken(User u) {
        String token = randomHex(16);
        activationTokens.put(key(u.username), token);
        return token;
    }

    Session newSession(User u) {
        Session s = new Session();
        s.token = randomHex(24);
        s.username = u.username;
        s.createdAt = System.currentTimeMillis();
        sessions.put(s.token, s);
        return s;
    }

    private String randomHex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        return HexFormat.of().formatHex(b);
    }

    static String sha256(String text) {
        return digest("SHA-256", text);
    }

    static String sha512(String text) {
        return digest("SHA-512", text);
    }

    private static String digest(String algorithm, String text) {
        try {
            byte[] digest = MessageDigest.getInstance(algorithm).digest(text.getBytes(StandardCharsets.UTF_8));
            return HexFormat.of().formatHex(digest);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Compares dotted numeric versions ("2.1.7" < "2.1.10"); missing parts count as 0. */
    static int compareVersions(String a, String b) {
        String[] x = a.trim().split("\\.");
        String[] y = b.trim().split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int c = Long.compare(part(x, i), part(y, i));
            if (c != 0) {
                return c;
            }
        }
        return 0;
    }

    private static long part(String[] parts, int i) {
        if (i >= parts.length) {
            return 0;
        }
        String digits = parts[i].replaceAll("\\D.*", "");
        return digits.isEmpty() ? 0 : digits.length() > 18 ? Long.MAX_VALUE : Long.parseLong(digits);
    }
}

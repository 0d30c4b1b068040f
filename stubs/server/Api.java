// Stand-in for the app's backend: the /v17 endpoints of the stub server, each computed from the
// in-memory Store. Not the real server. Add an endpoint with one more route(...) line below.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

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
        Forms forms = new Forms(store);
        server.route("GET", "/v17/business/{businessId}/forms/{formId}/interaction", forms::interaction);
        server.route("POST", "/v17/business/{businessId}/forms/{formId}/submissions", forms::submit);
        server.route("POST", "/v17/business/{businessId}/forms/{formId}/widgets/{widgetId}/onclick", forms::onClick);
        server.route("GET", "/v17/business/{businessId}/submissions/{submissionId}/edit", forms::edit);
        server.route("GET", "/v17/business/{businessId}/lists/{listId}/search", forms::search);
        server.route("POST", "/v17/users/password/reset", forms::resetPassword);
        server.route("GET", "/v17/debug/otp/{mobile_number}", api::debugOtp);
        server.route("GET", "/v17/debug/activation/{username}", api::debugActivation);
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
        String password = r.required("password");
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
            throw new ApiError(2, "User already exists");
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
            if (!Store.sha256(r.required("password")).equals(u.passwordHash) && !Store.sha512(r.required("password")).equals(u.passwordSha512)) {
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
        data.add("elements", b.dashboardElements.deepCopy());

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

    // ---- debug: what would reach the user by SMS or mail ----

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
}

/*
 * Every public call builds its JSON body and goes through the private fetch. When the device is
 * offline, that fetch answers from the offline store or fails with code -1; otherwise a pool
 * thread runs send, parses the reply, and keeps a successful one in the offline store. Results
 * reach callbacks through deliver, posted on the main looper. The session (token, username, login
 * method, uid) lives in StoredData: storeSession writes it, autoLogin and the token header read
 * it, and clearSession drops it together with every offline reply.
 */
package me.twig.twigme.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import me.twig.twigme.R;
import me.twig.twigme.global.TwigMe;
import me.twig.twigme.helpers.APILocalHelper;
import me.twig.twigme.helpers.OfflineDbHelper;
import me.twig.twigme.logger.Log;
import me.twig.twigme.util.StoredData;
import me.twig.twigme.util.Utils;

/**
 * The app's HTTP client. Every call runs off the main thread and answers its callback on the main
 * thread. A reply is a JSON object; "error": true in it, a non-2xx status or a failed connection
 * make a failure, with the server's "message" and "error_code" where it gave them.
 */
public class TwigmeAPI {

    /**
     * Reported for socket timeouts, matching the HTTP Request Timeout status.
     */
    public static final int CONNECTION_TIMEOUT_ERROR_CODE = 408;
    /**
     * Reported when offline with no kept reply; no HTTP status is negative, so it can't collide
     * with one.
     */
    private static final int NO_INTERNET_ERROR_CODE = -1;
    /**
     * Set for the connect and the read phases separately, so one request can wait about twice
     * this.
     */
    private static final int TIMEOUT_MILLIS = 30000;

    /**
     * The placeholders inside these URLs are swapped by callers with String.replace, as
     * getAppConfigFromServer does for the business id.
     */
    private static final String API_URL = Constants.URL_HOST + "/" + Constants.API_VERSION;
    public static final String APP_CONFIG_URL = API_URL + "/business/" + Constants.BUSINESS_ID_PLACE_IN_URL + "/config";
    public static final String LOGIN_URL = API_URL + "/user/login";
    public static final String LOGIN_USING_GOOGLE_URL = API_URL + "/user/login/google";
    public static final String LOGOUT_URL = API_URL + "/user/logout";
    /**
     * The ###USERNAME### part is never filled in here; getUserLoginState expects a URL already
     * built.
     */
    public static final String LOGIN_GET_USER_STATE_URL = API_URL + "/user/state/###USERNAME###";
    public static final String REGISTER_URL = API_URL + "/user/register";
    public static final String GENERATE_OTP_URL = API_URL + "/user/otp";
    public static final String VERIFY_OTP_URL = API_URL + "/user/otp/verify";
    public static final String ACTIVATE_RESEND_OTP_URL = API_URL + "/user/activate/resend";
    public static final String ACTIVATE_URL = API_URL + "/user/activate";
    public static final String MASTER_FORM_INTERACTION_URL = API_URL + "/business/" + Constants.BUSINESS_ID_PLACE_IN_URL + "/forms/" + Constants.FORM_ID_PLACE_IN_URL + "/interaction";
    public static final String MASTER_FORM_SUBMISSIONS_URL = API_URL + "/business/" + Constants.BUSINESS_ID_PLACE_IN_URL + "/forms/" + Constants.FORM_ID_PLACE_IN_URL + "/submissions";
    public static final String MASTER_FORM_SUBMISSIONS_SEARCH_URL = MASTER_FORM_SUBMISSIONS_URL + "/search";
    public static final String MASTER_FORM_SUBMISSIONS_EDIT_URL = API_URL + "/business/" + Constants.BUSINESS_ID_PLACE_IN_URL + "/submissions/" + Constants.FORM_ID_PLACE_IN_URL + "/edit";
    public static final String SCAN_QR_MASTER_SEARCH_URL = MASTER_FORM_SUBMISSIONS_URL + "/scan";
    public static final String DASHBOARD_CHART_TABLE_URL = API_URL + "/business/" + Constants.BUSINESS_ID_PLACE_IN_URL + "/dashboard/widgets";
    public static final String MY_TASKS_URL = API_URL + "/business/" + Constants.BUSINESS_ID_PLACE_IN_URL + "/tasks";
    public static final String MY_PROJECTS_URL = API_URL + "/business/" + Constants.BUSINESS_ID_PLACE_IN_URL + "/projects";
    /**
     * Ends with a slash so a task id can be appended straight after it.
     */
    public static final String GET_TASK_DETAILS = API_URL + "/business/" + Constants.BUSINESS_ID_PLACE_IN_URL + "/tasks/";

    /**
     * A cached pool makes or reuses a thread per call, so a slow request doesn't hold up the
     * others.
     */
    private static final ExecutorService executor = Executors.newCachedThreadPool();
    /**
     * Bound to the main looper, so every callback posted through deliver runs on the UI thread.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * For each fetch, exactly one of the two runs, on the main thread.
     */
    public interface IAPICallback {
        void success(CallResult result);

        void failure(CallResult result);
    }

    /**
     * What a call gave: the reply's text, or the failure's message and code, with the id and the
     * APILocalHelper that the caller passed in.
     */
    public static class CallResult {
        /**
         * A tag chosen by the caller and echoed back to match replies to requests; 0 from the
         * short overloads.
         */
        private final long id;
        /**
         * Holds the whole reply even for a server-reported error; null after a timeout, a failed
         * connection or a parse failure.
         */
        private final String responseText;
        private final String failureMessage;
        /**
         * 0 on success; otherwise the server's error_code, 408, -1 or 0.
         */
        private final int errorCode;
        private final APILocalHelper apiLocalHelper;

        CallResult(long id, String responseText, String failureMessage, int errorCode, APILocalHelper apiLocalHelper) {
            this.id = id;
            this.responseText = responseText;
            this.failureMessage = failureMessage;
            this.errorCode = errorCode;
            this.apiLocalHelper = apiLocalHelper;
        }

        public long getId() {
            return id;
        }

        public String getResponseText() {
            return responseText;
        }

        public String getFailureMessage() {
            return failureMessage;
        }

        public int getErrorCode() {
            return errorCode;
        }

        public APILocalHelper getApiLocalHelper() {
            return apiLocalHelper;
        }
    }

    public static void fetch(Context context, String url, String method, String data, boolean useCache, IAPICallback callback) {
        // Uses id 0, no helper, and sends the session token.
        fetch(context, 0L, url, method, data, useCache, null, callback);
    }

    /**
     * Every successful reply is kept as the offline copy of its request; useCache decides whether,
     * with no network, the kept reply answers instead.
     */
    public static void fetch(Context context, long id, String url, String method, String data, boolean useCache,
                             APILocalHelper apiLocalHelper, IAPICallback callback) {
        fetch(context, id, url, method, data, useCache, apiLocalHelper, callback, true);
    }

    /**
     * A request on nobody's behalf: like fetch, without the session's token (e.g. a password
     * reset, which names its user in the body).
     */
    public static void fetch_for_dummy_user(Context context, String url, String method, String data, boolean useCache, IAPICallback callback) {
        fetch(context, 0L, url, method, data, useCache, null, callback, false);
    }

    /**
     * asUser false leaves the Authorization header out.
     */
    private static void fetch(Context context, long id, String url, String method, String data, boolean useCache,
                              APILocalHelper apiLocalHelper, IAPICallback callback, boolean asUser) {
        // The application context is taken so the worker thread never holds on to an Activity.
        final Context appContext = context.getApplicationContext();
        // Checked on the caller's thread, before any work is queued.
        if (!Utils.isInternetAvailable(appContext)) {
            String cached = useCache ? readCache(appContext, url, method, data) : null;
            if (cached != null) {
                // A kept reply comes back as a success with code 0, with nothing to tell it from a
                // fresh one.
                deliver(callback, true, new CallResult(id, cached, null, 0, apiLocalHelper));
            } else {
                deliver(callback, false, new CallResult(id, null, appContext.getString(R.string.no_internet_connection_message), NO_INTERNET_ERROR_CODE, apiLocalHelper));
            }
            return;
        }
        // Read once on the calling thread, so a session change after the call doesn't affect this
        // request.
        final String loginToken = asUser ? StoredData.get(appContext, StoredData.ULOGINTOKEN) : null;
        executor.execute(() -> {
            CallResult result;
            boolean success = false;
            try {
                String text = send(url, method, data, loginToken);
                // A reply that isn't a JSON object throws here and ends in the general catch:
                // serverUnreachable with code 0.
                JSONObject reply = new JSONObject(text);
                // send marks non-2xx JSON replies with "error": true, so they fail here too.
                if (reply.optBoolean("error", false)) {
                    result = new CallResult(id, text, reply.optString("message", appContext.getString(R.string.serverUnreachable)), reply.optInt("error_code", 0), apiLocalHelper);
                } else {
                    success = true;
                    result = new CallResult(id, text, null, 0, apiLocalHelper);
                    // Only successful replies are kept, so an error reply never becomes an offline
                    // answer.
                    writeCache(appContext, url, method, data, text);
                }
            } catch (SocketTimeoutException e) {
                result = new CallResult(id, null, appContext.getString(R.string.serverUnreachable), CONNECTION_TIMEOUT_ERROR_CODE, apiLocalHelper);
            } catch (Exception e) {
                Log.e("TwigMe", "Request to " + url + " failed: " + e);
                result = new CallResult(id, null, appContext.getString(R.string.serverUnreachable), 0, apiLocalHelper);
            }
            deliver(callback, success, result);
        });
    }

    public static void getAppConfigFromServer(Context context, String businessDomain, IAPICallback callback) {
        // Every occurrence of the placeholder is replaced; the config is always fetched fresh,
        // never from the offline store.
        fetch(context, APP_CONFIG_URL.replace(Constants.BUSINESS_ID_PLACE_IN_URL, businessDomain), "GET", null, false, callback);
    }

    /**
     * Signs in again with the session that the last login stored. With none stored it fails at
     * once, without a request.
     */
    public static void autoLogin(Context context, IAPICallback callback) {
        String username = getUsername(context);
        String loginToken = StoredData.get(context, StoredData.ULOGINTOKEN);
        // Both come from storeSession, and clearSession removes the token, so after a logout this
        // branch is taken.
        if (username == null || loginToken == null) {
            deliver(callback, false, new CallResult(0L, null, context.getString(R.string.registrationOrLoginFailed), 0, null));
            return;
        }
        JSONObject body = new JSONObject();
        try {
            body.put("username", username);
            body.put("loginToken", loginToken);
            body.put("device", Constants.API_HEADER_DEVICE);
            body.put("build", Constants.BUILD_NUMBER);
        } catch (Exception e) {
            Log.e("TwigMe", "Failed to build the login request", e);
        }
        // useCache is true, so offline the last login reply for this same body answers instead.
        fetch(context, getLoginVia(context) == Constants.LOGIN_GOOGLE ? LOGIN_USING_GOOGLE_URL : LOGIN_URL, "POST", body.toString(), true, callback);
    }

    public static void loginGoogle(Context context, String accountName, String token, IAPICallback callback) {
        JSONObject body = new JSONObject();
        try {
            body.put("username", accountName);
            body.put("googleToken", token);
            body.put("device", Constants.API_HEADER_DEVICE);
            body.put("build", Constants.BUILD_NUMBER);
        } catch (Exception e) {
            Log.e("TwigMe", "Failed to build the login request", e);
        }
        // Wraps the caller's callback so the session is stored before success is passed on.
        fetch(context, LOGIN_USING_GOOGLE_URL, "POST", body.toString(), true, new IAPICallback() {
            @Override
            public void success(CallResult result) {
                try {
                    // A reply without the expected fields is only logged; the caller still gets
                    // success.
                    storeSession(context, accountName, String.valueOf(Constants.LOGIN_GOOGLE), result.getResponseText());
                } catch (JSONException e) {
                    Log.e("TwigMe", "Invalid login reply", e);
                }
                callback.success(result);
            }

            @Override
            public void failure(CallResult result) {
                callback.failure(result);
            }
        });
    }

    /**
     * Stores what autoLogin, getLoginVia and getUsername read on the next launch, in the preference
     * file of the login reply's business (the one SplashActivity selects).
     */
    public static void storeSession(Context context, String username, String loginVia, String responseText) throws JSONException {
        // Needs a "data" object with businessTagID, loginToken and uid; a missing one throws
        // before anything later is stored.
        JSONObject data = new JSONObject(responseText).getJSONObject("data");
        // Must come first: the sets below go into the preference file chosen here.
        StoredData.changePreference(context, data.getString("businessTagID"));
        StoredData.set(context, StoredData.ULOGINTOKEN, data.getString("loginToken"));
        StoredData.set(context, StoredData.UNAME, username);
        StoredData.set(context, StoredData.LoginVia, loginVia);
        StoredData.set(context, StoredData.UID, data.getString("uid"));
    }

    public static void getUserLoginState(Context context, String url, String username, IAPICallback callback) {
        // url is used as given; the username argument isn't read here.
        fetch(context, url, "GET", null, false, callback);
    }

    public static void register(Context context, String name, String email, String password, String type, IAPICallback callback) {
        JSONObject body = new JSONObject();
        try {
            body.put("name", name);
            body.put("username", email);
            body.put("password", password);
            body.put("type", type);
        } catch (Exception e) {
            Log.e("TwigMe", "Failed to build the register request", e);
        }
        fetch(context, REGISTER_URL, "POST", body.toString(), false, callback);
    }

    public static void generateOTP(Context context, String mobileNumber, String otpType, IAPICallback callback) {
        JSONObject body = new JSONObject();
        try {
            body.put("mobile_number", mobileNumber);
            body.put("otp_type", otpType);
        } catch (Exception e) {
            Log.e("TwigMe", "Failed to build the OTP request", e);
        }
        fetch(context, GENERATE_OTP_URL, "POST", body.toString(), false, callback);
    }

    public static void selfSignUpActivateResendOTP(Context context, String username, IAPICallback callback) {
        JSONObject body = new JSONObject();
        try {
            body.put("username", username);
        } catch (Exception e) {
            Log.e("TwigMe", "Failed to build the activation request", e);
        }
        fetch(context, ACTIVATE_RESEND_OTP_URL, "POST", body.toString(), false, callback);
    }

    /**
     * Sends the device's push token to the server, which keeps it for the signed-in user.
     */
    public static void sendAppToken(Context context, String appToken, IAPICallback callback) {
        JSONObject body = new JSONObject();
        try {
            body.put("apptoken", appToken);
        } catch (Exception e) {
            Log.e("TwigMe", "Failed to build the app token request", e);
        }
        fetch(context, Constants.REGISTER_URL, "POST", body.toString(), false, callback);
    }

    /**
     * Ends the session on the server; the stored session is cleared whatever the server answers.
     */
    public static void logout(Context context, IAPICallback callback) {
        // The "{}" body makes send write a JSON body, since POST data is written only when
        // non-null.
        fetch(context, LOGOUT_URL, "POST", "{}", false, new IAPICallback() {
            @Override
            public void success(CallResult result) {
                // Cleared before the caller hears back, so its callback already sees the
                // signed-out state.
                clearSession(context);
                callback.success(result);
            }

            @Override
            public void failure(CallResult result) {
                clearSession(context);
                callback.failure(result);
            }
        });
    }

    /**
     * Drops the stored session (the server refused it) and tells the server, without waiting.
     */
    public static void autoLogoutFromApp(Activity activity) {
        // Read before clearSession removes it, so the server can still be told which session
        // ended.
        String loginToken = StoredData.get(activity, StoredData.ULOGINTOKEN);
        clearSession(activity);
        // Offline, the server is never told; nothing retries later.
        if (loginToken != null && Utils.isInternetAvailable(activity)) {
            executor.execute(() -> {
                try {
                    // Calls send directly: no callback, no offline store, and the reply is
                    // ignored.
                    send(LOGOUT_URL, "POST", "{}", loginToken);
                } catch (IOException e) {
                    Log.e("TwigMe", "Logout request failed: " + e);
                }
            });
        }
    }

    /**
     * How the stored session signed in: Constants.LOGIN_TWIGME or LOGIN_GOOGLE, or -1 with none.
     */
    public static int getLoginVia(Context context) {
        String loginVia = StoredData.get(context, StoredData.LoginVia);
        // Stored as the decimal text of an int by storeSession; any other stored text makes
        // parseInt throw.
        return loginVia == null ? -1 : Integer.parseInt(loginVia);
    }

    public static String getUsername(Context context) {
        return StoredData.get(context, StoredData.UNAME);
    }

    private static void clearSession(Context context) {
        // UNAME is kept, so getUsername still answers after a logout while autoLogin fails for the
        // missing token.
        StoredData.remove(context, StoredData.ULOGINTOKEN);
        StoredData.remove(context, StoredData.LoginVia);
        StoredData.remove(context, StoredData.UID);
        OfflineDbHelper offlineDbHelper = new OfflineDbHelper(context.getApplicationContext());
        offlineDbHelper.open();
        // Every offline reply goes too, so the next session can't be answered from this one's
        // data.
        offlineDbHelper.deleteAllOfflineEntries();
        offlineDbHelper.close();
    }

    private static String send(String url, String method, String data, String loginToken) throws IOException {
        // escapeUnsafe runs first, since raw JSON in query strings would otherwise reach the URL
        // parser as is.
        HttpURLConnection connection = (HttpURLConnection) new URL(escapeUnsafe(url)).openConnection();
        try {
            connection.setConnectTimeout(TIMEOUT_MILLIS);
            connection.setReadTimeout(TIMEOUT_MILLIS);
            // Upper-cased because HttpURLConnection accepts only upper-case method names and
            // throws on "get".
            connection.setRequestMethod(method.toUpperCase());
            connection.setRequestProperty("Accept", "application/json");
            connection.setRequestProperty("X-Device", Constants.API_HEADER_DEVICE);
            connection.setRequestProperty("X-Build", Constants.BUILD_NUMBER);
            if (loginToken != null) {
                connection.setRequestProperty("Authorization", "Bearer " + loginToken);
            }
            // A GET never sends a body, even with data given; the data still keys the offline
            // copy.
            if (data != null && !method.equalsIgnoreCase("GET")) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(data.getBytes(StandardCharsets.UTF_8));
                }
            }
            int status = connection.getResponseCode();
            // HttpURLConnection's getInputStream throws for statuses of 400 and up, so the error
            // stream is read; it can be null, giving "".
            InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
            String text = in == null ? "" : read(in);
            // Redirects the connection didn't follow count as failures too. E.g. 404 with
            // {"message":"x"} becomes {"message":"x","error":true}, and fetch reports "x"; 500
            // with an HTML page throws, giving serverUnreachable.
            if (status >= 300) {
                if (!text.trim().startsWith("{")) {
                    throw new IOException("HTTP " + status);
                }
                try {
                    JSONObject reply = new JSONObject(text);
                    // A reply already flagged is passed on unchanged.
                    if (!reply.optBoolean("error", false)) {
                        text = reply.put("error", true).toString();
                    }
                } catch (JSONException e) {
                    throw new IOException("HTTP " + status);
                }
            }
            return text;
        } finally {
            connection.disconnect();
        }
    }

    /**
     * Percent-encodes the characters that may not stand in a URL (quotes, braces, spaces …), as
     * the device's HTTP client does; forms put raw JSON into query parameters.
     */
    private static String escapeUnsafe(String url) {
        StringBuilder escaped = new StringBuilder();
        // Works on UTF-8 bytes, so é becomes %C3%A9; a space becomes %20 and { becomes %7B. %
        // itself is kept, so escapes already present survive.
        for (byte b : url.getBytes(StandardCharsets.UTF_8)) {
            // Masks the signed byte to 0–255 so bytes of non-ASCII characters test as 0x7F or
            // above.
            int c = b & 0xFF;
            if (c <= ' ' || c >= 0x7F || "\"<>{}|\\^`".indexOf(c) >= 0) {
                // "%%" is a literal percent sign, followed by two upper-case hex digits.
                escaped.append(String.format("%%%02X", c));
            } else {
                escaped.append((char) c);
            }
        }
        return escaped.toString();
    }

    private static String read(InputStream in) throws IOException {
        try (InputStream input = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = input.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            // Decoded only once every byte is in, so a multi-byte character split across two
            // buffer reads isn't broken.
            return out.toString(StandardCharsets.UTF_8.name());
        }
    }

    private static String readCache(Context context, String url, String method, String data) {
        OfflineDbHelper offlineDbHelper = new OfflineDbHelper(context);
        offlineDbHelper.open();
        try {
            // The fourth argument is true for every method but GET.
            return offlineDbHelper.getOfflineEntry(url, method, data, !method.equalsIgnoreCase("GET"), context);
        } finally {
            offlineDbHelper.close();
        }
    }

    /**
     * Keeps response as the offline copy of its request, replacing any copy kept before.
     */
    public static void writeCache(Context context, String url, String method, String data, String response) {
        OfflineDbHelper offlineDbHelper = new OfflineDbHelper(context);
        offlineDbHelper.open();
        try {
            offlineDbHelper.setOfflineEntry(url, method, data, response);
        } finally {
            offlineDbHelper.close();
        }
    }

    /**
     * Posted even with a null callback; the null check runs on the main thread.
     */
    private static void deliver(IAPICallback callback, boolean success, CallResult result) {
        mainHandler.post(() -> {
            if (callback == null) {
                return;
            }
            if (success) {
                callback.success(result);
            } else {
                // The toast shows only when the caller's helper asks for it; the app context is
                // used since no Activity is at hand.
                if (result.apiLocalHelper != null && result.apiLocalHelper.isShowToastMessage()) {
                    Utils.showToast(TwigMe.getAppContext(), result.failureMessage);
                }
                callback.failure(result);
            }
        });
    }
}

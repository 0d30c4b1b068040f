package me.twig.twigme.util;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Patterns;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.TimeZone;

import me.twig.twigme.api.Constants;
import me.twig.twigme.logger.Log;

/**
 * Small helpers that the screens share.
 */
public class Utils {
    private static final int LOG_CHUNK = 4000;

    public static void showToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }

    public static boolean isInternetAvailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = connectivityManager == null ? null : connectivityManager.getActiveNetworkInfo();
        return activeNetwork != null && activeNetwork.isConnected();
    }

    /**
     * A user is logged in while the session token of the last login is stored.
     */
    public static boolean checkUserIsLoggedIn(Context context) {
        return StoredData.get(context, StoredData.ULOGINTOKEN) != null;
    }

    /**
     * Points the business-scoped URLs at this business for the rest of the run.
     */
    public static void setBusinessId(String businessLegacyTagId, String businessId) {
        Constants.BUSINESS_LEGACY_TAG_ID = businessLegacyTagId;
        Constants.BUSINESS_ID = businessId;
    }

    public static boolean isValidEmail(String text) {
        return text != null && Patterns.EMAIL_ADDRESS.matcher(text).matches();
    }

    public static boolean isValidMobile(String text) {
        return text != null && text.matches("\\+?[0-9]{6,15}");
    }

    /**
     * Logs a message of any length, in pieces that the log accepts.
     */
    public static void logComplete(String message) {
        for (int start = 0; start < message.length(); start += LOG_CHUNK) {
            Log.e("TwigMe", message.substring(start, Math.min(message.length(), start + LOG_CHUNK)));
        }
    }

    public static void hideKeyboard(Activity activity) {
        View view = activity.getCurrentFocus();
        if (view != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Reads a UTC time in inFormat and writes it in outFormat in the device's time zone.
     */
    public static String convertUTCTimeToLocalTime(String inFormat, String outFormat, String time) throws ParseException {
        SimpleDateFormat in = new SimpleDateFormat(inFormat);
        in.setTimeZone(TimeZone.getTimeZone("UTC"));
        return new SimpleDateFormat(outFormat).format(in.parse(time));
    }

    /**
     * Text whose UTF-8 bytes arrived one byte a character: gives the characters they encode.
     */
    public static String convertFromUTF8(String text) {
        return new String(text.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
    }
}

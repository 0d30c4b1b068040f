package me.twig.twigme.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.text.Html;
import android.text.Spanned;
import android.util.Patterns;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.TimeZone;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import org.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URLEncoder;
import java.util.Date;
import java.util.Locale;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import me.twig.twigme.R;
import me.twig.twigme.api.Constants;
import me.twig.twigme.helpers.ProjectTaskFormUrlDetails;
import me.twig.twigme.logger.Log;
import me.twig.twigme.models.CardModel;
import me.twig.twigme.providers.InputWidgetDataSource;

/**
 * Small helpers that the screens share.
 */
public class Utils {
    private static final int LOG_CHUNK = 4000;

    /**
     * Shows the message; with none, the generic "something went wrong" one.
     */
    public static void showToast(Context context, String message) {
        Toast.makeText(context, message != null ? message : context.getString(R.string.somethingWentWrong), Toast.LENGTH_LONG).show();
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

    /**
     * The signed-in user's id (StoredData.UID), or null when none is stored.
     */
    public static String getUserID(Context context) {
        return StoredData.get(context, StoredData.UID);
    }

    public static String getUserPhone(Context context) {
        return StoredData.get(context, StoredData.UPHONE);
    }

    /**
     * Encodes text for a URL query value (UTF-8, spaces as "+").
     */
    public static String URLEncodeString(String text) {
        try {
            return URLEncoder.encode(text, "UTF-8");
        } catch (IOException e) {
            return text;
        }
    }

    /**
     * The "users" query parameter that tells the server whose data the screen shows, e.g.
     * users=%7B%22selected%22%3A%22u1%22%7D for the selected context "u1".
     */
    public static String makeUserContextUrlParameter(String selectedContext) {
        JSONObject users = new JSONObject();
        try {
            users.put("selected", selectedContext);
        } catch (Exception e) {
            Log.e("TwigMe", e.toString());
        }
        return "users=" + URLEncodeString(users.toString());
    }

    /**
     * Adds the chosen workflow type as the Constants.WF_TYPE parameter; the URL is unchanged when
     * no workflow type is chosen.
     */
    public static String appendWorkFlowTypeToUrl(Context context, String url, String workflowTypeId) {
        if (workflowTypeId == null || workflowTypeId.trim().length() == 0) {
            return url;
        }
        return url + (Uri.parse(url).getQueryParameterNames().size() > 0 ? "&" : "?") + Constants.WF_TYPE + "=" + URLEncodeString(workflowTypeId);
    }

    /**
     * The request a project card opens when tapped (its first click action, else its ct URL),
     * for caching the project's pages; null when it has neither.
     */
    public static ProjectTaskFormUrlDetails getOnClickProjectCardUrl(CardModel cardModel, String projectId) {
        if (cardModel.getInputWidgetDataSources() != null) {
            for (InputWidgetDataSource action : cardModel.getInputWidgetDataSources()) {
                if ("1".equals(action.getCallOnCardClick()) && action.getActionUrl() != null) {
                    return new ProjectTaskFormUrlDetails(action.getActionUrl(), action.getMethod(), action.getData(), Constants.TASKS_ALL_PAGE_CONTEXT, projectId);
                }
            }
        }
        if (cardModel.getCtUrl() != null) {
            return new ProjectTaskFormUrlDetails(cardModel.getCtUrl(), cardModel.getCtMethod(), cardModel.getCtJsonData(), Constants.TASKS_ALL_PAGE_CONTEXT, projectId);
        }
        return null;
    }

    public static boolean checkIsNumber(String text) {
        return checkIsDouble(text) != -1;
    }

    /**
     * The text as a whole number, or -1 when it is not one.
     */
    public static int checkIsInteger(String text) {
        try {
            return Integer.parseInt(text.trim());
        } catch (Exception e) {
            return -1;
        }
    }

    /**
     * The text as a number, or -1 when it is not one.
     */
    public static double checkIsDouble(String text) {
        try {
            return Double.parseDouble(text.trim());
        } catch (Exception e) {
            return -1;
        }
    }

    public static Date convertDateStringToDate(String date, String format) {
        try {
            return new SimpleDateFormat(format, Locale.ENGLISH).parse(date);
        } catch (ParseException e) {
            return null;
        }
    }

    public static String convertDateToStringDate(Date date, String format) {
        return new SimpleDateFormat(format, Locale.ENGLISH).format(date);
    }

    /**
     * The current time in the format, in UTC or in the device's time zone.
     */
    public static String getDateTimeAsString(boolean utc, String format) {
        SimpleDateFormat dateFormat = new SimpleDateFormat(format, Locale.ENGLISH);
        if (utc) {
            dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        }
        return dateFormat.format(new Date());
    }

    public static float getPixelDensity(Context context) {
        return context.getResources().getDisplayMetrics().density;
    }

    public static int getToolbarHeight(Context context) {
        TypedValue value = new TypedValue();
        if (context.getTheme().resolveAttribute(android.R.attr.actionBarSize, value, true)) {
            return TypedValue.complexToDimensionPixelSize(value.data, context.getResources().getDisplayMetrics());
        }
        return (int) (56 * getPixelDensity(context));
    }

    /**
     * The colour a theme attribute (e.g. R.attr.appColorPrimary) holds in the context's theme.
     */
    public static int getAttributeColor(Context context, int attribute) {
        TypedValue value = new TypedValue();
        context.getTheme().resolveAttribute(attribute, value, true);
        return value.data;
    }

    public static boolean isColorDark(int color) {
        double darkness = 1 - (0.299 * Color.red(color) + 0.587 * Color.green(color) + 0.114 * Color.blue(color)) / 255;
        return darkness >= 0.5;
    }

    public static void tintMenuIcon(Context context, MenuItem item, int colorRes) {
        Drawable icon = item.getIcon();
        if (icon != null) {
            Drawable wrapped = DrawableCompat.wrap(icon);
            DrawableCompat.setTint(wrapped, ContextCompat.getColor(context, colorRes));
            item.setIcon(wrapped);
        }
    }

    public static Drawable changeDrawableColor(Context context, int drawableRes, int color) {
        Drawable drawable = DrawableCompat.wrap(ContextCompat.getDrawable(context, drawableRes).mutate());
        DrawableCompat.setTint(drawable, color);
        return drawable;
    }

    public static Spanned getValueFromHtml(String html) {
        return Html.fromHtml(html == null ? "" : html, Html.FROM_HTML_MODE_LEGACY);
    }

    public static byte[] gzip(String text) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (GZIPOutputStream out = new GZIPOutputStream(bytes)) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
        }
        return bytes.toByteArray();
    }

    public static String ungzip(byte[] data) throws IOException {
        try (GZIPInputStream in = new GZIPInputStream(new ByteArrayInputStream(data))) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}

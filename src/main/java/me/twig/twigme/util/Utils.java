package me.twig.twigme.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.MediaRecorder;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.text.Html;
import android.text.Spanned;
import android.util.Patterns;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.MimeTypeMap;
import android.widget.Toast;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import com.google.android.material.snackbar.Snackbar;
import org.json.JSONObject;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;
import me.twig.twigme.R;
import me.twig.twigme.api.Constants;
import me.twig.twigme.helpers.ProjectTaskFormUrlDetails;
import me.twig.twigme.logger.Log;
import me.twig.twigme.models.CardModel;
import me.twig.twigme.providers.InputWidgetDataSource;
import me.twig.twigme.services.CardInteractionDataSyncService;

/**
 * Small helpers that the screens share.
 */
public class Utils {
    private static final int LOG_CHUNK = 4000;

    /**
     * Shows the message; a null one (the plain failure notice) has no text and shows nothing.
     */
    public static void showToast(Context context, String message) {
        if (message != null) {
            Toast.makeText(context, message, Toast.LENGTH_LONG).show();
        }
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
     * Compresses text for an intent extra (a form's JSON can pass Binder's size limit).
     */
    public static byte[] gzip(String text) {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try (GZIPOutputStream gzip = new GZIPOutputStream(out)) {
                gzip.write(text.getBytes(StandardCharsets.UTF_8));
            }
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public static String ungzip(byte[] bytes) {
        try (GZIPInputStream gzip = new GZIPInputStream(new ByteArrayInputStream(bytes))) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = gzip.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return out.toString(StandardCharsets.UTF_8.name());
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The query parameter that tells the server which user the screen acts for.
     */
    public static String makeUserContextUrlParameter(String userTagId) {
        return "CONTEXT_DATA_Usertagid=" + (userTagId == null ? "" : Uri.encode(userTagId));
    }

    /**
     * Pixels per dp.
     */
    public static float getPixelDensity(Context context) {
        return context.getResources().getDisplayMetrics().density;
    }

    /**
     * The colour that the context's theme gives an attribute, e.g. R.attr.appColorPrimary.
     */
    public static int getAttributeColor(Context context, int attribute) {
        TypedValue value = new TypedValue();
        context.getTheme().resolveAttribute(attribute, value, true);
        return value.resourceId != 0 ? ContextCompat.getColor(context, value.resourceId) : value.data;
    }

    /**
     * The theme's pressed/selected highlight, for clickable cards.
     */
    public static Drawable getSelectedItemDrawable(Context context) {
        TypedArray typedArray = context.obtainStyledAttributes(new int[]{android.R.attr.selectableItemBackground});
        Drawable drawable = typedArray.getDrawable(0);
        typedArray.recycle();
        return drawable;
    }

    public static void tintMenuIcon(Context context, MenuItem item, int colorRes) {
        Drawable icon = item.getIcon();
        if (icon != null) {
            Drawable wrapped = DrawableCompat.wrap(icon.mutate());
            DrawableCompat.setTint(wrapped, ContextCompat.getColor(context, colorRes));
            item.setIcon(wrapped);
        }
    }

    /**
     * The plain text of an HTML value.
     */
    public static String getValueFromHtml(String html) {
        return Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY).toString().trim();
    }

    public static boolean checkIsNumber(String text) {
        if (text == null) {
            return false;
        }
        try {
            Double.parseDouble(text.trim());
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /**
     * The text as an int, or -1 when it is not one.
     */
    public static int checkIsInteger(String text) {
        try {
            return Integer.parseInt(text.trim());
        } catch (RuntimeException e) {
            return -1;
        }
    }

    /**
     * The text as a double, or -1 when it is not one.
     */
    public static double checkIsDouble(String text) {
        try {
            return Double.parseDouble(text.trim());
        } catch (RuntimeException e) {
            return -1;
        }
    }

    public static boolean checkIsBoolean(String text) {
        return text != null && (text.trim().equalsIgnoreCase("true") || text.trim().equalsIgnoreCase("false"));
    }

    /**
     * Reformats a date/time text from one pattern to another; the text as it was when it does not
     * parse.
     */
    public static String convertDateTime(String text, String fromPattern, String toPattern) {
        return convert(text, fromPattern, toPattern, TimeZone.getDefault(), TimeZone.getDefault());
    }

    /**
     * Reads a local date/time and writes it in UTC.
     */
    public static String convertDateTimeUTC(String text, String fromPattern, String toPattern) {
        return convert(text, fromPattern, toPattern, TimeZone.getDefault(), TimeZone.getTimeZone("UTC"));
    }

    /**
     * Reads a UTC date/time and writes it in local time.
     */
    public static String convertDateTimeLocal(String text, String fromPattern, String toPattern) {
        return convert(text, fromPattern, toPattern, TimeZone.getTimeZone("UTC"), TimeZone.getDefault());
    }

    private static String convert(String text, String fromPattern, String toPattern, TimeZone from, TimeZone to) {
        try {
            SimpleDateFormat in = new SimpleDateFormat(fromPattern, Locale.getDefault());
            in.setTimeZone(from);
            SimpleDateFormat out = new SimpleDateFormat(toPattern, Locale.getDefault());
            out.setTimeZone(to);
            return out.format(in.parse(text));
        } catch (ParseException | RuntimeException e) {
            return text;
        }
    }

    /**
     * The date of a text in the pattern, or null when it does not parse.
     */
    public static Date convertDateStringToDate(String text, String pattern) {
        try {
            return new SimpleDateFormat(pattern, Locale.getDefault()).parse(text);
        } catch (ParseException | RuntimeException e) {
            return null;
        }
    }

    public static String getDateTimeAsString(boolean utc, String pattern) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.getDefault());
        if (utc) {
            format.setTimeZone(TimeZone.getTimeZone("UTC"));
        }
        return format.format(new Date());
    }

    /** The day of a yyyy-MM-dd date. */
    public static int getDayFromDateString(String date) {
        return dateField(date, Calendar.DAY_OF_MONTH);
    }

    /** The month (0 for January) of a yyyy-MM-dd date. */
    public static int getMonthFromDateString(String date) {
        return dateField(date, Calendar.MONTH);
    }

    /** The year of a yyyy-MM-dd date. */
    public static int getYearFromDateString(String date) {
        return dateField(date, Calendar.YEAR);
    }

    private static int dateField(String date, int field) {
        Calendar calendar = Calendar.getInstance();
        Date parsed = convertDateStringToDate(date, "yyyy-MM-dd");
        if (parsed != null) {
            calendar.setTime(parsed);
        }
        return calendar.get(field);
    }

    /** The hour of an HH:mm[:ss] time. */
    public static int getHourFromTimeString(String time) {
        return Integer.parseInt(time.trim().split(":")[0]);
    }

    /** The minutes of an HH:mm[:ss] time. */
    public static int getMinutesFromTimeString(String time) {
        return Integer.parseInt(time.trim().split(":")[1]);
    }

    /**
     * Starts the service that sends the forms stored on cards kept offline once the network is
     * there.
     */
    public static void startCardInteractionDataSynService(Context context) {
        context.startService(new Intent(context, CardInteractionDataSyncService.class));
    }

    // ---- files ----

    public static String getExtensionFromFileName(String name) {
        if (name == null || name.lastIndexOf('.') < 0) {
            return "";
        }
        return name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT);
    }

    public static String getFileNameWithoutExtension(String name) {
        return name.lastIndexOf('.') < 0 ? name : name.substring(0, name.lastIndexOf('.'));
    }

    public static String getFileNameFromUrl(String url) {
        String path = Uri.parse(url).getLastPathSegment();
        return path == null ? url : path;
    }

    public static String getFileExtensionFromUrl(String url) {
        return getExtensionFromFileName(getFileNameFromUrl(url));
    }

    /**
     * A new file name for an image, from the time, with the extension.
     */
    public static String getUniqueImageFilename(String extension) {
        return "IMG_" + getDateTimeAsString(false, "yyyyMMdd_HHmmss_SSS") + "." + extension;
    }

    /**
     * True for an image: with isExtension the text is an extension, else a file path or name.
     */
    public static boolean isImageFile(String text, boolean isExtension) {
        String extension = isExtension ? text : getExtensionFromFileName(text);
        String type = extension == null ? null : MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase(Locale.ROOT));
        return type != null && type.startsWith("image/");
    }

    /**
     * The media folder (under the app's name) that files of this name's type go to.
     */
    public static String getTwigMeFolderNameBasedOnFileExtension(String fileName) {
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(getExtensionFromFileName(fileName));
        if (type == null) {
            return Constants.TWIGME_MEDIA_OTHER_FOLDER;
        }
        if (type.startsWith("image/")) {
            return Constants.TWIGME_MEDIA_IMAGE_FOLDER;
        }
        if (type.startsWith("video/")) {
            return Constants.TWIGME_MEDIA_VIDEO_FOLDER;
        }
        if (type.startsWith("audio/")) {
            return Constants.TWIGME_MEDIA_AUDIO_FOLDER;
        }
        return Constants.TWIGME_MEDIA_DOCUMENTS_FOLDER;
    }

    public static String getMimeType(Context context, Uri uri) {
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(getExtensionFromFileName(getFileNameFromUri(context, uri)));
    }

    public static String getFileMimeType(Context context, Uri uri) {
        String type = context.getContentResolver().getType(uri);
        return type != null ? type : getMimeType(context, uri);
    }

    /**
     * The file path behind a file: or content: URI, or null when there is none.
     */
    public static String getFilePathFromUri(Context context, Uri uri) {
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        try (Cursor cursor = context.getContentResolver().query(uri, new String[]{"_data"}, null, null, null)) {
            return cursor != null && cursor.moveToFirst() ? cursor.getString(0) : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    public static String getFileNameFromUri(Context context, Uri uri) {
        if (!"file".equals(uri.getScheme())) {
            try (Cursor cursor = context.getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null)) {
                if (cursor != null && cursor.moveToFirst() && cursor.getString(0) != null) {
                    return cursor.getString(0);
                }
            } catch (RuntimeException e) {
                Log.e("TwigMe", "No name for " + uri + ": " + e);
            }
        }
        return uri.getLastPathSegment();
    }

    /**
     * The size of the file behind a URI in bytes, 0 when unknown.
     */
    public static long getFileSize(Context context, Uri uri) {
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            long size = 0;
            byte[] buffer = new byte[8192];
            int n;
            while (in != null && (n = in.read(buffer)) > 0) {
                size += n;
            }
            return size;
        } catch (IOException | RuntimeException e) {
            return 0;
        }
    }

    /**
     * The cover image URL in a book search reply ({"data": {"imageLinks": {"thumbnail": ...}}}),
     * or null.
     */
    public static String getImageUrlOfTheBook(String reply) {
        try {
            JSONObject data = new JSONObject(new JSONObject(reply).getString("data"));
            return data.getJSONObject("imageLinks").getString("thumbnail");
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Records audio from the microphone into the app's audio folder under the name, until the bar
     * shown over root goes: the user taps OK, or another bar or the screen's end closes it. The
     * flag is not used by this recorder.
     */
    public static void recordAudio(final Activity activity, String name, View root, boolean flag) {
        File folder = new File(activity.getExternalFilesDir(null), Constants.TWIGME_MEDIA_AUDIO_FOLDER);
        folder.mkdirs();
        final MediaRecorder recorder = new MediaRecorder();
        try {
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            recorder.setOutputFile(new File(folder, name + ".m4a").getAbsolutePath());
            recorder.prepare();
            recorder.start();
        } catch (IOException | RuntimeException e) {
            recorder.release();
            Log.e("TwigMe", "Audio recording failed: " + e);
            return;
        }
        Snackbar.make(root, name, Snackbar.LENGTH_INDEFINITE).setAction(android.R.string.ok, view -> {
            // OK closes the bar, and the recording ends below
        }).addCallback(new Snackbar.Callback() {
            @Override
            public void onDismissed(Snackbar bar, int event) {
                // The microphone is released even when stop fails, as it does right after start
                try {
                    recorder.stop();
                } catch (RuntimeException e) {
                    Log.e("TwigMe", "Audio recording failed: " + e);
                } finally {
                    recorder.release();
                }
            }
        }).show();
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

    public static String convertDateToStringDate(Date date, String format) {
        return new SimpleDateFormat(format, Locale.ENGLISH).format(date);
    }

    /**
     * A time in milliseconds, given as text, as "dd MMM yyyy, hh:mm a".
     */
    public static String getTimeStampFromString(String millis) {
        return convertDateToStringDate(new Date(Long.parseLong(millis)), "dd MMM yyyy, hh:mm a");
    }

    /** Today moved by the given number of days, in the pattern. */
    public static String getCalculatedDate(String pattern, int days) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_YEAR, days);
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(calendar.getTime());
    }

    public static int getToolbarHeight(Context context) {
        TypedValue value = new TypedValue();
        if (context.getTheme().resolveAttribute(android.R.attr.actionBarSize, value, true)) {
            return TypedValue.complexToDimensionPixelSize(value.data, context.getResources().getDisplayMetrics());
        }
        return (int) (56 * getPixelDensity(context));
    }

    public static boolean isColorDark(int color) {
        double darkness = 1 - (0.299 * Color.red(color) + 0.587 * Color.green(color) + 0.114 * Color.blue(color)) / 255;
        return darkness >= 0.5;
    }

    public static Drawable changeDrawableColor(Context context, int drawableRes, int color) {
        Drawable drawable = DrawableCompat.wrap(ContextCompat.getDrawable(context, drawableRes).mutate());
        DrawableCompat.setTint(drawable, color);
        return drawable;
    }

    /**
     * The colour with its brightness scaled by factor: below 1 darker, above 1 lighter.
     */
    public static int makeColorDarkLight(int color, float factor) {
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        hsv[2] = Math.min(1f, hsv[2] * factor);
        return Color.HSVToColor(Color.alpha(color), hsv);
    }
}

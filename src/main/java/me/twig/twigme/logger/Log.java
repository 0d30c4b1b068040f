package me.twig.twigme.logger;

/**
 * The app's logger: it writes to Android's log under the given tag.
 */
public class Log {
    public static void d(String tag, String message) {
        android.util.Log.d(tag, "" + message);
    }

    public static void i(String tag, String message) {
        android.util.Log.i(tag, "" + message);
    }

    public static void e(String tag, String message) {
        android.util.Log.e(tag, "" + message);
    }

    public static void e(String tag, String message, Throwable throwable) {
        android.util.Log.e(tag, "" + message, throwable);
    }
}

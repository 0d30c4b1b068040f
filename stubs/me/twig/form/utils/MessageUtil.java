// Stand-in for the maker's form library (me.twig.form): a small working replacement with only
// what the app uses. Message dialogs.
package me.twig.form.utils;

import android.app.Activity;
import android.app.AlertDialog;

/**
 * Shows messages to the user.
 */
public class MessageUtil {
    /**
     * An alert with the title, the message and an OK button.
     */
    public static void showAlertMessage(String title, String message, Activity activity) {
        new AlertDialog.Builder(activity).setTitle(title).setMessage(message).setPositiveButton(android.R.string.ok, null).show();
    }
}

package me.twig.twigme.helpers;

import android.content.Context;

/**
 * A read-only text field that holds a date and time picked in a dialog (dd-MM-yyyy HH:mm:ss).
 */
public class DateTimePicker extends CustomEditText {

    public DateTimePicker(Context context) {
        super(context);
    }
}

package me.twig.twigme.helpers;

import android.content.Context;

/**
 * A read-only text field that holds a date picked in a dialog (dd-MM-yyyy).
 */
public class DatePickerCustom extends CustomEditText {

    public DatePickerCustom(Context context) {
        super(context);
    }
}

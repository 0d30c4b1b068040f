package me.twig.twigme.helpers;

import android.content.Context;

/**
 * A read-only text field that holds a time picked in a dialog (HH:mm:ss).
 */
public class TimePickerCustom extends CustomEditText {

    public TimePickerCustom(Context context) {
        super(context);
    }
}

package me.twig.twigme.helpers;

import android.content.Context;

import androidx.appcompat.widget.AppCompatSpinner;

/**
 * A spinner over a form list whose choices may depend on another field.
 */
public class SuperSpinner extends AppCompatSpinner {

    public SuperSpinner(Context context) {
        super(context);
    }
}

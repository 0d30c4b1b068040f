package me.twig.twigme.helpers;

import android.content.Context;
import android.widget.LinearLayout;

/**
 * The multi-choice list of a form: a vertical list of check boxes.
 */
public class MultiChoiceListLayout extends LinearLayout {

    public MultiChoiceListLayout(Context context) {
        super(context);
    }
}

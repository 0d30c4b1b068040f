package me.twig.twigme.providers;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * The body of a help page (HelpFragment): a LinearLayout that shows its content scaled by one
 * factor across and down.
 */
public class HelpLinearLayout extends LinearLayout {

    public HelpLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScaleBoth(float scale) {
        setScaleX(scale);
        setScaleY(scale);
    }
}

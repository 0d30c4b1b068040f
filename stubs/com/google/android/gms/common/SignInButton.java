/*
 * Stand-in for Google Play services' sign-in button (com.google.android.gms.common), which can't
 * be had here: a plain button-like frame holding its label.
 */
package com.google.android.gms.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

public class SignInButton extends FrameLayout {
    public static final int SIZE_STANDARD = 0;
    public static final int SIZE_WIDE = 1;

    public SignInButton(Context context) {
        this(context, null);
    }

    public SignInButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
        TextView label = new TextView(context);
        label.setGravity(Gravity.CENTER);
        label.setText("Sign in");
        addView(label, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    public void setSize(int size) {
        setMinimumWidth(size == SIZE_WIDE ? 220 : 120);
    }
}

/*
 * Builds its content in code: a vertical LinearLayout, padded 16 density-scaled units on every
 * side, holds the message rendered from HTML with tappable links, and below it an OK button that
 * dismisses the dialog.
 */
package me.twig.twigme.helpers;

import android.app.Activity;
import android.app.Dialog;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import me.twig.twigme.R;
import me.twig.twigme.util.Utils;

/**
 * The server's popup after a submit: its HTML message and an OK button that closes it, leaving
 * the form open.
 */
public class CustomModalDialog extends Dialog {

    public CustomModalDialog(Activity activity, String html) {
        super(activity);
        // For example, if getPixelDensity returns 2.0 the padding is 32 px.
        int padding = (int) (16 * Utils.getPixelDensity(activity));
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(padding, padding, padding, padding);
        TextView message = new TextView(activity);
        // A null message is shown as empty text instead of being passed to Html.fromHtml.
        message.setText(Html.fromHtml(html == null ? "" : html, Html.FROM_HTML_MODE_LEGACY));
        // Without this the links in the message would display but not respond to taps.
        message.setMovementMethod(LinkMovementMethod.getInstance());
        layout.addView(message);
        Button ok = new Button(activity);
        ok.setText(R.string.ok);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        layout.addView(ok);
        setContentView(layout);
    }
}

package me.twig.twigme.helpers;

import android.app.Dialog;
import android.content.Context;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.widget.TextView;

import me.twig.twigme.util.Utils;

/**
 * A dialog that shows an HTML message (a field's help, or "fetching your location"); a tap
 * outside or Back closes it when it is cancelable.
 */
public class CustomInformationDialog extends Dialog {

    public CustomInformationDialog(Context context, String html) {
        super(context);
        TextView message = new TextView(context);
        int padding = (int) (16 * Utils.getPixelDensity(context));
        message.setPadding(padding, padding, padding, padding);
        message.setText(Html.fromHtml(html == null ? "" : html, Html.FROM_HTML_MODE_LEGACY));
        message.setMovementMethod(LinkMovementMethod.getInstance());
        setContentView(message);
    }
}

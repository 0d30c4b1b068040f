package me.twig.twigme.helpers;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import me.twig.twigme.R;
import me.twig.twigme.util.Utils;

/**
 * A dialog with an optional title, a message (HTML: a field's help, a card's help information, or
 * "fetching your location") and an OK button that closes it; a tap outside or Back closes it when
 * it is cancelable.
 */
public class CustomInformationDialog extends Dialog {
    private final String title;
    private final String message;

    public CustomInformationDialog(Context context, String title, String message) {
        super(context);
        this.title = title;
        this.message = message;
    }

    public CustomInformationDialog(Context context, String html) {
        this(context, null, html);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_custom_information);
        TextView titleView = findViewById(R.id.txtInformationTitle);
        titleView.setText(title);
        titleView.setVisibility(title == null ? View.GONE : View.VISIBLE);
        TextView messageView = findViewById(R.id.txtInformationMessage);
        messageView.setText(Utils.getValueFromHtml(message == null ? "" : message));
        messageView.setMovementMethod(LinkMovementMethod.getInstance());
        findViewById(R.id.btnInformationOk).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}

package me.twig.twigme.helpers;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import me.twig.twigme.R;
import me.twig.twigme.util.Utils;

/**
 * A dialog with a title, a message (HTML) and an OK button that closes it.
 */
public class CustomInformationDialog extends Dialog {
    private final String title;
    private final String message;

    public CustomInformationDialog(Activity activity, String title, String message) {
        super(activity);
        this.title = title;
        this.message = message;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_custom_information);
        ((TextView) findViewById(R.id.txtInformationTitle)).setText(title);
        ((TextView) findViewById(R.id.txtInformationMessage)).setText(Utils.getValueFromHtml(message));
        findViewById(R.id.btnInformationOk).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}

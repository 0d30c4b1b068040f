package me.twig.twigme.activities;

import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;

import me.twig.twigme.R;

/**
 * The open source licences of the libraries that the app is built with (R.array.licenses), one
 * line each; AboutActivity opens it.
 */
public class LicensesActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_licenses);

        LinearLayout licensesList = findViewById(R.id.licensesList);
        for (String license : getResources().getStringArray(R.array.licenses)) {
            TextView line = new TextView(this);
            line.setText(license);
            line.setPadding(0, 8, 0, 8);
            licensesList.addView(line);
        }
    }
}

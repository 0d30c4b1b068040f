package me.twig.twigme.activities;

import android.content.Intent;
import android.os.Bundle;

import me.twig.zxing.integration.android.IntentIntegrator;
import me.twig.zxing.integration.android.IntentResult;

/**
 * Scans a tag's code for a form's identity button and hands back the tag id ("zviceid") with the
 * button's "id".
 */
public class ScanIdentityActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        new IntentIntegrator(this).initiateScan();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
        if (result != null && result.getContents() != null) {
            setResult(RESULT_OK, new Intent().putExtra("zviceid", result.getContents()).putExtra("id", getIntent().getStringExtra("id")));
        } else {
            setResult(RESULT_CANCELED);
        }
        finish();
    }
}

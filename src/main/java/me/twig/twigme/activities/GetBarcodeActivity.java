/*
 * Starts the scanner as soon as it is created and finishes on the first result, so it shows no
 * screen of its own. The caller's "id" is handed back unchanged, so the form can tell which ISBN
 * button asked.
 */
package me.twig.twigme.activities;

import android.content.Intent;
import android.os.Bundle;

import me.twig.zxing.integration.android.IntentIntegrator;
import me.twig.zxing.integration.android.IntentResult;

/**
 * Scans a book's barcode (ISBN) for a form's ISBN button and hands back the code ("scanresult")
 * with the button's "id".
 */
public class GetBarcodeActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        new IntentIntegrator(this).initiateScan();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
        // A null result means the reply was not the scanner's, and null contents means the scan
        // was backed out. Both are reported as cancelled.
        if (result != null && result.getContents() != null) {
            setResult(RESULT_OK, new Intent().putExtra("scanresult", result.getContents()).putExtra("id", getIntent().getStringExtra("id")));
        } else {
            setResult(RESULT_CANCELED);
        }
        finish();
    }
}

/*
 * Scans a QR code with the camera and opens ShowCardsActivity for a TwigMe tag. onCreate first
 * starts PermissionManagerActivity for the camera permission. A true "result" from it starts the
 * scanner with request code 913, and the scanned text is checked and its tag id forwarded with the
 * stored url, method and JSON data. Those three fields are static, so values set by one instance
 * remain for later instances that are started without a "url" extra.
 */
package me.twig.twigme.activities;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import me.twig.fam.FloatingActionsMenu;
import me.twig.twigme.R;
import me.twig.twigme.api.Constants;
import me.twig.twigme.util.TwigMeChecker;
import me.twig.zxing.integration.android.IntentIntegrator;
import me.twig.zxing.integration.android.IntentResult;

public class ScanActivity extends BaseActivity {

    FloatingActionsMenu fam;
    Toolbar toolbar;
    ProgressBar progressBar;
    Activity thisActivity;

    /**
     * Defaults to BASECARD_URL with POST and no body until setCurrentUrlParameters changes them.
     */
    private static String currentUrl = Constants.BASECARD_URL;
    private static String currentMethod = "POST";
    private static String currentJsonData = null;
    String currentTagId;

    private String scanTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        thisActivity = this;
        initViews();

        // Lets check if we are getting 'url' variable in intent
        Intent mintent = getIntent();
        // Applied only when a "url" extra is present, in which case method and jsondata are
        // replaced even if their extras are missing (null).
        if (mintent != null && mintent.getStringExtra("url") != null) {
            setCurrentUrlParameters(mintent.getStringExtra("url"), mintent.getStringExtra("method"), mintent.getStringExtra("jsondata"));
        }

        // Optional; when null the scanner starts without a custom message.
        scanTitle = getIntent().getStringExtra("SCAN_TITLE");
        scanQR();
    }

    private void initViews() {
        progressBar = findViewById(R.id.progress_spinner);
    }

    private void scanQR() {
        // Lets now check camera permission...
        Intent intent = new Intent(thisActivity, PermissionManagerActivity.class);
        intent.putExtra("permissionNames", new String[]{Manifest.permission.CAMERA});
        intent.putExtra("message", getApplicationContext().getResources().getString(R.string.cameraAccess));
        // The answer comes back to onActivityResult under PERMISSION_REQUEST_CAMERA in the
        // "result" extra.
        startActivityForResult(intent, Constants.PERMISSION_REQUEST_CAMERA);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {

        super.onActivityResult(requestCode, resultCode, intent);

        // A cancel from either the permission screen or the scanner ends this activity with
        // RESULT_CANCELED.
        if (resultCode == RESULT_CANCELED) {
            setResult(RESULT_CANCELED, new Intent());
            finish();
        }

        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case Constants.PERMISSION_REQUEST_CAMERA:
                    // When permission is refused, no scan starts and this activity stays open with
                    // nothing to show.
                    if (intent.getBooleanExtra("result", false)) {
                        IntentIntegrator scanIntegrator = new IntentIntegrator(this);
                        // This code must equal the case label below that reads the scan result.
                        scanIntegrator.setRequestCode(913);

                        if (scanTitle != null) {
                            scanIntegrator.initiateScanWithMessage(scanTitle);
                        } else {
                            scanIntegrator.initiateScan();
                        }
                    }
                    break;
                case 913:
                    // handle scan result
                    IntentResult scanningResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
                    if (scanningResult != null) {
                        //we have a result
                        String scanContent = scanningResult.getContents();
                        if (scanContent != null) {
                            boolean isTwigMeTag = TwigMeChecker.isTwigMeTag(scanContent, true);
                            if (isTwigMeTag) {
                                String twigMeTag = TwigMeChecker.getTwigMeTagFromTwigMeUrl(scanContent);
                                currentTagId = twigMeTag;
                                Intent zvicesIntent = new Intent(this, ShowCardsActivity.class);
                                zvicesIntent.putExtra("url", currentUrl);
                                zvicesIntent.putExtra("method", currentMethod);
                                zvicesIntent.putExtra("jsondata", currentJsonData);
                                zvicesIntent.putExtra("tagid", currentTagId);
                                // finish is called before startActivity, so this screen does not
                                // remain behind ShowCardsActivity on the back stack.
                                finish();
                                startActivity(zvicesIntent);
                            } else {
                                // For a code that is not a TwigMe tag, and for the two failure
                                // cases below, a toast shows and the activity stays open without
                                // rescanning.
                                Toast toast = Toast.makeText(this, getApplicationContext().getResources().getString(R.string.notTwigMeTag), Toast.LENGTH_LONG);
                                toast.show();
                            }
                        } else {
                            Toast toast = Toast.makeText(this, getApplicationContext().getResources().getString(R.string.nothing_was_scanned), Toast.LENGTH_LONG);
                            toast.show();
                        }
                    } else {
                        Toast toast = Toast.makeText(this, getApplicationContext().getResources().getString(R.string.failed_to_get_qr_scan_result), Toast.LENGTH_LONG);
                        toast.show();
                    }
                    break;
            }
        }
    }

    /**
     * Writes the static fields, so the values also apply to later ScanActivity instances.
     */
    public void setCurrentUrlParameters(String url, String method, String jsonData) {
        currentUrl = url;
        currentMethod = method;
        currentJsonData = jsonData;
    }

    @Override
    public void onBackPressed() {
        // Finishes without setResult, so a caller that started this for a result receives
        // RESULT_CANCELED.
        this.finish();
    }
}

/*
 * Stand-in for the maker's scanner library (me.twig.zxing), which is not served. It starts the
 * scan intent with a request code and reads the scanned text out of the result; the scanner
 * screen itself is the device's (under Robolectric, a test hands back the result).
 */
package me.twig.zxing.integration.android;

import android.app.Activity;
import android.content.Intent;

public class IntentIntegrator {
    public static final String ACTION_SCAN = "me.twig.zxing.client.android.SCAN";
    public static final String EXTRA_PROMPT_MESSAGE = "PROMPT_MESSAGE";
    public static final String EXTRA_RESULT = "SCAN_RESULT";
    public static final String EXTRA_RESULT_FORMAT = "SCAN_RESULT_FORMAT";

    private final Activity activity;
    private int requestCode = 0x0000c0de;

    public IntentIntegrator(Activity activity) {
        this.activity = activity;
    }

    public void setRequestCode(int requestCode) {
        this.requestCode = requestCode;
    }

    public void initiateScan() {
        activity.startActivityForResult(new Intent(ACTION_SCAN), requestCode);
    }

    public void initiateScanWithMessage(String message) {
        activity.startActivityForResult(new Intent(ACTION_SCAN).putExtra(EXTRA_PROMPT_MESSAGE, message), requestCode);
    }

    /**
     * The scan's result: its contents, or null contents when the scan was cancelled. Null when
     * the result carries no intent at all.
     */
    public static IntentResult parseActivityResult(int requestCode, int resultCode, Intent intent) {
        if (intent == null) {
            return null;
        }
        if (resultCode != Activity.RESULT_OK) {
            return new IntentResult(null, null);
        }
        return new IntentResult(intent.getStringExtra(EXTRA_RESULT), intent.getStringExtra(EXTRA_RESULT_FORMAT));
    }
}

/*
 * Checks the permissions named in the "permissionNames" extra and requests any that are missing.
 * Before requesting, it first shows the "message" extra in a dialog when the system asks for a
 * rationale. It always finishes through finishActivity with RESULT_OK and a boolean "result"
 * extra. Callers start it for a result, send their own extras, and get copies of the simple ones
 * back along with "result". onCreate starts the check, and onRequestPermissionsResult or the
 * dialog buttons decide the outcome.
 */
package me.twig.twigme.activities;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import me.twig.twigme.R;
import me.twig.twigme.api.Constants;
import me.twig.twigme.logger.Log;

public class PermissionManagerActivity extends BaseActivity {
    String[] permissionNames;
    String message;

    /**
     * Holds the incoming extras so finishActivity can copy them back into the result intent.
     */
    Bundle bundle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        if (intent != null) {
            permissionNames = intent.getStringArrayExtra("permissionNames");
            message = intent.getStringExtra("message");
            bundle = intent.getExtras();
            initPermissions(this, message, permissionNames);
        }
    }

    /**
     * This function will initialise required permissions
     *
     * @param activity        The {@link Activity} for which we want to initialise the permissions
     * @param permissionNames The list of {@link String} of permission
     */
    public void initPermissions(final Activity activity, String message, final String[] permissionNames) {
        // A request is needed if any single permission is not granted. An empty array needs none,
        // so the activity finishes at once with true.
        boolean isPermissionRequired = false;
        for (String permissionName : permissionNames) {
            int hasPermission = ContextCompat.checkSelfPermission(activity, permissionName);
            if (hasPermission != PackageManager.PERMISSION_GRANTED)
                isPermissionRequired = true;
        }
        if (isPermissionRequired) {
            // Only the first permission is asked whether a rationale should be shown, even when
            // several are requested.
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permissionNames[0])) {
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                // The dialog is not cancelable, so the user must pick a button. OK goes on to the
                // system request, and Cancel finishes with false without asking the system.
                builder.setMessage(message).setCancelable(false).setPositiveButton(getApplicationContext().getResources().getString(me.twig.twigme.R.string.ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // The request code must match the case in onRequestPermissionsResult.
                        ActivityCompat.requestPermissions(activity, permissionNames, Constants.PERMISSION_REQUEST_CODE);
                    }
                }).setNegativeButton(getApplicationContext().getResources().getString(me.twig.twigme.R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                        finishActivity(false);
                    }
                });
                AlertDialog alert = builder.create();
                alert.show();
            } else {
                //Now request permission
                ActivityCompat.requestPermissions(this, permissionNames, Constants.PERMISSION_REQUEST_CODE);
            }
        } else {
            finishActivity(true);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            // The same code is used by both request paths in initPermissions, so both end up here.
            case Constants.PERMISSION_REQUEST_CODE: {
                Log.e("TwigMe", "grantResults length:" + grantResults.length);
                boolean permissionGranted = false;
                // An empty grantResults array counts as denied. Otherwise one denial makes the
                // whole request fail; for example [GRANTED, DENIED] gives false.
                if (grantResults.length > 0) {
                    permissionGranted = true;
                    for (int i = 0; i < grantResults.length; i++)
                        if (grantResults[i] != PackageManager.PERMISSION_GRANTED)
                            permissionGranted = false;
                }

                if (permissionGranted) {
                    Log.e("TwigMe", "Permission granted");
                    finishActivity(true);
                } else {
                    Log.e("TwigMe", "Permission denied");
                    finishActivity(false);
                }
                break;
            }
        }
    }

    /**
     * Copies only extras whose runtime class is Boolean, String or Integer. Other types are
     * dropped, for example the String[] permissionNames, because its class name matches no case.
     */
    public void finishActivity(boolean result) {

        Intent intent = new Intent();
        for (String key : bundle.keySet()) {
            Object object = bundle.get(key);
            if (object != null) {
                switch (object.getClass().getName()) {
                    case "java.lang.Boolean":
                        intent.putExtra(key, (boolean) object);
                        break;
                    case "java.lang.String":
                        intent.putExtra(key, (String) object);
                        break;
                    case "java.lang.Integer":
                        intent.putExtra(key, (int) object);
                        break;
                }
            }
        }
        // Put after the copy loop, so it overwrites any incoming extra that is also named
        // "result".
        intent.putExtra("result", result);
        setResult(RESULT_OK, intent);
        finish();
    }
}

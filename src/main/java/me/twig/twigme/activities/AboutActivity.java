/*
 * Shows version, build and server details and opens the licenses screen or an external web page on
 * tap. Its logout button starts a two-step chain. First, getAppConfigFromServer fetches the
 * business config for the stored business domain and saves it through
 * AppConfigFromServerHelper.setConfig. Only when that save returns true does logout run, and a
 * successful logout clears the task and opens AuthenticationActivity. Both requests share one
 * non-cancelable progress dialog, which every success and failure callback dismisses through
 * showScanProgressDialog; the dialog is created near the end of onCreate, so that method must not
 * be called earlier.
 */
package me.twig.twigme.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;

import com.google.gson.Gson;

import me.twig.twigme.R;
import me.twig.twigme.api.Constants;
import me.twig.twigme.api.TwigmeAPI;
import me.twig.twigme.helpers.AppConfigFromServerHelper;
import me.twig.twigme.helpers.ConfigHelper;
import me.twig.twigme.helpers.TransparentProgressDialog;
import me.twig.twigme.logger.Log;
import me.twig.twigme.models.BusinessConfigModel;
import me.twig.twigme.providers.ApiResponseSource;
import me.twig.twigme.util.Utils;

/**
 * About screen showing version and build information. Tapping the "powered by" image opens
 * the website in a browser; long-pressing the version reveals the server address.
 */
public class AboutActivity extends BaseActivity {

    /**
     * Created in onCreate, reused by both network requests, and dismissed in onDestroy so it
     * cannot outlive the activity window.
     */
    private TransparentProgressDialog transparentProgressDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);

        ActionBar actionBar = getSupportActionBar();

        if (actionBar != null) {
            actionBar.setTitle(getResources().getString(R.string.about));
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        // Final because the long-click listener below captures it; the address text is set now
        // while hidden, so a long press only has to change visibility.
        final TextView serverIp = (TextView) findViewById(R.id.server_ip);
        if (serverIp != null) {
            serverIp.setVisibility(View.GONE);
            serverIp.setText(Constants.URL_HOST.concat("/").concat("v17"));
        }

        // Despite the id, this button first refreshes the app config from the server; logout
        // happens only after a valid config has been stored.
        Button btnLogout = findViewById(R.id.btnLogout);
        btnLogout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getAppConfigFromServer();
            }
        });

        ((TextView) findViewById(R.id.buildNumber)).setText(
            "Build ".concat("2.1.7")
        );
        ((TextView) findViewById(R.id.server)).setText(getResources().getString(R.string.server));

        // Grab app version from PackageInfo
        try {
            // If this lookup throws, the catch only logs, so the version text and its long-press
            // listener are never set and the server address stays hidden.
            String appVersion = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            ((TextView) findViewById(R.id.version)).setText(
                getResources().getString(R.string.version).concat(appVersion)
            );
            ((TextView) findViewById(R.id.version)).setLongClickable(true);
            ((TextView) findViewById(R.id.version)).setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    serverIp.setVisibility(View.VISIBLE);
                    // Returning false leaves the long click unconsumed, so default long-press
                    // handling on the view can still run after the address is revealed.
                    return false;
                }
            });
        } catch (Exception e) {
            Log.i("TwigMe", "" + e.getMessage());
        }

        // Open Source Licenses link
        ((TextView) findViewById(R.id.txtOpenSourceLicenses)).setOnClickListener(
            new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(AboutActivity.this, LicensesActivity.class);
                    startActivity(intent);
                }
            }
        );

        transparentProgressDialog = new TransparentProgressDialog(this, R.drawable.progress_dialog);
        // Not cancelable, so the user cannot dismiss it with back while a config or logout request
        // is in flight.
        transparentProgressDialog.setCancelable(false);

        ((ImageView) findViewById(R.id.imgPowerByTwigMe)).setClickable(true);
        // Business workflow builds an https URL from the zvolvWebsite string; otherwise it builds
        // an http URL from R.string.server, the same string shown in the server label above.
        if (Constants.IS_WORKFLOW_TYPE_BUSINESS) {
            ((ImageView) findViewById(R.id.imgPowerByTwigMe)).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        String url = "https://".concat(getString(R.string.zvolvWebsite));
                        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        startActivity(i);
                    }
                }
            );
        } else {
            // Add click listener.
            ((ImageView) findViewById(R.id.imgPowerByTwigMe)).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        String url = "http://".concat(getString(R.string.server));
                        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        startActivity(i);
                    }
                }
            );
        }
    }

    /**
     * Synchronized so show and dismiss calls from the two request callbacks do not interleave on
     * the shared dialog.
     */
    public synchronized void showScanProgressDialog(boolean isShow) {
        if (isShow) {
            transparentProgressDialog.show();
        } else {
            transparentProgressDialog.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Null check covers an onCreate that threw before the dialog was assigned; dismissing here
        // avoids leaking a window still attached to a destroyed activity.
        if (transparentProgressDialog != null) {
            transparentProgressDialog.dismiss();
        }
    }

    @Override
    public void onBackPressed() {
        // Hand off the back button function to BaseActivity
        super.onBackPressed();

        // Applied after super.onBackPressed so the transition replaces the default exit animation
        // of the finishing activity.
        overridePendingTransition(R.anim.left_to_right, R.anim.right_to_left);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar up arrow reuses onBackPressed so it gets the same animation; the call still
        // falls through to super afterwards.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Shows the dialog, then requests the config for the domain held under KEY_BUSINESS_DOMAIN;
     * each outcome hides the dialog before acting.
     */
    private void getAppConfigFromServer() {
        showScanProgressDialog(true);

        TwigmeAPI.getAppConfigFromServer(
            this,
            ConfigHelper.getConfigValue(ConfigHelper.KEY_BUSINESS_DOMAIN),
            new TwigmeAPI.IAPICallback() {
                @Override
                public void success(TwigmeAPI.CallResult result) {
                    showScanProgressDialog(false);
                    try {
                        ApiResponseSource responseSource = new Gson().fromJson(
                            result.getResponseText(),
                            ApiResponseSource.class
                        );
                        // A null parse result or missing data counts as an invalid config; a
                        // missing businessConfig alone is replaced by a default-constructed model,
                        // so setConfig still receives JSON.
                        if (responseSource != null && responseSource.data != null) {
                            BusinessConfigModel businessConfig = responseSource.data.businessConfig;
                            if (businessConfig == null) {
                                businessConfig = new BusinessConfigModel();
                            }

                            // Only a true result from setConfig proceeds to logout; false leaves
                            // the user logged in and shows the invalid-config toast.
                            if (AppConfigFromServerHelper.setConfig(
                                    AboutActivity.this,
                                    new Gson().toJson(businessConfig),
                                    false
                            )) {
                                logout();
                            } else {
                                Utils.showToast(
                                    getApplicationContext(),
                                    "" + getString(R.string.invalidAppConfig)
                                );
                            }
                        } else {
                            Utils.showToast(
                                getApplicationContext(),
                                "" + getString(R.string.invalidAppConfig)
                            );
                        }
                    } catch (Exception e) {
                        // Any exception from parsing, saving or starting logout ends here with the
                        // same invalid-config toast, so the user sees one message for every config
                        // problem.
                        e.printStackTrace();
                        Utils.showToast(
                            getApplicationContext(),
                            "" + getString(R.string.invalidAppConfig)
                        );
                    }
                }

                @Override
                public void failure(TwigmeAPI.CallResult result) {
                    showScanProgressDialog(false);

                    Utils.showToast(
                        getApplicationContext(),
                        "" + getString(R.string.invalidAppConfig)
                    );
                }
            }
        );
    }

    /**
     * Shows the shared dialog again, because the config callback has already dismissed it before
     * this runs.
     */
    private void logout() {
        showScanProgressDialog(true);
        TwigmeAPI.logout(
            this,
            new TwigmeAPI.IAPICallback() {
                @Override
                public void success(TwigmeAPI.CallResult result) {
                    showScanProgressDialog(false);

                    Toast.makeText(
                        getApplicationContext(),
                        "You have been logged out.",
                        Toast.LENGTH_LONG
                    ).show();
                    Intent mainIntent = new Intent(
                            AboutActivity.this,
                            AuthenticationActivity.class
                    );
                    // Removing back stack
                    mainIntent.setFlags(
                        Intent.FLAG_ACTIVITY_NEW_TASK |
                        Intent.FLAG_ACTIVITY_CLEAR_TASK
                    );
                    startActivity(mainIntent);
                    finish();
                }

                @Override
                public void failure(TwigmeAPI.CallResult result) {
                    showScanProgressDialog(false);

                    // Unlike the config step, a logout failure shows the message carried by the
                    // call result instead of the generic invalid-config string.
                    Utils.showToast(
                        getApplicationContext(),
                        result.getFailureMessage()
                    );
                }
            }
        );
    }
}

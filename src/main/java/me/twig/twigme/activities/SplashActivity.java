/*
 * Runs the app's startup behind a splash screen. After a short delay it either loads the business
 * configuration from the server and then tries to log in, or goes straight to the login attempt,
 * depending on Constants.ALLOW_BUSINESS_SWITCH. Login goes through Google (a token fetched on a
 * background task, with a consent screen handled through onActivityResult) or through
 * TwigmeAPI.autoLogin, and a successful response goes to checkAppVersion, which shows an upgrade
 * dialog, opens MainActivity or sends local broadcasts. Without internet, cached login or
 * dashboard responses from the offline database open MainActivity instead. The back-press flag
 * stops late callbacks from opening screens, and the screen-active flag chooses between showing UI
 * and broadcasting.
 */
package me.twig.twigme.activities;

import android.accounts.AccountManager;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.TransitionDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.auth.UserRecoverableAuthException;
import com.google.gson.Gson;

import java.io.IOException;

import me.twig.twigme.R;
import me.twig.twigme.api.Constants;
import me.twig.twigme.api.TwigmeAPI;
import me.twig.twigme.helpers.AppConfigFromServerHelper;
import me.twig.twigme.helpers.ConfigHelper;
import me.twig.twigme.helpers.OfflineDbHelper;
import me.twig.twigme.logger.Log;
import me.twig.twigme.models.BusinessConfigModel;
import me.twig.twigme.providers.ApiResponseSource;
import me.twig.twigme.util.StoredData;
import me.twig.twigme.util.Utils;

import org.json.JSONObject;

public class SplashActivity extends BaseActivity {
    /**
     * Request code for the Google consent screen started from RetrieveTokenTask; onActivityResult
     * matches it to retry the token fetch with mAccountName.
     */
    private static final int REQ_SIGN_IN_REQUIRED = 55664;

    /**
     * Google account used for the token fetch and passed to loginGoogle in
     * RetrieveTokenTask.onPostExecute; set from the stored username or from an account-picker
     * result in onActivityResult.
     */
    private String mAccountName;
    /**
     * Same instance as this, kept so anonymous callbacks can pass it to TwigmeAPI and cast it back
     * to SplashActivity.
     */
    Activity thisActivity;
    ProgressBar loadingProgressBar;
    Button tryAgainButton;
    /**
     * Set when the token fetch needs the user's consent; the null token that follows is then
     * ignored once instead of sending the user to the auth screen, since onActivityResult retries
     * the fetch.
     */
    private boolean foundAllowDenyScreen = false;
    /**
     * True between onStart and onStop; checkAppVersion shows dialogs or opens MainActivity only
     * while it is true, and otherwise sends local broadcasts.
     */
    private boolean screenActive = false;
    /**
     * Set by onBackPressed and never cleared; callbacks arriving after the user left check it so
     * they don't open MainActivity or the auth screen.
     */
    private boolean isBackPressOnSplashScreen = false;
    ImageView splash_image1, splash_image2,splash_image3;

    @Override
    public void onStart() {
        super.onStart();
        this.screenActive = true;
    }

    @Override
    public void onStop() {
        super.onStop();
        this.screenActive = false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Hide the status bar
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // requestWindowFeature above has to run before setContentView, otherwise Android throws
        // when the feature is requested.
        setContentView(R.layout.activity_splash);

        thisActivity = this;

        loadingProgressBar = findViewById(R.id.loading);
        tryAgainButton = findViewById(R.id.try_again_btn);

        // A stored business tag without a stored domain leaves the saved session incomplete, so
        // the user is logged out and, once that succeeds, sent to the auth screen; otherwise the
        // tag becomes StoredData's preference name.
        if (StoredData.get(this, "businessTagID") != null) {
            if (StoredData.get(this, "businessDomain") == null) {
                logout();
            } else {
                StoredData.setPrefName(StoredData.get(this, "businessTagID"));
            }
        }

        splash_image1 = findViewById(R.id.splash1);
        splash_image2 = findViewById(R.id.splash2);

        // The splash drawable must be a TransitionDrawable in the layout or this cast throws; the
        // 2500 ms fade runs alongside the 300 ms delayed start below.
        final TransitionDrawable drawable = (TransitionDrawable) splash_image1.getDrawable();
        drawable.startTransition(2500);

        final Handler handler = new Handler();
        // Deferred by 300 ms on the main thread's Handler; when business switching is off the
        // server config is loaded first and login follows only if that config is accepted.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if(!Constants.ALLOW_BUSINESS_SWITCH){
                    fetchAppConfigFromServer();
                } else {
                    tryAutoLogin();
                }
            }
        }, 300);
    }

    /**
     * Only a successful logout moves on to the auth screen; on failure nothing happens and the
     * splash stays as it is.
     */
    private void logout() {
        TwigmeAPI.logout(this, new TwigmeAPI.IAPICallback() {
            @Override
            public void success(TwigmeAPI.CallResult result) {
                openAuthActivity();
            }

            @Override
            public void failure(TwigmeAPI.CallResult result) {

            }
        });
    }

    /**
     * Retries the same step that onCreate schedules; it has the View parameter of a click handler
     * for the try-again button.
     */
    public void tryAgain(View view) {
        if(!Constants.ALLOW_BUSINESS_SWITCH){
            fetchAppConfigFromServer();
        } else {
            tryAutoLogin();
        }
    }

    /**
     * Opens this app's store page through the market: scheme, falling back to the https store page
     * when no installed app handles that scheme. Static, so it needs only the activity passed in.
     */
    static void openPlayStoreIntent(Activity activity) {
        final String appPackageName = activity.getPackageName(); // getPackageName() from Context or Activity object
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
        } catch (ActivityNotFoundException anfe) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
        }
    }

    /**
     * Requests the config for the domain held by ConfigHelper; the response is accepted only when
     * it parses and AppConfigFromServerHelper.setConfig returns true, and only then does login
     * start.
     */
    private void fetchAppConfigFromServer() {
        TwigmeAPI.getAppConfigFromServer(this, ConfigHelper.getConfigValue(ConfigHelper.KEY_BUSINESS_DOMAIN), new TwigmeAPI.IAPICallback() {
            @Override
            public void success(TwigmeAPI.CallResult result) {
                try {
                    ApiResponseSource apiResponseSource = new Gson().fromJson(result.getResponseText(), ApiResponseSource.class);
                    if (apiResponseSource != null && apiResponseSource.data != null) {
                        BusinessConfigModel businessConfigModel = apiResponseSource.data.businessConfig;

                        // A missing businessConfig becomes an empty model so that setConfig, not
                        // this method, decides whether it is usable.
                        if (businessConfigModel == null) {
                            businessConfigModel = new BusinessConfigModel();
                        }

                        boolean isConfigSetCorrectly = AppConfigFromServerHelper.setConfig(SplashActivity.this, new Gson().toJson(businessConfigModel), false);
                        if (isConfigSetCorrectly) {
                            tryAutoLogin();
                        } else {
                            showTryAgainAndMessage(getString(R.string.invalidAppConfig));
                        }
                    } else {
                        showTryAgainAndMessage(getString(R.string.invalidAppConfig));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    showTryAgainAndMessage(getString(R.string.invalidAppConfig));
                }
            }

            @Override
            public void failure(TwigmeAPI.CallResult result) {
                // The message and button are shown first; if the device is also offline, cached
                // data may still open MainActivity right after.
                showTryAgainAndMessage(result.getFailureMessage());
                if (!Utils.isInternetAvailable(SplashActivity.this)) {
                    checkAndShowOfflineData();
                }
            }
        });
    }

    /**
     * "" + message turns a null failure message into the text "null" instead of passing null to
     * showToast.
     */
    private void showTryAgainAndMessage(String message) {
        tryAgainButton.setVisibility(View.VISIBLE);
        Utils.showToast(getApplicationContext(), "" + message);
    }

    /**
     * Offline starts go straight to cached data; otherwise the stored login method picks Google or
     * TwigMe login.
     */
    private void tryAutoLogin() {
        if (!Utils.isInternetAvailable(this)) {
            checkAndShowOfflineData();
            return;
        }

        if (TwigmeAPI.getLoginVia(this) == Constants.LOGIN_GOOGLE) {
            tryGoogleLogin();
        } else {
            tryTwigMeLogin();
        }
    }

    /**
     * Looks up the cached POST response of the login endpoint matching the stored login method, 0
     * or 1; other values skip that lookup. If it finds nothing, the cached dashboard GET response
     * is tried, and whichever is found goes to MainActivity in the same extra a live login uses.
     * With neither, it returns without changing the UI.
     */
    private void checkAndShowOfflineData() {
        OfflineDbHelper offlineDbHelper = new OfflineDbHelper(getApplicationContext());
        offlineDbHelper.open();

        String loginResponse = null;

        int loginVia = TwigmeAPI.getLoginVia(this);

        switch (loginVia) {
            case 0:
                loginResponse = offlineDbHelper.getOfflineEntry(TwigmeAPI.LOGIN_URL, "POST", null, false, this);
                offlineDbHelper.close();
                break;
            case 1:
                loginResponse = offlineDbHelper.getOfflineEntry(TwigmeAPI.LOGIN_USING_GOOGLE_URL, "POST", null, false, this);
                offlineDbHelper.close();
                break;
        }

        // Checked after the lookup so a user who already pressed back is not sent to MainActivity.
        if (this.isBackPressOnSplashScreen) {
            return;
        }

        if (loginResponse != null) {
            Intent openMainActivity = new Intent(SplashActivity.this, MainActivity.class);
            openMainActivity.putExtra("dashboard_response_in_login", loginResponse);
            openMainActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(openMainActivity);
            // Cleared before finish so a later checkAppVersion on this instance sends broadcasts
            // instead of opening screens.
            this.screenActive = false;
            finish();
        } else {
            OfflineDbHelper offlineDbHelper1 = new OfflineDbHelper(getApplicationContext());
            offlineDbHelper1.open();
            String data = offlineDbHelper1.getOfflineEntry(Constants.DASHBOARD_URL, "GET", null, false, this);
            offlineDbHelper1.close();
            if (data != null) {
                Intent openMainActivity = new Intent(SplashActivity.this, MainActivity.class);
                openMainActivity.putExtra("dashboard_response_in_login", data);
                openMainActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(openMainActivity);
                this.screenActive = false;
                finish();
            }
        }
    }

    /**
     * Handles all the logic for trying to get the google auth token and then call login google
     */
    private void tryGoogleLogin() {
        // With no stored username there is no account to fetch a token for, so the user goes to
        // the auth screen.
        mAccountName = TwigmeAPI.getUsername(this);

        if (mAccountName != null) {
            new RetrieveTokenTask().execute(mAccountName);
        } else {
            openAuthActivity();
        }
    }

    /**
     * Handles all the logic for trying to do twigme login
     */
    private void tryTwigMeLogin() {
        // Private and reached only from tryAutoLogin, which already checks the network; here an
        // offline device gets the try-again button and a toast instead of cached data.
        if (!Utils.isInternetAvailable(this)) {
            tryAgainButton.setVisibility(View.VISIBLE);
            loadingProgressBar.setVisibility(View.GONE);
            Utils.showToast(this, getString(R.string.no_internet_connection_message));
            return;
        }

        tryAgainButton.setVisibility(View.GONE);
        loadingProgressBar.setVisibility(View.VISIBLE);

        // After a back press the progress bar stays visible and no request is made.
        if (this.isBackPressOnSplashScreen) {
            return;
        }

        try {
            TwigmeAPI.autoLogin(this, new TwigmeAPI.IAPICallback() {
                @Override
                public void success(TwigmeAPI.CallResult result) {
                    loadingProgressBar.setVisibility(View.GONE);

                    if (SplashActivity.this.isBackPressOnSplashScreen) {
                        return;
                    }

                    checkAppVersion(result);
                }

                @Override
                public void failure(TwigmeAPI.CallResult result) {
                    if (SplashActivity.this.isBackPressOnSplashScreen) {
                        return;
                    }

                    // Error code 901 shows the server's message and logs out automatically, and
                    // the auth screen is not opened from here.
                    if (result.getErrorCode() == 901) {
                        Utils.showToast(SplashActivity.this, result.getFailureMessage());
                        TwigmeAPI.autoLogoutFromApp(SplashActivity.this);
                        return;
                    }

                    // Other failures end any logged-in session before the user is sent to the auth
                    // screen.
                    if (Utils.checkUserIsLoggedIn(getApplicationContext())) {
                        TwigmeAPI.autoLogoutFromApp(((SplashActivity) thisActivity));
                    }
                    openAuthActivity();
                }
            });

            // Runs right after the request is sent, without waiting for its result, so cached data
            // can open MainActivity at once and clear screenActive; a later success then reaches
            // checkAppVersion, which sends broadcasts.
            checkAndShowOfflineData();
        } catch (RuntimeException toastException) {
            Log.i("TwigMe_Auth", toastException.toString());
            openAuthActivity();
        }
    }

    /**
     * Any cancelled result opens the auth screen, whatever the request code. An OK result for 321
     * carries a chosen account name and starts a token fetch for it; an OK result for
     * REQ_SIGN_IN_REQUIRED retries the fetch for the account already in mAccountName.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (resultCode == Activity.RESULT_CANCELED) {
            // User denied access
            openAuthActivity();
        }

        if (requestCode == 321 && resultCode == Activity.RESULT_OK) {
            mAccountName = data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
            new RetrieveTokenTask().execute(mAccountName);
        } else if (requestCode == REQ_SIGN_IN_REQUIRED && resultCode == Activity.RESULT_OK) {
            new RetrieveTokenTask().execute(mAccountName);
        }
    }

    /**
     * Reads the login response JSON and decides what follows. Example: error false,
     * new_version_available true and force_upgrade false while screenActive is true give a
     * non-cancelable dialog offering the store or, via remind later, MainActivity with this same
     * response. A missing key makes getBoolean throw, and the catch only prints the trace, leaving
     * the splash as it is.
     */
    private void checkAppVersion(TwigmeAPI.CallResult result) {
        try {
            JSONObject jo = new JSONObject(result.getResponseText());

            // An error flag stops here; the try-again button and toast are shown only while the
            // activity is visible.
            if (jo.getBoolean("error")) {
                if (this.screenActive) {
                    tryAgainButton.setVisibility(View.VISIBLE);
                    Toast.makeText(
                            getApplicationContext(),
                            getApplicationContext().getResources().getString(R.string.failedToCheckAppVersion),
                            Toast.LENGTH_LONG
                    ).show();
                }
                return;
            }

            if (jo.getBoolean("new_version_available")) {
                if (jo.getBoolean("force_upgrade")) {
                    // When not visible, two local broadcasts replace the dialog: an upgrade notice
                    // with force_upgrade true and a signal that the dashboard is available.
                    if (!this.screenActive) {
                        Intent newVersionAvailable = new Intent("broadcast_new_version_available");
                        newVersionAvailable.putExtra("force_upgrade", true);
                        LocalBroadcastManager.getInstance(this).sendBroadcast(newVersionAvailable);

                        Intent broadcastIntent = new Intent("broadcast_dashboard_through_login_available");
                        LocalBroadcastManager.getInstance(this).sendBroadcast(broadcastIntent);
                        return;
                    }

                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
                    alertDialogBuilder.setMessage(getResources().getString(R.string.force_upgrade_message))
                            .setPositiveButton(
                                    getResources().getString(R.string.upgrade_button),
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            openPlayStoreIntent(SplashActivity.this);
                                            // This has to be done because we have to make sure that the user upgrades the app for force upgrades
                                            finish();
                                        }
                                    }
                            )
                            .setNegativeButton(
                                    getResources().getString(R.string.button_cancel),
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            finish();
                                        }
                                    }
                            );
                    // Not cancelable, so the two buttons are the only way out, and each finishes
                    // the activity without opening MainActivity.
                    alertDialogBuilder.setCancelable(false);
                    AlertDialog alertDialog = alertDialogBuilder.create();
                    alertDialog.show();
                } else {
                    // Same two broadcasts as the forced case, with force_upgrade false.
                    if (!this.screenActive) {
                        Intent newVersionAvailable = new Intent("broadcast_new_version_available");
                        newVersionAvailable.putExtra("force_upgrade", false);
                        LocalBroadcastManager.getInstance(this).sendBroadcast(newVersionAvailable);

                        Intent broadcastIntent = new Intent("broadcast_dashboard_through_login_available");
                        LocalBroadcastManager.getInstance(this).sendBroadcast(broadcastIntent);
                        return;
                    }

                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
                    alertDialogBuilder.setMessage(getResources().getString(R.string.upgrade_message))
                            .setPositiveButton(
                                    getResources().getString(R.string.upgrade_button),
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            openPlayStoreIntent(SplashActivity.this);
                                            finish();
                                        }
                                    }
                            )
                            .setNegativeButton(
                                    getResources().getString(R.string.remind_later),
                                    new DialogInterface.OnClickListener() {
                                        // Remind later carries on as if no update were pending,
                                        // passing the login response to MainActivity.
                                        public void onClick(DialogInterface dialog, int id) {
                                            Intent openMainActivity = new Intent(SplashActivity.this, MainActivity.class);
                                            openMainActivity.putExtra("dashboard_response_in_login", result.getResponseText());
                                            openMainActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                            startActivity(openMainActivity);
                                            finish();
                                        }
                                    }
                            );
                    alertDialogBuilder.setCancelable(false);
                    AlertDialog alertDialog = alertDialogBuilder.create();
                    alertDialog.show();
                }
            } else {
                // No update: a visible activity opens MainActivity with the login response;
                // otherwise only the dashboard broadcast is sent.
                if (this.screenActive) {
                    Intent openMainActivity = new Intent(SplashActivity.this, MainActivity.class);
                    openMainActivity.putExtra("dashboard_response_in_login", result.getResponseText());
                    openMainActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(openMainActivity);
                    finish();
                } else {
                    Intent broadcastIntent = new Intent("broadcast_dashboard_through_login_available");
                    LocalBroadcastManager.getInstance(this).sendBroadcast(broadcastIntent);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onBackPressed() {
        // The flag is set before finish so pending callbacks and the offline check stop instead of
        // opening another screen.
        this.isBackPressOnSplashScreen = true;
        finish();
    }

    /**
     * Does nothing after a back press; otherwise opens AuthenticationActivity with the stored
     * business config and clears the task so back does not return here.
     */
    private void openAuthActivity() {
        if (this.isBackPressOnSplashScreen) {
            return;
        }

        Intent openAuthActivity = new Intent(SplashActivity.this, AuthenticationActivity.class);

        openAuthActivity.putExtra("businessConfig", AppConfigFromServerHelper.getConfig(SplashActivity.this));
        openAuthActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(openAuthActivity);
        finish();
    }

    /**
     * Fetches a Google OAuth token off the main thread, then logs in with it on the main thread in
     * onPostExecute.
     */
    public class RetrieveTokenTask extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... params) {
            String accountName = params[0];
            // Scope string in the oauth2: form that GoogleAuthUtil.getToken takes, asking for
            // profile and email.
            String scopes = "oauth2:profile email";
            String token = null;
            try {
                token = GoogleAuthUtil.getToken(getApplicationContext(), accountName, scopes);
            } catch (IOException e) {
                Log.e("TwigMe", "IOException in getting token" + e.getMessage());
            } catch (UserRecoverableAuthException e) {
                Log.e("TwigMe", "UserRecoverableAuthException in getting token" + e.getMessage());

                SplashActivity.this.foundAllowDenyScreen = true;
                SplashActivity.this.startActivityForResult(e.getIntent(), REQ_SIGN_IN_REQUIRED);
            } catch (GoogleAuthException e) {
                Log.e("TwigMe", "Exception in getting token" + e.getMessage());
            }
            return token;
        }

        @Override
        protected void onPostExecute(String token) {
            super.onPostExecute(token);
            // Logs only whether a token arrived, not the token itself.
            Log.e("TwigMe", "Access Token received:[" + (token != null && token.length() > 0) + "]");

            // A non-empty token logs in with mAccountName; success goes through checkAppVersion as
            // TwigMe login does, and failure ends the session, shows a toast and opens the auth
            // screen.
            if (token != null && token.length() > 0) {
                TwigmeAPI.loginGoogle(thisActivity, mAccountName, token, new TwigmeAPI.IAPICallback() {
                    @Override
                    public void success(TwigmeAPI.CallResult result) {
                        if (SplashActivity.this.isBackPressOnSplashScreen) {
                            return;
                        }

                        checkAppVersion(result);
                    }

                    @Override
                    public void failure(TwigmeAPI.CallResult result) {
                        if (SplashActivity.this.isBackPressOnSplashScreen) {
                            return;
                        }

                        if (Utils.checkUserIsLoggedIn(getApplicationContext())) {
                            TwigmeAPI.autoLogoutFromApp(((SplashActivity) thisActivity));
                        }
                        Toast.makeText(
                                getApplicationContext(),
                                getApplicationContext().getResources().getString(R.string.registrationOrLoginFailed),
                                Toast.LENGTH_LONG
                        ).show();

                        openAuthActivity();
                    }
                });
            } else {
                // A null token caused by the consent screen is ignored once; the flag is cleared
                // so the retry from onActivityResult is handled normally.
                if (SplashActivity.this.foundAllowDenyScreen) {
                    SplashActivity.this.foundAllowDenyScreen = false;
                    return;
                }

                if (SplashActivity.this.isBackPressOnSplashScreen) {
                    return;
                }

                // Any other missing token ends the saved session and sends the user to the auth
                // screen.
                if (Utils.checkUserIsLoggedIn(getApplicationContext())) {
                    TwigmeAPI.autoLogoutFromApp(((SplashActivity) thisActivity));
                }
                openAuthActivity();
            }
        }
    }
}

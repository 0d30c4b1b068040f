/*
 * Runs the first sign-in screen: it makes sure a business configuration is present, then lets the
 * user enter an email or phone number, scan a QR code, or go to Google sign-in. onCreate takes the
 * configuration from the launching intent, then from local storage, and only when both are missing
 * from the server; initialize() builds the views only once a configuration exists.
 * nextClickCheck() validates the entry against the Constants login flags, asks the server for that
 * user's state and picks the signup, activation or login path. The QR path goes through a
 * permission activity and then the scanner, and both results come back to onActivityResult.
 */
package me.twig.twigme.activities;

import android.Manifest;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.SignInButton;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.Gson;
import com.squareup.picasso.Picasso;

import java.net.URLEncoder;

import me.twig.twigme.R;
import me.twig.twigme.api.Constants;
import me.twig.twigme.api.TwigmeAPI;
import me.twig.twigme.helpers.AppConfigFromServerHelper;
import me.twig.twigme.helpers.ConfigHelper;
import me.twig.twigme.helpers.CustomEditText;
import me.twig.twigme.helpers.TransparentProgressDialog;
import me.twig.twigme.models.BusinessConfigModel;
import me.twig.twigme.providers.ApiResponseSource;
import me.twig.twigme.util.StoredData;
import me.twig.twigme.util.Utils;
import me.twig.zxing.integration.android.IntentIntegrator;
import me.twig.zxing.integration.android.IntentResult;

import org.json.JSONObject;

public class AuthenticationActivity extends BaseActivity implements View.OnClickListener {


    /**
     * Tapping it starts the camera permission request that leads to the QR scan; it is only set
     * once initialize() runs.
     */
    private LinearLayout layScanQR;
    /**
     * Key in the default shared preferences; it is stored as true until the first onCreate writes
     * false.
     */
    public static final String IS_FIRST_LAUNCH = "IS_FIRST_LAUNCH";
    /**
     * Blocking spinner that every network call in this class shows and hides; it is created in
     * onCreate before any call that uses it.
     */
    private TransparentProgressDialog transparentProgressDialog;

    /**
     * Dismisses the spinner so a still-open dialog is not left attached to a destroyed activity;
     * the null check covers a field that is never assigned.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (transparentProgressDialog != null) {
            transparentProgressDialog.dismiss();
        }
    }

    /**
     * Synchronized so that calls made from different callbacks do not interleave; it assumes
     * onCreate has already created the dialog, or it would dereference null.
     */
    public synchronized void showScanProgressDialog(boolean show) {
        if (show) {
            transparentProgressDialog.show();
        } else {
            transparentProgressDialog.dismiss();
        }
    }

    /**
     * Thin wrapper that every caller in this class uses; the boolean goes straight to
     * showScanProgressDialog.
     */
    public synchronized void showScanProgress(final boolean show) {
        showScanProgressDialog(show);
    }

    Button btnNext;

    /**
     * Configuration for the current business; it must be non-null before initialize() runs,
     * because setBusinessLogoImage reads it at once.
     */
    BusinessConfigModel businessConfig;

    /**
     * The single input box whose text nextClickCheck reads; txtEmail and txtPhone inside the tabs
     * are looked up but not read here.
     */
    EditText email_phone;
    SharedPreferences preferences;
    TextView text_title;
    TextInputLayout email_phone_textInputLayout;
    ImageView imgLogo;

    @Override
    public void onBackPressed() {
        finish();
    }

    TabHost tabHost;
    TabWidget tabWidget;
    CustomEditText txtEmail, txtPhone;
    Button btn_scan_qr_login_signup;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The slide animation is set before the layout so it applies to this screen's entry.
        super.onCreate(savedInstanceState);
        overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
        setContentView(R.layout.activity_authentication);

        // When switching business is not allowed, the business domain and tag id from the bundled
        // config are written to both StoredData and Utils before any API call is made.
        if (!Constants.ALLOW_BUSINESS_SWITCH) {
            StoredData.setBusinessId(AuthenticationActivity.this, ConfigHelper.getConfigValue(ConfigHelper.KEY_BUSINESS_DOMAIN), ConfigHelper.getConfigValue(ConfigHelper.KEY_BUSINESS_TAG_ID));
            Utils.setBusinessId(ConfigHelper.getConfigValue(ConfigHelper.KEY_BUSINESS_TAG_ID), ConfigHelper.getConfigValue(ConfigHelper.KEY_BUSINESS_DOMAIN));
        }
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        // Writing false before the onboarding check means that check happens only on the first
        // launch; later launches skip initOnboarding even if onboarding was never finished.
        if (preferences.getBoolean(IS_FIRST_LAUNCH, true)) {
            preferences.edit().putBoolean(IS_FIRST_LAUNCH, false).apply();
            // initOnboarding may call finish(), but onCreate still runs to the end, so the dialog
            // and configuration steps below still execute.
            initOnboarding();
        }
        // Created before any configuration lookup because fetchAppConfigFromServer shows it at
        // once.
        transparentProgressDialog = new TransparentProgressDialog(this, R.drawable.progress_dialog);
        transparentProgressDialog.setCancelable(false);

        // Lookup order: an intent extra wins, then the stored server configuration, then a network
        // fetch; initialize() runs on either of the first two, or later from the fetch callback.
        businessConfig = getIntent().hasExtra("businessConfig") ? (BusinessConfigModel) getIntent().getSerializableExtra("businessConfig") : null;
        if (businessConfig != null) {
            initialize();
        } else {
            businessConfig = AppConfigFromServerHelper.getConfig(this);
            if (businessConfig != null) {
                initialize();
            } else {
                fetchAppConfigFromServer();
            }
        }
    }

    /**
     * Builds the screen from the layout and businessConfig; it runs either directly from onCreate
     * or from the fetch callback once a configuration has been saved.
     */
    private void initialize() {
        imgLogo = findViewById(R.id.imgLogo);
        setBusinessLogoImage();

        btnNext = findViewById(R.id.btnNext);

        tabHost = findViewById(R.id.tabsAuthPhoneEmail);
        // setup() must be called before addTab on a TabHost found by id, or adding tabs throws.
        tabHost.setup();

        TabHost.TabSpec spec = tabHost.newTabSpec("Email_Tab");
        spec.setContent(R.id.tab_email);
        spec.setIndicator(getResources().getString(R.string.email));
        tabHost.addTab(spec);

        spec = tabHost.newTabSpec("Phone_Tab");
        spec.setContent(R.id.tab_phone);
        spec.setIndicator(getResources().getString(R.string.phone_number));
        tabHost.addTab(spec);

        email_phone_textInputLayout = findViewById(R.id.email_phone_textInputLayout);
        text_title = findViewById(R.id.text_title);
        txtEmail = findViewById(R.id.txtEmail);
        txtPhone = findViewById(R.id.txtPhone);
        email_phone = findViewById(R.id.email_phone);

        // The title and hint change only when exactly one login mode is allowed; if both flags are
        // true or both are false, the layout's default text is kept.
        if (!Constants.ALLOW_LOGIN_WITH_ONLY_EMAIL || !Constants.ALLOW_LOGIN_WITH_ONLY_MOBILE) {
            if (Constants.ALLOW_LOGIN_WITH_ONLY_EMAIL) {
                text_title.setText(getString(R.string.enter_email));
                email_phone_textInputLayout.setHint(getString(R.string.email));
            } else if (Constants.ALLOW_LOGIN_WITH_ONLY_MOBILE) {
                text_title.setText(getString(R.string.enter_phone));
                email_phone_textInputLayout.setHint(getString(R.string.phone));
            }
        }

        layScanQR = findViewById(R.id.layScanQR);
        layScanQR.setOnClickListener(this);
        btnNext.setOnClickListener(this);
        SignInButton signInButton = findViewById(R.id.sign_in_button);
        // When Google login is off, the button and the "or" image are hidden, but the size, text
        // and listener below are still applied to the hidden button.
        if (!Constants.GOOGLE_LOGIN) {
            signInButton.setVisibility(View.GONE);
            ((ImageView)findViewById(R.id.or_img)).setVisibility(View.GONE);
        }
        signInButton.setSize(SignInButton.SIZE_WIDE);
        setGooglePlusButtonText(signInButton, "Sign in with Google");
        signInButton.setOnClickListener(this);

        // The footer image opens a website; which address depends on IS_WORKFLOW_TYPE_BUSINESS.
        ImageView imgPowerByTwigMe = (ImageView) findViewById(R.id.imgPowerByTwigMe);
        imgPowerByTwigMe.setClickable(true);

        if (Constants.IS_WORKFLOW_TYPE_BUSINESS) {
            ((ImageView) findViewById(R.id.imgPowerByTwigMe)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The business workflow opens the https site named in resources; the other
                    // workflow opens the http server name from resources.
                    String url = "https://" + getString(R.string.zvolvWebsite);
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(browserIntent);
                }
            });
        } else {
            ((ImageView) findViewById(R.id.imgPowerByTwigMe)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String url = "http://" + getString(R.string.server);
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(browserIntent);

                }
            });
        }
    }

    /**
     * Loads the business configuration for the bundled domain while the spinner blocks input, then
     * saves it and builds the screen only if it parses and saves.
     */
    private void fetchAppConfigFromServer() {
        showScanProgress(true);
        TwigmeAPI.getAppConfigFromServer(this, ConfigHelper.getConfigValue(ConfigHelper.KEY_BUSINESS_DOMAIN), new TwigmeAPI.IAPICallback() {
            @Override
            public void success(final TwigmeAPI.CallResult callResult) {
                showScanProgress(false);
                try {
                    // The response is read as ApiResponseSource; any of response, data or
                    // businessConfig being null counts as an invalid configuration.
                    ApiResponseSource apiResponseSource = new Gson().fromJson(callResult.getResponseText(), ApiResponseSource.class);
                    if (apiResponseSource != null && apiResponseSource.data != null && apiResponseSource.data.businessConfig != null) {

                        BusinessConfigModel businessConfigModel = apiResponseSource.data.businessConfig;

                        if (businessConfigModel == null)
                            businessConfigModel = new BusinessConfigModel();

                        // The model is serialized back to JSON so the helper stores the same form
                        // that AppConfigFromServerHelper.getConfig reads on the next launch.
                        String jsonData = new Gson().toJson(businessConfigModel);
                        // initialize() runs only if setConfig returns true; otherwise the screen
                        // stays without views set up and only a toast is shown.
                        if (AppConfigFromServerHelper.setConfig(AuthenticationActivity.this, jsonData, false)) {
                            businessConfig = businessConfigModel;
                            initialize();
                        } else {
                            Utils.showToast(getApplicationContext(), "" + getString(R.string.invalidAppConfig));
                        }

                    } else {
                        Utils.showToast(getApplicationContext(), "" + getString(R.string.invalidAppConfig));
                    }
                } catch (Exception er) {
                    er.printStackTrace();
                    Utils.showToast(getApplicationContext(), "" + getString(R.string.invalidAppConfig));
                }
            }

            @Override
            public void failure(final TwigmeAPI.CallResult callResult) {
                // Network failure hides the spinner and shows the server's failure message;
                // initialize() is not called.
                showScanProgress(false);
                Utils.showToast(getApplicationContext(), "" + callResult.getFailureMessage());
            }
        });
    }

    /**
     * Loads the logo with Picasso when the URL is not blank, for example "  " is skipped after
     * trim.
     */
    private void setBusinessLogoImage() {
        if (businessConfig.getLogo_url() != null && businessConfig.getLogo_url().trim().length() > 0) {
            imgLogo.setVisibility(View.VISIBLE);
            Picasso.with(this).load(businessConfig.getLogo_url()).into(imgLogo);
        } else {
            imgLogo.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        // Routes clicks from the Next button, the QR layout and the Google button, all of which
        // register this activity as their listener in initialize().
        switch (v.getId()) {
            case R.id.btnNext:
                nextClickCheck();
                break;
            case R.id.layScanQR:
                scanQR();
                break;
            case R.id.sign_in_button:
                Intent myIntent = new Intent(getApplicationContext(), LoginGoogleActivity.class);
                startActivity(myIntent);
                break;
        }
    }

    /**
     * Validates the entered username, asks the server for that user's state, and opens signup,
     * activation or login depending on the answer.
     */
    private void nextClickCheck() {
        try {
            String username = email_phone.getText().toString().trim();
            String type = null;
            if (username.matches("[0-9]+")) {
                type = "PHONE";
            } else {
                type = "EMAIL";
            }
            // An empty entry shows a prompt that matches the allowed login modes and stops before
            // any network call.
            if (username.length() == 0) {
                if((Constants.ALLOW_LOGIN_WITH_ONLY_EMAIL && Constants.ALLOW_LOGIN_WITH_ONLY_MOBILE) || (!Constants.ALLOW_LOGIN_WITH_ONLY_EMAIL && !Constants.ALLOW_LOGIN_WITH_ONLY_MOBILE)) {
                    Utils.showToast(getApplicationContext(), getResources().getString(R.string.pleaseEnterMailPhone));

                } else if (Constants.ALLOW_LOGIN_WITH_ONLY_EMAIL) {
                    Utils.showToast(getApplicationContext(), getResources().getString(R.string.pleaseEnterMail));

                }else if (Constants.ALLOW_LOGIN_WITH_ONLY_MOBILE) {
                    Utils.showToast(getApplicationContext(), getResources().getString(R.string.pleaseEnterPhone));
                } else {
                    Utils.showToast(getApplicationContext(), getResources().getString(R.string.pleaseEnterMailPhone));
                }
                return;

            }

            // When both flags are false or both are true, either a valid email or a valid mobile
            // is accepted; when only one flag is true, only that kind passes.
            if((!Constants.ALLOW_LOGIN_WITH_ONLY_EMAIL && !Constants.ALLOW_LOGIN_WITH_ONLY_MOBILE)) {
                if (!Utils.isValidEmail(username) && !Utils.isValidMobile(username)) {
                    Utils.showToast(getApplicationContext(), getResources().getString(R.string.pleaseEnterValidEmailPhone));
                    return;
                }
            } else if (Constants.ALLOW_LOGIN_WITH_ONLY_EMAIL && Constants.ALLOW_LOGIN_WITH_ONLY_MOBILE) {
                if (!Utils.isValidEmail(username) && !Utils.isValidMobile(username)) {
                    Utils.showToast(getApplicationContext(), getResources().getString(R.string.pleaseEnterValidEmailPhone));
                    return;
                }
           }else {
               if (Constants.ALLOW_LOGIN_WITH_ONLY_EMAIL) {
                   if (!Utils.isValidEmail(username)) {
                       Utils.showToast(getApplicationContext(), getResources().getString(R.string.pleaseEnterValidEmail));
                       return;
                   }
               } else if (Constants.ALLOW_LOGIN_WITH_ONLY_MOBILE) {
                   if (!Utils.isValidMobile(username)) {
                       Utils.showToast(getApplicationContext(), getResources().getString(R.string.pleaseEnterValidPhone));
                       return;
                   }
               }
           }

            // The spinner is shown only after validation passes, so failed validation never leaves
            // it visible.
            showScanProgress(true);
            String url;

            if (username.matches("[0-9]+")) {
                url = TwigmeAPI.LOGIN_GET_USER_STATE_URL.replace("###USERNAME###", URLEncoder.encode(username, "UTF-8"));
            } else {
                url = TwigmeAPI.LOGIN_GET_USER_STATE_URL.replace("###USERNAME###", Uri.encode(username));
            }

            // In business-only mode a fixed suffix is appended to the URL before the request.
            if (Constants.ALLOW_LOGIN_ONLY_BUSINESS_USER) {
                url = url + "GET_USER_STATE_HACK";
            }
            // Copied into a final local so the anonymous callbacks below can read it.
            final String finalType = type;
            TwigmeAPI.getUserLoginState(this, url, username, new TwigmeAPI.IAPICallback() {
                @Override
                public void success(final TwigmeAPI.CallResult callResult) {
                    try {
                        JSONObject jsonObject = new JSONObject(callResult.getResponseText());
                        String profpic = null;
                        // Only a response with a data object is acted on; without it the spinner
                        // is hidden and nothing else happens.
                        if (jsonObject.has("data")) {
                            jsonObject = jsonObject.getJSONObject("data");
                            if (jsonObject.has("userProfilePic")) {
                                // The server may send the literal text "null", which is treated as
                                // no picture.
                                if (!jsonObject.getString("userProfilePic").equals("null")) {
                                    profpic = jsonObject.getString("userProfilePic");
                                }
                            }
                            //save userBusinessList in SharedPreference
                            try {
                                JSONObject jsonObject1 = new JSONObject(callResult.getResponseText());
                                String userBusinessList = "";
                                // The stored businessList is overwritten every time, with an empty
                                // string when business_list is absent.
                                if (jsonObject.has("business_list")) {
                                    userBusinessList = jsonObject.getString("business_list");
                                }
                                StoredData.set(AuthenticationActivity.this, "businessList", userBusinessList);

                            } catch (Exception er) {
                                er.printStackTrace();
                            }

                            // The spinner is hidden before the userState branches; the INACTIVE
                            // path hides it again in its own callbacks.
                            showScanProgress(false);
                            if (jsonObject.has("userState")) {
                                // Outside business-only mode the userState value decides the path;
                                // any state other than DOES_NOT_EXIST or INACTIVE goes to login
                                // with businessConfig passed along.
                                if (!Constants.ALLOW_LOGIN_ONLY_BUSINESS_USER) {
                                    if (jsonObject.getString("userState").equalsIgnoreCase("DOES_NOT_EXIST")) {

                                        Utils.showToast(getApplicationContext(), getString(R.string.userDoesNotExists));
                                        Utils.showToast(getApplicationContext(), getString(R.string.fillSignUpForm));
                                        Intent myIntent = new Intent(getApplicationContext(), SignupActivity.class);
                                        myIntent.putExtra("type", finalType);
                                        myIntent.putExtra("username", username);
                                        startActivity(myIntent);
                                    } else if (jsonObject.getString("userState").equalsIgnoreCase("INACTIVE")) {
                                        // For an inactive account the activation code is sent
                                        // again, and the toasts name the email or phone from the
                                        // earlier type check.
                                        TwigmeAPI.selfSignUpActivateResendOTP(getApplicationContext(), username, new TwigmeAPI.IAPICallback() {
                                            @Override
                                            public void success(final TwigmeAPI.CallResult callResult) {
                                                showScanProgress(false);
                                                Utils.showToast(getApplicationContext(), getApplicationContext().getResources().getString(R.string.userActivationisPending));
                                                if (finalType.equalsIgnoreCase("EMAIL")) {
                                                    Utils.showToast(getApplicationContext(), getApplicationContext().getResources().getString(R.string.activationLinkSentOnMail, username));

                                                } else {
                                                    Utils.showToast(getApplicationContext(), getApplicationContext().getResources().getString(R.string.activationLinkSentOnMobileNumber, username));

                                                }
                                                Utils.showToast(getApplicationContext(), getApplicationContext().getResources().getString(R.string.pleaseCompleteYourActivation));
                                            }

                                            @Override
                                            public void failure(final TwigmeAPI.CallResult callResult) {
                                                showScanProgress(false);
                                                Utils.showToast(getApplicationContext(), "" + callResult.getFailureMessage());
                                                Utils.logComplete("" + callResult.getFailureMessage());
                                            }
                                        });
                                    } else {
                                        Intent myIntent = new Intent(getApplicationContext(), LoginActivity.class);

                                        myIntent.putExtra("businessConfig", businessConfig);
                                        myIntent.putExtra("type", finalType);
                                        myIntent.putExtra("username", username);
                                        startActivity(myIntent);
                                    }
                                } else {
                                    Intent myIntent = new Intent(getApplicationContext(), LoginActivity.class);
                                    myIntent.putExtra("type", finalType);
                                    myIntent.putExtra("username", username);
                                    startActivity(myIntent);
                                }
                            }
                        } else {
                            showScanProgress(false);
                        }

                    } catch (Exception er) {
                        er.printStackTrace();
                        showScanProgress(false);
                        Utils.showToast(getApplicationContext(), "" + er.getMessage());
                    }
                }

                @Override
                public void failure(final TwigmeAPI.CallResult callResult) {
                    showScanProgress(false);
                    Utils.showToast(getApplicationContext(), "" + callResult.getFailureMessage());
                }
            });

        } catch (Exception er) {
            er.printStackTrace();
            Utils.showToast(this, null);
        }
    }

    /**
     * Asks PermissionManagerActivity for camera access first; the scanner starts only after it
     * returns RESULT_OK with a true result extra.
     */
    private void scanQR() {

        Intent intent1 = new Intent(getApplicationContext(), PermissionManagerActivity.class);
        intent1.putExtra("permissionNames", new String[]{Manifest.permission.CAMERA});
        intent1.putExtra("message", getResources().getString(R.string.cameraAccess));
        startActivityForResult(intent1, Constants.PERMISSION_REQUEST_CAMERA);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {

        super.onActivityResult(requestCode, resultCode, intent);

        // Only RESULT_OK results are handled, so a permission screen or scan that returns any
        // other code shows no message.
        if (resultCode == RESULT_OK) {

            switch (requestCode) {
                case Constants.PERMISSION_REQUEST_CAMERA: {

                    if (intent.getBooleanExtra("result", false)) {

                        IntentIntegrator integrator = new IntentIntegrator(this);
                        // the scan result comes back to onActivityResult with this request code
                        integrator.setRequestCode(49374);
                        integrator.initiateScan();
                    }
                    break;
                }

                // Takes the scan started above; parseActivityResult yields null when the request
                // code is not the integrator's, which leads to the failure toast.
                case 49374: {

                    IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);

                    if (result != null) {

                        String contents = result.getContents();

                        if (contents != null) {

                            // Intent in which we carry scanned text to the next page
                            Intent scanQRIntent = new Intent(getApplicationContext(), ScanQRResultOnSignupLoginScreenAndLinkClickFromExternalSourceActivity.class);
                            // The scanned text is passed on as is under the key result_text.
                            scanQRIntent.putExtra("result_text", contents);
                            startActivity(scanQRIntent);

                        } else {

                            Toast.makeText(this, getResources().getString(R.string.nothingScan), Toast.LENGTH_LONG).show();

                        }

                    } else {

                        Toast.makeText(this, getResources().getString(R.string.FailedGetScanResult), Toast.LENGTH_LONG).show();

                    }
                }
                break;

                default:
                    break;
            }
        }
    }

    /**
     * Changes the label of a SignInButton by setting text on its first direct TextView child; if
     * there is none the button keeps its default label.
     */
    public void setGooglePlusButtonText(SignInButton signInButton,
                                        String buttonText) {
        // Search all the nodes of this view, if there is some textview then change the text
        for (int i = 0; i < signInButton.getChildCount(); i++) {
            View v = signInButton.getChildAt(i);

            if (v instanceof TextView) {
                TextView tv = (TextView) v;
                tv.setText(buttonText);
                return;
            }
        }
    }

    /**
     * Uses a separate preferences file from the first-launch flag; when onboarding_complete is not
     * true it opens OnboardingActivity and finishes this activity.
     */
    private void initOnboarding() {
        SharedPreferences prefs = getSharedPreferences("my_preferences", MODE_PRIVATE);
        boolean onboardingShown = prefs.getBoolean("onboarding_complete", false);
        if (!onboardingShown) {
            // Redirect to the onboarding screens
            startActivity(new Intent(this, OnboardingActivity.class));
            finish();
        }
    }
}

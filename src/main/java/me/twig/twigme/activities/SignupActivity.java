/*
 * Collects a name plus either an email address or a phone number, validates them, and submits a
 * sign-up request through TwigmeAPI.register. The caller's intent picks the mode with its "type"
 * extra: EMAIL shows the email tab, any other value shows the phone tab, and the "username" extra
 * pre-fills the chosen field. onCreate binds views in deflay before reading the extras, and
 * onClick reads the same type field again to choose which checks and register call to run. A
 * shared progress dialog is shown before each request and hidden in every callback; on success the
 * activity finishes, while a phone failure with error code 4 requests an OTP and opens
 * OTPActivity.
 */
package me.twig.twigme.activities;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.common.SignInButton;
import com.google.android.material.textfield.TextInputLayout;

import me.twig.twigme.R;
import me.twig.twigme.api.Constants;
import me.twig.twigme.api.TwigmeAPI;
import me.twig.twigme.helpers.TransparentProgressDialog;
import me.twig.twigme.util.Utils;

import org.json.JSONObject;

/**
 * Serves as the click listener for both the register button and the Google sign-in button, and
 * onClick dispatches on the view id.
 */
public class SignupActivity extends BaseActivity implements View.OnClickListener{
    /**
     * Holds the activity so anonymous callbacks, where "this" is the callback object, can still
     * pass it as a context, as the OTP failure handler does.
     */
    Activity thisActivity;
    EditText mInputEmail, mInputName,mInputPhone, mInputPassword;
    Button btnRegister;
    TextView tvl,txt_privacy;
    CheckBox showPasswordCheckBox;
    private TextInputLayout mEmailLayout, mPhonelayout, mPasswordLayout, mNameLayout;
    private LinearLayout tab_phone, tab_email;
    /**
     * Compared with the type extra ignoring case, so "email" or "Email" also selects email mode.
     */
    public static String EmailType= "EMAIL";
    private String PhoneType= "PHONE";
    /**
     * Both come from intent extras in onCreate; type is read again on every register click to pick
     * the validation branch.
     */
    private String type,username;
    /**
     * Created at the end of onCreate; the show and hide methods below rely on it already existing.
     */
    private TransparentProgressDialog transparentProgressDialog;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signup);
        thisActivity = this;
        // Must run before the mode branch below, because that branch writes to views that deflay
        // looks up.
        deflay();

        type = getIntent().hasExtra("type") ? getIntent().getStringExtra("type") : null;
        username = getIntent().hasExtra("username") ? getIntent().getStringExtra("username") : null;

        // Example: a type of "Email" matches EmailType ignoring case and shows the email tab;
        // "PHONE" or any other value shows the phone tab and puts username into the phone field.
        if(type.equalsIgnoreCase(EmailType)){
            tab_phone.setVisibility(View.GONE);
            tab_email.setVisibility(View.VISIBLE);
            mInputEmail.setText(username);
            btnRegister.setText(getString(R.string.signup_register));
        }
        else{
            tab_phone.setVisibility(View.VISIBLE);
            tab_email.setVisibility(View.GONE);
            mInputPhone.setText(username);
            btnRegister.setText(getString(R.string.signup_register));
        }
        // Focus starts on the name field, since the contact field has already been filled from
        // username.
        mInputName.requestFocus();

        // get a reference to our SignInButton in onCreate
        SignInButton googleSignInButton = (SignInButton)findViewById(R.id.sign_in_button);
        googleSignInButton.setSize(SignInButton.SIZE_WIDE);
        // With Constants.GOOGLE_LOGIN false, both the button and the "or" separator are set to
        // GONE; the listener below is still attached, but a GONE view receives no taps.
        if(!Constants.GOOGLE_LOGIN){
            googleSignInButton.setVisibility(View.GONE);
            findViewById(R.id.or_tv).setVisibility(View.GONE);
        }


        googleSignInButton.setOnClickListener(this);

        // Not cancelable, so the back key cannot dismiss the dialog while a register or OTP
        // request is pending.
        transparentProgressDialog = new TransparentProgressDialog(this,R.drawable.progress_dialog);
        transparentProgressDialog.setCancelable(false);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismisses the dialog so it does not stay attached to a destroyed window; the null check
        // covers an onCreate that never reached the dialog's creation.
        if(transparentProgressDialog != null)
        {
            transparentProgressDialog.dismiss();
        }
    }

    /**
     * Synchronized on the activity instance; register and OTP callbacks call it with false to hide
     * the dialog, and onClick calls it with true before each request.
     */
    public synchronized void showScanProgressDialog(boolean show) {
        if(show){
            transparentProgressDialog.show();
        }
        else{
            transparentProgressDialog.dismiss();
        }
    }

    /**
     * Plain delegate to showScanProgressDialog, used by onClick and every callback.
     */
    public synchronized void showScanProgress(boolean show) {
        showScanProgressDialog(show);
    }

    /**
     * Binds every field, wires the password toggle and builds the clickable policy text; onCreate
     * and onClick both depend on the fields set here.
     */
    private void deflay(){
        mEmailLayout = (TextInputLayout)findViewById(R.id.email_layout);
        mPhonelayout = (TextInputLayout)findViewById(R.id.phone_layout);
        mPasswordLayout = (TextInputLayout)findViewById(R.id.password_layout);
        mNameLayout = (TextInputLayout)findViewById(R.id.name_layout);

        mInputName = (EditText) findViewById(R.id.eTName);
        tab_phone=(LinearLayout)findViewById(R.id.tab_phone);
        tab_email=(LinearLayout)findViewById(R.id.tab_email);
        mInputEmail = (EditText) findViewById(R.id.eTEmail);
        mInputPhone = (EditText)findViewById(R.id.eTPhone);
        mInputPassword = (EditText) findViewById(R.id.eTPassword);


        // Both the password layout and its field are hidden, so the password passed to register is
        // whatever text the hidden field holds.
        mPasswordLayout.setVisibility(View.GONE);
        mInputPassword.setVisibility(View.GONE);

        tvl = (TextView)findViewById(R.id.tvLink);
        txt_privacy = (TextView)findViewById(R.id.txt_privacy);
        btnRegister = (Button) findViewById(R.id.butsuf);
        btnRegister.setOnClickListener(this);

        showPasswordCheckBox = (CheckBox)findViewById(R.id.chk_password_signup);
        // Switches between a visible-password input type and a masked text type; changing the
        // input type moves the cursor, hence the selection reset after it.
        showPasswordCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CheckBox showPwd = (CheckBox) v;
                if (showPwd.isChecked()) {
                    mInputPassword.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                } else {
                    mInputPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                }
                // To change the position of cursor to the end of text in the edit text field
                mInputPassword.setSelection(mInputPassword.getText().toString().length());
            }
        });
        // The four strings are joined with nothing between them, so any spaces between the policy
        // sentence, "Privacy", "and" and "Terms" must be inside the string resources themselves.
        SpannableString spannableString = new SpannableString(getResources().getString(R.string.SignUpPolicy)
                .concat(getResources().getString(R.string.Privacy))
                .concat(getResources().getString(R.string.and))
                .concat(getResources().getString(R.string.Terms))
        );

        // Each span opens the URL from a string resource with ACTION_VIEW, leaving the choice of
        // app, such as a browser, to the system.
        ClickableSpan clickableSpanPrivacy = new ClickableSpan() {
            @Override
            public void onClick(View textView) {

                String url = getResources().getString(R.string.PrivacyPolicy);
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(url));
                startActivity(i);
            }
        };
        ClickableSpan clickableSpanTerm = new ClickableSpan() {
            @Override
            public void onClick(View textView) {

                String url = getResources().getString(R.string.ToUsePolicy);
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(url));
                startActivity(i);
            }
        };
        // Span bounds come from indexOf, so they cover the first occurrence of the Privacy text.
        // Example: for "Agree to Privacy and Terms", Privacy starts at 9 and the span covers 9 to
        // 16; if that word also appeared inside SignUpPolicy, the span would land on that earlier
        // copy.
        spannableString.setSpan(clickableSpanPrivacy, spannableString.toString().indexOf(
                getResources().getString(R.string.Privacy)), spannableString.toString().indexOf(
                        getResources().getString(R.string.Privacy))+getString(R.string.Privacy).length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(clickableSpanTerm, spannableString.toString().indexOf(
                getResources().getString(R.string.Terms)), spannableString.toString().indexOf(
                        getResources().getString(R.string.Terms))+getString(R.string.Terms).length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        txt_privacy.setText(spannableString);
        // Without LinkMovementMethod the TextView does not forward taps to ClickableSpan, so the
        // links would do nothing.
        txt_privacy.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Name, email and phone are trimmed before the check, so whitespace-only input counts as
     * empty; the password check does not trim.
     */
    private boolean isEmptyName() {
        return mInputName.getText() == null
                || mInputName.getText().toString().trim().isEmpty();
    }
    private boolean isEmptyEmail() {
        return mInputEmail.getText() == null
                || mInputEmail.getText().toString().trim().isEmpty();
    }
    private boolean isEmptyMobileNumber() {
        return mInputPhone.getText() == null
                || mInputPhone.getText().toString().trim().isEmpty();
    }
    private boolean isEmptyPassword() {
        return mInputPassword.getText() == null
                || mInputPassword.getText().toString().isEmpty();
    }

    /**
     * Returns true when the trimmed email is non-empty and matches Patterns.EMAIL_ADDRESS, and
     * false otherwise, which is why the caller tests its negation to show an error.
     */
    private boolean isInvalidEmail() {
        String userEmailId = mInputEmail.getText().toString().trim();
        if (userEmailId == null) {
            return false;
        }
        if (TextUtils.isEmpty(userEmailId)) {
            return false;
        }
        return Patterns.EMAIL_ADDRESS.matcher(userEmailId).matches();
    }

    /**
     * Returns true only when the trimmed text is exactly 10 characters long; any characters count,
     * so "98765 43210" (11 characters) fails while " 9876543210 " passes after trimming.
     */
    private boolean isInvalidPhone() {
        String userMobileNo = mInputPhone.getText().toString().trim();
        if (userMobileNo == null) {
            return false;
        }
        if (TextUtils.isEmpty(userMobileNo)) {
            return false;
        }
        if (userMobileNo.length() != 10) {
            return false;
        }
        return true;
    }

    private boolean isValidEmail(CharSequence target) {
        if (target == null) {
            return false;
        } else {
            if (TextUtils.isEmpty(target)) {
                return false;
            } else {
                return android.util.Patterns.EMAIL_ADDRESS.matcher(target).matches();
            }
        }
    }
    @Override
    public void onClick(View v) {
        // The keyboard is hidden on every click, including the Google sign-in button.
        Utils.hideKeyboard(this);
        switch (v.getId()) {

            case R.id.butsuf: {
                // All three checks are computed before any error is shown, so every field's error
                // is updated in one pass rather than stopping at the first problem.
                if(type.equalsIgnoreCase(EmailType)){
                    // check if user name is empty
                    boolean checkForEmptyName = isEmptyName();
                    // check if user  email is empty
                    boolean checkForEmptyEmail = isEmptyEmail();
                    // check if user  email matches the email pattern
                    boolean checkForrInvalidEmail = isInvalidEmail();

                    // show name error if name is empty
                    if (checkForEmptyName) {
                        mNameLayout.setError(getApplicationContext().getResources().getString(R.string.nameCanNotBeEmpty));
                    } else {
                        mNameLayout.setError(null);
                    }

                    // show email error if email is empty
                    if (checkForEmptyEmail) {
                        mEmailLayout.setError(getApplicationContext().getResources().getString(R.string.emailCannotBeEmpty));
                    } else {

                        mEmailLayout.setError(null);
                    }

                    // show email error if email pattern is not valid
                    if (!checkForrInvalidEmail) {
                        // This check runs after the emptiness check, so for an empty email
                        // isInvalidEmail returns false and the "invalid email" error and toast
                        // replace the "cannot be empty" error just set.
                        mEmailLayout.setError(getApplicationContext().getResources().getString(R.string.invalidEmail));
                        Utils.showToast(getApplicationContext(),getApplicationContext().getResources().getString(R.string.invalidEmail));
                    } else {
                        mEmailLayout.setError(null);
                    }
                    // register only if all fields are valid
                    if (checkForEmptyName || checkForEmptyEmail || !checkForrInvalidEmail) {
                        // The errors have already been set on the layouts, so returning here
                        // leaves them visible for the user to correct.
                        return;
                    } else {
                        String str_user_name = mInputName.getText().toString().trim();
                        String str_email = mInputEmail.getText().toString().trim();
                        // Read from the hidden password field, not trimmed.
                        String str_password = mInputPassword.getText().toString();

                        // show progress dialog
                        showScanProgress(true);
                        // The "email" argument marks the second value as an email address; the
                        // callbacks below hide the progress dialog before doing anything else.
                        TwigmeAPI.register(this, str_user_name, str_email, str_password, "email",new TwigmeAPI.IAPICallback() {
                            @Override
                            public void success(final TwigmeAPI.CallResult result) {
                                showScanProgress(false);
                                // The address in the toast is read from the field when the
                                // callback runs, not the string that was sent.
                                Utils.showToast(getApplicationContext(), getApplicationContext().getResources().getString(R.string.activationLinkSentOnMail, mInputEmail.getText().toString().trim()));
                                Utils.showToast(getApplicationContext(),getApplicationContext().getResources().getString(R.string.pleaseCompleteYourActivation));
                                // Closing the activity on success returns the user to whichever
                                // screen started sign-up.
                                SignupActivity.this.finish();

                            }

                            @Override
                            public void failure(final TwigmeAPI.CallResult result) {
                                showScanProgress(false);
                                // A failure message equal to "User exists", ignoring case, gets
                                // its own toast; otherwise a generic toast is followed by the raw
                                // message, where "" + turns a null message into the text "null".
                                if (result.getFailureMessage() != null
                                        && result.getFailureMessage().equalsIgnoreCase("User exists")) {
                                    Utils.showToast(getApplicationContext(), getApplicationContext().getResources().getString(R.string.userAlreadyExists));
                                }else{
                                    Utils.showToast(getApplicationContext(), getApplicationContext().getResources().getString(R.string.registrationFailed));
                                    Utils.showToast(getApplicationContext(), "" + result.getFailureMessage());
                                }
                            }
                        });
                    }

                }
                else{
                    // check if user name is empty
                    boolean checkForEmptyName = isEmptyName();
                    // check if user  phone is empty
                    boolean checkForEmptyPhone = isEmptyMobileNumber();
                    // check if user  phone has a valid length
                    boolean checkForrInvalidPhone = isInvalidPhone();

                    // show name error if name is empty
                    if (checkForEmptyName) {
                        mNameLayout.setError(getApplicationContext().getResources().getString(R.string.nameCanNotBeEmpty));
                    } else {
                        mNameLayout.setError(null);
                    }

                    // show phone error if phone is empty
                    if (checkForEmptyPhone) {
                        mPhonelayout.setError(getApplicationContext().getResources().getString(R.string.mobileCanNotBeEmpty));
                    } else {

                        mPhonelayout.setError(null);
                    }

                    // show phone error if phone is not valid
                    if (!checkForrInvalidPhone) {
                        // There is no else branch here; a phone of valid length keeps whatever
                        // error state the emptiness check just left.
                        mPhonelayout.setError(getApplicationContext().getResources().getString(R.string.invalidMobile));
                        Utils.showToast(getApplicationContext(),getApplicationContext().getResources().getString(R.string.invalidMobile));
                    }
                    // register only if all fields are valid
                    if (checkForEmptyName || checkForEmptyPhone || !checkForrInvalidPhone) {

                    } else {
                        // Reached only when the name is non-empty and the trimmed phone is exactly
                        // 10 characters; the preceding empty branch sends nothing.
                        String str_user_name = mInputName.getText().toString().trim();
                        // Declared final so the nested register and OTP callbacks can capture it.
                        final String str_mobile = mInputPhone.getText().toString().trim();
                        String str_password = mInputPassword.getText().toString();

                        // show progress dialog
                        showScanProgress(true);
                        // The entered name and the phone number are passed as the first two
                        // arguments.
                        TwigmeAPI.register(this, str_user_name, str_mobile, str_password, "mobile",new TwigmeAPI.IAPICallback() {
                            @Override
                            public void success(final TwigmeAPI.CallResult result) {
                                // As in the email path, the number in the toast is read from the
                                // field at callback time.
                                showScanProgress(false);
                                Utils.showToast(getApplicationContext(),getApplicationContext().getResources().getString(R.string.activationLinkSentOnMobileNumber, mInputPhone.getText().toString().trim()));
                                Utils.showToast(getApplicationContext(),getApplicationContext().getResources().getString(R.string.pleaseCompleteYourActivation));
                                SignupActivity.this.finish();

                            }

                            @Override
                            public void failure(final TwigmeAPI.CallResult result) {
                                showScanProgress(false);
                                // Error code 4 triggers an OTP request of type "user_activate" for
                                // the same number instead of the generic failure toasts; the
                                // progress dialog has just been hidden and is not shown again
                                // while this request runs.
                                if (result.getErrorCode() == 4) {
                                    Utils.showToast(getApplicationContext(), "" + result.getFailureMessage());
                                    TwigmeAPI.generateOTP(getApplicationContext(),str_mobile, "user_activate",
                                            new TwigmeAPI.IAPICallback() {

                                                @Override
                                                public void success(final TwigmeAPI.CallResult result) {
                                                    showScanProgress(false);
                                                    // The OTP screen receives the number and the text of
                                                    // the hidden password field; the remaining extras
                                                    // are copied from the response's data object below.
                                                    Intent openOTPvalidation = new Intent(getApplicationContext(),OTPActivity.class);
                                                    openOTPvalidation.putExtra("mobile_number", str_mobile);
                                                    openOTPvalidation.putExtra("password", mInputPassword.getText().toString());
                                                    try {
                                                        // data is read with getString and parsed again,
                                                        // which works whether the server sends it as a
                                                        // nested object or as a string of JSON; any missing
                                                        // key throws JSONException, which lands in the catch
                                                        // below, so OTPActivity is not started.
                                                        JSONObject jsonObject = new JSONObject(result.getResponseText());
                                                        if (jsonObject.has("data"))
                                                        {
                                                            JSONObject jsondata = new JSONObject(jsonObject.getString("data"));
                                                            openOTPvalidation.putExtra("mobile_number", str_mobile);
                                                            openOTPvalidation.putExtra("otp_size", jsondata.getString("otp_size"));
                                                            openOTPvalidation.putExtra("otp_valid_time", jsondata.getString("otp_valid_time"));

                                                            openOTPvalidation.putExtra("otp_trap_number", jsondata.getString("otp_trap_number"));
                                                            openOTPvalidation.putExtra("otp_trap_message_body_regex", jsondata.getString("otp_trap_message_body_regex"));

                                                            // The OTP type and the two strings from resources
                                                            // configure OTPActivity's purpose, header and button
                                                            // text for activation.
                                                            openOTPvalidation.putExtra("otp_type", "user_activate" );
                                                            openOTPvalidation.putExtra("otp_top_message", getString(R.string.otp_verify_reactivate));
                                                            openOTPvalidation.putExtra("otp_button_text", getString(R.string.otp_button_activate));

                                                            // Unlike the register success paths, this does not
                                                            // finish SignupActivity, so it stays on the back
                                                            // stack under OTPActivity.
                                                            startActivity(openOTPvalidation);
                                                        }
                                                        else
                                                        {
                                                            Utils.showToast(getApplicationContext(), "Invalid OTP data");
                                                        }

                                                    } catch (Exception e) {
                                                        // Parse failures show the same "Invalid OTP data"
                                                        // toast as a response lacking data.
                                                        e.printStackTrace();
                                                        Utils.showToast(getApplicationContext(), "Invalid OTP data");
                                                        showScanProgress(false);
                                                    }
                                                }

                                                @Override
                                                public void failure(TwigmeAPI.CallResult result) {
                                                    showScanProgress(false);
                                                    // The failure message is both shown to the user and
                                                    // passed to Utils.logComplete.
                                                    Utils.showToast(thisActivity, "" + result.getFailureMessage());
                                                    Utils.logComplete("" + result.getFailureMessage());
                                                }
                                    });
                                }else{

                                    // Any other error code gets the generic failure toast followed
                                    // by the raw server message.
                                    Utils.showToast(getApplicationContext(), getApplicationContext().getResources().getString(R.string.registrationFailed));
                                    Utils.showToast(getApplicationContext(), "" + result.getFailureMessage());
                                }
                            }
                        });
                    }

                }


                break;
            }
            case R.id.sign_in_button:
                // NEW_TASK together with CLEAR_TASK clears the current task so LoginGoogleActivity
                // becomes its root, and finish then closes this screen as well.
                Intent logingoogle = new Intent(getApplicationContext(),LoginGoogleActivity.class);
                logingoogle.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
                        | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(logingoogle);
                finish();
                break;

        }
    }
}

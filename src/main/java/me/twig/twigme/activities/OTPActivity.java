/*
 * Verifies a one-time code typed by the user and then signs in. onCreate reads the number,
 * password, OTP type, code length and display texts from the starting intent into fields, and caps
 * the input at the code length. onClick checks the length and posts mobile_number, otp and
 * otp_type to the verify URL. On success it hands the number and password to LoginActivity.login;
 * on failure it shows the server's message.
 */
package me.twig.twigme.activities;

import android.os.Bundle;
import android.text.InputFilter;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import org.json.JSONException;
import org.json.JSONObject;

import me.twig.twigme.R;
import me.twig.twigme.api.TwigmeAPI;
import me.twig.twigme.logger.Log;
import me.twig.twigme.util.Utils;

/**
 * Takes the OTP that the server sent to "mobile_number" for "otp_type", checks it with the server,
 * and then signs in with the number and "password" as LoginActivity does. The OTP settings
 * ("otp_size", "otp_valid_time") and texts come from SignupActivity's extras.
 */
public class OTPActivity extends BaseActivity implements View.OnClickListener {

    private String mobileNumber, password, otpType;
    private int otpSize;
    private EditText mInputOtp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_otp);

        mobileNumber = getIntent().getStringExtra("mobile_number");
        password = getIntent().getStringExtra("password");
        otpType = getIntent().getStringExtra("otp_type");
        // The extra must hold a decimal integer, because Integer.parseInt throws on a missing or
        // non-numeric value, so the screen cannot open without it.
        otpSize = Integer.parseInt(getIntent().getStringExtra("otp_size"));

        ((TextView) findViewById(R.id.txtOtpMessage)).setText(getIntent().getStringExtra("otp_top_message"));
        ((TextView) findViewById(R.id.txtOtpValidTime)).setText(getString(R.string.otpValidFor, getIntent().getStringExtra("otp_valid_time")));
        mInputOtp = findViewById(R.id.eTOtp);
        // The filter stops typing past the code length, so together with the check in onClick only
        // a code of exactly that length is sent.
        mInputOtp.setFilters(new InputFilter[]{new InputFilter.LengthFilter(otpSize)});
        Button btnVerify = findViewById(R.id.btnVerifyOtp);
        btnVerify.setText(getIntent().getStringExtra("otp_button_text"));
        btnVerify.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        Utils.hideKeyboard(this);
        String otp = mInputOtp.getText().toString().trim();
        // The text is trimmed before the check; with otpSize 6, "12345" shows the enter-a-code
        // message and no request is made.
        if (otp.length() != otpSize) {
            Utils.showToast(getApplicationContext(), getString(R.string.enterOtpOfSize, otpSize));
            return;
        }
        JSONObject body = new JSONObject();
        try {
            body.put("mobile_number", mobileNumber);
            body.put("otp", otp);
            body.put("otp_type", otpType);
        } catch (JSONException e) {
            // If building the body fails, the request still goes out with whichever fields were
            // put before the failure.
            Log.e("TwigMe", "Failed to build the OTP request", e);
        }
        TwigmeAPI.fetch(this, TwigmeAPI.VERIFY_OTP_URL, "POST", body.toString(), false, new TwigmeAPI.IAPICallback() {
            @Override
            public void success(TwigmeAPI.CallResult result) {
                LoginActivity.login(OTPActivity.this, mobileNumber, password);
            }

            @Override
            public void failure(TwigmeAPI.CallResult result) {
                // Concatenating with "" turns the message into a String even when it is null, so
                // showToast always gets text.
                Utils.showToast(getApplicationContext(), "" + result.getFailureMessage());
            }
        });
    }
}

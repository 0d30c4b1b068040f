package me.twig.twigme.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import org.json.JSONException;
import org.json.JSONObject;

import me.twig.twigme.R;
import me.twig.twigme.api.Constants;
import me.twig.twigme.api.TwigmeAPI;
import me.twig.twigme.logger.Log;
import me.twig.twigme.models.BusinessConfigModel;
import me.twig.twigme.util.Utils;

/**
 * Password sign-in for the username that AuthenticationActivity checked ("username", "type" EMAIL
 * or PHONE, and "businessConfig" for the logo). OTPActivity signs in through login() as well.
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {

    private String username;
    private EditText mInputPassword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        username = getIntent().getStringExtra("username");
        String type = getIntent().getStringExtra("type");
        // With business-only login the caller sends no config, and the layout's logo stays.
        BusinessConfigModel businessConfig = (BusinessConfigModel) getIntent().getSerializableExtra("businessConfig");
        if (businessConfig != null && businessConfig.getLogo_url() != null && businessConfig.getLogo_url().trim().length() > 0) {
            Picasso.with(this).load(businessConfig.getLogo_url()).into((ImageView) findViewById(R.id.imgLogo));
        }

        ((TextView) findViewById(R.id.txtUsernameType)).setText("PHONE".equalsIgnoreCase(type) ? R.string.phone_number : R.string.email);
        ((TextView) findViewById(R.id.txtUsername)).setText(username);
        mInputPassword = findViewById(R.id.eTPassword);
        findViewById(R.id.btnLogin).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        Utils.hideKeyboard(this);
        login(this, username, mInputPassword.getText().toString());
    }

    /**
     * Posts the username and password to LOGIN_URL. The reply is kept offline for SplashActivity,
     * and on success the session is stored and MainActivity opens; a failure shows the server's
     * message.
     */
    public static void login(final Activity activity, final String username, String password) {
        JSONObject body = new JSONObject();
        try {
            body.put("username", username);
            body.put("password", password);
            body.put("device", Constants.API_HEADER_DEVICE);
            body.put("build", Constants.BUILD_NUMBER);
        } catch (JSONException e) {
            Log.e("TwigMe", "Failed to build the login request", e);
        }
        TwigmeAPI.fetch(activity, TwigmeAPI.LOGIN_URL, "POST", body.toString(), true, new TwigmeAPI.IAPICallback() {
            @Override
            public void success(TwigmeAPI.CallResult result) {
                openMainActivity(activity, username, String.valueOf(Constants.LOGIN_TWIGME), result.getResponseText());
            }

            @Override
            public void failure(TwigmeAPI.CallResult result) {
                Utils.showToast(activity.getApplicationContext(), "" + result.getFailureMessage());
            }
        });
    }

    /**
     * Stores the login reply's session (TwigmeAPI.storeSession) and opens MainActivity with the
     * reply.
     */
    static void openMainActivity(Activity activity, String username, String loginVia, String responseText) {
        try {
            TwigmeAPI.storeSession(activity, username, loginVia, responseText);
        } catch (JSONException e) {
            Utils.showToast(activity.getApplicationContext(), activity.getString(R.string.invalidResponse));
            return;
        }
        Intent openMainActivity = new Intent(activity, MainActivity.class);
        openMainActivity.putExtra("dashboard_response_in_login", responseText);
        openMainActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(openMainActivity);
        activity.finish();
    }
}

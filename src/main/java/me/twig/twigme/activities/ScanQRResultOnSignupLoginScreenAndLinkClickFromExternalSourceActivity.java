package me.twig.twigme.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

import me.twig.twigme.R;
import me.twig.twigme.api.Constants;
import me.twig.twigme.api.TwigmeAPI;
import me.twig.twigme.logger.Log;
import me.twig.twigme.util.Utils;

/**
 * A screen with no layout that opens what a link points at: the text scanned on the sign-in
 * screen ("result_text"), or the link of a VIEW intent from outside the app. The account
 * activation link of this app's server (its path ends with /user/activate, with "username" and
 * "token" in the query) is handled here, and the sign-in screen opens; any other http(s) link
 * opens with ACTION_VIEW, and text that is not a link only shows a message.
 */
public class ScanQRResultOnSignupLoginScreenAndLinkClickFromExternalSourceActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String text = getIntent().hasExtra("result_text") ? getIntent().getStringExtra("result_text") : getIntent().getDataString();
        Uri link = Uri.parse(text.trim());
        if (!("http".equalsIgnoreCase(link.getScheme()) || "https".equalsIgnoreCase(link.getScheme())) || link.getHost() == null) {
            Utils.showToast(getApplicationContext(), getString(R.string.notALink));
            finish();
            return;
        }

        if (Constants.DOMAIN.equalsIgnoreCase(link.getEncodedAuthority()) && link.getPath() != null
                && link.getPath().endsWith("/user/activate")) {
            activate(link.getQueryParameter("username"), link.getQueryParameter("token"));
        } else {
            startActivity(new Intent(Intent.ACTION_VIEW, link));
            finish();
        }
    }

    private void activate(String username, String token) {
        JSONObject body = new JSONObject();
        try {
            body.put("username", username);
            body.put("token", token);
        } catch (JSONException e) {
            Log.e("TwigMe", "Failed to build the activation request", e);
        }
        TwigmeAPI.fetch(this, TwigmeAPI.ACTIVATE_URL, "POST", body.toString(), false, new TwigmeAPI.IAPICallback() {
            @Override
            public void success(TwigmeAPI.CallResult result) {
                Utils.showToast(getApplicationContext(), getString(R.string.accountActivated));
                Intent openAuthActivity = new Intent(getApplicationContext(), AuthenticationActivity.class);
                openAuthActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(openAuthActivity);
                finish();
            }

            @Override
            public void failure(TwigmeAPI.CallResult result) {
                Utils.showToast(getApplicationContext(), "" + result.getFailureMessage());
                finish();
            }
        });
    }
}

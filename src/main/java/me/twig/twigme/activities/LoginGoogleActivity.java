package me.twig.twigme.activities;

import android.accounts.AccountManager;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;

import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.GoogleAuthUtil;

import java.io.IOException;

import me.twig.twigme.R;
import me.twig.twigme.api.Constants;
import me.twig.twigme.api.TwigmeAPI;
import me.twig.twigme.logger.Log;
import me.twig.twigme.util.Utils;

/**
 * Google sign-in: the user chooses a Google account, its token is fetched off the main thread and
 * TwigmeAPI.loginGoogle signs that account in. The session is stored with LoginVia "1", which
 * SplashActivity renews on the next launch. A cancel or failure goes back to the sign-in screen.
 */
public class LoginGoogleActivity extends BaseActivity {
    /** The request code that SplashActivity also uses for the account chooser. */
    private static final int REQ_CHOOSE_ACCOUNT = 321;

    private String mAccountName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent chooseAccount = AccountManager.newChooseAccountIntent(null, null, new String[]{"com.google"}, null, null, null, null);
        startActivityForResult(chooseAccount, REQ_CHOOSE_ACCOUNT);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQ_CHOOSE_ACCOUNT && resultCode == RESULT_OK) {
            mAccountName = data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
            new RetrieveTokenTask().execute(mAccountName);
        } else {
            openAuthActivity();
        }
    }

    private void openAuthActivity() {
        Intent openAuthActivity = new Intent(this, AuthenticationActivity.class);
        openAuthActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(openAuthActivity);
        finish();
    }

    /**
     * Fetches the Google token of the chosen account off the main thread, then logs in with it on
     * the main thread.
     */
    private class RetrieveTokenTask extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... params) {
            try {
                return GoogleAuthUtil.getToken(getApplicationContext(), params[0], "oauth2:profile email");
            } catch (IOException | GoogleAuthException e) {
                Log.e("TwigMe", "Exception in getting token" + e.getMessage());
                return null;
            }
        }

        @Override
        protected void onPostExecute(String token) {
            if (token == null) {
                Utils.showToast(getApplicationContext(), getString(R.string.registrationOrLoginFailed));
                openAuthActivity();
                return;
            }
            TwigmeAPI.loginGoogle(LoginGoogleActivity.this, mAccountName, token, new TwigmeAPI.IAPICallback() {
                @Override
                public void success(TwigmeAPI.CallResult result) {
                    LoginActivity.openMainActivity(LoginGoogleActivity.this, mAccountName, String.valueOf(Constants.LOGIN_GOOGLE), result.getResponseText());
                }

                @Override
                public void failure(TwigmeAPI.CallResult result) {
                    Utils.showToast(getApplicationContext(), "" + result.getFailureMessage());
                    openAuthActivity();
                }
            });
        }
    }
}

/*
 * Tests sign-up. otpScreen fills the sign-up form for a new phone number and follows to the screen
 * it starts. The OTP tests type either the code the server issued, read from its debug endpoint,
 * or a code with one digit changed. A separate test shows an already registered email being
 * refused.
 */
package me.twig.twigme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import me.twig.twigme.activities.MainActivity;
import me.twig.twigme.activities.OTPActivity;
import me.twig.twigme.activities.SignupActivity;
import me.twig.twigme.util.StoredData;

/**
 * Sign-up: a phone number is verified by OTP and then signed in; an email gets an activation link.
 */
@RunWith(RobolectricTestRunner.class)
public class SignupTest extends AppTest {

    /**
     * Used both on the form and in the server's debug OTP path, so both refer to the same pending
     * sign-up.
     */
    private static final String NUMBER = "9123456780";

    /** Signs up NUMBER as SignupActivity's caller opens it, up to the OTP screen. */
    private static Activity otpScreen() {
        SignupActivity signup = launch(SignupActivity.class, new Intent().putExtra("type", "PHONE").putExtra("username", NUMBER));
        type(signup, R.id.eTName, "New User");
        click(signup, R.id.butsuf);
        // followNextActivity opens and returns whatever the sign-up form started; the tests expect
        // an OTPActivity.
        return followNextActivity();
    }

    @Test
    public void phoneSignupVerifiesOtpAndSignsIn() throws Exception {
        Activity otp = otpScreen();
        assertTrue(otp instanceof OTPActivity);
        // The OTP screen shows the otp_verify_reactivate text.
        assertTrue(texts(otp).contains(app().getString(R.string.otp_verify_reactivate)));
        type(otp, R.id.eTOtp, serverData("/debug/otp/" + NUMBER).getString("otp"));
        click(otp, R.id.btnVerifyOtp);
        Intent main = nextIntent();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // Verifying signs the user in, with the phone number stored as the username.
        assertEquals(NUMBER, StoredData.get(app(), StoredData.UNAME));
        // The name typed on the sign-up form is the one registered.
        assertEquals("New User", new JSONObject(main.getStringExtra("dashboard_response_in_login")).getJSONObject("data").getString("displayName"));
    }

    @Test
    public void wrongOtpShowsServerMessage() throws Exception {
        Activity otp = otpScreen();
        String code = serverData("/debug/otp/" + NUMBER).getString("otp");
        // Only the first digit changes, so the code is surely wrong: a leading '1' becomes '2' and
        // any other digit becomes '1'. For example, "1234" becomes "2234" and "5678" becomes
        // "1678".
        type(otp, R.id.eTOtp, (code.charAt(0) == '1' ? "2" : "1") + code.substring(1));
        click(otp, R.id.btnVerifyOtp);
        // The toast carries the server's own message text.
        waitForToast("Invalid OTP");
    }

    @Test
    public void existingEmailShowsUserExists() {
        SignupActivity signup = launch(SignupActivity.class, new Intent().putExtra("type", "EMAIL").putExtra("username", "demo@example.com"));
        type(signup, R.id.eTName, "Demo");
        click(signup, R.id.butsuf);
        // The email belongs to an existing account, so the server refuses the sign-up.
        waitForToast(app().getString(R.string.userAlreadyExists));
    }
}

/*
 * An IntentService that fetches the Firebase instance ID token and hands it to the rest of the
 * app. The success callback saves the token in StoredData under "apptoken". It then sends a local
 * "registrationComplete" broadcast so waiting screens can carry on. If starting the request
 * throws, the service records false under "sentTokenToServer" in default preferences.
 */
package me.twig.twigme.gcm;

import android.app.IntentService;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;

import me.twig.twigme.logger.Log;
import me.twig.twigme.util.StoredData;

public class RegistrationIntentService extends IntentService
{
	public static final String TOKEN = "token";
	private static final String TAG = "RegIntentService";
	private static final String[] TOPICS = { "global" };

	public RegistrationIntentService()
	{
		super(TAG);
	}

	@Override
	protected void onHandleIntent(Intent intent)
	{
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);

		try
		{
			// Locks on the TAG string constant, but the lock only covers registering the listener.
			// The token arrives later in onSuccess, outside the lock and after onHandleIntent has
			// returned.
			synchronized (TAG)
			{
				FirebaseInstanceId.getInstance().getInstanceId()
				.addOnSuccessListener(new OnSuccessListener<InstanceIdResult>() {
					@Override
					public void onSuccess(InstanceIdResult instanceIdResult) {
						String token = instanceIdResult.getToken();

						Log.e("TwigMe", "FCM Registration Token received");

						// Overwrites any earlier token, so StoredData always holds the latest one
						// received.
						StoredData.set(RegistrationIntentService.this, "apptoken", token);

						// Listeners must be registered with LocalBroadcastManager for the plain
						// "registrationComplete" action; the broadcast stays inside this app's
						// process.
						Intent registrationComplete = new Intent(
						"registrationComplete");
						LocalBroadcastManager.getInstance(RegistrationIntentService.this).sendBroadcast(
						registrationComplete);
					}
				});

			}
		}
		catch (Exception e)
		{
			Log.e("TwigMe", "Failed to complete token refresh", e);
			// Catches only exceptions thrown while starting the request; a failed token task does
			// not reach this block.
			sharedPreferences.edit().putBoolean("sentTokenToServer", false).apply();
		}
	}
}

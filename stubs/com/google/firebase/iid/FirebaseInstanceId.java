/*
 * Stand-in for Firebase's instance id, which can't be had here: the push token is made on the
 * device, a random id kept in the app's private preferences, and handed out as Firebase does,
 * through a task whose listeners run on the main thread.
 */
package com.google.firebase.iid;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.tasks.Task;

import java.util.UUID;

import me.twig.twigme.global.TwigMe;

public class FirebaseInstanceId {
    private static final String PREFS = "firebase_instance_id";
    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    public Task<InstanceIdResult> getInstanceId() {
        SharedPreferences prefs = TwigMe.getAppContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String token = prefs.getString("token", null);
        if (token == null) {
            token = UUID.randomUUID().toString();
            prefs.edit().putString("token", token).commit();
        }
        final String result = token;
        return new Task<InstanceIdResult>(() -> result);
    }
}

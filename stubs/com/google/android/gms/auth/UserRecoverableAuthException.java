/*
 * Stand-in for Google Play services' sign-in (com.google.android.gms.auth), which can't be had
 * here: the consent screen that the user must pass before a token is given.
 */
package com.google.android.gms.auth;

import android.content.Intent;

public class UserRecoverableAuthException extends GoogleAuthException {
    private final Intent intent;

    public UserRecoverableAuthException(String message, Intent intent) {
        super(message);
        this.intent = intent;
    }

    public Intent getIntent() {
        return intent;
    }
}

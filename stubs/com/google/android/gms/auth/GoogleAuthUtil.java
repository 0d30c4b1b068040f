/*
 * Stand-in for Google Play services' sign-in (com.google.android.gms.auth), which can't be had
 * here: it vouches for the chosen account without asking Google, with a token that names the
 * account.
 */
package com.google.android.gms.auth;

import android.content.Context;

import java.io.IOException;

public final class GoogleAuthUtil {
    public static final String TOKEN_PREFIX = "google-account:";

    private GoogleAuthUtil() {
    }

    public static String getToken(Context context, String accountName, String scope)
            throws IOException, UserRecoverableAuthException, GoogleAuthException {
        if (accountName == null || accountName.isEmpty()) {
            throw new GoogleAuthException("No account chosen");
        }
        return TOKEN_PREFIX + accountName;
    }
}

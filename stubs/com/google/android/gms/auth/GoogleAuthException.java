/*
 * Stand-in for Google Play services' sign-in (com.google.android.gms.auth), which can't be had
 * here. See GoogleAuthUtil.
 */
package com.google.android.gms.auth;

public class GoogleAuthException extends Exception {
    public GoogleAuthException(String message) {
        super(message);
    }
}

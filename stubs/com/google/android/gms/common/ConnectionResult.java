/*
 * Stand-in for Google Play services' com.google.android.gms.common.ConnectionResult: why a
 * GoogleApiClient could not connect. The error codes are Play services' own values. The only
 * failure of the stand-in (an unusable Drive folder) has no resolution the user could start.
 */
package com.google.android.gms.common;

import android.app.Activity;
import android.content.IntentSender;

public final class ConnectionResult {
    public static final int SUCCESS = 0;
    public static final int INTERNAL_ERROR = 8;

    private final int errorCode;

    public ConnectionResult(int errorCode) {
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public boolean hasResolution() {
        return false;
    }

    /** There is no resolution to start (see hasResolution), so nothing is started. */
    public void startResolutionForResult(Activity activity, int requestCode) throws IntentSender.SendIntentException {
    }

    static String getErrorName(int errorCode) {
        switch (errorCode) {
            case SUCCESS:
                return "SUCCESS";
            case INTERNAL_ERROR:
                return "INTERNAL_ERROR";
            default:
                return "UNKNOWN_ERROR_CODE(" + errorCode + ")";
        }
    }

    @Override
    public String toString() {
        return "ConnectionResult{statusCode=" + getErrorName(errorCode) + "}";
    }
}

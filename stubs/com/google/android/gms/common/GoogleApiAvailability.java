/*
 * Stand-in for Google Play services' com.google.android.gms.common.GoogleApiAvailability: builds
 * the dialog that tells the user why Play services could not be used.
 */
package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;

public class GoogleApiAvailability {
    private static final GoogleApiAvailability INSTANCE = new GoogleApiAvailability();

    public static GoogleApiAvailability getInstance() {
        return INSTANCE;
    }

    /**
     * null for SUCCESS, as in Play services; otherwise an error dialog naming the error code.
     */
    public Dialog getErrorDialog(Activity activity, int errorCode, int requestCode) {
        if (errorCode == ConnectionResult.SUCCESS) {
            return null;
        }
        return new AlertDialog.Builder(activity)
                .setTitle("Google Play services")
                .setMessage("Google Play services error: " + ConnectionResult.getErrorName(errorCode))
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }
}

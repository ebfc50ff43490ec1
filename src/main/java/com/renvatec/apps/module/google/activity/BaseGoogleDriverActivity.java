/*
 * Base screen that owns one GoogleApiClient for Plus sign-in and Drive file access, connecting it
 * on every resume and releasing it on finish or destroy. Subclasses hook in through setContentView
 * for the layout, initGoogleDriverAccount for building the client, and onConnected for the work
 * itself. A connection failure that has a resolution launches the Play services flow and
 * reconnects on RESULT_OK; any other failure shows the error dialog and closes the screen. For its
 * lifetime the activity is also the process-wide default uncaught-exception handler: on a crash it
 * finishes itself, then hands the crash to the handler it replaced.
 */
package com.renvatec.apps.module.google.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.drive.Drive;
import com.google.android.gms.plus.Plus;
import com.renvatec.apps.framework.debug.Debug;
import com.renvatec.apps.note.R;

public abstract class BaseGoogleDriverActivity extends Activity implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener, Thread.UncaughtExceptionHandler {
    /**
     * Passed to startResolutionForResult; onActivityResult matches it to decide whether to
     * reconnect.
     */
    protected static final int REQUEST_CODE_RESOLUTION = 1;

    private static final String TAG = "BaseDriveActivity";

    protected GoogleApiClient mGoogleApiClient;
    /**
     * The handler that was the default before onCreate. It is restored in onDestroy and called
     * after finish when a crash occurs.
     */
    private Thread.UncaughtExceptionHandler defaultHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Saved before this activity takes over, so the crash chain continues to the previous
        // handler.
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
        // Runs inside the base onCreate, before the subclass onCreate bodies continue. Subclasses
        // that set a progress message after super.onCreate therefore already find the text view.
        setContentView();
    }

    protected void setContentView() {
        setContentView(R.layout.google_driver_actiivty);
        ((TextView) findViewById(R.id.gda_textview)).setText(R.string.msg_open_google_driver);
    }

    /**
     * msg is a string resource id. Posting to the UI thread lets Drive and download callbacks call
     * this method from any thread.
     */
    protected void setProgressBarMessage(final int msg) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ((TextView) findViewById(R.id.gda_textview)).setText(msg);
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
        // The client is null on the first resume, and initGoogleDriverAccount builds it once.
        // Later resumes reuse it, so connect is issued on every resume.
        initGoogleDriverAccount();

        mGoogleApiClient.connect();
    }

    protected void initGoogleDriverAccount() {
        if (mGoogleApiClient == null) {
            mGoogleApiClient = new GoogleApiClient.Builder(this)
                    .addApi(Plus.API)
                    .addScope(Plus.SCOPE_PLUS_LOGIN)
                    .addApi(Drive.API)
                    .addScope(Drive.SCOPE_FILE)
                    .addScope(Drive.SCOPE_APPFOLDER)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .build();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case REQUEST_CODE_RESOLUTION:
                // Google Play services resolved the issue, so retry the connection.
                if (resultCode == RESULT_OK) {
                    // Only RESULT_OK retries the connection; other result codes do nothing here.
                    mGoogleApiClient.connect();
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        if (mGoogleApiClient != null) {
            mGoogleApiClient.disconnect();
        }
        // Restores the previous handler only while this instance is still the default, so a
        // handler installed later elsewhere is not overwritten.
        if (Thread.getDefaultUncaughtExceptionHandler() == this) {
            Thread.setDefaultUncaughtExceptionHandler(defaultHandler);
        }
        super.onDestroy();
    }

    @Override
    public void finish() {
        // Nulling the client makes onDestroy skip a second disconnect. getGoogleApiClient then
        // returns null for any callback that arrives after finish.
        if (mGoogleApiClient != null) {
            mGoogleApiClient.disconnect();
            mGoogleApiClient = null;
        }
        super.finish();
    }

    @Override
    public void onConnected(Bundle connectionHint) {
        Debug.i(TAG, "GoogleApiClient connected");
    }

    @Override
    public void onConnectionSuspended(int cause) {
        Debug.i(TAG, "GoogleApiClient connection suspended");
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {
        Debug.i(TAG, "GoogleApiClient connection failed: " + result.toString());

        // Without a resolution, the localized Play services error dialog is shown with request
        // code 0, and dismissing it finishes the screen.
        if (!result.hasResolution()) {
            // show the localized error dialog.
            // The screen shows only progress, so it closes with the dialog.
            Dialog dialog = GoogleApiAvailability.getInstance().getErrorDialog(this, result.getErrorCode(), 0);
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface d) {
                    finish();
                }
            });
            dialog.show();
            return;
        }
        try {
            // Opens the resolution UI; its outcome comes back to onActivityResult under
            // REQUEST_CODE_RESOLUTION.
            result.startResolutionForResult(this, REQUEST_CODE_RESOLUTION);
        } catch (IntentSender.SendIntentException e) {
            Debug.e(TAG, "Exception while starting resolution activity" + e.toString());
            finish();
        }
    }

    protected void showToast(final int resId) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(BaseGoogleDriverActivity.this, resId, Toast.LENGTH_SHORT).show();
            }
        });
    }

    public GoogleApiClient getGoogleApiClient() {
        return mGoogleApiClient;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        // Finishes first so the client is disconnected before the previous handler runs, since
        // that handler may end the process.
        finish();
        if (defaultHandler != null) {
            defaultHandler.uncaughtException(thread, throwable);
        }
    }
}

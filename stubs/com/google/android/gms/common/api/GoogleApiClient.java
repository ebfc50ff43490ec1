/*
 * Stand-in for Google Play services' com.google.android.gms.common.api.GoogleApiClient (the Play
 * services app and client library are not available here). It serves the stand-in APIs of this
 * folder: connect() checks that the local Drive folder (see com.google.android.gms.drive.Drive)
 * can be used and then calls onConnected of the registered callbacks on the main Looper, or
 * onConnectionFailed with ConnectionResult.INTERNAL_ERROR when it cannot.
 */
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.drive.Drive;
import com.google.android.gms.drive.LocalDrive;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class GoogleApiClient {

    public interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    public static final class Builder {
        private final Context context;
        private final List<Api> apis = new ArrayList<Api>();
        private final List<ConnectionCallbacks> connectionCallbacks = new ArrayList<ConnectionCallbacks>();
        private final List<OnConnectionFailedListener> failedListeners = new ArrayList<OnConnectionFailedListener>();

        public Builder(Context context) {
            this.context = context;
        }

        public Builder addApi(Api api) {
            apis.add(api);
            return this;
        }

        /** The local Drive and account need no authorization, so the scope is not kept. */
        public Builder addScope(Scope scope) {
            return this;
        }

        public Builder addConnectionCallbacks(ConnectionCallbacks callbacks) {
            connectionCallbacks.add(callbacks);
            return this;
        }

        public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
            failedListeners.add(listener);
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient(this);
        }
    }

    private final Context context;
    private final List<Api> apis;
    private final List<ConnectionCallbacks> connectionCallbacks;
    private final List<OnConnectionFailedListener> failedListeners;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private volatile boolean connected;
    private volatile boolean connecting;

    private GoogleApiClient(Builder builder) {
        this.context = builder.context;
        this.apis = new ArrayList<Api>(builder.apis);
        this.connectionCallbacks = new ArrayList<ConnectionCallbacks>(builder.connectionCallbacks);
        this.failedListeners = new ArrayList<OnConnectionFailedListener>(builder.failedListeners);
    }

    public Context getContext() {
        return context;
    }

    public boolean isConnected() {
        return connected;
    }

    /**
     * Does nothing while connected or connecting; otherwise the outcome reaches the callbacks
     * through the main Looper.
     */
    public void connect() {
        if (connected || connecting) {
            return;
        }
        connecting = true;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!connecting) {
                    // disconnect() was called before the connection was made
                    return;
                }
                connecting = false;
                if (apis.contains(Drive.API) && !isUsableFolder(LocalDrive.getFolder(context))) {
                    ConnectionResult result = new ConnectionResult(ConnectionResult.INTERNAL_ERROR);
                    for (OnConnectionFailedListener listener : new ArrayList<OnConnectionFailedListener>(failedListeners)) {
                        listener.onConnectionFailed(result);
                    }
                    return;
                }
                connected = true;
                for (ConnectionCallbacks callbacks : new ArrayList<ConnectionCallbacks>(connectionCallbacks)) {
                    callbacks.onConnected(null);
                }
            }
        });
    }

    public void disconnect() {
        connecting = false;
        connected = false;
    }

    private static boolean isUsableFolder(File folder) {
        folder.mkdirs();
        return folder.isDirectory() && folder.canWrite();
    }
}

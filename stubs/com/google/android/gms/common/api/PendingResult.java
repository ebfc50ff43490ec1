/*
 * Stand-in for Google Play services' com.google.android.gms.common.api.PendingResult. The local
 * stand-in APIs do their work when the call is made, so the result is ready at once: await()
 * returns it (and, as in Play services, must not be called on the main thread), and
 * setResultCallback() delivers it to the callback through the main Looper.
 */
package com.google.android.gms.common.api;

import android.os.Handler;
import android.os.Looper;

public class PendingResult<R extends Result> {
    private final R result;

    public PendingResult(R result) {
        this.result = result;
    }

    public R await() {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw new IllegalStateException("await must not be called on the UI thread");
        }
        return result;
    }

    public void setResultCallback(final ResultCallback<? super R> callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onResult(result);
            }
        });
    }
}

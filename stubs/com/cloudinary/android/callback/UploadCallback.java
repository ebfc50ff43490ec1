/*
 * Stand-in for Cloudinary's com.cloudinary.android.callback.UploadCallback (the served
 * cloudinary-android-core needs androidx and a job scheduler, which this support-library app
 * does not have). Hears how an upload of MediaManager goes, on the main thread.
 */
package com.cloudinary.android.callback;

import java.util.Map;

public interface UploadCallback {
    void onStart(String requestId);

    void onProgress(String requestId, long bytes, long totalBytes);

    void onSuccess(String requestId, Map resultData);

    void onError(String requestId, ErrorInfo error);

    void onReschedule(String requestId, ErrorInfo error);
}

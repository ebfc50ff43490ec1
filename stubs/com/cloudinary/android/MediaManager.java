/*
 * Stand-in for Cloudinary's com.cloudinary.android.MediaManager (the served
 * cloudinary-android-core needs androidx and a job scheduler, which this support-library app
 * does not have). Uploads go to the app's stand-in server on this machine instead of Cloudinary:
 * see UploadRequest. init() keeps the configuration (cloud_name) that is sent with each upload.
 */
package com.cloudinary.android;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class MediaManager {
    private static MediaManager instance;

    private final Context context;
    private final Map<String, Object> config;

    private MediaManager(Context context, Map<String, Object> config) {
        this.context = context;
        this.config = config;
    }

    /**
     * @throws IllegalStateException when already initialized, as Cloudinary's does
     */
    @SuppressWarnings("unchecked")
    public static synchronized void init(Context context, Map config) {
        if (instance != null) {
            throw new IllegalStateException("MediaManager is already initialized");
        }
        Map<String, Object> copy = new HashMap<String, Object>();
        if (config != null) {
            copy.putAll(config);
        }
        instance = new MediaManager(context.getApplicationContext() != null ? context.getApplicationContext() : context, copy);
    }

    /**
     * @throws IllegalStateException when init was not called
     */
    public static synchronized MediaManager get() {
        if (instance == null) {
            throw new IllegalStateException("Must call init() before accessing Cloudinary.");
        }
        return instance;
    }

    public UploadRequest upload(String filePath) {
        return new UploadRequest(context, filePath, config.get("cloud_name"));
    }
}

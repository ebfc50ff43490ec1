/*
 * Stand-in for Cloudinary's com.cloudinary.android.callback.ErrorInfo: why an upload failed
 * (codes are Cloudinary's values).
 */
package com.cloudinary.android.callback;

/**
 * Cloudinary's class has getCode() and getDescription(); this stub offers neither.
 */
public class ErrorInfo {
    public static final int FILE_DOES_NOT_EXIST = 1;
    public static final int NETWORK_ERROR = 5;
    public static final int UNKNOWN_ERROR = 6;
    public static final int OPTIONS_FAILURE = 9;

    private final int code;
    private final String description;

    public ErrorInfo(int code, String description) {
        this.code = code;
        this.description = description;
    }

    @Override
    public String toString() {
        return "ErrorInfo{code=" + code + ", description='" + description + "'}";
    }
}

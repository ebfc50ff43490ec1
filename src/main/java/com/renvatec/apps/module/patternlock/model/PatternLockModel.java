package com.renvatec.apps.module.patternlock.model;

import android.app.Activity;
import android.view.ViewGroup;

import com.renvatec.apps.framework.data.model.BaseModel;

public class PatternLockModel extends BaseModel {
    /**
     * Request codes handled by PatternLockModule.
     */
    public static final int REQUEST_SET_PATTERN = 0;
    public static final int REQUEST_CHANGE_PATTERN = 1;
    public static final int REQUEST_CONFIRM_PATTERN = 2;
    public static final int STATUS_SUCCESS = 0;
    public static final int STATUS_FAIL = 1;

    private int requestCode;
    private int status;

    public PatternLockModel(Activity activity, ViewGroup containerLayout) {
        super(activity, containerLayout);
    }

    public int getRequestCode() {
        return requestCode;
    }

    public void setRequestCode(int requestCode) {
        this.requestCode = requestCode;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}

package com.renvatec.apps.module.patternlock.model;

import android.app.Activity;
import android.view.ViewGroup;

import com.renvatec.apps.framework.data.model.BaseModel;

public class PatternLockModel extends BaseModel {
    /**
     * Request code handled by PatternLockModule: 0 sets a new pattern, 1 changes the pattern, 2
     * confirms it (or sets one when none is stored).
     */
    private int requestCode;
    /**
     * The answer: 0 success, 1 failure.
     */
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

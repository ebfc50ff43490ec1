package com.renvatec.apps.module.setting.model;

import android.app.Activity;
import android.view.ViewGroup;

import com.renvatec.apps.framework.data.model.BaseModel;

public class SettingModel extends BaseModel {
    /**
     * Request codes handled by SettingModule: 0 shows the settings menu, 2 the start lock (only
     * when it is turned on), 3 the lock check. Code 1 opens SettingActivity, codes 4 to 7 open it
     * at the backup item of the same name.
     */
    public static final int REQUEST_SHOW_SETTING = 1;
    public static final int REQUEST_EXPORT_GOOGLE_DRIVER = 4;
    public static final int REQUEST_IMPORT_GOOGLE_DRIVER = 5;
    public static final int REQUEST_EXPORT_MEMORY = 6;
    public static final int REQUEST_IMPORT_MEMORY = 7;

    private int requestCode;
    /**
     * Result of the lock check, passed on from the pattern or password screen: 0 success, 1
     * failure.
     */
    private int status;

    public SettingModel(Activity activity, ViewGroup containerLayout) {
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

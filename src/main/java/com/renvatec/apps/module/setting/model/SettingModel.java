package com.renvatec.apps.module.setting.model;

import android.app.Activity;
import android.view.ViewGroup;

import com.renvatec.apps.framework.data.model.BaseModel;

public class SettingModel extends BaseModel {
    /**
     * Request codes handled by SettingModule. Codes 4 to 7 open SettingActivity at the backup item
     * of the same name.
     */
    public static final int REQUEST_SHOW_MENU = 0;
    public static final int REQUEST_SHOW_SETTING = 1;
    public static final int REQUEST_LOCK_APP = 2;
    public static final int REQUEST_CHECK_LOCK = 3;
    public static final int REQUEST_EXPORT_GOOGLE_DRIVER = 4;
    public static final int REQUEST_IMPORT_GOOGLE_DRIVER = 5;
    public static final int REQUEST_EXPORT_MEMORY = 6;
    public static final int REQUEST_IMPORT_MEMORY = 7;
    /**
     * Result of the lock check, passed on from the pattern or password screen.
     */
    public static final int STATUS_SUCCESS = 0;
    public static final int STATUS_FAIL = 1;

    private int requestCode;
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

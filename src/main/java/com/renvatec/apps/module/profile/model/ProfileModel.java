/*
 * Message object for the profile module. It carries a request code that names the action, an
 * optional user model, and a status for the result, on top of the activity and container held by
 * BaseModel.
 */
package com.renvatec.apps.module.profile.model;

import android.app.Activity;
import android.view.ViewGroup;

import com.renvatec.apps.framework.data.model.BaseModel;

public class ProfileModel extends BaseModel {
    /**
     * Values that setRequestCode is expected to receive. The receiver decides what each one does.
     */
    public static final int REQUEST_SHOW_PROFILE = 1;
    public static final int REQUEST_CLEAR_PROFILE = 2;
    public static final int REQUEST_UPDATE_PROFILE = 3;
    public static final int REQUEST_LOGIN = 4;
    public static final int REQUEST_NEW_PASSWORD = 5;
    public static final int REQUEST_CHANGE_PASSWORD = 6;
    public static final int REQUEST_REGISTER_RECEIVER = 7;
    public static final int REQUEST_RESET_PASSWORD = 8;
    /**
     * Values for setStatus. Because the int field defaults to 0, a model whose status is never set
     * reads as STATUS_SUCCESS.
     */
    public static final int STATUS_SUCCESS = 0;
    public static final int STATUS_FAIL = 1;

    private UserModel userModel;
    private int requestCode;
    private int status;

    public ProfileModel(Activity activity, ViewGroup containerLayout) {
        super(activity, containerLayout);
    }

    public int getRequestCode() {
        return requestCode;
    }

    public void setRequestCode(int requestCode) {
        this.requestCode = requestCode;
    }

    public UserModel getUserModel() {
        return userModel;
    }

    public void setUserModel(UserModel userModel) {
        this.userModel = userModel;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}

/*
 * Holds one request for Google work: a request code picked from the REQUEST_ constants, plus the
 * Drive identifier, local file path and folder-selection flag that go with it. A caller sets the
 * code and whichever fields that request needs before passing the model on, and reads them back
 * through the getters.
 */
package com.renvatec.apps.module.google.model;

import android.app.Activity;
import android.view.ViewGroup;

import com.google.android.gms.drive.DriveId;
import com.renvatec.apps.framework.data.model.BaseModel;

public class GoogleModel extends BaseModel{
    public static final int REQUEST_EXPORT_DATABASE_TO_GOOGLE_DRIVER = 0;
    public static final int REQUEST_IMPORT_DATABASE_FROM_GOOGLE_DRIVER = 1;
    public static final int REQUEST_LOGIN = 2;
    public static final int REQUEST_LOGOUT = 3;
    public static final int REQUEST_SYNC = 4;
    public static final int REQUEST_AUTO_SYNC = 5;
    public static final int REQUEST_GOOGLE_MAP = 6;
    public static final int REQUEST_AUTO_PICK_FOLDER = 7;
    public static final int REQUEST_FINISH_SYNC = 8;

    /**
     * Defaults to 0, which is the same value as REQUEST_EXPORT_DATABASE_TO_GOOGLE_DRIVER, so a
     * model whose code is never set reads as an export request.
     */
    private int requestCode = 0;
    /**
     * Has no access modifier, so code in this package can read or replace it without going through
     * the setter.
     */
    DriveId driveId;
    private String localFilePath;
    private boolean isSelectSyncFolderDriveId = false;

    public GoogleModel(Activity activity, ViewGroup containerLayout) {
        super(activity, containerLayout);
    }

    public int getRequestCode() {
        return requestCode;
    }

    public void setRequestCode(int requestCode) {
        this.requestCode = requestCode;
    }

    public DriveId getDriveId() {
        return driveId;
    }

    public void setDriveId(DriveId driveId) {
        this.driveId = driveId;
    }

    public String getLocalFilePath() {
        return localFilePath;
    }

    public void setLocalFilePath(String localFilePath) {
        this.localFilePath = localFilePath;
    }

    public boolean isSelectSyncFolderDriveId() {
        return isSelectSyncFolderDriveId;
    }

    public void setSelectSyncFolderDriveId(boolean selectSyncFolderDriveId) {
        isSelectSyncFolderDriveId = selectSyncFolderDriveId;
    }
}

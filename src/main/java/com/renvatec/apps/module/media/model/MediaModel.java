package com.renvatec.apps.module.media.model;

import android.app.Activity;
import android.view.ViewGroup;

import com.renvatec.apps.framework.data.model.BaseModel;

public class MediaModel extends BaseModel {
    /**
     * Request codes sent to MediaModule.
     */
    public static final int REQUEST_PICK_PHOTO = 0;
    public static final int REQUEST_TAKE_PHOTO = 2;
    public static final int REQUEST_PICK_FILE = 3;

    private int requestCode;
    /**
     * Path of the picked, taken or pasted file.
     */
    private String photoPath;
    /**
     * Whether a picked photo is copied into the app's folder. Defaults to true; the paint screen
     * turns it off.
     */
    private boolean isCoppyToAppFolder = true;

    public MediaModel(Activity activity, ViewGroup containerLayout) {
        super(activity, containerLayout);
    }

    public int getRequestCode() {
        return requestCode;
    }

    public void setRequestCode(int requestCode) {
        this.requestCode = requestCode;
    }

    public String getPhotoPath() {
        return photoPath;
    }

    public void setPhotoPath(String photoPath) {
        this.photoPath = photoPath;
    }

    public boolean isCoppyToAppFolder() {
        return isCoppyToAppFolder;
    }

    public void setCoppyToAppFolder(boolean isCoppyToAppFolder) {
        this.isCoppyToAppFolder = isCoppyToAppFolder;
    }
}

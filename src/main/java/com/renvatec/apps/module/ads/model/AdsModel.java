package com.renvatec.apps.module.ads.model;

import android.app.Activity;
import android.view.ViewGroup;

import com.renvatec.apps.framework.data.model.BaseModel;

public class AdsModel extends BaseModel {
    /**
     * Request codes sent to AdsModule: 1 places a banner in the container layout, 2 asks for the
     * ad of the screen given by screenId.
     */
    public static final int REQUEST_BANNER = 1;
    public static final int REQUEST_SCREEN = 2;

    private int requestCode;
    /**
     * Screen asking for an ad: 1 is the settings screen, 2 the category screen.
     */
    private int screenId;

    public AdsModel(Activity activity, ViewGroup containerLayout) {
        super(activity, containerLayout);
    }

    public int getRequestCode() {
        return requestCode;
    }

    public void setRequestCode(int requestCode) {
        this.requestCode = requestCode;
    }

    public int getScreenId() {
        return screenId;
    }

    public void setScreenId(int screenId) {
        this.screenId = screenId;
    }
}

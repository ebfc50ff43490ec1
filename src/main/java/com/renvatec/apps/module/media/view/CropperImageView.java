/*
 * Wraps a photo-cropping layout in a BaseGUI and hands out its CropImageView. The base constructor
 * gets the layout, and setComponent then looks up the cropper by id.
 */
package com.renvatec.apps.module.media.view;

import android.app.Activity;

import com.theartofdev.edmodo.cropper.CropImageView;
import com.renvatec.apps.framework.ui.views.BaseGUI;
import com.renvatec.apps.note.R;

/**
 * - View holding a CropImageView to crop a photo
 */

public class CropperImageView extends BaseGUI {

    /**
     * Stays null until setComponent has run, so getCropImageView returns null before that.
     */
    private CropImageView mCropImageView;

    public CropperImageView(Activity activity) {
        super(activity, R.layout.crop_image_view);
    }

    @Override
    protected void setComponent() {
        mCropImageView = (CropImageView) findViewById(R.id.crop_image_view);
    }

    public CropImageView getCropImageView() {
        return mCropImageView;
    }
}

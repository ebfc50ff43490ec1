/*
 * Stand-in for the image cropper library's com.theartofdev.edmodo.cropper.CropImageView (the
 * library is not served here): a plain ImageView, so layouts that hold one inflate and show the
 * image. No cropping member is called by the app.
 */
package com.theartofdev.edmodo.cropper;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class CropImageView extends ImageView {

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

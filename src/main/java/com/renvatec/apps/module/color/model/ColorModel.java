package com.renvatec.apps.module.color.model;

import android.app.Activity;
import android.view.ViewGroup;

import com.renvatec.apps.framework.data.model.BaseModel;

/**
 * Description : ColorModel class <BR>
 *
 */
public class ColorModel extends BaseModel {

    /**
     * Request to show the color table
     */
    public static final int REQUEST_SHOW = 0;
    /**
     * Request to destroy the color table and finish the module
     */
    public static final int REQUEST_HIDE = 1;
    /**
     * Request to make the color table invisible
     */
    public static final int REQUEST_GONE = 2;

    /**
     * Defaults to REQUEST_SHOW, so a model built with only a color set still carries a valid
     * request code.
     */
    private int requestCode = REQUEST_SHOW;
    /**
     * ARGB color int; the table view compares it with palette entries by exact value, alpha
     * included.
     */
    private int color = 0;

    /**
     * Constructor
     */
    public ColorModel(Activity activity, ViewGroup containerLayout) {
        super(activity, containerLayout);
    }

    /**
     * @return the requestCode
     */
    public int getRequestCode() {
        return requestCode;
    }

    /**
     * @param requestCode
     *            : requestCode
     */
    public void setRequestCode(int requestCode) {
        this.requestCode = requestCode;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }
}

package com.renvatec.apps.module.setting.data;

import android.app.Activity;

/**
 * One row of a menu list: an id the click handler acts on, a title string id and an icon drawable
 * id.
 */
public class MenuData {
    private int id;
    private int strId;
    private int resId;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getStrId() {
        return strId;
    }

    public void setStrId(int strId) {
        this.strId = strId;
    }

    /**
     * Icon drawable id, 0 for none.
     */
    public int getResId(Activity activity) {
        return resId;
    }

    public void setResId(int resId) {
        this.resId = resId;
    }
}

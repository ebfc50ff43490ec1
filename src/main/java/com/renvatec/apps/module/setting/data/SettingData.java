/*
 * Holds the state of one settings row as plain fields with getters and setters; nothing is
 * computed or checked, so a caller sets every value the row should show.
 */
package com.renvatec.apps.module.setting.data;

import android.app.Activity;

/**
 * One row of the settings list. A description text, when not empty, is shown instead of the
 * description string id.
 */
public class SettingData {
    /**
     * Matched against the ids the settings screen defines; AppTestSupport.settingRow and
     * tapSetting find a row by it.
     */
    private int id;
    private int titleId;
    private int descriptionId;
    private String description;
    /**
     * Whether the row shows a switch at all; isOnSwitch holds that switch's position and does not
     * decide whether one is shown.
     */
    private boolean isShownSwitch;
    private boolean isOnSwitch;
    private int resId;
    /**
     * Both flags start true, so a row built without calling setEnable or setEnableColorFilter is
     * enabled and keeps its colour filter.
     */
    private boolean isEnable = true;
    private boolean isEnableColorFilter = true;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getTitleId() {
        return titleId;
    }

    public void setTitleId(int titleId) {
        this.titleId = titleId;
    }

    public int getDescriptionId() {
        return descriptionId;
    }

    public void setDescriptionId(int descriptionId) {
        this.descriptionId = descriptionId;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public boolean isShownSwitch() {
        return isShownSwitch;
    }

    public void setShownSwitch(boolean isShownSwitch) {
        this.isShownSwitch = isShownSwitch;
    }

    public boolean isOnSwitch() {
        return isOnSwitch;
    }

    public void setOnSwitch(boolean isOnSwitch) {
        this.isOnSwitch = isOnSwitch;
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

    public boolean isEnable() {
        return isEnable;
    }

    public void setEnable(boolean isEnable) {
        this.isEnable = isEnable;
    }

    public boolean isEnableColorFilter() {
        return isEnableColorFilter;
    }

    public void setEnableColorFilter(boolean isEnableColorFilter) {
        this.isEnableColorFilter = isEnableColorFilter;
    }
}

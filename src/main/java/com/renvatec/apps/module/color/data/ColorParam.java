package com.renvatec.apps.module.color.data;

/**
 * One swatch of the color table: an ARGB color and whether it is the selected one.
 */
public class ColorParam {
    private int color;
    private boolean isChecked;

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public boolean isChecked() {
        return isChecked;
    }

    public void setChecked(boolean isChecked) {
        this.isChecked = isChecked;
    }
}

/*
 * Single-method callback, onChangeTheme, with no arguments and no result.
 */
package com.renvatec.apps.module.note.listener;

public interface OnChangeTheme {
    public void onChangeTheme();
}

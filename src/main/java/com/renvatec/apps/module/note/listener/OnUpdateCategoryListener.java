/*
 * Single-method callback, onUpdateCategoryListener, with no arguments and no result.
 */
package com.renvatec.apps.module.note.listener;

public interface OnUpdateCategoryListener {
    public void onUpdateCategoryListener();
}

/*
 * Single-method callback, onShowKeyboardListener, with no arguments and no result.
 */
package com.renvatec.apps.module.note.listener;

public interface OnKeyboardListener {
    void onShowKeyboardListener();
}

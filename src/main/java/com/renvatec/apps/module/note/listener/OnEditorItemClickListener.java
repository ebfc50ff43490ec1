/*
 * Single-method callback that hands the implementer one int code named what.
 */
package com.renvatec.apps.module.note.listener;

public interface OnEditorItemClickListener {
    void onEditorItemClickListener(int what);
}

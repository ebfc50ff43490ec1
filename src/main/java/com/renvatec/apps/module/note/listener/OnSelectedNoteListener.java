/*
 * Single-method callback that reports one int note count, numOfNote.
 */
package com.renvatec.apps.module.note.listener;

public interface OnSelectedNoteListener {
    void onNotifyNoteNumber(int numOfNote);
}

/*
 * Callbacks for a note-order update and for a MotionEvent on a NoteElement's checkbox.
 */
package com.renvatec.apps.module.note.listener;

import android.view.MotionEvent;

import com.renvatec.apps.module.note.data.NoteElement;

public interface OnUpdateOrderNoteElement {
    void onUpdateOrderNoteElement();

    void onTouchEventCheckbox(NoteElement noteElement, MotionEvent event);
}

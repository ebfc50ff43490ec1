/*
 * Delete and add request callbacks, one taking a NoteElement and one a title with category id; the
 * nested interface holds argument-free counterparts.
 */
package com.renvatec.apps.module.note.listener;

import com.renvatec.apps.module.note.data.NoteElement;

public interface OnNoteRequestListener {

    void onDeleteNoteListener(NoteElement noteElement);

    void onAddNoteListener(String title, int category_id);

    interface OnActionNoteRequestListener {

        void onActionDeleteNoteListener();

        void onActionAddNoteListener();
    }
}

package com.renvatec.apps.module.note.model;

import com.renvatec.apps.framework.data.model.BaseModel;

/**
 * Number of notes in the list now shown, cast by the note module to its listeners.
 */
public class NoteCount extends BaseModel {
    private int count;

    public NoteCount() {
        super(null, null);
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }
}

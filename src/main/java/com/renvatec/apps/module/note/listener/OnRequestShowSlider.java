/*
 * Callback taking a NoteElement, plus a nested argument-free variant, for requests to show a
 * slider.
 */
package com.renvatec.apps.module.note.listener;

import com.renvatec.apps.module.note.data.NoteElement;

public interface OnRequestShowSlider {

    public void onRequestShowSlider(NoteElement noteElement);

    public interface OnActionRequestShowSlider {

        public void onActionRequestShowSlider();
    }

}

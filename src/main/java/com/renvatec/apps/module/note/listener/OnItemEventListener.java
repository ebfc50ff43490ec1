/*
 * Joins the AdapterView item click and item long-click listeners into one type to implement.
 */
package com.renvatec.apps.module.note.listener;

import android.widget.AdapterView;

public interface OnItemEventListener extends AdapterView.OnItemClickListener,
        AdapterView.OnItemLongClickListener {
}

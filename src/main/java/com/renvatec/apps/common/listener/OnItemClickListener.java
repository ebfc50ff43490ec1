/*
 * Callback that receives an integer row index chosen in a list dialog.
 */
package com.renvatec.apps.common.listener;

public interface OnItemClickListener {
    void onItemClick(int position);
}

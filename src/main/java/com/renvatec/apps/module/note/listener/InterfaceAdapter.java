/*
 * Contract for a list adapter over TableNote rows: replace or read the list, fetch a row by
 * position, count and reset long-pressed items, select all and refresh.
 */
package com.renvatec.apps.module.note.listener;

import com.renvatec.apps.module.note.database.TableNote;

import java.util.List;

public interface InterfaceAdapter {
    void setDataList(List<TableNote> dataList);

    List<TableNote> getDataList();

    int longPressedItemNum();

    void resetAllLongPressedItem();

    void notifyCommonDataSetChanged();

    TableNote getTableNote(int position);

    void requestSelectAll();
}

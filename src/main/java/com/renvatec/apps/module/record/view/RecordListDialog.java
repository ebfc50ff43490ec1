/*
 * Shows the record names in a themed alert dialog list, where a tap selects one file and a long
 * press marks rows for deletion. The index of currentRecordName is passed to the adapter as the
 * current row. A static long-press flag stops the tap that follows a long press from also
 * selecting a row. A selection goes to the listener tagged with the NoteModule class name. A
 * delete result goes tagged with the RecordModule class name, as the remaining names joined by
 * RecordView.SEPARATE_FILE.
 */
package com.renvatec.apps.module.record.view;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Color;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.renvatec.apps.framework.listener.OnReceiverListener;
import com.renvatec.apps.framework.theme.ThemeUtil;
import com.renvatec.apps.module.note.NoteModule;
import com.renvatec.apps.module.record.RecordModule;
import com.renvatec.apps.module.record.adapter.RecordAdapter;
import com.renvatec.apps.module.record.model.RecordModel;
import com.renvatec.apps.note.R;

import java.util.List;

public class RecordListDialog {
	/**
	 * Static, so every dialog shares it; show resets it first so a flag left by an earlier dialog
	 * cannot swallow the first tap of this one.
	 */
	private static boolean isLongPress = false;

	public static void show(final Activity activity, final OnReceiverListener listener, final List<String> dataList, final String currentRecordName) {
		isLongPress = false;
		LayoutInflater li = LayoutInflater.from(activity);
		View promptsView = li.inflate(R.layout.list_view_dialog, null);
		final ListView recordsListView = (ListView) promptsView.findViewById(R.id.lvd_listview);
		TextView dialogTitle = (TextView) promptsView.findViewById(R.id.dialog_title);
		dialogTitle.setText(R.string.title_record);

		int theme = ThemeUtil.getCurrentTheme(activity);
		// Only the dark theme changes the title colour; other themes keep the colour from the
		// layout.
		if (theme == ThemeUtil.THEME_DARK) {
			dialogTitle.setTextColor(Color.WHITE);
		}

		final RecordAdapter recordAdapter = new RecordAdapter(activity);
		recordsListView.setAdapter(recordAdapter);

		// Stays -1 when the name is null, empty or not in the list; for [a.3gp, b.3gp] and name
		// b.3gp the loop stops at 1 and that row is marked current.
		int index = -1;
		if (currentRecordName != null && !currentRecordName.isEmpty()) {
			for (int i = 0; i < dataList.size(); i++) {
				if (dataList.get(i).equals(currentRecordName)) {
					index = i;
					break;
				}
			}
		}
		recordAdapter.setDataList(dataList);
		recordAdapter.setCurentPosition(index);
		recordAdapter.notifyDataSetChanged();

		// Builder
		AlertDialog.Builder alertDialogBuilder = ThemeUtil.getAlertDialog(activity);

		// Set view
		alertDialogBuilder.setView(promptsView);

		// Click
		alertDialogBuilder.setPositiveButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
			}
		});

		alertDialogBuilder.setNegativeButton(R.string.dialog_delete, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				// The adapter gives the names left after the marked rows are removed; with [a, c]
				// left the loop builds "a;c", with the separator only between items, and an empty
				// list gives "".
				List<String> list = recordAdapter.getDataListAfterDelete();
				String records = "";
				for (int i = 0; i < list.size(); i++) {
					if (!records.isEmpty()) {
						records += RecordView.SEPARATE_FILE;
					}
					records += list.get(i);
				}
				RecordModel recordModel = new RecordModel(null, null);
				recordModel.setRecords(records);

				// Toast
				Toast.makeText(activity, R.string.menu_note_delete, Toast.LENGTH_SHORT).show();

				dialog.dismiss();
				// The dialog is dismissed before the listener runs, and the result carries only
				// the joined records string.
				listener.onReceiver(RecordModule.class.getName(), recordModel);
			}
		});

		// Create
		final AlertDialog alertDialog = alertDialogBuilder.create();

		recordsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long arg) {
				// A long press sets the flag and this click only clears it, so the row is toggled
				// without being opened.
				if (isLongPress) {
					isLongPress = false;
				} else {
					RecordModel recordModel = new RecordModel(null, null);
					recordModel.setSelectedFile(dataList.get(position));
					listener.onReceiver(NoteModule.class.getName(), recordModel);
					alertDialog.dismiss();
				}
			}
		});

		recordsListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long l) {
				isLongPress = true;
				recordAdapter.switchElement(i);
				recordAdapter.notifyDataSetChanged();
				// The toggle redraws the row at once; a click that follows the long press is
				// absorbed by the flag.
				return false;
			}
		});

		// Show
		try {
			alertDialog.show();
		} catch (Exception e) {
			// Do nothing
		}
	}
}

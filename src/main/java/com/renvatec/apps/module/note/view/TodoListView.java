/*
 * Shows reminder notes grouped under four header rows (overdue, today, tomorrow and others) that
 * loadReminders rebuilds from Utility queries. Header rows are made-up TableNote objects whose
 * note ids are the ID_ constants, and both click handlers skip them by id. A tap on a real note
 * runs updateReminder and then opens the note for editing through NoteModule. A long press only
 * runs updateReminder and refreshes the list. updateReminder acts only on notes whose reminder
 * time has passed, then saves the note and reloads the list.
 */
package com.renvatec.apps.module.note.view;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.renvatec.apps.framework.data.model.BaseModel;
import com.renvatec.apps.framework.listener.OnReceiverListener;
import com.renvatec.apps.framework.module.ModMgr;
import com.renvatec.apps.framework.ui.views.BaseGUI;
import com.renvatec.apps.framework.utility.CheckValidate;
import com.renvatec.apps.module.note.NoteModule;
import com.renvatec.apps.module.note.adapter.TodoAdapter;
import com.renvatec.apps.module.note.database.TableNote;
import com.renvatec.apps.module.note.define.Utility;
import com.renvatec.apps.module.note.model.NoteModel;
import com.renvatec.apps.note.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class TodoListView extends BaseGUI implements OnReceiverListener
{
/**
 * These ids mark the header rows; the click handlers compare each row's note id against them.
 */
public static final int ID_OVERDUE   = -100;
public static final int ID_TODAY     = -101;
public static final int ID_TOMORROW  = -102;
public static final int ID_COMINGSOON= -103;

private TodoAdapter mAdapter;
private ListView    mListView;
/**
 * loadReminders replaces this field with a new list and passes that same list to the adapter,
 * which keeps the position-based lookups in the click handlers in step with what is shown.
 */
List<TableNote>     datalist;
private boolean     isLongPressed = false;

public TodoListView(Activity activity)
{
	super(activity, R.layout.todo_list_view);
	initView();
}

private void initView()
{
	mListView = (ListView) findViewById(R.id.tlv_listview);
	datalist = new ArrayList<>();
	
	mAdapter = new TodoAdapter(mActivity, datalist);
	mListView.setAdapter(mAdapter);
	mListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
	{
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id)
		{
			TableNote tn = datalist.get(position);
			switch (tn.getNote_id())
			{
			case ID_OVERDUE:
			case ID_TODAY:
			case ID_TOMORROW:
			case ID_COMINGSOON:
				break;
			default:
				// The long-press handler returns false, so a click follows on release; the flag
				// swallows it so one long press does not also open the note.
				if (isLongPressed)
					isLongPressed = false;
				else
				{
					updateReminder(mActivity, tn);
					showNote(tn);
				}
				break;
			}
		}
	});

	mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener()
	{
		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id)
		{
			TableNote tn = datalist.get(position);
			tn = datalist.get(position);
			switch (tn.getNote_id())
			{
			case ID_OVERDUE:
			case ID_TODAY:
			case ID_TOMORROW:
			case ID_COMINGSOON:
				break;
			default:
				isLongPressed = true;
				updateReminder(mActivity, tn);
				mAdapter.notifyDataSetChanged();
				break;
			}
			
			return false;
		}
	});
}

public void updateReminder(Context activity, TableNote tn)
{
	// A reminder still in the future is left alone: nothing is toggled, saved or reloaded.
	if (tn.getReminder_date() <= System.currentTimeMillis())
	{
		tn.setChecked(tn.getChecked() == TableNote.CHECKED ? TableNote.NONE_CHECKED : TableNote.CHECKED);
		if (CheckValidate.isNotEmpty(tn.getDay_list()))
		{
			// day_list holds comma-separated weekday numbers; any part that is not a plain
			// integer, spaces included, makes parseInt throw.
			String[] strings = tn.getDay_list().split(",");
			int[] integers = new int[strings.length];
			for (int i = 0; i < strings.length; i++)
			{
				integers[i] = Integer.parseInt(strings[i]);
			}

			// Date.getDay gives the weekday in the local time zone, from 0 for Sunday to 6 for
			// Saturday.
			int reminderWeekday = new Date(tn.getReminder_date()).getDay();
			int nextDay = -1;
			// This takes the first listed day after the reminder's weekday in list order, so it is
			// the nearest later day only when the list is ascending.
			for (int i = 0; i < integers.length; i++)
			{
				if (integers[i] > reminderWeekday)
				{
					nextDay = integers[i];
					break;
				}
			}

			// When no later day is listed, a weekly repeat wraps around to the first listed day; a
			// non-weekly note keeps nextDay at -1 and is not moved.
			if (nextDay == -1 && tn.getIs_repeats_weekly() == TableNote.REPEAT_WEEKLY)
			{
				nextDay = integers[0];
			}

			// A reminder on Tuesday (2) with days "1,4" moves 2 days ahead to Thursday. On Friday
			// (5) with weekly repeat it wraps to Monday, 7 - 5 + 1 = 3 days ahead. The moved note
			// is unchecked again.
			if (nextDay >= 0)
			{
				tn.setChecked(TableNote.NONE_CHECKED);
				int daysInMillis = 0;
				if (nextDay > reminderWeekday)
				{
					daysInMillis = nextDay - reminderWeekday;
				}
				else
				{
					daysInMillis = 7 - reminderWeekday + nextDay;
				}
				// The shift is at most 7 days, which is 604,800,000 ms and fits in an int. It
				// counts whole 24-hour periods, not calendar days.
				daysInMillis *= 24 * 60 * 60 * 1000;
				long newReminderDate = tn.getReminder_date() + daysInMillis;
				tn.setReminder_date(newReminderDate);
			}
		}
		// The note is saved whether or not it has a day list, and the whole list is then rebuilt.
		tn.save();
		loadReminders();
	}
}

private void showNote(TableNote tn)
{
	NoteModel noteModel = new NoteModel(mActivity, null);
	noteModel.setCategoryId(tn.getCategory_id());
	noteModel.setNoteId(tn.getNote_id());
	noteModel.setRequestCode(NoteModel.REQUEST_MODIFIED_NOTE);
	ModMgr.getInstance().startModule(null, NoteModule.class, noteModel);
}

public void loadReminders()
{
	datalist.clear();
	List<TableNote> overdueList = Utility.getOverdueNoteList();

	TableNote tn = new TableNote();
	tn.setNote_id(ID_OVERDUE);
	tn.setTitle(mActivity.getResources().getString(R.string.todo_overdue));
	// The header goes in at index 0 of the list returned by Utility, so that list must accept
	// insertion.
	overdueList.add(0, tn);
	datalist = join(datalist, overdueList);

	List<TableNote> todayList = Utility.getTodayNoteList();

	tn = new TableNote();
	tn.setNote_id(ID_TODAY);
	tn.setTitle(mActivity.getResources().getString(R.string.todo_today));
	todayList.add(0, tn);
	datalist = join(datalist, todayList);

	List<TableNote> tomorrowList = Utility.getTomorrowNoteList();
	tn = new TableNote();
	tn.setNote_id(ID_TOMORROW);
	tn.setTitle(mActivity.getResources().getString(R.string.todo_tomorrow));
	tomorrowList.add(0, tn);
	datalist = join(datalist, tomorrowList);

	List<TableNote> comingList = Utility.getOtherNoteList();
	tn = new TableNote();
	tn.setNote_id(ID_COMINGSOON);
	tn.setTitle(mActivity.getResources().getString(R.string.todo_other));
	comingList.add(0, tn);
	datalist = join(datalist, comingList);

	mAdapter.setDataList(datalist);
	mAdapter.notifyDataSetChanged();
}

/**
 * Copies both lists into a new list, arr1 first, leaving both inputs unchanged.
 */
private List<TableNote> join(List<TableNote> arr1, List<TableNote> arr2)
{
	List<TableNote> datalist = new ArrayList<>();
	for (int i = 0; i < arr1.size(); i++)
		datalist.add(arr1.get(i));
	for (int i = 0; i < arr2.size(); i++)
		datalist.add(arr2.get(i));
	return datalist;
}

@Override
public void onReceiver(String aSender, BaseModel aBaseModel)
{
}
}

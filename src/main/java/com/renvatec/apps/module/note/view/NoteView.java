/*
 * Shows the notes of one category either as a two-column staggered grid or as a plain list, picked
 * once at construction from a cached setting. All later calls go through the shared
 * interfaceAdapter field, so they work on whichever adapter is active. loadNotes fixes the
 * category, fills the adapter and hands the note count to NoteModule. Long presses mark notes, and
 * while any note is marked, taps toggle marks instead of opening notes. deleteSelectedNotes and
 * mergeNotes act on the marked notes, save them and ask NoteModule to reload.
 */
package com.renvatec.apps.module.note.view;

import android.app.Activity;
import android.graphics.Point;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.Display;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.renvatec.apps.framework.data.model.BaseModel;
import com.renvatec.apps.framework.listener.OnReceiverListener;
import com.renvatec.apps.framework.module.ModMgr;
import com.renvatec.apps.framework.ui.views.BaseGUI;
import com.renvatec.apps.framework.utility.CacheData;
import com.renvatec.apps.module.note.NoteModule;
import com.renvatec.apps.module.note.adapter.NoteAdapter;
import com.renvatec.apps.module.note.adapter.SolventRecyclerViewAdapter;
import com.renvatec.apps.module.note.database.TableCategory;
import com.renvatec.apps.module.note.database.TableNote;
import com.renvatec.apps.module.note.listener.InterfaceAdapter;
import com.renvatec.apps.module.note.listener.OnItemEventListener;
import com.renvatec.apps.module.note.listener.OnSelectedNoteListener;
import com.renvatec.apps.module.note.model.NoteCount;
import com.renvatec.apps.module.note.model.NoteModel;
import com.renvatec.apps.note.R;

import java.text.SimpleDateFormat;
import java.util.List;

public class NoteView extends BaseGUI implements OnItemEventListener, OnReceiverListener
{
public NoteView(Activity activity)
{
	super(activity, R.layout.note_view);

	// Only the exact cached value "vgv" selects the grid; any other value, or none, falls through
	// to the list.
	String strView = CacheData.getValuesByKey(mActivity, "KEY_VIEW");
	if ("vgv".equals(strView))
	{
		//=====grid view
		recyclerView.setVisibility(View.VISIBLE);
		mNoteListView.setVisibility(View.GONE);
		recyclerView.setHasFixedSize(true);

		// This is only the starting column count; onConfigurationChanged recomputes it from the
		// screen width.
		int columns = 2;
		staggeredGridLayoutManager = new StaggeredGridLayoutManager(columns, StaggeredGridLayoutManager.VERTICAL);
		recyclerView.setLayoutManager(staggeredGridLayoutManager);

		// The grid adapter gets this view as its item event listener, while the list path
		// registers the ListView click listeners below instead.
		SolventRecyclerViewAdapter rcAdapter = new SolventRecyclerViewAdapter(mActivity, null, this);
		interfaceAdapter = rcAdapter;
		recyclerView.setAdapter(rcAdapter);
	}
	else
	{
		//=====list view
		recyclerView.setVisibility(View.GONE);
		mNoteListView.setVisibility(View.VISIBLE);
		NoteAdapter noteAdapter = new NoteAdapter(mActivity);
		mNoteListView.setAdapter(noteAdapter);
		interfaceAdapter = noteAdapter;

		mNoteListView.setOnItemClickListener(this);
		mNoteListView.setOnItemLongClickListener(this);
	}
}

public void onConfigurationChanged()
{
	// Runs only in grid mode, and only on API levels that provide Display.getSize.
	if (recyclerView.getVisibility() == View.VISIBLE && Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2)
	{
		Display display = mActivity.getWindowManager().getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		int new_width = size.x;
		float cardview_width = getActivity().getResources().getDimension(R.dimen.note_item_width);
		// The span count is the number of whole card widths that fit, e.g. a 1080 px screen with
		// 300 px cards gives floor(3.6) = 3 columns.
		int new_span_count = (int) Math.floor(new_width / cardview_width);
		staggeredGridLayoutManager.setSpanCount(new_span_count);
		staggeredGridLayoutManager.requestLayout();
	}
}

public boolean isShowGridView()
{
	return recyclerView.getVisibility() == View.VISIBLE;
}

/**
 * These initializers run right after the BaseGUI super call and before the constructor body, which
 * already uses both views.
 */
private ListView    mNoteListView = (ListView) findViewById(R.id.noteListView);
private RecyclerView recyclerView = (RecyclerView) findViewById(R.id.nv_recycler_view);
/**
 * Stays -1 until loadNotes is first called; reloadNotes reuses whatever value it holds.
 */
private int categoryId = -1;
private InterfaceAdapter interfaceAdapter;
private       TableCategory       tableCategory;
/**
 * Set through setInvokedByWidget; it changes what a tap on an unmarked note does in onItemClick.
 */
private       boolean             isInvokedByWidget     = false;
private       boolean             isLongPressed         = false;
private StaggeredGridLayoutManager staggeredGridLayoutManager;

/**
 * Needs tableCategory, so it must only run after loadNotes has set it; the count sent out is the
 * size of the filtered list.
 */
private void initializeNotes(String searchText)
{
	List<TableNote> listData = tableCategory.getNoteList(searchText);
	interfaceAdapter.setDataList(listData);
	interfaceAdapter.notifyCommonDataSetChanged();
	
	NoteModule noteModule = (NoteModule) ModMgr.getInstance().getModule(NoteModule.class);
	NoteCount noteCount = new NoteCount();
	noteCount.setCount(listData.size());
	noteModule.uniqueCast(noteCount);
}

public void loadNotes(int category_id, String searchString)
{
	categoryId = category_id;
	// A new TableCategory is built on each load, and only its id is set before it is queried.
	tableCategory = new TableCategory();
	tableCategory.setCategory_id(categoryId);
	initializeNotes(searchString);
}

public void resetAllLongPressedItem()
{
	interfaceAdapter.resetAllLongPressedItem();
}

public void requestSelectAll()
{
	interfaceAdapter.requestSelectAll();
	// The cast throws when the activity does not implement OnSelectedNoteListener; the empty catch
	// then just skips the report.
	try
	{
		OnSelectedNoteListener onSelectedNoteListener = (OnSelectedNoteListener) mActivity;
		if (onSelectedNoteListener != null)
		{
			onSelectedNoteListener.onNotifyNoteNumber(interfaceAdapter.longPressedItemNum());
		}
	}
	catch (Exception e)
	{
	}
}

public void reloadNotes()
{
	loadNotes(categoryId, "");
}

@Override
public void onItemClick(AdapterView<?> parent, View view, int position, long id)
{
	// A click that follows a long press only clears the long-press flag.
	if (isLongPressed)
	{
		isLongPressed = false;
	}
	else if (interfaceAdapter.longPressedItemNum() > 0)
	{
		// While any note is marked, a tap toggles that note's mark instead of opening it.
		interfaceAdapter.getTableNote(position).setLongPressed(!interfaceAdapter.getTableNote(position).isLongPressed());
		interfaceAdapter.notifyCommonDataSetChanged();
		// Only the drop to zero marks is reported here; the rise to one mark is reported by
		// onItemLongClick.
		if (interfaceAdapter.longPressedItemNum() == 0)
		{
			try
			{
				OnSelectedNoteListener onSelectedNoteListener = (OnSelectedNoteListener) mActivity;
				if (onSelectedNoteListener != null)
					onSelectedNoteListener.onNotifyNoteNumber(0);
			}
			catch (Exception e)
			{
			}
		}
	}
	else
	{
		TableNote selected = interfaceAdapter.getTableNote(position);
		// Tapping an empty note does nothing.
		if (!selected.isEmpty())
		{
			NoteModel noteModel = new NoteModel(mActivity, null);
			noteModel.setCategoryId(selected.getCategory_id());
			noteModel.setNoteId(selected.getNote_id());

			// In widget mode the note is handed to NoteModule through uniqueCast instead of being
			// opened for editing.
			if (isInvokedByWidget)
			{
				// A locked note cannot be selected for the widget.
				if (selected.getLocked() == TableNote.STATUS_LOCK)
				{
					Toast.makeText(mActivity, R.string.note_error_select_locked_note, Toast.LENGTH_SHORT).show();
				}
				else
				{
					NoteModule noteModule = (NoteModule) ModMgr.getInstance().getModule(NoteModule.class);
					noteModule.uniqueCast(noteModel);
				}
			}
			else
			{
				noteModel.setRequestCode(NoteModel.REQUEST_MODIFIED_NOTE);
				ModMgr.getInstance().startModule(null, NoteModule.class, noteModel);
			}
		}
	}
}

/**
 * Deletion works in two stages. A marked note that is not yet deleted goes to the trash, and a
 * note with any other deleted value becomes DELETED_PERMANENT. A reload is requested even when no
 * note is marked.
 */
public void deleteSelectedNotes()
{
	List<TableNote> listData = interfaceAdapter.getDataList();
	for (int i = 0; i < listData.size(); i++)
	{
		TableNote tn = listData.get(i);
		if (tn.isLongPressed())
		{
			tn.setDeleted(tn.getDeleted() == TableNote.DELETED_NONE ? TableNote.DELETED_TRASH : TableNote.DELETED_PERMANENT);
			tn.setUpdated_date(System.currentTimeMillis());
			tn.save();
		}
	}

	NoteModel noteModel = new NoteModel(mActivity, null);
	noteModel.setRequestCode(NoteModel.REQUEST_RELOAD_MODULE);
	ModMgr.getInstance().startModule(null, NoteModule.class, noteModel);
}

/**
 * The first marked note, in list order, is cloned into a new target, and each later marked note is
 * merged into it. For example, with A, B and C listed and A and C marked, the target is a clone of
 * A merged with C.
 */
public void mergeNotes(boolean deleteSrc)
{
	long currentTimeMillis = System.currentTimeMillis();
	TableNote targetTableNote = null;

	List<TableNote> listData = interfaceAdapter.getDataList();
	for (int i = 0; i < listData.size(); i++)
	{
		TableNote tn = listData.get(i);
		if (tn.isLongPressed())
		{
			if (targetTableNote == null)
			{
				// Create a target for the merged note.
				targetTableNote = new TableNote();
				targetTableNote.setCategory_id(tn.getCategory_id());
				targetTableNote.clone(tn);
				targetTableNote.setCreated_date(currentTimeMillis);
			}
			else
			{
				// Merge notes.
				targetTableNote.merge(tn);
			}

			// Every source, the first one included, is moved to the trash, whatever its current
			// deleted state.
			if (deleteSrc)
			{
				//=====delete src tables
				tn.setDeleted(TableNote.DELETED_TRASH);
				tn.setUpdated_date(currentTimeMillis);
				tn.save();
			}
		}
	}

	// With no marked notes nothing is saved, but the reload below is still requested.
	if (targetTableNote != null)
	{
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm");
		String currentDateTime = sdf.format(System.currentTimeMillis());
		// The merged note is titled with the current time, e.g. "2024/01/31 14:05" for that
		// minute.
		targetTableNote.setTitle(currentDateTime);
		targetTableNote.setUpdated_date(currentTimeMillis);
		targetTableNote.save();
	}

	NoteModel noteModel = new NoteModel(mActivity, null);
	noteModel.setRequestCode(NoteModel.REQUEST_RELOAD_MODULE);
	ModMgr.getInstance().startModule(null, NoteModule.class, noteModel);
}

public void setInvokedByWidget(boolean isInvokedByWidget)
{
	this.isInvokedByWidget = isInvokedByWidget;
}

@Override
public void onReceiver(String aSender, BaseModel aBaseModel)
{
}

@Override
public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id)
{
	// onItemLongClick returns false, so the list also delivers a click when the press ends; this
	// flag lets onItemClick swallow that click.
	isLongPressed = true;
	interfaceAdapter.getTableNote(position).setLongPressed(true);
	interfaceAdapter.notifyCommonDataSetChanged();

	int longPressedItemCnt = interfaceAdapter.longPressedItemNum();
	// Only the first mark is reported; long-pressing more notes, or an already marked one, sends
	// nothing.
	if (longPressedItemCnt == 1)
	{
		try
		{
			OnSelectedNoteListener onSelectedNoteListener = (OnSelectedNoteListener) mActivity;
			if (onSelectedNoteListener != null)
				onSelectedNoteListener.onNotifyNoteNumber(longPressedItemCnt);
		}
		catch (Exception e)
		{
		}
	}

	return false;
}

}

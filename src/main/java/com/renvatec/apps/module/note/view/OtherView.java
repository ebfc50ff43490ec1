/*
 * Shows a fixed list of three entries (all notes, to-do list and trash), built in code rather than
 * read from storage. A tap sends the chosen entry to NoteModule as a CategoryModel. A long press
 * on the trash entry opens a confirmation dialog whose yes button calls TableNote.deleteAllNote
 * and asks NoteModule to reload. The isShowDialog flag is set by that long press and cleared by
 * every way the dialog closes, and taps are ignored while it is set.
 */
package com.renvatec.apps.module.note.view;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.renvatec.apps.framework.module.ModMgr;
import com.renvatec.apps.framework.theme.ThemeUtil;
import com.renvatec.apps.framework.ui.views.BaseGUI;
import com.renvatec.apps.module.note.NoteModule;
import com.renvatec.apps.module.note.adapter.CategoryAdapter;
import com.renvatec.apps.module.note.database.TableCategory;
import com.renvatec.apps.module.note.database.TableNote;
import com.renvatec.apps.module.note.define.Constant;
import com.renvatec.apps.module.note.model.CategoryModel;
import com.renvatec.apps.module.note.model.NoteModel;
import com.renvatec.apps.note.R;

import java.util.ArrayList;
import java.util.List;

public class OtherView extends BaseGUI
{
public OtherView(Activity activity)
{
	super(activity, R.layout.other_view);

	mCategoryListView.setAdapter(categoryAdapter);
	mCategoryListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
	{
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id)
		{
			// The long-press listener returns false, so the same press also produces a click on
			// release; this guard keeps a long press on trash from selecting the trash category as
			// well.
			if (!isShowDialog)
			{
				TableCategory selectedCategory = categoryAdapter.getTableCategory(position);
				CategoryModel categoryModel = new CategoryModel();
				categoryModel.setCategoryId(selectedCategory.getCategory_id());
				categoryModel.setCategoryName(selectedCategory.getName());
				categoryModel.setCategoryDescription(selectedCategory.getDescription());
				
				NoteModule noteModule = (NoteModule) ModMgr.getInstance().getModule(NoteModule.class);
				noteModule.uniqueCast(categoryModel);
			}
		}
	});

	mCategoryListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener()
	{
		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id)
		{
			TableCategory selectedCategory = categoryAdapter.getTableCategory(position);
			// Only the trash entry offers the option dialog.
			if (selectedCategory.getCategory_id() == Constant.ID_TRASH)
			{
				// The flag is set before the dialog is shown so that the click which follows the
				// long press is ignored.
				isShowDialog = true;
				showItemOptionDialog(selectedCategory);
			}

			return false;
		}
	});

	initializeCategories();
}

/**
 * These initializers run after the BaseGUI super call and before the constructor body, so they
 * depend on mActivity and the layout being ready once that call returns.
 */
private CategoryAdapter categoryAdapter = new CategoryAdapter(mActivity);
private ListView mCategoryListView = (ListView) findViewById(R.id.otherListView);
private boolean isShowDialog = false;

/**
 * Insertion order is display order; only the id and name are set on each entry.
 */
private void initializeCategories()
{
	List<TableCategory> listData = new ArrayList<TableCategory>();

	TableCategory tbCategory = new TableCategory();
	tbCategory.setCategory_id(Constant.ID_NOTES);
	tbCategory.setName(mActivity.getResources().getString(R.string.item_all_notes));
	listData.add(tbCategory);
	
	tbCategory = new TableCategory();
	tbCategory.setCategory_id(Constant.ID_TODO);
	tbCategory.setName(mActivity.getResources().getString(R.string.item_todo_list));
	listData.add(tbCategory);
	
	tbCategory = new TableCategory();
	tbCategory.setCategory_id(Constant.ID_TRASH);
	tbCategory.setName(mActivity.getResources().getString(R.string.item_trash));
	listData.add(tbCategory);

	categoryAdapter.setDataList(listData);
	categoryAdapter.notifyDataSetChanged();
}

private void showItemOptionDialog(final TableCategory selectedCategory)
{
	AlertDialog.Builder alertDialogBuilder = ThemeUtil.getAlertDialog(mActivity);

	// Setting Dialog Title
	alertDialogBuilder.setTitle(R.string.note_category_deleted_title2)
	// Setting Dialog Message
	.setMessage(R.string.note_category_deleted_message2).setPositiveButton(R.string.dialog_yes, new DialogInterface.OnClickListener()
	{
		@Override
		public void onClick(DialogInterface dialog, int id)
		{
			// Every exit from the dialog clears the flag, or all later taps on the list would be
			// ignored.
			isShowDialog = false;
			dialog.cancel();
			
			//=====delete all notes
			TableNote.deleteAllNote();
			NoteModel noteModel = new NoteModel(mActivity, null);
			noteModel.setRequestCode(NoteModel.REQUEST_RELOAD_MODULE);
			ModMgr.getInstance().startModule(null, NoteModule.class, noteModel);
		}
	}).setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener()
	{
		@Override
		public void onClick(DialogInterface dialog, int id)
		{
			isShowDialog = false;
			// If this button is clicked, just close
			// the dialog box and do nothing
			dialog.cancel();
		}
	}).setOnCancelListener(new DialogInterface.OnCancelListener()
	{
		@Override
		public void onCancel(DialogInterface dialog)
		{
			// Back or a touch outside closes the dialog too, and taps must work again after it.
			isShowDialog = false;
		}
	});

	// Create an alert dialog...
	AlertDialog alertDialog = alertDialogBuilder.create();

	// Display the message!
	try
	{
		// Any exception from show is discarded and the dialog just does not appear.
		alertDialog.show();
	}
	catch (Exception e)
	{

	}
}

}

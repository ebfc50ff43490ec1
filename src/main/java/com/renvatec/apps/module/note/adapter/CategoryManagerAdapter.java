/*
 * Builds the rows of a category management list in which every row is a user category, shown with
 * a tinted folder icon, a count badge and a trash button. setDataList supplies the rows. getView
 * binds each one and stores the row index in the view holder, so the single click listener added
 * at inflation acts on the row currently shown. Tapping trash opens a confirmation dialog. On
 * confirm, the category is flagged deleted and saved, and the OnUpdateCategoryListener given to
 * the constructor is told about the change.
 */
package com.renvatec.apps.module.note.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renvatec.apps.framework.theme.ThemeUtil;
import com.renvatec.apps.module.note.database.TableCategory;
import com.renvatec.apps.module.note.listener.OnUpdateCategoryListener;
import com.renvatec.apps.note.R;

import java.util.ArrayList;
import java.util.List;

public class CategoryManagerAdapter extends BaseAdapter {

	private Activity mActivity;
	private LayoutInflater inflater;
	private List<TableCategory> dataList = new ArrayList<TableCategory>();
	/**
	 * May be null; the delete path checks before calling it.
	 */
	private OnUpdateCategoryListener listener;
	
	public CategoryManagerAdapter(Activity a, OnUpdateCategoryListener listener) {
		mActivity = a;
		inflater = (LayoutInflater) mActivity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.listener = listener;
	}

	@Override
	public int getCount() {
		return dataList.size();
	}

	/**
	 * Falls back to a new TableCategory with id -1 when the position cannot be read, so the trash
	 * click always has an object to pass on.
	 */
	public TableCategory getTableCategory(int position) {
		TableCategory cat = null;
		try {
			cat = dataList.get(position);
		} catch (Exception e) {
			cat = new TableCategory();
			cat.setCategory_id(-1);
		}
		return cat;
	}

	
	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public void setDataList(List<TableCategory> dataList) {
		this.dataList = dataList;
	}

	/**
	 * Returns null when there are no rows. Unlike CategoryAdapter, it has no id-based switch: each
	 * row gets the user-category look.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup viewGroup) {
		if (dataList == null || dataList.size() == 0) {
			return null;
		}
		final int theme = ThemeUtil.getCurrentTheme(mActivity);
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.category_manager_item,
					null);
			final ViewHolder holder = new ViewHolder();
			holder.titleText = (TextView) convertView
					.findViewById(R.id.categoryTitle);
			holder.descriptionText = (TextView) convertView
					.findViewById(R.id.categoryDescription);
			holder.catIcon = (ImageView) convertView.findViewById(R.id.catIcon);
			holder.trashButton=(ImageView)convertView.findViewById(R.id.cmi_trash);
			holder.color = (FrameLayout) convertView.findViewById(R.id.ci_color);
			holder.colorLayout = (FrameLayout) convertView
					.findViewById(R.id.ci_color_layout);
			holder.countTextView = (TextView) convertView
					.findViewById(R.id.ci_count);
			holder.root = (LinearLayout) convertView.findViewById(R.id.ci_root);
			convertView.setTag(holder);
			if (theme == ThemeUtil.THEME_DARK) {
				holder.titleText.setTextColor(mActivity.getResources().getColor(
						R.color.color_level_2));
				holder.descriptionText.setTextColor(mActivity.getResources()
						.getColor(R.color.color_level_2));
				holder.trashButton.setColorFilter(Color.WHITE);
			}
			// The holder's position is refreshed on every bind, so the click resolves the current row
			holder.trashButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Reads the index stored at the last bind, not the index present when the
					// listener was created, because the same view is reused for other rows.
					int currentPosition = holder.position;
					final TableCategory tableCategory = getTableCategory(currentPosition);
					showDeletedNotificationDialog(tableCategory);
				}
			});
		}
		ViewHolder holder = (ViewHolder) convertView.getTag();

		TableCategory cat = dataList.get(position);

		// Restores defaults on a possibly recycled view, then applies the user-category styling.
		holder.colorLayout.setVisibility(View.INVISIBLE);
		holder.color.setVisibility(View.INVISIBLE);
		holder.catIcon.setVisibility(View.VISIBLE);
		holder.catIcon.setColorFilter(null);

		holder.colorLayout.setVisibility(View.VISIBLE);
		holder.catIcon.setImageResource(R.drawable.note_folder_item);
		holder.catIcon.setColorFilter(cat.getColor());
		holder.countTextView.setText(String.valueOf(cat.getCount()));
		// This is the index that the trash button's click listener reads.
		holder.position=position;
		
		if (theme == ThemeUtil.THEME_DARK) {
			holder.colorLayout.setVisibility(View.VISIBLE);
			holder.catIcon.setColorFilter(cat.getColor());
			holder.countTextView.setText(String.valueOf(cat.getCount()));
		} 
		
		// A colour of 0 means none is set, so the swatch and count use color_level_6 instead.
		if (cat.getColor() == 0) {
			holder.color.setBackgroundResource(R.color.color_level_6);
			holder.countTextView.setTextColor(mActivity.getResources()
					.getColor(R.color.color_level_6));
		} else {
			holder.color.setBackgroundColor(cat.getColor());
			holder.countTextView.setTextColor(cat.getColor());
		}

		String categoryDescription = mActivity.getResources().getString(
				R.string.note_category_description_prefix);
		holder.titleText.setText(cat.getName());
		holder.descriptionText.setText(categoryDescription + " "
				+ cat.getDescription());
		if (theme == ThemeUtil.THEME_DARK) {
			holder.titleText.setTextColor(mActivity.getResources().getColor(
					R.color.color_level_2));
		} else {
			holder.titleText.setTextColor(Color.BLACK);
		}
		
		return convertView;
	}
	
	private class ViewHolder {
		TextView titleText;
		TextView descriptionText;
		ImageView catIcon;
		ImageView trashButton;
		FrameLayout color;
		FrameLayout colorLayout;
		TextView countTextView;
		LinearLayout root;
		View separtor;
		int position;
	}
	
	/**
	 * Builds a yes/cancel dialog with the themed builder from ThemeUtil. The category is changed
	 * only when the positive button is pressed.
	 */
	private void showDeletedNotificationDialog(final TableCategory tableCategory) {
		AlertDialog.Builder alertDialogBuilder = ThemeUtil
				.getAlertDialog(mActivity);

		alertDialogBuilder
				.setTitle(R.string.note_category_deleted_title)
				.setMessage(R.string.note_category_deleted_message)
				.setPositiveButton(R.string.dialog_yes,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
								// Deletion only sets a status flag, refreshes the update time and
								// saves the row; the record is not removed.
								tableCategory.setDeleted(TableCategory.STATUS_DELETED);
								tableCategory.updateAt();
								tableCategory.save();
								// Called after save so the listener sees the stored change.
								if(listener!=null){
									listener.onUpdateCategoryListener();
								}
							}
						})
				.setNegativeButton(R.string.dialog_cancel,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();

							}
						});

		AlertDialog alertDialog = alertDialogBuilder.create();
		// Any exception thrown by show() is caught and ignored, so in that case the dialog simply
		// does not appear and nothing is deleted.
		try {
			alertDialog.show();
		} catch (Exception e) {
		}
	}

}

/*
 * Builds each row of a category list that mixes built-in entries (notes, trash, to-do, settings,
 * sync, theme and similar), section headers and user categories. The caller supplies rows with
 * setDataList and marks one row as selected with setCurrPosition. getView then styles each row
 * from its category id, the current theme and the isChangeTheme flag. Because list rows are
 * recycled, every bind first resets the icon and badge. It then applies the id-specific look, a
 * second dark-theme pass, the sync-date or colour badge, and finally the selection and header
 * title styling, in that order.
 */
package com.renvatec.apps.module.note.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renvatec.apps.framework.theme.ThemeUtil;
import com.renvatec.apps.framework.utility.CacheData;
import com.renvatec.apps.framework.utility.CheckValidate;
import com.renvatec.apps.framework.utility.FormatUtil;
import com.renvatec.apps.module.note.database.TableCategory;
import com.renvatec.apps.module.note.define.Constant;
import com.renvatec.apps.note.R;

import java.util.ArrayList;
import java.util.List;

public class CategoryAdapter extends BaseAdapter {

	private Activity mActivity;
	private LayoutInflater inflater;
	private List<TableCategory> dataList = new ArrayList<TableCategory>();
	/**
	 * Index of the row whose title is drawn in the highlight colour; getView compares it with the
	 * row position it is binding.
	 */
	private int currPosition = 0;
	public static final int INDEX_FIRST = 0;
	/**
	 * When true, getView also paints each row's root background: transparent for built-in entries
	 * and a shade that depends on the theme for user categories. When false, the background is
	 * left as the layout set it.
	 */
	private boolean isChangeTheme = true;

	public CategoryAdapter(Activity a) {
		mActivity = a;
		inflater = (LayoutInflater) mActivity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public void setChangeTheme(boolean isChangeTheme) {
		this.isChangeTheme = isChangeTheme;
	}

	/**
	 * Only stores the index; the highlight appears on the next redraw, which this method does not
	 * trigger.
	 */
	public void setCurrPosition(int position) {
		currPosition = position;
	}

	@Override
	public int getCount() {
		return dataList.size();
	}

	/**
	 * Returns the stored category, or a fresh TableCategory with id -1 when the lookup throws, for
	 * example for a position past the end, so callers never get null.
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

	/**
	 * Moves the highlight back to the first row and redraws at once, unlike setCurrPosition.
	 */
	public void resetDefault() {
		currPosition = 0;
		notifyDataSetChanged();
	}

	/**
	 * Returns the position itself, not the category; use getTableCategory to reach the row's data.
	 */
	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Keeps the caller's list reference; no redraw happens here, so the caller must refresh the
	 * adapter afterwards.
	 */
	public void setDataList(List<TableCategory> dataList) {
		this.dataList = dataList;
	}

	/**
	 * Returns null when there are no rows. Otherwise it inflates or reuses a row view, then
	 * restyles every part that an earlier bind of a recycled view could have changed.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup viewGroup) {
		if (dataList == null || dataList.size() == 0) {
			return null;
		}
		// The theme is read on every bind, so a theme change shows on the next redraw without
		// rebuilding the adapter.
		final int theme = ThemeUtil.getCurrentTheme(mActivity);
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.category_item, null);
			ViewHolder holder = new ViewHolder();
			holder.titleText = (TextView) convertView
					.findViewById(R.id.categoryTitle);
			holder.descriptionText = (TextView) convertView
					.findViewById(R.id.categoryDescription);
			holder.catIcon = (ImageView) convertView.findViewById(R.id.catIcon);
			holder.color = (FrameLayout) convertView.findViewById(R.id.ci_color);
			holder.colorLayout = (FrameLayout) convertView
					.findViewById(R.id.ci_color_layout);
			holder.countTextView = (TextView) convertView
					.findViewById(R.id.ci_count);
			holder.root = (LinearLayout) convertView.findViewById(R.id.ci_root);
			convertView.setTag(holder);
			// Done only when a view is first inflated. The description keeps this colour, while
			// the title colour is set again further down on every bind.
			if (theme == ThemeUtil.THEME_DARK) {
				holder.titleText.setTextColor(mActivity.getResources().getColor(
						R.color.color_level_2));
				holder.descriptionText.setTextColor(mActivity.getResources()
						.getColor(R.color.color_level_2));
			}
		}
		final ViewHolder holder = (ViewHolder) convertView.getTag();

		TableCategory cat = dataList.get(position);

		// Recycled views may still show a user category's badge or tint, so these defaults are
		// restored before the id-specific styling.
		holder.colorLayout.setVisibility(View.INVISIBLE);
		holder.color.setVisibility(View.INVISIBLE);
		holder.catIcon.setVisibility(View.VISIBLE);
		holder.catIcon.setColorFilter(null);
		if (isChangeTheme) {
			holder.root.setBackgroundColor(Color.TRANSPARENT);
		}
		// Built-in menu entries have negative ids; user categories fall to default
		switch (cat.getCategory_id()) {
		case Constant.ID_NOTES: {
			holder.catIcon.setImageResource(R.drawable.home);
			break;
		}
		case Constant.ID_TRASH: {
			holder.catIcon.setImageResource(R.drawable.trash);
			break;
		}
		case Constant.ID_TODO: {
			holder.catIcon.setImageResource(R.drawable.ic_alarm);
			break;
		}
		case Constant.ID_CATEGORY: {
			holder.catIcon.setImageResource(R.drawable.folder);
			break;
		}
		case Constant.ID_TITLE_CATEGORY: {
			holder.catIcon.setVisibility(View.GONE);
			break;
		}
		case Constant.ID_SETTING: {
			holder.catIcon.setImageResource(R.drawable.ic_setting_light);
			break;
		}
		case Constant.ID_IMPORT_EXPORT: {
			holder.catIcon.setImageResource(R.drawable.ic_google_drive_light);
			break;
		}
		case Constant.ID_THEME: {
			holder.catIcon.setImageResource(R.drawable.ic_theme_light);
			break;
		}
		case Constant.ID_SYNC: {
			holder.catIcon.setImageResource(R.drawable.item_sync);
			break;
		}
		case Constant.ID_PREMIUM: {
			holder.catIcon.setImageResource(R.drawable.shopping_cart);
			break;
		}
		case Constant.ID_TITLE_GENERAL: {
			holder.catIcon.setVisibility(View.GONE);
			break;
		}
		// User categories get the folder icon tinted with their own colour and a visible badge
		// showing their count.
		default:
			holder.colorLayout.setVisibility(View.VISIBLE);
			holder.catIcon.setImageResource(R.drawable.note_folder_item);
			holder.catIcon.setColorFilter(cat.getColor());
			holder.countTextView.setText(String.valueOf(cat.getCount()));
			if (isChangeTheme) {
				holder.root.setBackgroundResource(R.color.color_level_0);
			}
			break;
		}

		// Second pass for the dark theme: built-in icons are tinted white, and user category rows
		// get the dark background instead of the light one set above.
		if (theme == ThemeUtil.THEME_DARK) {
			switch (cat.getCategory_id()) {
			case Constant.ID_NOTES: {
				holder.catIcon.setColorFilter(Color.WHITE);
				break;
			}
			case Constant.ID_TRASH: {
				holder.catIcon.setColorFilter(Color.WHITE);
				break;
			}
			case Constant.ID_TODO: {
				holder.catIcon.setColorFilter(Color.WHITE);
				break;
			}
			case Constant.ID_CATEGORY: {
				holder.catIcon.setColorFilter(Color.WHITE);
				break;
			}
			case Constant.ID_TITLE_CATEGORY: {
				holder.catIcon.setVisibility(View.GONE);
				break;
			}
			case Constant.ID_SETTING: {
				holder.catIcon.setColorFilter(Color.WHITE);
				break;
			}
			case Constant.ID_IMPORT_EXPORT: {
				holder.catIcon.setColorFilter(Color.WHITE);
				break;
			}
			case Constant.ID_THEME: {
				holder.catIcon.setColorFilter(Color.WHITE);
				break;
			}
			case Constant.ID_SYNC: {
				holder.catIcon.setColorFilter(Color.WHITE);
				break;
			}
			case Constant.ID_PREMIUM: {
				holder.catIcon.setColorFilter(Color.WHITE);
				break;
			}
			case Constant.ID_TITLE_GENERAL: {
				holder.catIcon.setVisibility(View.GONE);
				break;
			}
			default:
				holder.colorLayout.setVisibility(View.VISIBLE);
				holder.catIcon.setColorFilter(cat.getColor());
				holder.countTextView.setText(String.valueOf(cat.getCount()));
				if (isChangeTheme) {
					holder.root.setBackgroundResource(R.color.color_black_5);
				}
				break;
			}
		}

		// The sync row reuses the count badge to show the last sync time. The time is stored under
		// KEY_SYNC_DATE as a long in text form and shown through FormatUtil. With no stored value,
		// the badge stays hidden.
		if (cat.getCategory_id() == Constant.ID_SYNC) {
			String syncDateString = CacheData.getValuesByKey(mActivity,
					"KEY_SYNC_DATE");
			if (CheckValidate.isNotEmpty(syncDateString)) {
				long syncDate = Long.parseLong(syncDateString);
				holder.colorLayout.setVisibility(View.VISIBLE);
				holder.countTextView.setTextColor(theme == ThemeUtil.THEME_DARK ? Color.WHITE
						: Color.BLACK);
				holder.countTextView.setText(FormatUtil
						.convertLongTimeToString(syncDate));
			}
		} else {
			// A colour of 0 is treated as "no colour", so the swatch and count fall back to
			// color_level_6.
			if (cat.getColor() == 0) {
				holder.color.setBackgroundResource(R.color.color_level_6);
				holder.countTextView.setTextColor(mActivity.getResources()
						.getColor(R.color.color_level_6));
			} else {
				holder.color.setBackgroundColor(cat.getColor());
				holder.countTextView.setTextColor(cat.getColor());
			}
		}
		String categoryDescription = mActivity.getResources().getString(
				R.string.note_category_description_prefix);
		holder.titleText.setText(cat.getName());
		holder.descriptionText.setText(categoryDescription + " "
				+ cat.getDescription());
		// Example: after setCurrPosition(2), row 2's title is blue in the light theme and
		// color_level_4 in the dark theme, while every other row gets the normal colour.
		if (currPosition == position) {
			if (theme == ThemeUtil.THEME_DARK) {
				holder.titleText.setTextColor(mActivity.getResources().getColor(
						R.color.color_level_4));
			} else {
				holder.titleText.setTextColor(Color.BLUE);
			}
		} else {
			if (theme == ThemeUtil.THEME_DARK) {
				holder.titleText.setTextColor(mActivity.getResources().getColor(
						R.color.color_level_2));
			} else {
				holder.titleText.setTextColor(Color.BLACK);
			}
		}
		// Runs last, so header rows keep color_level_3 in bold even when they are the selected
		// row. The NORMAL branch undoes bold left on a recycled header view.
		if (cat.getCategory_id() == Constant.ID_TITLE_CATEGORY
				|| cat.getCategory_id() == Constant.ID_TITLE_GENERAL) {
			holder.titleText.setTypeface(null, Typeface.BOLD);
			holder.titleText.setTextColor(mActivity.getResources().getColor(
					R.color.color_level_3));
		} else {
			holder.titleText.setTypeface(null, Typeface.NORMAL);
		}
		return convertView;
	}

	private class ViewHolder {
		TextView titleText;
		TextView descriptionText;
		ImageView catIcon;
		FrameLayout color;
		FrameLayout colorLayout;
		TextView countTextView;
		LinearLayout root;
		View separtor;
	}

}

/*
 * Renders the settings menu: each row shows a MenuData icon and title. The row at curentPosition
 * is highlighted, and other rows use a cached custom text color or theme defaults. Callers supply
 * rows with setDataList and move the highlight with setCurentPosition; neither call notifies the
 * list. Rows are recycled through a ViewHolder stored in the view's tag.
 */
package com.renvatec.apps.module.setting.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvatec.apps.framework.theme.ThemeUtil;
import com.renvatec.apps.framework.utility.CacheData;
import com.renvatec.apps.module.setting.data.MenuData;
import com.renvatec.apps.note.R;

import java.util.ArrayList;
import java.util.List;

public class MenuAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private Activity mActivity;
	private List<MenuData> dataList = new ArrayList<MenuData>();
	/**
	 * Index of the highlighted row; the default 0 highlights the first row.
	 */
	private int curentPosition = 0;

	public MenuAdapter(Activity activity) {
		mActivity = activity;
		inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	public void setCurentPosition(int curentPosition) {
		this.curentPosition = curentPosition;
	}

	@Override
	public int getCount() {
		return dataList.size();
	}

	/**
	 * Returns null instead of throwing; pos 5 on a three-item list yields null.
	 */
	public MenuData getMenuData(int pos) {
		MenuData menuData = null;
		try {
			menuData = dataList.get(pos);
		} catch (Exception e) {
		}
		return menuData;
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public void setDataList(List<MenuData> dataList) {
		// Stored by reference, so later changes to the caller's list appear on the next redraw.
		this.dataList = dataList;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (dataList == null || dataList.size() == 0) {
			return null;
		}
		int theme = ThemeUtil.getCurrentTheme(mActivity);
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.menu_item_view, null);
			holder = new ViewHolder();
			holder.titleText = convertView
					.findViewById(R.id.categoryTitle);
			holder.catIcon = convertView.findViewById(R.id.catIcon);
			convertView.setTag(holder);
			if (theme == ThemeUtil.THEME_DARK) {
				holder.titleText.setTextColor(mActivity.getResources().getColor(R.color.color_level_2));
			}
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		MenuData data = this.dataList.get(position);
		holder.catIcon.setImageResource(data.getResId(mActivity));
		holder.titleText.setText(data.getStrId());
		
		// Every branch sets the title color because a recycled row still carries the previous
		// row's color.
		if(this.curentPosition == position){
			if (theme == ThemeUtil.THEME_DARK) { 
				holder.titleText.setTextColor(mActivity.getResources().getColor(R.color.color_level_4));
			} else {
				holder.titleText.setTextColor(Color.BLUE);;
			}
		} else {
			// A cached color of, say, red tints both the title and the icon red. A stored 0 falls
			// back to the theme colors.
			int textColor = CacheData.getValuesIntByKey(mActivity, "text_color");
			if (textColor != 0) {// 0 means no custom text color
				holder.titleText.setTextColor(textColor);
				holder.catIcon.setColorFilter(textColor);
			} else  {
				if (theme == ThemeUtil.THEME_DARK) {
					holder.catIcon.setColorFilter(Color.WHITE);
					holder.titleText.setTextColor(mActivity.getResources().getColor(R.color.color_level_2));
				} else {
					holder.catIcon.setColorFilter(Color.TRANSPARENT);
					holder.titleText.setTextColor(Color.BLACK);;
				}
			}
		}
		return convertView;
	}

	private class ViewHolder {
		public TextView titleText;
		public ImageView catIcon;
	}

}

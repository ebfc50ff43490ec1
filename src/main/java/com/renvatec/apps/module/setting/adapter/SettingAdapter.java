/*
 * Renders settings rows from SettingData, each with an optional title, description, icon and
 * toggle, styled for the dark or light theme. The caller fills rows with setDataList, reads the
 * same list back with getDataList, and looks up a row with getSettingData. The row layout's
 * si_checkbox view may be a CheckBox or a Switch. The ViewHolder records which one it found, and
 * binding picks the toggle by whether checkBox is null.
 */
package com.renvatec.apps.module.setting.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.renvatec.apps.framework.theme.ThemeUtil;
import com.renvatec.apps.framework.utility.CheckValidate;
import com.renvatec.apps.module.setting.data.SettingData;
import com.renvatec.apps.note.R;

import java.util.ArrayList;
import java.util.List;

public class SettingAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private Activity mActivity;
	private List<SettingData> dataList = new ArrayList<SettingData>();

	public SettingAdapter(Activity activity) {
		mActivity = activity;
		inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return dataList.size();
	}

	/**
	 * Returns null for an index outside the list instead of throwing.
	 */
	public SettingData getSettingData(int pos) {
		SettingData item = null;
		try {
			item = dataList.get(pos);
		} catch (Exception e) {
		}
		return item;
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public void setDataList(List<SettingData> dataList) {
		this.dataList = dataList;
	}

	/**
	 * Returns the live list, so caller edits change what the rows show on the next redraw.
	 */
	public List<SettingData> getDataList() {
		return dataList;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (dataList == null || dataList.size() == 0) {
			return null;
		}
		int theme = ThemeUtil.getCurrentTheme(mActivity);
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.setting_item, null);
			holder = new ViewHolder();
			holder.title = convertView.findViewById(R.id.si_title);
			holder.description = convertView.findViewById(R.id.si_description);
			holder.background = convertView.findViewById(R.id.si_background);
			holder.icon = convertView.findViewById(R.id.si_icon);
			// the toggle is a CheckBox or a Switch depending on the layout
			try {
				holder.checkBox = (CheckBox) convertView.findViewById(R.id.si_checkbox);
			} catch (Exception e) {
				holder.aSwitch = (Switch) convertView.findViewById(R.id.si_checkbox);
			}
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		SettingData data = this.dataList.get(position);
		
		// A title id of 0 or less means no title. Visibility is set both ways because recycled
		// rows keep their old state.
		if (data.getTitleId() > 0) {
			holder.title.setVisibility(View.VISIBLE);
			holder.title.setText(data.getTitleId());
		} else {
			holder.title.setVisibility(View.GONE);
		}
		
		// The dark theme also swaps in the dark item background and tints the icon white, but only
		// when the row enables its color filter.
		if (theme == ThemeUtil.THEME_DARK) {
			holder.background.setBackgroundResource(R.drawable.custom_item_dark_background);
			holder.title.setTypeface(null, Typeface.NORMAL); 
			holder.description.setTypeface(null, Typeface.NORMAL);
			holder.title.setTextColor(Color.WHITE);
			holder.description.setTextColor(Color.WHITE);
			
			if (data.isEnableColorFilter()) { 
				holder.icon.setColorFilter(Color.WHITE);
			} else {
				holder.icon.setColorFilter(Color.TRANSPARENT);
			}
		} else { 
			holder.title.setTypeface(null, Typeface.NORMAL);
			holder.description.setTypeface(null, Typeface.NORMAL);
			holder.title.setTextColor(Color.BLACK);
			holder.description.setTextColor(Color.BLACK);
		}
		
		// A literal description string wins over the resource id. With both set, the string is
		// shown; the id is used only when the string is empty.
		if (data.getDescriptionId() > 0 || CheckValidate.isNotEmpty(data.getDescription())) {
			holder.description.setVisibility(View.VISIBLE);
			if (CheckValidate.isNotEmpty(data.getDescription())) {
				holder.description.setText(data.getDescription());
			} else if (data.getDescriptionId() > 0) {
				holder.description.setText(data.getDescriptionId());
			}
		} else {
			holder.description.setVisibility(View.GONE);
		}
		// setAlpha exists from API 11, so the dimming to half opacity is guarded by version.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			holder.description.setAlpha(0.5f);
		}
		
		int iconId = data.getResId(mActivity);
		// An icon id of 0 hides the icon.
		if (iconId != 0) {
			holder.icon.setVisibility(View.VISIBLE);
			holder.icon.setImageResource(iconId);
		} else {
			holder.icon.setVisibility(View.GONE);
		}
		
		if (data.isShownSwitch()) {
			// The checked and enabled states are copied from the data on every bind, so recycled
			// toggles never keep another row's state.
			if (holder.checkBox != null) {
				holder.checkBox.setVisibility(View.VISIBLE);
				holder.checkBox.setChecked(data.isOnSwitch());
				holder.checkBox.setEnabled(data.isEnable());
			} else {
				holder.aSwitch.setVisibility(View.VISIBLE);
				// Switch was added in API 14, hence the version guard before setChecked.
				if (Build.VERSION.SDK_INT  >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
					holder.aSwitch.setChecked(data.isOnSwitch());
				}
				holder.aSwitch.setEnabled(data.isEnable());
			}
		} else {
			if (holder.checkBox != null) {
				holder.checkBox.setVisibility(View.GONE);
			} else {
				holder.aSwitch.setVisibility(View.GONE);
			}
		}

		return convertView;
	}

	private class ViewHolder {
		TextView title;
		TextView description;
		RelativeLayout background;
		ImageView icon;
		Switch aSwitch;
		CheckBox checkBox;
	}

}

package com.renvatec.apps.module.contact.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvatec.apps.framework.theme.ThemeUtil;
import com.renvatec.apps.framework.utility.CacheData;
import com.renvatec.apps.module.contact.data.SelectUser;
import com.renvatec.apps.note.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Rows of the contact picker: picture, name and phone. filter narrows the list given to the
 * constructor in place, so a position in it is also a position in the shown rows.
 */
public class SelectUserAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private Activity mActivity;
	/**
	 * The caller's list, shown as it is and narrowed by filter.
	 */
	private List<SelectUser> dataList;
	/**
	 * Every contact, kept so that a filter can be widened again.
	 */
	private List<SelectUser> allList;

	public SelectUserAdapter(ArrayList<SelectUser> dataList, Activity activity) {
		this.dataList = dataList;
		this.allList = new ArrayList<SelectUser>(dataList);
		this.mActivity = activity;
		this.inflater = LayoutInflater.from(activity);
	}

	@Override
	public int getCount() {
		return dataList.size();
	}

	@Override
	public Object getItem(int position) {
		return dataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Keeps the contacts whose name or phone holds text, ignoring case. Empty or null text shows
	 * every contact again.
	 */
	public void filter(String text) {
		String query = text == null ? "" : text.trim().toLowerCase(Locale.getDefault());
		dataList.clear();
		if (query.isEmpty()) {
			dataList.addAll(allList);
		} else {
			for (SelectUser user : allList) {
				if (contains(user.getName(), query) || contains(user.getPhone(), query)) {
					dataList.add(user);
				}
			}
		}
		notifyDataSetChanged();
	}

	private static boolean contains(String value, String query) {
		return value != null && value.toLowerCase(Locale.getDefault()).contains(query);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.contact_item_row, parent, false);
			holder = new ViewHolder();
			holder.picture = (ImageView) convertView.findViewById(R.id.cir_picture);
			holder.name = (TextView) convertView.findViewById(R.id.cir_name);
			holder.phone = (TextView) convertView.findViewById(R.id.cir_phone);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		SelectUser user = dataList.get(position);
		holder.name.setText(user.getName());
		holder.phone.setText(user.getPhone());
		if (user.getThumb() != null) {
			holder.picture.setImageBitmap(user.getThumb());
		} else {
			holder.picture.setImageResource(R.drawable.phone_book);
		}

		// A saved text_color wins, theme 0 gives white and every other theme black, as in
		// ContactView.
		int textColor = CacheData.getValuesIntByKey(mActivity, "text_color");
		if (textColor == 0) {
			textColor = ThemeUtil.getCurrentTheme(mActivity) == ThemeUtil.THEME_DARK ? Color.WHITE : Color.BLACK;
		}
		holder.name.setTextColor(textColor);
		holder.phone.setTextColor(textColor);

		return convertView;
	}

	private class ViewHolder {
		ImageView picture;
		TextView name;
		TextView phone;
	}
}

package com.renvatec.apps.module.paint.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.ArrayAdapter;
import android.widget.Gallery;
import android.widget.TextView;

import com.renvatec.apps.note.R;

import java.util.List;

/**
 * Spinner adapter whose last position is drawn as an empty view instead of its string.
 */
public class CustomArrayAdapter extends ArrayAdapter<String> {
	Context context;
	float centerPadding;

	public CustomArrayAdapter(Context context, List<String> array) {
		super(context, android.R.layout.simple_list_item_1, array);
		this.context = context;
		// Half the toolbar item height, used as that empty view's height.
		centerPadding = 0.5f
				* context.getResources()
						.getDimension(R.dimen.item_paint_toolbar_height);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView text = null;
		// Only the last position gets a new TextView each time, so convertView is never reused for
		// it. All other positions use ArrayAdapter's default row.
		if (position == getCount() - 1) {
			text = new TextView(context);
			text.setLayoutParams(new Gallery.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
			text.setPadding(0, 0, 0, 0);
			text.setHeight((int) centerPadding);
		} else {
			text = (TextView) super.getView(position, convertView, parent);
		}
		return text;
	}
}

package com.renvatec.apps.module.note.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvatec.apps.framework.module.ModMgr;
import com.renvatec.apps.framework.theme.ThemeUtil;
import com.renvatec.apps.framework.utility.FormatUtil;
import com.renvatec.apps.module.ads.AdsModule;
import com.renvatec.apps.module.ads.model.AdsModel;
import com.renvatec.apps.module.note.database.TableNote;
import com.renvatec.apps.module.note.view.TodoListView;
import com.renvatec.apps.note.R;

import java.util.List;

public class TodoAdapter extends BaseAdapter
{
	/**
	 * Backing list read directly by getCount, getItem and getView; the adapter keeps the caller's
	 * list reference rather than copying it.
	 */
	List<TableNote> datalist;
	Activity context = null;

	public TodoAdapter(Activity context, List<TableNote> arr)
	{
		this.context = context;
		this.datalist = arr;
	}

	/**
	 * Only swaps the reference; nothing here refreshes the list, so rows stay as they were until
	 * the adapter is notified of the change.
	 */
	public void setDataList(List<TableNote> list)
	{
		datalist = list;
	}

	@Override
	public int getCount()
	{
		return datalist.size();
	}

	@Override
	public TableNote getItem(int index)
	{
		return datalist.get(index);
	}

	@Override
	public long getItemId(int index)
	{
		// The position doubles as the id, so ids shift when rows are inserted or removed and are
		// not stable across data changes.
		return index;
	}

	/**
	 * Caches a row's child views so a recycled row skips the findViewById lookups.
	 */
	public class Holder
	{
		TextView tvtitle, tvtime;
		ImageView mcheck;
		FrameLayout adsLayout;
	}

	@SuppressLint({ "InflateParams", "NewApi" })
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		TableNote item;
		Holder hold;

		// The theme is read on every call, so the per-item colors below follow a theme change,
		// while the defaults set at inflation apply only to newly inflated rows.
		int theme = ThemeUtil.getCurrentTheme(context);

		if (convertView == null)
		{
			LayoutInflater inflater = context.getLayoutInflater();
			convertView = inflater.inflate(R.layout.todo_item_group, null);
			hold = new Holder();
			hold.tvtitle = (TextView) convertView
					.findViewById(R.id.todoData_title);
			hold.tvtime = (TextView) convertView
					.findViewById(R.id.todoData_time);
			hold.mcheck = (ImageView) convertView
					.findViewById(R.id.todo_DataCheck);
			hold.adsLayout = (FrameLayout) convertView.findViewById(R.id.tig_ads_layout);
			// The holder is stored as the tag so the else branch can recover it when the view
			// comes back for reuse.
			convertView.setTag(hold);

			// Set text color default
			if (theme == ThemeUtil.THEME_DARK){
				hold.tvtitle.setTextColor(context.getResources().getColor(R.color.color_level_2));
				hold.tvtime.setTextColor(context.getResources().getColor(R.color.color_level_2));
			}
		} else
		{
			hold = (Holder) convertView.getTag();
		}

		item = datalist.get(position);
		// Empty records act as ad placeholders: the text views are hidden and the ad container is
		// cleared before a new AdsModel with request code 1 is handed to the module manager.
		if(item.isEmpty()){
			hold.mcheck.setVisibility(View.GONE);
			hold.tvtime.setVisibility(View.GONE);
			hold.tvtitle.setVisibility(View.GONE);
			hold.adsLayout.removeAllViews();
			AdsModel adsModel = new AdsModel(context, hold.adsLayout);
			adsModel.setRequestCode(1);
			ModMgr.getInstance().startModule(null, AdsModule.class, adsModel);
		}else{
			// Negative ids mark group header rows
			switch (item.getNote_id()) {
				// Section headers get a transparent background, hide the check and time, and show
				// a bold title; the overdue header uses a different color level than the other
				// three.
				case TodoListView.ID_COMINGSOON:
				case TodoListView.ID_TOMORROW:
				case TodoListView.ID_TODAY:
					convertView.findViewById(R.id.tig_background).setBackgroundColor(Color.TRANSPARENT);
					hold.mcheck.setVisibility(View.GONE);
					hold.tvtime.setVisibility(View.GONE);
					hold.tvtitle.setTextColor(context.getResources().getColor(R.color.color_level_3));
					hold.tvtitle.setTypeface(null, Typeface.BOLD);
					break;
				case TodoListView.ID_OVERDUE:
					convertView.findViewById(R.id.tig_background).setBackgroundColor(Color.TRANSPARENT);
					hold.mcheck.setVisibility(View.GONE);
					hold.tvtime.setVisibility(View.GONE);
					hold.tvtitle.setTextColor(context.getResources().getColor(R.color.color_level_4));
					hold.tvtitle.setTypeface(null, Typeface.BOLD);
					break;

				default:
					if (theme == ThemeUtil.THEME_DARK){
						hold.tvtitle.setTextColor(context.getResources().getColor(R.color.color_level_2));
						convertView.findViewById(R.id.tig_background).setBackgroundResource(R.drawable.custom_item_dark_background);
					}else{
						hold.tvtitle.setTextColor(Color.BLACK);
						convertView.findViewById(R.id.tig_background).setBackgroundResource(R.drawable.custom_item_background);
					}
					hold.mcheck.setVisibility(View.VISIBLE);
					hold.tvtime.setVisibility(View.VISIBLE);
					hold.tvtitle.setTypeface(null, Typeface.NORMAL);
					break;
			}
			// The title is shown again and the ad container hidden because a recycled view may
			// last have been an ad row.
			hold.tvtitle.setVisibility(View.VISIBLE);
			hold.adsLayout.setVisibility(View.GONE);

			hold.tvtitle.setText(item.getTitle());
			// The reminder time is formatted even for header rows, where the time view stays
			// hidden.
			hold.tvtime.setText(FormatUtil.convertLongTimeToString(item
					.getReminder_date()));
			if (theme == ThemeUtil.THEME_DARK){
				if (item.getChecked() == TableNote.CHECKED) {
					hold.mcheck.setColorFilter(Color.WHITE);
				} else {
					hold.mcheck.setColorFilter(Color.WHITE);
				}
			}else{
				if (item.getChecked() == TableNote.CHECKED) {
					hold.mcheck.setColorFilter(Color.WHITE);
				} else {
					hold.mcheck.setColorFilter(Color.WHITE);
				}
			}


			// Reminder dates are compared with System.currentTimeMillis(), so they are epoch
			// milliseconds. For example, a reminder at 1,000 ms with the clock at 2,000 ms gets
			// the fixed overdue color, while a future one gets the theme's normal time color.
			if (item.getReminder_date() < System.currentTimeMillis()) {
				hold.tvtime.setTextColor(Color.parseColor("#ffcc0000"));
			} else {
				// Reminder not overdue -> set color default:
				if (theme == ThemeUtil.THEME_DARK){
					hold.tvtime.setTextColor(context.getResources().getColor(R.color.color_level_2));
				}
				else{
					hold.tvtime.setTextColor(Color.BLACK);
				}
			}
		}

		return convertView;
	}
}

/*
 * Binds a list of TableNote records to rows of a list or grid view, either as notes or, for
 * records whose isEmpty() is true, as ad slots filled through ModMgr and AdsModule. The caller
 * hands in the list with setDataList and then calls notifyCommonDataSetChanged. On every bind,
 * getView reads that list together with cached settings for theme, layout style ("KEY_VIEW"),
 * background colours ("bgcolor") and sort order ("KEY_SORT_BY"). Selection lives in each record's
 * long-pressed flag: longPressedItemNum reads it, resetAllLongPressedItem and requestSelectAll
 * change it, and getView draws it as a grey border background.
 */
package com.renvatec.apps.module.note.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renvatec.apps.framework.module.ModMgr;
import com.renvatec.apps.framework.theme.ThemeUtil;
import com.renvatec.apps.framework.utility.CacheData;
import com.renvatec.apps.framework.utility.CheckValidate;
import com.renvatec.apps.framework.utility.FormatUtil;
import com.renvatec.apps.framework.utility.PicassoUtil;
import com.renvatec.apps.module.ads.AdsModule;
import com.renvatec.apps.module.ads.model.AdsModel;
import com.renvatec.apps.module.note.data.NoteElement;
import com.renvatec.apps.module.note.database.TableNote;
import com.renvatec.apps.module.note.define.Utility;
import com.renvatec.apps.module.note.listener.InterfaceAdapter;
import com.renvatec.apps.note.R;

import java.util.ArrayList;
import java.util.List;

public class NoteAdapter extends BaseAdapter implements InterfaceAdapter {
	private Activity mActivity;
	private LayoutInflater inflater;
	/**
	 * Starts as an empty list, so getCount is 0 before setDataList is called; setDataList later
	 * replaces this reference rather than copying into it.
	 */
	private List<TableNote> dataList = new ArrayList<TableNote>();

	public NoteAdapter(Activity activity) {
		mActivity = activity;

		// The inflater is fetched once here and reused for every new row built in getView.
		inflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return dataList.size();
	}

	@Override
	public TableNote getTableNote(int position) {
		// Any exception from the lookup, such as a position outside the list, is swallowed, so
		// callers get null instead and must check for it.
		TableNote item = null;
		try {
			item = dataList.get(position);
		} catch (Exception e) {
		}

		return item;
	}

	@Override
	public int longPressedItemNum() {
		// Counts the records currently marked as long-pressed, i.e. selected; two flagged out of
		// five gives 2.
		int count = 0;
		for (int i = 0; i < dataList.size(); i++) {
			if (dataList.get(i).isLongPressed())
				count++;
		}

		return count;
	}

	@Override
	public void resetAllLongPressedItem() {
		for (TableNote item : dataList) {
			item.setLongPressed(false);
		}
		// The refresh makes getView redraw each row without the selection border.
		notifyDataSetChanged();
	}

	@Override
	public void requestSelectAll() {
		for (TableNote item : dataList) {
			item.setLongPressed(true);
		}
		notifyDataSetChanged();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself rather than a record; getTableNote is the accessor that
		// yields the TableNote.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/* ///////////////////////////////////////////////////////////////////////////////////
	 * //  ------- BEGIN interface InterfaceAdapter --------
	 * ///////////////////////////////////////////////////////////////////////////////// */
	@Override
	public void setDataList(List<TableNote> data) {
		// Only the reference is swapped and no refresh happens here, so notifyCommonDataSetChanged
		// must follow for the rows to change.
		dataList = data;
	}

	@Override
	public void notifyCommonDataSetChanged() {
		notifyDataSetChanged();
	}

	@Override
	public List<TableNote> getDataList() {
		// Returns the adapter's own list instance, so edits made through it change what getView
		// draws after the next refresh.
		return dataList;
	}
	/* ///////////////////////////////////////////////////////////////////////////////////
	 * //  ------- END interface InterfaceAdapter --------
	 * ///////////////////////////////////////////////////////////////////////////////// */

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// With no data there is nothing to bind, and null is returned instead of a row.
		if (dataList == null || dataList.size() == 0)
			return null;

		int theme = ThemeUtil.getCurrentTheme(mActivity);
		int MAX_ROW = 3;

		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();

			// The layout style is read only when a new row is inflated: "vgv" picks the grid item
			// layout and anything else, including null, picks the list layout, so a recycled row
			// keeps the layout it was inflated with.
			String viewState = CacheData.getValuesByKey(mActivity, "KEY_VIEW");
			if ("vgv".equals(viewState))
				convertView = inflater.inflate(R.layout.note_item_grid_layout, null);
			else
				convertView = inflater.inflate(R.layout.note_item_list_layout, null);

			holder.titleText = (TextView) convertView.findViewById(R.id.nill_title_text_view);
			holder.descriptionLayout = (LinearLayout) convertView.findViewById(R.id.nill_description_layout);
			holder.updatedDateText = (TextView) convertView.findViewById(R.id.nill_updated_date_text_view);
			holder.thumbnail = (ImageView) convertView.findViewById(R.id.nill_thumbnail);
			holder.alarmImage = (ImageView) convertView.findViewById(R.id.nill_alarm_image);
			holder.mContentLayout = (LinearLayout) convertView.findViewById(R.id.nill_content_layout);
			holder.mAdsLayout = (FrameLayout) convertView.findViewById(R.id.nill_ads_layout);
			holder.color = (FrameLayout) convertView.findViewById(R.id.nill_color);

			// The holder is stored as the tag so the recycled-row branch below can skip the
			// findViewById lookups.
			convertView.setTag(holder);

			// -- Set theme (0 is the dark theme)
			if (theme == ThemeUtil.THEME_DARK) {
				// Dark-theme styling is applied once at inflation; the background is set again
				// below on every bind.
				View mainLayout = convertView.findViewById(R.id.nill_layout_main);
				mainLayout.setBackgroundResource(R.drawable.custom_item_dark_background);

				holder.titleText.setTextColor(mActivity.getResources()
						.getColor(R.color.color_level_2));
				holder.updatedDateText.setTextColor(mActivity.getResources()
						.getColor(R.color.color_level_2));
			}
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		TableNote item = dataList.get(position);

		// -- Background color
		//
		ViewGroup mainLayout = (ViewGroup) convertView.findViewById(R.id.nill_layout_main);
		// The theme default first, so a recycled view drops the last note's text colour.
		holder.titleText.setTextColor(theme == ThemeUtil.THEME_DARK ? mActivity.getResources().getColor(R.color.color_level_2) : Color.BLACK);
		// The date text copies whatever colour the title just received, so both start from the
		// same theme default.
		holder.updatedDateText.setTextColor(holder.titleText.getTextColors());
		String mEnableBgColor = CacheData.getValuesByKey(mActivity, "bgcolor");
		// A per-note background is used only when the "bgcolor" setting is "on" (any letter case)
		// and the note has a non-zero background colour; otherwise the theme drawable is used.
		if (mEnableBgColor != null && mEnableBgColor.equalsIgnoreCase("on")
				&& item.getBackground_color() != 0) {

			// A selected note shows the grey border instead of its own colour, in both themes.
			if (item.isLongPressed()) {
				if (theme == ThemeUtil.THEME_DARK) {
					mainLayout.setBackgroundResource(R.drawable.custom_border_grey_light_shadow);
				} else {
					mainLayout.setBackgroundResource(R.drawable.custom_border_grey_light_shadow);
				}
			} else {
				mainLayout.setBackgroundColor(item.getBackground_color());
			}

			// A text colour of 0 means unset. In that case the text keeps the theme default set above.
			if (item.getText_color() != 0) {
				holder.titleText.setTextColor(item.getText_color());
				holder.updatedDateText.setTextColor(item.getText_color());
			}
		} else {
			if (theme == ThemeUtil.THEME_DARK) {
				if (item.isLongPressed()) {
					convertView.findViewById(R.id.nill_layout_main).setBackgroundResource(R.drawable.custom_border_grey_light_shadow);
				} else {
					convertView.findViewById(R.id.nill_layout_main).setBackgroundResource(R.drawable.custom_item_dark_background);
				}
			} else {
				if (item.isLongPressed()) {
					convertView.findViewById(R.id.nill_layout_main).setBackgroundResource(R.drawable.custom_border_grey_light_shadow);
				} else {
					convertView.findViewById(R.id.nill_layout_main).setBackgroundResource(R.drawable.custom_item_background);
				}
			}
		}

		// -- Show ads
		//
		if (item.isEmpty()) {
			// A record whose isEmpty() is true is drawn as an ad slot: the note content is hidden
			// and the ad container is cleared and refilled on every bind.
			View all_content = convertView.findViewById(R.id.nill_all_content);
			all_content.setVisibility(View.GONE);
			// A recycled view may last have shown a note, which hid the ad area.
			holder.mAdsLayout.setVisibility(View.VISIBLE);

			// reset and set ads to position, because of remove view,this layout automatic do not need to recheck this flag
			holder.mAdsLayout.removeAllViews();

			// load ads
			AdsModel adsModel = new AdsModel(mActivity, holder.mAdsLayout);
			adsModel.setRequestCode(1); // dummy request code - regarded that positon in list view
			ModMgr.getInstance().startModule(null, AdsModule.class, adsModel);
		} else {
			View all_content = convertView.findViewById(R.id.nill_all_content);
			// Every visibility set in the ad branch is undone here, because this row may be a
			// recycled ad slot.
			all_content.setVisibility(View.VISIBLE);
			holder.mContentLayout.setVisibility(View.VISIBLE);
			holder.thumbnail.setVisibility(View.VISIBLE);
			holder.mAdsLayout.setVisibility(View.GONE);

			//init color
			if(item.getColor()==0) {
				if (theme == ThemeUtil.THEME_DARK) {
					holder.color.setBackgroundColor(Color.parseColor("#434343"));
				} else {
					holder.color.setBackgroundColor(Color.WHITE);
				}
			}
			else holder.color.setBackgroundColor(item.getColor());


			// -- Set data
			//
			String viewState = CacheData.getValuesByKey(mActivity, "KEY_VIEW");
			// A missing view state counts as "vev", so by default thumbnails can be shown.
			if (viewState == null || viewState.isEmpty())
				viewState = "vev";

			holder.titleText.setText(item.getTitle());
			//-- reset data for reuse this convertView
			holder.descriptionLayout.removeAllViews();

			Log.d(NoteAdapter.class.getName(), "url = " + item.getThumbnail());
			// The thumbnail needs all three conditions: the note is not locked, the view state is
			// "vev" or "vgv", and the thumbnail string is non-empty.
			if(item.getLocked() != TableNote.STATUS_LOCK &&
					("vev".equals(viewState) ||
							"vgv".equals(viewState)) &&
					CheckValidate.isNotEmpty(item.getThumbnail()))
			{
				// with a thumbnail only one description row is shown
				MAX_ROW = 1;
				holder.thumbnail.setVisibility(View.VISIBLE);
				PicassoUtil.picasso(mActivity, item.getThumbnail())
						.fit()
						.centerCrop()
						.into(holder.thumbnail);
			} else {
				holder.thumbnail.setVisibility(View.GONE);
			}

			// "vlv" hides the description entirely; any other state shows either the locked
			// message or up to MAX_ROW content rows.
			if (!"vlv".equals(viewState)) {
				holder.descriptionLayout.setVisibility(View.VISIBLE);

				// A locked note never shows its content: a single read-only text element with the
				// locked message is built instead, and the thumbnail is hidden.
				if (item.getLocked() == TableNote.STATUS_LOCK) {
					String mLockedDes = mActivity.getResources().getString(R.string.msg_locked);

					NoteElement lockElement = new NoteElement(null, mLockedDes, "txt");

					lockElement.setReadOnly(true);
					lockElement.buildView(mActivity, holder.descriptionLayout);
					lockElement.updateColor(item.getText_color());

					holder.thumbnail.setVisibility(View.GONE);
				} else {
					// Only elements with non-empty content are looked at; among them, "txt" and
					// "checklist" get a view and count toward the limit, while other types only
					// get updateColor. With MAX_ROW 3 and elements txt "a", txt "", checklist "b",
					// txt "c", txt "d", the rows "a", "b" and "c" are built, the empty one is
					// skipped, and the loop breaks before "d".
					List<NoteElement> mElements = Utility.getObjectsFromJsonString(item.getContent());

					int countShow = 0;
					for (int i = 0; i < mElements.size(); i++) {
						NoteElement element = mElements.get(i);
						element.setReadOnly(true);

						if (!CheckValidate.isEmpty(element.getOriginalContent())) {
							if (element.getType().equals("txt")) {
								++countShow;
								element.buildView(mActivity, holder.descriptionLayout);
							} else if (element.getType().equals("checklist")) {
								++countShow;
								element.buildView(mActivity, holder.descriptionLayout);
							}

							element.updateColor(item.getText_color());
							if (countShow >= MAX_ROW)
								break;
						}
					}
				}

			} else {
				//-- reset data for reuse this convertView
				holder.descriptionLayout.removeAllViews();
				holder.descriptionLayout.setVisibility(View.GONE);
			}

			// The alarm icon shows only for a reminder strictly in the future; a past or zero
			// reminder date hides it.
			if (item.getReminder_date() > System.currentTimeMillis()) {
				holder.alarmImage.setVisibility(View.VISIBLE);

				if (theme == ThemeUtil.THEME_DARK) {
					holder.alarmImage.setColorFilter(Color.WHITE);
				}
			} else {
				holder.alarmImage.setVisibility(View.GONE);
			}

			String sortByState = CacheData.getValuesByKey(mActivity, "KEY_SORT_BY");
			// When sorting by "vsbc", the line shows the category plus the created date, or the
			// category alone if no positive created date is stored; any other sort shows the
			// category plus the updated date.
			if ("vsbc".equals(sortByState)) {
				if(item.getCreated_date() > 0)
					holder.updatedDateText.setText(item.category_name + "\n" + FormatUtil.convertLongTimeToString(item.getCreated_date()));
				else
					holder.updatedDateText.setText(item.category_name);
			}
			else
				holder.updatedDateText.setText(item.category_name + "\n" + FormatUtil.convertLongTimeToString(item.getUpdated_date()));

		}
		return convertView;
	}

	@Override
	public void notifyDataSetChanged() {
		// A plain pass-through to BaseAdapter; notifyCommonDataSetChanged and the selection
		// methods all end up here.
		super.notifyDataSetChanged();
	}

	/**
	 * Caches a row's child views; it is created once per inflated row and reused through the view
	 * tag.
	 */
	private class ViewHolder {
		public TextView titleText;
		public LinearLayout descriptionLayout;
		public TextView updatedDateText;
		public ImageView thumbnail;
		public ImageView alarmImage;
		private LinearLayout mContentLayout;
		private FrameLayout mAdsLayout;
		private FrameLayout color;
	}

}

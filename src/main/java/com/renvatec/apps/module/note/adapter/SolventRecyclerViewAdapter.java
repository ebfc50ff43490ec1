/*
 * Binds TableNote records to RecyclerView items, always inflating the grid item layout. The list
 * arrives through the constructor or setDataList, and after replacing it the caller must call
 * notifyCommonDataSetChanged; the selection methods refresh by themselves. onCreateViewHolder
 * builds SolventViewHolders wired to the item event listener. onBindViewHolder fills each holder
 * from cached theme, view, colour and sort settings, and shows an ad instead of a note for records
 * whose isEmpty() is true.
 */
package com.renvatec.apps.module.note.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.renvatec.apps.framework.module.ModMgr;
import com.renvatec.apps.framework.theme.ThemeUtil;
import com.renvatec.apps.framework.utility.CacheData;
import com.renvatec.apps.framework.utility.CheckValidate;
import com.renvatec.apps.framework.utility.FormatUtil;
import com.renvatec.apps.framework.utility.PicassoUtil;
import com.renvatec.apps.module.ads.AdsModule;
import com.renvatec.apps.module.ads.model.AdsModel;
import com.renvatec.apps.module.note.data.NoteElement;
import com.renvatec.apps.module.note.data.SolventViewHolders;
import com.renvatec.apps.module.note.database.TableNote;
import com.renvatec.apps.module.note.define.Utility;
import com.renvatec.apps.module.note.listener.InterfaceAdapter;
import com.renvatec.apps.module.note.listener.OnItemEventListener;
import com.renvatec.apps.note.R;

import java.util.List;

public class SolventRecyclerViewAdapter extends RecyclerView.Adapter<SolventViewHolders> implements InterfaceAdapter {

	/**
	 * Held by reference, not copied, so the caller and this adapter share one list.
	 */
	private List<TableNote> dataList;
	private Activity mActivity;
	private OnItemEventListener listener;

	public SolventRecyclerViewAdapter(Activity activity, List<TableNote> dataList, OnItemEventListener listener) {
		this.dataList = dataList;
		mActivity = activity;
		this.listener = listener;
	}

	@Override
	public SolventViewHolders onCreateViewHolder(ViewGroup parent, int viewType) {
		// Every item uses the grid layout regardless of the "KEY_VIEW" setting, and each holder
		// gets the same listener so item events reach the caller.
		View layoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.note_item_grid_layout, null);
		SolventViewHolders viewHolder = new SolventViewHolders(layoutView);
		viewHolder.setListener(listener);
		return viewHolder;
	}

	/* ///////////////////////////////////////////////////////////////////////////////////
	 * //  ------- BEGIN interface InterfaceAdapter --------
	 * ///////////////////////////////////////////////////////////////////////////////// */
	@Override
	public TableNote getTableNote(int position) {
		TableNote item = null;
		try {
			// A position outside the list, or any other failure in the lookup, yields null rather
			// than an exception.
			item= dataList.get(position);
		} catch (Exception e) {
		}

		return item;
	}

	@Override
	public int longPressedItemNum() {
		int count = 0;
		// Returns how many records are currently selected; on a three-note list this is 3 after
		// requestSelectAll.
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
		// Refreshing redraws every item so their selection borders disappear.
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
	public void notifyCommonDataSetChanged() {
		notifyDataSetChanged();
	}

	@Override
	public List<TableNote> getDataList() {
		return dataList;
	}

	@Override
	public void setDataList(List<TableNote> data) {
		// Only the reference changes; notifyCommonDataSetChanged must be called afterwards for the
		// items to rebind.
		dataList = data;
	}
	/* ///////////////////////////////////////////////////////////////////////////////////
	 * //  ------- END interface InterfaceAdapter --------
	 * ///////////////////////////////////////////////////////////////////////////////// */


	@Override
	public void onBindViewHolder(SolventViewHolders holder, int position) {

		// The theme is read on every bind, so a theme switch takes effect at the next refresh
		// without recreating holders.
		int theme = ThemeUtil.getCurrentTheme(mActivity);
		final int MAX_ROW = 3;

		TableNote item = dataList.get(position);
		// The theme and the isChangeBgColor flag set below are kept on the holder for use outside
		// this method.
		holder.theme = theme;

		// -- Background color (theme 0 is the dark theme)
		//
		// The theme default first, so a recycled holder drops the last note's text colour.
		holder.titleText.setTextColor(theme == ThemeUtil.THEME_DARK ? mActivity.getResources().getColor(R.color.color_level_2) : Color.BLACK);
		// Resetting both text colours first matters because holders are reused; the date text
		// simply copies the title's colour.
		holder.updatedDateText.setTextColor(holder.titleText.getTextColors());
		String mEnableBgColor = CacheData.getValuesByKey(mActivity, "bgcolor");
		if (mEnableBgColor != null && mEnableBgColor.equalsIgnoreCase("on")
				&& item.getBackground_color() != 0) {

			// Marks that this item shows its own background colour rather than a theme drawable.
			holder.isChangeBgColor = true;

			// While the item is selected, the grey border replaces the note's colour in either
			// theme.
			if (item.isLongPressed()) {
				if (theme == ThemeUtil.THEME_DARK) {
					holder.layoutMain.setBackgroundResource(R.drawable.custom_border_grey_light_shadow);
				} else {
					holder.layoutMain.setBackgroundResource(R.drawable.custom_border_grey_light_shadow);
				}
			} else {
				holder.layoutMain.setBackgroundColor(item.getBackground_color());
			}

			// A text colour of 0 means unset, which leaves the theme default in place.
			if (item.getText_color() != 0) {
				holder.titleText.setTextColor(item.getText_color());
				holder.updatedDateText.setTextColor(item.getText_color());
			}
		} else {

			holder.isChangeBgColor = false;

			if (theme == ThemeUtil.THEME_DARK) {
				if (item.isLongPressed()) {
					holder.layoutMain.setBackgroundResource(R.drawable.custom_border_grey_light_shadow);
				} else {
					holder.layoutMain.setBackgroundResource(R.drawable.custom_item_dark_background);
				}
			} else {
				if (item.isLongPressed()) {
					holder.layoutMain.setBackgroundResource(R.drawable.custom_border_grey_light_shadow);
				} else {
					holder.layoutMain.setBackgroundResource(R.drawable.custom_item_background);
				}
			}
		}

		// -- Show ads
		//
		if (item.isEmpty()) {
			// Ad slots hide the whole note content block and rebuild the ad container from scratch
			// on each bind.
			holder.layoutContent.setVisibility(View.GONE);
			// A holder that last bound a note has its ad area hidden.
			holder.mAdsLayout.setVisibility(View.VISIBLE);

			// reset and set ads to position, because of remove view,this layout automatic do not need to recheck this flag
			holder.mAdsLayout.removeAllViews();

			// load ads
			AdsModel adsModel = new AdsModel(mActivity, holder.mAdsLayout);
			adsModel.setRequestCode(1); // dummy request code - regarded that positon in list view
			ModMgr.getInstance().startModule(null, AdsModule.class, adsModel);
		} else {
			// Restores everything the ad branch hides, since the holder may last have shown an ad.
			holder.layoutContent.setVisibility(View.VISIBLE);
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
			if (viewState == null || viewState.isEmpty())
				viewState = "vev";

			holder.titleText.setText(item.getTitle());
			//-- reset data for reuse this convertView
			holder.descriptionLayout.removeAllViews();

			Log.d(NoteAdapter.class.getName(), "url = " + item.getThumbnail());
			// A thumbnail needs an unlocked note, view state "vev" or "vgv" (a missing state
			// counts as "vev"), and a non-empty thumbnail string; MAX_ROW stays 3 here even when a
			// thumbnail is shown.
			if(item.getLocked() != TableNote.STATUS_LOCK &&
					("vev".equals(viewState) ||
							"vgv".equals(viewState)) &&
					CheckValidate.isNotEmpty(item.getThumbnail()))
			{
				holder.thumbnail.setVisibility(View.VISIBLE);
				PicassoUtil.picasso(mActivity, item.getThumbnail())
						.fit()
						.centerCrop()
						.into(holder.thumbnail);
			} else {
				holder.thumbnail.setVisibility(View.GONE);
			}

			if (!"vlv".equals(viewState)) {
				holder.descriptionLayout.setVisibility(View.VISIBLE);

				// A locked note shows only the locked message as one read-only text row, and never
				// its thumbnail or content.
				if (item.getLocked() == TableNote.STATUS_LOCK) {
					String mLockedDes = mActivity.getResources().getString(R.string.msg_locked);

					NoteElement lockElement = new NoteElement(null, mLockedDes, "txt");

					lockElement.setReadOnly(true);
					lockElement.buildView(mActivity, holder.descriptionLayout);
					lockElement.updateColor(item.getText_color());

					holder.thumbnail.setVisibility(View.GONE);
				} else {
					List<NoteElement> mElements = Utility.getObjectsFromJsonString(item.getContent());

					int countShow = 0;
					// Elements with empty content are skipped; "txt" and "checklist" elements get
					// a view and count toward MAX_ROW, so with four non-empty text elements only
					// the first three appear.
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

			// The alarm icon appears only for a reminder later than the current time, tinted white
			// under the dark theme.
			if (item.getReminder_date() > System.currentTimeMillis()) {
				holder.alarmImage.setVisibility(View.VISIBLE);

				if (theme == ThemeUtil.THEME_DARK) {
					holder.alarmImage.setColorFilter(Color.WHITE);
				}
			} else {
				holder.alarmImage.setVisibility(View.GONE);
			}

			String sortByState = CacheData.getValuesByKey(mActivity, "KEY_SORT_BY");
			// Sorting by "vsbc" shows the created date, or only the category when none is stored;
			// every other sort order shows the updated date.
			if ("vsbc".equals(sortByState)) {
				if(item.getCreated_date() > 0)
					holder.updatedDateText.setText(item.category_name + "\n" + FormatUtil.convertLongTimeToString(item.getCreated_date()));
				else
					holder.updatedDateText.setText(item.category_name);
			}
			else
				holder.updatedDateText.setText(item.category_name + "\n" + FormatUtil.convertLongTimeToString(item.getUpdated_date()));

		}

	}

	@Override
	public int getItemCount() {
		// Counts every record, ad slots included, since each one becomes an item.
		return dataList.size();
	}
}

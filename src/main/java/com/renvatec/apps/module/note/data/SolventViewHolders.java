/*
 * Holds the child views of one note card in a RecyclerView and turns taps on the card into calls
 * on an OnItemEventListener. The constructor looks up every child view and registers the holder
 * for click and long click. It also applies dark-theme colors once, using the theme read at that
 * moment, so existing holders keep their styling if the theme later changes. Each event reports
 * the holder's position with a null parent and id 0.
 */
package com.renvatec.apps.module.note.data;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renvatec.apps.framework.theme.ThemeUtil;
import com.renvatec.apps.module.note.listener.OnItemEventListener;
import com.renvatec.apps.note.R;

public class SolventViewHolders extends RecyclerView.ViewHolder implements
        View.OnClickListener, View.OnLongClickListener {
	private OnItemEventListener listener;

	public TextView titleText;
	public LinearLayout descriptionLayout;
	public TextView updatedDateText;
	public ImageView thumbnail;
	public ImageView alarmImage;
	public LinearLayout mContentLayout;
	public FrameLayout mAdsLayout;
	public FrameLayout color;
	public ViewGroup layoutMain;
	public ViewGroup layoutContent;

	/**
	 * Theme captured at construction; onClick compares against this value instead of reading the
	 * current theme again.
	 */
	public int theme = 0;
	public boolean isChangeBgColor = false;	//To create effect for layout View

	public SolventViewHolders(View itemView) {
		super(itemView);
		itemView.setOnClickListener(this);
		itemView.setOnLongClickListener(this);
		theme = ThemeUtil.getCurrentTheme(itemView.getContext());
		this.titleText = (TextView) itemView.findViewById(R.id.nill_title_text_view);
		this.descriptionLayout = (LinearLayout) itemView.findViewById(R.id.nill_description_layout);
		this.updatedDateText = (TextView) itemView.findViewById(R.id.nill_updated_date_text_view);
		this.thumbnail = (ImageView) itemView.findViewById(R.id.nill_thumbnail);
		this.alarmImage = (ImageView) itemView.findViewById(R.id.nill_alarm_image);
		this.mContentLayout = (LinearLayout) itemView.findViewById(R.id.nill_content_layout);
		this.mAdsLayout = (FrameLayout) itemView.findViewById(R.id.nill_ads_layout);
		this.color = (FrameLayout) itemView.findViewById(R.id.nill_color);
		this.layoutMain = (ViewGroup) itemView.findViewById(R.id.nill_layout_main);
		this.layoutContent = (ViewGroup) itemView.findViewById(R.id.nill_all_content);

		if (theme == ThemeUtil.THEME_DARK){
			layoutMain.setBackgroundResource(R.drawable.custom_item_dark_background);
			titleText.setTextColor(itemView.getContext().getResources().getColor(R.color.color_level_2));
			updatedDateText.setTextColor(itemView.getContext().getResources().getColor(R.color.color_level_2));
		}
	}

	public void setListener(OnItemEventListener listener) {
		this.listener = listener;
	}

	@Override
	public void onClick(View v) {
		// When the flag is set, a tap replaces the card background with the bordered shadow
		// drawable before the listener runs, and nothing in this class restores the earlier
		// background.
		if(isChangeBgColor){
			if (theme == ThemeUtil.THEME_DARK){
				layoutMain.setBackgroundResource(R.drawable.custom_border_grey_light_shadow);
			}else {
				layoutMain.setBackgroundResource(R.drawable.custom_border_grey_light_shadow);
			}
		}
		// Clicks arriving before setListener are ignored; the position is passed with a null
		// parent view and id 0.
		if (listener != null) {
			listener.onItemClick(null, v, getPosition(), 0);
		}
	}

	@Override
	public boolean onLongClick(View v) {
		if (listener != null) {
			listener.onItemLongClick(null, v, getPosition(), 0);
		}
		// Returns false, so the long press is reported to the view system as not consumed.
		return false;
	}

}

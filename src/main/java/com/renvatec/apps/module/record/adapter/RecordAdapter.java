/*
 * List adapter for recording file names, paired with a selection flag for each name. setDataList
 * resets every flag to false, switchElement toggles one flag, and isShowDeleteButton reports
 * whether any flag is set. getDataListAfterDelete keeps only unselected names. getView formats
 * each name into a numbered title with its recorded length, colours the highlighted row by theme
 * unless a saved text colour overrides it, and shows checkboxes on all rows once anything is
 * selected.
 */
package com.renvatec.apps.module.record.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvatec.apps.framework.debug.Debug;
import com.renvatec.apps.framework.theme.ThemeUtil;
import com.renvatec.apps.framework.utility.CacheData;
import com.renvatec.apps.module.record.utils.AudioUtils;
import com.renvatec.apps.note.R;

import java.util.ArrayList;
import java.util.List;

/**
 * This class is used to bind data about records information
 * includes title and delete button
 */
public class RecordAdapter extends BaseAdapter {
    /**
     * The caller's list object is kept rather than copied, so getDataListAfterDelete changes that
     * same list in place.
     */
    private List<String> dataList;
    /**
     * Kept index-for-index with dataList; setDataList fills one false entry per name.
     */
    private List<Boolean> statusList;
    private Activity mActivity;
    private LayoutInflater inflater;
    /**
     * Index of the highlighted row. It defaults to 0, so the first row is highlighted until set.
     */
    private int curentPosition = 0;


    public RecordAdapter(Activity activity) {
        this.dataList = new ArrayList<>();
        this.statusList = new ArrayList<>();
        this.mActivity = activity;
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public void setCurentPosition(int curentPosition) {
        this.curentPosition = curentPosition;
    }

    @Override
    public int getCount() {
        return dataList.size();
    }

    /**
     * An index out of range returns null instead of throwing.
     */
    public String getRecordName(int position) {
        String data = null;
        try {
            data = dataList.get(position);
        } catch (Exception e) {
            // ignore
        }
        return data;
    }

    @Override
    public Object getItem(int position) {
        // Returns the position, not the name; getRecordName gives the name.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }


    public void setDataList(List<String> dataList) {
        this.dataList = dataList;
        statusList.clear();
        for (int i = 0; i < dataList.size(); i++) {
            statusList.add(false);
        }
    }

    public void switchElement(int position) {
        // remove(int) returns the old flag, and the negation is inserted back at the same index.
        // The position must be in range or the list throws.
        boolean status = statusList.remove(position);
        statusList.add(position, !status);
        for (int i = 0; i < statusList.size(); i++) {
            Debug.d(RecordAdapter.class.getName(), "status = " + String.valueOf(statusList.get(i)));
        }
    }

    /**
     * For example, names [a, b, c] with flags [false, true, false] return [a, c], and dataList
     * becomes [a, c].
     */
    public List<String> getDataListAfterDelete() {
        List<String> tempList = new ArrayList<>();
        for (int i = 0; i < dataList.size(); i++) {
            if (!statusList.get(i)) {
                tempList.add(dataList.get(i));
            }
        }
        dataList.clear();
        for (int i = 0; i < tempList.size(); i++) {
            dataList.add(tempList.get(i));
        }
        return tempList;
    }


    /**
     * True as soon as any one flag is set; false for an empty list.
     */
    public boolean isShowDeleteButton() {
        boolean status = false;
        for (int i = 0; i < statusList.size(); i++) {
            if (statusList.get(i)) {
                status = true;
                break;
            }
        }
        return status;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // No row view is built when there is no data.
        if (dataList == null || dataList.size() == 0) {
            return null;
        }
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.dialog_list_view_item, null);
            holder = new ViewHolder();
            holder.titleText = (TextView) convertView.findViewById(R.id.ri_text_view);
            holder.deleteButton = (ImageView) convertView.findViewById(R.id.ri_image_view);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        String title = dataList.get(position);
        try {
            // For example, "record_5_1200.3gp" splits into [record, 5, 1200.3gp], giving length
            // 1200 and, at position 0, "(1) record_5.3gp - " plus
            // AudioUtils.getRecordingString(1200) plus "s". A name whose last part is not a number
            // after removing .3gp, or which has no underscore, is shown unchanged.
            String[] item = title.split("_");
            long length = Long.parseLong(item[item.length - 1].replace(".3gp", ""));
            title = "(" + String.valueOf(position + 1) + ") record_" + item[1] + ".3gp" + " - " + AudioUtils.getRecordingString(length) + "s";
        } catch (Exception ignored) {
            // ignore
        }
        holder.titleText.setText(title);
        int theme = ThemeUtil.getCurrentTheme(mActivity);
        // Dark theme uses color_level_4 for the highlighted row and white for the others. Other
        // themes use blue and black.
        if (theme == ThemeUtil.THEME_DARK) {
            if (curentPosition == position) {
                holder.titleText.setTextColor(mActivity.getResources().getColor(R.color.color_level_4));
            } else {
                holder.titleText.setTextColor(Color.WHITE);
            }
        } else {
            if (curentPosition == position) {
                holder.titleText.setTextColor(Color.BLUE);
            } else {
                holder.titleText.setTextColor(Color.BLACK);
            }

        }

        // Once any row is selected, every row shows a checked or unchecked box.
        if (isShowDeleteButton()) {
            holder.deleteButton.setVisibility(View.VISIBLE);
            if (statusList.get(position)) {
                holder.deleteButton.setImageResource(R.drawable.checked);
            } else {
                holder.deleteButton.setImageResource(R.drawable.unchecked);
            }
        } else {
            holder.deleteButton.setVisibility(View.GONE);
        }

        // apply the saved text color, if any
        int textColor = CacheData.getValuesIntByKey(mActivity, "text_color");
        // A non-zero saved colour overrides the theme colours set above, including the highlight
        // colour.
        if (textColor != 0) {
            holder.titleText.setTextColor(textColor);
            holder.deleteButton.setColorFilter(textColor);
        } else {
            // Resets a tint that a recycled row may still carry from an earlier colour.
            holder.deleteButton.setColorFilter(Color.TRANSPARENT);
        }
        Debug.d(RecordAdapter.class.getName(), "update status = " + String.valueOf(statusList.get(position)));
        return convertView;
    }

    /**
     * Stored in the row's tag so a recycled row skips the findViewById lookups.
     */
    private class ViewHolder {
        public TextView titleText;
        public ImageView deleteButton;

    }
}

/*
 * Backs a grid of color swatches. Each entry of the list supplied through setDataList becomes one
 * row inflated from the color_item layout. The row's swatch background is tinted with the entry's
 * color, and its check mark is shown only for entries marked checked. Rows are recycled through a
 * view holder stored as the view's tag.
 */
package com.renvatec.apps.module.color.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.renvatec.apps.module.color.data.ColorParam;
import com.renvatec.apps.note.R;

import java.util.ArrayList;
import java.util.List;

public class ColorAdapter extends BaseAdapter {
    private List<ColorParam> dataList = new ArrayList<ColorParam>();
    private LayoutInflater inflater;

    public ColorAdapter(Activity activity) {
        this.inflater = (LayoutInflater) activity.
                getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }


    public List<ColorParam> getDataList() {
        return dataList;
    }

    /**
     * Replaces the backing list by reference; the caller must call notifyDataSetChanged afterwards
     * for the grid to redraw with it.
     */
    public void setDataList(List<ColorParam> dataList) {
        this.dataList = dataList;
    }

    @Override
    public int getCount() {
        // The row count follows the current list, so an empty list shows no swatches.
        return dataList.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = null;
        if (dataList != null && dataList.size() != 0) {
            final ViewHolder viewHolder;
            // A new row is inflated only when the grid offers no recycled view; otherwise the
            // holder saved in its tag spares repeated findViewById lookups.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.color_item, null);
                viewHolder = new ViewHolder();
                viewHolder.color = (ImageView) convertView.findViewById(R.id.ci_color);
                viewHolder.checked = (ImageView) convertView.findViewById(R.id.ci_checked);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            final ColorParam colorParam = dataList.get(position);
            // mutate gives this row its own drawable state, so setting the color does not tint
            // other swatches that share the same background resource.
            GradientDrawable bgShape = (GradientDrawable) viewHolder.color.getBackground().mutate();
            bgShape.setColor(colorParam.getColor());
            if(colorParam.isChecked())
                viewHolder.checked.setVisibility(View.VISIBLE);
            else
                viewHolder.checked.setVisibility(View.GONE);
            view = convertView;
        }
        return view;
    }

    private class ViewHolder{
        ImageView color, checked;
    }
}

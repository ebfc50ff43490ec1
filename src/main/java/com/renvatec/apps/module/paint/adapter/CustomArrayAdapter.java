/*
 * String spinner adapter that renders both the closed spinner and its dropdown rows from the same
 * spinner_item layout, with text coloured for the current theme or the stored custom colour.
 */
package com.renvatec.apps.module.paint.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.renvatec.apps.framework.theme.ThemeUtil;
import com.renvatec.apps.framework.utility.CacheData;
import com.renvatec.apps.note.R;

import java.util.List;

public class CustomArrayAdapter extends ArrayAdapter<String> {

    /**
     * The same list is handed to the superclass, and getCustomView reads each row's label from it
     * by position.
     */
    private List<String> objects;
    private Context context;

    public CustomArrayAdapter(Context context, List<String> objects) {
        super(context, android.R.layout.simple_spinner_dropdown_item, objects);
        this.objects = objects;
        this.context = context;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return getCustomView(position, convertView, parent);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return getCustomView(position, convertView, parent);
    }

    /**
     * Inflates a new row on every call and does not reuse convertView. The stored text colour is
     * read each time, so a changed colour shows on the next redraw.
     */
    private View getCustomView(int position, View convertView, ViewGroup parent) {
        int textColor = CacheData.getValuesIntByKey(context, "text_color");
        int theme = ThemeUtil.getCurrentTheme(context);

        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View row = inflater.inflate(R.layout.spinner_item, parent, false);
        TextView textView = (TextView) row.findViewById(R.id.si_textview);
        textView.setText(objects.get(position));

        // A stored 0 means no custom colour. In that case the text is white on the dark theme and
        // color_black_1 otherwise.
        if(textColor != 0){
            textView.setTextColor(textColor);
        }else {
            if(theme == ThemeUtil.THEME_DARK) {
                textView.setTextColor(Color.WHITE);
            }else
                textView.setTextColor(context.getResources().getColor(R.color.color_black_1));
        }

        return row;
    }
}

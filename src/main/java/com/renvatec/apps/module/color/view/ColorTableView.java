/*
 * Shows a color palette in a grid and reports the user's pick back to the color module.
 * setComponent wires the grid to a ColorAdapter and a click listener. showColorTable builds the
 * list with the current color first and checked, followed by the fixed palette. A click moves the
 * single check mark to the tapped swatch and sends a ColorModel carrying that color through the
 * running ColorModule's uniqueCast.
 */
package com.renvatec.apps.module.color.view;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.renvatec.apps.framework.module.ModMgr;
import com.renvatec.apps.framework.ui.views.BaseGUI;
import com.renvatec.apps.module.color.ColorModule;
import com.renvatec.apps.module.color.adapter.ColorAdapter;
import com.renvatec.apps.module.color.data.ColorParam;
import com.renvatec.apps.module.color.model.ColorModel;
import com.renvatec.apps.note.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Description : ColorTableView class
 *
 */

public class ColorTableView extends BaseGUI {
    private GridView mGridView;
    private ColorAdapter colorAdapter;

    /**
     * Constructor
     */
    public ColorTableView(Activity activity) {
        super(activity,  R.layout.color_table_view);
    }

    /**
     * @see com.renvatec.apps.framework.ui.views.BaseGUI#setComponent()
     */
    @Override
    protected void setComponent() {
        mGridView = (GridView) findViewById(R.id.ctv_gridview);
        // The adapter starts with an empty list, so the grid stays empty until showColorTable
        // supplies colors.
        colorAdapter = new ColorAdapter(mActivity);
        mGridView.setAdapter(colorAdapter);
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The selection is applied only while a ColorModule is registered with the module
                // manager; with none registered, the tap changes nothing.
                ColorModule colorModule =  (ColorModule)ModMgr.getInstance().getModule(ColorModule.class);
                if (colorModule != null) {
                    // Clearing every entry first leaves exactly one checked swatch, the tapped
                    // one.
                    for (int i = 0; i < colorAdapter.getDataList().size(); i++)
                        colorAdapter.getDataList().get(i).setChecked(false);
                    colorAdapter.getDataList().get(position).setChecked(true);
                    colorAdapter.notifyDataSetChanged();
                    // The model carries only the chosen color; it is built without an activity or
                    // container and keeps its default request code, REQUEST_SHOW.
                    ColorModel colorModel = new ColorModel(null, null);
                    colorModel.setColor(colorAdapter.getDataList().get(position).getColor());
                    colorModule.uniqueCast(colorModel);
                }
            }
        });
    }


    public void showColorTable(int color) {
        int[] colors = new int[]{Color.parseColor("#ffffff"),Color.parseColor("#000000"),
                Color.parseColor("#434343"),Color.parseColor("#666666"),Color.parseColor("#bebebe"),
                Color.parseColor("#dddddd"),Color.parseColor("#E6E7E8"),Color.parseColor("#eff3f5"),
                Color.parseColor("#ebf3f7"),Color.parseColor("#dde9f0"),Color.parseColor("#c1cdcd"),
                Color.parseColor("#007fff"), Color.parseColor("#00868b"),Color.parseColor("#ff0099cc"),
                Color.parseColor("#A4CC35"),Color.parseColor("#99cc99"),Color.parseColor("#7fff00"),
                Color.parseColor("#76eec6"),Color.parseColor("#99ccff"),Color.parseColor("#7fffd4"),
                Color.parseColor("#b9f6df"),Color.parseColor("#ff0000"),Color.parseColor("#ff00ff"),
                Color.parseColor("#ff7656"),Color.parseColor("#ffb4a2"),Color.parseColor("#ffd700"),
                Color.parseColor("#4b0082"), Color.parseColor("#800080"),Color.parseColor("#9900cc"),
                Color.parseColor("#9900ff"),Color.parseColor("#303F9F"),Color.parseColor("#0000ff"),
                Color.parseColor("#ffff00"),Color.parseColor("#bbaaee"),Color.parseColor("#d5bce2"),
                Color.parseColor("#cdaa7d"),Color.parseColor("#cdc0b0"),Color.parseColor("#faebd7")};
                // The given color always goes first and checked, even when it is not in the
                // palette, so the current color stays visible and selectable.
                List<ColorParam> datalist = new ArrayList<ColorParam>();
                ColorParam colorParam = new ColorParam();
                colorParam.setChecked(true);
                colorParam.setColor(color);
                datalist.add(colorParam);
                // Palette entries equal to the given color are skipped so it is not listed twice.
                // The palette has 38 entries, so a color matching one of them yields 38 rows with
                // it moved to the top, while a color outside the palette yields 39.
                for (int i = 0; i < colors.length; i++) {
                    if (colors[i] != color) {
                        ColorParam paletteParam = new ColorParam();
                        paletteParam.setChecked(false);
                        paletteParam.setColor(colors[i]);
                        datalist.add(paletteParam);
                    }
                }
        // The new list replaces the old one, and the notify call redraws the grid with it.
        colorAdapter.setDataList(datalist);
        colorAdapter.notifyDataSetChanged();
    }
}

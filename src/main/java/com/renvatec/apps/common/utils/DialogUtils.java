/*
 * Builds and shows a single-list picker dialog chosen by an integer type code. showDialog inflates
 * the layout and gets the title, rows and button label for that type from getDialogTitle,
 * getDataList and getButtonName. It then hands the rows to CommonAdapter. As each row is drawn,
 * the adapter asks isImageResource and getIconId for a radio-style marker read from cached
 * settings. The caller only ever gets an integer through OnItemClickListener: the tapped row
 * index, -1 on cancel or on the Cancel button, or 0 from the OK button of the sync folder dialog.
 */
package com.renvatec.apps.common.utils;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.renvatec.apps.common.define.DefineParam;
import com.renvatec.apps.common.listener.OnItemClickListener;
import com.renvatec.apps.framework.theme.ThemeUtil;
import com.renvatec.apps.framework.utility.CacheData;
import com.renvatec.apps.framework.utility.CheckValidate;
import com.renvatec.apps.note.R;

import java.util.ArrayList;
import java.util.List;

public class DialogUtils {

    /**
     * Type codes passed to showDialog. Any code a helper's switch does not list gets that helper's
     * fallback: no title, no rows, no icon and a "Cancel" button.
     */
    public static final int TYPE_THEME = 0;
    public static final int TYPE_OPTION_CATEGORY_ITEM = 1;
    public static final int TYPE_OPTION_PHOTO_ITEM = 2;
    public static final int TYPE_SCREEN_SECURITY = 3;
    public static final int TYPE_DISCONNECT_GOOGLE_DRIVER = 4;
    public static final int TYPE_IMPORT_DATABASE = 5;
    public static final int TYPE_IMPORT_EXPORT = 6;
    public static final int TYPE_IMPORT_EXPORT_NOTE = 7;
    public static final int TYPE_VIEW = 8;
    public static final int TYPE_FONT = 9;
    public static final int TYPE_SELECT_SYNC_FOLDER = 10;
    public static final int TYPE_SORT_BY = 11;
    public static final int TYPE_PUT_RESULT_CALCULATOR = 12;
    public static final int TYPE_RESET_PWD = 13;

    /**
     * The listener may be null, and then choices are dropped. Tapping a row, pressing the button
     * and cancelling each report a single integer to a non-null listener. Dismissing does not fire
     * the cancel listener, so no close reports twice.
     */
    public static void showDialog(Activity activity, final OnItemClickListener listener, int type) {
        final int theme = ThemeUtil.getCurrentTheme(activity);
        final AlertDialog alertDialog;

        LayoutInflater li = LayoutInflater.from(activity);
        // Inflated with no parent, because the dialog, not a view group, hosts this layout.
        final View promptsView = li.inflate(R.layout.list_view_dialog, null);

        // Get listview
        final ListView recordsListView = (ListView) promptsView.findViewById(R.id.lvd_listview);
        // Get title
        final TextView dialogTitle = (TextView) promptsView.findViewById(R.id.dialog_title);
        int titleId = getDialogTitle(type);
        // Resource ids are positive, so 0 means the type has no title. For example, TYPE_FONT and
        // TYPE_VIEW have no case in getDialogTitle, so their title view is hidden.
        if (titleId > 0) {
            dialogTitle.setText(titleId);
            // dark theme
            if (theme == ThemeUtil.THEME_DARK) {
                // Only the dark theme recolours the title. The light theme keeps the layout's
                // colour.
                dialogTitle.setTextColor(Color.WHITE);
            }
        } else {
            dialogTitle.setVisibility(View.GONE);
        }
        // Get adapter
        final CommonAdapter adapter = new CommonAdapter(activity, type);
        recordsListView.setAdapter(adapter);
        // Set value
        List<String> dataList = getDataList(activity, type);
        // Only the theme dialog highlights a row, and it uses the current theme code directly as
        // the row index. Every other type passes -1, which matches no row.
        int index = -1;
        if (type == TYPE_THEME) {
            index = ThemeUtil.getCurrentTheme(activity);
        }
        adapter.setDataList(dataList);
        adapter.setCurrentPosition(index);
        adapter.notifyDataSetChanged();

        AlertDialog.Builder alertDialogBuilder = ThemeUtil.getAlertDialog(activity);
        alertDialogBuilder.setView(promptsView);
        alertDialogBuilder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                dialog.cancel();
                // Back or a touch outside the dialog reports -1, so callers can tell "nothing
                // chosen" apart from any row index.
                if (listener != null) listener.onItemClick(-1);
            }
        }).setPositiveButton(getButtonName(type), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
                if (listener != null) {
                    // The sync folder dialog has one row at index 0 and an "OK" button. The button
                    // reports 0, so pressing it acts exactly like tapping that row.
                    if (type == TYPE_SELECT_SYNC_FOLDER) {
                        listener.onItemClick(0);
                    } else {
                        // For every other type the button reads "Cancel" and reports -1, the same
                        // as cancelling.
                        listener.onItemClick(-1);
                    }
                }
            }
        });

        // create alert dialog
        alertDialog = alertDialogBuilder.create();

        // Set after create() because the handler has to dismiss alertDialog, which is only
        // assigned at that point.
        recordsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int itemPosition, long arg) {
                alertDialog.dismiss();
                // itemPosition is the index into the list getDataList built, so it follows that
                // method's row order.
                if (listener != null) listener.onItemClick(itemPosition);
            }
        });
        // Failures from show(), such as a window token that is no longer valid, are printed and
        // swallowed, and the listener is then never called.
        try {
            // show it
            alertDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The order of the rows here is the contract with callers and with getIconId. Inserting or
     * reordering rows shifts every index the listener receives. An unknown type yields an empty
     * list.
     */
    private static List<String> getDataList(Activity activity, int type) {
        List<String> dataList = new ArrayList<>();
        switch (type) {
            case TYPE_THEME:
                // Dark comes first and light second. Positions 0 and 1 are compared with the
                // current theme code here, in showDialog and in getIconId.
                dataList.add(activity.getResources().getString(R.string.theme_dark));
                dataList.add(activity.getResources().getString(R.string.theme_light));
                break;
            case TYPE_SCREEN_SECURITY:
                dataList.add(activity.getResources().getString(R.string.item_pattern));
                dataList.add(activity.getResources().getString(R.string.item_password));
                break;
            case TYPE_OPTION_CATEGORY_ITEM:
                dataList.add(activity.getResources().getString(R.string.option_modify));
                dataList.add(activity.getResources().getString(R.string.option_delete));
                break;
            case TYPE_OPTION_PHOTO_ITEM:
                dataList.add(activity.getResources().getString(R.string.option_edit_photo));
                dataList.add(activity.getResources().getString(R.string.option_delete_photo));
                dataList.add(activity.getResources().getString(R.string.option_copy_photo));
                break;
            case TYPE_DISCONNECT_GOOGLE_DRIVER:
                dataList.add(activity.getResources().getString(R.string.msg_disconnect_google_driver));
                break;
            case TYPE_IMPORT_DATABASE:
                dataList.add(activity.getResources().getString(R.string.item_import_merge_join));
                dataList.add(activity.getResources().getString(R.string.item_import_merge_latest));
                dataList.add(activity.getResources().getString(R.string.item_import_merge_from_imported));
                dataList.add(activity.getResources().getString(R.string.item_import_merge_from_current));
                break;
            case TYPE_IMPORT_EXPORT:
                dataList.add(activity.getResources().getString(R.string.item_export_google_driver));
                dataList.add(activity.getResources().getString(R.string.item_import_google_driver));
                dataList.add(activity.getResources().getString(R.string.item_export_memory));
                dataList.add(activity.getResources().getString(R.string.item_import_memory));
                break;
            case TYPE_IMPORT_EXPORT_NOTE:
                dataList.add(activity.getResources().getString(R.string.item_export_memory));
                break;
            case TYPE_VIEW:
                dataList.add(activity.getResources().getString(R.string.item_list));
                dataList.add(activity.getResources().getString(R.string.item_reduced));
                dataList.add(activity.getResources().getString(R.string.item_expanded));
                dataList.add(activity.getResources().getString(R.string.item_grid_view));
                break;
            case TYPE_FONT:
                // Row order matches FONT_TINY through FONT_HUGE, that is 0 to 6, and getIconId
                // relies on this when it lights the row at the stored font number.
                dataList.add(activity.getResources().getString(R.string.font_tiny));
                dataList.add(activity.getResources().getString(R.string.font_small));
                dataList.add(activity.getResources().getString(R.string.font_extra_small));
                dataList.add(activity.getResources().getString(R.string.font_medium));
                dataList.add(activity.getResources().getString(R.string.font_large));
                dataList.add(activity.getResources().getString(R.string.font_extra_large));
                dataList.add(activity.getResources().getString(R.string.font_huge));
                break;
            case TYPE_SELECT_SYNC_FOLDER:
                dataList.add(activity.getResources().getString(R.string.item_select_google_drive_folder));
                break;
            case TYPE_SORT_BY:
                dataList.add(activity.getResources().getString(R.string.item_sort_update));
                dataList.add(activity.getResources().getString(R.string.item_sort_create));
                dataList.add(activity.getResources().getString(R.string.item_sort_title));
                dataList.add(activity.getResources().getString(R.string.item_sort_category));
                break;
            case TYPE_PUT_RESULT_CALCULATOR:
                // Unlike the other types, these two rows show cached text instead of fixed
                // strings, so their labels are whatever was last stored under these keys.
                dataList.add(CacheData.getValuesByKey(activity, DefineParam.KEY_PUT_RESULT_CAL));
                dataList.add(CacheData.getValuesByKey(activity, DefineParam.KEY_PUT_ALL_RESULT_CAL));
                break;
            case TYPE_RESET_PWD:
                dataList.add(activity.getResources().getString(R.string.prompt_not_match));
                break;
        }
        return dataList;
    }

    /**
     * Returns a string resource id, or 0 when the dialog has no title. The category and photo
     * option types have explicit empty cases and get 0, like any type not listed.
     */
    private static int getDialogTitle(int type) {
        int titleId = 0;
        switch (type) {
            case TYPE_THEME:
                titleId = R.string.title_theme;
                break;
            case TYPE_IMPORT_DATABASE:
                titleId = R.string.title_import;
                break;
            case TYPE_IMPORT_EXPORT:
                titleId = R.string.title_import_export;
                break;
            case TYPE_IMPORT_EXPORT_NOTE:
                titleId = R.string.title_import_export;
                break;
            case TYPE_OPTION_CATEGORY_ITEM:
                break;
            case TYPE_OPTION_PHOTO_ITEM:
                break;
            case TYPE_PUT_RESULT_CALCULATOR:
                titleId = R.string.title_select_cal;
                break;
        }
        return titleId;
    }

    /**
     * Returns the lit marker for the row that matches the current setting, the unlit marker for
     * every other row, and 0 for types with no marker. For example, TYPE_VIEW with nothing stored
     * counts as expanded, so row 2 is lit and rows 0, 1 and 3 are not.
     */
    private static int getIconId(Activity activity, int type, int position) {
        int iconId = 0;
        switch (type) {
            case TYPE_THEME:
                int currentTheme = ThemeUtil.getCurrentTheme(activity);
                // The theme code is compared directly with the row position. With the theme code
                // equal to 1, the second row, light, is lit.
                if (currentTheme != position) {
                    iconId = R.drawable.ratio_not_light;
                } else {
                    iconId = R.drawable.ratio_light;
                }
                break;
            case TYPE_FONT:
                String font = CacheData.getValuesByKey(activity, DefineParam.KEY_FONT);
                // With no stored font the default is FONT_EXTRA_SMALL, so row 2 is lit. A stored
                // "4" lights row 4, large.
                if (CheckValidate.isEmpty(font)) {
                    font = String.valueOf(DefineParam.FONT_EXTRA_SMALL);
                }
                int fontSize = Integer.parseInt(font);
                if (fontSize != position) {
                    iconId = R.drawable.ratio_not_light;
                } else {
                    iconId = R.drawable.ratio_light;
                }
                break;
            case TYPE_VIEW:
                String viewMode = CacheData.getValuesByKey(activity, DefineParam.KEY_VIEW);
                if (CheckValidate.isEmpty(viewMode)) {
                    viewMode = DefineParam.VALUE_EXPANDED_VIEW;
                }

                // Each stored code lights exactly one fixed row. A stored code that is none of the
                // four lights no row.
                if ((DefineParam.VALUE_LIST_VIEW.equals(viewMode) && position == 0)
                        || (DefineParam.VALUE_REDUCED_VIEW.equals(viewMode) && position == 1)
                        || (DefineParam.VALUE_EXPANDED_VIEW.equals(viewMode) && position == 2)
                        || (DefineParam.VALUE_GRID_VIEW.equals(viewMode) && position == 3)) {
                    iconId = R.drawable.ratio_light;
                } else {
                    iconId = R.drawable.ratio_not_light;
                }

                break;
            case TYPE_SORT_BY:
                String viewSort = CacheData.getValuesByKey(activity, DefineParam.KEY_SORT_BY);
                if (CheckValidate.isEmpty(viewSort)) {
                    viewSort = DefineParam.VALUE_SORT_BY_UPDATED;
                }

                // Same scheme as the view dialog, with the four sort codes tied to rows 0 to 3 in
                // the order getDataList adds them.
                if ((DefineParam.VALUE_SORT_BY_UPDATED.equals(viewSort) && position == 0)
                        || (DefineParam.VALUE_SORT_BY_CREATED.equals(viewSort) && position == 1)
                        || (DefineParam.VALUE_SORT_BY_TITLE.equals(viewSort) && position == 2)
                        || (DefineParam.VALUE_SORT_BY_CATEGORY.equals(viewSort) && position == 3)) {
                    iconId = R.drawable.ratio_light;
                } else {
                    iconId = R.drawable.ratio_not_light;
                }

                break;
            // Option menus have no marker, so their rows get 0 and the icon is hidden in getView.
            case TYPE_OPTION_CATEGORY_ITEM:
                break;
            case TYPE_OPTION_PHOTO_ITEM:
                break;
        }
        return iconId;
    }

    /**
     * True only for the four selection types, whose rows always get a marker through
     * setImageResource. Every other type takes getView's other branch, which hides the icon when
     * getIconId returns 0.
     */
    private static boolean isImageResource(int type) {
        boolean isImage = true;
        switch (type) {
            case TYPE_THEME:
            case TYPE_FONT:
            case TYPE_VIEW:
            case TYPE_SORT_BY:
                isImage = true;
                break;
            case TYPE_OPTION_CATEGORY_ITEM:
            case TYPE_OPTION_PHOTO_ITEM:
                isImage = false;
                break;
            default:
                isImage = false;
                break;
        }
        return isImage;
    }

    /**
     * The labels are literal strings rather than resources, so they are not localised. "OK"
     * appears only for the sync folder dialog, which matches the positive button reporting 0 for
     * that type.
     */
    private static String getButtonName(int type) {
        String name = "Cancel";
        switch (type) {
            case TYPE_SELECT_SYNC_FOLDER:
                name = "OK";
                break;
        }

        return name;
    }

    /**
     * List adapter shared by every dialog type. It holds the row strings, the highlighted row and
     * the type, and draws each row's text colour and marker from these and the current theme.
     */
    private static class CommonAdapter extends BaseAdapter {
        /**
         * Replaced wholesale by setDataList, which keeps the caller's list itself. The empty list
         * only covers the time before that call.
         */
        private List<String> dataList = new ArrayList<>();
        private LayoutInflater inflater;
        private Activity activity;
        private int type;
        /**
         * Row drawn in the highlight colour. showDialog overwrites it with -1 for every type
         * except the theme dialog, so the default 0 is never shown.
         */
        private int currentPosition = 0;

        public CommonAdapter(Activity activity, int type) {
            this.activity = activity;
            this.type = type;
            this.inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        public void setCurrentPosition(int currentPosition) {
            this.currentPosition = currentPosition;
        }


        @Override
        public int getCount() {
            return dataList.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the boxed position rather than the row text. Click handling in showDialog
            // uses only the position.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        public void setDataList(List<String> dataList) {
            this.dataList = dataList;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup viewGroup) {
            final ViewHolder viewHolder;
            if (dataList == null || dataList.size() == 0) {
                return null;
            }

            // Holder pattern: a new row view is inflated once and its two child views are cached
            // in its tag, and recycled views reuse them without findViewById.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.dialog_list_view_item, null);
                viewHolder = new ViewHolder();
                viewHolder.titleText = (TextView) convertView.findViewById(R.id.ri_text_view);
                viewHolder.imageView = (ImageView) convertView.findViewById(R.id.ri_image_view);

                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            // Read on every row draw, so rows follow the theme in effect when they are drawn.
            int theme = ThemeUtil.getCurrentTheme(activity);
            viewHolder.titleText.setText(dataList.get(position));
            // The highlighted row is blue in the light theme and color_level_4 otherwise. Other
            // rows are black in the light theme and white otherwise.
            if (currentPosition == position) {
                // light theme
                if (theme == ThemeUtil.THEME_LIGHT) {
                    viewHolder.titleText.setTextColor(Color.BLUE);
                } else {
                    viewHolder.titleText.setTextColor(activity.getResources().getColor(R.color.color_level_4));
                }
            } else {
                if (theme == ThemeUtil.THEME_LIGHT) {
                    viewHolder.titleText.setTextColor(Color.BLACK);
                } else {
                    viewHolder.titleText.setTextColor(Color.WHITE);
                }
            }

            if (isImageResource(type)) {
                // For selection types getIconId always returns one of the two marker drawables
                // here.
                viewHolder.imageView.setImageResource(getIconId(activity, type, position));
            } else {
                // Clears any image content, then shows a background drawable if the type has one.
                // These types get 0 from getIconId, so the icon is hidden.
                viewHolder.imageView.setImageResource(0);
                int iconId = getIconId(activity, type, position);
                if (iconId > 0) {
                    viewHolder.imageView.setBackgroundResource(iconId);
                } else {
                    viewHolder.imageView.setVisibility(View.GONE);
                }
            }

            // dark theme
            if (theme == ThemeUtil.THEME_DARK) {
                // Applied after either branch, so every marker, lit or unlit, is tinted white in
                // the dark theme.
                viewHolder.imageView.setColorFilter(Color.WHITE);
            }

            return convertView;
        }

        /**
         * Cached child views of one row, stored in that row view's tag.
         */
        private class ViewHolder {
            public TextView titleText;
            public ImageView imageView;
        }
    }
}

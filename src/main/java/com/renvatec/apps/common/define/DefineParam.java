/*
 * Shared string keys and codes for cached settings, plus integer font sizes. The dialog code reads
 * these keys through CacheData and matches each stored code or font number to a fixed row of a
 * picker list.
 */
package com.renvatec.apps.common.define;

public interface DefineParam {
    String KEY_IMPORT_GOOGLE_DRIVER_DETAIL = "kigdd";
    String KEY_EXPORT_GOOGLE_DRIVER_DETAIL = "kegdd";
    String KEY_IMPORT_MEMORY_DETAIL = "kimd";
    String KEY_EXPORT_MEMORY_DETAIL = "kemd";

    String KEY_FORCE_SYNC = "KEY_FORCE_SYNC";
    String KEY_AUTO_SYNC = "KEY_AUTO_SYNC";
    String KEY_SYNC_FOLDER_NAME = "KEY_SYNC_FOLDER_NAME";
    String KEY_SYNC_FOLDER_DRIVE_ID = "KEY_SYNC_FOLDER_DRIVE_ID";

    String KEY_BACKGROUND_COLOR = "background_color";
    String KEY_TEXT_COLOR = "text_color";
    String KEY_FONT = "font";
    String KEY_ICON_COLOR = "icon_color";
    String KEY_VIEW = "KEY_VIEW";
    String KEY_SORT_BY = "KEY_SORT_BY";

    /**
     * Codes stored under KEY_VIEW. The picker ties them to rows in this order: list 0, reduced 1,
     * expanded 2, grid 3. An empty stored value counts as expanded.
     */
    String VALUE_LIST_VIEW = "vlv";
    String VALUE_REDUCED_VIEW = "vrv";
    String VALUE_EXPANDED_VIEW = "vev";
    String VALUE_GRID_VIEW = "vgv";

    /**
     * Codes stored under KEY_SORT_BY, tied to rows 0 to 3 in the order listed. An empty stored
     * value counts as sort by updated.
     */
    String VALUE_SORT_BY_UPDATED = "vsbu";
    String VALUE_SORT_BY_CREATED = "vsbc";
    String VALUE_SORT_BY_TITLE = "vsbt";
    String VALUE_SORT_BY_CATEGORY = "vsbcategory";

    String KEY_PUT_RESULT_CAL = "put_cal";
    String KEY_PUT_ALL_RESULT_CAL = "put_all_cal";

    /**
     * Each value is also the row index in the font picker, and the font picker lights the row
     * equal to the stored number. Extra small is 2, between small and medium, so renumbering these
     * moves the lit row.
     */
    int FONT_TINY = 0;
    int FONT_SMALL = 1;
    int FONT_EXTRA_SMALL = 2;
    int FONT_MEDIUM = 3;
    int FONT_LARGE = 4;
    int FONT_EXTRA_LARGE = 5;
    int FONT_HUGE = 6;

    String SYNC_AUTO_ON = "on";
    String SYNC_AUTO_OFF = "off";
}

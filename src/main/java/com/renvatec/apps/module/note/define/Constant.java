/*
 * Holds shared constants: intent action names, short keys, note type codes, fixed ids and a
 * default category color.
 */
package com.renvatec.apps.module.note.define;

public interface Constant {
    String ACTION_START_NOTE_ACTIVITY = "com.renvatec.apps.action.ACTION_START_NOTE_ACTIVITY";
    String ACTION_SHORTCUT_START_NOTE_ACTIVITY = "com.renvatec.apps.action.ACTION_SHORTCUT_START_NOTE_ACTIVITY";
    String ACTION_SHOW_NOTE_NOTIFICATION = "com.renvatec.apps.action.ACTION_SHOW_NOTE_NOTIFICATION";
    /**
     * Short key strings; KEY_NOTE_ID_WIDGET_ITEM ends in an underscore, unlike the others.
     */
    String KEY_CATEGORY_ID = "kci";
    String KEY_NOTE_ID = "kni";
    String KEY_NOTE_ID_WIDGET_ITEM = "appwidget_";
    String TYPE_NOTE_TEXT = "txt";
    String TYPE_NOTE_CHECKLIST = "checklist";
    String TYPE_NOTE_PHOTO = "photo";
    String TYPE_NOTE_YOUTUBE = "tube";
    String TYPE_NOTE_MORE = "more";
    String TYPE_CONTACT = "contact";
    String DATA_BASE = "db_note";
    /**
     * The eleven ids here and below are all negative and distinct, covering -100 to -110.
     */
    int ID_CATEGORY = -103;
    int ID_TRASH = -101;
    int ID_NOTES = -100;
    int ID_TODO = -102;
    int ID_TITLE_CATEGORY = -104;

    int ID_SETTING = -105;
    int ID_IMPORT_EXPORT = -106;
    int ID_THEME = -107;
    int ID_TITLE_GENERAL = -108;
    int ID_SYNC = -109;
    int ID_PREMIUM = -110;

    /**
     * Written as # followed by six hex digits.
     */
    String COLOR_DEFAULT_CATEGORY = "#f84c44";
}

/*
 * Builds the rows of a settings screen as lists of SettingData: one list of top-level panes, and
 * for a given pane id the rows inside that pane. Each row gets an id constant, a title resource, a
 * description (a resource id, a text, or both) and a switch state. The text and switch values are
 * read from CacheData key-value lookups through the static helper methods below. Both getDataList
 * overloads store the passed Context in a static field that every helper reads, so one of them
 * must run before other classes call a helper directly.
 */
package com.renvatec.apps.module.setting.data;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import com.renvatec.apps.framework.utility.CacheData;
import com.renvatec.apps.framework.utility.CheckValidate;
import com.renvatec.apps.framework.utility.FileLocalUtil;
import com.renvatec.apps.note.R;

import java.util.ArrayList;
import java.util.List;

public class ItemsMgr {
    /**
     * Row and pane identifiers passed to SettingData.setId; the six ID_PANE_* values are also the
     * case labels of the pane switch in getDataList(Context, int), so those must stay distinct or
     * that switch will not compile.
     */
    public static final int ID_SCREEN_LOCK = 1;
    public static final int ID_SELECTED_SECURITY = 2;
    public static final int ID_PATTERN = 3;
    public static final int ID_PASSWORD = 4;
    public static final int ID_NOTIFICATION = 5;
    public static final int ID_POPUP_REMINDER = 6;
    public static final int ID_VERSION = 7;
    public static final int ID_AUTHOR = 8;
    public static final int ID_EMAIL = 9;
    public static final int ID_CLEAR_UP_MEMORY = 10;
    public static final int ID_CLEAR_UP_DATABASE = 11;

    public static final int ID_GOOGLE_ACCOUNT = 12;
    public static final int ID_EXPORT_GOOGLE_DRIVER = 13;
    public static final int ID_IMPORT_GOOGLE_DRIVER = 14;

    public static final int ID_EXPORT_MEMORY = 15;
    public static final int ID_IMPORT_MEMORY = 16;

    public static final int ID_FONT = 17;

    public static final int ID_QUICK_NOTE = 18;
    public static final int ID_SYNC_AUTO = 19;
    public static final int ID_SYNC_PICK_UP_FOLDER = 20;

    public static final int ID_PANE_ACCOUNT = 21;
    public static final int ID_PANE_IMPORT_EXPORT = 22;
    public static final int ID_PANE_SECURITY = 23;
    public static final int ID_PANE_REMINDER = 24;
    public static final int ID_PANE_MORE = 25;
    public static final int ID_PANE_ABOUT = 26;
    public static final int ID_THEME = 27;
    public static final int ID_FEED_BACK = 28;

    public static final int ID_EMPTY = 29;

    public static final int ID_WEBSITE = 30;
    public static final int ID_BACKGROUND_COLOR = 31;
    public static final int ID_ALLOW_RECEIVE_NOTE = 32;
    public static final int ID_ALLOW_AUTO_SORT = 33;

    /**
     * Shared by all helpers and replaced on every getDataList call; it is null until the first
     * such call, so a helper called before then has no context to pass to CacheData.
     */
    private static Context context;

    /**
     * Returns the seven top-level pane rows in a fixed display order; only the account row's
     * description varies, with the rest fixed resources.
     */
    public static List<SettingData> getDataList(Context context) {
        ItemsMgr.context = context;
        List<SettingData> dataList = new ArrayList<>();

        SettingData sd = new SettingData();
        sd.setId(ID_PANE_ACCOUNT);
        sd.setTitleId(R.string.item_account);
        // When a drive account is stored, the description is that account's user name as plain
        // text; otherwise it is a fixed resource id.
        if (isConnectedGoogleDriver()) {
            sd.setDescription(getGoogleDriverUserName());
        } else {
            sd.setDescriptionId(R.string.item_google_account_detail);
        }
        // Pane rows never show a switch, so both switch flags are cleared on every entry in this
        // list.
        sd.setOnSwitch(false);
        sd.setShownSwitch(false);
        sd.setResId(R.drawable.ic_google_driver);
        // Only the account row sets this flag in either list; every other row keeps SettingData's
        // default.
        sd.setEnableColorFilter(false);
        dataList.add(sd);

        sd = new SettingData();
        sd.setId(ID_PANE_IMPORT_EXPORT);
        sd.setTitleId(R.string.item_backup_restore);
        sd.setDescriptionId(R.string.msg_import_quick);
        sd.setResId(R.drawable.import_export);
        sd.setOnSwitch(false);
        sd.setShownSwitch(false);
        dataList.add(sd);

        sd = new SettingData();
        sd.setId(ID_PANE_SECURITY);
        sd.setTitleId(R.string.item_security);
        sd.setDescriptionId(R.string.msg_import_export);
        sd.setResId(R.drawable.ic_lock);
        sd.setOnSwitch(false);
        sd.setShownSwitch(false);
        dataList.add(sd);

        sd = new SettingData();
        sd.setId(ID_PANE_REMINDER);
        sd.setTitleId(R.string.item_reminder);
        sd.setResId(R.drawable.ic_alarm);
        sd.setDescriptionId(R.string.msg_reminder);
        sd.setOnSwitch(false);
        sd.setShownSwitch(false);
        dataList.add(sd);

        sd = new SettingData();
        sd.setId(ID_PANE_MORE);
        sd.setTitleId(R.string.dialog_more);
        sd.setDescriptionId(R.string.msg_more);
        sd.setResId(R.drawable.ic_more);
        sd.setOnSwitch(false);
        sd.setShownSwitch(false);
        dataList.add(sd);

        // Feedback appears here but has no case in the pane switch, so passing ID_FEED_BACK to the
        // two-argument overload returns an empty list.
        sd = new SettingData();
        sd.setId(ID_FEED_BACK);
        sd.setTitleId(R.string.title_feedback);
        sd.setDescriptionId(R.string.msg_feedback);
        sd.setResId(R.drawable.feedback);
        sd.setOnSwitch(false);
        sd.setShownSwitch(false);
        dataList.add(sd);

        sd = new SettingData();
        sd.setId(ID_PANE_ABOUT);
        sd.setTitleId(R.string.item_about);
        sd.setResId(R.drawable.about);
        sd.setDescriptionId(R.string.msg_about);
        sd.setOnSwitch(false);
        sd.setShownSwitch(false);
        dataList.add(sd);

        return dataList;
    }

    /**
     * Returns the rows of one pane, with switch states and texts read at call time; any paneId
     * without a case, including ID_FEED_BACK, gives an empty list.
     */
    public static List<SettingData> getDataList(Context context, int paneId) {
        ItemsMgr.context = context;
        List<SettingData> dataList = new ArrayList<>();
        switch (paneId) {
            case ID_PANE_SECURITY: {
                SettingData sd = new SettingData();
                sd.setId(ID_SCREEN_LOCK);
                sd.setTitleId(R.string.item_bootup_lock);
                sd.setDescriptionId(R.string.msg_lock_app);
                sd.setOnSwitch(isOnBootupLock());
                sd.setShownSwitch(true);
                dataList.add(sd);

                sd = new SettingData();
                sd.setId(ID_SELECTED_SECURITY);
                sd.setTitleId(R.string.item_select_security);
                // Unlike the other rows, this row's description is picked at runtime by
                // getSelectedSecurity: either the password or the pattern label.
                sd.setDescriptionId(getSelectedSecurity());
                sd.setOnSwitch(false);
                sd.setShownSwitch(false);
                dataList.add(sd);

                sd = new SettingData();
                sd.setId(ID_PATTERN);
                // The title switches from a setup label to a change label once a pattern is
                // stored, and the password row below does the same.
                sd.setTitleId(getPatternTitle());
                sd.setDescriptionId(R.string.msg_pattern);
                sd.setOnSwitch(false);
                sd.setShownSwitch(false);
                dataList.add(sd);

                sd = new SettingData();
                sd.setId(ID_PASSWORD);
                sd.setTitleId(getPasswordTitle());
                sd.setDescriptionId(R.string.msg_password);
                sd.setOnSwitch(false);
                sd.setShownSwitch(false);
                dataList.add(sd);
            }
            break;
            case ID_PANE_REMINDER: {
                SettingData sd = new SettingData();
                sd.setId(ID_NOTIFICATION);
                sd.setTitleId(R.string.item_show_notification);
                sd.setDescriptionId(R.string.msg_reminder_notification);
                sd.setEnable(false);
                sd.setOnSwitch(isOnNotification());
                sd.setShownSwitch(true);
                dataList.add(sd);

                sd = new SettingData();
                sd.setId(ID_POPUP_REMINDER);
                sd.setTitleId(R.string.item_show_popup);
                sd.setDescriptionId(R.string.msg_reminder_popoup);
                sd.setOnSwitch(isOnPopupReminder());
                sd.setShownSwitch(true);
                dataList.add(sd);
            }
            break;
            case ID_PANE_MORE: {
                SettingData sd;
                sd = new SettingData();
                sd.setId(ID_QUICK_NOTE);
                sd.setTitleId(R.string.item_quick_note);
                sd.setDescriptionId(R.string.item_show_quick_note);
                // The four switch rows of this pane read their state from separate keys, each
                // counted as on only when the stored text is exactly "on".
                sd.setOnSwitch(isOnQuickNote());
                sd.setShownSwitch(true);
                dataList.add(sd);

                sd = new SettingData();
                sd.setId(ID_BACKGROUND_COLOR);
                sd.setTitleId(R.string.item_background_color);
                sd.setDescriptionId(R.string.item_background_color_description);
                sd.setOnSwitch(isOnBackgroundColor());
                sd.setShownSwitch(true);
                dataList.add(sd);

                sd = new SettingData();
                sd.setId(ID_ALLOW_RECEIVE_NOTE);
                sd.setTitleId(R.string.item_allow_receive_note);
                sd.setDescriptionId(R.string.item_background_color_description);
                sd.setOnSwitch(isOnAllowReceiverNotes());
                sd.setShownSwitch(true);
                dataList.add(sd);

                sd = new SettingData();
                sd.setId(ID_ALLOW_AUTO_SORT);
                sd.setTitleId(R.string.option_sort_checkbox);
                sd.setDescriptionId(R.string.item_background_color_description);
                sd.setOnSwitch(isAutoSortCheckList());
                sd.setShownSwitch(true);
                dataList.add(sd);

                sd = new SettingData();
                sd.setId(ID_THEME);
                sd.setTitleId(R.string.item_change_theme);
                // Theme and font rows show their current choice as the description resource
                // instead of a switch.
                sd.setDescriptionId(getCurrentTheme());
                sd.setOnSwitch(false);
                sd.setShownSwitch(false);
                dataList.add(sd);

                sd = new SettingData();
                sd.setId(ID_FONT);
                sd.setTitleId(R.string.setting_font);
                sd.setDescriptionId(getFontId());
                sd.setOnSwitch(false);
                sd.setShownSwitch(false);
                dataList.add(sd);

                sd = new SettingData();
                sd.setId(ID_CLEAR_UP_MEMORY);
                sd.setTitleId(R.string.item_clear_memory);
                // The description joins a fixed message and the temp folder path with a newline,
                // for example the message text, then the path on a second line.
                String description = context.getResources().getString(R.string.msg_release_memory);
                String location = FileLocalUtil.getDisplayFolderTempPath();
                description = description + "\n" + location;
                sd.setDescription(description);
                sd.setDescription(description);
                sd.setOnSwitch(false);
                sd.setShownSwitch(false);
                dataList.add(sd);

                sd = new SettingData();
                sd.setId(ID_CLEAR_UP_DATABASE);
                sd.setTitleId(R.string.item_clear_database);
                sd.setDescriptionId(R.string.msg_general_import_export);
                // This row carries both a description resource and a text; the text is the stored
                // clear-up time string.
                sd.setDescription(getClearUpDatabaseUpdatedTime());
                sd.setOnSwitch(false);
                sd.setShownSwitch(false);
                dataList.add(sd);
            }
            break;
            case ID_PANE_IMPORT_EXPORT: {
                SettingData sd = new SettingData();
                sd.setId(ID_EXPORT_MEMORY);
                sd.setTitleId(R.string.item_export_memory);
                sd.setDescriptionId(R.string.msg_general_import_export);
                // The export and import rows show a text read from their own CacheData keys under
                // a shared message resource.
                sd.setDescription(CacheData.getValuesByKey(context, "kemd"));
                sd.setOnSwitch(false);
                sd.setShownSwitch(false);
                dataList.add(sd);

                sd = new SettingData();
                sd.setId(ID_IMPORT_MEMORY);
                sd.setTitleId(R.string.item_import_memory);
                sd.setDescriptionId(R.string.msg_general_import_export);
                sd.setDescription(CacheData.getValuesByKey(context, "kimd"));
                sd.setOnSwitch(false);
                sd.setShownSwitch(false);
                dataList.add(sd);
            }
            break;
            case ID_PANE_ABOUT: {
                SettingData sd = new SettingData();
                sd.setId(ID_VERSION);
                sd.setTitleId(R.string.item_version);
                // A description id of 0 leaves no resource set, so the row's text is the installed
                // version name from getVersionName.
                sd.setDescriptionId(0);
                sd.setDescription(getVersionName());
                sd.setOnSwitch(false);
                sd.setShownSwitch(false);
                dataList.add(sd);

                sd = new SettingData();
                sd.setId(ID_AUTHOR);
                sd.setTitleId(R.string.item_author_title);
                sd.setDescriptionId(R.string.item_author_description);
                sd.setOnSwitch(false);
                sd.setShownSwitch(false);
                dataList.add(sd);

                sd = new SettingData();
                sd.setId(ID_EMAIL);
                sd.setTitleId(R.string.item_email_title);
                sd.setDescriptionId(R.string.item_email_description);
                sd.setOnSwitch(false);
                sd.setShownSwitch(false);
                dataList.add(sd);

                sd = new SettingData();
                sd.setId(ID_WEBSITE);
                sd.setTitleId(R.string.item_website_title);
                // The website row has a text description only, no description resource.
                sd.setDescription("https://notes-app.example/");
                sd.setOnSwitch(false);
                sd.setShownSwitch(false);
                dataList.add(sd);
            }
            break;

            case ID_PANE_ACCOUNT: {
                SettingData sd = new SettingData();
                sd.setId(ID_GOOGLE_ACCOUNT);
                // Same stored-account test as the top list, but here the title also changes
                // between the connect and connected labels.
                if (isConnectedGoogleDriver()) {
                    sd.setDescription(getGoogleDriverUserName());
                    sd.setTitleId(R.string.item_connected_google_driver);
                } else {
                    sd.setDescriptionId(R.string.item_google_account_detail);
                    sd.setTitleId(R.string.item_connect_google_driver);
                }
                sd.setOnSwitch(false);
                sd.setShownSwitch(false);
                dataList.add(sd);

                sd = new SettingData();
                sd.setId(ID_SYNC_AUTO);
                sd.setTitleId(R.string.item_auto_sync);
                sd.setDescriptionId(R.string.msg_auto_sync);
                sd.setOnSwitch(isAutoSync());
                sd.setShownSwitch(true);
                dataList.add(sd);
            }
            break;
            default:
                break;
        }

        return dataList;
    }

    /**
     * Defaults to the light label; only a stored "0" gives dark, and any other number stays light.
     * The stored text must be numeric, since Integer.parseInt throws NumberFormatException
     * otherwise.
     */
    private static int getCurrentTheme() {
        int resId = R.string.theme_light;
        String theme = CacheData.getValuesByKey(context, "KEY_THEME");
        if (CheckValidate.isNotEmpty(theme)) {
            int key = Integer.parseInt(theme);
            switch (key) {
                case 0:
                    resId = R.string.theme_dark;
                    break;
            }
        }

        return resId;
    }

    /**
     * True only for the exact, case-sensitive text "on"; empty, missing or any other value gives
     * false.
     */
    public static boolean isAutoSync() {
        boolean result = false;
        String value = CacheData.getValuesByKey(context, "KEY_AUTO_SYNC");
        if (CheckValidate.isNotEmpty(value) && value.equals("on")) {
            result = true;
        }

        return result;
    }

    /**
     * Returns the stored folder name as is, with no default applied.
     */
    public static String getSyncFolderName() {
        return CacheData.getValuesByKey(context, "KEY_SYNC_FOLDER_NAME");
    }

    /**
     * Any non-empty value under this key counts as a connected account; the value itself is not
     * checked.
     */
    public static boolean isConnectedGoogleDriver() {
        String value = CacheData.getValuesByKey(context, "kcgd");
        return CheckValidate.isNotEmpty(value);
    }

    public static String getGoogleDriverUserName() {
        return CacheData.getValuesByKey(context, "kgdun");
    }


    public static String getClearUpMemoryUpdatedTime() {
        return CacheData.getValuesByKey(context, "KEY_CLEAR_UP_MEMORY");
    }

    public static String getClearUpDatabaseUpdatedTime() {
        return CacheData.getValuesByKey(context, "KEY_CLEAR_UP_DATABASE");
    }

    /**
     * Unlike the "on" checks elsewhere, any non-empty value turns this on, and the popup check
     * below works the same way.
     */
    public static boolean isOnNotification() {
        String value = CacheData.getValuesByKey(context, "notification");
        return (value != null && !value.isEmpty()) ? true : false;
    }

    public static boolean isOnPopupReminder() {
        String value = CacheData.getValuesByKey(context, "popup");
        return (value != null && !value.isEmpty()) ? true : false;
    }

    /**
     * Chooses the change label when any password is stored, else the register label; the stored
     * value itself is never read beyond being non-empty.
     */
    public static int getPasswordTitle() {
        int resId = R.string.item_register_password;
        String value = CacheData.getValuesByKey(context, "saved_pwd");
        if (value != null && !value.isEmpty()) {
            resId = R.string.item_change_password;
        }

        return resId;
    }

    public static int getPatternTitle() {
        int resId = R.string.item_setup_pattern;
        String pattern = CacheData.getValuesByKey(context, "saved_pattern");
        if (pattern != null && !pattern.isEmpty()) {
            resId = R.string.item_change_pattern;
        }

        return resId;
    }

    /**
     * Returns the password label only below Ice Cream Sandwich, or when the stored choice is
     * exactly "pwd"; on newer versions a missing or any other value gives the pattern label.
     */
    public static int getSelectedSecurity() {
        int resId = R.string.item_password;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            String value = CacheData.getValuesByKey(context, "KEY_SELECTED_SECURITY");
            if (value == null || !value.equals("pwd")) {
                resId = R.string.item_pattern;
            }
        }

        return resId;
    }

    /**
     * The boot lock counts as on only for the exact text "on" under this key.
     */
    public static boolean isOnBootupLock() {
        boolean result = false;
        String value = CacheData.getValuesByKey(context, "key_bootup_pattern");
        if (value != null && value.equals("on")) {
            result = true;
        }

        return result;
    }


    /**
     * Looks up this app's own package with flags 0 and returns its versionName; if the lookup
     * throws NameNotFoundException, the literal default is returned instead.
     */
    private static String getVersionName() {
        String versionName = "1.1.0";
        try {
            versionName = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionName;
    }

    /**
     * Maps a stored index to a font-size label: an empty value becomes "2", which selects the
     * third entry of nameFonts.
     */
    public static int getFontId() {
        String fontIndex = CacheData.getValuesByKey(context, "font");
        if (CheckValidate.isEmpty(fontIndex)) {
            fontIndex = String.valueOf(2);
        }

        // The stored text must parse as an int between 0 and 6; a non-number throws
        // NumberFormatException and any other number is outside nameFonts.
        int index = Integer.parseInt(fontIndex);
        int[] nameFonts = new int[]{
                R.string.font_tiny,
                R.string.font_small,
                R.string.font_extra_small,
                R.string.font_medium,
                R.string.font_large,
                R.string.font_extra_large,
                R.string.font_huge
        };
        return nameFonts[index];
    }

    /**
     * Quick note, background colour and receive-notes checks all need the exact, case-sensitive
     * text "on".
     */
    public static boolean isOnQuickNote() {
        String value = CacheData.getValuesByKey(context, "quick_note");
        return (value != null && value.equals("on")) ? true : false;
    }

    public static boolean isOnBackgroundColor() {
        String value = CacheData.getValuesByKey(context, "bgcolor");
        return (value != null && value.equals("on")) ? true : false;
    }

    public static boolean isOnAllowReceiverNotes() {
        String value = CacheData.getValuesByKey(context, "allow_receive_notes");
        return (value != null && value.equals("on")) ? true : false;
    }

    // An unset value counts as on
    public static boolean isAutoSortCheckList() {
        // Any non-empty value goes to a case-insensitive compare, so "on", "ON" and "On" all give
        // true and anything else gives false.
        String value = CacheData.getValuesByKey(context, "is_sort_checklist");
        return "".equals(value) ? true : value.equalsIgnoreCase("on");
    }
}

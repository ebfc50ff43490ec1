package com.renvatec.apps.note;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.support.v7.app.AlertDialog;
import android.widget.ListView;

import com.renvatec.apps.framework.module.ModMgr;
import com.renvatec.apps.module.note.activity.NoteEditorActivity;
import com.renvatec.apps.module.note.adapter.CategoryAdapter;
import com.renvatec.apps.module.note.database.DatabaseHelper;
import com.renvatec.apps.module.note.database.TableCategory;
import com.renvatec.apps.module.note.database.TableNote;
import com.renvatec.apps.module.setting.adapter.MenuAdapter;
import com.renvatec.apps.module.setting.adapter.SettingAdapter;
import com.renvatec.apps.module.setting.data.SettingData;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * Test helper: the app keeps its module registry and database helper in statics, which outlive one
 * Robolectric test; each test starts from a fresh registry and database. Also the steps several
 * test classes share: saving categories and notes, opening the editor, tapping its menus, list
 * dialogs, alert dialog buttons, drawer and settings rows, and reading a database column. Every
 * tap idles the main looper after it.
 */
public final class AppTestSupport {

    private static long created = 0;

    private AppTestSupport() {
    }

    public static void reset() throws Exception {
        ModMgr.getInstance().getModList().clear();
        Field instance = DatabaseHelper.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    public static TableCategory category(String name) {
        TableCategory category = new TableCategory();
        category.setName(name);
        category.setHash_key("test_" + name);
        category.save();
        return TableCategory.find(category.getHash_key());
    }

    public static TableNote note(String title, int categoryId) {
        TableNote note = new TableNote();
        note.setTitle(title);
        note.setCategory_id(categoryId);
        note.setCreated_date(System.currentTimeMillis() + (++created));
        note.setUpdated_date(note.getCreated_date());
        note.setContent("[{\"index\":0,\"type\":\"txt\",\"content\":\"" + title + " text\"}]", false);
        note.save();
        return TableNote.find(note.getHash_key());
    }

    /** Saves a note whose one element is a photo with this file name. */
    public static void photoNote(String title, int categoryId, String file) {
        TableNote note = new TableNote();
        note.setTitle(title);
        note.setCategory_id(categoryId);
        note.setCreated_date(System.nanoTime());
        note.setContent("[{\"index\":0,\"type\":\"photo\",\"content\":\"" + file + "\"}]", false);
        note.save();
    }

    /** The first column of the query's rows, as text. */
    public static List<String> column(String query) {
        List<String> values = new ArrayList<>();
        Cursor c = DatabaseHelper.getInstance().getReadableDatabase().rawQuery(query, null);
        while (c.moveToNext()) {
            values.add(c.getString(0));
        }
        c.close();
        return values;
    }

    public static ActivityController<NoteEditorActivity> openEditor(Intent intent) {
        ActivityController<NoteEditorActivity> controller = Robolectric.buildActivity(NoteEditorActivity.class, intent).setup();
        ShadowLooper.idleMainLooper();
        return controller;
    }

    /** Opens the editor on a note ("kni"; -1 for a new note) of a category ("kci"). */
    public static ActivityController<NoteEditorActivity> openEditor(int noteId, int categoryId) {
        return openEditor(new Intent(RuntimeEnvironment.getApplication(), NoteEditorActivity.class)
                .putExtra("kni", noteId).putExtra("kci", categoryId));
    }

    /** Opens the editor's insert menu and taps the row with this MoreMenuView id, or else its more menu. */
    public static void editorMenu(NoteEditorActivity editor, int id) {
        if (!tapMenuRow(editor, R.id.ane_insert_button, R.id.ane_main_menu_layout, id)
                && !tapMenuRow(editor, R.id.ane_more_button, R.id.ane_other_menu_layout, id)) {
            throw new AssertionError("no menu item " + id);
        }
    }

    private static boolean tapMenuRow(NoteEditorActivity editor, int button, int layout, int id) {
        editor.findViewById(button).performClick();
        ShadowLooper.idleMainLooper();
        ListView list = (ListView) editor.findViewById(layout).findViewById(R.id.mv_listview);
        MenuAdapter adapter = (MenuAdapter) list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getMenuData(i).getId() == id) {
                tapRow(list, i);
                return true;
            }
        }
        return false;
    }

    /** Taps a row of the list dialog shown last (DialogUtils' lists). */
    public static void pickDialogRow(int position) {
        tapRow((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lvd_listview), position);
    }

    /** Presses a button (DialogInterface.BUTTON_*) of the alert dialog shown last. */
    public static void pressDialogButton(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Taps the row of the main screen's category drawer that shows this name. */
    public static void tapDrawer(MainActivity main, String name) {
        ListView list = (ListView) main.findViewById(R.id.am_category_layout).findViewById(R.id.lvd_listview);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (name.equals(((CategoryAdapter) list.getAdapter()).getTableCategory(i).getName())) {
                tapRow(list, i);
                return;
            }
        }
        throw new AssertionError("no drawer row " + name);
    }

    public static SettingAdapter settingAdapter(Activity settings) {
        return (SettingAdapter) ((ListView) settings.findViewById(R.id.otherListView)).getAdapter();
    }

    /** The settings screen's row with this ItemsMgr id. */
    public static SettingData settingRow(Activity settings, int id) {
        for (SettingData data : settingAdapter(settings).getDataList()) {
            if (data.getId() == id) {
                return data;
            }
        }
        throw new AssertionError("no settings row " + id);
    }

    /** Taps the settings screen's row with this ItemsMgr id. */
    public static void tapSetting(Activity settings, int id) {
        SettingAdapter adapter = settingAdapter(settings);
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getSettingData(i).getId() == id) {
                tapRow((ListView) settings.findViewById(R.id.otherListView), i);
                return;
            }
        }
        throw new AssertionError("no settings row " + id);
    }

    private static void tapRow(ListView list, int position) {
        list.performItemClick(null, position, position);
        ShadowLooper.idleMainLooper();
    }
}

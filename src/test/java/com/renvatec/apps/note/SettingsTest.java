/*
 * Exercises the Settings screen by title. Helpers find a row by the string its title id resolves
 * to, click it in the list and idle the main looper, then check CacheData keys, the row views the
 * adapter builds, dialogs and the intents the screen starts. Settings opens either from the drawer
 * or through SettingModule with a request code, launched from a plain host activity. Background
 * jobs such as clearing memory, clearing the database, export and import show a progress overlay,
 * and await polls until it hides. Tests that need premium set the billing paid flag, and tearDown
 * clears it.
 */
package com.renvatec.apps.note;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.renvatec.apps.common.listener.OnItemClickListener;
import com.renvatec.apps.common.utils.DialogUtils;
import com.renvatec.apps.framework.module.ModMgr;
import com.renvatec.apps.framework.utility.CacheData;
import com.renvatec.apps.framework.utility.FileLocalUtil;
import com.renvatec.apps.module.note.database.DatabaseHelper;
import com.renvatec.apps.module.note.database.TableCategory;
import com.renvatec.apps.module.note.database.TableNote;
import com.renvatec.apps.module.note.define.FontUtils;
import com.renvatec.apps.module.setting.SettingModule;
import com.renvatec.apps.module.setting.activity.SettingActivity;
import com.renvatec.apps.module.setting.model.SettingModel;
import com.renvatec.stubs.billing.BillingClientStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    private Application app;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.reset();
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        // Clears the paid flag set by the backup tests so later tests see the unpaid state.
        BillingClientStandIn.setPaidForTests(false);
    }

    // ---- jobs ----

    @Test
    public void drawerRowOpensSettingsAndPanesOpenAndReturn() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Idled first so the drawer is filled before a row is looked up by its title.
        ShadowLooper.idleMainLooper();
        AppTestSupport.tapDrawer(main, main.getString(R.string.item_setting));
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(SettingActivity.class.getName(), intent.getComponent().getClassName());
        SettingActivity a = start(intent);
        // The top level lists seven panes in this order. Back from a pane returns to this list,
        // titled Settings, instead of closing the screen.
        assertEquals("[Account, Backup & restore, Security, Reminder, More, Feedback, About]", titles(a).toString());

        tap(a, R.string.item_reminder);
        assertEquals("Reminder", a.getSupportActionBar().getTitle().toString());
        assertEquals("[Notification, Pop-up]", titles(a).toString());
        a.onBackPressed();
        assertEquals("Settings", a.getSupportActionBar().getTitle().toString());
        assertEquals(7, titles(a).size());

        tap(a, R.string.item_security);
        // Each security row starts another activity; it is only checked that one was started.
        tap(a, R.string.item_setup_pattern);
        assertNotNull(shadowOf(a).getNextStartedActivity());
        tap(a, R.string.item_register_password);
        assertNotNull(shadowOf(a).getNextStartedActivity());
        // Home inside a pane returns to the top list.
        shadowOf(a).clickMenuItem(android.R.id.home);
        assertEquals("Settings", a.getSupportActionBar().getTitle().toString());

        tap(a, R.string.item_account);
        assertEquals("Account", a.getSupportActionBar().getTitle().toString());
        tap(a, R.string.item_connect_google_driver);
        assertNotNull(shadowOf(a).getNextStartedActivity());
        // The first home press leaves the Account pane without finishing; the second, at the top
        // level, finishes the screen.
        shadowOf(a).clickMenuItem(android.R.id.home);
        assertFalse(a.isFinishing());
        shadowOf(a).clickMenuItem(android.R.id.home);
        assertTrue(a.isFinishing());
    }

    @Test
    public void popupSwitchTurnsReminderPopupOffAndOn() {
        SettingActivity a = open(SettingModel.REQUEST_SHOW_SETTING);
        tap(a, R.string.item_reminder);
        // The pop-up switch starts checked. Turning it off stores an empty string, not "off", and
        // turning it on stores "on".
        assertTrue(checked(a, R.string.item_show_popup));
        tap(a, R.string.item_show_popup);
        assertEquals("", CacheData.getValuesByKey(app, "popup"));
        assertFalse(checked(a, R.string.item_show_popup));
        tap(a, R.string.item_show_popup);
        assertEquals("on", CacheData.getValuesByKey(app, "popup"));
        assertTrue(checked(a, R.string.item_show_popup));
    }

    @Test
    public void moreSwitchesStoreTheirKeysAndRowsShowThem() {
        SettingActivity a = open(SettingModel.REQUEST_SHOW_SETTING);
        tap(a, R.string.dialog_more);
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

        tap(a, R.string.item_quick_note);
        assertEquals("on", CacheData.getValuesByKey(app, "quick_note"));
        assertTrue(checked(a, R.string.item_quick_note));
        // Quick note on posts a notification with id 10000, and turning it off removes it again;
        // off is stored as "off".
        assertNotNull(shadowOf(nm).getNotification(10000));
        tap(a, R.string.item_quick_note);
        assertEquals("off", CacheData.getValuesByKey(app, "quick_note"));
        assertFalse(checked(a, R.string.item_quick_note));
        assertNull(shadowOf(nm).getNotification(10000));

        tap(a, R.string.item_background_color);
        // The background colour switch stores "on" when tapped.
        assertEquals("on", CacheData.getValuesByKey(app, "bgcolor"));
        assertTrue(checked(a, R.string.item_background_color));

        // unset counts as on, so the first tap turns sorting off
        assertTrue(checked(a, R.string.option_sort_checkbox));
        tap(a, R.string.option_sort_checkbox);
        assertEquals("off", CacheData.getValuesByKey(app, "is_sort_checklist"));
        assertFalse(checked(a, R.string.option_sort_checkbox));
        tap(a, R.string.option_sort_checkbox);
        assertEquals("on", CacheData.getValuesByKey(app, "is_sort_checklist"));
        assertTrue(checked(a, R.string.option_sort_checkbox));
    }

    @Test
    public void themeRowStoresThemeAndRestartsThroughSplash() {
        SettingActivity a = open(SettingModel.REQUEST_SHOW_SETTING);
        tap(a, R.string.dialog_more);
        tap(a, R.string.item_change_theme);
        // Choosing the first theme stores "0", finishes the screen, kills the process and starts
        // the splash screen so the app restarts.
        AppTestSupport.pickDialogRow(0);
        assertEquals("0", CacheData.getValuesByKey(app, "KEY_THEME"));
        assertTrue(a.isFinishing());
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
        Intent restart = shadowOf(a).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), restart.getComponent().getClassName());

        // A Settings screen opened after the restart uses the color_black_2 background, and the
        // theme row reads "Dark".
        SettingActivity dark = start(new Intent(app, SettingActivity.class));
        int background = ((ColorDrawable) dark.findViewById(R.id.ov_background).getBackground()).getColor();
        assertEquals(app.getResources().getColor(R.color.color_black_2), background);
        tap(dark, R.string.dialog_more);
        assertEquals("Dark", description(dark, R.string.item_change_theme));
    }

    @Test
    public void fontRowStoresIndexThatNotesUse() {
        SettingActivity a = open(SettingModel.REQUEST_SHOW_SETTING);
        tap(a, R.string.dialog_more);
        tap(a, R.string.setting_font);
        // The fifth font row stores "4", the row shows "Large", and FontUtils then gives the
        // font_normal_large size for normal text.
        AppTestSupport.pickDialogRow(4);
        assertEquals("4", CacheData.getValuesByKey(app, "font"));
        assertEquals("Large", description(a, R.string.setting_font));
        assertEquals(app.getResources().getDimension(R.dimen.font_normal_large),
                FontUtils.getFontSize(app, FontUtils.TYPE_FONT_NORMAL), 0.001f);
    }

    @Test
    public void clearMemoryDeletesOnlyUnreferencedFiles() throws Exception {
        TableCategory work = AppTestSupport.category("Work");
        // Only kept.wrap is referenced by a note; orphan.wrap has no note.
        AppTestSupport.photoNote("Photo", work.getCategory_id(), "kept.wrap");
        File kept = appFile("kept.wrap", "k");
        File orphan = appFile("orphan.wrap", "o");

        SettingActivity a = open(SettingModel.REQUEST_SHOW_SETTING);
        tap(a, R.string.dialog_more);
        tap(a, R.string.item_clear_memory);
        // Clearing runs as a background job, so the checks wait for the overlay to hide.
        await(a);
        assertTrue(kept.exists());
        assertFalse(orphan.exists());
    }

    @Test
    public void clearDatabaseRemovesDeletedRowsAndKeepsLiveOnes() throws Exception {
        TableCategory live = AppTestSupport.category("Live");
        TableCategory gone = AppTestSupport.category("Gone");
        AppTestSupport.note("Keep", live.getCategory_id());
        AppTestSupport.note("Trash", live.getCategory_id());
        AppTestSupport.note("Drop", live.getCategory_id());
        // The category "Gone" is marked deleted = 1, the note "Trash" deleted = 1 and the note
        // "Drop" deleted = 2. Afterwards "Gone" and "Drop" are gone while "Trash" remains, along
        // with the live rows.
        sql("UPDATE TableCategory SET deleted = 1 WHERE name = ?", "Gone");
        sql("UPDATE TableNote SET deleted = 1 WHERE title = ?", "Trash");
        sql("UPDATE TableNote SET deleted = 2 WHERE title = ?", "Drop");

        SettingActivity a = open(SettingModel.REQUEST_SHOW_SETTING);
        tap(a, R.string.dialog_more);
        tap(a, R.string.item_clear_database);
        await(a);
        assertEquals("[Live]", AppTestSupport.column("SELECT name FROM TableCategory ORDER BY name").toString());
        assertEquals("[Keep, Trash]", AppTestSupport.column("SELECT title FROM TableNote ORDER BY title").toString());
        // The row's description is the non-empty value cached under "KEY_CLEAR_UP_DATABASE".
        assertEquals(CacheData.getValuesByKey(app, "KEY_CLEAR_UP_DATABASE"), description(a, R.string.item_clear_database));
        assertFalse(description(a, R.string.item_clear_database).isEmpty());
    }

    @Test
    public void exportZipImportsBackIntoEmptiedDatabase() throws Exception {
        BillingClientStandIn.setPaidForTests(true);
        // as CategoryActivity saves it: with a description (the backup format requires one)
        TableCategory work = new TableCategory();
        work.setName("Work");
        work.setDescription("");
        // A fixed hash key, so find can load the saved row and its assigned id.
        work.setHash_key("test_Work");
        work.save();
        work = TableCategory.find("test_Work");
        AppTestSupport.photoNote("Plan", work.getCategory_id(), "pic.wrap");
        AppTestSupport.note("Report", work.getCategory_id());
        // The photo's content, "image", is compared again after the import restores it.
        File pic = appFile("pic.wrap", "image");

        SettingActivity a = openBackupPane();
        tap(a, R.string.item_export_memory);
        await(a);
        File zip = backupZip();
        // The export row's description ends with a newline, "/WRAP_APP/BACKUP/" and the zip's
        // name.
        assertTrue(description(a, R.string.item_export_memory).endsWith("\n/WRAP_APP/BACKUP/" + zip.getName()));

        // Empties both tables and deletes the photo, so everything checked afterwards has to come
        // from the backup.
        sql("DELETE FROM TableNote");
        sql("DELETE FROM TableCategory");
        assertTrue(pic.delete());

        importBackup(a, zip);
        assertEquals("[Work]", AppTestSupport.column("SELECT name FROM TableCategory").toString());
        assertEquals("[Plan, Report]", AppTestSupport.column("SELECT title FROM TableNote ORDER BY title").toString());
        // The join shows the restored note points at the restored category's id.
        assertEquals("[Work]", AppTestSupport.column("SELECT c.name FROM TableNote n JOIN TableCategory c ON n.category_id = c.category_id WHERE n.title = 'Plan'").toString());
        assertEquals("image", FileLocalUtil.getContentFromFile(pic.getPath()).trim());
        // After an import, the import row's description equals the value cached under "kimd".
        assertEquals(CacheData.getValuesByKey(app, "kimd"), description(a, R.string.item_import_memory));
    }

    @Test
    public void unpaidBackupRowsShowTheLockInstead() {
        SettingActivity a = openBackupPane();
        // ShadowDialog is reset before each tap so the latest dialog belongs to that tap. Unpaid,
        // each row shows the lock dialog and no job starts.
        for (int row : new int[]{R.string.item_export_memory, R.string.item_import_memory}) {
            ShadowDialog.reset();
            tap(a, row);
            assertLock(a);
        }
        // opened straight on the export entry (SettingModule 6)
        ShadowDialog.reset();
        assertLock(open(SettingModel.REQUEST_EXPORT_MEMORY));
        // Drains every activity started for a result and checks that none is a file picker.
        for (ShadowActivity.IntentForResult started; (started = shadowOf(a).getNextStartedActivityForResult()) != null; ) {
            assertFalse(Intent.ACTION_GET_CONTENT.equals(started.intent.getAction()));
        }
        // No backup file was written.
        assertTrue(FileLocalUtil.getFilesFromFolder(FileLocalUtil.getBaseFolderBackupPath()).isEmpty());
    }

    @Test
    public void aboutRowsOpenStorePageFanPageWebsiteAndMail() {
        SettingActivity a = open(SettingModel.REQUEST_SHOW_SETTING);
        tap(a, R.string.title_feedback);
        assertMail(shadowOf(a).getNextStartedActivity());
        tap(a, R.string.item_about);
        tap(a, R.string.item_version);
        // The version row opens the store page URL followed by the package name.
        assertEquals(app.getString(R.string.common_google_play_url) + app.getPackageName(), view(a));
        tap(a, R.string.item_author_title);
        assertEquals("https://www.facebook.com/example.page/", view(a));
        tap(a, R.string.item_website_title);
        // The website row is only checked to open an https URL.
        assertTrue(view(a).startsWith("https://"));
        tap(a, R.string.item_email_title);
        assertMail(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void drawerMenuRowsOpenTheBackupPaneAndRunAtOnce() throws Exception {
        BillingClientStandIn.setPaidForTests(true);
        AppTestSupport.note("Plan", AppTestSupport.category("Work").getCategory_id());
        MainActivity host = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        ListView list = (ListView) host.findViewById(R.id.am_menu_layout).findViewById(R.id.mnv_listview);
        // The drawer menu has five rows. Row 3 starts Settings with the export request code.
        assertEquals(5, list.getAdapter().getCount());
        list.performItemClick(null, 3, 3);
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertEquals(SettingModel.REQUEST_EXPORT_MEMORY, intent.getIntExtra("requestCode", -1));

        SettingActivity export = start(intent);
        // Opened with the export request, Settings lands on the backup pane and runs the export
        // without a tap.
        assertEquals("Backup & restore", export.getSupportActionBar().getTitle().toString());
        await(export);
        assertTrue(description(export, R.string.item_export_memory).endsWith(backupZip().getName()));

        // Row 4 opens Settings, which starts the file picker straight away.
        list.performItemClick(null, 4, 4);
        SettingActivity importer = start(shadowOf(host).getNextStartedActivity());
        assertEquals(Intent.ACTION_GET_CONTENT, shadowOf(importer).getNextStartedActivityForResult().intent.getAction());
    }

    // ---- rules and error paths ----

    @Test
    public void importIgnoresOtherFilesAndCancelledMergeChoice() throws Exception {
        BillingClientStandIn.setPaidForTests(true);
        AppTestSupport.note("Plan", AppTestSupport.category("Work").getCategory_id());
        SettingActivity a = openBackupPane();
        ShadowDialog.reset();
        // A picked file that is not a zip shows no merge dialog.
        pickBackup(a, appFile("notes.txt", "x"));
        assertNull(ShadowDialog.getLatestDialog());

        // Cancelling the merge dialog for a zip hides the overlay, leaves "kimd" empty and keeps
        // the notes.
        pickBackup(a, appFile("b.zip", "x"));
        ShadowDialog.getLatestDialog().cancel();
        ShadowLooper.idleMainLooper();
        assertEquals(View.GONE, a.findViewById(R.id.ov_progress_bar).getVisibility());
        assertEquals("", CacheData.getValuesByKey(app, "kimd"));
        assertEquals("[Plan]", AppTestSupport.column("SELECT title FROM TableNote").toString());
    }

    @Test
    public void listDialogButtonReportsOneChoice() {
        SettingActivity a = open(SettingModel.REQUEST_SHOW_SETTING);
        final List<Integer> chosen = new ArrayList<>();
        // With nothing selected, the sync folder dialog's positive button reports position 0
        // exactly once.
        DialogUtils.showDialog(a, new OnItemClickListener() {
            public void onItemClick(int position) {
                chosen.add(position);
            }
        }, DialogUtils.TYPE_SELECT_SYNC_FOLDER);
        AppTestSupport.pressDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals("[0]", chosen.toString());
    }

    @Test
    public void aBackupThatCannotBeReadSaysTheImportFailed() throws Exception {
        BillingClientStandIn.setPaidForTests(true);
        AppTestSupport.note("Plan", AppTestSupport.category("Work").getCategory_id());
        SettingActivity a = openBackupPane();
        // A "zip" holding only "x" cannot be read: the import reports failure, the existing note
        // stays and "kimd" stays empty.
        importBackup(a, appFile("b.zip", "x"));
        assertEquals(app.getString(R.string.msg_import_failed), ShadowToast.getTextOfLatestToast());
        assertEquals("[Plan]", AppTestSupport.column("SELECT title FROM TableNote").toString());
        assertEquals("", CacheData.getValuesByKey(app, "kimd"));
    }

    @Test
    public void aBackupCutShortOrWhoseFileCannotBeCopiedSaysTheImportFailed() throws Exception {
        BillingClientStandIn.setPaidForTests(true);
        // The photo note uses category id 0.
        AppTestSupport.photoNote("Plan", 0, "pic.wrap");
        File pic = appFile("pic.wrap", "image");
        SettingActivity a = openBackupPane();
        tap(a, R.string.item_export_memory);
        await(a);
        File zip = backupZip();
        // the same backup with its database first and the photo cut off after one byte of its data
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // Rewrites the exported backup with the database entry first and the photo second, copying
        // byte by byte.
        try (ZipFile full = new ZipFile(zip); ZipOutputStream out = new ZipOutputStream(bytes)) {
            for (String name : new String[]{"note_everything.db", "pic.wrap"}) {
                out.putNextEntry(new ZipEntry(name));
                try (InputStream in = full.getInputStream(full.getEntry(name))) {
                    for (int c = in.read(); c != -1; c = in.read()) {
                        out.write(c);
                    }
                }
            }
        }
        // ISO-8859-1 maps each byte to one char, so indexOf returns a byte offset.
        String data = bytes.toString("ISO-8859-1");
        File cut = appFile("cut.zip", "");
        try (FileOutputStream out = new FileOutputStream(cut)) {
            // Keeps bytes up to the first occurrence of "pic.wrap", which in this entry order is
            // the photo's entry header, plus one byte. The archive's central directory is dropped.
            out.write(bytes.toByteArray(), 0, data.indexOf("pic.wrap") + "pic.wrap".length() + 1);
        }
        assertTrue(pic.delete());

        // The cut archive is imported first, then the whole one while the photo's path is a
        // directory.
        for (File backup : new File[]{cut, zip}) {
            if (backup == zip) {
                // the whole backup's photo meets a folder of the same name
                assertTrue(pic.mkdir());
            }
            importBackup(a, backup);
            // The backup's name is the assertion message, so a failure shows which import went
            // wrong.
            assertEquals(backup.getName(), app.getString(R.string.msg_import_failed), ShadowToast.getTextOfLatestToast());
            assertEquals("", CacheData.getValuesByKey(app, "kimd"));
        }
    }

    // ---- helpers ----

    /** Opens Settings through SettingModule with the given request, from a host screen. */
    private SettingActivity open(int requestCode) {
        // A plain host activity receives SettingModule's start intent, which then builds the real
        // Settings screen.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        SettingModel model = new SettingModel(host, null);
        model.setRequestCode(requestCode);
        ModMgr.getInstance().startModule(null, SettingModule.class, model);
        return start(shadowOf(host).getNextStartedActivity());
    }

    private static SettingActivity start(Intent intent) {
        SettingActivity a = Robolectric.buildActivity(SettingActivity.class, intent).setup().get();
        // Idled so work posted during setup runs before the rows are read.
        ShadowLooper.idleMainLooper();
        return a;
    }

    private static List<String> titles(SettingActivity a) {
        List<String> titles = new ArrayList<>();
        // Titles are resolved from each row's title id, so rows are matched by the text they
        // display.
        for (int i = 0; i < AppTestSupport.settingAdapter(a).getCount(); i++) {
            titles.add(a.getString(AppTestSupport.settingAdapter(a).getSettingData(i).getTitleId()));
        }
        return titles;
    }

    private static int position(SettingActivity a, int titleId) {
        int position = titles(a).indexOf(a.getString(titleId));
        // Fails with the missing row's title instead of returning -1.
        assertTrue("no row " + a.getString(titleId), position >= 0);
        return position;
    }

    /** Opens Settings on its backup pane. */
    private SettingActivity openBackupPane() {
        SettingActivity a = open(SettingModel.REQUEST_SHOW_SETTING);
        tap(a, R.string.item_backup_restore);
        return a;
    }

    private static void tap(SettingActivity a, int titleId) {
        int position = position(a, titleId);
        ((ListView) a.findViewById(R.id.otherListView)).performItemClick(null, position, position);
        ShadowLooper.idleMainLooper();
    }

    private static View row(SettingActivity a, int titleId) {
        ListView list = (ListView) a.findViewById(R.id.otherListView);
        // Asks the adapter for a fresh view of the row to read its current state.
        return AppTestSupport.settingAdapter(a).getView(position(a, titleId), null, list);
    }

    private static boolean checked(SettingActivity a, int titleId) {
        CheckBox box = (CheckBox) row(a, titleId).findViewById(R.id.si_checkbox);
        // The checkbox must be visible, so calling this on a row without a switch fails.
        assertEquals(View.VISIBLE, box.getVisibility());
        return box.isChecked();
    }

    private static String description(SettingActivity a, int titleId) {
        return ((TextView) row(a, titleId).findViewById(R.id.si_description)).getText().toString();
    }

    /** Waits until the background job hides the progress overlay. */
    private static void await(SettingActivity a) throws InterruptedException {
        // Sleeps 20 ms and idles the looper each round, for up to 30 seconds. The final assertion
        // fails if the overlay still shows.
        View overlay = a.findViewById(R.id.ov_progress_bar);
        long end = System.currentTimeMillis() + 30000;
        do {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        } while (overlay.getVisibility() == View.VISIBLE && System.currentTimeMillis() < end);
        assertEquals(View.GONE, overlay.getVisibility());
    }

    private void assertLock(SettingActivity a) {
        Dialog lock = ShadowDialog.getLatestDialog();
        assertTrue(lock.isShowing());
        // The lock dialog shows msg_lock_func, and the hidden overlay shows no job started.
        assertEquals(app.getString(R.string.msg_lock_func), ((TextView) lock.findViewById(android.R.id.message)).getText().toString());
        assertEquals(View.GONE, a.findViewById(R.id.ov_progress_bar).getVisibility());
    }

    private static String view(Activity a) {
        Intent intent = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        return intent.getDataString();
    }

    private void assertMail(Intent chooser) {
        // The started intent is a chooser wrapping the mail intent in EXTRA_INTENT. The mail uses
        // the mailto scheme, the configured address and a subject starting with the app name.
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getData().getScheme());
        assertEquals(app.getString(R.string.item_email_description), mail.getData().getSchemeSpecificPart());
        assertTrue(mail.getStringExtra(Intent.EXTRA_SUBJECT).startsWith(app.getString(R.string.app_name)));
    }


    private static File appFile(String name, String content) throws Exception {
        // Writes the content as UTF-8 into a file in the app's base folder.
        File file = new File(FileLocalUtil.getBaseFolderPath() + name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(content.getBytes("UTF-8"));
        }
        return file;
    }

    /** Picks the file in the picker that the import row opens. */
    private static void pickBackup(SettingActivity a, File backup) {
        tap(a, R.string.item_import_memory);
        // The import row starts the picker for a result, and the test returns the file's URI as an
        // OK result.
        Intent picker = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
        shadowOf(a).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(backup)));
        ShadowLooper.idleMainLooper();
    }

    /** Picks the file and takes the merge dialog's first choice. */
    private static void importBackup(SettingActivity a, File backup) throws Exception {
        pickBackup(a, backup);
        // Takes the first row of the merge dialog, then waits for the import job.
        AppTestSupport.pickDialogRow(0);
        await(a);
    }

    private static File backupZip() {
        List<String> zips = FileLocalUtil.getFilesFromFolder(FileLocalUtil.getBaseFolderBackupPath());
        // Exactly one backup must exist, so each test exports at most once.
        assertEquals(1, zips.size());
        return new File(FileLocalUtil.getBaseFolderBackupPath() + zips.get(0));
    }

    private static void sql(String statement, Object... args) {
        // Raw SQL on the shared helper's writable database, bypassing the table classes.
        DatabaseHelper.getInstance().getWritableDatabase().execSQL(statement, args);
    }
}

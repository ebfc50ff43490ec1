/*
 * Runs the app's Google Drive flows end to end under Robolectric: export and import started from
 * Settings, the sync-folder screen, the sync-folder picker and the map capture screen. Drive
 * content lives in a temporary folder whose path goes in the gms.drive.folder system property.
 * Each test opens a screen with start, which connects it to that Drive. It answers the Drive
 * picker through pick, which replays the screen's IntentSender request and feeds back a DriveId.
 * It then runs the main looper in awaitFinish until the screen finishes. setUp and tearDown set
 * and undo the billing flag and the folder property around every test.
 */
package com.renvatec.apps.note;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.drive.Drive;
import com.google.android.gms.drive.DriveApi;
import com.google.android.gms.drive.DriveId;
import com.google.android.gms.drive.Metadata;
import com.renvatec.apps.framework.data.model.BaseModel;
import com.renvatec.apps.framework.listener.OnReceiverListener;
import com.renvatec.apps.framework.module.ModMgr;
import com.renvatec.apps.framework.utility.CacheData;
import com.renvatec.apps.framework.utility.FileLocalUtil;
import com.renvatec.apps.module.google.GoogleModule;
import com.renvatec.apps.module.google.activity.AutoPickFolderSyncActivity;
import com.renvatec.apps.module.google.activity.BaseGoogleDriverActivity;
import com.renvatec.apps.module.google.activity.GoogleMapScreenShotActivity;
import com.renvatec.apps.module.google.activity.PickFileWithOpenerActivity;
import com.renvatec.apps.module.google.activity.PickFolderWithOpenerActivity;
import com.renvatec.apps.module.google.model.GoogleModel;
import com.renvatec.apps.module.note.NoteModule;
import com.renvatec.apps.module.note.activity.NoteEditorActivity;
import com.renvatec.apps.module.note.database.DatabaseHelper;
import com.renvatec.apps.module.note.database.TableCategory;
import com.renvatec.apps.module.note.database.TableNote;
import com.renvatec.apps.module.note.model.NoteModel;
import com.renvatec.apps.module.note.view.MoreMenuView;
import com.renvatec.apps.module.setting.SettingModule;
import com.renvatec.apps.module.setting.activity.SettingActivity;
import com.renvatec.apps.module.setting.adapter.MenuAdapter;
import com.renvatec.apps.module.setting.model.SettingModel;
import com.renvatec.stubs.billing.BillingClientStandIn;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Issue 12: Drive export and import through Settings, the sync folder and the map picture, on the
 * Play services stand-in with its Drive in a temporary folder.
 */
@RunWith(RobolectricTestRunner.class)
public class DriveTest {

    /**
     * JUnit makes a new folder before each test and deletes it afterwards, so each test's Drive
     * starts empty.
     */
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    private Application app;
    /**
     * Root of the Drive that the screens see. Files created or deleted here show up or vanish in
     * Drive listings, which child and the tests rely on.
     */
    private File drive;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.reset();
        app = RuntimeEnvironment.getApplication();
        drive = temp.newFolder("drive");
        // Set before any screen is built, because start connects the screen to Drive during setup.
        System.setProperty("gms.drive.folder", drive.getPath());
        // Drive export and import are locked unless this flag is on; the unpaid test turns it off
        // itself.
        BillingClientStandIn.setPaidForTests(true);
        // Caches the value connected under kcgd before any screen starts.
        CacheData.addKey(app, "kcgd", "connected");
    }

    @After
    public void tearDown() {
        // System properties and this static flag outlive the test in the same JVM, so both are
        // undone here.
        BillingClientStandIn.setPaidForTests(false);
        System.clearProperty("gms.drive.folder");
    }

    // ---- jobs ----

    @Test
    public void exportToDriveThenImportRoundTripsNotesAndPhotoIntoEmptiedDatabase() throws Exception {
        // Three notes in one category, one of them a photo note naming pic.wrap, give the export
        // something to pack and the import something to restore.
        int work = category("Work");
        AppTestSupport.photoNote("Plan", work, "pic.wrap");
        AppTestSupport.note("Report", work);
        AppTestSupport.note("Idea", work);
        // The photo note names pic.wrap, so its bytes are written at that name under the base
        // folder; the export can then carry a real file and the final check can compare its
        // content.
        File pic = new File(FileLocalUtil.getBaseFolderPath() + "pic.wrap");
        try (FileOutputStream out = new FileOutputStream(pic)) {
            out.write("image".getBytes("UTF-8"));
        }

        // Export goes through Settings, and start checks that Settings opened the folder picker.
        PickFolderWithOpenerActivity exporter = start(PickFolderWithOpenerActivity.class,
                settings(SettingModel.REQUEST_EXPORT_GOOGLE_DRIVER));
        // Picking the root folder puts the zip directly in drive, which is the folder the listing
        // below searches.
        DriveId root = Drive.DriveApi.getRootFolder(exporter.getGoogleApiClient()).getDriveId();
        pick(exporter, 10, root);
        awaitFinish(exporter);
        assertEquals(app.getString(R.string.msg_upload_success), ShadowToast.getTextOfLatestToast());
        // The name is note_everything_ followed by digit groups of 4, 2, 2 and 6 separated by
        // underscores, then .zip; exactly one such file must exist.
        String[] zips = drive.list((dir, name) -> name.matches("note_everything_\\d{4}_\\d{2}_\\d{2}_\\d{6}\\.zip"));
        assertEquals(1, zips.length);

        // Emptying both tables and deleting the photo means the final checks pass only if the
        // import restored them.
        sql("DELETE FROM TableNote");
        sql("DELETE FROM TableCategory");
        assertTrue(pic.delete());

        PickFileWithOpenerActivity importer = start(PickFileWithOpenerActivity.class,
                settings(SettingModel.REQUEST_IMPORT_GOOGLE_DRIVER));
        // Clears earlier dialogs so the wait loop below stops only on a dialog the import shows.
        ShadowDialog.reset();
        pick(importer, 11, child(importer, zips[0]));
        // The dialog shows up only after the picked zip is downloaded, so the loop waits in real
        // time for up to 30 seconds, sleeping 20 ms and running the main looper on each pass.
        long end = System.currentTimeMillis() + 30000;
        while (ShadowDialog.getLatestDialog() == null && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        // the picked zip was copied into the temp folder
        assertTrue(FileLocalUtil.getFilesFromFolder(FileLocalUtil.getBaseFolderTempPath()).stream()
                .anyMatch(name -> name.startsWith("IMP_note_everything_")));
        assertEquals(app.getString(R.string.msg_download_success), ShadowToast.getTextOfLatestToast());
        ListView modes = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lvd_listview);
        // Row 0 of the import-mode dialog is the choice used here; the import then finishes the
        // screen.
        modes.performItemClick(null, 0, 0);
        awaitFinish(importer);
        assertEquals("[Work]", AppTestSupport.column("SELECT name FROM TableCategory").toString());
        assertEquals("[Idea, Plan, Report]", AppTestSupport.column("SELECT title FROM TableNote ORDER BY title").toString());
        // The category, all three notes (checked in title order: Idea, Plan, Report) and the photo
        // file holding image are back after the import.
        assertEquals("image", FileLocalUtil.getContentFromFile(pic.getPath()).trim());
    }

    @Test
    public void syncFolderIsCreatedOnceAndFoundTheSecondTime() throws Exception {
        // Collects the request code that each run hands back to its listener.
        List<Integer> answers = new ArrayList<>();
        autoPickFolder(answers);
        File folder = new File(drive, "Note Everything");
        assertTrue(folder.isDirectory());
        String id = CacheData.getValuesByKey(app, "KEY_SYNC_FOLDER_DRIVE_ID");
        assertTrue(id.startsWith("DriveId:"));
        assertEquals("Note Everything", CacheData.getValuesByKey(app, "KEY_SYNC_FOLDER_NAME"));

        // With the cached id removed, the second run has to find the folder in Drive again rather
        // than read it from the cache.
        CacheData.deleteKey(app, "KEY_SYNC_FOLDER_DRIVE_ID");
        autoPickFolder(answers);
        // Still one directory, with the same cached id as before, so the second run found the
        // existing folder instead of making a new one.
        assertEquals(1, drive.list((dir, name) -> new File(dir, name).isDirectory()).length);
        assertEquals(id, CacheData.getValuesByKey(app, "KEY_SYNC_FOLDER_DRIVE_ID"));
        // Each of the two runs reports request code 0 to its listener.
        assertEquals("[0, 0]", answers.toString());
    }

    @Test
    public void mapItemAddsCapturedPictureAsPhotoElement() throws Exception {
        Intent open = new Intent(app, NoteEditorActivity.class).putExtra("kni", -1).putExtra("kci", 0);
        NoteEditorActivity editor = Robolectric.buildActivity(NoteEditorActivity.class, open).setup().get();
        ShadowLooper.idleMainLooper();
        editor.findViewById(R.id.ane_insert_button).performClick();
        ListView menu = (ListView) editor.findViewById(R.id.ane_main_menu_layout).findViewById(R.id.mv_listview);
        MenuAdapter adapter = (MenuAdapter) menu.getAdapter();
        // Finds the map item by its id, so the test does not depend on where the item sits in the
        // menu.
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getMenuData(i).getId() == MoreMenuView.ID_GOOGLE_MAP) {
                menu.performItemClick(null, i, i);
            }
        }
        // The item's click must have started the map screen, which start checks against the
        // intent's component.
        GoogleMapScreenShotActivity map = start(GoogleMapScreenShotActivity.class,
                shadowOf(editor).getNextStartedActivity());
        map.findViewById(R.id.agms_capture_button).performClick();
        ShadowLooper.idleMainLooper();
        // A capture finishes the map screen; the picture reaches the editor only when the editor
        // is saved next.
        assertTrue(map.isFinishing());

        editor.findViewById(R.id.ane_save_button).performClick();
        ShadowLooper.idleMainLooper();
        // Keeps the content of the last photo element in the saved JSON. That content is a file
        // path, which must lie under the application folder and point to a non-empty file.
        JSONArray elements = new JSONArray(TableNote.findLatest().getContent());
        String photo = null;
        for (int i = 0; i < elements.length(); i++) {
            if ("photo".equals(elements.getJSONObject(i).getString("type"))) {
                photo = elements.getJSONObject(i).getString("content");
            }
        }
        assertNotNull(photo);
        assertTrue(new File(photo).length() > 0);
        assertTrue(photo.startsWith(FileLocalUtil.getApplicationFolderPath()));
    }

    // ---- rules and error paths ----

    @Test
    public void unpaidDriveExportAndImportShowTheLockAndOpenNoPicker() {
        // Each pass resets dialogs so it reads only its own request's dialog. settings returns
        // null when no screen was started, and the lock message shows in the dialog instead.
        BillingClientStandIn.setPaidForTests(false);
        for (int request : new int[]{SettingModel.REQUEST_EXPORT_GOOGLE_DRIVER, SettingModel.REQUEST_IMPORT_GOOGLE_DRIVER}) {
            ShadowDialog.reset();
            Intent next = settings(request);
            assertNull(next);
            TextView message = (TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
            assertEquals(app.getString(R.string.msg_lock_func), message.getText().toString());
        }
    }

    @Test
    public void cancelledPickAndVanishedFileEndWithoutExportOrImport() throws Exception {
        int work = category("Work");
        AppTestSupport.note("Plan", work);
        PickFolderWithOpenerActivity exporter = start(PickFolderWithOpenerActivity.class,
                settings(SettingModel.REQUEST_EXPORT_GOOGLE_DRIVER));
        // Cancelling the folder pick (request 10) finishes the screen. After that ModMgr has no
        // GoogleModule and nothing was written to the Drive.
        shadowOf(exporter).callOnActivityResult(10, Activity.RESULT_CANCELED, null);
        assertTrue(exporter.isFinishing());
        assertNull(ModMgr.getInstance().getModule(GoogleModule.class));
        assertEquals(0, drive.list().length);

        // The file exists while child looks up its id and is deleted before the pick, so the
        // download has nothing to fetch.
        File gone = new File(drive, "note_everything_old.zip");
        assertTrue(gone.createNewFile());
        PickFileWithOpenerActivity importer = start(PickFileWithOpenerActivity.class,
                settings(SettingModel.REQUEST_IMPORT_GOOGLE_DRIVER));
        DriveId id = child(importer, gone.getName());
        assertTrue(gone.delete());
        ShadowDialog.reset();
        pick(importer, 11, id);
        awaitFinish(importer);
        // The failure shows a toast but no import-mode dialog, leaves the notes as they were and
        // leaves kigdd empty.
        assertEquals(app.getString(R.string.msg_download_failed), ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals("[Plan]", AppTestSupport.column("SELECT title FROM TableNote").toString());
        assertEquals("", CacheData.getValuesByKey(app, "kigdd"));
    }

    @Test
    public void importWhoseCopyCannotBeWrittenEndsWithoutImport() throws Exception {
        File zip = new File(drive, "note_everything_old.zip");
        assertTrue(zip.createNewFile());
        File tempFolder = new File(FileLocalUtil.getBaseFolderTempPath());
        // Swaps the temp folder for a plain file at the same path; delete succeeds only if the
        // folder is empty. Copying the picked zip into it then cannot succeed.
        assertTrue(tempFolder.delete() && tempFolder.createNewFile());
        PickFileWithOpenerActivity importer = start(PickFileWithOpenerActivity.class,
                settings(SettingModel.REQUEST_IMPORT_GOOGLE_DRIVER));
        ShadowDialog.reset();
        pick(importer, 11, child(importer, zip.getName()));
        awaitFinish(importer);
        assertEquals(app.getString(R.string.msg_download_failed), ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals("", CacheData.getValuesByKey(app, "kigdd"));
    }

    @Test
    public void pickedSyncFolderIsStoredWithItsNameAndReported() throws Exception {
        assertTrue(new File(drive, "Notes").mkdir());
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        GoogleModel model = new GoogleModel(host, null);
        model.setRequestCode(0);
        // With this flag set, GoogleModule opens the folder picker. Picking Notes stores that name
        // in the cache, and the model comes back to the listener with the flag still true.
        model.setSelectSyncFolderDriveId(true);
        final List<Boolean> answers = new ArrayList<>();
        ModMgr.getInstance().startModule(new OnReceiverListener() {
            @Override
            public void onReceiver(String modName, BaseModel baseModel) {
                answers.add(((GoogleModel) baseModel).isSelectSyncFolderDriveId());
            }
        }, GoogleModule.class, model);
        PickFolderWithOpenerActivity picker = start(PickFolderWithOpenerActivity.class, shadowOf(host).getNextStartedActivity());
        pick(picker, 10, child(picker, "Notes"));
        awaitFinish(picker);
        assertEquals("Notes", CacheData.getValuesByKey(app, "KEY_SYNC_FOLDER_NAME"));
        assertEquals("[true]", answers.toString());
    }

    @Test
    public void crashOnAnotherThreadReachesTheDefaultHandlerAndTheScreenLetsGo() throws Exception {
        final List<Throwable> crashes = new ArrayList<>();
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        Thread.UncaughtExceptionHandler recorder = (thread, e) -> crashes.add(e);
        // Installs a recorder as the JVM-wide default handler so the crash on the other thread is
        // counted.
        Thread.setDefaultUncaughtExceptionHandler(recorder);
        try {
            ActivityController<PickFileWithOpenerActivity> importer = Robolectric.buildActivity(
                    PickFileWithOpenerActivity.class, settings(SettingModel.REQUEST_IMPORT_GOOGLE_DRIVER)).setup();
            Thread crashing = new Thread(() -> {
                throw new IllegalStateException("crash");
            });
            crashing.start();
            crashing.join();
            // The crash reached the recorder exactly once while the import screen was open.
            // Destroying the screen must leave the recorder installed as the default handler.
            assertEquals(1, crashes.size());
            importer.destroy();
            assertSame(recorder, Thread.getDefaultUncaughtExceptionHandler());
        } finally {
            // Puts back the earlier handler even if an assertion failed, so later tests run with
            // it.
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
    }

    @Test
    public void aSyncDatabaseCutShortSaysTheMergeFailed() throws Exception {
        // Writes JSON whose note array is never closed into the import/export file.
        // REQUEST_IMPORT_SYNC then has to report a failed import with a toast.
        FileLocalUtil.saveDataIntoLocalFile("{\"category\":[],\"note\":[", NoteModule.DATABASE_IMPORT_EXPORT_FILE_NAME);
        NoteModel model = new NoteModel(Robolectric.buildActivity(Activity.class).setup().get(), null);
        model.setRequestCode(NoteModel.REQUEST_IMPORT_SYNC);
        ModMgr.getInstance().startModule(null, NoteModule.class, model);
        ShadowLooper.idleMainLooper();
        assertEquals(app.getString(R.string.msg_import_failed), ShadowToast.getTextOfLatestToast());
    }

    // ---- helpers ----

    /** Opens Settings through SettingModule with the request; returns what it started next. */
    private Intent settings(int requestCode) {
        // The host only gives SettingModule an activity to start from. Its next started intent is
        // the Settings screen, which is built and run through one looper pass so it can act on the
        // request code.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        SettingModel model = new SettingModel(host, null);
        model.setRequestCode(requestCode);
        ModMgr.getInstance().startModule(null, SettingModule.class, model);
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();
        ShadowLooper.idleMainLooper();
        // Null when Settings started nothing, as when the unpaid check shows the lock dialog
        // instead.
        return shadowOf(settings).getNextStartedActivity();
    }

    /** Starts the screen and lets it connect to the stand-in's Drive. */
    private static <T extends Activity> T start(Class<T> type, Intent intent) {
        // Fails at once, naming both classes, when the intent leads to a different screen than the
        // one expected.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        // Running the looper lets the screen finish connecting before the test goes on.
        ShadowLooper.idleMainLooper();
        return activity;
    }

    /** Plays the device's Drive picker that the screen opened: answers with the picked id. */
    private void pick(BaseGoogleDriverActivity screen, int requestCode, DriveId picked) {
        // The screen must have opened the picker with the same request code that onActivityResult
        // is later called with, such as 10 for folders or 11 for files.
        ShadowActivity.IntentSenderRequest request = shadowOf(screen).getLastIntentSenderRequest();
        assertEquals(requestCode, request.requestCode);
        // Sending the request starts the Drive PICK action. The result is then delivered with the
        // picked id under response_drive_id, as the picker would deliver it.
        request.send();
        assertEquals("com.google.android.gms.drive.action.PICK", shadowOf(app).getNextStartedActivity().getAction());
        shadowOf(screen).callOnActivityResult(requestCode, Activity.RESULT_OK,
                new Intent().putExtra("response_drive_id", picked));
    }

    /** The id of a file in the Drive's root, as the picker lists it. */
    private static DriveId child(BaseGoogleDriverActivity screen, String title) {
        final List<Metadata> found = new ArrayList<>();
        // The result callback runs only while the looper is running below, so found is filled
        // before the loop reads it.
        Drive.DriveApi.getRootFolder(screen.getGoogleApiClient()).listChildren(screen.getGoogleApiClient())
                .setResultCallback(new ResultCallback<DriveApi.MetadataBufferResult>() {
                    @Override
                    public void onResult(DriveApi.MetadataBufferResult result) {
                        for (Metadata metadata : result.getMetadataBuffer()) {
                            found.add(metadata);
                        }
                    }
                });
        ShadowLooper.idleMainLooper();
        for (Metadata metadata : found) {
            // Titles are matched exactly and the first match wins; an AssertionError follows when
            // none matches.
            if (metadata.getTitle().equals(title)) {
                return metadata.getDriveId();
            }
        }
        throw new AssertionError("no " + title + " in the Drive");
    }

    /** Runs the sync-folder request (GoogleModule 7) and its screen to the end. */
    private void autoPickFolder(final List<Integer> answers) {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        GoogleModel model = new GoogleModel(host, null);
        // Request code 7 starts the sync-folder screen through GoogleModule; the listener records
        // the code on the model that comes back.
        model.setRequestCode(7);
        ModMgr.getInstance().startModule(new OnReceiverListener() {
            @Override
            public void onReceiver(String modName, BaseModel baseModel) {
                answers.add(((GoogleModel) baseModel).getRequestCode());
            }
        }, GoogleModule.class, model);
        AutoPickFolderSyncActivity screen = start(AutoPickFolderSyncActivity.class, shadowOf(host).getNextStartedActivity());
        // The screen finds or creates the folder during setup and one looper pass, then finishes
        // without further help.
        assertTrue(screen.isFinishing());
    }

    private static void awaitFinish(Activity activity) throws InterruptedException {
        long end = System.currentTimeMillis() + 30000;
        // The do-while sleeps and runs the looper at least once, then keeps going until the screen
        // finishes or 30 seconds pass. The last assertion fails on a timeout.
        do {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        } while (!activity.isFinishing() && System.currentTimeMillis() < end);
        assertTrue(activity.isFinishing());
    }

    /** A category as CategoryActivity saves it: with a description (the backup format needs one). */
    private static int category(String name) {
        TableCategory category = new TableCategory();
        category.setName(name);
        category.setDescription("");
        // The id is read back through the hash key test_ plus the name after saving, rather than
        // taken from the saved object.
        category.setHash_key("test_" + name);
        category.save();
        return TableCategory.find(category.getHash_key()).getCategory_id();
    }

    private static void sql(String statement) {
        // Runs raw SQL on the DatabaseHelper singleton's writable database; the import test uses
        // it to empty tables without touching files.
        DatabaseHelper.getInstance().getWritableDatabase().execSQL(statement);
    }
}

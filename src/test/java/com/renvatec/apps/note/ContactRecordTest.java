/*
 * Drives the note editor in Robolectric through the contact picker and the record panel, checking
 * the screen, started intents, media players and saved note. setUp resets the app's statics, saves
 * a category, registers an SQLite-backed contacts provider with three phone rows and serves a
 * small PNG for the first contact's photo; tearDown clears the paid flag a test may set. Contact
 * tests pay first when the insert must land, and record tests give each record file a 65000 ms
 * media info so the shadow player can prepare it.
 */
package com.renvatec.apps.note;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.renvatec.apps.framework.utility.FileLocalUtil;
import com.renvatec.apps.module.contact.data.SelectUser;
import com.renvatec.apps.module.note.activity.NoteEditorActivity;
import com.renvatec.apps.module.note.activity.PremiumActivity;
import com.renvatec.apps.module.note.database.TableNote;
import com.renvatec.apps.module.note.view.MoreMenuView;
import com.renvatec.stubs.billing.BillingClientStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class ContactRecordTest {

    /**
     * Used twice: stored as the first contact's thumbnail column and registered with the resolver
     * as the stream that returns the PNG.
     */
    private static final Uri ANNA_PHOTO = Uri.parse("content://com.android.contacts/contacts/1/photo");

    /** The phone's contacts: phone rows as ContactsContract lists them, answered from SQLite. */
    public static class Contacts extends ContentProvider {
        /**
         * One table whose columns are the raw names the ContactsContract constants in addContact
         * resolve to, so the app's queries by those constants find them.
         */
        private SQLiteDatabase db;

        @Override
        public boolean onCreate() {
            // A null path gives an in-memory database, so each provider instance starts with no
            // rows.
            db = SQLiteDatabase.create(null);
            db.execSQL("CREATE TABLE phones (contact_id TEXT, display_name TEXT, data1 TEXT, data2 TEXT, photo_thumb_uri TEXT)");
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // The uri is ignored: every query is answered from the phones table with the app's own
            // projection, selection and order.
            return db.query("phones", projection, selection, args, null, null, sortOrder);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Also ignores the uri and returns it unchanged; delete and update below change
            // nothing and report 0 rows.
            db.insert("phones", null, values);
            return uri;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    private Application app;
    private int categoryId;

    @Before
    public void setUp() throws Exception {
        // Runs before the category is saved so the save goes into a new database.
        AppTestSupport.reset();
        app = RuntimeEnvironment.getApplication();
        categoryId = AppTestSupport.category("Work").getCategory_id();
        // Registered before addContact, whose inserts go through the resolver to this provider.
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        addContact("1", "Anna Lee", "555-0101", ANNA_PHOTO.toString());
        // The second row is inserted before the third although the third comes first by name, so
        // the search test shows the list is sorted by name, not insert order.
        addContact("2", "Zoe Park", "555-0303", null);
        addContact("3", "Brian Cole", "555-0202", null);
        // A 6 by 4 image is encoded once; the supplier hands out a new stream over the same bytes
        // on each open, so the photo can be read more than once.
        BufferedImage image = new BufferedImage(6, 4, BufferedImage.TYPE_INT_RGB);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        final byte[] bytes = png.toByteArray();
        shadowOf(app.getContentResolver()).registerInputStreamSupplier(ANNA_PHOTO, () -> new ByteArrayInputStream(bytes));
    }

    @After
    public void tearDown() {
        // Clears the flag pay() sets, so the next test starts unpaid.
        BillingClientStandIn.setPaidForTests(false);
    }

    private void addContact(String id, String name, String phone, String photo) {
        ContentValues values = new ContentValues();
        values.put(ContactsContract.CommonDataKinds.Phone.CONTACT_ID, id);
        values.put(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, name);
        values.put(ContactsContract.CommonDataKinds.Phone.NUMBER, phone);
        values.put(ContactsContract.CommonDataKinds.Phone.PHOTO_THUMBNAIL_URI, photo);
        app.getContentResolver().insert(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, values);
    }

    /** Opens the phone book, searches "an" and taps the row with this name. */
    private static ListView pickContact(NoteEditorActivity editor, String name) {
        AppTestSupport.editorMenu(editor, MoreMenuView.ID_PHONE_BOOK);
        View picker = editor.findViewById(R.id.ane_contact_layout);
        ((EditText) picker.findViewById(R.id.cv_search)).setText("an");
        // Setting the text above filters the list at once; the loop reads the narrowed adapter.
        ListView list = (ListView) picker.findViewById(R.id.contacts_list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (name.equals(((SelectUser) list.getAdapter().getItem(i)).getName())) {
                list.performItemClick(null, i, i);
                // Idling after the tap lets any work it posts run before the caller checks.
                ShadowLooper.idleMainLooper();
                return list;
            }
        }
        throw new AssertionError("no contact " + name);
    }

    private static String contactText(NoteEditorActivity editor, int id) {
        TextView view = (TextView) editor.findViewById(R.id.ane_elements_layout).findViewById(id);
        // Null when no element with this id is in the note, which is how the unpaid test shows
        // nothing was inserted.
        return view == null ? null : view.getText().toString();
    }

    private static void pay() {
        // Sets the flag, then builds PremiumActivity so that screen runs with it already on;
        // idling lets its posted work finish.
        BillingClientStandIn.setPaidForTests(true);
        Robolectric.buildActivity(PremiumActivity.class).setup();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void searchNarrowsThePhoneBookAndATapAddsTheContactThatDials() {
        // Paid first: unpaid, the tapped contact is not inserted and a lock dialog shows instead.
        pay();
        NoteEditorActivity editor = AppTestSupport.openEditor(-1, categoryId).get();
        ListView list = pickContact(editor, "Anna Lee");

        // Case-insensitive on the name: "Anna" and "Brian" hold "an", "Zoe Park" does not; by name.
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Anna Lee", ((SelectUser) list.getAdapter().getItem(0)).getName());
        assertEquals("Brian Cole", ((SelectUser) list.getAdapter().getItem(1)).getName());
        assertEquals("Anna Lee", contactText(editor, R.id.name));
        assertEquals("555-0101", contactText(editor, R.id.no));
        ImageView picture = (ImageView) editor.findViewById(R.id.ane_elements_layout).findViewById(R.id.pic);
        // The contact's own picture, not the icon that stands for a missing one.
        assertEquals(-1, shadowOf(picture.getDrawable()).getCreatedFromResId());

        // Tapping the inserted contact's background starts a view intent on a tel: uri built from
        // the stored number.
        editor.findViewById(R.id.ane_elements_layout).findViewById(R.id.ci_background).performClick();
        Intent dial = shadowOf(editor).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, dial.getAction());
        assertEquals("tel:555-0101", dial.getDataString());
    }

    @Test
    public void contactWithoutPictureShowsNameAndPhone() {
        pay();
        NoteEditorActivity editor = AppTestSupport.openEditor(-1, categoryId).get();
        pickContact(editor, "Brian Cole");

        assertEquals("Brian Cole", contactText(editor, R.id.name));
        assertEquals("555-0202", contactText(editor, R.id.no));
        ImageView picture = (ImageView) editor.findViewById(R.id.ane_elements_layout).findViewById(R.id.pic);
        // With no thumbnail the picture is the drawable created from this resource id.
        assertEquals(R.drawable.ic_google_driver, shadowOf(picture.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void searchMatchesThePhoneAndAnEmptySearchListsEveryContactAgain() {
        // No pay call: filtering needs no payment, since no row is tapped.
        NoteEditorActivity editor = AppTestSupport.openEditor(-1, categoryId).get();
        AppTestSupport.editorMenu(editor, MoreMenuView.ID_PHONE_BOOK);
        View picker = editor.findViewById(R.id.ane_contact_layout);
        EditText search = (EditText) picker.findViewById(R.id.cv_search);
        ListView list = (ListView) picker.findViewById(R.id.contacts_list);

        // Digits match the phone column, and only one number holds these.
        search.setText("0303");
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Zoe Park", ((SelectUser) list.getAdapter().getItem(0)).getName());
        // An empty search gives all three rows back.
        search.setText("");
        assertEquals(3, list.getAdapter().getCount());
    }

    @Test
    public void unpaidInsertShowsTheLockThatOpensPremium() {
        NoteEditorActivity editor = AppTestSupport.openEditor(-1, categoryId).get();
        pickContact(editor, "Brian Cole");

        // Unpaid, no contact element is added; the positive button of the dialog shown instead
        // starts PremiumActivity.
        assertNull(contactText(editor, R.id.name));
        AppTestSupport.pressDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals(PremiumActivity.class.getName(), shadowOf(editor).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void recordingIsKeptWithTheNotePlaysAndIsDeleted() throws Exception {
        int noteId = AppTestSupport.note("Plan", categoryId).getNote_id();
        ActivityController<NoteEditorActivity> controller = AppTestSupport.openEditor(noteId, categoryId);
        NoteEditorActivity editor = controller.get();
        AppTestSupport.editorMenu(editor, MoreMenuView.ID_SHOW_RECORD);
        View recordButton = editor.findViewById(R.id.record_button);
        // The first click starts recording; the second, once the file exists, stops it.
        recordButton.performClick();
        // The device's recorder writes the file it was given.
        String date = new SimpleDateFormat("yyyyMMdd_").format(new Date());
        assertTrue(new File(FileLocalUtil.getApplicationFolderPath(), "record_" + date + "0.3gp").createNewFile());
        recordButton.performClick();
        // The editor is paused, stopped and destroyed before the database read, which shows the
        // records are saved by then.
        controller.pause().stop().destroy();

        String records = TableNote.find(noteId).getRecords();
        // Any digits after the date pass, and the message is the stored value; with one record the
        // field holds just that file name.
        assertTrue(records, records.matches("record_" + date + "\\d+\\.3gp"));
        assertTrue(new File(FileLocalUtil.getApplicationFolderPath(), records).exists());

        controller = AppTestSupport.openEditor(noteId, categoryId);
        editor = controller.get();
        AppTestSupport.editorMenu(editor, MoreMenuView.ID_SHOW_RECORD);
        String path = FileLocalUtil.getApplicationFolderPath() + File.separator + records;
        // The file gets a 65000 ms duration and no preparation delay, so playback starts at once;
        // AudioUtils turns 65000 into 65 s, shown as 01:05.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(65000, 0));
        editor.findViewById(R.id.status_button).performClick();
        // Advancing the looper clock 1 s moves the position to 1000 ms, shown as 00:01.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals("01:05", ((TextView) editor.findViewById(R.id.during_textview)).getText().toString());
        assertEquals("00:01", ((TextView) editor.findViewById(R.id.time_textview)).getText().toString());
        editor.findViewById(R.id.status_button).performClick();

        editor.findViewById(R.id.menu_button).performClick();
        ListView list = (ListView) editor.findViewById(R.id.rv_listview);
        assertEquals(1, list.getAdapter().getCount());
        // A long press selects row 0; the delete button removes it, and after the editor is
        // destroyed the note's records are empty.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        editor.findViewById(R.id.rv_delete_button).performClick();
        controller.pause().stop().destroy();

        assertEquals("", TableNote.find(noteId).getRecords());
    }

    /** Opens a note holding these records, each 65 s long, with its record panel shown. */
    private NoteEditorActivity recordPanel(String... records) {
        // Records are joined with ';' and saved on the note before the editor opens it, so the
        // panel loads them from the note.
        TableNote note = AppTestSupport.note("Talk", categoryId);
        note.setRecords(String.join(";", records));
        note.save();
        for (String record : records) {
            String path = FileLocalUtil.getApplicationFolderPath() + File.separator + record;
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(65000, 0));
        }
        NoteEditorActivity editor = AppTestSupport.openEditor(note.getNote_id(), categoryId).get();
        AppTestSupport.editorMenu(editor, MoreMenuView.ID_SHOW_RECORD);
        return editor;
    }

    @Test
    public void aListTapOrARecordTapStopsTheRecordThatIsPlaying() throws Exception {
        List<ShadowMediaPlayer> players = new ArrayList<>();
        // Each MediaPlayer created adds its shadow here in order: index 0 is the first playback,
        // index 1 the one the list tap starts.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        NoteEditorActivity editor = recordPanel("record_20260101_65000.3gp", "record_20260102_65000.3gp");
        editor.findViewById(R.id.status_button).performClick();
        editor.findViewById(R.id.menu_button).performClick();
        ((ListView) editor.findViewById(R.id.rv_listview)).performItemClick(null, 1, 1);
        // Tapping row 1 while row 0 plays moved the first player to END.
        assertEquals(ShadowMediaPlayer.State.END, players.get(0).getState());

        // The record button waits 2 s of the wall clock after a playback starts.
        Thread.sleep(2000);
        // After the wait the record button ends the second playback the same way.
        editor.findViewById(R.id.record_button).performClick();
        assertEquals(ShadowMediaPlayer.State.END, players.get(1).getState());
    }

    @Test
    public void pausedNearTheEndPlaysOnFromThere() {
        NoteEditorActivity editor = recordPanel("record_20260101_65000.3gp");
        View play = editor.findViewById(R.id.status_button);
        play.performClick();
        ((SeekBar) editor.findViewById(R.id.seek_bar)).setProgress(60000);
        // The seek above set 60000 of 65000 ms; pause then play must resume there, and 60000 ms
        // shows as 01:00, not 00:00.
        play.performClick();
        play.performClick();
        assertEquals("01:00", ((TextView) editor.findViewById(R.id.time_textview)).getText().toString());
    }

    @Test
    public void aMissingRecordFileIsReportedAndNotPlayed() {
        NoteEditorActivity editor = recordPanel("record_20260101_65000.3gp");
        String path = FileLocalUtil.getApplicationFolderPath() + File.separator + "record_20260101_65000.3gp";
        // The device's player cannot open a file that is not there.
        ShadowMediaPlayer.addException(DataSource.toDataSource(path), new FileNotFoundException(path));
        editor.findViewById(R.id.status_button).performClick();
        // Failing to open the file shows the msg_empty toast instead of playing.
        assertEquals(app.getString(R.string.msg_empty), ShadowToast.getTextOfLatestToast());
    }
}

/*
 * Drives NoteEditorActivity under Robolectric through its main jobs and its rules for edge cases.
 * The jobs are writing and reopening notes, colours, the other menu, shortcuts, the photo viewer,
 * and the calculator and speech inserts. The edge cases are empty items, untouched notes, drag
 * order and bad expressions. fields collects the text field of each element row in screen order,
 * texts turns them into strings, and box finds the checkbox beside a field. Notes come from
 * AppTestSupport or from saved, which stores raw content JSON: an array of objects with index,
 * type and content. Tests check that JSON after the controller pauses or destroys the editor, or
 * after the save button is pressed.
 */
package com.renvatec.apps.note;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.speech.RecognizerIntent;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.renvatec.apps.common.define.DefineParam;
import com.renvatec.apps.framework.utility.CacheData;
import com.renvatec.apps.framework.utility.FileLocalUtil;
import com.renvatec.apps.module.color.adapter.ColorAdapter;
import com.renvatec.apps.module.note.activity.NoteEditorActivity;
import com.renvatec.apps.module.note.adapter.CategoryAdapter;
import com.renvatec.apps.module.note.database.TableCategory;
import com.renvatec.apps.module.note.database.TableNote;
import com.renvatec.apps.module.note.view.MoreMenuView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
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
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class EditorTest {

    private Application app;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.reset();
        app = RuntimeEnvironment.getApplication();
    }

    private static TableNote saved(TableNote note, String content) {
        // Stores the given JSON with flag false, saves, then reads the row back by id, so tests
        // hold what the database actually keeps.
        note.setContent(content, false);
        note.save();
        return TableNote.find(note.getNote_id());
    }

    private static EditText title(Activity editor) {
        return (EditText) editor.findViewById(R.id.ane_title_edittext);
    }

    /** The text fields of the note's elements, in screen order. */
    private static List<EditText> fields(Activity editor) {
        List<EditText> fields = new ArrayList<>();
        ViewGroup elements = (ViewGroup) editor.findViewById(R.id.ane_elements_layout);
        for (int i = 0; i < elements.getChildCount(); i++) {
            // A row's field is nc_edittext (the one box looks beside) or net_edit_text. Rows with
            // neither add nothing, so list positions count text fields, not elements.
            View field = elements.getChildAt(i).findViewById(R.id.nc_edittext);
            if (field == null) {
                field = elements.getChildAt(i).findViewById(R.id.net_edit_text);
            }
            if (field != null) {
                fields.add((EditText) field);
            }
        }
        return fields;
    }

    private static List<String> texts(Activity editor) {
        List<String> texts = new ArrayList<>();
        for (EditText field : fields(editor)) {
            texts.add(field.getText().toString());
        }
        return texts;
    }

    private static CheckBox box(EditText item) {
        // The checkbox is a sibling of the field, under the same parent row.
        return (CheckBox) ((View) item.getParent()).findViewById(R.id.nc_checkbox);
    }

    private static EditText firstEditText(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        // Depth-first, children in order: the first EditText found anywhere in the tree is
        // returned, or null when there is none.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            EditText found = firstEditText(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    // ---- one test a job ----

    @Test
    public void newNoteIsWrittenSavedAndReadsBackTheSameInTheEditorAndTheList() throws Exception {
        TableCategory shop = AppTestSupport.category("Shop");
        ActivityController<NoteEditorActivity> controller = AppTestSupport.openEditor(-1, shop.getCategory_id());
        NoteEditorActivity editor = controller.get();
        title(editor).setText("Groceries");
        // The markup-like text is kept as literal characters through save, reopen and the main
        // list.
        fields(editor).get(0).setText("For the weekend\nA<b>B</b> & C");
        // The checklist button acts with the text field focused, so the items come after it.
        fields(editor).get(0).requestFocus();
        editor.findViewById(R.id.ane_checklist_button).performClick();
        for (String item : new String[] { "Milk", "Eggs", "Bread" }) {
            EditText last = fields(editor).get(fields(editor).size() - 1);
            // The checklist button leaves an empty last item, so the first name goes straight in.
            // After that, IME next on a non-empty last item adds a new row.
            if (!last.getText().toString().isEmpty()) {
                last.onEditorAction(EditorInfo.IME_ACTION_NEXT);
                last = fields(editor).get(fields(editor).size() - 1);
            }
            last.setText(item);
        }
        // Fields are text, Milk, Eggs, Bread. Ticking Eggs at position 2 moves it to the end,
        // giving text, Milk, Bread, Eggs.
        box(fields(editor).get(2)).performClick();
        assertEquals(Arrays.asList("For the weekend\nA<b>B</b> & C", "Milk", "Bread", "Eggs"), texts(editor));
        // Pausing through destroying the editor stores the note; the checks below read it from the
        // database.
        controller.pause().stop().destroy();

        TableNote note = TableNote.findLatest();
        assertEquals("Groceries", note.getTitle());
        assertEquals(shop.getCategory_id(), note.getCategory_id());
        JSONArray content = new JSONArray(note.getContent());
        assertEquals(4, content.length());
        assertEquals("checklist", content.getJSONObject(3).getString("type"));
        // Each checklist element's content is itself a JSON string holding checked and content, so
        // it is parsed a second time.
        assertTrue(new JSONObject(content.getJSONObject(3).getString("content")).getBoolean("checked"));

        NoteEditorActivity reopened = AppTestSupport.openEditor(note.getNote_id(), shop.getCategory_id()).get();
        assertEquals("Groceries", title(reopened).getText().toString());
        assertEquals(Arrays.asList("For the weekend\nA<b>B</b> & C", "Milk", "Bread", "Eggs"), texts(reopened));
        EditText eggs = fields(reopened).get(3);
        assertTrue(box(eggs).isChecked());
        // A ticked item keeps its tick after reopening and is drawn with the strike-through paint
        // flag.
        assertTrue((eggs.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);
        assertFalse(box(fields(reopened).get(1)).isChecked());

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        // The main screen's list shows the title and the text with the markup as plain characters.
        String list = LaunchApp.texts(main.findViewById(R.id.am_content_layout));
        assertTrue(list, list.contains("Groceries") && list.contains("A<b>B</b> & C"));
    }

    @Test
    public void colourPanelChangesTheNotesColoursWhichTheSettingsFollowWhileItIsOpen() {
        TableNote plan = AppTestSupport.note("Plan", 0);
        plan.setBackground_color(Color.YELLOW);
        plan.save();
        ActivityController<NoteEditorActivity> controller = AppTestSupport.openEditor(new Intent(app, NoteEditorActivity.class)
                .putExtra("kni", plan.getNote_id()));
        NoteEditorActivity editor = controller.get();
        // Opening the note copies its colours into the cache: yellow background and text colour 0.
        assertEquals(Color.YELLOW, CacheData.getValuesIntByKey(app, DefineParam.KEY_BACKGROUND_COLOR));
        assertEquals(0, CacheData.getValuesIntByKey(app, DefineParam.KEY_TEXT_COLOR));

        editor.findViewById(R.id.ane_color_button).performClick();
        editor.findViewById(R.id.stnv_time_button).performClick();
        GridView palette = (GridView) editor.findViewById(R.id.stnv_setting_color_22).findViewById(R.id.ctv_gridview);
        ColorAdapter colors = (ColorAdapter) palette.getAdapter();
        int red = 0;
        // Finds red's position in the palette adapter; the loop runs past the list's end if red is
        // missing.
        while (colors.getDataList().get(red).getColor() != Color.RED) {
            red++;
        }
        palette.performItemClick(null, red, red);
        editor.findViewById(R.id.stnv_done).performClick();
        // Done puts red into the cache and onto the title and fields.
        assertEquals(Color.RED, CacheData.getValuesIntByKey(app, DefineParam.KEY_TEXT_COLOR));
        assertEquals(Color.RED, title(editor).getCurrentTextColor());
        assertEquals(Color.RED, fields(editor).get(0).getCurrentTextColor());

        editor.findViewById(R.id.ane_save_button).performClick();
        TableNote stored = TableNote.find(plan.getNote_id());
        assertEquals(Color.RED, stored.getText_color());
        // Saving stores the new text colour and keeps the note's own background.
        assertEquals(Color.YELLOW, stored.getBackground_color());
        controller.pause().stop().destroy();
        assertEquals(0, CacheData.getValuesIntByKey(app, DefineParam.KEY_BACKGROUND_COLOR));
        // Destroying the editor sets both cached colours back to 0, so the settings follow them
        // only while the editor is open.
        assertEquals(0, CacheData.getValuesIntByKey(app, DefineParam.KEY_TEXT_COLOR));
    }

    @Test
    public void otherMenuMovesLocksTrashesRestoresAndDeletesTheNote() {
        TableCategory work = AppTestSupport.category("Work");
        TableCategory home = AppTestSupport.category("Home");
        TableNote plan = AppTestSupport.note("Plan", work.getCategory_id());
        NoteEditorActivity editor = AppTestSupport.openEditor(plan.getNote_id(), work.getCategory_id()).get();

        AppTestSupport.editorMenu(editor, MoreMenuView.ID_CATEGORY);
        ListView categories = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lvd_listview);
        // Rows are matched by category name, so the order of the dialog's rows does not matter.
        for (int i = 0; i < categories.getAdapter().getCount(); i++) {
            if ("Home".equals(((CategoryAdapter) categories.getAdapter()).getTableCategory(i).getName())) {
                categories.performItemClick(null, i, i);
            }
        }
        ShadowLooper.idleMainLooper();
        assertEquals(home.getCategory_id(), TableNote.find(plan.getNote_id()).getCategory_id());
        AppTestSupport.editorMenu(editor, MoreMenuView.ID_LOCK);
        assertEquals(TableNote.STATUS_LOCK, TableNote.find(plan.getNote_id()).getLocked());
        AppTestSupport.editorMenu(editor, MoreMenuView.ID_UNLOCK);
        assertEquals(TableNote.STATUS_UNLOCK, TableNote.find(plan.getNote_id()).getLocked());
        AppTestSupport.editorMenu(editor, MoreMenuView.ID_TRASH);
        assertEquals(TableNote.DELETED_TRASH, TableNote.find(plan.getNote_id()).getDeleted());
        // Trash finishes the editor, so the note is reopened before each following step.
        assertTrue(editor.isFinishing());

        editor = AppTestSupport.openEditor(plan.getNote_id(), 0).get();
        AppTestSupport.editorMenu(editor, MoreMenuView.ID_RESTORE);
        assertEquals(TableNote.DELETED_NONE, TableNote.find(plan.getNote_id()).getDeleted());
        AppTestSupport.editorMenu(editor, MoreMenuView.ID_TRASH);
        editor = AppTestSupport.openEditor(plan.getNote_id(), 0).get();
        AppTestSupport.editorMenu(editor, MoreMenuView.ID_DELETE);
        // A permanent delete still leaves a row that find returns, now marked DELETED_PERMANENT,
        // and finishes the editor.
        assertEquals(TableNote.DELETED_PERMANENT, TableNote.find(plan.getNote_id()).getDeleted());
        assertTrue(editor.isFinishing());
    }

    @Test
    public void otherMenuClonesCopiesSharesAndExportsTheNotesText() throws Exception {
        TableNote plan = AppTestSupport.note("Plan", 0);
        NoteEditorActivity editor = AppTestSupport.openEditor(plan.getNote_id(), 0).get();

        AppTestSupport.editorMenu(editor, MoreMenuView.ID_CLONE);
        assertEquals("[Plan, Plan]", AppTestSupport.column("SELECT title FROM TableNote").toString());
        // The clone gets the same title and content as a new row, which findLatest returns.
        assertEquals(TableNote.find(plan.getNote_id()).getContent(), TableNote.findLatest().getContent());

        AppTestSupport.editorMenu(editor, MoreMenuView.ID_COPY_TO_CLIPBOARD);
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        // Copy, share and export all use the title, a newline, then the text.
        assertEquals("Plan\nPlan text", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        AppTestSupport.editorMenu(editor, MoreMenuView.ID_SHARE);
        Intent share = shadowOf(editor).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("Plan\nPlan text", share.getStringExtra(Intent.EXTRA_TEXT));
        AppTestSupport.editorMenu(editor, MoreMenuView.ID_SHARE_WITH);
        Intent chooser = shadowOf(editor).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // Share with wraps the same ACTION_SEND intent in a chooser under EXTRA_INTENT.
        assertEquals(Intent.ACTION_SEND, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());

        AppTestSupport.editorMenu(editor, MoreMenuView.ID_EXPORT);
        // Row 0 of the export dialog writes the title, an underscore, digits and .txt into the
        // backup folder, which must hold only that file.
        AppTestSupport.pickDialogRow(0);
        File[] exported = new File(FileLocalUtil.getBaseFolderBackupPath()).listFiles();
        assertEquals(1, exported.length);
        assertTrue(exported[0].getName(), exported[0].getName().matches("Plan_\\d+\\.txt"));
        assertEquals("Plan\nPlan text", FileLocalUtil.getContentFromFile(exported[0].getPath()).trim());
    }

    @Test
    public void shortcutOpensTheSameNoteThroughStringExtras() {
        TableCategory work = AppTestSupport.category("Work");
        TableNote plan = AppTestSupport.note("Plan", work.getCategory_id());
        NoteEditorActivity editor = AppTestSupport.openEditor(plan.getNote_id(), work.getCategory_id()).get();
        // MoreMenuView lists the shortcut item below API 26 only; this is what tapping it does.
        editor.onEditorItemClickListener(MoreMenuView.ID_SHORTCUT);
        ShadowLooper.idleMainLooper();

        List<Intent> broadcasts = shadowOf(app).getBroadcastIntents();
        Intent install = broadcasts.get(broadcasts.size() - 1);
        assertEquals("com.android.launcher.action.INSTALL_SHORTCUT", install.getAction());
        assertEquals("Plan", install.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
        Intent shortcut = install.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
        // The shortcut carries the note id under kni as a string, and opening the editor with that
        // intent shows the same note.
        assertEquals(String.valueOf(plan.getNote_id()), shortcut.getStringExtra("kni"));
        NoteEditorActivity opened = AppTestSupport.openEditor(shortcut).get();
        assertEquals("Plan", title(opened).getText().toString());
        assertEquals(Arrays.asList("Plan text"), texts(opened));
    }

    @Test
    public void tappedPhotoOpensTheViewerOnThatPhoto() {
        // Photos sit at elements 0, 2 and 3, with text at 1.
        TableNote trip = saved(AppTestSupport.note("Trip", 0), "[{\"index\":0,\"type\":\"photo\",\"content\":\"/a.wrap\"},"
                + "{\"index\":1,\"type\":\"txt\",\"content\":\"beach\"},{\"index\":2,\"type\":\"photo\",\"content\":\"/b.wrap\"},"
                + "{\"index\":3,\"type\":\"photo\",\"content\":\"/c.wrap\"}]");
        NoteEditorActivity editor = AppTestSupport.openEditor(trip.getNote_id(), 0).get();
        ViewGroup elements = (ViewGroup) editor.findViewById(R.id.ane_elements_layout);
        // Row 2 is the second photo, so the counter counts photos only and reads 2 / 3; next moves
        // it to 3 / 3.
        elements.getChildAt(2).findViewById(R.id.ntv_image_view).performClick();

        assertEquals(View.VISIBLE, editor.findViewById(R.id.ane_slider_layout).getVisibility());
        TextView count = (TextView) editor.findViewById(R.id.ane_slider_count);
        assertEquals("2 / 3", count.getText().toString());
        editor.findViewById(R.id.ane_slider_next).performClick();
        assertEquals("3 / 3", count.getText().toString());
        // Back closes the slider rather than the editor.
        editor.onBackPressed();
        assertEquals(View.GONE, editor.findViewById(R.id.ane_slider_layout).getVisibility());
    }

    private static void calculate(NoteEditorActivity editor, String expression) {
        // Opens the calculator, types into the dialog's first text field, presses OK, then runs
        // the looper so the result choice dialog appears.
        AppTestSupport.editorMenu(editor, MoreMenuView.ID_CACULATOR);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        firstEditText(dialog.getWindow().getDecorView()).setText(expression);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void calculatorPutsTheExpressionAndItsResultIntoTheNote() {
        NoteEditorActivity editor = AppTestSupport.openEditor(-1, 0).get();
        calculate(editor, "12*(3+4)");
        // 12*(3+4) is 84, and the result is cached before any choice is made.
        assertEquals("84", CacheData.getValuesByKey(app, DefineParam.KEY_PUT_RESULT_CAL));
        // Row 1 puts expression = result into the empty text field; row 0 puts the result alone,
        // as the next test shows.
        AppTestSupport.pickDialogRow(1);
        assertEquals(Arrays.asList("12*(3+4) = 84"), texts(editor));
    }

    @Test
    public void twoInsertsInARowAppearInTheOrderMade() {
        NoteEditorActivity editor = AppTestSupport.openEditor(-1, 0).get();
        fields(editor).get(0).setText("Sums");
        fields(editor).get(0).requestFocus();
        calculate(editor, "2+2");
        AppTestSupport.pickDialogRow(0);
        calculate(editor, "3+3");
        AppTestSupport.pickDialogRow(0);
        // With focus in Sums, each insert goes after the one before it, so the order is Sums, 4,
        // 6.
        assertEquals(Arrays.asList("Sums", "4", "6"), texts(editor));
    }

    @Test
    public void recognisedSpeechBecomesATextElement() {
        NoteEditorActivity editor = AppTestSupport.openEditor(-1, 0).get();
        fields(editor).get(0).setText("Call");
        AppTestSupport.editorMenu(editor, MoreMenuView.ID_VOICE_NOTE);
        ShadowActivity.IntentForResult voice = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, voice.intent.getAction());
        shadowOf(editor).receiveResult(voice.intent, Activity.RESULT_OK, new Intent()
                .putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, new ArrayList<>(Arrays.asList("buy bread", "by bread"))));
        ShadowLooper.idleMainLooper();
        assertEquals(Arrays.asList("Call", "buy bread"), texts(editor));
    }

    // ---- rules and error paths ----

    @Test
    public void emptyItemsGoAndAnEmptyNewNoteIsNotSaved() throws Exception {
        ActivityController<NoteEditorActivity> controller = AppTestSupport.openEditor(new Intent(app, NoteEditorActivity.class).putExtra("kni", -1));
        NoteEditorActivity editor = controller.get();
        editor.findViewById(R.id.ane_checklist_button).performClick();
        // Two presses give one text field and two empty items, three fields in all. The delete key
        // in the last, empty item removes that item.
        editor.findViewById(R.id.ane_checklist_button).performClick();
        assertEquals(3, fields(editor).size());
        fields(editor).get(2).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
        assertEquals(2, fields(editor).size());
        controller.pause();
        // Pausing with nothing typed stores nothing, so findLatest returns a note with id 0.
        assertEquals(0, TableNote.findLatest().getNote_id());

        fields(editor).get(1).setText("Milk");
        // After Milk is typed, resuming and pausing stores a single checklist element; the empty
        // text field is left out.
        controller.resume().pause();
        JSONArray content = new JSONArray(TableNote.findLatest().getContent());
        assertEquals(1, content.length());
        assertEquals("checklist", content.getJSONObject(0).getString("type"));
    }

    @Test
    public void storedIndicesCountTheStoredElementsSoAnUneditedNoteIsNotRewritten() throws Exception {
        ActivityController<NoteEditorActivity> controller = AppTestSupport.openEditor(-1, 0);
        controller.get().findViewById(R.id.ane_checklist_button).performClick();
        fields(controller.get()).get(1).setText("Milk");
        controller.pause();
        TableNote note = TableNote.findLatest();
        // The stored checklist element has index 0 even though it is the second row on screen.
        assertEquals(0, new JSONArray(note.getContent()).getJSONObject(0).getInt("index"));
        note.setUpdated_date(1);
        note.save();
        // Opening and pausing without an edit leaves the updated date at 1, so the note was not
        // written again.
        AppTestSupport.openEditor(note.getNote_id(), 0).pause();
        assertEquals(1, TableNote.find(note.getNote_id()).getUpdated_date());
    }

    @Test
    public void anEmptiedNoteIsNotStored() {
        TableNote plan = AppTestSupport.note("Plan", 0);
        ActivityController<NoteEditorActivity> controller = AppTestSupport.openEditor(plan.getNote_id(), 0);
        title(controller.get()).setText("");
        fields(controller.get()).get(0).setText("");
        controller.pause();
        // Clearing both title and text of a stored note and pausing leaves the stored row as it
        // was.
        assertEquals("[Plan]", AppTestSupport.column("SELECT title FROM TableNote").toString());
    }

    @Test
    public void tickingKeepsItsPlaceWhenSortingIsOffAndTheHandleDragsAnItem() {
        // With is_sort_checklist set to off, ticking a leaves it first; it is then unticked.
        CacheData.addKey(app, "is_sort_checklist", "off");
        TableNote list = saved(AppTestSupport.note("List", 0), "[{\"index\":0,\"type\":\"checklist\",\"content\":\"{\\\"checked\\\":false,\\\"content\\\":\\\"a\\\"}\"},"
                + "{\"index\":1,\"type\":\"checklist\",\"content\":\"{\\\"checked\\\":false,\\\"content\\\":\\\"b\\\"}\"},"
                + "{\"index\":2,\"type\":\"checklist\",\"content\":\"{\\\"checked\\\":false,\\\"content\\\":\\\"c\\\"}\"}]");
        NoteEditorActivity editor = AppTestSupport.openEditor(list.getNote_id(), 0).get();
        box(fields(editor).get(0)).performClick();
        assertEquals(Arrays.asList("a", "b", "c"), texts(editor));
        box(fields(editor).get(0)).performClick();

        View handle = ((View) fields(editor).get(2).getParent()).findViewById(R.id.nc_move_button);
        ViewGroup elements = (ViewGroup) editor.findViewById(R.id.ane_elements_layout);
        int[] origin = new int[2];
        elements.getLocationOnScreen(origin);
        // The screen y of row 0's vertical centre: the elements layout's screen origin plus the
        // row's top plus half its height.
        float y = origin[1] + elements.getChildAt(0).getTop() + elements.getChildAt(0).getHeight() / 2f;
        // Down on c's handle, a move to row 0's centre, then up places c first, giving c, a, b.
        handle.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        editor.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 5, y, 0));
        editor.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 5, y, 0));
        assertEquals(Arrays.asList("c", "a", "b"), texts(editor));
    }

    @Test
    public void malformedExpressionSaysSoAndChangesNothing() {
        NoteEditorActivity editor = AppTestSupport.openEditor(-1, 0).get();
        // A valid calculation first, so the cached 84 can show that the bad ones leave it alone.
        calculate(editor, "12*(3+4)");
        ShadowDialog.reset();
        // An unclosed bracket, two decimal points, division by zero and ^ each bring a toast
        // naming the expression.
        for (String bad : new String[] { "12*(3+", "1.2.3", "7/0", "2^3" }) {
            calculate(editor, bad);
            assertEquals(app.getString(R.string.msg_invalid_expression, bad), ShadowToast.getTextOfLatestToast());
        }
        assertEquals("84", CacheData.getValuesByKey(app, DefineParam.KEY_PUT_RESULT_CAL));
        assertEquals(Arrays.asList(""), texts(editor));
        // The latest dialog is still the calculator, not a result choice, so nothing was offered
        // for insertion and the editor keeps one empty field.
        assertNull(ShadowDialog.getLatestDialog().findViewById(R.id.lvd_listview));
    }
}

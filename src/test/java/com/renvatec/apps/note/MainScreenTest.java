/*
 * Drives MainActivity through Robolectric against two categories and three notes, checking what
 * the note list, drawer, dialogs and started intents show after each user action. Before each
 * test, setUp calls AppTestSupport.reset and saves Work with Plan and Report, and Home with
 * Shopping. The start helper stores a view mode under KEY_VIEW before building the activity, so
 * that cached value picks the layout. Helpers send menu items or list clicks and then idle the
 * main looper so queued work finishes before assertions, and screen text is read with
 * LaunchApp.texts.
 */
package com.renvatec.apps.note;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.renvatec.apps.framework.ui.views.BaseGUI;
import com.renvatec.apps.framework.utility.CacheData;
import com.renvatec.apps.module.note.activity.CategoryActivity;
import com.renvatec.apps.module.note.activity.NoteEditorActivity;
import com.renvatec.apps.module.note.data.SolventViewHolders;
import com.renvatec.apps.module.note.database.TableCategory;
import com.renvatec.apps.module.note.database.TableNote;
import com.renvatec.apps.module.note.define.Utility;
import com.renvatec.apps.module.note.listener.InterfaceAdapter;
import com.renvatec.apps.module.setting.model.SettingModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    /**
     * Fixtures rebuilt for each test; their ids are used afterwards to reload rows and check what
     * UI actions stored.
     */
    private TableCategory work;
    private TableCategory home;
    private TableNote plan;
    private TableNote report;
    private TableNote shopping;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.reset();
        work = AppTestSupport.category("Work");
        home = AppTestSupport.category("Home");
        plan = AppTestSupport.note("Plan", work.getCategory_id());
        report = AppTestSupport.note("Report", work.getCategory_id());
        shopping = AppTestSupport.note("Shopping", home.getCategory_id());
    }

    private MainActivity start(String view) {
        // Written before the activity is built so the value is already cached while it sets up;
        // the tests pass "vlv", which shows noteListView.
        CacheData.addKey(org.robolectric.RuntimeEnvironment.getApplication(), "KEY_VIEW", view);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        return main;
    }

    private static String notes(MainActivity main) {
        // Walks only the content layout, so category names in the drawer cannot satisfy or break
        // note checks; texts still lays out the whole window first.
        return LaunchApp.texts(main.findViewById(R.id.am_content_layout));
    }

    private static void menu(MainActivity main, int id) {
        // Calls the handler directly, so the item does not have to be in an inflated menu.
        main.onOptionsItemSelected(new RoboMenuItem(id));
        ShadowLooper.idleMainLooper();
    }

    private static void longPress(ListView list, int position) {
        // The long-click listener fires first, then a plain click on the same row; position
        // doubles as the id, and the row view passed is null.
        list.getOnItemLongClickListener().onItemLongClick(list, null, position, position);
        list.performItemClick(null, position, position);
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void pickingACategoryListsItsNotesWithTitleAndCount() {
        MainActivity main = start("vlv");
        AppTestSupport.tapDrawer(main, "Work");
        assertEquals("Work", main.getTitle().toString());
        // Work holds Plan and Report, so the subtitle counts 2.
        assertEquals("2 notes", main.getSupportActionBar().getSubtitle().toString());
        String list = notes(main);
        assertTrue(list, list.contains("Plan") && list.contains("Report"));
        assertFalse(list, list.contains("Shopping"));
    }

    @Test
    public void aNoteWithoutCategoryShowsNoNullOnItsListOrGridCard() {
        // Category id 0 matches neither saved category.
        AppTestSupport.note("Loose", 0);
        MainActivity main = start("vlv");
        assertTrue(notes(main).contains("Loose"));
        assertFalse(notes(main), notes(main).contains("null"));
        menu(main, R.id.am_menu_view);
        // Row 3 of the view dialog switches to the grid, as
        // viewModeSwapsListAndGridAndSortIsStored shows, so the same check then covers the grid
        // card.
        AppTestSupport.pickDialogRow(3);
        assertFalse(notes(main), notes(main).contains("null"));
    }

    /** Scrolls the row into its list and taps it, once the whole row shows on the screen. */
    private static void tapWholeRow(ListView list, int position) {
        list.setSelection(position);
        ShadowLooper.idleMainLooper();
        // getChildAt takes an index among the attached children, not an adapter position, hence
        // the offset by the first visible position.
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        Rect shown = new Rect();
        // getGlobalVisibleRect returns false when the row is fully clipped; equal heights then
        // show no part is cut off by the screen edge.
        assertTrue(row.getGlobalVisibleRect(shown));
        assertEquals(row.getHeight(), shown.height());
        list.performItemClick(row, position, position);
        ShadowLooper.idleMainLooper();
    }

    /**
     * 360 by 640 dp at xxhdpi (3x) is 1080 by 1920 pixels, the same size texts lays the window out
     * at.
     */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    public void onAPhoneRowsOfTheCategoryListAndTheMenuShowInTheDrawer() {
        MainActivity main = start("vlv");
        ((DrawerLayout) main.findViewById(R.id.am_drawer_layout)).openDrawer(GravityCompat.START, false);
        ShadowLooper.idleMainLooper();
        // Position 4 of the drawer's category list is expected to be Home, as the next assertion
        // checks.
        tapWholeRow((ListView) main.findViewById(R.id.am_category_layout).findViewById(R.id.lvd_listview), 4);
        assertEquals("Home", main.getTitle().toString());
        tapWholeRow((ListView) main.findViewById(R.id.mnv_listview), 4);
        // Position 4 of the drawer menu list must start an activity whose requestCode extra is
        // SettingModel.REQUEST_IMPORT_MEMORY.
        assertEquals(SettingModel.REQUEST_IMPORT_MEMORY, shadowOf(main).getNextStartedActivity().getIntExtra("requestCode", -1));
    }

    @Test
    public void todoDoesNotKeepThePreviousListsCount() {
        // Three days ahead: 3 * 24 * 60 * 60 * 1000 = 259,200,000 ms, which still fits in an int.
        plan.setReminder_date(System.currentTimeMillis() + 3 * 24 * 60 * 60 * 1000);
        plan.save();
        MainActivity main = start("vlv");
        AppTestSupport.tapDrawer(main, "Work");
        AppTestSupport.tapDrawer(main, main.getString(R.string.item_todo_list));
        // Right after Work set its subtitle to 2 notes, the to-do screen must show none.
        assertNull(main.getSupportActionBar().getSubtitle());

        // Editing a to-do note reloads the hidden note list, whose count stays off the subtitle.
        // Rows: the overdue, today, tomorrow and coming soon headers, then the note.
        ((ListView) main.findViewById(R.id.tlv_listview)).performItemClick(null, 4, 4);
        // The editor is built from the intent the row click started; pausing it below is what
        // makes the new title reach the table.
        ActivityController<NoteEditorActivity> editor = AppTestSupport.openEditor(shadowOf(main).getNextStartedActivity());
        ((EditText) editor.get().findViewById(R.id.ane_title_edittext)).setText("Plan B");
        editor.pause();
        ShadowLooper.idleMainLooper();
        assertEquals("Plan B", TableNote.find(plan.getNote_id()).getTitle());
        assertNull(main.getSupportActionBar().getSubtitle());
    }

    @Test
    public void todoGroupsRemindersAndTrashListsDeletedNotes() {
        // One hour ahead: 60 * 60 * 1000 = 3,600,000 ms.
        plan.setReminder_date(System.currentTimeMillis() + 60 * 60 * 1000);
        plan.save();
        // A deleted value of 1 puts Shopping in the trash; later tests show 2 once a note is
        // removed for good.
        shopping.setDeleted(1);
        shopping.save();
        MainActivity main = start("vlv");

        AppTestSupport.tapDrawer(main, main.getString(R.string.item_todo_list));
        String todo = notes(main);
        assertTrue(todo, todo.contains("Plan"));
        // Report has no reminder, so it stays off the to-do list.
        assertFalse(todo, todo.contains("Report"));

        AppTestSupport.tapDrawer(main, main.getString(R.string.item_trash));
        String trash = notes(main);
        assertTrue(trash, trash.contains("Shopping"));
        assertFalse(trash, trash.contains("Plan"));
    }

    @Test
    public void addAndOpenStartTheEditor() {
        MainActivity main = start("vlv");
        AppTestSupport.tapDrawer(main, "Home");
        menu(main, R.id.am_menu_add);
        Intent add = shadowOf(main).getNextStartedActivity();
        assertEquals(NoteEditorActivity.class.getName(), add.getComponent().getClassName());
        assertEquals(-1, add.getIntExtra("kni", 0));
        assertEquals(home.getCategory_id(), add.getIntExtra("kci", 0));

        ListView list = (ListView) main.findViewById(R.id.noteListView);
        // Home holds only Shopping, so position 0 opens that note.
        list.performItemClick(null, 0, 0);
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(shopping.getNote_id(), open.getIntExtra("kni", 0));
    }

    @Test
    public void ratingPromptAtStartWaitsAfterNotNowAndRateOpensTheStorePage() {
        MainActivity main = start("vlv");
        // The rating prompt shows on the first start.
        AlertDialog rating = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull(rating.findViewById(R.id.rating_bar));
        AppTestSupport.pressDialogButton(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(rating.isShowing());
        // A second start soon after creates no new dialog, so the latest one is still the
        // dismissed prompt.
        start("vlv");
        assertTrue(ShadowDialog.getLatestDialog() == rating);
        // Moves the last rating time back 5 days: 5L * 24 * 60 * 60 * 1000 = 432,000,000 ms.
        CacheData.addKey(main, "last_rating_time", System.currentTimeMillis() - 5L * 24 * 60 * 60 * 1000);
        // Built with a saved-state bundle, the activity still shows no new prompt.
        Robolectric.buildActivity(MainActivity.class).setup(new Bundle());
        assertTrue(ShadowDialog.getLatestDialog() == rating);
        // A plain start after the 5-day shift does prompt again, and the positive button must open
        // the store page for this package.
        main = start("vlv");
        AppTestSupport.pressDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals(main.getString(R.string.common_google_play_url) + main.getPackageName(),
                shadowOf(main).getNextStartedActivity().getDataString());
    }

    @Test
    public void overflowSharesTheAppAndOpensTheDevelopersPage() {
        MainActivity main = start("vlv");
        // Inflates the real options menu into a RoboMenu only to read item titles; selection still
        // goes through menu.
        RoboMenu options = new RoboMenu(main);
        main.onCreateOptionsMenu(options);
        assertEquals("Share this app", options.findItem(R.id.am_menu_share).getTitle().toString());
        assertNotNull(options.findItem(R.id.am_menu_more_apps));
        menu(main, R.id.am_menu_share);
        // The share choice wraps its ACTION_SEND intent in EXTRA_INTENT of the started intent, as
        // a chooser intent does.
        Intent share = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith(main.getPackageName()));
        menu(main, R.id.am_menu_more_apps);
        Intent store = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertTrue(store.getDataString().startsWith("https://play.google.com/store/apps/developer"));
    }

    @Test
    public void searchNarrowsTheList() {
        MainActivity main = start("vlv");
        ((EditText) main.findViewById(R.id.am_search_edit_text)).setText("Rep");
        // Lets work queued by the text change run before the list is read.
        ShadowLooper.idleMainLooper();
        String list = notes(main);
        assertTrue(list, list.contains("Report"));
        assertFalse(list, list.contains("Plan"));
    }

    @Test
    public void viewModeSwapsListAndGridAndSortIsStored() {
        MainActivity main = start("vlv");
        assertEquals(View.VISIBLE, main.findViewById(R.id.noteListView).getVisibility());

        menu(main, R.id.am_menu_view);
        AppTestSupport.pickDialogRow(3);
        // Row 3 of the view dialog must store "vgv" and bring up the recycler grid.
        assertEquals("vgv", CacheData.getValuesByKey(main, "KEY_VIEW"));
        assertEquals(View.VISIBLE, main.findViewById(R.id.nv_recycler_view).getVisibility());

        menu(main, R.id.am_menu_sort);
        AppTestSupport.pickDialogRow(2);
        // Row 2 of the sort dialog must store "vsbt", after which the three titles appear in the
        // order Plan, Report, Shopping.
        assertEquals("vsbt", CacheData.getValuesByKey(main, "KEY_SORT_BY"));
        String list = notes(main);
        assertTrue(list, list.indexOf("Plan") < list.indexOf("Report") && list.indexOf("Report") < list.indexOf("Shopping"));
    }

    @Test
    public void selectedNotesGoToTheTrashThenAreDeletedForGood() {
        MainActivity main = start("vlv");
        AppTestSupport.tapDrawer(main, "Home");
        // Home holds only Shopping, so position 0 is that note: the first delete moves it to the
        // trash (1), the second, from the trash list, removes it for good (2).
        longPress((ListView) main.findViewById(R.id.noteListView), 0);
        menu(main, R.id.am_menu_delete);
        assertEquals(1, TableNote.find(shopping.getNote_id()).getDeleted());

        AppTestSupport.tapDrawer(main, main.getString(R.string.item_trash));
        longPress((ListView) main.findViewById(R.id.noteListView), 0);
        menu(main, R.id.am_menu_delete);
        assertEquals(2, TableNote.find(shopping.getNote_id()).getDeleted());
    }

    @Test
    public void mergingTwoNotesGivesOneNoteHoldingBothWithItsOwnHashKey() {
        // By title, Plan comes first and the newer Report is merged into it.
        CacheData.addKey(org.robolectric.RuntimeEnvironment.getApplication(), "KEY_SORT_BY", "vsbt");
        MainActivity main = start("vlv");
        AppTestSupport.tapDrawer(main, "Work");
        menu(main, R.id.am_menu_select_all);
        menu(main, R.id.am_menu_merge);
        // With the negative button both source notes stay, so the table holds 4: the three
        // fixtures plus the merged note.
        AppTestSupport.pressDialogButton(DialogInterface.BUTTON_NEGATIVE);

        List<TableNote> all = Utility.getAllNotes();
        assertEquals(4, all.size());
        // The merged note is expected last in the list getAllNotes returns.
        TableNote merged = all.get(all.size() - 1);
        for (TableNote note : all) {
            if (note != merged) {
                assertNotEquals(note.getHash_key(), merged.getHash_key());
            }
        }
        assertTrue(merged.getContent(), merged.getContent().contains("Plan text") && merged.getContent().contains("Report text"));
        assertEquals(0, merged.getReminder_date());

        // A second merge gets a hash key of its own too.
        menu(main, R.id.am_menu_select_all);
        menu(main, R.id.am_menu_merge);
        // After the positive button the source Plan is marked 1, in the trash, and the new note is
        // read with findLatest.
        AppTestSupport.pressDialogButton(DialogInterface.BUTTON_POSITIVE);
        TableNote second = TableNote.findLatest();
        assertNotEquals(merged.getHash_key(), second.getHash_key());
        assertEquals(1, TableNote.find(plan.getNote_id()).getDeleted());
    }

    @Test
    public void emptyingTheTrashDeletesEveryTrashedNote() {
        shopping.setDeleted(1);
        shopping.save();
        MainActivity main = start("vlv");
        ListView other = (ListView) main.findViewById(R.id.otherListView);
        // Position 2 of the other list is the trash entry, as the title check below confirms.
        int trash = 2;
        other.getOnItemLongClickListener().onItemLongClick(other, null, trash, trash);
        // Backing out of the first long-press dialog must leave the trash as it is; only the
        // confirmed second dialog empties it.
        ShadowDialog.getLatestDialog().onBackPressed();
        ShadowLooper.idleMainLooper();
        other.performItemClick(null, trash, trash);
        assertEquals(main.getString(R.string.item_trash), main.getTitle().toString());
        other.getOnItemLongClickListener().onItemLongClick(other, null, trash, trash);
        AppTestSupport.pressDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals(2, TableNote.find(shopping.getNote_id()).getDeleted());
        // Plan was never trashed, so emptying the trash leaves it at 0.
        assertEquals(0, TableNote.find(plan.getNote_id()).getDeleted());
    }

    private static int row(InterfaceAdapter notes, String title) {
        // The loop has no end bound; the tests call it only for titles or a blank note they saved
        // first.
        for (int i = 0; ; i++) {
            // A null title matches the first empty note, the blank one saved in the recycling
            // test.
            if (title == null ? notes.getTableNote(i).isEmpty() : title.equals(notes.getTableNote(i).getTitle())) {
                return i;
            }
        }
    }

    @Test
    public void aRecycledListRowOrGridCardShowsTheAdSlotAndDropsTheLastNotesTextColour() {
        // Plan gets its own background and text colours; binding Report into the same recycled
        // view must reset the title to black rather than keep red.
        CacheData.addKey(org.robolectric.RuntimeEnvironment.getApplication(), "bgcolor", "on");
        plan.setBackground_color(Color.YELLOW);
        plan.setText_color(Color.RED);
        plan.save();
        // This blank note is the row expected to show the ad slot.
        new TableNote().save();
        MainActivity main = start("vlv");
        ListView list = (ListView) main.findViewById(R.id.noteListView);
        InterfaceAdapter notes = (InterfaceAdapter) list.getAdapter();
        // Passing the returned view back as convertView reuses it, the way a ListView recycles
        // rows.
        View view = list.getAdapter().getView(row(notes, "Plan"), null, list);
        view = list.getAdapter().getView(row(notes, "Report"), view, list);
        assertEquals(Color.BLACK, ((TextView) view.findViewById(R.id.nill_title_text_view)).getCurrentTextColor());
        view = list.getAdapter().getView(row(notes, null), view, list);
        assertEquals(View.VISIBLE, view.findViewById(R.id.nill_ads_layout).getVisibility());

        menu(main, R.id.am_menu_view);
        AppTestSupport.pickDialogRow(3);
        RecyclerView grid = (RecyclerView) main.findViewById(R.id.nv_recycler_view);
        notes = (InterfaceAdapter) grid.getAdapter();
        // One holder is created and bound to three positions in turn, repeating the list checks
        // for the grid.
        SolventViewHolders card = (SolventViewHolders) grid.getAdapter().createViewHolder(grid, 0);
        grid.getAdapter().bindViewHolder(card, row(notes, "Plan"));
        grid.getAdapter().bindViewHolder(card, row(notes, "Report"));
        assertEquals(Color.BLACK, card.titleText.getCurrentTextColor());
        grid.getAdapter().bindViewHolder(card, row(notes, null));
        assertEquals(View.VISIBLE, card.mAdsLayout.getVisibility());
    }

    @Test
    public void rotatingKeepsTheListAndAddedCategoryShowsInTheDrawer() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        Configuration landscape = new Configuration(main.getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        // Turns the screen to landscape; after idling, the list must still show Plan.
        controller.configurationChange(landscape);
        ShadowLooper.idleMainLooper();
        assertTrue(notes(main).contains("Plan"));

        AppTestSupport.tapDrawer(main, main.getString(R.string.note_category_text));
        Intent manage = shadowOf(main).getNextStartedActivity();
        assertEquals(CategoryActivity.class.getName(), manage.getComponent().getClassName());
        // The category screen is built from the intent the drawer started; a category saved there
        // must show in main's drawer without restarting main.
        CategoryActivity categories = Robolectric.buildActivity(CategoryActivity.class, manage).setup().get();
        categories.onOptionsItemSelected(new RoboMenuItem(R.id.action_add_category));
        AlertDialog add = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) add.findViewById(R.id.note_category_name_edittext)).setText("Travel");
        add.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(LaunchApp.texts(main.findViewById(R.id.am_category_layout)).contains("Travel"));
    }

    @Test
    public void aViewMovedToAnotherLayoutFromABackgroundThreadLandsThere() throws Exception {
        MainActivity main = start("vlv");
        // addParent runs once on the main thread and once on a worker; after join and a
        // main-looper idle, the view must sit only in second.
        final BaseGUI view = new BaseGUI(main, R.layout.list_view_dialog);
        final FrameLayout first = new FrameLayout(main);
        final FrameLayout second = new FrameLayout(main);
        view.addParent(first);
        Thread move = new Thread(new Runnable() {
            public void run() {
                view.addParent(second);
            }
        });
        move.start();
        move.join();
        ShadowLooper.idleMainLooper();
        assertEquals(0, first.getChildCount());
        assertTrue(view.getRoot().getParent() == second && view.getParent() == second);
    }
}
